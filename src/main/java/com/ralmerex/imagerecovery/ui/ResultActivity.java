/*
 * Scans external storage on a background task for image files, then shows them in a four-column
 * selectable grid and, on a second tab, grouped by directory, with buttons to restore or delete
 * the selection. LoadFoldersTask calls scanStorage, which walks directories recursively and fills
 * this activity's lists plus the static folders list; onPostExecute then binds those lists to the
 * adapters and sets the static scanFinished flag that stops the caption timer. Premium users go
 * straight to RestoreActivity or a DeleteDialog; others pass through a VIP dialog, possibly a
 * second purchase dialog, and an in-app purchase whose result resumes the chosen action in
 * purchaseListener. Deletion happens in onComplete, which records removed paths so
 * removeDeletedPhotos can drop them from the grid.
 */
package com.ralmerex.imagerecovery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.imagerecovery.App;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.model.FolderItem;
import com.ralmerex.imagerecovery.ui.adapters.FolderAdapter;
import com.ralmerex.imagerecovery.ui.adapters.SelectableImageAdapter;
import com.ralmerex.imagerecovery.ui.base.GridSpacingDecoration;
import com.ralmerex.imagerecovery.ui.dialogs.BeforePurchaseDialog;
import com.ralmerex.imagerecovery.ui.dialogs.DeleteDialog;
import com.ralmerex.imagerecovery.ui.dialogs.VipDialog;
import com.ralmerex.imagerecovery.utils.DataStore;
import com.ralmerex.imagerecovery.utils.ImageFileUtils;
import com.ralmerex.imagerecovery.utils.NetworkUtils;
import com.ralmerex.imagerecovery.utils.PendingDialogState;
import com.ralmerex.imagerecovery.utils.ScanResult;
import com.ralmerex.imagerecovery.utils.StoragePaths;
import com.ralmerex.imagerecovery.utils.purchase.BillingHelper;
import com.ralmerex.imagerecovery.utils.purchase.BillingResult;
import com.ralmerex.imagerecovery.utils.purchase.Purchase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener of every button in onCreate, so onClick dispatches on the view
 * id.
 */
public class ResultActivity extends AppCompatActivity implements View.OnClickListener, DeleteCallback, ActionListener {

    /**
     * Backing list of the photo grid; showPhotoGrid makes it the very list handed to the adapter,
     * so selection flags set here are what the adapter draws and counts.
     */
    private ArrayList<FileItem> photos;
    private ProgressBar scanProgress;
    private RelativeLayout deleteButton;
    private RelativeLayout restoreButton;
    private TextView selectedCountText;
    private TextView captionText;
    private SelectableImageAdapter photoAdapter;
    private RecyclerView photoRecycler;
    private RelativeLayout folderButton;
    private RelativeLayout allButton;
    private TextView allText, folderText;
    /**
     * Public and static, so it outlives this instance; LoadFoldersTask's constructor clears it,
     * scanDirectory appends one FolderItem per directory holding images, and the folder grid click
     * passes a position into it.
     */
    public static ArrayList<FolderItem> folders = new ArrayList<>();
    private FolderItem currentFolder;
    /**
     * Grows with every delete on this screen and is never cleared here, so removeDeletedPhotos
     * filters against all paths removed so far, not just the last batch.
     */
    private ArrayList<String> deletedPaths = new ArrayList<>();
    private LinearLayout seeAllLayout;
    private LinearLayout selectedLayout;
    private boolean allSelected = false;
    private ImageView selectAllImage;
    private AsyncTask loadTask;
    private boolean dataLoaded = false;
    private ArrayList<String> parentNames;
    private ArrayList<String> scannedPaths;
    private ArrayList<String> scannedFolderNames;
    private FolderAdapter folderAdapter;
    private GridView folderGrid;
    /**
     * Absolute paths scanDirectory will not enter, along with everything below them; scanStorage
     * fills it only when it is empty.
     */
    private List<String> skippedFolders = new ArrayList<>();
    private List<ScanResult> scanResults = new ArrayList<>();
    private ArrayList<FileItem> scannedItems= new ArrayList<>();
    /**
     * Incremented on the scan thread for each image found and read every 100 ms by the caption
     * timer on the UI thread.
     */
    private int foundCount = 0;

    private AdView adView;

    private PendingDialogState pendingDialog;

    /**
     * Static, so it is shared with any other instance; the LoadFoldersTask constructor sets it
     * false and onPostExecute sets it true.
     */
    public static boolean scanFinished = false;

