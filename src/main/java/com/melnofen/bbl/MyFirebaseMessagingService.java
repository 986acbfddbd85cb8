/*
 * Receives Firebase Cloud Messaging events. A new registration token is only logged. Each incoming
 * message has its data map logged as JSON and, when it carries a notification part, is posted as a
 * system notification. On Android O and later, the "BlackBoard" channel is set up with high
 * importance, a red light and vibration on every message before anything is posted.
 */
package com.melnofen.bbl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        Log.e("NEW_TOKEN",s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> map = remoteMessage.getData();

        // Copies the data map's entries so the whole payload can be logged in a single line.
        JSONObject json = new JSONObject(map);
        Log.e("JSON_OBJECT",json.toString());
        // Off for 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
        long[] pattern = {0, 1000, 500, 1000};

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("BlackBoard", "Black Board Notifications", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(pattern);
            notificationChannel.enableVibration(true);
            // Creating a channel that already exists with the same id does not duplicate it, so
            // repeating this on every message is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A message that carries only data has no notification part to show.
        if (remoteMessage.getNotification() == null)
            return;

        // The channel id must match the one created above for the notification to appear on
        // Android O and later.
        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(this,"BlackBoard");
        notificationBuilder.setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent)).setContentTitle(getString(R.string.app_name))
                .setContentText(remoteMessage.getNotification().getBody())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true);

        // Every notification uses id 1000, so a new message replaces the one still showing rather
        // than stacking.
        notificationManager.notify(1000, notificationBuilder.build());
    }

}
