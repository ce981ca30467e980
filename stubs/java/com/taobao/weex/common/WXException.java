// Stand-in for the Weex SDK's WXException (DCloud uni-app SDK): a module registration that failed.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
