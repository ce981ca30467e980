/*
 * Walks through the app one screen at a time in a single Robolectric test. Each round waits for a
 * started activity, then prints the current screen and its dialogs. If the privacy dialog shows,
 * it taps the agreement; otherwise it builds the next started activity and repeats.
 */
package com.bellemex.freecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bellemex.freecar.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): launches the app from SplashActivity with the real BaseApplication against the stub API
 * server and prints each screen it reaches, with its visible texts and those of its dialogs. On the privacy dialog it
 * presses 同意, as a person would, and follows every screen the app starts.
 */
public class AppRun extends AppTest {

    @Test
    public void run() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The walk runs at most five rounds. It stops early when nothing was started or the intent
        // names no component.
        for (int screen = 0; activity != null && screen < 5; screen++) {
            // waitFor gives up quietly after its limit, so a screen that starts nothing is still
            // printed.
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
            print(activity);
            Dialog privacy = ShadowDialog.getLatestDialog();
            if (privacy != null && privacy.isShowing() && privacy.findViewById(R.id.privacy_right_button) != null) {
                System.out.println("-> 同意");
                privacy.findViewById(R.id.privacy_right_button).performClick();
                // continue keeps the same activity; the next round waits for whatever the
                // agreement starts and prints the screen again.
                continue;
            }
            // getNextStartedActivity takes the intent off the queue, unlike the peek used in the
            // wait above.
            Intent next = shadowOf(app()).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null : start(next);
        }
    }

    private static Activity start(Intent next) {
        try {
            // The class comes from the intent's component, so any activity the app starts can be
            // built. setup then takes it through create, start and resume.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("   [dialog] " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }
}
