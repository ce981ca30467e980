// Stand-in for the DCloud uni-app SDK's IUniMPReleaseCallBack: result of DCUniMPSDK.releaseWgtToRunPath,
// code 1 on success (pArgs = the run path), -1 on failure (pArgs = the reason).
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
