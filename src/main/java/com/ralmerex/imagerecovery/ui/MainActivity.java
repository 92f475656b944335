/*
 * Home screen of the app: it asks for storage permission, shows a fullscreen background and a scan
 * card that opens ResultActivity, and runs banner and interstitial ads around that. The banner's
 * visibility is set from connectivity and App.isPremium, first in onCreate and then by a
 * connectivity receiver that lives from onCreate until onDestroy. Free users get two delayed
 * interstitial loads chained through one timer field. Pressing back, or the cancel icon, never
 * finishes the activity; it goes through showExitAd, which sends the task to the background either
 * at once or after an exit interstitial.
 */
package com.ralmerex.imagerecovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralmerex.imagerecovery.App;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.utils.Analytics;
import com.ralmerex.imagerecovery.utils.DataStore;
import com.ralmerex.imagerecovery.utils.ImageFileUtils;
import com.ralmerex.imagerecovery.utils.InterstitialLoader;
import com.ralmerex.imagerecovery.utils.NetworkUtils;
import com.ralmerex.imagerecovery.utils.PermissionUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private CardView scanCard;
    private InterstitialLoader interstitialAd;
    /**
     * Holds whichever of the two chained timers is current, because the first timer's onFinish
     * reassigns it, so onDestroy cancels the one that is still running.
     */
    private CountDownTimer interstitialTimer;
    private AdView adView;
    private BroadcastReceiver connectivityReceiver;
    private ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws; the
        // fullscreen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // The permission is requested on every creation and again in onRestart; if the result is
        // refused, onRequestPermissionsResult finishes the activity.
        requestStoragePermission();
        scanCard = findViewById(R.id.cv_scan);

        scanCard.setOnClickListener(this);

        ImageView background = findViewById(R.id.background_main);
        // The background is decoded through ImageFileUtils.decodeSampledBitmap instead of being
        // set directly from the drawable resource.
        background.setImageBitmap(ImageFileUtils.decodeSampledBitmap(getResources(), R.drawable.bg_main));

        interstitialAd = new InterstitialLoader(this);
        scheduleInterstitial();

        cancelButton= this.findViewById(R.id.imgCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the cancel icon through the same exit path as the back key, so it can
                // show the exit interstitial as well.
                onBackPressed();
            }
        });

        adView = findViewById(R.id.ad_view);
        final AdRequest adRequest = new AdRequest.Builder().build();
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

        // Hide the banner when offline or for premium users
        if (!NetworkUtils.isNetworkAvailable(this) || App.isPremium) {
            adView.setVisibility(View.GONE);
        }
        // Re-evaluates the banner rule on each connectivity change: online and not premium shows
        // the banner, anything else hides it.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

                    if (NetworkUtils.isNetworkAvailable(MainActivity.this) && !App.isPremium) {
                        adView.setVisibility(View.VISIBLE);
                    } else {
                        adView.setVisibility(View.GONE);
                    }
                }
            }

        };
        if (connectivityReceiver!=null) {
            // Paired with unregisterReceiver in onDestroy; without that call the registration
            // would outlive the activity.
            registerReceiver(connectivityReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
        }

        // Set when the activity is launched from a notification, so that launch is counted as an
        // analytics event.
        if(getIntent().getBooleanExtra("NOTIFICATION_WORKER",false))
        {
            Analytics.logEvent("notificationWorker");
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requestStoragePermission();
    }

    @Override
    public void onBackPressed() {
        // Back never calls finish here; showExitAd ends in moveTaskToBack, which leaves this
        // activity alive underneath.
        showExitAd(getString(R.string.admob_interstitial_exit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_scan:
                // Opens the scan results on top of this screen without finishing it.
                Intent intent = new Intent(this, ResultActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A false result from PermissionUtils closes the screen, because scanning cannot work
        // without storage access.
        if(!PermissionUtils.onPermissionsResult(this,permissions,grantResults)){
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both preferences are rewritten on every destroy, so their next reader sees adBlockKey
        // "yes" and successKey "no".
        DataStore.saveStringPref(getApplicationContext(), DataStore.adBlockKey, "yes");
        DataStore.saveStringPref(MainActivity.this, DataStore.successKey, "no");
        if(connectivityReceiver!=null)
            unregisterReceiver(connectivityReceiver);
        if (interstitialTimer != null) interstitialTimer.cancel();
    }

    private void scheduleInterstitial()
    {
        // Only users whose payKey is "FREE" get timed ads. The ad loads 45 s after creation, and a
        // second 50 s timer then loads it again, so loads happen at about 45 s and 95 s; the
        // second load also stores adBlockKey "yes".
        if (DataStore.loadStringPref(DataStore.payKey, this).equals("FREE")) {
            interstitialTimer = new CountDownTimer(45000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    interstitialAd.loadAd(getString(R.string.interstitial_ad_unit_id_default));

                    interstitialTimer = new CountDownTimer(50000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            interstitialAd.loadAd(getString(R.string.interstitial_ad_unit_id_default));
                            DataStore.saveStringPref(getApplicationContext(), DataStore.adBlockKey, "yes");
                        }
                    }.start();
                }
            }.start();
        }
    }

    private void requestStoragePermission(){
        PermissionUtils.requestStoragePermission(this,MainActivity.PERMISSION_REQUEST_CODE);
    }

    /**
     * Request code handed to PermissionUtils with the storage permission request.
     */
    private final static int PERMISSION_REQUEST_CODE=631;

    /**
     * Premium or offline users go straight to the background. Otherwise a new interstitial is
     * built for the given unit id and shown as soon as it loads; if loading fails or the ad is
     * closed, the task moves to the background.
     */
    public void showExitAd(String adUnitId) {
        if (App.isPremium || !NetworkUtils.isNetworkAvailable(this)) {
            moveTaskToBack(true);
        } else {

            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    moveTaskToBack(true);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    moveTaskToBack(true);
                }
            });
        }
    }
}
