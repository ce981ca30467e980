/*
 * Screen-test steps built on AppTest: a wait that must succeed, tapping by text, checking the next
 * started web page and reading the latest blankj toast.
 */
package com.bellemex.freecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellemex.freecar.uniplugin.basemodel.activity.WebViewActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Helpers of the screen tests: waits that must succeed, taps by text, blankj's toasts. */
public final class Screens {

    /** AppTest.waitFor for up to 30 s (a cold sandbox on a busy machine is slow); then the condition must hold. */
    public static void await(BooleanSupplier condition) {
        // It makes up to six waitFor calls of about 5 s each, stopping early once the condition
        // holds, then asserts the condition.
        for (int i = 0; i < 6 && !condition.getAsBoolean(); i++) {
            AppTest.waitFor(condition);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Clicks the visible text view showing the text (DialogX's buttons are views in the decor view). */
    public static void tap(View view, String text) {
        // The search is depth first, and every matching visible text view gets clicked, not only
        // the first one found.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The next started activity is WebViewActivity at that page. */
    public static void assertStartedPage(String title, String url) {
        // Each call takes one intent off the queue, so repeated calls check successive starts.
        Intent page = shadowOf(AppTest.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        assertEquals(url, page.getStringExtra("url"));
    }

    /** The latest toast's text: blankj's ToastUtils shows it in a view of its own, not as the toast's text. */
    public static String toast() {
        // The first visible text in the toast's own view is taken as the toast text.
        return ShadowToast.getLatestToast() == null ? null : AppTest.texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    private Screens() {
    }
}
