/*
 * Covers the radio toggle in the options menu, the usage log sent when MainActivity stops, and
 * push messages turned into notifications. The radio test registers stream media with
 * ShadowMediaPlayer. The log test stops and restarts the server around the shared controller's
 * lifecycle calls. The push test calls CustomFirebaseMessagingService.onMessageReceived directly
 * and reads the posted notification back from the NotificationManager shadow.
 */
package com.tellerel.likefmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;

import com.google.firebase.messaging.RemoteMessage;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.network.CustomFirebaseMessagingService;
import com.tellerel.likefmapp.viewmodel.MainActivity;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

public class RadioLogPushTest extends AppDriver {

    @Test
    public void radioTogglesTheStation() throws Exception {
        // The stream URL is registered with ShadowMediaPlayer before playing; 600000 is the
        // duration in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://101.ru/stream/219.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_radio);
        waitUntil(() -> activity.player.isPlaying());
        // A fresh MenuBuilder is filled through the activity's own menu callbacks, so the title
        // the activity sets while playing can be read.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.radio_off), menu.findItem(R.id.action_radio).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_radio);
        assertFalse(activity.player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.player).getState());

        // Without radio_stream_url in the server data, the next toggle is expected to fail with
        // radio_failed and leave the player stopped.
        backend.data().remove("radio_stream_url");
        shadowOf(activity).clickMenuItem(R.id.action_radio);
        waitUntil(() -> activity.getString(R.string.radio_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void usageLogIsSentWhenTheAppStopsAndKeptWhenSendingFails() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.buy_ticket).performClick();
        int port = backend.getPort();
        backend.stop();
        // Stopping while the server is down keeps the buy_ticket entry in sLogItems; the sleep and
        // idle give the failed send time to report back.
        controller.pause().stop();
        Thread.sleep(500);
        idle();
        assertEquals("buy_ticket", DataManager.sLogItems.get(0).getEvent());

        backend = startBackend(port);
        // Restart, resume and a second stop send the kept log; the list empties, and the server
        // records the element and a screen number of 1.
        controller.restart().resume().pause().stop();
        waitUntil(() -> DataManager.sLogItems.isEmpty());
        assertEquals("buy_ticket", backend.logItems().get(0).get("element").getAsString());
        assertEquals(1, backend.logItems().get(0).get("screen").getAsInt());
    }

    @Test
    public void pushMessageShowsNotificationThatOpensItsUrlOrTheApp() {
        CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Концерт");
        data.put("message", "Скоро начало");
        data.put("url", "http://radio-app.example/news/");
        // The title and message become the notification's text, and the url becomes an ACTION_VIEW
        // tap intent.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Концерт", shadowOf(notification).getContentTitle().toString());
        assertEquals("Скоро начало", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://radio-app.example/news/", tap.getDataString());

        // Without title and url, the notification title falls back to app_name and the tap opens
        // SplashScreenActivity as a launcher intent.
        data.remove("title");
        data.remove("url");
        service.onMessageReceived(new RemoteMessage(data));
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
