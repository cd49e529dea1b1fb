/*
 * Entry screen that gates the app on the phone-state permission. If the permission is already
 * granted it opens LoginActivity at once; otherwise it waits for a button tap to request it. The
 * Permission callback then either continues to LoginActivity or closes the screen. The screen also
 * sizes its layout from the display dimensions and applies a font loaded from the app's external
 * files directory.
 */
package com.PelmeRa.UCat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.Permission;
import com.calvaria.sisa.com.util.modGlobal;

public class activity_Access extends Activity implements Permission.PermissionResponse{
	DisplayMetrics dm;
	LinearLayout.LayoutParams containerParams = null;
	Permission permission;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_access);

		dm = getApplicationContext().getResources().getDisplayMetrics();
		// The width is the screen width divided by 1.16129, so 1080 px gives 930 px. The button
		// height set below is the screen height divided by 15.5789, so 1920 px gives 123 px.
		containerParams = new LinearLayout.LayoutParams((int)((double)dm.widthPixels/1.16129), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		findViewById(R.id.layoutPermission).setLayoutParams(containerParams);
		containerParams = new LinearLayout.LayoutParams((int)((double)dm.widthPixels/1.16129), (int)((double)dm.heightPixels/15.5789), 0);	
		findViewById(R.id.btnAccessAuthority).setLayoutParams(containerParams);

		setFont();

		// Both SDK branches build the same single-entry list holding READ_PHONE_STATE.
		if(Build.VERSION.SDK_INT >= 33) {
			// 권한이 필요한 항목
			permission = new Permission(this,
					new String[]{
							Manifest.permission.READ_PHONE_STATE}
					, this);
		}else{
			permission = new Permission(this,
					new String[]{
							Manifest.permission.READ_PHONE_STATE,}
					, this);
		}

		try{
			// 권한 체크 시작
			if(permission.isPermission(Build.VERSION.SDK_INT >= 33 ?
							new String[]{Manifest.permission.READ_PHONE_STATE} :
							new String[]{Manifest.permission.READ_PHONE_STATE})) {
				nextActivity();
			}else{
				// The button only gets a listener when the permission is missing. Tapping it
				// requests the permission through Permission.checkPermission, and the result
				// arrives in Permission(check, pfr).
				findViewById(R.id.btnAccessAuthority).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							permission.checkPermission(null, true);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any exception while checking shows a dialog that cannot be cancelled, and its
			// confirm button closes the screen, so the user cannot go on past it.
			final AlertdialogStyle alert = new AlertdialogStyle(activity_Access.this, "관리자에게 문의바랍니다.", true, false, false);
			alert.setPositiveBtn("확인", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			alert.setCancelable(false);
			alert.show();
		}
	}
	

	/**
	 * 폰트설정
	 */
	private void setFont(){
		try{
			// Fonts are looked up under /ybm/font/ in the first external files directory. The
			// typeface is set only when modGlobal.fontSet returns true, and any failure leaves the
			// shared Variable.fontTypeface null.
			String strFontDir = getExternalFilesDirs("")[0].toString() + "/ybm/font/";

			if(modGlobal.fontSet(activity_Access.this, strFontDir, "RixMGoM", 3)){
				Variable.fontTypeface = Typeface.createFromFile(strFontDir + "RixMGoM.ttf");

				((TextView)findViewById(R.id.txtInfo)).setTypeface(Variable.fontTypeface);
				((TextView)findViewById(R.id.txtDefaultAccess)).setTypeface(Variable.fontTypeface);
				((TextView)findViewById(R.id.txtDefaultAccessMsg1)).setTypeface(Variable.fontTypeface);
				((TextView)findViewById(R.id.txtAccessChangeInfo)).setTypeface(Variable.fontTypeface);
				((TextView)findViewById(R.id.txtAccessChangeMsg)).setTypeface(Variable.fontTypeface);
				((TextView)findViewById(R.id.txtAccessAuthority)).setTypeface(Variable.fontTypeface);
			}
		}catch (Exception e){
			e.printStackTrace();
			Variable.fontTypeface = null;
		}
	}
	/**
	 * 다음화면 이동
	 */
	public void nextActivity(){
		Intent intent = new Intent(activity_Access.this, LoginActivity.class);
		startActivity(intent);
		// finish() removes this screen from the back stack, so pressing Back from the login screen
		// does not return here.
		finish();
	}


	@Override
	public void Permission(boolean check, boolean pfr) {
		// A denial closes the screen instead of leaving the request button active.
		if(check){
			nextActivity();
		}else{
			finish();
		}
	}
}
