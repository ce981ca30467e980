// Stand-in for the DCloud uni-app SDK's UniModule: base of the native modules a mini program calls. The SDK
// instance it runs in (mUniSDKInstance) gives the context and records the global events the module fires.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    public WXSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
