/*
 * Drives WebViewActivity end to end under Robolectric. A plain host activity calls the static
 * start helper, and the intent it fires is captured and used to build the page. The page must then
 * show the given title in its header, load the given URL into its WebView, and finish when the
 * header's back view is clicked.
 */
package com.bellemex.freecar.uniplugin.basemodel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.basemodel.view.CommonHeadTitle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends AppTest {

    @Test
    public void showsItsTitleLoadsItsUrlAndBackClosesIt() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(from, "关于我们", "https://www.carbutler.example/?aboutus");
        // start only fires an intent from the host. Robolectric records that intent instead of
        // launching anything, so the test takes it here and builds the page from it by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        CommonHeadTitle title = page.findViewById(R.id.titleview);
        assertTrue(texts(title).contains("关于我们"));
        assertEquals("https://www.carbutler.example/?aboutus", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        title.getBackView().performClick();
        assertTrue(page.isFinishing());
    }
}
