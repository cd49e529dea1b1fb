/*
 * Shows a translucent full-screen dialog with up to three passage pages, each holding text or an
 * image, for the item at index sPos of Variable.nViewItemInfo. onCreate sizes the top spacer,
 * picks the button art from Type_2 and shows page 1. It then calls btnqueQue, which hides the
 * buttons of empty pages, computes max and attaches swiping only when page 2 or 3 has content.
 * Page buttons and horizontal flings both set viewPoint, re-highlight the buttons and call the
 * matching setqueContentN and setqueimgParagraphN pair, which share one TextView, one ImageView
 * and the bitmap field. show() makes the window edge-to-edge and pads the bottom for the
 * navigation bar.
 */
package com.PelmeRa.UCat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.YBMLog;

public  class DialogCATQuePopUp extends Dialog implements View.OnClickListener {
	private Context context;
	private LinearLayout.LayoutParams containerParams;
	private int ePos;
	/**
	 * Number of pages a swipe can reach, set by btnqueQue; onFling moves forward only while
	 * viewPoint + 1 is below it.
	 */
	private int max = 0;
	/**
	 * Zero-based index of the page on screen, 0 to 2, written by both onClick and onFling.
	 */
	int viewPoint = 0;
	String[] arrPara;
	/**
	 * Index into Variable.nViewItemInfo of the item whose paragraph pages are shown; the
	 * placeholder replacement also counts items from here.
	 */
	private int sPos;

	/**
	 * Entry n is true when page n + 1 has neither text nor image; btnqueQue sets it and onFling
	 * reads entry 1 to skip an empty page 2.
	 */
	boolean[] que_flag = new boolean[3];
	/**
	 * Holds the image on screen; each image loader recycles it before decoding the next one.
	 */
	Bitmap bitmap;
	/**
	 * "0001" selects the btn_cbt art and "0002" the btn_review art; any other value leaves the
	 * layout's default backgrounds.
	 */
	String Type_2;
	/**
	 * Taken from the application context; its height sizes the top spacer and its width is the
	 * target width for scaled images.
	 */
	private DisplayMetrics dm;

	/**
	 * In each pair, index 0 is the unselected drawable and index 1 the selected one; btnBackground
	 * gets one entry from each of the three pairs.
	 */
	int[] btnreviewQ1 = new int[]{R.drawable.btn_review_q_nomal, R.drawable.btn_review_q_press};
	int[] btnreviewQ2 = new int[]{R.drawable.btn_review_q2_nomal, R.drawable.btn_review_q2_press};
	int[] btnreviewQ3 = new int[]{R.drawable.btn_review_q3_nomal, R.drawable.btn_review_q3_press};
	int[] btnqueQ1= new int[]{R.drawable.btn_cbt_q_nomal, R.drawable.btn_cbt_q_press};
	int[] btnqueQ2 = new int[]{R.drawable.btn_cbt_q2_nomal, R.drawable.btn_cbt_q2_press};
	int[] btnqueQ3 = new int[]{R.drawable.btn_cbt_q3_nomal, R.drawable.btn_cbt_q3_press};

	public DialogCATQuePopUp(Context context, final int sPos, String Type_2) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.Type_2 = Type_2;

		// Created here so it already exists when onCreate attaches questionTouchListener, which
		// calls it on every touch.
		this.mGestureDetector = new GestureDetector(context, gestureListener);
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		this.sPos = sPos;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams replaces the window's attributes as a whole, keeping only the dim
		// flag with the background darkened to 0.8.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		setContentView(R.layout.dialog_que);

