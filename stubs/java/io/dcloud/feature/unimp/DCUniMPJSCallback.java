// Stand-in for the DCloud uni-app SDK's DCUniMPJSCallback: the host's answer to an event a mini program sent.
// Here each answer is kept in order, so the mini program's side (a run or a test) can read what the host replied.
package io.dcloud.feature.unimp;

import java.util.ArrayList;
import java.util.List;

public class DCUniMPJSCallback {
    private final List<Object> invoked = new ArrayList<>();

    public void invoke(Object data) {
        invoked.add(data);
    }

    public List<Object> getInvokedData() {
        return invoked;
    }
}
