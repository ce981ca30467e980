/*
 * Exercises each MineViewModel call against the stub API server through two helpers that other
 * tests reuse. Reply records a WyNetCallback's value or error and waits for either one. await
 * clears a LiveData, runs the call, and waits for the next non-null value. The server keeps state
 * between calls, so logout and resign each use their own token: the first call ends the token and
 * a second call gets 401.
 */
package com.bellemex.freecar.uniplugin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.StubServer;
import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.network.observer.WyNetCallback;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/** Each call of MineViewModel against the stub API server; the replies are what the server made of the input. */
public class MineViewModelTest extends AppTest {

    /** A WyNetCallback keeping what it was handed. */
    public static class Reply<T> implements WyNetCallback<T> {
        /**
         * Volatile because the callback may run on a thread other than the test thread that waits
         * on these fields.
         */
        public volatile T value;
        public volatile String error;

        public void success(T t) {
            value = t;
        }

        public void error(String message) {
            error = message;
        }

        /**
         * Returns itself, so the caller can read value or error directly after waiting.
         */
        public Reply<T> await() {
            waitFor(() -> value != null || error != null);
            return this;
        }
    }

    /** The value the call posts to the LiveData. */
    public static <T> T await(MutableLiveData<T> live, Runnable call) {
        // Clearing first means a value left by an earlier call cannot satisfy the wait; the call
        // must post a fresh one.
        live.setValue(null);
        call.run();
        waitFor(() -> live.getValue() != null);
        return live.getValue();
    }

    @Test
    public void appInitHandsOnTheMiniProgramsAndTheAppVersion() {
        Reply<BaseWyResponse<AppGlobalVersionBean>> reply = new Reply<>();
        new MineViewModel(app()).appInit(reply);
        // This first entry is the app that UpdateUtils falls back to when no appid matches.
        AppGlobalVersionBean data = reply.await().value.getData();
        assertEquals("__UNI__AF84BE1", data.appList.get(0).appid);
        assertEquals(120, data.appList.get(0).versionCode);
        assertEquals(StubServer.baseUrl() + "files/__UNI__AF84BE1.wgt", data.appList.get(0).download_url);
        assertEquals(100, data.app_version.code);
    }

    @Test
    public void checkVersionOffersTheUpdateToAnOlderCodeOnly() {
        MineViewModel vm = new MineViewModel(app());
        // Installed code 90 is below the server's 100, so update is 1 and the reply carries the
        // 1.0.0 APK. At code 100, update is 0.
        VersionBean old = await(vm.mVersionLiveData, () -> vm.checkVersion("", "0.9.0", "90")).getData();
        assertEquals(1, old.update);
        assertEquals("1.0.0", old.version);
        assertEquals(StubServer.baseUrl() + "files/freecar-1.0.0.apk", old.url);
        assertEquals(0, await(vm.mVersionLiveData, () -> vm.checkVersion("", "1.0.0", "100")).getData().update);
    }

    @Test
    public void feedbackIsStoredUnlessBlank() {
        MineViewModel vm = new MineViewModel(app());
        // The server itself also refuses blank content, with a 400 and its own message, when a
        // request bypasses the screen's check.
        BaseWyResponse blank = await(vm.FeedbackLiveData, () -> vm.feedback("token-user-1001", 2, "  "));
        assertEquals(400, blank.getErrorCode());
        assertEquals("反馈内容不能为空", blank.getErrorMsg());
        BaseWyResponse real = await(vm.FeedbackLiveData, () -> vm.feedback("token-user-1001", 2, "洗得很干净"));
        assertEquals(200, real.getErrorCode());
        assertEquals("洗得很干净", ((Map<?, ?>) real.getData()).get("content"));
    }

    @Test
    public void pushSettingIsStoredForAKnownTokenOnly() {
        MineViewModel vm = new MineViewModel(app());
        // A status of 0.0 echoes the false flag that was sent, read back as a Double from the
        // untyped map.
        assertEquals(0.0, ((Map<?, ?>) await(vm.mPushLiveData, () -> vm.openPush("token-user-1001", false)).getData()).get("status"));
        BaseWyResponse unknown = await(vm.mPushLiveData, () -> vm.openPush("token-unknown", true));
        assertEquals(401, unknown.getErrorCode());
        assertEquals("登录已失效，请重新登录", unknown.getErrorMsg());
    }

    @Test
    public void phoneChangeGoesOutAsAPostWithItsBody() throws Exception {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("mobile", "13800000000");
        // Called through the Retrofit service directly and waited on for at most 10 seconds,
        // taking the first error.
        Throwable refused = RetrofitHelper.getInstance().create(MineService.class).changePhone("token-user-1001", params)
                .test().awaitDone(10, TimeUnit.SECONDS).errors().get(0);   // the stub server has no such endpoint
        // The error body names POST and the path, which proves the method and URL the request went
        // out with.
        assertTrue(((HttpException) refused).response().errorBody().string().contains("POST /wash/user/updateMobile"));
    }

    @Test
    public void logoutEndsTheToken() {
        MineViewModel vm = new MineViewModel(app());
        // The same token fails with 401 the second time, because the first logout ended it.
        assertEquals(200, await(vm.loginoutLiveData, () -> vm.loginout("token-user-1004")).getErrorCode());
        assertEquals(401, await(vm.loginoutLiveData, () -> vm.loginout("token-user-1004")).getErrorCode());
    }

    @Test
    public void resignRemovesTheUser() {
        MineViewModel vm = new MineViewModel(app());
        // Resign works the same way: once the user is removed, the token is refused with 401.
        assertEquals(200, await(vm.ResignLiveData, () -> vm.resign("token-user-1005")).getErrorCode());
        assertEquals(401, await(vm.ResignLiveData, () -> vm.resign("token-user-1005")).getErrorCode());
    }
}
