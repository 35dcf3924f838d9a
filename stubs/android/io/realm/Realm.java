// Stand-in for the Realm database (io.realm), which runs only on a device: an in-memory object
// store with the members this app calls. Its data lives as long as the process.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> sTables = new HashMap<>();

    private boolean mInTransaction;
    private boolean mClosed;

    public static void init(Context context) {
        // Clears every table, unlike Realm, whose init sets up the library and leaves stored
        // objects in place.
        sTables.clear();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void close() {
        mClosed = true;
    }

    public void beginTransaction() {
        checkOpen();
        mInTransaction = true;
    }

    public void commitTransaction() {
        checkWritable();
        mInTransaction = false;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkWritable();
        // Stores and returns the very object passed in, unlike Realm, which returns a managed
        // copy.
        table((Class<E>) object.getClass()).add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWritable();
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> table(Class<E> clazz) {
        List<RealmObject> table = sTables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            sTables.put(clazz, table);
        }
        return (List<E>) table;
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkWritable() {
        checkOpen();
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
