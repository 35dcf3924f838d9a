/*
 * Exercises the line-up screen: listing three artists, previewing a track, reordering rows by
 * drag, sending, the done screen with sharing, and reopening after recreation. It also covers the
 * error toasts on sending, and the empty-list and retry states on loading. openLineUp launches the
 * app and opens the screen, drag fakes a down, move and up touch sequence on the rows container,
 * and rowText reads a row's text. Results are checked on views, on toasts and on the server's
 * saved line-ups, which are keyed by the device id set in AppDriver.
 */
package com.tellerel.likefmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.fragments.LineUpDoneFragment;
import com.tellerel.likefmapp.viewmodel.fragments.StartFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class LineUpTest extends AppDriver {

    @Test
    public void formDragPlaySendAndShareLineUp() throws Exception {
        MainActivity activity = openLineUp();
        ViewGroup rows = activity.findViewById(R.id.line_up_container);
        // The second row is expected to show no play button.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.play_stop_track).getVisibility());

        // ShadowMediaPlayer needs media info registered for a data source before it plays it;
        // 60000 is the duration in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://radio-app.example/media/track1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageButton play = rows.getChildAt(0).findViewById(R.id.play_stop_track);
        play.performClick();
        idle();
        assertTrue(activity.player.isPlaying());
        assertEquals(R.drawable.line_up_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The second click stops playback and switches the icon back to play.
        play.performClick();
        assertEquals(R.drawable.line_up_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Dragging row 0 onto row 1 swaps them: the artist from row 1 now comes first, and serial
        // numbers follow the new positions starting at 1.
        drag(rows, 0, 1);
        assertEquals("Ночной экспресс", rowText(rows, 0, R.id.artist_name));
        assertEquals("1", rowText(rows, 0, R.id.serial_number));
        assertEquals("2", rowText(rows, 1, R.id.serial_number));
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.track_title)).setText("Трек " + (i + 1));
        }
        activity.findViewById(R.id.send_line_up).performClick();
        waitUntil(() -> shownFragment(activity) instanceof LineUpDoneFragment);
        // The server stores artist ids in the new order, so after the swap the first entry is 2
        // and the second is 1.
        assertEquals("2", backend.lineUps().get("device-1").get(0).getAsJsonObject().get("artist").getAsString());
        assertEquals("1", backend.lineUps().get("device-1").get(1).getAsJsonObject().get("artist").getAsString());

        ViewGroup doneRows = activity.findViewById(R.id.line_up_container);
        waitUntil(() -> doneRows.getChildCount() == 3);
        ((LineUpDoneFragment) shownFragment(activity)).onChange(null);
        assertEquals(3, doneRows.getChildCount());
        assertEquals("Ночной экспресс", rowText(doneRows, 0, R.id.artist_name));
        activity.findViewById(R.id.share_line_up).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text lists each row as position, artist and track title, in the reordered
        // order.
        assertEquals("Мой лайн-ап:\n1. Ночной экспресс - Трек 1\n2. Звёздный дуэт - Трек 2\n3. Северное сияние - Трек 3",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // After recreation the screen comes back with three rows, Back leads to the start screen,
        // and form_line_up then opens the done screen because a line-up was sent.
        controller.recreate();
        MainActivity recreated = controller.get();
        waitUntil(() -> ((ViewGroup) recreated.findViewById(R.id.line_up_container)).getChildCount() == 3);
        recreated.onBackPressed();
        idle();
        assertTrue(shownFragment(recreated) instanceof StartFragment);
        recreated.findViewById(R.id.form_line_up).performClick();
        idle();
        assertTrue(shownFragment(recreated) instanceof LineUpDoneFragment);
    }

    @Test
    public void sendAnswersReachTheUser() throws Exception {
        openLineUp();
        controller.recreate();
        MainActivity activity = controller.get();
        ViewGroup rows = activity.findViewById(R.id.line_up_container);
        waitUntil(() -> rows.getChildCount() == 3);
        // Playing the third row's track is expected to give the radio_failed toast.
        rows.getChildAt(2).findViewById(R.id.play_stop_track).performClick();
        assertEquals(activity.getString(R.string.radio_failed), ShadowToast.getTextOfLatestToast());

        // Sending with empty track titles is refused with line_up_track_empty.
        activity.findViewById(R.id.send_line_up).performClick();
        waitUntil(() -> activity.getString(R.string.line_up_track_empty).equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 3; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.track_title)).setText("Трек");
        }
        // An entry already stored under device-1 makes the server report the line-up as already
        // sent.
        backend.lineUps().put("device-1", new JsonArray());
        activity.findViewById(R.id.send_line_up).performClick();
        waitUntil(() -> activity.getString(R.string.line_up_already_send).equals(ShadowToast.getTextOfLatestToast()));
        backend.stop();
        activity.findViewById(R.id.send_line_up).performClick();
        waitUntil(() -> activity.getString(R.string.failed_to_send).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loadsArtistsWhenNoneAreCachedWithRetry() throws Exception {
        // Keeps the artist list so it can be put back later, and empties it for this launch.
        JsonArray artists = backend.data().getAsJsonArray("artists");
        backend.data().add("artists", new JsonArray());
        MainActivity activity = launch();
        activity.findViewById(R.id.form_line_up).performClick();
        waitUntil(() -> activity.getString(R.string.no_line_up_artists).equals(text(activity, R.id.error_message)));

        // Retry with the server down shows failed_to_load with the error section visible and the
        // progress bar hidden; retry after the server returns with the artists restored lists
        // three rows.
        int port = backend.getPort();
        backend.stop();
        activity.findViewById(R.id.retry).performClick();
        waitUntil(() -> activity.getString(R.string.failed_to_load).equals(text(activity, R.id.error_message)));
        waitUntil(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_section).getVisibility());

        backend = startBackend(port);
        backend.data().add("artists", artists);
        activity.findViewById(R.id.retry).performClick();
        waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.line_up_container)).getChildCount() == 3);
    }

    private MainActivity openLineUp() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.form_line_up).performClick();
        idle();
        ViewGroup rows = activity.findViewById(R.id.line_up_container);
        // Waits both for the three rows and for the container to become visible, so callers can
        // touch the rows at once.
        waitUntil(() -> rows.getChildCount() == 3 && rows.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void drag(ViewGroup rows, int from, int to) {
        // Touches at the anchor's horizontal centre and the source row's vertical centre, then
        // moves by the gap between the two rows' tops: if row 0 spans 0 to 100 and row 1 starts at
        // 100, the touch goes from y 50 to y 150.
        float x = rows.getChildAt(from).findViewById(R.id.anchor).getWidth() / 2f;
        float y = rows.getChildAt(from).getTop() + rows.getChildAt(from).getHeight() / 2f;
        float distance = rows.getChildAt(to).getTop() - rows.getChildAt(from).getTop();
        long time = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    private static String rowText(ViewGroup rows, int row, int id) {
        return ((android.widget.TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
