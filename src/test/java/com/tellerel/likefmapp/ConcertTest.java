/*
 * Drives the concert flow through the UI: sign-in, ticket registration with its input rules and
 * server answers, the wait screen that hands over to the concert screen, the concert controls that
 * open ConcertSignalActivity and report clicks to the server, and that activity's colour fill and
 * blinking. Every test except the last starts from launch and checks which fragment
 * R.id.fragment_container shows after each step, reading results from the server, the toast shadow
 * and DataManager.
 */
package com.tellerel.likefmapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.UserData;
import com.tellerel.likefmapp.viewmodel.ConcertSignalActivity;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.fragments.ConcertFragment;
import com.tellerel.likefmapp.viewmodel.fragments.FullscreenImageFragment;
import com.tellerel.likefmapp.viewmodel.fragments.LoginFragment;
import com.tellerel.likefmapp.viewmodel.fragments.TicketRegistrationFragment;
import com.tellerel.likefmapp.viewmodel.fragments.WaitForConcertFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ConcertTest extends AppDriver {

    @Test
    public void signInRegisterWaitAndPlayConcert() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.manage_concert).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof LoginFragment);
        activity.findViewById(R.id.login_fb).performClick();
        waitUntil(() -> shownFragment(activity) instanceof TicketRegistrationFragment);
        UserData user = DataManager.getUserData(Realm.getDefaultInstance());
        assertEquals("fb", user.getSnType());
        assertTrue(user.getFullName().startsWith("Stand-in User"));

        // Sets the concert start about two seconds ahead, so that after registration the wait
        // screen shows first and then switches by itself to the concert screen.
        backend.data().addProperty("concert_start", Instant.now().plusSeconds(2).toString());
        ((EditText) activity.findViewById(R.id.ticket_number)).setText("1234567890");
        activity.findViewById(R.id.register).performClick();
        waitUntil(() -> shownFragment(activity) instanceof WaitForConcertFragment);
        // Zero back-stack entries means the wait screen replaced the earlier screens rather than
        // being pushed on top of them.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        waitUntil(() -> shownFragment(activity) instanceof ConcertFragment);

        // control_4 is expected to send a yellow, blinking signal, to be logged as button4, and to
        // be counted by the server at index 3 of the clicks array.
        activity.findViewById(R.id.control_4).performClick();
        Intent signal = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConcertSignalActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("#FFEB3B", signal.getStringExtra("color"));
        assertTrue(signal.getBooleanExtra("blink", false));
        assertEquals("button4", DataManager.sLogItems.get(DataManager.sLogItems.size() - 1).getEvent());

        // Moving the looper five seconds on lets any delayed sending of clicks run, and waitUntil
        // then waits for the server to hold the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> backend.clicks(1)[3] == 1);
        activity.findViewById(R.id.control_1).performClick();
        activity.findViewById(R.id.control_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> backend.clicks(1)[0] == 2);
        // The two quick control_1 clicks count as 2 at index 0, and the earlier control_4 click
        // stays at 1, giving 2, 0, 0, 1, 0.
        assertArrayEquals(new int[]{2, 0, 0, 1, 0}, backend.clicks(1));

        // A fresh MainActivity with no intent checks that, once registered and past the start
        // time, manage_concert leads straight to the concert screen.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        relaunched.findViewById(R.id.manage_concert).performClick();
        waitUntil(() -> shownFragment(relaunched) instanceof ConcertFragment);
    }

    @Test
    public void registrationRulesAndAnswers() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.manage_concert).performClick();
        idle();
        activity.findViewById(R.id.login_ok).performClick();
        waitUntil(() -> shownFragment(activity) instanceof TicketRegistrationFragment);
        assertEquals("ok", DataManager.getUserData(Realm.getDefaultInstance()).getSnType());

        EditText ticket = activity.findViewById(R.id.ticket_number);
        View register = activity.findViewById(R.id.register);
        // Only exactly ten digits enable register, while nine or eleven disable it; the text size
        // shrinks with length: 36 at ten characters, 28 at eleven, 22 at sixteen.
        ticket.setText("123456789");
        assertFalse(register.isEnabled());
        ticket.setText("0000000000");
        assertTrue(register.isEnabled());
        assertEquals(36f, ticket.getTextSize(), 0.1f);
        ticket.setText("00000000000");
        assertFalse(register.isEnabled());
        assertEquals(28f, ticket.getTextSize(), 0.1f);
        ticket.setText("0000000000000000");
        assertEquals(22f, ticket.getTextSize(), 0.1f);

        // 0000000000 passes the length check, but the server rejects it and the
        // wrong_ticket_number toast appears.
        ticket.setText("0000000000");
        register.performClick();
        waitUntil(() -> activity.getString(R.string.wrong_ticket_number).equals(ShadowToast.getTextOfLatestToast()));
        // Registers 2345678901 with the server directly first, so the app's own attempt meets a
        // number that is already in use.
        new OkHttpClient().newCall(new Request.Builder().url("https://radio-app.example/register/")
                .post(new FormBody.Builder().add("ticket_id", "2345678901").build()).build()).execute().close();
        ticket.setText("2345678901");
        register.performClick();
        waitUntil(() -> activity.getString(R.string.ticket_number_already_in_use).equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the request fails and the app shows failed_to_send.
        backend.stop();
        register.performClick();
        waitUntil(() -> activity.getString(R.string.failed_to_send).equals(ShadowToast.getTextOfLatestToast()));

        // A new server comes up and the proxy settings follow it, so the ticket hint image can
        // load.
        backend = startBackend(0);
        activity.findViewById(R.id.ticket_hint).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof FullscreenImageFragment);
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.full_screen_image)).getDrawable() != null);
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof TicketRegistrationFragment);
        // With sSettings cleared, checks that register still enables for a ten-digit number.
        DataManager.sSettings = null;
        ((EditText) activity.findViewById(R.id.ticket_number)).setText("1234567890");
        assertTrue(activity.findViewById(R.id.register).isEnabled());
    }

    @Test
    public void waitScreenSwitchesToConcertOnce() throws Exception {
        MainActivity activity = launch();
        AtomicInteger concertScreens = new AtomicInteger();
        // Counts every ConcertFragment created, so a second switch to the concert screen would
        // push the count above one.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof ConcertFragment) {
                    concertScreens.incrementAndGet();
                }
            }
        }, false);
        activity.goToConcertScreen();
        idle();
        WaitForConcertFragment waitScreen = (WaitForConcertFragment) shownFragment(activity);
        // One tick at zero and one below zero both end the wait; the count of one checks that only
        // a single concert screen gets created.
        waitScreen.onTick(0, 0, 0, 0, 0);
        waitScreen.onTick(-1000, 0, 0, 0, 0);
        idle();
        assertTrue(shownFragment(activity) instanceof ConcertFragment);
        assertEquals(1, concertScreens.get());
    }

    @Test
    public void signalFillsScreenAndBlinks() {
        // Colour and blink extras in the form the concert controls send them.
        Intent intent = new Intent().putExtra("color", "#4CAF50").putExtra("blink", true);
        ConcertSignalActivity signal = Robolectric.buildActivity(ConcertSignalActivity.class, intent).setup().get();
        View screen = signal.findViewById(android.R.id.content);
        View fill = ((android.view.ViewGroup) screen).getChildAt(0);
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) fill.getBackground()).getColor());
        // Each 500 ms of looper time flips the fill between the chosen colour and black, giving
        // green, then black, then green.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.BLACK, ((ColorDrawable) fill.getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) fill.getBackground()).getColor());
        signal.onBackPressed();
        assertTrue(signal.isFinishing());
    }
}
