/*
 * Small RxJava 1 wrappers for running work off the calling thread. asyncDelayed emits one value,
 * delays it, runs the action and then a completion callback, and async is the same with no delay.
 * The subscription is never returned, so callers cannot cancel the work.
 */
package com.pelmeto.util;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RxUtil {

    public static <T> Observable<T> makeObservable(Callable<T> callable) {
        return Observable.fromCallable(callable);
    }

    public static void asyncDelayed(final Action0 action,
                                    Action0 onComplete,
                                    long millis) {
        Observable<Integer> o = Observable.just(1);
        // delay(millis, unit) emits on RxJava's computation scheduler, so the action and
        // completion run there rather than on the main thread; when onComplete is null, a logging
        // action is used instead.
        o.observeOn(Schedulers.newThread()).subscribeOn(AndroidSchedulers.mainThread()).delay(millis, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (action != null) {
                            action.call();
                        }
                    }
                })
                .doOnCompleted(onComplete == null ? new Action0() {
                    @Override
                    public void call() {
                        Log.d("Pelmeto", "asyncDelayed: action completed");
                    }
                } : onComplete)
                .subscribe();
    }

    public static void async(Action0 action) {
        // Even a zero delay goes through a scheduler, so the action runs after async has returned.
        asyncDelayed(action, null, 0);
    }
}
