/*
 * Handles the three actions registered by BaseApplication, and ignores all of them until the
 * mini-program SDK is initialised. The update action asks the host, through message 215, to show
 * the update dialog for the default package. failOpen and releaseOpen both finish HomeActivity and
 * close the running instance for the broadcast appId, falling back to the default id. releaseOpen
 * then installs the downloaded file, in one of two ways depending on whether the update check
 * began inside the host.
 */
package com.bellemex.freecar.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.UiMessageUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.bellemex.freecar.home.HomeActivity;
import com.bellemex.freecar.utils.UpdateUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;

import java.util.HashMap;

class UniAppReceiver extends BroadcastReceiver {

    final BaseApplication application;

    UniAppReceiver(BaseApplication base) {
        application = base;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the SDK is ready are dropped, not queued.
        if (!DCUniMPSDK.getInstance().isInitialize()) {
            return;
        }
        if ("com.bellemex.uniapp.update".equals(intent.getAction())) {
            HashMap<String, String> appInfo = new HashMap<String, String>();
            //手动提示更新
            String userAppId = "__UNI__AF84BE1";
            // Fixed id and version are sent, whatever the intent carries.
            String appVersion = "119";
            appInfo.put("appId", userAppId);
            appInfo.put("appVersion", appVersion);
            UiMessageUtils.getInstance().send(215, appInfo);
        } else if ("com.bellemex.uniapp.failOpen".equals(intent.getAction())) {
            Activity homeActivity = HomeActivity.Instance;
            if (homeActivity != null) {
                homeActivity.finish();
                HomeActivity.Instance = null;
            }
            // HomeActivity is restarted after the old instance is finished, so the user lands on a
            // fresh home screen after a failed download.
            HomeActivity.start(context, null);
            Bundle extras = intent.getExtras();
            String userAppId = "__UNI__AF84BE1";
            // Reading extras assumes the sender attached them, as showDownloadDialog always does.
            if (extras.getString("appId") != null) {
                userAppId = extras.getString("appId");
            }
            IUniMP currentUniMP = application.openedApps.get(userAppId);
            if (currentUniMP != null) {
                currentUniMP.closeUniMP();
                application.openedApps.remove(userAppId);
            }
        } else if ("com.bellemex.uniapp.releaseOpen".equals(intent.getAction())) {
            Activity homeActivity = HomeActivity.Instance;
            if (homeActivity != null) {
                homeActivity.finish();
                HomeActivity.Instance = null;
            }
            Bundle extras = intent.getExtras();
            String userAppId = "__UNI__AF84BE1";
            if (extras.getString("appId") != null) {
                userAppId = extras.getString("appId");
            }
            IUniMP currentUniMP = application.openedApps.get(userAppId);
            if (currentUniMP != null) {
                currentUniMP.closeUniMP();
                application.openedApps.remove(userAppId);
            }
            // If the check began inside the host, the flag is cleared and message 209 unbinds the
            // download service. This receiver is then unregistered, so it gets no further
            // broadcasts. Reopening waits until the closed instance reports its close, through
            // ReleaseOpenCloseCallback.
            if (UpdateUtils.isInHostAppCheck) {
                UpdateUtils.isInHostAppCheck = false;
                UiMessageUtils.getInstance().send(209);
                application.unregisterReceiver(application.uniAppReceiver);
                DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new ReleaseOpenCloseCallback(this, extras));
            } else {
                // Otherwise no close signal is awaited, and a fixed 500 ms delay separates closing
                // from release and open.
                ViewUtils.runOnUiThreadDelayed(new ReleaseOpenRunnable(this, extras), 500);
            }
        }
    }
}
