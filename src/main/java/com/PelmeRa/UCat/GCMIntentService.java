/*
 * Turns each incoming push intent into a status-bar notification and then opens Push_Alarm.
 * onHandleIntent runs on the IntentService worker thread and, when Variable.IS_RUNNING is false,
 * holds a partial wake lock around the work so the CPU stays on. generateNotification leaves the
 * decoded message and notification id in the public static fields msg and id.
 */
package com.PelmeRa.UCat;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.PelmeRa.UCat.values.Variable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends IntentService {
	public static String msg ;
	public static int id; 
	
	private final static Object LOCK = GCMIntentService.class;
    /**
     * One lock shared by all instances, created lazily under LOCK so concurrent calls cannot
     * create two.
     */
    private static PowerManager.WakeLock sWakeLock;
    
    private void WakeLock(Context context){
		synchronized(LOCK)
		{
			if (sWakeLock == null)
			{
				PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}

		sWakeLock.acquire();
    }
    private void WakeRelease(){
		synchronized(LOCK) 
		{
			if (sWakeLock != null) sWakeLock.release();
		}
    }
    

	public GCMIntentService() {
		super("GCMIntentService");
	}

	public GCMIntentService(String name) {
		super(name);
	}
				
	private static void generateNotification(Context context, Intent intent, long when) {
		int icon = R.drawable.icon;
		CharSequence title = context.getString(R.string.push);
		
		String text = "";
		
		// Keeps the low 32 bits of the current time in milliseconds, so each push normally gets a
		// new id and does not replace an earlier notification.
		id = (int)when;
		
		msg = intent.getStringExtra("msg");
		try{
			// The message arrives URL-encoded; if it is missing (NullPointerException) or has a
			// malformed escape, the error is logged and msg keeps its raw value.
			msg = URLDecoder.decode(msg,"UTF-8");
		} catch(UnsupportedEncodingException e){
			e.printStackTrace();
		} catch(IllegalArgumentException | NullPointerException e){
			Log.e("devtag", e.toString());
		}
		
		text = msg;
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, text, when);
		
		String packageName = context.getApplicationContext().getPackageName();
		
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
		// PendingIntent, updated each time; tapping opens the app's launcher activity.
		notification.contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		
		try {
			notificationManager.notify(id, notification);
		} catch (Exception e) {
			Log.e("devtag", e.toString());
		} finally {
			// Runs even if notify throws; NEW_TASK is needed to start an activity from a service
			// context.
			Intent intent_ = new Intent(context, Push_Alarm.class);
			intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent_);    
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("devtag","2");
    	if (intent != null){
			if (!Variable.IS_RUNNING)   WakeLock(this);		
    		
    		generateNotification(this, intent, System.currentTimeMillis());
    		
    		if (!Variable.IS_RUNNING) 	WakeRelease();
    	}
    	else{
    		Toast.makeText(this, "intent is null", Toast.LENGTH_LONG).show();
    	}
	}
}
