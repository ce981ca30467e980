/*
 * Tests HomeActivity against the stub server. Once both banners and documents have loaded, the
 * built-in mini program opens, and its first splash closes Home. Document rows and banner pages
 * start a web page carrying their title and URL. The second test passes a version bean through
 * start and expects its update dialog to show the bean's message.
 */
package com.bellemex.freecar.home;

import static com.bellemex.freecar.Screens.await;
import static com.bellemex.freecar.Screens.assertStartedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.splash.FirstSplashView;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeActivityTest extends AppTest {

    @Test
    public void showsTheServersDocumentsAndBannersOpensTheirPagesAndTheMiniProgram() {
        ShadowLooper.idleMainLooper();   // the app's first idle (message 400: uni SDK init) comes before any reply
        assertTrue(DCUniMPSDK.getInstance().isInitialize());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(home::isFinishing);   // both loaded -> the built-in mini program opens, FirstSplashView's close finishes Home
        // Home clears its static Instance as it finishes.
        assertNull(HomeActivity.Instance);
        assertEquals("__UNI__AF84BE1", DCUniMPSDK.getInstance().getLastOpenUniMP().getAppid());
        assertEquals(FirstSplashView.class, DCUniMPSDK.getInstance().getLastOpenConfiguration().splashClass);

        assertTrue(texts(home.getWindow().getDecorView()).containsAll(List.of("首页活动：新用户首单立减", "新手指南：三步预约上门洗车", "雨季用车注意事项")));
        RecyclerView docs = home.findViewById(R.id.rv_home_doc);
        // Only visible rows are bound, so the list is scrolled to the third row before that row's
        // title can be found among the texts.
        docs.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(docs).contains("会员权益说明"));
        // Position 1 is the second document. The started page must carry that document's title and
        // URL.
        docs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertStartedPage("雨季用车注意事项", "https://www.carbutler.example/article/2.html");
        // The banner's first child is a ViewPager2, whose own first child is the RecyclerView
        // holding the pages. getCurrentItem gives the page on show.
        ViewPager2 banners = (ViewPager2) ((ViewGroup) home.findViewById(R.id.banner_home)).getChildAt(0);
        ((RecyclerView) banners.getChildAt(0)).findViewHolderForAdapterPosition(banners.getCurrentItem()).itemView.performClick();
        assertStartedPage("首页活动：新用户首单立减", "https://www.carbutler.example/activity/1.html");
    }

    @Test
    public void withANewerMiniProgramItShowsItsUpdateDialog() {
        UniAppVersionBean bean = new UniAppVersionBean();
        bean.msg = "1. 新增爱车档案";
        HomeActivity.start(app(), bean);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("1. 新增爱车档案", msg.getText().toString());
    }
}
