/*
 * Drives SettingActivity against the stub server. It covers the version line and dialog, cache
 * size and clearing, the two push switches, logout and resign, and what a visitor without a token
 * can do. open starts the screen with a token and a login state as intent extras. model fetches
 * the MineViewModel the screen itself uses, because ViewModelProvider keeps one instance per
 * activity. Tests wait on LiveData values or screen text rather than reading at once, because the
 * server replies arrive later.
 */
package com.bellemex.freecar.uniplugin.setting;

import static com.bellemex.freecar.Screens.await;
import static com.bellemex.freecar.Screens.tap;
import static com.bellemex.freecar.Screens.toast;
import static com.bellemex.freecar.Screens.assertStartedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.FreeCarUniModule;
import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

public class SettingActivityTest extends AppTest {

    private static SettingActivity open(String token) {
        // A null token stands for a visitor who is not logged in.
        Intent intent = new Intent(app(), SettingActivity.class).putExtra("userToken", token).putExtra("loginState", "login");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static MineViewModel model(SettingActivity settings) {
        return new ViewModelProvider(settings).get(MineViewModel.class);
    }

    /** Opens the screen with that version installed, once the server's version check has come back. */
    private static SettingActivity withVersion(int code, String line) {
        // The installed code is set before the screen opens, so the version check made at start
        // compares against it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).setLongVersionCode(code);
        SettingActivity settings = open("token-user-1001");
        await(() -> model(settings).mVersionLiveData.getValue() != null);
        assertEquals(line, ((TextView) settings.findViewById(R.id.tv_current_version_val)).getText().toString());
        // Clicking the row lets the caller inspect the outcome: the update dialog, or the
        // up-to-date text.
        settings.findViewById(R.id.cl_current_version).performClick();
        return settings;
    }

    @Test
    public void versionLineAndRowFollowTheServersCheck() {
        // Installed code 90 is older, so the line offers 1.0.0 and the dialog shows the server's
        // release notes.
        withVersion(90, "有新版本(1.0.0)");   // the server's latest is 1.0.0 (100)
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("1. 新增首页资讯\n2. 修复已知问题", msg.getText().toString());
        SettingActivity current = withVersion(100, "v1.0.0");
        await(() -> texts(current.getWindow().getDecorView()).contains("己是最新版本"));
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCache() throws Exception {
        File cached = new File(app().getCacheDir(), "img/page.bin");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength makes a file of 2 * 1024 * 1024 = 2097152 bytes without writing any data,
            // so the size row reads 2.00MB.
            file.setLength(2 * 1024 * 1024);
        }
        SettingActivity settings = open("token-user-1001");
        TextView size = settings.findViewById(R.id.tv_cache_val);
        // Waited for rather than read at once, because the row is filled in after the screen
        // opens.
        await(() -> size.getText().toString().equals("2.00MB"));
        settings.findViewById(R.id.cl_clear_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, the row reads 0KB and the file is gone.
        await(() -> size.getText().toString().equals("0KB"));
        assertFalse(cached.exists());
    }

    @Test
    public void pushSwitchKeepsItsStateOnSuccessAndFlipsBackOnARefusal() {
        SettingActivity settings = open("token-user-1001");
        settings.findViewById(R.id.sw_showProfilePush).performClick();   // on -> off, the push switch stays on
        await(() -> model(settings).mPushLiveData.getValue() != null);
        assertEquals(0.0, ((java.util.Map<?, ?>) model(settings).mPushLiveData.getValue().getData()).get("status"));
        // Cleared so the wait for the second switch sees that switch's own reply, not the reply
        // from this one.
        model(settings).mPushLiveData.setValue(null);
        // Idling the main looper for one second lets this toast show and pass, so toast() below
        // reads the second switch's toast.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);   // its fixed success toast
        SwitchMaterial push = settings.findViewById(R.id.sw_show_banner);
        push.performClick();   // on (the default) -> off
        await(() -> model(settings).mPushLiveData.getValue() != null);
        assertEquals(0.0, ((java.util.Map<?, ?>) model(settings).mPushLiveData.getValue().getData()).get("status"));
        assertEquals("设置成功！", toast());
        assertFalse(push.isChecked());
        // The switch state is saved under PUSH_SWITCH_SETTING. Reading it with a default of true
        // shows that false was actually written.
        assertFalse(MmkvHelper.getInstance().getMmkv().decodeBool("PUSH_SWITCH_SETTING", true));

        // An unknown token makes the server refuse, so the screen shows the failure reason and
        // flips the switch back.
        SettingActivity stale = open("token-no-such-user");
        SwitchMaterial refused = stale.findViewById(R.id.sw_show_banner);
        boolean before = refused.isChecked();
        refused.performClick();
        await(() -> model(stale).mPushLiveData.getValue() != null);
        assertEquals("设置失败！原因：登录已失效，请重新登录", toast());
        // Compared with the state before the click rather than with a fixed value, so the check
        // holds whatever default the switch starts with.
        assertEquals(before, refused.isChecked());
    }

    @Test
    public void logoutAndResignConfirmCallTheServerClearTheSessionAndReturnTheState() {
        // Each case holds the token, the expected loginState extra and the expected server
        // message. Each case has its own token, because the server ends a token once it is used
        // here.
        String[][] cases = {{"token-user-1002", "logout", "退出成功"}, {"token-user-1003", "resign", "注销成功"}};
        // The row to click and the string resource of the confirm text it shows, in the same order
        // as the cases.
        int[][] rows = {{R.id.btn_login_out, R.string.system_set_logout_tip}, {R.id.cl_resign_account, R.string.system_set_resign_tip}};
        for (int i = 0; i < 2; i++) {
            String[] c = cases[i];
            SettingActivity settings = open(c[0]);
            settings.findViewById(rows[i][0]).performClick();
            View decor = settings.getWindow().getDecorView();
            String tip = settings.getString(rows[i][1]);
            await(() -> texts(decor).contains(tip));
            tap(decor, "确定");
            // Confirming calls the server, and the screen finishes once the reply arrives, so
            // finishing marks the end of the flow.
            await(settings::isFinishing);
            MineViewModel model = model(settings);
            assertEquals(c[2], (i == 0 ? model.loginoutLiveData : model.ResignLiveData).getValue().getErrorMsg());
            // The saved access token is cleared.
            assertEquals("", MmkvHelper.getAccessToken());
            assertEquals(FreeCarUniModule.REQUEST_CODE, shadowOf(settings).getResultCode());
            assertEquals(c[1], shadowOf(settings).getResultIntent().getStringExtra("loginState"));
            // The last broadcast sent is the login-change notice.
            Intent changed = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
            assertEquals("com.bellemex.uniapp.changelogin", changed.getAction());
        }
    }

    @Test
    public void withoutATokenTheAccountRowsAskForLoginAndThePagesAndContactWork() {
        SettingActivity settings = open(null);
        // Every account row must refuse with a toast. ShadowToast is reset for each row, so
        // toast() reads that row's toast.
        for (int row : new int[]{R.id.sw_show_banner, R.id.sw_showProfilePush, R.id.cl_feedback, R.id.cl_resign_account, R.id.btn_login_out}) {
            ShadowToast.reset();
            settings.findViewById(row).performClick();
            assertEquals("您还未登录，请先登录", toast());
        }
        // None of those clicks started an activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // The developer scan entry stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_develop_scan).getVisibility());

        // The terms, privacy, about and FAQ rows each open a page with its own title and URL.
        settings.findViewById(R.id.ll_license_layer).performClick();
        assertStartedPage("用户服务协议", "https://www.carbutler.example/xieyi/user_server.html");
        settings.findViewById(R.id.ll_pricy_license_layer).performClick();
        assertStartedPage("驾途助手隐私政策", "https://www.carbutler.example/xieyi/user_yinsi.html");
        settings.findViewById(R.id.cl_about_me).performClick();
        assertStartedPage("关于我们", "https://www.carbutler.example/?aboutus");
        settings.findViewById(R.id.cl_faq).performClick();
        assertStartedPage("常见问题", "http://help.carbutler.example/");

        settings.findViewById(R.id.cl_contact_me).performClick();
        View decor = settings.getWindow().getDecorView();
        await(() -> texts(decor).contains("是否拨打客服电话 4000-000-000？"));
        tap(decor, "确定");
        // Confirming the call asks for CALL_PHONE. The system's answer is played back by hand
        // below.
        await(() -> shadowOf(settings).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).clearNextStartedActivities();   // the system's permission screen
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver a permission result by itself, so the result is passed to
        // the activity with the request code it asked with.
        settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent call = shadowOf(app()).getNextStartedActivity();
        // With the permission granted, the screen dials the support number directly through
        // ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000-000-000", call.getDataString());
    }
}
