/*
 * Turns incoming Firebase data messages into a local notification that opens IntroActivity when
 * tapped. On Android 8.0 and later, creatchannel has to run before the first message arrives,
 * because sendNotification posts to the "U-CAT" channel. onMessageReceived hands the payload's
 * "title" and "body" to sendNotification. That method converts escaped line breaks in the body and
 * posts under one fixed ID.
 */
package com.calvaria.sisa.com.util.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.PelmeRa.UCat.IntroActivity;
import com.PelmeRa.UCat.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String channelId = "U-CAT";
    private static final String channelName = "CAT";
    private static final String TAG = "MyFirebaseMsgService";
    private static Integer badge_count = 0;
    /**
     * Does nothing below Android 8.0, where channels do not exist. On later versions it registers
     * the channel with default importance and launcher badges turned off.
     */
    public static void creatchannel(final Context context) {         // 채널 생성
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            MyFirebaseMessagingService.getManager(context).createNotificationChannel(channel);   // NM에서 채널 생성
        }
    }

    private static NotificationManager getManager(final Context context){           // NM 생성자
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages that carry a data payload produce a notification. A missing "title" or
        // "body" key reaches sendNotification as null.
        if(remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }
        remoteMessage.getNotification();
    }

    private void sendNotification(String messageTitle,String messageBody) {
        long when = System.currentTimeMillis();

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE is required from Android 12 onward, where a PendingIntent must declare
        // whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Turns the literal escape text \r\n, \n and \r into real line breaks. The pair is
        // replaced first so it becomes one break. A body that is null is left as it is.
        if (messageBody != null) {
            messageBody = messageBody.replace("\\r\\n","\r\n");
            messageBody = messageBody.replace("\\n","\n");
            messageBody = messageBody.replace("\\r","\r");
        }

        NotificationCompat.Builder mNotifyBuilder;

        // Android 8.0 이상: 알림음 지정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId) // builder 생성
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setContentTitle(messageTitle)  // title of notification
                    .setContentText(messageBody)    // body message
                    .setAutoCancel(true)            // clear notification after click
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);
        }
        // 그 외: 알림음 지정
        else {
            // Below Android 8.0, NotificationCompat ignores the channel ID, so this branch builds
            // the same notification as the one above. Here setSound decides what plays; on 8.0 and
            // later, the channel's own sound settings decide instead.
            mNotifyBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channelId) // builder 생성
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                    .setContentTitle(messageTitle)  // title of notification
                    .setContentText(messageBody)    // body message
                    .setAutoCancel(true)            // clear notification after click
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent);
        }


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses ID 0, so a new notification replaces the one already shown instead of
        // adding another.
        mNotificationManager.notify(0, mNotifyBuilder.build());
    }
}