    private BillingHelper billingHelper;

    private boolean billingReady = false;

    private IInAppBillingService billingService;

    /**
     * Sent as the developer payload in purchaseAndRestore and expected back by
     * isPurchaseAuthentic.
     */
    private String androidId="";

    /**
     * Read by purchaseListener after a successful purchase to choose between opening
     * RestoreActivity and showing the DeleteDialog.
     */
    private boolean restoreMode = true; //true for restore, false for delete

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        parentNames = new ArrayList<>();
        photos = new ArrayList<>();
        scannedFolderNames = new ArrayList<>();

        folderText = findViewById(R.id.txt_folder);
        allText = findViewById(R.id.txt_all);
        folderButton = findViewById(R.id.btn_folder);
        folderButton.setOnClickListener(this);
        allButton = findViewById(R.id.btn_all);
        allButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);
        scanProgress = findViewById(R.id.spin_kit);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        photoRecycler = findViewById(R.id.recycler_view);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.addItemDecoration(new GridSpacingDecoration(4, 4, true));
        selectedCountText = findViewById(R.id.txt_selected);
        seeAllLayout = findViewById(R.id.rel_see_all);
        selectedLayout = findViewById(R.id.rel_selected);
        selectAllImage = findViewById(R.id.img_all);
        selectAllImage.setOnClickListener(this);

        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);

        folderGrid = findViewById(R.id.gv_folder);
        captionText = findViewById(R.id.txt_caption);

        findViewById(R.id.img_back).setOnClickListener(this);

        pendingDialog = new PendingDialogState(this);

        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the clicked grid position under "value" with that folder's name; the
                // position lines up with the static folders list because the FolderAdapter was
                // built from that same list.
                Intent photoIntent = new Intent(getApplicationContext(), PhotosActivity.class);
                photoIntent.putExtra("value", position);
                photoIntent.putExtra("title", folders.get(position).getName());
                startActivity(photoIntent);
            }
        });

        // Updates the caption every 100 ms for 5 seconds, then restarts itself from onFinish, so
        // it keeps running in 5-second rounds until scanFinished becomes true or the activity is
        // finishing.
        new CountDownTimer(5000, 100) {
            public void onTick(long millisUntilFinished) {
                // More than one file uses the plural "files"; any other count, 1 for example, uses
                // "file".
                if (foundCount > 1) captionText.setText("Found "+foundCount+" files. Please wait a minute to scan image after you can select file to recovery now.");
                else captionText.setText("Found "+foundCount+" file. Please wait a minute to scan image after you can select file to recovery now.");
            }

            public void onFinish() {
                // keep updating the caption until the scan has finished or the screen is left
                if (!scanFinished && !isFinishing())  start();
            }
        }.start();

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("com.steam.MAIN", "OnLoad");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("com.steam.MAIN", "OnFailed" + i);
            }

            @Override
            public void onAdOpened() {
                Log.d("com.steam.MAIN", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("com.steam.MAIN", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("com.steam.MAIN", "onAdClosed");
            }
        });

        // Ads are hidden offline or for premium users; onResume repeats this check so a purchase
        // made meanwhile hides the banner on return.
        if(!NetworkUtils.isNetworkAvailable(this) || App.isPremium)
            adView.setVisibility(View.GONE);

        // Runs before the scan starts, so a saved list can be shown while scanning; onPostExecute
        // later replaces it with the fresh scan results.
        loadSavedPhotos();

        // Constructing the task resets the shared scan state before execute; the reference is kept
        // so goBack can cancel it.
        loadTask = new LoadFoldersTask(this).execute();

        // Binds to the in-app billing service; billingConnection stores the binder once connected,
        // and onDestroy unbinds only if that happened.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
        // The helper set up here launches purchases in purchaseAndRestore and consumes purchase
        // results in onActivityResult.
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);

        billingHelper.startSetup(new BillingHelper.SetupListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    billingReady = true;
                }
                billingReady = false;
            }
        });

        // The device's ANDROID_ID, later used as the purchase payload.
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, which also makes onDestroy skip unbinding.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_folder: // show folders
                showFolderView();

                // GONE overrides the INVISIBLE set by showFolderView, so the buttons take no space
                // on the folder tab.
                restoreButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.btn_all: // show all photos
                // Swaps the tab styling back to the photo tab and shows the photo grid in place of
                // the folder grid.
                folderButton.setBackgroundResource(R.drawable.bg_color_03);
                folderText.setTextColor(Color.parseColor("#8b000000"));
                allButton.setBackgroundResource(R.drawable.bg_gradient_01);
                allText.setTextColor(Color.parseColor("#ffffff"));

                folderGrid.setVisibility(View.INVISIBLE);
                photoRecycler.setVisibility(View.VISIBLE);

                restoreButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                break;
            case R.id.btn_restore:
                // The selection is captured now for both dialogs; purchaseListener reads the
                // selection again after a purchase completes.
                final ArrayList<FileItem> selectedPhotos = getSelectedPhotos();
                if(!App.isPremium) {
                    // Remembers that the action to resume after buying is a restore.
                    restoreMode = true;
                    VipDialog vipDialog = new VipDialog(this, this, ResultActivity.this,
                            selectedPhotos, true);
                    vipDialog.show();
                    vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // hasStartPurchase says whether the dialog asked to start buying; if
                            // not, a BeforePurchaseDialog is shown once more, and its own
                            // dismissal checks the same flag before launching the purchase.
                            if (pendingDialog.hasStartPurchase()) {

                                purchaseAndRestore();

                            }
                            else {

                                final BeforePurchaseDialog purchaseDialog = new BeforePurchaseDialog(ResultActivity.this,
                                        selectedPhotos, true);
                                purchaseDialog.show();
                                purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (pendingDialog.hasStartPurchase()) {
                                            purchaseAndRestore();
                                        }
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // Premium users skip every dialog and pass the selected items to
                    // RestoreActivity under "RestoreData".
                    Intent photoIntent = new Intent(this, RestoreActivity.class);
                    photoIntent.putExtra("RestoreData", selectedPhotos);
                    startActivity(photoIntent);
                }
                break;
            case R.id.btnDelete:
                final ArrayList<FileItem> photosToDelete = getSelectedPhotos();
                if (!App.isPremium) {
                    // Same purchase path as restore, but marks delete as the action to resume, so
                    // purchaseListener shows the DeleteDialog instead.
                    restoreMode = false;
                    VipDialog vipDialog = new VipDialog(this, this, ResultActivity.this,
                            photosToDelete, false);
                    vipDialog.show();
                    vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (pendingDialog.hasStartPurchase()) {

                                purchaseAndRestore();

                            }
                            else {

                                final BeforePurchaseDialog purchaseDialog = new BeforePurchaseDialog(ResultActivity.this,
                                        photosToDelete, false);
                                purchaseDialog.show();
                                purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (pendingDialog.hasStartPurchase()) {
                                            purchaseAndRestore();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // The dialog receives the current number of selected photos; confirming it
                    // leads to onComplete, which deletes them.
                    DeleteDialog deleteDialog = new DeleteDialog(this, this, countSelectedPhotos());
                    deleteDialog.show();

                    deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every dismissal, cancel included; with no new deletions it
                            // only refreshes the adapter.
                            removeDeletedPhotos();
                            // The menu is reset only when the pending-state flag is set; the flag
                            // is cleared first so the reset happens once.
                            if (pendingDialog.hasDeleteDialog()){
                                pendingDialog.setHasDeleteDialog(false);
                                // reset the menu
                                selectedCountText.setText(String.valueOf(0));
                                photoAdapter.setSelectedCount(0);
                                restoreButton.setVisibility(View.GONE);
                                deleteButton.setVisibility(View.GONE);
                                selectedLayout.setVisibility(View.GONE);
                                seeAllLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
                break;
            case R.id.img_all:
                if (photoAdapter == null) break; // the scan has not shown its photos yet
                // Toggles every photo's selection; deselecting shows "0" and restores the see-all
                // bar, selecting shows "All" and sets the adapter's count to the list size, e.g.
                // 37 photos gives 37.
                if (allSelected) {
                    for (int i = 0; i < photos.size(); i++)
                        photos.get(i).setSelected(false);

                    photoAdapter.notifyDataSetChanged();
                    selectedCountText.setText("0");
                    photoAdapter.setSelectedCount(0);
                    seeAllLayout.setVisibility(View.VISIBLE);
                    selectedLayout.setVisibility(View.GONE);
                    selectAllImage.setImageResource(R.drawable.bg_select);
                    allSelected = false;
                } else {
                    for (int i = 0; i < photos.size(); i++)
                        photos.get(i).setSelected(true);

                    photoAdapter.notifyDataSetChanged();
                    selectedCountText.setText("All");
                    photoAdapter.setSelectedCount(photos.size());
                    selectAllImage.setImageResource(R.drawable.selected_bg);
                    allSelected = true;
                }

                break;
            case R.id.img_back:
                goBack();
                break;
        }
    }

    /**
     * Async task to load folders in the external directory and populate the folder grid
     */
    public class LoadFoldersTask extends AsyncTask<Void, HashMap<String, ArrayList<String>> , Void> {

       /**
        * Runs on the UI thread when created in onCreate; it assigns fresh scannedItems and
        * scannedPaths lists, clears the static folders list and resets scanFinished before
        * doInBackground starts appending.
        */
       public LoadFoldersTask(Activity activity) {
           scannedItems = new ArrayList<>();
           scannedPaths =new ArrayList<>();
           folders.clear();
           scanFinished=false;
        }

        @Override
        protected void onPreExecute() {
            scanProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // scan the storage for image files
            scanStorage();
            return null;
        }

        @Override
        protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);

            scanFinished = true;

            // show list of found photos
            scanProgress.setVisibility(View.INVISIBLE);
            // Empties whatever list the current adapter holds, such as a saved list from
            // loadSavedPhotos, before the grid is rebound to scannedItems.
            photos.clear();
            showPhotoGrid(scannedItems);

            if (folders != null) {
                showFolderGrid(folders);
            }
        }

        private void showFolderGrid(ArrayList<FolderItem> folders) {
            // Rebuilds the folder adapter from the static folders list that scanDirectory filled.
            folderAdapter = new FolderAdapter(getApplicationContext(), folders);
            folderGrid.setAdapter(folderAdapter);
        }
    }

    /**
     * Deletes every selected photo from disk and records the path only when the file is really
     * gone, so removeDeletedPhotos never drops a photo whose file still exists.
     */
    @Override
    public void onComplete() {
        // delete photos

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                final File file = new File(photos.get(i).getPath());
                if(file.exists()) {
                    if (file.delete()) {
                        deletedPaths.add(photos.get(i).getPath());
                        // A media-scanner broadcast for the removed file lets the system media
                        // index drop it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                      }
                    else {
                        // When the first delete fails, it retries, then deletes through the
                        // canonical path, then calls Context.deleteFile with the file name,
                        // broadcasting to the media scanner if the file still exists.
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
                        // Whatever route succeeded, the final existence check decides whether the
                        // path counts as deleted.
                        if (!file.exists()) deletedPaths.add(photos.get(i).getPath());
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory bitmap cache, which the thumbnails in both grids fill.
        Glide.get(this).clearMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The flag is cleared before the dialog is shown so a later resume does not show it again;
        // dismissal always resets the selection menu.
        if (pendingDialog.hasDeleteDialog()){
            pendingDialog.setHasDeleteDialog(false);

            DeleteDialog deleteDialog = new DeleteDialog(this, this, countSelectedPhotos());
            deleteDialog.show();

            deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeDeletedPhotos();
                    selectedCountText.setText(String.valueOf(0));
                    photoAdapter.setSelectedCount(0);
                    restoreButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectedLayout.setVisibility(View.GONE);
                    seeAllLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        if(!NetworkUtils.isNetworkAvailable(this) || App.isPremium)
            adView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Glide.get(this).clearMemory();

        // Unbinds only when the service is connected, i.e. billingService is non-null.
        if(billingService !=null)
            unbindService(billingConnection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // let the billing helper handle the purchase result first
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showFolderView() {
        // Highlights the folder tab and shows the folder grid in place of the photo grid; the
        // action buttons become invisible.
        folderButton.setBackgroundResource(R.drawable.bg_gradient_01);
        folderText.setTextColor(Color.parseColor("#ffffff"));
        allButton.setBackgroundResource(R.drawable.bg_color_03);
        allText.setTextColor(Color.parseColor("#8b000000"));

        folderGrid.setVisibility(View.VISIBLE);
        photoRecycler.setVisibility(View.INVISIBLE);
        restoreButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads two launch extras: "folder" equal to "1" opens the folder tab, and a non-null
     * "loadData" shows the list last saved under DataStore.listScanKey.
     */
    private void loadSavedPhotos() {
        Intent extras = getIntent();
        if (extras != null) {
            String value = extras.getStringExtra("folder");
            Log.d("FOlder","....."+value);
            if(value != null && value.equals("1")){
                showFolderView();
            }
        if (extras.getStringExtra("loadData") != null && !dataLoaded) {
            // The TypeToken gives Gson the generic type so the JSON turns into an ArrayList of
            // FileItem.
            photos = new Gson().fromJson(
                    DataStore.loadStringPref(DataStore.listScanKey, this),
                    new TypeToken<ArrayList<FileItem>>() {
                    }.getType());

                showPhotoGrid(photos);
                // Both action buttons are disabled and hidden for the saved list until the user
                // selects something.
                restoreButton.setEnabled(false);
                restoreButton.setVisibility(View.GONE);
                deleteButton.setEnabled(false);
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a new list holding the same FileItem objects that are selected in photos, in grid
     * order; empty when nothing is selected.
     */
    private ArrayList<FileItem> getSelectedPhotos() {
        ArrayList<FileItem> selectedPhotos = new ArrayList<>();
        if (!photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isSelected())
                    selectedPhotos.add(photos.get(i));
            }
        }
        return selectedPhotos;
    }

    /**
     * Counts selected photos the same way as getSelectedPhotos, without building a list.
     */
    private int countSelectedPhotos() {
        int selectedPhotos = 0;
        if (!photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).isSelected())
                    selectedPhotos += 1;
            }
        }
        return selectedPhotos;
    }

    private void removeDeletedPhotos() {
        // Walks photos from the end so each removal only shifts indices that were already visited;
        // e.g. removing index 5 leaves indices 0 to 4 unchanged.
        for (int i = photos.size() - 1; i >= 0; i--) {
            for (int j = 0; j < deletedPaths.size(); j++) {
                if (photos.get(i).getPath().equals(deletedPaths.get(j))) {
                    photos.remove(i);
                    break;
                }
            }
        }
        // Hands the menu views to the adapter again before redrawing so its selection display
        // matches the shortened list.
        photoAdapter.setViews(selectedCountText, seeAllLayout, selectedLayout, selectAllImage, restoreButton, deleteButton);
        photoAdapter.notifyDataSetChanged();
    }

    private void scanStorage() {
        // The skip list is built once per activity; later scans reuse it.
        if (skippedFolders.isEmpty()) {
            File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            File whatsappFolder = new File(Environment.getExternalStorageDirectory()+ File.separator +"Android"+File.separator+"data"+File.separator+"com.facebook.orca");

            // Either public directory may be null, in which case it is not skipped.
            if (dcimDirectory != null)
                skippedFolders.add(dcimDirectory.getAbsolutePath());
            if (picturesDirectory != null)
                skippedFolders.add(picturesDirectory.getAbsolutePath());

            skippedFolders.add(whatsappFolder.getAbsolutePath());
            skippedFolders.add(StoragePaths.recoveryDir);
        }

        // The recursive walk starts at the storage root kept in StoragePaths.externalStorageDir.
        File path = new File(StoragePaths.externalStorageDir);
        scanDirectory(path);
    }

    private void scanDirectory(File path) {

        ArrayList<String> folders = new ArrayList<String>();

        // The check is an exact match on the absolute path, so only the directories in
        // skippedFolders themselves stop the walk, along with everything beneath them.
        if (!skippedFolders.contains(path.getAbsolutePath())) {
            File[] filesAndFolders = null;
            try {
                // listFiles returns null on an I/O error or for a path that is not a directory;
                // null leaves the directory contributing nothing.
                filesAndFolders = path.listFiles();
            } catch (Exception ignored) {}

            if (filesAndFolders != null) {
                for (File file : filesAndFolders) {
                    if (file != null) {
                        if (file.isDirectory()) {
                            // Subdirectories are walked as soon as they are listed, so their
                            // FolderItems are added before the parent's.
                            scanDirectory(file);
                        } else {
                            // A null result means the file is not treated as an image; otherwise
                            // the pair's second value gives its MediaType.
                            Pair<String, MediaType> type =
                                    ImageFileUtils.detectImageType(file);
                            if (type != null) {
                                ScanResult result =
                                        ImageFileUtils.buildItem(file, type.second);
                                scanResults.add(result);
                                foundCount +=1;
                                // Each hit is recorded in parallel lists: an unselected FileItem
                                // with path and modification time, the bare path, and the parent
                                // directory's name.
                                scannedItems.add(new FileItem(false, file.getAbsolutePath(),
                                        file.lastModified()));
                                scannedPaths.add(file.getAbsolutePath());
                                scannedFolderNames.add(file.getParentFile().getName());
                                // Only files directly inside this directory reach here, so this
                                // local list holds at most this directory's name.
                                if(!folders.contains(file.getParentFile().getName())) {
                                    folders.add(file.getParentFile().getName());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Builds one FolderItem for this directory from every scanned path whose parent is exactly
        // this directory; e.g. /sdcard/A/x.jpg and /sdcard/A/y.png give a FolderItem named "A"
        // with those two paths.
        for(int i = 0; i < folders.size();i++) {
            currentFolder = new FolderItem();
            currentFolder.setName(folders.get(i));
            ArrayList<String> paths = new ArrayList<String>();
            for(int j = 0; j < scannedPaths.size();j++) {

               if(new File(scannedPaths.get(j)).getParent().equals(path.getAbsolutePath())){
                   paths.add(scannedPaths.get(j));
                   currentFolder.setPaths(paths);
               }
            }
            // The local list shadows the static one, so the static list must be named explicitly
            // here.
            ResultActivity.folders.add(currentFolder);
        }

    }

    /**
     * The type detected for a file; scanDirectory passes it from ImageFileUtils.detectImageType on
     * to buildItem.
     */
    public enum MediaType {Image, Video}

    private void showPhotoGrid(ArrayList<FileItem> scanPhotos) {
        // Photos and the adapter share one list object, so later changes to photos need only
        // notifyDataSetChanged.
        photos = scanPhotos;
        photoAdapter = new SelectableImageAdapter(this, photos);
        photoRecycler.setAdapter(photoAdapter);
        if(photoAdapter !=null)
        photoAdapter.setViews(selectedCountText, seeAllLayout, selectedLayout, selectAllImage, restoreButton, deleteButton);
    }

    private void goBack() {
        // Interrupts the scan task so onPostExecute is skipped, then returns to MainActivity and
        // closes this screen.
        if (loadTask != null) loadTask.cancel(true);
        startActivity(new Intent(ResultActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Receives the purchase outcome; only an authentic purchase of "photorecovery.freetrial"
     * grants premium and resumes the restore or delete chosen through restoreMode.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener =
            new BillingHelper.PurchaseFinishedListener() {

                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        // Handle error
                        Toast.makeText(getApplicationContext(), "Purchase error. Please " +
                                "try again later." , Toast.LENGTH_LONG).show();
                    }

                    else if(isPurchaseAuthentic(purchase)) {

                        try {
                            if (purchase.getSku().equals("photorecovery.freetrial")) {
                                Toast.makeText(getApplicationContext(), "Update VIP Account successfully", Toast.LENGTH_LONG).show();
                                // Sets premium both in memory and in stored preferences, so later
                                // clicks skip the purchase dialogs.
                                App.isPremium = true;
                                App.preferences.setVip(true);
                                // The selection is read again here since the purchase screen ran
                                // in between.
                                ArrayList<FileItem>	selectedImages = getSelectedPhotos();

                                if (restoreMode) {
                                    Intent photoIntent = new Intent(ResultActivity.this,
                                            RestoreActivity.class);
                                    photoIntent.putExtra("RestoreData", selectedImages);
                                    startActivity(photoIntent);
                                    }
                                else {
                                    DeleteDialog deleteDialog = new
                                            DeleteDialog(ResultActivity.this, ResultActivity.this,
                                            countSelectedPhotos());
                                    deleteDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Error purchasing. Authenticity " +
                                "verification failed.", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * True only when the purchase's developer payload equals this device's ANDROID_ID, the value
     * purchaseAndRestore sends as payload.
     */
    boolean isPurchaseAuthentic(Purchase selectedPurchase){
        if (selectedPurchase.getDeveloperPayload().equals(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID))){
              return true;
        }
        return false;
    }

    /**
     * Logs a "btnStart" analytics event, then starts the purchase flow with the device ID as
     * payload; any exception is printed and swallowed, leaving the screen unchanged.
     */
    private void purchaseAndRestore(){
        try {
            logAnalyticsEvent("btnStart");
            billingHelper.launchPurchaseFlow(ResultActivity.this, "photorecovery.freetrial",
                    10001,  purchaseListener, androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event named by the tag, with one string parameter whose key and value are both that
     * tag.
     */
    private void logAnalyticsEvent(String loggingTag){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(loggingTag, loggingTag);
        mFirebaseAnalytics.logEvent(loggingTag, bundle);
    }
}
