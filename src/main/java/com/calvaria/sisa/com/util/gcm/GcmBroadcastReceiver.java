package com.calvaria.sisa.com.util.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * [GCM] Push 메시지 수신 후 MyJobIntentService 에 작업을 넘긴다.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent)
	{
        // Job ID 1000 must stay the same for every enqueue to this service.
        MyJobIntentService.enqueueWork(context, MyJobIntentService.class, 1000, intent);
	}

}
