/*
 * Wraps one SharedPreferences file of boolean flags, opened once in the constructor together with
 * one shared editor. Every setter puts a single key and commits synchronously. Every getter
 * returns false for a key that was never written.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PendingDialogState {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int mode = 0;

    public PendingDialogState(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("com.ralmerex.imagerecovery", mode);
        // Every setter reuses this editor, and each commit writes that setter's change on top of
        // the stored file.
        editor = prefs.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("RelaxingMelodyVNSIsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }

    public void setHasDeleteDialog(boolean hasDialog) {
        editor.putBoolean("HAS_DELETE_DIALOG", hasDialog);
        editor.commit();
    }

    public boolean hasDeleteDialog() {
        return prefs.getBoolean("HAS_DELETE_DIALOG", false);
    }


    public void setHasStartPurchase(boolean hasDialog) {
        editor.putBoolean("HAS_START_PURCHASE", hasDialog);
        editor.commit();
    }

    public boolean hasStartPurchase() {
        return prefs.getBoolean("HAS_START_PURCHASE", false);
    }

    public void setVip(boolean isVip){
        editor.putBoolean("IS_VIP", isVip);
        editor.commit();
    }

    public boolean isVip(){
        return prefs.getBoolean("IS_VIP", false);
    }
}
