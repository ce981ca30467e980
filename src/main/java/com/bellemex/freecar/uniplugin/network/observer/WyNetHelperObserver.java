/*
 * Turns a request observable's outcome into callback calls: each item goes to success, and any
 * error goes to error with a Chinese message chosen by the exception's type.
 */
package com.bellemex.freecar.uniplugin.network.observer;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Hands a request's outcome to a WyNetCallback. The subscription is kept by the caller (a view
 * model's doOnSubscribe), not here.
 */
public class WyNetHelperObserver<T> implements Observer<T> {

    private final WyNetCallback<T> callback;

    public WyNetHelperObserver(WyNetCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Nothing to do
    }

    @Override
    public void onNext(T t) {
        callback.success(t);
    }

    @Override
    public void onError(Throwable e) {
        callback.error(getMessage(e));
    }

    @Override
    public void onComplete() {
        // Nothing to do
    }

    private static String getMessage(Throwable e) {
        // The order of the checks matters. SocketTimeoutException and MalformedJsonException are
        // both IOExceptions, so they are tested before the general IOException branch; a timeout
        // therefore gets the timeout message, not the connection-failed one.
        if (e instanceof HttpException) {
            // The HTTP status is put into the text, e.g. a 500 reply gives 服务器异常(500).
            return "服务器异常(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException
                || e instanceof IllegalStateException) {
            // Retrofit's Gson converter reads without Gson.fromJson, so bad syntax comes as
            // MalformedJsonException (an IOException) and a wrong shape may come unwrapped.
            return "数据解析错误";
        } else if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        // Any other error shows its own message, or its toString when that message is null.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
