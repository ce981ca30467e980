/*
 * Applies the usual threading to a request: the work runs on the io pool and results arrive on the
 * main thread.
 */
package com.bellemex.freecar.uniplugin.network.scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work on the io pool, results on the Android main thread.
 */
public class IoMainScheduler<T> extends BaseScheduler<T> {

    public IoMainScheduler() {
        // Passes the io scheduler and the Android main-thread scheduler to BaseScheduler, in that
        // order.
        super(Schedulers.io(), AndroidSchedulers.mainThread());
    }
}
