/*
 * Toggles immersive full screen for an Activity or a Dialog window. It does this by adding or
 * masking system UI visibility flags on the window's decor view. On Android P and later it also
 * switches the display cutout mode between short edges and default. Both methods read the current
 * visibility bits first and change only their own flags, so other bits survive. The Dialog variant
 * also adds or clears FLAG_LAYOUT_NO_LIMITS so the dialog window can lay out past the screen
 * insets.
 */
package com.bellemex.freecar.uniplugin.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Desc 屏幕工具类
 * <p>
 */
public class ScreenUtils {

    /**
     * 切换全屏（隐藏状态栏和虚拟按键）
     *
     * @param activity
     */
    public static void changeFullScreen(Activity activity, boolean fullScreen) {
        // Calling this on a finishing or destroyed activity does nothing rather than failing, so
        // callers need not check the lifecycle first.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        View decorView = activity.getWindow().getDecorView();
        // The current bits are read so that entering or leaving full screen touches only the flags
        // listed below and keeps any other visibility bits set elsewhere.
        int type = decorView.getSystemUiVisibility();
        if (fullScreen) {
            // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and they hide again
            // without the hide flags being cleared.
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // SHORT_EDGES lets the window draw into the cutout area on the short edges of the
                // screen.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
            decorView.setSystemUiVisibility(type | flag);
        } else {
            // This mask holds the four hide and layout flags; type & ~flag clears just those bits,
            // so a bit such as LAYOUT_STABLE set by other code stays set.
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                activity.getWindow().setAttributes(lp);
            }
            decorView.setSystemUiVisibility(type & (~flag));
        }
    }

    /**
     * 切换全屏（隐藏状态栏和虚拟按键）
     *
     * @param dialog
     */
    public void changeFullScreen(Dialog dialog, boolean fullScreen) {
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View decorView = window.getDecorView();
        int type = decorView.getSystemUiVisibility();
        if (fullScreen) {
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // NO_LIMITS lets the dialog window extend beyond the screen bounds so it can cover the
            // bar areas; it is cleared again when leaving full screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            decorView.setSystemUiVisibility(type | flag);
        } else {
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
            decorView.setSystemUiVisibility(type & (~flag));
        }
    }
}
