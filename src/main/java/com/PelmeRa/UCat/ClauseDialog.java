/*
 * Dialog with no title and a transparent window that shows the clause text in a scroll view with a
 * close button, sizing its header and scroll area from the screen height.
 */
package com.PelmeRa.UCat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ClauseDialog extends Dialog implements View.OnClickListener {
	private Context context;
	DisplayMetrics dm;
	
	public ClauseDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clause_dialog_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The display metrics are read before init because init sizes the layout from the screen
		// height.
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		init();
	}
	
	private void init() {
		// Screens up to 800 px tall use a larger share of the height: 800 / 1.444 gives 554, the
		// header gets 554 / 8.93 = 62, and the scroll view gets the remaining 492.
		if (dm.heightPixels <= 800) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((int) (dm.heightPixels / 1.444) / 8.93), 0);
			FrameLayout layout_top = (FrameLayout) findViewById(R.id.layoutTop);
			layout_top.setLayoutParams(lp);
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels / 1.444) - (int) ((int) (dm.heightPixels / 1.444) / 8.93), 0);
			ScrollView txtLayout = (ScrollView) findViewById(R.id.scrollClauseTxt);
			txtLayout.setLayoutParams(lp1);
		} else {
			// Taller screens use 1.74 and 9.18: a 1920 px screen gives 1103, a header of 120 and a
			// scroll view of 983.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((int) (dm.heightPixels / 1.74) / 9.18), 0);
			FrameLayout layout_top = (FrameLayout) findViewById(R.id.layoutTop);
			layout_top.setLayoutParams(lp);
			
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels / 1.74) - (int) ((int) (dm.heightPixels / 1.74) / 9.18), 0);
			ScrollView txtLayout = (ScrollView) findViewById(R.id.scrollClauseTxt);
			txtLayout.setLayoutParams(lp1);
		}
		
		findViewById(R.id.close_button).setOnClickListener(this);
		
		((TextView) findViewById(R.id.clause_text)).setText(context.getString(R.string.clause));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_button :
				this.dismiss();
				break;
		}
	}
}
