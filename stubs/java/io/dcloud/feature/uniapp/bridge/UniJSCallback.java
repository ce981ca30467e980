// Stand-in for the DCloud uni-app SDK's UniJSCallback: a module's answer to a mini program's call, which the
// mini program's side supplies (may be called more than once).
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
