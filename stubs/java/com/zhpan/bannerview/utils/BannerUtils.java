// Stand-in for BannerViewPager's com.zhpan.bannerview.utils.BannerUtils (library not on Maven Central): its log helper.
package com.zhpan.bannerview.utils;

import android.util.Log;

public class BannerUtils {
    private static final String TAG = "BannerView";

    public static void log(String msg) {
        // Always logs, at debug level; the library logs only after its debug mode is switched on.
        Log.d(TAG, msg);
    }
}
