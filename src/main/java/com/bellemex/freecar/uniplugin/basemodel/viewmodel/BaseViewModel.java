/*
 * Ties a view model's RxJava subscriptions to its lifetime: everything added through accept or
 * addDisposable is disposed in onCleared.
 */
package com.bellemex.freecar.uniplugin.basemodel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Keeps the subscriptions of its requests, handed in by doOnSubscribe(this) or addDisposable, and
 * disposes them all when the view model is cleared.
 */
public class BaseViewModel extends AndroidViewModel implements Consumer<Disposable> {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /**
     * As a Consumer<Disposable> it can be passed to doOnSubscribe, which hands it each
     * subscription as the subscription starts.
     */
    @Override
    public void accept(Disposable disposable) {
        addDisposable(disposable);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes every held subscription and leaves the container usable.
        mCompositeDisposable.clear();
    }
}
