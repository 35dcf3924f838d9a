/*
 * Checks what a launch loads and shows, and how the splash screen deals with a failed load. The
 * first test reads the start screen's texts and the DataManager fields filled from the server's
 * default data. The second stops the server so the splash screen raises SplashScreenErrorDialog,
 * then tests retry once the server is back on the same port, and exit on a second failure.
 */
package com.tellerel.likefmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;
import com.tellerel.likefmapp.viewmodel.fragments.SplashScreenErrorDialog;
import com.tellerel.likefmapp.viewmodel.fragments.StartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppDriver {

    @Test
    public void launchLoadsDataAndShowsStartScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(shownFragment(activity) instanceof StartFragment);
        assertEquals("Главная вечеринка лета", text(activity, R.id.slogan));
        assertEquals("Собрать свой лайн-ап", text(activity, R.id.form_line_up));
        // These counts and values come from the server's default data file, so they change with
        // it.
        assertEquals(3, DataManager.sArtistsData.size());
        assertEquals("https://radio-app.example/media/slider2.png", DataManager.sArtistsImages.get(1));
        assertEquals("http://radio-app.example/tickets/", DataManager.sBuyTickerUrl);
        assertEquals(3, DataManager.sConcertProgram.size());
    }

    @Test
    public void failedLaunchOffersRetryAndExit() throws Exception {
        // The port is kept so that the server can be restarted at the same address.
        int port = backend.getPort();
        backend.stop();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = errorDialog(splash);
        assertEquals(splash.getString(R.string.failed_to_load),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        backend = startBackend(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry with the server back makes the splash screen finish and start MainActivity.
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        backend.stop();
        SplashScreenActivity secondSplash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        errorDialog(secondSplash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(secondSplash.isFinishing());
        // Restarts the server so that backend refers to a running server when stopApp runs.
        backend = startBackend(port);
    }

    private static AlertDialog errorDialog(SplashScreenActivity splash) throws Exception {
        String tag = SplashScreenErrorDialog.class.getName();
        // The dialog is found by a fragment tag equal to its class name; waitUntil covers the time
        // the failing load needs to report.
        waitUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
