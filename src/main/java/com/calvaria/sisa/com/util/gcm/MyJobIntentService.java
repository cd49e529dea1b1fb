/*
 * Handles work queued by GcmBroadcastReceiver. onHandleWork posts a notification built from the
 * intent's URL-encoded "msg" extra, then opens the Push_Alarm screen. While Variable.IS_RUNNING is
 * false, the static sWakeLock is acquired before this work and released after it. The public
 * static msg and id fields are overwritten by each message.
 */
package com.calvaria.sisa.com.util.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.PelmeRa.UCat.Push_Alarm;
import com.PelmeRa.UCat.R;
import com.PelmeRa.UCat.values.Variable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * [GCM] 수신된 Push 메시지로 알림을 표시하고 Push_Alarm 화면을 띄운다.
 */
public class MyJobIntentService extends JobIntentService {
    public static String msg;
    public static int id;
    private static PowerManager.WakeLock sWakeLock;
    private static final Object LOCK = MyJobIntentService.class;

    @Override
    protected void onHandleWork(Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a wake lock for us at this point, so we can just go.
        Log.i("casper", "2");
        if(intent != null) {
            if(!Variable.IS_RUNNING)
            {
                WakeLock(this);
            }
            generateNotification(this, intent, System.currentTimeMillis());
            if(!Variable.IS_RUNNING)
            {
                WakeRelease();
            }
        }
        else
            Toast.makeText(this, "intent is null", Toast.LENGTH_LONG).show();
    }

    /**
     * The wake lock is created once, under LOCK, and reused by later calls. Wake locks are
     * reference-counted by default, so each acquire here needs its own release.
     */
    private void WakeLock(Context context) {
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
            }
        }
        sWakeLock.acquire();
    }

    private void WakeRelease() {
        synchronized (LOCK) {
            if (sWakeLock != null)
                sWakeLock.release();
        }
    }

    private static void generateNotification(Context context, Intent intent, long when) {

        int icon = R.drawable.icon;
        CharSequence tickerText = context.getString(R.string.push);
        // Casting the millisecond timestamp to int keeps its low 32 bits. Messages that arrive at
        // different moments therefore usually get distinct IDs and appear as separate
        // notifications.
        id = (int)when;
        msg = intent.getStringExtra("msg");

        // A "+" becomes a space and %XX sequences are decoded as UTF-8. A missing extra throws
        // NullPointerException and leaves msg null. A malformed escape, such as a trailing "%",
        // throws IllegalArgumentException and leaves the raw text in msg.
        try {
            msg = URLDecoder.decode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException | NullPointerException e1) {
            Log.e("casper", e1.toString());
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, msg, when);
        String packageName = context.getApplicationContext().getPackageName();
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent2 = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped. The defaults add the
        // system's default sound and vibration.
        int optvalue = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.flags = optvalue;
        optvalue = notification.defaults | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.defaults = optvalue;
        notification.contentIntent = intent2;

        try {
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            Log.e("casper", e.toString());
        }finally{

            // Because this runs in finally, Push_Alarm opens even when notify throws.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context is a service, not an activity.
            Intent intent3 = new Intent(context, Push_Alarm.class);
            intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent3);

        }
    }
}
