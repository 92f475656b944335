/*
 * A cancelable dialog with an unlock button that records purchase intent in PendingDialogState and
 * closes. Tapping unlock sets the start-purchase flag and clears the delete-dialog flag before
 * dismissing. The rewarded-video completion callback branches on openRestore: when true it clears
 * the purchase flag and opens RestoreActivity with the images, and when false it sets the
 * delete-dialog flag.
 */
package com.ralmerex.imagerecovery.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.ui.RestoreActivity;
import com.ralmerex.imagerecovery.utils.Analytics;
import com.ralmerex.imagerecovery.utils.PendingDialogState;

import java.util.ArrayList;

public class BeforePurchaseDialog extends Dialog implements RewardedVideoAdListener {

    private Activity activity;
    private RelativeLayout unlockButton;
    private PendingDialogState settings;
    private RewardedVideoAd rewardAd;
    private ArrayList<FileItem> images;
    /**
     * Picks the outcome of a completed video: true opens the restore screen, false sets the
     * delete-dialog flag.
     */
    private boolean openRestore = true;

    public BeforePurchaseDialog(Activity activity, ArrayList<FileItem> images, boolean openRestore) {
        super(activity, R.style.DialogCustomTheme);
        this.activity = activity;
        this.images = images;
        this.openRestore = openRestore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);

        settings = new PendingDialogState(getContext());

        // This inflated layout replaces the one set a few lines earlier, so btnUnlock is looked up
        // in dialog_before_purchase.
        this.setContentView(getLayoutInflater().inflate(R.layout.dialog_before_purchase, null));
        this.setCancelable(true);

        unlockButton = findViewById(R.id.btnUnlock);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("btnUnlockDialogBeforePurchase");
                // Both flags are written before dismiss, so a later reader sees purchase started
                // and the delete-dialog flag cleared.
                settings.setHasStartPurchase(true);
                settings.setHasDeleteDialog(false);
                dismiss();
            }
        });


    }

    private void showAd() {
        rewardAd.isLoaded();
    }


    @Override
    public void onRewardedVideoCompleted() {
        if (openRestore) {
            settings.setHasStartPurchase(false);
            Intent restoreIntent = new Intent(getContext(), RestoreActivity.class);
            // The list goes through the Intent's Serializable overload, so FileItem must be
            // serializable and RestoreActivity has to read the same "RestoreData" key.
            restoreIntent.putExtra("RestoreData", images);
            getContext().startActivity(restoreIntent);
        } else {
            settings.setHasDeleteDialog(true);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        showAd();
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
}
