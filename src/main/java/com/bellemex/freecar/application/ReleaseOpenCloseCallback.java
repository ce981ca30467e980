/*
 * Set as the SDK close callback during an update started inside the host. When the running
 * mini-program closes, it waits 500 ms, then ReopenAppRunnable releases and opens the downloaded
 * package from the stored extras.
 */
package com.bellemex.freecar.application;

import android.os.Bundle;

import com.blankj.utilcode.util.ViewUtils;

import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;

class ReleaseOpenCloseCallback implements IUniMPOnCloseCallBack {

    final UniAppReceiver receiver;
    final Bundle extras;

    ReleaseOpenCloseCallback(UniAppReceiver r, Bundle b) {
        receiver = r;
        extras = b;
    }

    @Override
    public void onClose(String s) {
        ViewUtils.runOnUiThreadDelayed(new ReopenAppRunnable(this), 500);
    }
}
