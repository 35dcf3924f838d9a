// Stand-in for io.realm.RealmResults: a loaded snapshot of a query, with change listeners.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mItems = new ArrayList<>();
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new ArrayList<>();
    private boolean mLoaded;

    /**
     * Fills the list once, so later writes do not show, unlike Realm's live, auto-updating
     * results.
     */
    void load(List<E> items) {
        mItems.clear();
        mItems.addAll(items);
        mLoaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(mListeners)) {
            listener.onChange(this);
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mListeners.add(listener);
    }

    public void removeAllChangeListeners() {
        mListeners.clear();
    }

    @Override
    public E get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }
}
