/*
 * Static helpers for image files: decoding a drawable resource downsampled toward the screen size,
 * copying a file and asking the media scanner to index the copy, classifying a file by its
 * extension's MIME type or by its leading bytes, and wrapping a file into an unchecked Item. The
 * screen size is read once at class load and is used only by the decoder. Header detection relies
 * on readFirstLine decoding bytes as ISO-8859-1.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.ralmerex.imagerecovery.ui.ResultActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImageFileUtils {
    /**
     * Captured once at class initialisation from the system display metrics and never reassigned,
     * so later size changes are not seen.
     */
    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    // Decodes a resource bitmap, downsampling it in steps of 2 while it is larger than the screen
    public static Bitmap decodeSampledBitmap(Resources res, int resID) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resID, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Example with a 1080x1920 screen: a 4000x6000 image fails this test, and sample 2 gives
        // 2000x3000, still at least the screen on both sides. The loop moves to 4, where 1000 is
        // below 1080, so inSampleSize ends as 4.
        if (screenWidth >= imageWidth && screenHeight >= imageHeight) {
            options.inSampleSize = 1;
        } else {
            int xSampleSize = 2;
            int ySampleSize = 2;
            while ((imageWidth / xSampleSize) >= screenWidth && (imageHeight / ySampleSize) >= screenHeight) {
                xSampleSize += 2;
                ySampleSize += 2;

            }
            options.inSampleSize = xSampleSize;
        }

        // Reset so that the second decode returns real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resID, options);
    }

    /**
     * Returns the characters before the first line terminator, or null if the file cannot be
     * opened or read; an empty file also gives null.
     */
    private static String readFirstLine(File file) {
        FileInputStream fInputStream;
        try {
            fInputStream = new FileInputStream(file.getAbsoluteFile());
        } catch (FileNotFoundException e1) {
            return null;
        }
        try {
            BufferedReader buff = new BufferedReader(
                    new InputStreamReader(fInputStream, "ISO-8859-1"), 8);
            String line = buff.readLine();
            fInputStream.close();
            return line;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Does nothing when inFile does not exist; otherwise it replaces outFile with a byte-for-byte
     * copy and then broadcasts a scan request.
     */
    public static void copyAndScan(File inFile, File outFile, Context context) throws IOException {
        FileOutputStream out;
        BufferedInputStream is;
        if (inFile.exists()) {
            FileInputStream in = null;
            out = null;
            try {
                in = new FileInputStream(inFile);
                outFile.delete();
                out = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                // If the output cannot be opened, the input that is already open is closed before
                // the exception is rethrown.
                if (in != null) in.close();
                throw e;
            }
            byte[] buffer = new byte[2048];
            BufferedOutputStream os = new BufferedOutputStream(out);
            is = new BufferedInputStream(in);
            int count;
            try {
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
            } finally {
                in.close();
                os.close();
                out.close();
            }
            // The scan request uses the path of outFile, the new copy.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(outFile);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        }

    }


    /**
     * Judged by extension only, so an unknown extension gives a null type and false, whatever the
     * content.
     */
    public static boolean isImageFile(File file) {
        String type = getMimeType(file.getAbsolutePath());
        return type != null && type.contains("image");
    }

    // Detects the image format from the file's leading bytes
    public static Pair<String, ResultActivity.MediaType> detectImageType(File file) {
        String bsHeader = readFirstLine(file);
        if (TextUtils.isEmpty(bsHeader)) {
            return null;
        }
        // Prefixes are tested in this order, and the first match wins.
        if (bsHeader.startsWith("GIF87a") || bsHeader.startsWith("GIF89a")) {
            return new Pair<>("gif", ResultActivity.MediaType.Image);
        }
        if (bsHeader.startsWith("\u00ff\u00d8\u00ff")) {
            return new Pair<>("jpg", ResultActivity.MediaType.Image);
        }
        if (bsHeader.startsWith("\u0089PNG")) {
            return new Pair<>("png", ResultActivity.MediaType.Image);
        }
        if (bsHeader.startsWith("RIFF") || bsHeader.startsWith("WEBP")) {
            return new Pair<>("webp", ResultActivity.MediaType.Image);
        }
        if (bsHeader.startsWith("BM")) {
            return new Pair<>("bmp", ResultActivity.MediaType.Image);
        }
        return null;
    }

    private static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static Item buildItem(File file, ResultActivity.MediaType mediaType) {
        long date = file.lastModified();
        // A negative timestamp is clamped to zero.
        if (date < 0) {
            date = 0;
        }
        return new Item.Builder()
                .setSize(date)
                .setFile(file)
                .setType(mediaType)
                .setChecked(false)
                .build();
    }

}
