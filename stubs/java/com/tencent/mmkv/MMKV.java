// Stand-in for MMKV (com.tencent:mmkv): the served AAR's native library loads on no JVM. com.tencent.mmkv.MMKV
// kept in a SharedPreferences file, written at once; only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context appContext;

    /**
     * The default store is process-wide: it follows the context of the last initialize.
     */
    private SharedPreferences preferences() {
        return appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
    }

    /**
     * Returns nothing and loads no library, while MMKV's initialize returns its root folder.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV();
    }

    public boolean encode(String key, boolean value) {
        return preferences().edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    /**
     * SharedPreferences holds no double: its bits go in as a long.
     */
    public boolean encode(String key, double value) {
        return preferences().edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public String decodeString(String key) {
        return preferences().getString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public double decodeDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(preferences().getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    /**
     * Returns nothing, while MMKV, as a SharedPreferences.Editor, returns the editor from remove.
     */
    public void remove(String key) {
        preferences().edit().remove(key).commit();
    }

    /**
     * From the SharedPreferences interface the library's MMKV implements; the same value as decodeBool.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }
}
