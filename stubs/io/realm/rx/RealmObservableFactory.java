/*
 * Stand-in for io.realm.rx.RealmObservableFactory (Realm Java 1.x, RxJava 1): builds the
 * observables behind RealmResults.asObservable().
 */
package io.realm.rx;

import io.realm.RealmObject;
import io.realm.RealmResults;

import rx.Observable;
import rx.Subscriber;

public class RealmObservableFactory {

    /** Emits the (live) results to each subscriber as it subscribes; never completes, like Realm's. */
    public <E extends RealmObject> Observable<RealmResults<E>> from(final RealmResults<E> results) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<RealmResults<E>>() {
            @Override
            public void call(Subscriber<? super RealmResults<E>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(results);
                }
            }
        });
    }
}
