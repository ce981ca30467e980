package com.gyf.immersionbar;

import android.view.WindowManager;

/**
 * Display cutout helper used by ScreenUtils on API 28 and up.
 */
public class g_2 {

    /**
     * Sets how the window lays out around a display cutout: 1 short edges (content under the cutout), 0 default.
     */
    public static void a(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
