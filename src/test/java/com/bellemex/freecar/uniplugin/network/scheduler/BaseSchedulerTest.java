/*
 * Verifies that BaseScheduler, applied through compose, subscribes each RxJava stream type on its
 * first scheduler and delivers results on its second. Each scheduler is a single named thread, so
 * a thread name read inside the stream shows where that step ran.
 */
package com.bellemex.freecar.uniplugin.network.scheduler;

import static org.junit.Assert.assertEquals;

import com.bellemex.freecar.AppTest;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class BaseSchedulerTest extends AppTest {

    private static Scheduler thread(String name) {
        // Daemon threads keep these executors, which are never shut down, from holding the JVM
        // open after the tests.
        return Schedulers.from(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        }));
    }

    @Test
    public void eachStreamTypeWorksOnTheFirstSchedulerAndDeliversOnTheSecond() {
        BaseScheduler<String> scheduler = new BaseScheduler<String>(thread("work"), thread("deliver")) {
        };
        Callable<String> work = () -> Thread.currentThread().getName();
        Function<String, String> deliver = worker -> worker + ">" + Thread.currentThread().getName();
        // work returns the worker thread's name, and map appends the name of the thread it runs
        // on. The result work>deliver therefore proves both the subscribe scheduler and the
        // delivery scheduler.
        assertEquals("work>deliver", Observable.fromCallable(work).compose(scheduler).map(deliver).blockingFirst());
        assertEquals("work>deliver", Flowable.fromCallable(work).compose(scheduler).map(deliver).blockingFirst());
        assertEquals("work>deliver", Single.fromCallable(work).compose(scheduler).map(deliver).blockingGet());
        assertEquals("work>deliver", Maybe.fromCallable(work).compose(scheduler).map(deliver).blockingGet());
        String[] seen = new String[1];
        // Completable carries no value, so the completion callback reads its own thread name,
        // which must be deliver.
        Completable.fromCallable(work).compose(scheduler).doOnComplete(() -> seen[0] = work.call()).blockingAwait();
        assertEquals("deliver", seen[0]);
    }
}
