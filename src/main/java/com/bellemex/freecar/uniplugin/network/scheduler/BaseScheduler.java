/*
 * Applies one fixed pair of RxJava schedulers to any of the five reactive types. Each apply call
 * adds subscribeOn with the first scheduler, so subscription and the upstream work start there. It
 * then adds observeOn with the second scheduler, so every later emission and terminal event is
 * delivered there. Both schedulers are set once in the constructor, so one instance can be passed
 * to compose on Observable, Flowable, Single, Maybe or Completable chains alike.
 */
package com.bellemex.freecar.uniplugin.network.scheduler;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import org.reactivestreams.Publisher;

public class BaseScheduler<T> implements ObservableTransformer<T, T>,
        MaybeTransformer<T, T>,
        FlowableTransformer<T, T>,
        CompletableTransformer,
        SingleTransformer<T, T> {
    /**
     * Where the upstream is subscribed; if the chain already has an earlier subscribeOn nearer the
     * source, RxJava keeps that one.
     */
    private Scheduler subscribeScheduler;
    private Scheduler observeScheduler;


    /**
     * Protected, so instances come from subclasses or code in this package that fix the two
     * schedulers.
     */
    protected BaseScheduler(Scheduler subscribeScheduler, Scheduler observeScheduler) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;

    }


    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.subscribeOn(subscribeScheduler).observeOn(observeScheduler);
    }
}
