/*
 * Runs the settings screens' network calls and cache work and hands the results to screens through
 * LiveData fields. Each network method builds a MineService proxy from the RetrofitHelper
 * singleton and composes IoMainScheduler to set the subscription and delivery threads. It passes
 * itself to doOnSubscribe so it receives the Disposable, then subscribes a WyNetHelperObserver
 * wrapping a WyNetCallback. Except in appInit, success posts the response to a LiveData field and
 * leaves any WaitDialog for the observing screen to dismiss, while error toasts the message and
 * dismisses the dialog here. The two cache methods run CacheUtil inside Observable.create and
 * register their Disposable through addDisposable.
 */
package com.bellemex.freecar.uniplugin.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.bellemex.freecar.uniplugin.app;
import com.bellemex.freecar.uniplugin.basemodel.event.VersionBean;
import com.bellemex.freecar.uniplugin.basemodel.viewmodel.BaseViewModel;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.network.observer.WyNetCallback;
import com.bellemex.freecar.uniplugin.network.observer.WyNetHelperObserver;
import com.bellemex.freecar.uniplugin.network.scheduler.IoMainScheduler;
import com.bellemex.freecar.uniplugin.util.CacheUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class MineViewModel extends BaseViewModel {

    /**
     * Written by both clearCache and getCacheSize, so an observer gets a size string without
     * knowing which call produced it.
     */
    public MutableLiveData<String> mCacheSizeLiveData = new MutableLiveData();
    public MutableLiveData<BaseWyResponse> loginoutLiveData = new MutableLiveData();

    /**
     * Observed by FeedbackActivity; only successful feedback responses are posted here.
     */
    public MutableLiveData<BaseWyResponse> FeedbackLiveData = new MutableLiveData();
    /**
     * Receives successful account-cancellation responses from resign.
     */
    public MutableLiveData<BaseWyResponse> ResignLiveData = new MutableLiveData();


    public MutableLiveData<BaseWyResponse<VersionBean>> mVersionLiveData = new MutableLiveData();


    /**
     * Receives the response of a successful openPush call.
     */
    public MutableLiveData<BaseWyResponse> mPushLiveData = new MutableLiveData();

    public MineViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Unlike the other requests, this one sends no token or parameters and forwards both outcomes
     * to the caller's callback, touching no LiveData, toast or dialog.
     */
    public void appInit(WyNetCallback<BaseWyResponse<AppGlobalVersionBean>> wyNetCallback) {
        RetrofitHelper.getInstance().create(MineService.class).appInit()
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse<AppGlobalVersionBean>>() {
                    @Override
                    public void error(String message) {
                        wyNetCallback.error(message);
                    }

                    @Override
                    public void success(BaseWyResponse<AppGlobalVersionBean> resp) {
                        wyNetCallback.success(resp);
                    }
                }));
    }

    public void checkVersion(String token, String version, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", version);
        params.put("code", code);
        // Platform and type are the same on every call, with type sent as the string "0"; only
        // version and code come from the caller.
        params.put("platform", "android");
        params.put("type", "0");
        RetrofitHelper.getInstance().create(MineService.class).checkVersion(token, params)
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse<VersionBean>>() {
                    @Override
                    public void error(String message) {
                        ToastUtils.showShort(message);
                        WaitDialog.dismiss();
                    }

                    @Override
                    public void success(BaseWyResponse<VersionBean> resp) {
                        // postValue hands the value to the main thread; if several posts land
                        // before it runs, observers see only the last one.
                        mVersionLiveData.postValue(resp);
                    }
                }));
    }


    /**
     * Clears the cache first and then measures it, so the emitted string is the size left after
     * clearing.
     */
    public void clearCache() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                CacheUtil.clearAllCache();
                String cacheSize = CacheUtil.getTotalCacheSize();
                // Skips onNext when the subscription was already disposed while the cache work
                // ran.
                if (!emitter.isDisposed()) {
                    emitter.onNext(cacheSize);
                }
            }
        })
                .compose(new IoMainScheduler<>())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {
                        mCacheSizeLiveData.postValue(s);
                    }

                    // An exception from CacheUtil ends here unreported, so mCacheSizeLiveData
                    // keeps its previous value.
                    @Override
                    public void onError(Throwable e) {
                        // Nothing to do
                    }

                    @Override
                    public void onComplete() {
                        // Nothing to do
                    }
                });
    }

    public void feedback(String token, int type, String content) {
        Map<String, Object> params = new HashMap<>();
        // type goes into the body as an Integer; FeedbackActivity passes 2.
        params.put("type", type);
        params.put("content", content);
        RetrofitHelper.getInstance().create(MineService.class).feedback(token, params)
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse>() {
                    @Override
                    public void error(String message) {
                        ToastUtils.showShort(message);
                        WaitDialog.dismiss();
                    }

                    @Override
                    public void success(BaseWyResponse baseWyResponse) {
                        FeedbackLiveData.postValue(baseWyResponse);
                    }
                }));
    }

    /**
     * 获取缓存大小
     */
    public void getCacheSize() {
        // Same pipeline as clearCache without the clearing step, so it only reports the current
        // size.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String cacheSize = CacheUtil.getTotalCacheSize();
                if (!emitter.isDisposed()) {
                    emitter.onNext(cacheSize);
                }
            }
        })
                .compose(new IoMainScheduler<>())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {
                        mCacheSizeLiveData.postValue(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing to do
                    }

                    @Override
                    public void onComplete() {
                        // Nothing to do
                    }
                });
    }

    /**
     * 退出登录
     */
    public void loginout(String accessToken) {
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .logout(accessToken)
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse>() {
                    @Override
                    public void error(String message) {
                        ToastUtils.showShort(message);
                        // Only this failure path resets app.userloginState to an empty string; the
                        // success path just posts the response to loginoutLiveData.
                        app.userloginState = "";
                        WaitDialog.dismiss();

                    }

                    @Override
                    public void success(BaseWyResponse baseWyResponse) {
                        loginoutLiveData.postValue(baseWyResponse);
                    }
                }));
    }


    /**
     * 是否开启接单
     */
    public void openPush(String accessToken,  boolean isAccept) {
        Map<String, Object> params = new HashMap<>();
        // Maps the flag to the numeric status documented on MineService.openPush: true sends 1 to
        // switch order taking on, false sends 0 to switch it off.
        params.put("status", isAccept?1:0);
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .openPush(accessToken, params)
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse>() {
                    @Override
                    public void error(String message) {
                        ToastUtils.showShort(message);
                        WaitDialog.dismiss();

                    }

                    @Override
                    public void success(BaseWyResponse baseWyResponse) {
                        mPushLiveData.postValue(baseWyResponse);
                    }
                }));
    }


    /**
     * 用户注销
     */
    public void resign(String accessToken) {
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .resign(accessToken)
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse>() {
                    @Override
                    public void error(String message) {
                        // As in loginout, only failure resets app.userloginState, here before the
                        // toast and the dialog dismissal.
                        app.userloginState = "";
                        ToastUtils.showShort(message);
                        WaitDialog.dismiss();

                    }

                    @Override
                    public void success(BaseWyResponse baseWyResponse) {
                        ResignLiveData.postValue(baseWyResponse);
                    }
                }));
    }
}
