/*
 * Tests SplashActivity's privacy consent flow and the routing after it. It covers the dialog's
 * checkbox and term links, agreeing, and refusing followed by exit or continue. It also covers a
 * logged-in start that passes the app list on as message 212, and the error dialog when the
 * applist call returns no apps or the server is down. Consent is stored in both MMKV and SPUtils.
 * Routing waits on network replies, so started activities are awaited instead of read at once.
 */
package com.bellemex.freecar.splash;

import static com.bellemex.freecar.Screens.await;
import static com.bellemex.freecar.Screens.tap;
import static com.bellemex.freecar.Screens.assertStartedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.bellemex.freecar.welcome.WelcomeActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivityTest extends AppTest {

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static View decor(SplashActivity splash) {
        return splash.getWindow().getDecorView();
    }

    private static Intent waitForStarted() {
        // Peeks while polling so the check does not consume the intent, then pops it once it is
        // there.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void privacyDialogTogglesOpensTheTermsAndAgreeStoresAndRoutesToTheGuide() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView box = dialog.findViewById(R.id.qb_login_image_agree);
        // Tapping the box checks it. Tapping the agreement text beside it toggles the same state
        // back, as the resource ids show.
        box.performClick();
        assertEquals(R.mipmap.icon_radio_agree, shadowOf(box.getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.qb_login_text_agreement).performClick();
        assertEquals(R.mipmap.icon_radio_unagree, shadowOf(box.getBackground()).getCreatedFromResId());

        Spanned clause = (Spanned) ((TextView) dialog.findViewById(R.id.tv_content)).getText();
        // There are two clickable spans, service terms then privacy policy. For each one, pages
        // holds the title shown between the brackets and the file name used in its URL.
        ClickableSpan[] links = clause.getSpans(0, clause.length(), ClickableSpan.class);
        String[] pages = {"服务协议", "user_server", "隐私政策", "user_yinsi"};
        for (int i = 0; i < 2; i++) {
            int start = clause.getSpanStart(links[i]);
            assertEquals("《" + pages[2 * i] + "》", clause.subSequence(start, clause.getSpanEnd(links[i])).toString());
            // The red colour span starts exactly where the link starts.
            assertEquals(Color.RED, clause.getSpans(start, start, ForegroundColorSpan.class)[0].getForegroundColor());
            links[i].onClick(dialog.findViewById(R.id.tv_content));
            assertStartedPage(pages[2 * i], "https://www.docs.example/xieyi/" + pages[2 * i + 1] + ".html");
        }

        dialog.findViewById(R.id.privacy_right_button).performClick();
        assertTrue(MmkvHelper.getInstance().getMmkv().decodeBool("App_Privacy", false));
        assertTrue(SPUtils.getInstance().getBoolean("App_Privacy"));
        assertFalse(dialog.isShowing());
        // First start: the guide, with the server's newer mini program (120 > 119)
        Intent guide = waitForStarted();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(120, ((UniAppVersionBean) guide.getSerializableExtra("UniAppBean")).versionCode);
    }

    @Test
    public void disagreeAsksAgainWhereExitExitsAndContinueStoresAndRoutes() {
        SplashActivity splash = start();
        // Refusing shows a second prompt in the splash's own window, which is found by its button
        // texts.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_left_button).performClick();
        await(() -> texts(decor(splash)).contains("退出应用"));
        assertExits(() -> tap(decor(splash), "退出应用"));   // AppUtils.exitApp ends with System.exit
        assertTrue(splash.isFinishing());

        // A new splash shows the privacy dialog again, because refusing and exiting stored no
        // consent.
        SplashActivity again = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_left_button).performClick();
        await(() -> texts(decor(again)).contains("同意并继续使用"));
        tap(decor(again), "同意并继续使用");
        assertTrue(SPUtils.getInstance().getBoolean("App_Privacy"));
        assertEquals(WelcomeActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInStartHandsTheAppListOnTowardsTheMiniProgram() {
        SPUtils.getInstance().put("App_Privacy", true);
        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
        List<Object> opens = new ArrayList<>();
        // Records the object of every 212 message. The first one must be the bean of the built-in
        // mini program.
        UiMessageUtils.getInstance().addListener(212, message -> opens.add(message.getObject()));
        start();
        await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // 212 waits a second for a uni SDK not yet started
            return !opens.isEmpty();
        });
        assertEquals("__UNI__AF84BE1", ((UniAppVersionBean) opens.get(0)).appid);
    }

    @Test
    public void aServerThatIsDownOrSendsNoAppsStopsAtTheErrorDialog() throws Exception {
        SPUtils.getInstance().put("App_Privacy", true);
        // Port 0 gives a free port. The handler answers every path with success and an empty
        // appList.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"errorCode\":200,\"data\":{\"appList\":[]}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Rebuilding Retrofit after setBaseUrl is what makes the following calls go to the empty
        // server.
        RetrofitHelper.getInstance().setBaseUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        RetrofitHelper.getInstance().initRetrofit();
        try {
            SplashActivity noApps = start();
            // An empty app list is reported as a data error that names the applist path.
            await(() -> texts(decor(noApps)).contains("数据异常！wash/wget/applist"));
            assertTrue(texts(decor(noApps)).contains("异常提示"));
            tap(decor(noApps), "退出重新进入");
            assertTrue(noApps.isFinishing());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails. The next
            // start then finds nothing listening.
            empty.stop(0);
        }
        SplashActivity down = start();   // nothing listens there now
        await(() -> texts(decor(down)).contains("异常提示"));
        List<String> shown = texts(decor(down));
        // The failure message is the text right after the dialog's title in the view order.
        assertEquals("网络连接失败，请检查网络", shown.get(shown.indexOf("异常提示") + 1));
    }
}
