/*
 * Reads and writes typed values by key, plus helpers that build keys for pager height, per-user
 * and per-product like and favourite flags, and registration state. Every call goes through
 * getPrefs. Every save commits at once and returns whether the write succeeded.
 */
package ru.taltalio.altair.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.taltalio.altair.MainApplication;

/**
 * Static helpers over one private preferences file, "taltalio_pref".
 */
public class PrefUtils {

    /**
     * Filled lazily by getPrefs, then reused for the life of the process.
     */
    private static SharedPreferences mSharedPreferences;

    private static SharedPreferences getPrefs() {
        if ( mSharedPreferences == null ) {
            mSharedPreferences = MainApplication.getInstance().getSharedPreferences("taltalio_pref",
                    Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static void savePagerSize(int height) {
        saveInt("pager_height", height);
    }

    /**
     * With nothing saved, the default is 1.3232 times the screen width in pixels, truncated by the
     * int cast: a screen 1080 px wide gives 1429.
     */
    public static int getPagerHeight() {
        int height = getInt(
                "pager_height",
                (int)(1.3232 * MainApplication.getInstance().getResources().getDisplayMetrics().widthPixels)
        );
        return height;
    }

    /**
     * Only the exact string "like" writes the like key; any other value writes the favourite key.
     * For user 5 and product 42 the keys are "like_5_42" and "favor_5_42", the same keys that
     * isLiked and isFavorite read.
     */
    public static void saveLikeFavor(int productId, int userId, String likefavor, boolean val) {
        if (likefavor.compareTo("like")==0)
            PrefUtils.saveBoolean("like_" + userId + "_" + productId, val);
        else
            PrefUtils.saveBoolean("favor_" + userId + "_" + productId, val);
    }

    public static boolean isLiked(int productId, int userId) {
        return getBoolean("like_"+userId +"_"+productId , false);
    }

    public static boolean isFavorite(int productId, int userId) {
        return getBoolean("favor_"+userId +"_"+productId , false);
    }

    public static boolean isRegistredOnTaltalio() {
        return PrefUtils.getBoolean("registr_taltalio",false);
    }

    /**
     * Also stores reg under "taltalio_reg_id" in a separate commit whose result is not returned.
     * The return value reflects only the commit of the flag.
     */
    public static boolean setRegistrToTaltalio(boolean val, int reg) {
        PrefUtils.saveInt("taltalio_reg_id", reg);
        return PrefUtils.saveBoolean("registr_taltalio",val);
    }
    public static boolean setRegistrToTaltalio(boolean val) {
        return PrefUtils.saveBoolean("registr_taltalio",val);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static Boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static boolean saveString(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    public static boolean saveInt(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }

    public static boolean saveLong(String key, long value) {
        return getPrefs().edit().putLong(key, value).commit();
    }

    /**
     * value is a Boolean that putBoolean unboxes, so a null value throws NullPointerException.
     */
    public static boolean saveBoolean(String key, Boolean value) {
        return getPrefs().edit().putBoolean(key, value).commit();
    }
}
