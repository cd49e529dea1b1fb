/*
 * Handles Firebase Cloud Messaging for the app: it keeps the latest registration token in
 * GCMRegister.regid, turns data messages carrying title and body into a system notification, and
 * offers creatchannel, which IntroActivity calls on API 26+ before opening LoginActivity. Tapping
 * a notification reopens IntroActivity, so the startup checks run again.
 */
package com.PelmeRa.UCat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvaria.sisa.com.util.gcm.GCMRegister;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static Integer badge_count = 0;
	private static final String TAG = "MyFirebaseMsgService";
	/**
	 * Used both when creating the channel and in the builder; on API 26+ a notification shows only
	 * if the two ids match.
	 */
	private static final String channelId = "U-CAT";
	private static final String channelName = "CAT";

	public static void creatchannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT); //IMPORTANCE_HIGH,IMPORTANCE_DEFAULT 등 소리 유발 시
			mChannel.setShowBadge(false); // 알림이 오면 배지가 안나옴
			getManager(context).createNotificationChannel(mChannel);// 채널 등록
		}
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onNewToken(@NonNull String token) {
		super.onNewToken(token);
		// Held in a static field, so the value lasts only as long as the process.
		GCMRegister.regid = token;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only the data payload is read; a message with no data entries posts nothing here.
		if (remoteMessage.getData().size() > 0) {
			String title = remoteMessage.getData().get("title");
			String body = remoteMessage.getData().get("body");
			sendNotification(title, body);
		}
		remoteMessage.getNotification();
	}

	private void sendNotification(String title, String message) {
		long time = System.currentTimeMillis();
		Intent intent = new Intent(this, IntroActivity.class);
		// CLEAR_TOP drops activities above an existing IntroActivity; request code 0 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent, and FLAG_IMMUTABLE is required when
		// targeting API 31+.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri soundUri = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// 이스케이프된 줄바꿈 문자를 실제 줄바꿈으로 바꾼다.
		String nMessage = (message == null ? "" : message).replace("\\r\\n", "\r\n");
		// Example: a body holding a, backslash, n, b becomes a and b on two lines; a null body
		// becomes empty text.
		nMessage = nMessage.replace("\\n", "\n");
		nMessage = nMessage.replace("\\r", "\r");

		NotificationCompat.Builder noBuilder;

		// NotificationCompat ignores the channel id below API 26, so the same builder setup works
		// on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			noBuilder = new NotificationCompat.Builder(this,channelId)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
					.setContentTitle(title)
					.setContentText(nMessage)
					.setAutoCancel(true)
					.setSound(soundUri)	// 소리 유발
					.setContentIntent(pendingIntent);
		} else {

			noBuilder = new NotificationCompat.Builder(this,channelId)
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
					.setContentTitle(title)
					.setContentText(nMessage)
					.setAutoCancel(true)
					.setSound(soundUri)
					.setContentIntent(pendingIntent);
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(0, noBuilder.build());
	}
}
