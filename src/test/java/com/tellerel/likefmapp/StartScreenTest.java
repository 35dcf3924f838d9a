/*
 * Robolectric tests of the start screen, run through launch(), waitUntil() and idle() from
 * AppDriver. They cover its colours and date, the artist pager and copying the hash tags, and the
 * countdown to the concert. They also check the Russian plural labels of TimerLayout and the moves
 * from the start screen to login and info and back again. Tests that need other data change
 * backend.data() before launch(), or before updateTime() in the countdown test.
 */
package com.tellerel.likefmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.fragments.InfoFragment;
import com.tellerel.likefmapp.viewmodel.fragments.LoginFragment;
import com.tellerel.likefmapp.viewmodel.fragments.StartFragment;
import com.tellerel.likefmapp.viewmodel.views.BottomCropImageView;
import com.tellerel.likefmapp.viewmodel.views.TimerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartScreenTest extends AppDriver {

    @Test
    public void startScreenShowsSettingsPagesArtistsAndCopiesHashTags() throws Exception {
        MainActivity activity = launch();
        assertEquals(Color.parseColor("#E91E63"),
                ((ColorDrawable) activity.findViewById(R.id.buy_ticket_frame).getBackground()).getColor());
        assertEquals("12", text(activity, R.id.event_day));
        // The logo picture loads after launch() returns, so the test polls for it instead of
        // asserting at once.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.like_fm_logo)).getDrawable() != null);

        ViewPager pager = activity.findViewById(R.id.artists_pager);
        // With artists, the adapter reports Integer.MAX_VALUE pages; the empty-artists test below
        // expects 0.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        int first = pager.getCurrentItem();
        activity.findViewById(R.id.next_image).performClick();
        // One click on next moves from first to first + 1. The two clicks on previous then step
        // back twice, to first - 1.
        assertEquals(first + 1, pager.getCurrentItem());
        activity.findViewById(R.id.previous_image).performClick();
        activity.findViewById(R.id.previous_image).performClick();
        assertEquals(first - 1, pager.getCurrentItem());
        idle();
        // The first page gets a BitmapDrawable only after its picture has loaded, which needs the
        // looper to run after the paging clicks.
        waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.hash_tags).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds both tags, one per line, in this order.
        assertEquals("#likeparty\n#likefm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.st_hash_tags_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startScreenWithoutArtistsHasNoPages() throws Exception {
        // Gson's add replaces the existing artists member, so the app starts with an empty list.
        backend.data().add("artists", new JsonArray());
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.artists_pager);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(0, pager.getChildCount());
        // There is no assertion here: the test fails only if laying out a new BottomCropImageView,
        // with nothing else set on it, throws.
        new BottomCropImageView(activity).layout(0, 0, 100, 100);
    }

    @Test
    public void countdownTicksToTimerAndSubtitleUntilZero() throws Exception {
        // 3 * 86400 + 2 * 3600 + 30 = 266430 seconds gives 3 days, 2 hours, 0 minutes and 30
        // seconds. The asserts below hold as long as fewer than 30 seconds pass before they run.
        backend.data().addProperty("concert_start", Instant.now().plusSeconds(3 * 86400 + 2 * 3600 + 30).toString());
        MainActivity activity = launch();
        waitUntil(() -> activity.findViewById(R.id.timer_section).isShown());
        assertEquals("03", text(activity, R.id.days));
        // The label for 3 days takes the plural form used after 2 to 4.
        assertEquals("дня", text(activity, R.id.days_label));
        assertEquals("02", text(activity, R.id.hours));
        assertEquals("00", text(activity, R.id.minutes));

        activity.findViewById(R.id.manage_concert).performClick();
        waitUntil(() -> activity.getSupportActionBar().getSubtitle() != null);
        // Only the days, hours and minutes are checked, because the seconds keep ticking.
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().startsWith("3 д. 02:00:"));

        List<long[]> ticks = new ArrayList<>();
        // Each tick is recorded as millis, days, hours, minutes and seconds, so the last entry can
        // be compared as one array.
        activity.addTickListener((millis, days, hours, minutes, seconds) ->
                ticks.add(new long[]{millis, days, hours, minutes, seconds}));
        // A start 2 seconds away, applied by updateTime(), lets the countdown reach zero within
        // the 3 seconds that the looper is advanced below.
        backend.data().addProperty("concert_start", Instant.now().plusSeconds(2).toString());
        activity.updateTime();
        waitUntil(() -> !ticks.isEmpty());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The last tick must be all zeros. Together with the size check, this means the countdown
        // ticked at least once before it stopped at zero.
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(ticks.get(ticks.size() - 1)));
        assertTrue(ticks.size() >= 2);
    }

    @Test
    public void timerShowsPaddedNumbersAndRussianPlurals() {
        // The layout is inflated with no parent, from the application context, so no activity is
        // needed.
        TimerLayout timer = (TimerLayout) LayoutInflater.from(org.robolectric.RuntimeEnvironment.getApplication())
                .inflate(R.layout.timer, null);
        timer.setText(21, 22, 11, 5);
        // 21 takes the singular form, 22 the form for 2 to 4, and 11 and 5 the form for 5 and up.
        // Single digits are padded to two.
        assertEquals("21 день 22 часа 11 минут 05 секунд", timerText(timer));
        timer.setText(112, 3, 0, 1);
        // 112 ends in 12 and so takes the form for 5 and up; it is not cut to two digits. A count
        // of 1 takes the singular form.
        assertEquals("112 дней 03 часа 00 минут 01 секунда", timerText(timer));
        timer.setText(2, 1, 24, 14);
        // Days are padded too (2 becomes 02). 24 takes the form for 2 to 4, and 14 the form for 5
        // and up.
        assertEquals("02 дня 01 час 24 минуты 14 секунд", timerText(timer));
    }

    @Test
    public void navigationBackUpInfoAndBuyTicket() throws Exception {
        MainActivity activity = launch();
        ActionBar actionBar = activity.getSupportActionBar();
        // The action bar is hidden on the start screen and is shown only once the login screen is
        // open.
        assertTrue(!actionBar.isShowing());
        activity.findViewById(R.id.buy_ticket).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Buying a ticket opens the tickets page by sending an ACTION_VIEW intent, not inside the
        // app.
        assertEquals("http://radio-app.example/tickets/", browser.getDataString());

        activity.findViewById(R.id.manage_concert).performClick();
        idle();
        assertTrue(shownFragment(activity) instanceof LoginFragment);
        assertTrue(actionBar.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_info);
        idle();
        assertTrue(shownFragment(activity) instanceof InfoFragment);
        // On the info screen the action bar offers the up arrow that onSupportNavigateUp answers
        // below.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The info page shows the settings text held in DataManager.sSettings, loaded as UTF-8.
        assertEquals(DataManager.sSettings.getText(), page.data);
        assertEquals("UTF-8", page.encoding);
        activity.onSupportNavigateUp();
        idle();
        assertTrue(shownFragment(activity) instanceof LoginFragment);

        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof StartFragment);
        // Back from login returns to the start screen with an empty back stack. That is why the
        // next back press finishes the activity.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!actionBar.isShowing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Joins the eight timer texts in display order with single spaces. The separator is skipped
     * while the builder is still empty, so an empty first text would also drop the space before
     * the next one.
     */
    private static String timerText(TimerLayout timer) {
        int[] ids = {R.id.days, R.id.days_label, R.id.hours, R.id.hours_label,
                R.id.minutes, R.id.minutes_label, R.id.seconds, R.id.seconds_label};
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((android.widget.TextView) timer.findViewById(id)).getText());
        }
        return text.toString();
    }
}
