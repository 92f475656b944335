/*
 * Binds to the store's billing service, buys one-time products, and checks each returned purchase
 * against an RSA public key. startSetup must succeed before launchPurchaseFlow, because only a
 * successful connection sets the service field. launchPurchaseFlow stores the request code and
 * listener. handleActivityResult, called from the activity's result callback, uses them to match
 * the result and answer it once. Every outcome, good or bad, reaches the caller as a BillingResult
 * through a listener.
 */
package com.ralmerex.imagerecovery.utils.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys in-app products through the store's billing service (API version 3). Every purchase the
 * store reports must carry a signature that verifies with the app's public key.
 */
public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are produced inside this class, so they never clash with the store's own
     * codes, which are 0 or more.
     */
    public static final int BILLING_ERROR_REMOTE_EXCEPTION = -1001;
    public static final int BILLING_ERROR_BAD_RESPONSE = -1002;
    public static final int BILLING_ERROR_VERIFICATION_FAILED = -1003;
    public static final int BILLING_ERROR_SEND_INTENT_FAILED = -1004;
    public static final int BILLING_ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int BILLING_ERROR_NOT_SET_UP = -1009;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "BillingHelper";

    /**
     * The application context, so the helper holds on to no activity.
     */
    private Context context;
    /**
     * Base64 text of an X.509-encoded key, decoded again on every verification.
     */
    private String publicKey;
    private boolean debugLogging = false;
    private IInAppBillingService service;
    /**
     * Set together with purchaseListener when a buy intent is sent; a null purchaseListener means
     * no purchase is waiting for a result.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing it makes later purchase calls report not set up instead of calling a
                // disconnected binder.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks whether API version 3 supports in-app items; any code other than 0
                        // leaves the service unset.
                        response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = BILLING_ERROR_REMOTE_EXCEPTION;
                }
                if (response != BILLING_RESPONSE_RESULT_OK) service = null;
                // Runs on every connection, so a reconnection after a disconnect reports setup
                // again.
                listener.onSetupFinished(new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not available."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false no connection callback will come, so the listener is told
        // here. Otherwise it is told from onServiceConnected.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_NOT_SET_UP,
                    "Billing is not set up."), null);
            return;
        }
        try {
            logDebug("Buying " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, developerPayload);
            // A bundle without RESPONSE_CODE reads as 0 and is treated as success.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so a refused request does not touch an earlier
            // pending state.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The result arrives in the activity's onActivityResult, which must pass it to
            // handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_SEND_INTENT_FAILED,
                    "Failed to send the purchase intent: " + e), null);
        }
    }

    /**
     * Returns false for a result that is not the purchase flow's own, so the activity handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, leaves the result to the activity.
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback so that the result is answered only once, and a listener
        // that starts a new purchase does not have its state overwritten.
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_BAD_RESPONSE,
                    "Null data in purchase result."), null);
            return true;
        }
        // Defaults to 0 when the extra is missing, so RESULT_OK with no code still goes on to
        // signature verification.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            // Missing data or a missing signature fails the same way a bad signature does, so a
            // purchase is never reported without a valid signature.
            if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
                listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_VERIFICATION_FAILED,
                        "Signature verification failed."), null);
                return true;
            }
            try {
                // Purchase is built before the listener runs, so JSON that cannot be parsed goes
                // to the catch without any success report.
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK,
                        "Success."), new Purchase(purchaseData));
            } catch (Exception e) {
                listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a nonzero store code passes that code through unchanged.
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(BILLING_ERROR_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    private boolean verify(String signedData, String signature) {
        try {
            // The key is rebuilt on every call. Any Base64, key or signature error is caught below
            // and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON, so the string must
            // arrive unchanged.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    private void logDebug(String message) {
        if (debugLogging) Log.d(TAG, message);
    }
}
