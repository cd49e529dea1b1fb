/*
 * Acts as a pass-through target for a tapped notification. On resume, it cancels the notification
 * whose id arrives in the BTNT_ID extra, starts the app's launch activity with CLEAR_TOP, and
 * finishes itself. It also has helpers that count the activities in a running task for a package
 * and read or write values in a private preferences file opened in onCreate.
 */
package com.PelmeRa.UCat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

public class Push_Noti extends Activity {
    String msg;
    String eng_word;
    int btnt_id;
    public SharedPreferences prefs;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

    }

    @Override
    public void onResume(){
        super.onResume();
        // A missing extras bundle or a failed cancel is swallowed, so the launch below still
        // happens.
        try{
            Bundle bundle = getIntent().getExtras();
            btnt_id = bundle.getInt("BTNT_ID");
            msg = bundle.getString("msg");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(btnt_id);
        } catch (Exception e) {
        }

        String pname = getApplicationContext().getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(pname);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    public void OnDestory(){

        super.onDestroy();

    }


    /**
     * getRunningTasks(10000) returns up to 10000 tasks. The first task whose top activity's
     * package name contains packageName as a substring supplies its activity count; if none
     * matches, the result is 0. On newer Android versions, this call reports only the caller's own
     * tasks.
     */
    public static int getTaskPackageNameCount(Context context, String packageName){

        ActivityManager activityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks( 10000 );
        int taskSize = list.size();
        for ( int j = 0; j < taskSize; j++ ) {
            if (list.get(j).topActivity.getPackageName().indexOf(packageName) != -1) {
                return list.get(j).numActivities;
            }
        }
        return 0;
    }



    public String readSPrefs(String key){
        String val=prefs.getString(key, null);
        return val; //value가 없을 경우 null반환
    }

    public int readPrefs(String key){
        int val=prefs.getInt(key, 0);
        return val; //value가 없을 경우 0반환
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void writePrefs(String key, int value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
