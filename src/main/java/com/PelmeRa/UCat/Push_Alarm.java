/*
 * Shows a push message as a custom dialog over a bare activity. On the positive choice, it cancels
 * the notification and brings up the app's launch screen. The notification id and text are read on
 * every resume from static fields of MyJobIntentService, so they reflect whatever is stored there
 * at that moment. Back presses and outside taps cannot cancel the dialog, and both buttons dismiss
 * it and finish the activity.
 */
package com.PelmeRa.UCat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.gcm.MyJobIntentService;

public class Push_Alarm extends Activity {
	private static final String LOG_TAG = "AlarmDialog.class";
	public static Activity activity;
	TextView text_han, text_eng;
	Button btn_start, btn_cancel;
	int btnt_id;
	String msg;

	Typeface typeface;

	private AlertDialog.Builder alBuilder;
	private AlertDialog alert;

	private AlertdialogStyle style;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Read in onResume rather than onCreate, so a resumed instance shows the current id
			// and message. Any earlier dialog is dismissed first, so only one is on screen.
			btnt_id = MyJobIntentService.id;
			msg = MyJobIntentService.msg;
			Log.i("pushtag", btnt_id + ";;;" + msg);

			// 중복시 초기화
			if (style != null)
				style.dismiss();

			// Dialog 본문내용 설정
			style = new AlertdialogStyle(Push_Alarm.this, msg, true, true, false);
			// Positive Button 이벤트
			style.setPositiveBtn("実行", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(btnt_id);
					} catch (Exception e) {
						Log.e("pushtag", "devuser : " + e.toString());
					} finally {
						// 메인 액티비티 실행
						String pname = getApplicationContext().getPackageName();
						// Placed in finally, so the app is launched even if cancelling the
						// notification throws. FLAG_ACTIVITY_CLEAR_TOP removes activities above
						// the launch activity when it is already in the task.
						Intent intent = getPackageManager().getLaunchIntentForPackage(pname);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						// 다이얼로그 종료
						style.dismiss();
						finish();
					}
				}
			});
			// Negative Button 이벤트
			style.setNegativeBtn("キャンセル", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 다이얼로그 종료
					style.dismiss();
					finish();
				}
			});
			// 뒤로가기, 영역 밖 영역 터치 시 다이얼로그 종료 설정
			style.setCancelable(false);
			// 다이얼로그 보이기
			style.show();

		} catch (Exception e) {
			// A failure during setup is only logged, leaving the activity open with no dialog.
			YBMLog.e(this, LOG_TAG, "onCreate : " + e.toString());
		}

	}

	public void OnDestory() {

		super.onDestroy();
		finish();
		System.gc();
	}

}
