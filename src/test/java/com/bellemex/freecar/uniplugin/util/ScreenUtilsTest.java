/*
 * Tests ScreenUtils' full-screen switch on an Activity and on a Dialog by reading back the
 * window's system UI bits and its display cutout mode. Switching on should set the four hide and
 * layout bits plus immersive sticky, with the short-edges cutout. Switching off clears the four
 * bits and restores the default cutout mode, but leaves sticky set. A finishing activity is left
 * untouched. A dialog also gains and loses FLAG_LAYOUT_NO_LIMITS.
 */
package com.bellemex.freecar.uniplugin.util;

import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.bellemex.freecar.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreenUtilsTest extends AppTest {

    private static final int FULL = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /** The full-screen and sticky bits of the window, then its cutout mode. */
    private static String state(Window window) {
        // Masking keeps only the bits these tests check, so other visibility flags the framework
        // sets cannot break the string comparison.
        int flags = window.getDecorView().getSystemUiVisibility() & (FULL | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return flags + " " + window.getAttributes().layoutInDisplayCutoutMode;
    }

    @Test
    public void activityFullScreenOnAndOffLeavesStickyAndSkipsAFinishingActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.changeFullScreen(activity, true);
        assertEquals((FULL | SYSTEM_UI_FLAG_IMMERSIVE_STICKY) + " " + LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, state(activity.getWindow()));
        ScreenUtils.changeFullScreen(activity, false);
        String off = SYSTEM_UI_FLAG_IMMERSIVE_STICKY + " " + LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        assertEquals(off, state(activity.getWindow()));
        activity.finish();
        // After finish the call must change nothing, so the state still equals the off value.
        ScreenUtils.changeFullScreen(activity, true);
        assertEquals(off, state(activity.getWindow()));
    }

    @Test
    public void dialogFullScreenAlsoLiftsTheLayoutLimits() {
        Dialog dialog = new Dialog(Robolectric.buildActivity(Activity.class).setup().get());
        Window window = dialog.getWindow();
        // The Dialog overload is called on an instance, unlike the static Activity one above.
        new ScreenUtils().changeFullScreen(dialog, true);
        assertEquals((FULL | SYSTEM_UI_FLAG_IMMERSIVE_STICKY) + " " + LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, state(window));
        assertEquals(FLAG_LAYOUT_NO_LIMITS, window.getAttributes().flags & FLAG_LAYOUT_NO_LIMITS);
        new ScreenUtils().changeFullScreen(dialog, false);
        assertEquals(SYSTEM_UI_FLAG_IMMERSIVE_STICKY + " " + LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, state(window));
        assertEquals(0, window.getAttributes().flags & FLAG_LAYOUT_NO_LIMITS);
    }
}
