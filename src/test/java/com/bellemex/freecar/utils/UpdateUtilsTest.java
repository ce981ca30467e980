/*
 * Runs UpdateUtils' update flows end to end through UiMessageUtils messages, real dialogs and
 * DownloadService, with version data from the stub server's appInit. Message 205 carries the app
 * versions and shows the update dialog. Closing or leaving an optional update sends the mini
 * program bean on as 212 or 216, chosen by isInHostAppCheck. Message 219 forces a mini program
 * download. DownloadServiceTest's bindable, start and seenUntilIdle helpers bind the service, run
 * its download and collect the progress texts. Each download test grants storage write permission
 * before the download is requested.
 */
package com.bellemex.freecar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bellemex.freecar.Screens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.StubServer;
import com.bellemex.freecar.application.BaseApplication;
import com.bellemex.freecar.splash.SplashActivity;
import com.bellemex.freecar.uniplugin.basemodel.service.DownloadService;
import com.bellemex.freecar.uniplugin.basemodel.service.DownloadServiceTest;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.model.setting.UniAppVersionBean;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.setting.FeedbackActivity;
import com.bellemex.freecar.uniplugin.setting.MineService;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UiMessageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UpdateUtilsTest extends AppTest {

    @Test
    public void olderAppShowsTheServersUpdateAndCloseGoesOnTo212() {
        SPUtils.getInstance().put("App_Privacy", true);
        MmkvHelper.getInstance().getMmkv().encode("login_permission", true);
        // A version code of 99 makes this build older than the server's version, which the dialog
        // checks below rely on.
        BaseApplication.AppVersionCode = 99;
        List<Object> sent = new ArrayList<>();
        // Records what message 212 carries, to show that closing the dialog hands the mini program
        // bean on.
        UiMessageUtils.getInstance().addListener(212, m -> sent.add(m.getObject()));
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1. 新增首页资讯\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // An optional update can be cancelled, unlike the forced one in the next test.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.version_closeButton).performClick();
        // Lets the close handling queued on the main looper run before the dialog state and the
        // sent bean are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("__UNI__AF84BE1", ((UniAppVersionBean) sent.get(0)).appid);
    }

    @Test
    public void forcedUpdateStaysAndDownloadsThroughTheServiceToTheInstaller() throws Exception {
        View decor = Robolectric.buildActivity(FeedbackActivity.class).setup().get().getWindow().getDecorView();
        AppGlobalVersionBean versions = RetrofitHelper.getInstance().create(MineService.class).appInit().blockingFirst().getData();
        // Forcing the server's own version data turns the same dialog into a forced one.
        versions.app_version.force_update = 1;
        UiMessageUtils.getInstance().send(205, versions);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.version_closeButton).performClick();
        ShadowLooper.idleMainLooper();
        // Closing a forced update only shows this toast, and the dialog must stay up.
        assertEquals("[本次更新涉及到新的功能添加，旧版本无法正常访问的哦～]", texts(ShadowToast.getLatestToast().getView()).toString());
        assertTrue(dialog.isShowing());

        // Prepared before the click, since pressing update binds the download service.
        ServiceController<DownloadService> service = DownloadServiceTest.bindable();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btn_version_goUpdate).performClick();
        ShadowLooper.idleMainLooper();
        // start returns the URL the service was asked to fetch, here the server's apk.
        assertEquals(StubServer.baseUrl() + "files/freecar-1.0.0.apk", DownloadServiceTest.start(service));
        // Collects the texts the activity showed while the download ran, so the 100% progress line
        // can be looked for.
        List<String> seen = DownloadServiceTest.seenUntilIdle(decor);
        assertTrue(seen.toString(), seen.contains("正在下载中 (100%) ，请稍等... "));
        assertTrue(texts(decor).contains("下载完成 (100%) ，安装中... "));   // a forced update keeps its dialog
        assertFalse(shadowOf(app()).getUnboundServiceConnections().isEmpty());   // 209
        // The finished apk must be opened through the app's FileProvider as a package archive,
        // with read permission granted, for the installer to receive it.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String uri = install.getData().toString();
        // Only the provider authority and the file name are fixed, and the path between them is
        // left open.
        assertTrue(uri, uri.startsWith("content://com.bellemex.freecar.fileprovider/") && uri.endsWith("/freecar.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void message219ForcesTheMiniProgramDownloadAndAFailureToastsAndUnbinds() throws Exception {
        View decor = Robolectric.buildActivity(FeedbackActivity.class).setup().get().getWindow().getDecorView();
        ServiceController<DownloadService> service = DownloadServiceTest.bindable();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UniAppVersionBean bean = new UniAppVersionBean();
        bean.download_url = "http://127.0.0.1:1/__UNI__AF84BE1.wgt";   // nothing listens there
        UiMessageUtils.getInstance().send(219, bean);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(decor).contains("正在下载中 (0%) ，请稍等... "));   // the forced dialog
        // start also returns the URL of a failing download, here the unreachable address set
        // above.
        assertEquals(bean.download_url, DownloadServiceTest.start(service));
        // A failure shows as the service connection being unbound, so the toast is checked only
        // after that.
        waitFor(() -> !shadowOf(app()).getUnboundServiceConnections().isEmpty());
        assertEquals("[下载失败，请检查网络后重试]", texts(ShadowToast.getLatestToast().getView()).toString());
        // The forced dialog closes after the failure, which lets a second 219 open it again.
        assertFalse(texts(decor).contains("正在下载中 (0%) ，请稍等... "));
        bean.download_url = StubServer.baseUrl() + "files/__UNI__AF84BE1.wgt";   // tried again
        UiMessageUtils.getInstance().send(219, bean);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(decor).contains("正在下载中 (0%) ，请稍等... "));
        DownloadServiceTest.start(service);
        assertTrue(DownloadServiceTest.seenUntilIdle(decor).contains("正在下载中 (100%) ，请稍等... "));
    }

    @Test
    public void leavingAnOptionalDownloadClosesItsDialogAndGoesOnTo216() throws Exception {
        View decor = Robolectric.buildActivity(FeedbackActivity.class).setup().get().getWindow().getDecorView();
        List<Object> sent = new ArrayList<>();
        UpdateUtils.isInHostAppCheck = true;   // the in-host check (212 would route through the splash screen)
        UiMessageUtils.getInstance().addListener(216, m -> sent.add(m.getObject()));
        DownloadServiceTest.bindable();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UiMessageUtils.getInstance().send(205, RetrofitHelper.getInstance().create(MineService.class).appInit().blockingFirst().getData());
        ShadowLooper.idleMainLooper();
        // Starts the optional download, then cancels it with 取消更新 and leaves with 退出. That should
        // close the dialog and send 216 with the bean.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_version_goUpdate).performClick();
        ShadowLooper.idleMainLooper();
        tap(decor, "取消更新");
        ShadowLooper.idleMainLooper();
        tap(decor, "退出");
        ShadowLooper.idleMainLooper();
        assertEquals("__UNI__AF84BE1", ((UniAppVersionBean) sent.get(0)).appid);
        // No 新版本更新 text left among the activity's views means the update dialog has closed.
        assertFalse(texts(decor).contains("新版本更新"));
    }
}
