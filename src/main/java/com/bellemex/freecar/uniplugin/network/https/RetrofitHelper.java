/*
 * A lazily created singleton that keeps the base URL and the Retrofit built from it.
 */
package com.bellemex.freecar.uniplugin.network.https;

import com.bellemex.freecar.uniplugin.network.constant.C;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app: setBaseUrl then initRetrofit (BaseApplication does both), after
 * which create hands out the service interfaces, each call returning an RxJava2 Observable.
 */
public class RetrofitHelper {

    private static volatile RetrofitHelper instance;

    /**
     * The base URL is read once, when the singleton is made, so the freecar.baseUrl property must
     * be set before the first getInstance call to count.
     */
    private String baseUrl = C.getBaseUrl();
    private Retrofit retrofit;

    private RetrofitHelper() {
    }

    public static RetrofitHelper getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads, and the inner check stops two threads from each creating one.
        if (instance == null) {
            synchronized (RetrofitHelper.class) {
                if (instance == null) {
                    instance = new RetrofitHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Takes effect at the next initRetrofit.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void initRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // Retrofit rejects a base URL whose path does not end in "/".
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        // retrofit stays null until initRetrofit has run, so initRetrofit must be called first.
        return retrofit.create(service);
    }
}
