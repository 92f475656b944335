/*
 * Creates one shared instance on the first call and returns it after that; synchronized, so
 * concurrent first calls cannot create two.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;

/**
 * One shared instance for the whole app.
 */
public class ScanHelper {
    private static ScanHelper instance;

    public static synchronized ScanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScanHelper();
        }
        return instance;
    }
}
