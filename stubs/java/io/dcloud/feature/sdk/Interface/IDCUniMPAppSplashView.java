// Stand-in for the DCloud uni-app SDK's IDCUniMPAppSplashView: the splash a mini program shows while it
// starts. DCUniMPSDK.openUniMP makes one from UniMPOpenConfiguration.splashClass, shows its view, then closes it.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid, String appName, String appIcon);

    void onCloseSplash(ViewGroup parent);
}
