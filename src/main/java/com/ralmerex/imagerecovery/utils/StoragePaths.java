/*
 * Static storage locations, resolved once when the class loads from the primary external storage
 * directory, plus the remote config cache duration in seconds.
 */
package com.ralmerex.imagerecovery.utils;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static final String externalStorageDir = String.format("%s", Environment.getExternalStorageDirectory());
    public static final String recoveryDir = String.format("%s%s%s",
            Environment.getExternalStorageDirectory(),
            File.separator,
            "FFImagesRecovery");
    public static long cacheDuration = 43200;
}
