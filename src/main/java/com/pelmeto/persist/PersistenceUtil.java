/*
 * Turns Realm query results into RxJava streams of single objects. flatMap passes each
 * RealmResults emitted by a Realm observable through makeObservable, which emits that set's
 * objects one by one in result order and then completes.
 */
package com.pelmeto.persist;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class PersistenceUtil {

    public static <T extends RealmObject> Observable<T> makeObservable(RealmResults<T> results) {
        List<T> list = new ArrayList<>();
        // The live results are first copied into a list, so the stream emits the objects present
        // at this moment even if the results change later.
        list.addAll(results);
        return Observable.from(list);
    }

    public static <T extends RealmObject> Observable<T> flatMap(Observable<RealmResults<T>> rrObservable) {
        return rrObservable.flatMap(new Func1<RealmResults<T>, Observable<T>>() {
            @Override
            public Observable<T> call(RealmResults<T> realmResults) {
                return makeObservable(realmResults);
            }
        });
    }
}
