/*
 * Drives the app update download from the settings screen through DownloadService under
 * Robolectric. The static helpers are reused by other tests and must be called in order: bindable
 * first (before the click that binds), then start, then seenUntilIdle. bindable builds the service
 * and wires bindService to its real binder. start replays the start command the app issued.
 * seenUntilIdle collects the screen texts after each main-looper task. The test fakes an older
 * installed version so the server's 1.0.0 counts as new, then follows the dialog, the progress
 * text and the installer intent.
 */
package com.bellemex.freecar.uniplugin.basemodel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.StubServer;
import com.bellemex.freecar.uniplugin.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadServiceTest extends AppTest {

    /** Plays the system's part: binding reaches the real DownloadService's binder. */
    public static ServiceController<DownloadService> bindable() throws Exception {
        // FileProvider keeps its path roots in a static cache. Clearing the cache makes it build
        // them again against the current application.
        Field roots = FileProvider.class.getDeclaredField("sCache");   // roots of an earlier test's files dir
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Robolectric performs no real bind, so the component name is mapped to the binder that
        // onBind returned. A bindService call for this component then reaches the live service.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class), service.get().onBind(null));
        return service;
    }

    /** Runs the command the app started the service with (the download runs on OkHttp's thread); gives its URL. */
    public static String start(ServiceController<DownloadService> service) {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        // Taking the last entry picks the download command that the update click issued.
        Intent intent = started.get(started.size() - 1);   // the bind's own intent comes first
        service.get().onStartCommand(intent, 0, 1);   // not the controller's: it idles the looper, and a fast download's texts with it
        return intent.getStringExtra("url");
    }

    /** Waits for the download to hand its file to the installer, then runs the main looper task by task. */
    public static List<String> seenUntilIdle(View decor) throws InterruptedException {
        // Polls at most 200 times at 25 ms each, about five seconds, for the install intent, and
        // stops early once one is queued. peek leaves the intent in place for the test to read.
        for (int i = 0; i < 200 && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
        }
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Texts are sampled after every single task rather than once at the end, because the 100%
        // progress text may already be gone by the time the looper is idle.
        while (!looper.isIdle()) {
            looper.runOneTask();
            seen.addAll(texts(decor));
        }
        return seen;
    }

    @Test
    public void settingsVersionDialogDownloadsTheApkWithItsOwnProgressDialog() throws Exception {
        // Version code 99 is below the server's 100, so the check reports an update and the
        // version row offers 1.0.0.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(99);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View decor = settings.getWindow().getDecorView();
        waitFor(() -> texts(decor).contains("有新版本(1.0.0)"));
        // Must run before the update button is clicked, so that the bind the button makes reaches
        // this service.
        ServiceController<DownloadService> service = bindable();
        decor.findViewById(R.id.cl_current_version).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_version_goUpdate).performClick();
        // Runs the work the click posted, so the version dialog closes and the 0% progress text
        // appears.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(texts(decor).contains("正在下载中 (0%) ，请稍等... "));
        assertEquals(StubServer.baseUrl() + "files/freecar-1.0.0.apk", start(service));
        List<String> seen = seenUntilIdle(decor);
        assertTrue(seen.toString(), seen.contains("正在下载中 (100%) ，请稍等... "));
        // Once the download is handed on, the update dialog's heading is no longer on screen.
        assertFalse(texts(decor).contains("新版本更新"));
        Intent install = shadowOf(app()).getNextStartedActivity();
        // The installer is reached with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
