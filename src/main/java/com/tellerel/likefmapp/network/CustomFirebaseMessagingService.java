/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the message text, title and optional url from the data map, gets a title and a tap intent from
 * the two helpers, and posts the result under one fixed notification id.
 */
package com.tellerel.likefmapp.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A fixed id means each new message replaces the notification currently shown instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final String TAG_MESSAGE = "message";
    private static final String TAG_URL = "url";
    private static final String TAG_TITLE = "title";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> dataMap = remoteMessage.getData();
        String message = dataMap.get(TAG_MESSAGE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                getNotificationIntent(dataMap), PendingIntent.FLAG_UPDATE_CURRENT);
        // A null message leaves the text and expanded text empty; DEFAULT_ALL turns on the default
        // sound, vibration and lights, and auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.blue))
                .setContentTitle(getNotificationTitle(dataMap))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Uses the data map's title, falling back to the app name when the key is absent.
     */
    private String getNotificationTitle(Map<String, String> dataMap) {
        String title = dataMap.get(TAG_TITLE);
        if (title == null) {
            title = getString(R.string.app_name);
        }
        return title;
    }

    /**
     * Without a url the tap opens SplashScreenActivity the way a launcher start would; with one,
     * it asks the system to view that URI, so any app that handles its scheme can open it.
     */
    private Intent getNotificationIntent(Map<String, String> dataMap) {
        Intent intent;
        String urlStr = dataMap.get(TAG_URL);
        if (urlStr == null) {
            intent = new Intent(this, SplashScreenActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        }
        return intent;
    }

}
