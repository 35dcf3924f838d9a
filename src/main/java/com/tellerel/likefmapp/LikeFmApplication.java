/*
 * Initializes Realm once, when the application process starts and before any activity opens the
 * default Realm instance.
 */
package com.tellerel.likefmapp;

import android.app.Application;

import io.realm.Realm;

public class LikeFmApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
