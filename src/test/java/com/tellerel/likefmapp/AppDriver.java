/*
 * Gives the tests a shared harness. Before each test it starts a BackendServer on a free port and
 * points the JVM's HTTP and HTTPS proxy settings and trust store at it, so the app's requests
 * reach that server. After each test it stops the server, clears the proxy settings and resets
 * DataManager's static fields. launch drives the app from SplashScreenActivity to MainActivity.
 * waitUntil and idle advance Robolectric's main looper so that posted work runs. The static
 * controller holds the last launched MainActivity so that subclasses can recreate, pause or stop
 * it.
 */
package com.tellerel.likefmapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Does the host's part for the tests: starts the backend stand-in, points the app at it and
 * launches the app from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    protected BackendServer backend;
    /**
     * Static so that the static launch can store it; each launch call overwrites it, and it stays
     * set after the test ends.
     */
    public static ActivityController<MainActivity> controller;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the server pick a free port; the chosen ports are read back through getPort
        // and getSecurePort.
        backend = startBackend(0);
        // Gives the device a fixed ANDROID_ID; the line-up tests look up what the server stored
        // under this same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopApp() {
        stopBackend(backend);
    }

    /** Starts the backend stand-in on the given port, or on a free one for 0. */
    public static BackendServer startBackend(int port) throws Exception {
        BackendServer backend = new BackendServer(port, BackendServer.DEFAULT_DATA_FILE);
        // Clients that honour these properties send every request, whatever its host, to the local
        // server, so app URLs on other hosts are answered there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.getSecurePort()));
        // Lets TLS connections to the secure port accept the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", BackendServer.KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEY_STORE_PASSWORD);
        return backend;
    }

    public static void stopBackend(BackendServer backend) {
        backend.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // DataManager keeps loaded data in static fields that outlive a test, so they are reset
        // here so that one test's data does not carry into the next.
        DataManager.sSettings = null;
        DataManager.sArtistsData = new ArrayList<>();
        DataManager.sArtistsImages = new ArrayList<>();
        DataManager.sBuyTickerUrl = null;
        DataManager.sConcertProgram = null;
        DataManager.sLogItems.clear();
    }

    /** Launches SplashScreenActivity and returns MainActivity once it shows its first screen. */
    public static MainActivity launch() throws Exception {
        // setup takes the splash activity through create, start and resume, which begins its load;
        // waitUntil then pumps the looper until the activity finishes.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        // Robolectric records an activity start instead of performing it, so the Intent the splash
        // screen sent is replayed into a new MainActivity here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    public static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time, and each pass also moves the looper clock on by
        // 10 ms, so both timers and background callbacks posted to the main thread get to run.
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
