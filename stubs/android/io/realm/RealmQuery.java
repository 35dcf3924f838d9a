// Stand-in for io.realm.RealmQuery: reads all objects of one class from the in-memory Realm.
package io.realm;

import android.os.Handler;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public E findFirst() {
        List<E> table = Realm.table(mClass);
        return table.isEmpty() ? null : table.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        results.load(Realm.table(mClass));
        return results;
    }

    /**
     * Returns results that are not loaded yet; they load on a later turn of the calling thread's
     * looper and then tell their change listeners.
     */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                results.load(Realm.table(mClass));
            }
        });
        return results;
    }
}
