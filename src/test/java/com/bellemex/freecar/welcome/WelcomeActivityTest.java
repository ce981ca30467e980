/*
 * Opens the welcome guide with a mini program version bean and walks its three banner pages, where
 * the start button shows only on the last. Back is consumed without finishing the activity. Start
 * clears the first-start flag and opens HomeActivity with the same bean.
 */
package com.bellemex.freecar.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void threeGuidePagesTheLastShowsStartWhichGoesHomeWithTheBean() {
        UniAppVersionBean bean = new UniAppVersionBean();
        bean.versionCode = 120;
        Intent intent = new Intent(app(), WelcomeActivity.class).putExtra("UniAppBean", bean);
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        BannerViewPager<CustomBean> pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getData().size());
        View start = guide.findViewById(R.id.btn_start);
        for (int page = 0; page < 3; page++) {
            ((ViewPager2) pager.getChildAt(0)).setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
        }

        // true means the key was handled, and the activity not finishing shows back is swallowed
        // on the guide.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(guide.isFinishing());

        start.performClick();
        assertFalse(MmkvHelper.getInstance().getFirst());
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The 120 arriving in HomeActivity's intent shows the passed bean, not a fresh one.
        assertEquals(120, ((UniAppVersionBean) home.getSerializableExtra("UniAppBean")).versionCode);
    }
}
