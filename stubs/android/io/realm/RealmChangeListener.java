// Stand-in for io.realm.RealmChangeListener: told when query results have been loaded.
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T element);
}
