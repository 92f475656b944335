/*
 * A cancelable dialog that lets the user either take the purchase path or watch an ad before
 * restoring or deleting images. onCreate initialises Mobile Ads, wires three taps and starts
 * loading a rewarded video, so one may be ready by the time the continue text is tapped. That tap
 * shows the rewarded video when loaded, otherwise loads and shows an interstitial and retries the
 * rewarded load. Completing the video, or closing the interstitial while online, leads to one of
 * two outcomes chosen by openRestore: open RestoreActivity with the images, or set the
 * delete-dialog flag in PendingDialogState.
 */
package com.ralmerex.imagerecovery.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.ui.ActionListener;
import com.ralmerex.imagerecovery.ui.DeleteCallback;
import com.ralmerex.imagerecovery.ui.RestoreActivity;
import com.ralmerex.imagerecovery.utils.Analytics;
import com.ralmerex.imagerecovery.utils.NetworkUtils;
import com.ralmerex.imagerecovery.utils.PendingDialogState;

import java.util.ArrayList;

public class VipDialog extends Dialog implements RewardedVideoAdListener {

    private Activity activity;
    private RippleView freeButton;
    private TextView continueText;
    private ImageView background;
    private ActionListener adListener;
    private DeleteCallback rewardListener;
    private PendingDialogState settings;
    private RewardedVideoAd rewardAd;
    private ArrayList<FileItem> images;
    private boolean openRestore = true;

    public VipDialog(Activity activity, ActionListener listener, DeleteCallback listenerCallback,
                     ArrayList<FileItem> images, boolean openRestore) {
        super(activity, R.style.DialogCustomTheme);
        this.activity = activity;
        this.adListener = listener;
        this.rewardListener = listenerCallback;
        this.images = images;
        this.openRestore = openRestore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getContext(), getContext().getString(R.string.admob_app_id));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);

        settings = new PendingDialogState(getContext());

        this.setContentView(getLayoutInflater().inflate(R.layout.dialog_vip, null));
        this.setCancelable(true);

        freeButton = findViewById(R.id.btnFree);
        continueText = findViewById(R.id.textViewContinue);
        background = findViewById(R.id.imgBackground);

        // Cleared each time the dialog is built; within this dialog only the free button sets it
        // back to true.
        settings.setHasStartPurchase(false);

        // Tapping the background closes the dialog without touching any flag.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("btnFreeDialogVip");
                settings.setHasStartPurchase(true);
                settings.setHasDeleteDialog(false);
                dismiss();
            }
        });


        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("ads_button_click");
                settings.setHasStartPurchase(false);
                // Falls back to an interstitial when no rewarded video is ready, and requests a
                // fresh rewarded load so a later tap can use it.
                if (rewardAd.isLoaded()) {
                    rewardAd.show();
                } else {
                    showInterstitial(getContext().getString(R.string.interstitial_ad_before_restore));
                    loadRewardAd();
                }
            }
        });

        // Assigned in onCreate, before any tap can arrive, so rewardAd is set by the time the
        // continue handler reads it.
        rewardAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();
    }


    /**
     * Requests a new video only when none is ready, so the calls from onCreate, the continue tap
     * and ad close do not repeat a finished load.
     */
    private void loadRewardAd() {
        if (!rewardAd.isLoaded()) {
            rewardAd.loadAd(getContext().getString(R.string.reward_ad_before_restore), new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // The rewarded instance is destroyed before navigating, and the dialog is dismissed
        // whichever branch runs.
        rewardAd.destroy(getContext());
        if (openRestore) {
            settings.setHasStartPurchase(false);
            Intent restoreIntent = new Intent(getContext(), RestoreActivity.class);
            restoreIntent.putExtra("RestoreData", images);
            getContext().startActivity(restoreIntent);
        } else {
            settings.setHasDeleteDialog(true);
        }
        dismiss();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next video once one closes, so another continue tap can show it right away.
        loadRewardAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }


    /**
     * Each call builds a new interstitial and shows it as soon as it loads; a failed load runs no
     * code, so the dialog stays open.
     */
    public void showInterstitial(String adUnitId) {
        final InterstitialAd interstitial = new InterstitialAd(getContext());
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // The outcome depends on connectivity at close time: offline, a toast is shown and
                // the dialog closes without restoring or setting the flag.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (openRestore) {
                        settings.setHasStartPurchase(false);
                        Intent restoreIntent = new Intent(getContext(), RestoreActivity.class);
                        restoreIntent.putExtra("RestoreData", images);
                        getContext().startActivity(restoreIntent);
                    } else {
                        settings.setHasDeleteDialog(true);
                    }
                } else {
                    Toast.makeText(getContext(), "Please connect network!", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
    }
}
