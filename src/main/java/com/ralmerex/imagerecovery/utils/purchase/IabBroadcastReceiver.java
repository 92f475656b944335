package com.ralmerex.imagerecovery.utils.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that forwards every received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * listener to invoke callback method when the broadcast is received
     */
    private BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.onBroadcast();
        }
    }

    /**
     * listener interface to invoke callback when the broadcast is received
     */
    public interface BroadcastListener {
        /**
         * callback when the broadcast is received
         */
        void onBroadcast();
    }

}
