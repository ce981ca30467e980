/*
 * Receives the capsule close-button click from the mini-program SDK and posts a
 * CloseButtonRunnable to the UI thread. That runnable uses the appId stored here, not the one
 * passed in.
 */
package com.bellemex.freecar.application;

import com.blankj.utilcode.util.ViewUtils;

import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;

class CapsuleCloseCallback implements IDCUniMPOnCapsuleCloseButtontCallBack {

    final BaseApplication application;
    final String appId;

    CapsuleCloseCallback(BaseApplication app, String id) {
        application = app;
        appId = id;
    }

    @Override
    public void closeButtonClicked(String appId) {
        ViewUtils.runOnUiThread(new CloseButtonRunnable(this));
    }
}
