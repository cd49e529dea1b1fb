package com.PelmeRa.UCat;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.PelmeRa.UCat.views.BaseActivity;

/**
 * Withdrawal screen, started from Settings: id, name, password and a reason.
 */
public class SecessionActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secession_layout);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
		}
	}
}
