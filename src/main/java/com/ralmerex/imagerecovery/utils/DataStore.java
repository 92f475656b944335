/*
 * Static key and value string constants, plus helpers that store strings and ints in one private
 * SharedPreferences file. The save and load methods only forward to the write and read methods
 * with their arguments reordered. Every write commits synchronously, so the value is on disk when
 * the call returns.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {

    /**
     * Key names for the helpers below; the fields are public and not final.
     */
    public static String passwordKey = "PASSWORD";
    public static String listScanKey = "LISTSCAN";
    public static String isLockKey = "ISLOCK";
    public static String saveTwoKey = "saveTwo";
    public static String payKey = "PAY";
    public static String screenKey = "SCREEN";
    public static String clickKey = "click";
    public static String oldKey = "old";
    public static String tryKey = "try";
    public static String nonoKey = "nono";

    public static String noKey = "no";

    /**
     * These three hold value strings rather than key names; clickPayKey onward are keys again.
     */
    public static String zeroValue = "0";
    public static String minusOneValue = "-1";
    public static String falseValue = "false";
    public static String clickPayKey = "clickpayy";
    public static String successKey = "success";
    public static String adBlockKey = "adblesd";
    public static String tranAdsKey = "tranAds";


    public static void saveIntPref(String key, int value, Context context) {
        DataStore.writeIntPref(key, value, context);
    }

    public static String loadStringPref(String key, Context context) {
        return DataStore.readStringPref(key, context);
    }

    /**
     * Arguments come here as context, key, value, unlike writeStringPref, which takes key, value,
     * context.
     */
    public static void saveStringPref(Context context, String key, String value) {
        DataStore.writeStringPref(key, value, context);
    }

    public static void writeStringPref(String key, String val, Context context) {
        SharedPreferences pref = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void writeIntPref(String key, int val, Context context) {
        SharedPreferences pref = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static String readStringPref(String key, Context context) {
        SharedPreferences pref = context.getSharedPreferences("image_recover", Context.MODE_PRIVATE);
        // A key that was never written returns the empty string, not null.
        return pref.getString(key, "");
    }
}
