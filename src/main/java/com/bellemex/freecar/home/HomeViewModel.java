/*
 * Runs three requests against MineService through the shared Retrofit helper and hands back
 * results in two ways. appInit forwards the response to the caller's callback, while the banner
 * and article calls publish to LiveData fields that the screen observes. Each chain is composed
 * with IoMainScheduler and passes the view model itself to doOnSubscribe before it subscribes.
 */
package com.bellemex.freecar.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.bellemex.freecar.uniplugin.basemodel.viewmodel.BaseViewModel;
import com.bellemex.freecar.uniplugin.model.setting.AppGlobalVersionBean;
import com.bellemex.freecar.uniplugin.network.bean.BaseWyResponse;
import com.bellemex.freecar.uniplugin.network.https.RetrofitHelper;
import com.bellemex.freecar.uniplugin.network.observer.WyNetCallback;
import com.bellemex.freecar.uniplugin.network.observer.WyNetHelperObserver;
import com.bellemex.freecar.uniplugin.network.scheduler.IoMainScheduler;
import com.bellemex.freecar.uniplugin.setting.MineService;
import com.bellemex.freecar.uniplugin.setting.net.BannerListBean;
import com.bellemex.freecar.uniplugin.setting.net.DocumentBean;

import java.util.List;

public class HomeViewModel extends BaseViewModel {

    /**
     * Receives the home article list; only non-null lists are ever posted here.
     */
    public MutableLiveData<List<DocumentBean>> mDocLiveData = new MutableLiveData<>();
    /**
     * Receives the banner data for the last requested type, and a null value is posted as well.
     */
    public MutableLiveData<BannerListBean> BannerMutableLiveData = new MutableLiveData<>();

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Adds no handling of its own: both outcomes go straight to the caller's callback, so the
     * caller decides what an error or an empty response means.
     */
    public void appInit(WyNetCallback<BaseWyResponse<AppGlobalVersionBean>>  callback) {
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .appInit()
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse<AppGlobalVersionBean>>() {
                    @Override
                    public void error(String msg) {

                        callback.error( msg);
                    }

                    @Override
                    public void success(BaseWyResponse<AppGlobalVersionBean> response) {
                        callback.success( response);
                    }
                }));
    }

    /**
     * The type is sent along with fixed platform and client strings. Repeated calls all post to
     * the same field, and LiveData's postValue keeps only the latest value if several arrive
     * before the main thread runs.
     */
    public void getBannnerList(String type) {
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .getBannerList(type, "APP-ANDROID", "user_app")
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse<BannerListBean>>() {
                    @Override
                    public void error(String msg) {
                        // On failure no LiveData value is posted, so the error is only shown as a
                        // toast, and any WaitDialog is closed.
                        ToastUtils.showShort(msg);
                        WaitDialog.dismiss();
                    }

                    @Override
                    public void success(BaseWyResponse<BannerListBean> response) {
                        // Posts whatever data the response holds, so observers must handle null.
                        BannerMutableLiveData.postValue(response.getData());

                    }
                }));

    }

    public void getDoc() {
        RetrofitHelper.getInstance()
                .create(MineService.class)
                .homeArticle("APP-ANDROID", "user_app")
                .compose(new IoMainScheduler<>())
                .doOnSubscribe(this)
                .subscribe(new WyNetHelperObserver<>(new WyNetCallback<BaseWyResponse<List<DocumentBean>>>() {
                    @Override
                    public void error(String msg) {
                        ToastUtils.showShort(msg);
                        WaitDialog.dismiss();
                    }

                    @Override
                    public void success(BaseWyResponse<List<DocumentBean>> response) {
                        // A response without data posts nothing, which leaves observers holding
                        // the previous list.
                        if(null != response.getData()){
                            mDocLiveData.postValue(response.getData());

                        }
                    }
                }));

    }

}
