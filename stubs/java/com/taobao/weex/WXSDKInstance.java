// Stand-in for the Weex SDK instance of the DCloud uni-app SDK (the page a module runs in): its context, and the
// global events fired to the mini program, kept in order (name + params) so a run or a test can read them.
package com.taobao.weex;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context context;
    private final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only records the event, while the Weex SDK sends it on to the page's JavaScript runtime.
        firedEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    public List<Map.Entry<String, Map<String, Object>>> getFiredEvents() {
        return firedEvents;
    }
}
