/*
 * Static helpers that read, overwrite and increment integers in a private SharedPreferences file,
 * keyed by caller-chosen ids. An id that was never written reads as 0. Writes use apply, so the
 * in-memory value changes at once and the disk copy changes later.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    public static int getConfigInt(Context context, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_CONFIG_IMAGE_RECORVERY", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(id, 0);
    }

    public static void addConfigInt(Context context, String id, int value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_CONFIG_IMAGE_RECORVERY", Context.MODE_PRIVATE);
        // Read, then write: a stored 2 plus a value of 1 becomes 3, and a missing id plus 1
        // becomes 1.
        int old = sharedPreferences.getInt(id, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(id, old + value);
        editor.apply();
    }

    public static void setConfigInt(Context context, String id, int value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYSTEM_CONFIG_IMAGE_RECORVERY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(id, value);
        editor.apply();
    }
}
