/*
 * Shows the images of one scanned folder in a four-column selectable grid, taken from
 * ResultActivity.folders at the index passed in the "value" extra, and lets the user restore or
 * delete the selected ones. Premium users go straight to RestoreActivity or to DeleteDialog.
 * Others see VipDialog and then BeforePurchaseDialog; if PendingDialogState reports a started
 * purchase, an in-app purchase is launched through BillingHelper. restoreMode records which action
 * to resume once the purchase is verified. Deleting is done in onComplete, which records removed
 * paths in deletedPaths, and the dialog's dismiss handler then prunes those paths from the grid.
 * The activity also binds the Play billing service and listens for purchase-update broadcasts
 * until onDestroy.
 */
package com.ralmerex.imagerecovery.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralmerex.imagerecovery.App;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.ui.adapters.SelectableImageAdapter;
import com.ralmerex.imagerecovery.ui.base.GridSpacingDecoration;
import com.ralmerex.imagerecovery.ui.dialogs.BeforePurchaseDialog;
import com.ralmerex.imagerecovery.ui.dialogs.DeleteDialog;
import com.ralmerex.imagerecovery.ui.dialogs.VipDialog;
import com.ralmerex.imagerecovery.utils.DataStore;
import com.ralmerex.imagerecovery.utils.PendingDialogState;
import com.ralmerex.imagerecovery.utils.ScanHelper;
import com.ralmerex.imagerecovery.utils.NetworkUtils;
import com.ralmerex.imagerecovery.utils.purchase.BillingHelper;
import com.ralmerex.imagerecovery.utils.purchase.BillingResult;
import com.ralmerex.imagerecovery.utils.purchase.IabBroadcastReceiver;
import com.ralmerex.imagerecovery.utils.purchase.Purchase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends AppCompatActivity implements View.OnClickListener,
        DeleteCallback, ActionListener,
        IabBroadcastReceiver.BroadcastListener {

    private RecyclerView recyclerView;
    /**
     * Paths that were confirmed gone from disk. This list is never cleared, so removeDeletedPhotos
     * matches against every deletion made during this activity's life.
     */
    private ArrayList<String> deletedPaths = new ArrayList<>();
    /**
     * The folder's own path list from ResultActivity.folders, not a copy; photos is built from it
     * once in onCreate.
     */
    private List<String> paths;
    private ArrayList<FileItem> photos;
    private ScanHelper scanHelper;

    private RelativeLayout restoreButton, deleteButton;
    private ImageView backButton, selectAllButton;
    private TextView selectedCountText, folderText;
    private View titleView, selectedView;

    /**
     * Toggle state for the select-all icon; the icon's next press does the opposite of this value.
     */
    private boolean allSelected = false;
    private FirebaseAnalytics analytics = null;

    private SelectableImageAdapter photoAdapter;
    int folderIndex;
    /**
     * Flags shared with the dialogs, such as whether a purchase was started or a delete dialog is
     * pending, which this activity reads when dialogs are dismissed and in onResume.
     */
    private PendingDialogState pendingStore = null;

    private BillingHelper billingHelper;
    private IInAppBillingService billingService;
    private boolean billingReady = false;

    /**
     * Sent as the purchase's developer payload and later compared against the same device value in
     * verifyPurchase.
     */
    private String androidId = "";
    private AdView adView;
    private RelativeLayout adContainer;
    /**
     * Tells purchaseListener which action to resume after a successful purchase: true resumes
     * restore, false resumes delete.
     */
    private boolean restoreMode = true;
    private IabBroadcastReceiver purchaseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        pendingStore = new PendingDialogState(this);

        String base64EncodedPublicKey =
                "YOUR_BASE64_PUBLIC_KEY";
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        // Resets these preferences every time a folder is opened.
        DataStore.saveIntPref(DataStore.zeroValue, 0, this);
        DataStore.saveStringPref(this, DataStore.noKey, "no");

        analytics = FirebaseAnalytics.getInstance(this);

        // Indexes ResultActivity.folders; a missing extra falls back to folder 0, and an index
        // outside the list throws in the lookup below.
        folderIndex = getIntent().getIntExtra("value", 0);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(4, 4, true));

        paths = ResultActivity.folders.get(folderIndex).getPaths();

        photos = new ArrayList<>();
        scanHelper = ScanHelper.getInstance(this);
        // Every image starts unselected, one FileItem per path in the same order as the folder.
        for (int i = 0; i < paths.size(); i++) {
            photos.add(new FileItem(false, paths.get(i)));
        }

        photoAdapter = new SelectableImageAdapter(this, photos);
        recyclerView.setAdapter(photoAdapter);

        restoreButton = findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);

        selectedCountText = findViewById(R.id.txt_selected);
        titleView = findViewById(R.id.rel_title);
        selectedView = findViewById(R.id.rel_selected);
        selectAllButton = findViewById(R.id.img_all);
        folderText = findViewById(R.id.txt_folder);
        // For example, a folder of 12 paths shows "12 images"; this text is not updated after
        // deletions.
        folderText.setText(photos.size() + " images");


        selectAllButton.setOnClickListener(this);

        restoreButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // Hands the header and action views to the adapter; removeDeletedPhotos passes them again
        // after it edits the list.
        photoAdapter.setViews(selectedCountText, titleView, selectedView,
                selectAllButton, restoreButton, deleteButton);

        adContainer = findViewById(R.id.rlAds);


        // The ad container follows the stored payKey, while the banner inside it is hidden
        // separately when offline or premium.
        if (DataStore.loadStringPref(DataStore.payKey, this).equals("FREE")) {
            adContainer.setVisibility(View.VISIBLE);
        } else adContainer.setVisibility(View.GONE);


        adView = findViewById(R.id.ad_view);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("com.steam.PHOTO", "OnLoad");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("com.steam.PHOTO", "OnFailed" + i);
            }

            @Override
            public void onAdOpened() {
                Log.d("com.steam.PHOTO", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {

                Log.d("com.steam.PHOTO", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("com.steam.PHOTO", "onAdClosed");
            }
        });

        // Hide the banner when offline or for premium users
        if (!NetworkUtils.isNetworkAvailable(this) || App.isPremium) {
            adView.setVisibility(View.GONE);
        }

        // The billing service intent is made explicit with the Play Store package, as bindService
        // requires on current Android versions; it is unbound in onDestroy only if it connected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);


        String key = "YOUR_BASE64_PUBLIC_KEY";

        billingHelper = new BillingHelper(this, key);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    billingReady = true;
                }
                billingReady = false;
            }
        });


        // Reads the device's Settings.Secure ANDROID_ID, the same value verifyPurchase compares
        // against.
        androidId = Settings.Secure.getString(getContentResolver(), "android_id");

        purchaseReceiver = new IabBroadcastReceiver(this);
        // Purchase-update broadcasts are delivered to onBroadcast until onDestroy unregisters this
        // receiver.
        registerReceiver(purchaseReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The back icon behaves like the back key: it reopens ResultActivity and finishes
                // this screen.
                openResultActivity();
                break;
            case R.id.btn_restore:
                // The selected FileItem objects travel to RestoreActivity in the "RestoreData"
                // extra.
                final ArrayList<FileItem>rdata = getSelectedPhotos();
                if(App.isPremium) {
                    Intent intent = new Intent(PhotosActivity.this, RestoreActivity.class);
                    intent.putExtra("RestoreData", rdata);
                    startActivity(intent);
                }
                else{
                    // Marks restore as the action to resume if the user buys from the dialogs
                    // below.
                    restoreMode = true;
                    VipDialog dialog = new VipDialog(this,PhotosActivity.this,
                            PhotosActivity.this, rdata, true);

                    dialog.show();

                    // The offer takes two steps: after VipDialog closes, a purchase starts if the
                    // pending flag is set; otherwise BeforePurchaseDialog is shown, and its own
                    // dismissal checks the same flag once more.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface saveDialog) {
                            if(pendingStore.hasStartPurchase()) {
                                startPurchase();
                            }
                            else {
                                BeforePurchaseDialog purchaseDialog = new BeforePurchaseDialog(PhotosActivity.this,
                                        rdata, true);
                                purchaseDialog.show();
                                purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (pendingStore.hasStartPurchase()) {
                                            startPurchase();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.btnDelete:
                final ArrayList<FileItem>data = getSelectedPhotos();
                if(App.isPremium) {
                    // The dialog is given the number of selected images. On dismiss, deleted items
                    // leave the grid, and if the pending delete flag is set the selection header
                    // and buttons reset to the empty state.
                    DeleteDialog deleteDialog = new DeleteDialog(PhotosActivity.this, this, countSelected());
                    deleteDialog.show();
                    deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            removeDeletedPhotos();
                            if (pendingStore.hasDeleteDialog()) {
                                pendingStore.setHasDeleteDialog(false);
                                selectedCountText.setText("0");
                                photoAdapter.setSelectedCount(0);
                                restoreButton.setVisibility(View.GONE);
                                deleteButton.setVisibility(View.GONE);
                                selectedView.setVisibility(View.GONE);
                                titleView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                else{
                    // Marks delete as the action to resume after a purchase; the dialog chain then
                    // mirrors the restore branch.
                    restoreMode = false;
                    VipDialog dialog = new VipDialog(this, PhotosActivity.this,
                            PhotosActivity.this, data, false);

                    dialog.show();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface saveDialog) {
                            if(pendingStore.hasStartPurchase()) {
                                startPurchase();
                            }
                            else {
                                BeforePurchaseDialog purchaseDialog = new BeforePurchaseDialog(PhotosActivity.this,
                                        data, false);
                                purchaseDialog.show();
                                purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (pendingStore.hasStartPurchase()) {
                                            startPurchase();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.img_all:
                // The first press selects every image and shows "All" as the count; the next press
                // clears every selection and returns to the title header.
                if (!allSelected) {
                    for (int i = 0; i < photos.size(); i++) {
                        photos.get(i).setSelected(true);
                    }

                    photoAdapter.notifyDataSetChanged();
                    selectedCountText.setText("All");
                    photoAdapter.setSelectedCount(photos.size());
                    selectAllButton.setImageResource(R.drawable.selected_bg);
                    allSelected = true;
                } else {
                    for (int i = 0; i < photos.size(); i++) {
                        photos.get(i).setSelected(false);
                    }
                    photoAdapter.notifyDataSetChanged();
                    selectedCountText.setText("0");
                    photoAdapter.setSelectedCount(0);
                    titleView.setVisibility(View.VISIBLE);
                    selectedView.setVisibility(View.GONE);
                    selectAllButton.setImageResource(R.drawable.bg_select);
                    allSelected = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
        // Walks all items but acts only on selected ones. A plain delete that succeeds records the
        // path and broadcasts a media scan. If it fails, forceDelete is tried and the path is
        // recorded only if the file is then gone. Missing files are never recorded, so they stay
        // in the grid.
        for (int j = 0; j < photos.size(); j++) {
            if (photos.get(j).isSelected()) {
                File file = new File(photos.get(j).getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        deletedPaths.add(photos.get(j).getPath());
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } else {
                        forceDelete(j);
                        if (!file.exists()) deletedPaths.add(photos.get(j).getPath());
                    }
                }
                // Rescans the path of every selected item, whether or not deletion worked.
                scanFile(j);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a delete dialog that was requested while the activity was away; the flag is
        // cleared first so the dialog is not shown again on the next resume.
        if (pendingStore.hasDeleteDialog()) {
            pendingStore.setHasDeleteDialog(false);
            DeleteDialog deleteDialog = new DeleteDialog(PhotosActivity.this, this, countSelected());

            deleteDialog.show();

            deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            removeDeletedPhotos();
                            selectedCountText.setText("0");
                            photoAdapter.setSelectedCount(0);
                            restoreButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                            selectedView.setVisibility(View.GONE);
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }

        // The banner can only be hidden here, never shown again.
        if (!NetworkUtils.isNetworkAvailable(this) || App.isPremium) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        openResultActivity();
    }

    private void openResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        // The "folder" extra is set to "1" for ResultActivity, and finish keeps this screen from
        // staying in the back stack.
        intent.putExtra("folder", "1");
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataStore.saveStringPref(getApplicationContext(), DataStore.adBlockKey, "yes");
        DataStore.saveStringPref(PhotosActivity.this, DataStore.successKey, "no");
        // Tells PendingDialogState that the next launch counts as a first launch.
        pendingStore.setFirstTimeLaunch(true);
        unregisterReceiver(purchaseReceiver);

        // billingService is non-null only while connected, so this skips unbinding when the
        // connection never came up.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    /**
     * Walks backwards so that removing index i does not shift the items still to be checked.
     * Example: with photos [a, b, c] and deletedPaths [b], i=2 keeps c, i=1 removes b, and i=0
     * keeps a. The break stops comparing once a match is removed.
     */
    private void removeDeletedPhotos() {
        for (int i = photos.size() - 1; i >= 0; i--) {
            for (int j = 0; j < deletedPaths.size(); j++) {
                if (photos.get(i).getPath().equals(deletedPaths.get(j))) {
                    photos.remove(i);
                    break;
                }
            }
        }
        photoAdapter.notifyDataSetChanged();
        photoAdapter.setViews(selectedCountText, titleView, selectedView,
                selectAllButton, restoreButton, deleteButton);
    }

    /**
     * Tries a second delete, then a delete through the canonical path, and last passes only the
     * file name to Context.deleteFile, broadcasting a media scan on that last branch; an
     * IOException from getCanonicalFile is only printed.
     */
    private void forceDelete(int j) {
        File file = new File(photos.get(j).getPath());
        file.delete();

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();

                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks MediaScannerConnection to rescan the path so the media index catches up with the file's
     * removal; the completion callback does nothing.
     */
    private void scanFile(int i) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{photos.get(i).getPath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Returns the same FileItem objects held by photos, not copies; the result is empty when
     * nothing is selected.
     */
    private ArrayList<FileItem> getSelectedPhotos() {
        ArrayList<FileItem> data = new ArrayList<>();
        if (!photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isSelected()) {
                    data.add(photos.get(i));
                }
            }
        }
        return data;
    }

    /**
     * Counts selected items with the same test as getSelectedPhotos; the result is the number
     * shown by DeleteDialog.
     */
    private int countSelected() {
        int count = 0;
        if (!photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so onDestroy does not try to unbind a lost connection.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Accepts a purchase only when its developer payload equals this device's ANDROID_ID, which
     * startPurchase sent as the payload.
     */
    boolean verifyPurchase(Purchase purchase) {
        String sysID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String devID = purchase.getDeveloperPayload();

        if (devID.equals(sysID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Launches the purchase with request code 10001 and androidId as the payload; the result
     * returns through onActivityResult into billingHelper, which calls purchaseListener. Any
     * exception is only printed.
     */
    private void startPurchase() {
        try {
            logEvent("btnStart");

            billingHelper.launchPurchaseFlow(this,
                    "photorecovery.freetrial", 10001,
                    purchaseListener, androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failure shows an error toast. A verified purchase of the expected product sets
            // premium both in memory and in App.preferences, then resumes restore or delete
            // according to restoreMode, using the selection that is still held in photos.
            if (result.isFailure()) {
                Toast.makeText(getApplicationContext(), "Purchase error. Please try again later.", Toast.LENGTH_LONG).show();
            } else if (verifyPurchase(purchase)) {
                try {

                    if (purchase.getSku().equals("photorecovery.freetrial")) {
                        Toast.makeText(getApplicationContext(), "Update VIP Account successfully", Toast.LENGTH_LONG).show();
                        App.isPremium = true;
                        App.preferences.setVip(true);
                        final ArrayList<FileItem>playoadData = getSelectedPhotos();
                        if(restoreMode) {
                            Intent intent = new Intent(PhotosActivity.this, RestoreActivity.class);
                            intent.putExtra("RestoreData", playoadData);
                            startActivity(intent);
                        }
                        else{
                            DeleteDialog deleteDialog = new DeleteDialog(PhotosActivity.this, PhotosActivity.this, countSelected());
                            deleteDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when verifyPurchase rejects the payload; premium status is left
                // unchanged.
                Toast.makeText(getApplicationContext(), "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The event name is used as the event, and also as both key and value of its single parameter.
     */
    private void logEvent(String event) {
        Bundle params = new Bundle();
        params.putString(event, event);
        analytics.logEvent(event, params);
    }

    @Override
    public void onBroadcast() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (billingHelper == null) return;

        // BillingHelper consumes the results of its own purchase flow; any other result goes to
        // the default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by billing, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