		// The spacer height is one 13.2th of the screen height, so a 2640 px screen gives a 200 px
		// spacer; its weight is 0.
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				(int)(dm.heightPixels/13.2),0);
		findViewById(R.id.view_que_dialog_empty).setLayoutParams(containerParams);

		YBMLog.i(context, "casper", Type_2);
		// Both branches start with page 1 selected, and only these two values get a close button
		// background here.
		if (Type_2.equals("0001"))
		{
			((ImageButton) findViewById(R.id.btn_que_dialog_close)).setBackgroundResource(R.drawable.btn_cbt_close);
			btnBackground(btnqueQ1[1], btnqueQ2[0], btnqueQ3[0]);
		}

		if (Type_2.equals("0002"))
		{
			((ImageButton) findViewById(R.id.btn_que_dialog_close)).setBackgroundResource(R.drawable.selector_btn_cbt_close);
			btnBackground(btnreviewQ1[1], btnreviewQ2[0], btnreviewQ3[0]);
		}

		if(Variable.fontTypeface != null){
			((TextView) findViewById(R.id.txt_que_que)).setTypeface(Variable.fontTypeface);
		}
			// Page 1 is drawn before btnqueQue runs, so if it is empty the text and image views
			// are simply hidden.
			setqueContent1();
			setqueimgParagraph1();
			btnqueQue();

		((ImageButton) findViewById(R.id.btn_que_dialog_left)).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.btn_que_dialog_right)).setVisibility(View.GONE);

		((ImageButton) findViewById(R.id.btn_que_dialog_close)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_que_q1)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_que_q2)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_que_q3)).setOnClickListener(this);

	}

	/**
	 * Counts pages by the highest one present: page 1 alone gives max 1, any page 2 gives 2 and
	 * any page 3 gives 3. So pages 1 and 3 with an empty page 2 give max 3 and que_flag[1] true,
	 * and onFling then jumps from 0 to 2.
	 */
	public void btnqueQue()
	{
		((ImageButton) findViewById(R.id.btn_que_q1)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.btn_que_q2)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.btn_que_q3)).setVisibility(View.VISIBLE);

		// Reset so the count does not build on a value from an earlier call.
		max = 0;
		if(Variable.nViewItemInfo.get(sPos).stParagraph.content1 ==null &&
				Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph1 ==null)
		{
			que_flag[0] = true;
			((ImageButton) findViewById(R.id.btn_que_q1)).setVisibility(View.GONE);
		}
		else max ++;

		if(Variable.nViewItemInfo.get(sPos).stParagraph.content2 ==null &&
				Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph2==null)
		{
			que_flag[1] = true;
			((ImageButton) findViewById(R.id.btn_que_q2)).setVisibility(View.GONE);
		}
		else max = 2;

		if(Variable.nViewItemInfo.get(sPos).stParagraph.content3 ==null &&
				Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph3==null)
		{
			que_flag[2] = true;
			((ImageButton) findViewById(R.id.btn_que_q3)).setVisibility(View.GONE);
		}
		else max = 3;

		YBMLog.i(context, "casper", Type_2);
		if(Type_2.equals("0001"))
			((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(btnqueQ1[1]);
		else if(Type_2.equals("0002"))
			((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(btnreviewQ1[1]);

		// With pages 2 and 3 both empty there is nowhere to swipe to, so no listener is attached.
		if(que_flag[1] && que_flag[2])
			((ScrollView) findViewById(R.id.scroll_que_dialog_que)).setOnTouchListener(null);
		else
			((ScrollView) findViewById(R.id.scroll_que_dialog_que)).setOnTouchListener(questionTouchListener);
	}

	/**
	 * Applies the three drawables in button order q1, q2, q3; callers pass the selected entry for
	 * exactly one button.
	 */
	private void btnBackground(int btnQ1, int btnQ2, int btnQ3)
	{
		((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(btnQ1);
		((ImageButton) findViewById(R.id.btn_que_q2)).setBackgroundResource(btnQ2);
		((ImageButton) findViewById(R.id.btn_que_q3)).setBackgroundResource(btnQ3);


	}
	/**
	 * Passes each touch to the gesture detector; when it returns false, the ScrollView still
	 * handles the touch and keeps its normal scrolling.
	 */
	private View.OnTouchListener questionTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};
	public GestureDetector mGestureDetector;

	/**
	 * Turns a horizontal fling into a page change. A leftward move of more than 200 px goes
	 * forward and a rightward one goes back. For example, e1.x 500 and e2.x 250 with little
	 * vertical travel is a 250 px leftward move, which opens the next page if viewPoint + 1 < max.
	 */
	public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float mobile_er = 0;
			float eX2 = e2.getX() - e1.getX();
			float eY2 = e2.getY() - e1.getY();

			// The gesture passes only when the horizontal distance, in either direction, exceeds
			// the vertical distance; mobile_er is 0, so any horizontal movement counts.
			if (Math.abs(eY2) < eX2 && eX2 > mobile_er || Math.abs(e1.getY() - e2.getY()) < e1.getX() - e2.getX() && e1.getX() - e2.getX() > mobile_er) {
				((ScrollView) findViewById(R.id.scroll_que_dialog_que)).scrollTo(0, 0);
				//왼쪽으로바꿈
				eX2 = e2.getX() - e1.getX();
				// Swiping right by more than 200 px goes back one page, past an empty second page. Page 0
				// is the lower limit.
				if (eX2 > 200 && viewPoint - 1 >= 0)
				{
					viewPoint--;
					if(viewPoint == 1 && que_flag[1]) viewPoint--;
					if(viewPoint == 1)
					{
						if(Type_2.equals("0001")) btnBackground(btnqueQ1[0], btnqueQ2[1], btnqueQ3[0]);
						if(Type_2.equals("0002")) btnBackground(btnreviewQ1[0], btnreviewQ2[1], btnreviewQ3[0]);
						setqueContent2(); setqueimgParagraph2();
					}
					else if(viewPoint == 0)
					{
						if(Type_2.equals("0001")) btnBackground(btnqueQ1[1], btnqueQ2[0], btnqueQ3[0]);
						if(Type_2.equals("0002")) btnBackground(btnreviewQ1[1], btnreviewQ2[0], btnreviewQ3[0]);
						setqueContent1(); setqueimgParagraph1();
					}
				}

				// 오른쪽으로
				else if (e1.getX() - e2.getX() > 200 && viewPoint + 1 < max)
				{
					// From page 0 with an empty page 2, viewPoint goes to 1 and then 2, showing
					// page 3. At viewPoint 2 with max 3, the test 3 < 3 fails, so no further
					// forward step happens.
					viewPoint++;
					if(viewPoint == 1 && que_flag[1]) viewPoint++;
					if(viewPoint == 1)
					{
						if(Type_2.equals("0001")) btnBackground(btnqueQ1[0], btnqueQ2[1], btnqueQ3[0]);
						if(Type_2.equals("0002")) btnBackground(btnreviewQ1[0], btnreviewQ2[1], btnreviewQ3[0]);
						setqueContent2(); setqueimgParagraph2();
					}
					else if(viewPoint == 2)
					{
						if(Type_2.equals("0001")) btnBackground(btnqueQ1[0], btnqueQ2[0], btnqueQ3[1]);
						if(Type_2.equals("0002")) btnBackground(btnreviewQ1[0], btnreviewQ2[0], btnreviewQ3[1]);
						setqueContent3(); setqueimgParagraph3();
					}
				}
				// Both branches return false, so the fling is never reported as consumed.
				return false;
			}
			else {
				return false;
			}
		}
	};

	/**
	 * Shows content1 only when TypeContent1 is "T" and the text is not empty, framed by separator
	 * lines; in every other case the text view is hidden.
	 */
	public void setqueContent1()
	{
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.content1 != null) && (Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent1.equals("T"))) {
			if (Variable.nViewItemInfo.get(sPos).stParagraph.content1.length() > 0) {
				String strHead = "\n================================\n" + Variable.nViewItemInfo.get(sPos).stParagraph.content1;
				strHead += "\n\n================================\n";

				// Replaces ##i## with the catSeqno of item sPos + i - 1, framed as __…__. With
				// sPos 4, ##1## takes item 4's number and ##2## item 5's, up to the end of the
				// list.
				for (int k = sPos, i = 1; k < Variable.nViewItemInfo.size(); k++, i++) {
					strHead = strHead.replace("##" + i + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
				}

				((TextView) findViewById(R.id.txt_que_que)).setText(strHead.replaceAll("\"", "'"));
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else {
			((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same as setqueContent1, reading content2 and TypeContent2 for page 2.
	 */
	public void setqueContent2()
	{
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.content2 != null) && (Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent2.equals("T"))) {
			if (Variable.nViewItemInfo.get(sPos).stParagraph.content2.length() > 0) {
				String strHead = "\n================================\n" + Variable.nViewItemInfo.get(sPos).stParagraph.content2;
				strHead += "\n\n================================\n";

				for (int k = sPos, i = 1; k < Variable.nViewItemInfo.size(); k++, i++) {
					strHead = strHead.replace("##" + i + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
				}

				((TextView) findViewById(R.id.txt_que_que)).setText(strHead.replaceAll("\"", "'"));
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else {
			((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same as setqueContent1, reading content3 and TypeContent3 for page 3.
	 */
	public void setqueContent3()
	{
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.content3 != null) && (Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent3.equals("T"))) {
			if (Variable.nViewItemInfo.get(sPos).stParagraph.content3.length() > 0) {
				String strHead = "\n================================\n" + Variable.nViewItemInfo.get(sPos).stParagraph.content3;
				strHead += "\n\n================================\n";

				for (int k = sPos, i = 1; k < Variable.nViewItemInfo.size(); k++, i++) {
					strHead = strHead.replace("##" + i + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
				}

				((TextView) findViewById(R.id.txt_que_que)).setText(strHead.replaceAll("\"", "'"));
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else {
			((TextView) findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows imgParagraph1 when TypeContent1 is "P", scaled to the full screen width with its
	 * aspect ratio kept. A 600×400 image on a 1080 px wide screen gives a ratio of 1.8 and a
	 * height of 720.
	 */
	public void setqueimgParagraph1() {
		//	img
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph1 != null)
				&&!Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph1.equals("")
				&&Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent1.equals("P")) {

			// The three image loaders share this field, so the previous page's image is freed
			// before a new one is decoded.
			if(bitmap!=null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph1, 0, Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph1.length);
			// If the bytes cannot be decoded, the image view is hidden and the method stops before
			// it would divide by the bitmap's width.
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }

			int scaleWidth = dm.widthPixels; // 원하는 너비
			float mWidthRatio = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidthRatio); // 원하는 높이

			// From here the field holds the scaled copy, which is the one the next loader
			// recycles.
			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);

			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same as setqueimgParagraph1, reading imgParagraph2 and TypeContent2 for page 2.
	 */
	public void setqueimgParagraph2() {
		//	img
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph2 != null)
				&&!Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph2.equals("")
				&&Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent2.equals("P")) {

			if(bitmap!=null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph2, 0, Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph2.length);
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }

			int scaleWidth = dm.widthPixels; // 원하는 너비
			float mWidthRatio = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidthRatio); // 원하는 높이

			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);

			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}
	/**
	 * Same as setqueimgParagraph1, reading imgParagraph3 and TypeContent3 for page 3.
	 */
	public void setqueimgParagraph3() {
		//	img
		if ((Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph3 != null)
				&&!Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph3.equals("")
				&&Variable.nViewItemInfo.get(sPos).stParagraph.TypeContent3.equals("P") ) {

			if(bitmap!=null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph3, 0, Variable.nViewItemInfo.get(sPos).stParagraph.imgParagraph3.length);
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }

			int scaleWidth = dm.widthPixels; // 원하는 너비
			float mWidthRatio = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidthRatio); // 원하는 높이

			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);

			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		} else {
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}

	/**
	 * A page button sets viewPoint directly rather than stepping through it. It scrolls back to
	 * the top, highlights its own button and loads that page's text and image, so later swipes
	 * continue from the chosen page.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_que_q1) {

				((ScrollView) findViewById(R.id.scroll_que_dialog_que)).scrollTo(0,0);
				viewPoint = 0;
				if(Type_2.equals("0001")) btnBackground(btnqueQ1[1], btnqueQ2[0], btnqueQ3[0]);
				if(Type_2.equals("0002")) btnBackground(btnreviewQ1[1], btnreviewQ2[0], btnreviewQ3[0]);
				setqueContent1(); setqueimgParagraph1();
		} else if (id == R.id.btn_que_q2) {

				((ScrollView) findViewById(R.id.scroll_que_dialog_que)).scrollTo(0,0);
				viewPoint = 1;
				if(Type_2.equals("0001")) btnBackground(btnqueQ1[0], btnqueQ2[1], btnqueQ3[0]);
				if(Type_2.equals("0002")) btnBackground(btnreviewQ1[0], btnreviewQ2[1], btnreviewQ3[0]);
				setqueContent2(); setqueimgParagraph2();
		} else if (id == R.id.btn_que_q3) {

				((ScrollView) findViewById(R.id.scroll_que_dialog_que)).scrollTo(0,0);
				viewPoint = 2;
				if(Type_2.equals("0001")) btnBackground(btnqueQ1[0], btnqueQ2[0], btnqueQ3[1]);
				if(Type_2.equals("0002")) btnBackground(btnreviewQ1[0], btnreviewQ2[0], btnreviewQ3[1]);
				setqueContent3(); setqueimgParagraph3();
		} else if (id == R.id.btn_que_dialog_left || id == R.id.btn_que_dialog_close) {
				dismiss();
		}
	}

	/**
	 * The insets listener is set up after super.show(), because the window's content view is built
	 * by then.
	 */
	@Override
	public void show() {
		super.show();
		Window window = this.getWindow();
		if (window != null) {
			// Edge-to-Edge 설정
			WindowCompat.setDecorFitsSystemWindows(window, false);

			ViewGroup contentView = window.findViewById(android.R.id.content);
			// Without a child view there is nothing to attach the listener to, so insets are left
			// as they are.
			if (contentView != null && contentView.getChildCount() != 0) {
				View decorView = contentView.getChildAt(0);
				// 동적으로 WindowInsets 리스너 설정
				ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
					v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
							v.getPaddingRight(), insets.bottom);
					// The insets are returned unconsumed, so child views still receive them after
					// the bottom padding is applied.
					return windowInsets;
				});
				// 강제로 inset 적용
				ViewCompat.requestApplyInsets(decorView);
			}
		}
	}
}
