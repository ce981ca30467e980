/*
 * Pins the rules that decide when an update is offered. UniAppVersionBean compares its versionCode
 * with the installed code. VersionBean also requires its update flag to be set. UpdateUtils parses
 * the host's version text and picks the mini program from the server's app list by appid, posting
 * each pick as UI message 216.
 */
package com.bellemex.freecar.uniplugin.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.application.BaseApplication;
import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.setting.MineService;
import com.bellemex.freecar.utils.UpdateUtils;
import com.blankj.utilcode.util.UiMessageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

public class VersionRulesTest extends AppTest {

    @Test
    public void aNewerServerVersionIsAnUpdate() {
        UniAppVersionBean uni = new UniAppVersionBean();
        uni.versionCode = 120;
        // Only a strictly newer server version counts: 120 against 119 is an update, but 120
        // against 120 is not.
        assertTrue(uni.isShowUpdate(119));
        assertFalse(uni.isShowUpdate(120));
        VersionBean app = new VersionBean();
        app.code = 100;
        assertFalse(app.isUpdateForAppClient(99));   // update 0: never
        app.update = 1;
        // With update set to 1, code 100 against client 99 is an update, while equal or newer
        // clients are not.
        assertTrue(app.isUpdateForAppClient(99));
        assertFalse(app.isUpdateForAppClient(100));
        assertFalse(app.isUpdateForAppClient(101));
    }

    @Test
    public void hostCheckParsesTheVersionAndPicksTheAppByAppid() {
        // Removing the application's own listener keeps its handling of these messages out of the
        // test. The test's listener only records each appid.
        UiMessageUtils.getInstance().removeListener((BaseApplication) app());   // only the messages are looked at
        List<String> sent = new ArrayList<>();
        UiMessageUtils.getInstance().addListener(216, m -> sent.add(((UniAppVersionBean) m.getObject()).appid));
        AppGlobalVersionBean versions = RetrofitHelper.getInstance().create(MineService.class).appInit().blockingFirst().getData();
        UpdateUtils updates = new UpdateUtils(app());
        // With a lower-case appid and plain 125, the version is read as 125, and the message names
        // __UNI__F743940 in upper case.
        updates.ShowUpdateDialog("__uni__f743940", "125");
        assertEquals(125, updates.getVersion());
        updates.HandleEnterAppLogic(versions);
        // With an appid missing from the list and a dotted 1.2.5, the version becomes 119 and the
        // message carries the list's first app, __UNI__AF84BE1.
        updates.ShowUpdateDialog("__UNI__NONE", "1.2.5");
        assertEquals(119, updates.getVersion());
        updates.HandleEnterAppLogic(versions);
        // The messages are delivered on the main looper, so they are recorded only after it is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals("[__UNI__F743940, __UNI__AF84BE1]", sent.toString());
    }
}
