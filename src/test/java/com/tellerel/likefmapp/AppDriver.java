package com.tellerel.likefmapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Does the host's part for the tests: starts the backend stand-in, points the app at it and
 * launches the app from its start.
 */
public class AppDriver {

    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer(0, BackendServer.DEFAULT_DATA_FILE);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        backend.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        DataManager.sSettings = null;
        DataManager.sArtistsData = new ArrayList<>();
        DataManager.sArtistsImages = new ArrayList<>();
        DataManager.sBuyTickerUrl = null;
        DataManager.sLogItems.clear();
    }

    /** Launches SplashScreenActivity and returns MainActivity once it shows its first screen. */
    public static MainActivity launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(10);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
