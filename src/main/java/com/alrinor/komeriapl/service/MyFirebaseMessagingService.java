/*
 * Turns Firebase Cloud Messaging data payloads into notifications that open WebActivity when
 * tapped, and forwards each new device token to WebRepository. Every message's msgId, lUrl,
 * message and title keys are read from the data map. When msgId is present, the title is the app
 * name and msgId becomes the notification id. Otherwise the title key is used and the id is 0. On
 * Android 8.0 and later a channel is created before every build.
 */
package com.alrinor.komeriapl.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrinor.komeriapl.R;
import com.alrinor.komeriapl.data.WebRepository;
import com.alrinor.komeriapl.data.remote.ApiHelper;
import com.alrinor.komeriapl.ui.web.WebActivity;
import com.alrinor.komeriapl.util.AppUtility;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "onMessageReceived" + ": " + remoteMessage.toString());


        Context appContext = getApplicationContext();

        Map<String, String> mapData = remoteMessage.getData();
        Log.d(TAG, "MapData: " + mapData);

        // Channels exist only from API 26, where a notification without a valid channel is not
        // shown, so the builder choice splits on that level.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = getBuilder(mNotificationManager);
        } else {
            builder = getBuilder();
        }
        String notiId = mapData.get("msgId");
        Log.e(TAG, "onMessageID: " + notiId);
        String lineUrl = mapData.get("lUrl");
        String notiBody = mapData.get("message");
        Log.e(TAG, "onMessageBody: " + notiBody);
        String notiTitle = mapData.get("title");
        Log.e(TAG, "onMessageTitle: " + notiTitle);


        Intent notificationIntent = new Intent(this, WebActivity.class);
        // Extras are ignored when matching PendingIntents, so FLAG_UPDATE_CURRENT hands a match the
        // new extras. The type is what tells these intents apart.
        notificationIntent.setType(notiId);
        if (lineUrl != null) {
            notificationIntent.putExtra("lUrl", lineUrl);
        }
        // FLAG_IMMUTABLE is required when targeting Android 12 or later, which rejects a
        // PendingIntent that declares neither mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (notiId != null) {
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(notiBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notiBody))
                    .setTicker(notiBody)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);
            Log.e(TAG, "onMessageUe: ");
            // msgId must parse as a decimal int, or NumberFormatException is thrown and nothing is
            // posted. Posting again with the same id replaces the shown notification.
            mNotificationManager.notify(Integer.parseInt(notiId), builder.build());

        } else {
            // Here the title comes from the data's title key and may be null. PRIORITY_MAX in both
            // branches only matters before Android 8.0; from then on the channel's importance
            // decides.
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(notiTitle)
                    .setContentText(notiBody)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notiBody))
                    .setTicker(notiBody)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);

            Log.e(TAG, "onMessageSita: ");

            notificationIntent.setAction("com.google.firebase.MESSAGING_EVENT");

            // Every message lacking msgId uses id 0, so each one replaces the previous such
            // notification still shown.
            mNotificationManager.notify(0, builder.build());
        }


    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
        // The repository is fetched with a fixed base URL each time a token arrives, and
        // registerFcmToken receives the new token.
        WebRepository webRepository = WebRepository.getInstance(ApiHelper.getAlrinorApi("https://203.0.113.10/Smt/"));
        webRepository.registerFcmToken(token);
        super.onNewToken(token);
    }


    // 通知用関数
    private NotificationCompat.Builder getBuilder(NotificationManager mNotificationManager) {
        // The app name serves as the channel id, so every call reuses one channel. Recreating an
        // existing channel does not change its importance or vibration, which the user controls
        // after first creation.
        String id = AppUtility.getAppName();
        String name = getString(R.string.notification_channel_name);
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        mNotificationManager.createNotificationChannel(channel);
        return new NotificationCompat.Builder(this, id);
    }

    // OS8以前用の古い通知関数
    private NotificationCompat.Builder getBuilder() {
        // This single-argument constructor is deprecated, and it is reached only below API 26,
        // where channels do not exist.
        return new NotificationCompat.Builder(this);
    }
}
