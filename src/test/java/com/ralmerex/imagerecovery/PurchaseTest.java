/*
 * Checks that every failed or refused purchase ends in the same error toast with the user still
 * free. Each test picks what the store answers through storeAnswersWith, or binds nothing at all,
 * then reaches a buy button from the scan grid or a folder screen. sellingStore records the
 * requested sku and payload, so a test can assert them and echo them in a forged purchase result.
 */
package com.ralmerex.imagerecovery;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.ralmerex.imagerecovery.ui.PhotosActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;
import com.ralmerex.imagerecovery.utils.PendingDialogState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {
    /**
     * Shown on every failure path here: no store bound, the store refusing, or the signature not
     * accepted.
     */
    private static final String PURCHASE_ERROR = "Purchase error. Please try again later.";
    /**
     * Set only by sellingStore's getBuyIntent, and null in any test where the app never asks for a
     * buy intent.
     */
    private String boughtSku, payload;

    @Before
    public void storageTree() {
        writeFile("Old/a.jpg", JPEG);
    }

    private void storeAnswersWith(IBinder binder) {
        // Robolectric hands the binder only to a bindService whose intent equals this one, in both
        // action and package. Where this is not called, the app finds no store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), binder);
    }

    /** A store that takes the order and opens its buy screen. */
    private IBinder sellingStore() {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // 0 is the billing API's OK code, so the app goes on to ask for a buy intent.
                return 0;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                boughtSku = sku;
                payload = developerPayload;
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                // The store.BUY action lets the test recognise the buy screen among the started
                // activities.
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                        new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        };
    }

    /** The free user taps Restore, then the VIP dialog's free-trial button. */
    private void startFreeTrial(Activity activity) {
        activity.findViewById(R.id.btn_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFree).performClick();
        idle();
    }

    private void assertStillFree() {
        // Both the in-memory flag and the saved VIP state must stay unset after a failure.
        assertFalse(App.isPremium);
        assertFalse(new PendingDialogState(app).isVip());
    }

    @Test
    public void freeTrialWithNoStoreFails() {
        // storeAnswersWith is not called here, so the bind finds no service and the trial must
        // fail.
        ResultActivity result = scanAndSelect(0);
        startFreeTrial(result);
        assertEquals(PURCHASE_ERROR, ShadowToast.getTextOfLatestToast());
        assertStillFree();
    }

    @Test
    public void unlockFromAFolderWithTheUnpaidStoreFails() {
        storeAnswersWith(new UnpaidBillingService().onBind(null));
        ActivityController<PhotosActivity> photos = openFolderAndSelectAll();
        Intent purchasesUpdated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Opening the folder screen registers exactly one receiver for purchase updates, and
        // destroy must bring the count back to 0.
        assertEquals(1, shadowOf(app).getReceiversForIntent(purchasesUpdated).size());

        photos.get().findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().dismiss(); // closed without a purchase
        idle();
        // By this test, dismissing the first dialog without buying brings up another dialog with
        // the unlock button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnlock).performClick();
        idle();
        assertEquals(PURCHASE_ERROR, ShadowToast.getTextOfLatestToast());
        assertStillFree();

        photos.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(purchasesUpdated).size());
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() {
        storeAnswersWith(sellingStore());
        ResultActivity result = scanAndSelect(0);
        startFreeTrial(result);
        assertEquals("photorecovery.freetrial", boughtSku);
        // The payload sent to the store is the device's ANDROID_ID.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), payload);
        assertEquals("store.BUY", shadowOf(result).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());

        // a result for another request is not the purchase's
        shadowOf(result).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The result echoes the right sku and payload, so only the signature can make the app
        // refuse it.
        Intent bought = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"photorecovery.freetrial\",\"developerPayload\":\"" + payload + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // 10001 is the request code the app treats as its purchase, unlike the 7 above.
        shadowOf(result).callOnActivityResult(10001, Activity.RESULT_OK, bought);
        assertEquals(PURCHASE_ERROR, ShadowToast.getTextOfLatestToast());
        assertStillFree();
        // A refused purchase starts nothing.
        assertNull(shadowOf(result).peekNextStartedActivity());
    }
}
