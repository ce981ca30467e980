/*
 * Wraps each API reply as an error code, an error message and a typed payload, all read-only.
 */
package com.bellemex.freecar.uniplugin.network.bean;

/**
 * The envelope of every API reply: errorCode 200 means success, anything else comes with errorMsg;
 * data holds the payload.
 */
public class BaseWyResponse<T> {

    /**
     * Gson sets these private fields directly, so no setters are needed.
     */
    private int errorCode;
    private String errorMsg;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
