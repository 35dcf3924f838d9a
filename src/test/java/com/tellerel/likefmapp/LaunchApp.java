/*
 * Runs the app once without assertions: it starts the server, launches to MainActivity, prints the
 * shown fragment's class and then the text of each visible TextView in view-tree order, and stops
 * the server in finally even if the launch throws.
 */
package com.tellerel.likefmapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellerel.likefmapp.viewmodel.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Starts the app against the backend stand-in and prints what its start screen shows.
 * Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer backend = AppDriver.startBackend(0);
        try {
            MainActivity activity = AppDriver.launch();
            System.out.println("Screen: " + AppDriver.shownFragment(activity).getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            AppDriver.stopBackend(backend);
        }
    }

    /**
     * A hidden view ends the walk for its whole subtree; a TextView with text is printed, and
     * empty ones print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
