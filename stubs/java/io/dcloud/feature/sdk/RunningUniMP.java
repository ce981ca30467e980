// Stand-in for the DCloud uni-app SDK's running mini program (the IUniMP that DCUniMPSDK.openUniMP returns):
// running until closeUniMP, which stops it; as in the SDK, where the mini program closes in its own process, the
// close callback registered by then is called afterwards (posted to the main thread) with the appid.
package io.dcloud.feature.sdk;

import android.os.Handler;
import android.os.Looper;

import io.dcloud.feature.sdk.Interface.IUniMP;

class RunningUniMP implements IUniMP {
    private final String appid;
    private boolean running = true;

    RunningUniMP(String appid) {
        this.appid = appid;
    }

    @Override
    public String getAppid() {
        return appid;
    }

    @Override
    public boolean isRuning() {
        return running;
    }

    @Override
    public boolean closeUniMP() {
        if (!running) {
            return false;
        }
        running = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DCUniMPSDK.getInstance().getUniMPOnCloseCallBack() != null) {
                DCUniMPSDK.getInstance().getUniMPOnCloseCallBack().onClose(appid);
            }
        });
        return true;
    }
}
