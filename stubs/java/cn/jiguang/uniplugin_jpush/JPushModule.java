// Stand-in for the JPush uni-app plugin's JPushModule: the push module registered for the mini program as
// "FreeCarJPush". No JPush service here; the app calls none of its methods, so it is a plain UniModule.
package cn.jiguang.uniplugin_jpush;

import io.dcloud.feature.uniapp.common.UniModule;

public class JPushModule extends UniModule {
}
