/*
 * Shows a translucent, dimmed dialog with up to three question slots for one paragraph entry, each
 * holding either text or an image. The constructor reads sPos and ePos from the chosen entry.
 * onCreate then shows slot 1, and btnqueQue hides the buttons of empty slots and records them in
 * que_flag. The q1–q3 buttons and horizontal flings on the scroll area both move viewPoint. Each
 * move repaints the three button backgrounds and replaces the shared text view and image view.
 * Type_2 picks which of two drawable sets the buttons use.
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

public class DialogQuePopUp extends Dialog implements View.OnClickListener{
	private Context context;
	/**
	 * Display metrics from the application context: widthPixels sets the width every question
	 * image is scaled to, and heightPixels sizes the spacer view in onCreate.
	 */
	private DisplayMetrics dm;
	/**
	 * btnqueQue sets this to the number of slots that have text or an image, from 0 to 3.
	 */
	private int max = 0;
	/**
	 * Placeholder range: setqueContent1 to setqueContent3 use these bounds to rewrite "##n##"
	 * markers. Slot content is always read from the entry at index sPos.
	 */
	private int sPos;
	private int ePos;
	/**
	 * Index (0 to 2) of the slot now shown. The fling handler reads it to find the neighbouring
	 * slot, and button clicks and flings write it.
	 */
	int viewPoint = 0;
	/**
	 * que_flag[i] is true when slot i has neither text nor image. It is only ever set to true,
	 * once per dialog, in btnqueQue.
	 */
	boolean que_flag[] = new boolean[3];
	/**
	 * Holds the scaled image now on screen, so the next image load can recycle it first.
	 */
	Bitmap bitmap;
	String arrPara[];
	
	/**
	 * Each pair is {normal, pressed} drawables: index 1 marks the selected slot. The review set is
	 * used when Type_2 is "0002".
	 */
	int btnreviewQ1[] = {R.drawable.btn_review_q_nomal, R.drawable.btn_review_q_press};
	int btnreviewQ2[] = {R.drawable.btn_review_q2_nomal, R.drawable.btn_review_q2_press};
	int btnreviewQ3[] = {R.drawable.btn_review_q3_nomal, R.drawable.btn_review_q3_press};
	
	/**
	 * Same {normal, pressed} layout, used when Type_2 is "0001".
	 */
	int btnqueQ1[] = {R.drawable.btn_cbt_q_nomal, R.drawable.btn_cbt_q_press};
	int btnqueQ2[] = {R.drawable.btn_cbt_q2_nomal, R.drawable.btn_cbt_q2_press};
	int btnqueQ3[] = {R.drawable.btn_cbt_q3_nomal, R.drawable.btn_cbt_q3_press};
	
	
	/**
	 * Built in the constructor with gestureListener and fed by onTouchListener_question, so flings
	 * over the scroll area page between slots.
	 */
	public GestureDetector mGestureDetector;
    //주의깊게 읽기 한것들 (질문)
  	String Type_2;
  	
  	/**
  	 * Created in onCreate to give the empty spacer view a height of one 13.2th of the screen.
  	 */
  	private LinearLayout.LayoutParams containerParams;
  	
  	//질문버튼 터치리스너
	private View.OnTouchListener onTouchListener_question = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Passes every touch on the scroll area to the gesture detector and returns its
			// result. A false result leaves the event to the ScrollView's own scrolling.
			return mGestureDetector.onTouchEvent(event);
		}
	};
  	
  	/**
  	 * The para argument only selects which entry's stParagraph supplies sPos and ePos. The
  	 * Translucent_NoTitleBar theme gives the dialog a see-through background with no title.
  	 */
  	public DialogQuePopUp(Context context, int para, String Type_2) {
  		super(context, android.R.style.Theme_Translucent_NoTitleBar);
  		this.context = context;
  		this.Type_2=Type_2;
  		mGestureDetector = new GestureDetector(context, gestureListener);
  		dm = context.getApplicationContext().getResources().getDisplayMetrics();
  		sPos = Variable.itemInfo.get(para).stParagraph.sPos;
  		ePos = Variable.itemInfo.get(para).stParagraph.ePos;
  		
  	}
  	
  	//문단터치!!! 시, 질문
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() 	{
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		// Counts as horizontal only when the sideways distance, in either direction, is larger
    		// than the vertical one. For example, dx = -300 and dy = 50 passes the second clause,
    		// while dx = 100 and dy = 150 is ignored.
    		if(Math.abs(e2.getY()- e1.getY()) < e2.getX()-e1.getX() && e2.getX()-e1.getX()>0 ||
    			Math.abs(e1.getY()- e2.getY()) < e1.getX()-e2.getX() && e1.getX()-e2.getX()>0) {
    			// 가로
            	((ScrollView)findViewById(R.id.scroll_que_dialog_que)).scrollTo(0, 0);
            	
                // A rightward swipe of more than 200 px goes back a slot, and a leftward swipe of
                // more than 200 px goes forward. Shorter horizontal flings only scroll the text
                // back to the top.
                if(e2.getX() - e1.getX() > 200){
                  // Walks backward past slots flagged empty. From viewPoint 2 with slot 2 empty,
                  // it lands on slot 1. If every earlier slot is empty, prev ends at -1 and
                  // nothing changes.
                  int prev = viewPoint - 1;
                  while(prev >= 0 && que_flag[prev]) prev--;
                  if(prev >= 0){
                 	 
                 	 viewPoint = prev;
                 	 // Going back can only reach slot 0 or 1, so slot 3 needs no branch here. The
                 	 // background triple always marks just the target slot as pressed.
                 	 if(viewPoint == 1){
                 		 if(Type_2.equals("0001")){
                 			btnBackground(btnqueQ1[0],btnqueQ2[1],btnqueQ3[0]);
	                 	 }
	                 	 if(Type_2.equals("0002")){
	                 		btnBackground(btnreviewQ1[0],btnreviewQ2[1],btnreviewQ3[0]);
	                 	 }
                 		 setqueContent2();
                 		 setqueimgParagraph2();
                 	 }else if(viewPoint == 0){
                 		 if(Type_2.equals("0001")){
                 			btnBackground(btnqueQ1[1],btnqueQ2[0],btnqueQ3[0]);
	                 	 }
	                 	 if(Type_2.equals("0002")){
	                 		btnBackground(btnreviewQ1[1],btnreviewQ2[0],btnreviewQ3[0]);
	                 	 }
                  		 setqueContent1();
                  		 setqueimgParagraph1();
                 	 }
                  }
                }else if(e1.getX() - e2.getX() > 200){
                	// Forward paging moves to the next slot that btnqueQue did not mark empty in
                	// que_flag, so a hidden slot 2 is skipped and a filled slot 3 is still reached.
                	int next = viewPoint + 1;
                	while(next < 3 && que_flag[next]) next++;
                	if(next < 3){
	                    viewPoint = next;
	                    if(viewPoint == 1){
	                   	 	if(Type_2.equals("0001")){
	                   		 btnBackground(btnqueQ1[0],btnqueQ2[1],btnqueQ3[0]);
	                   	 	}
	                   	 	if(Type_2.equals("0002")){
	                   	 		btnBackground(btnreviewQ1[0],btnreviewQ2[1],btnreviewQ3[0]);
	                   	 	}
	                    	setqueContent2();
	                    	setqueimgParagraph2();
	                       
	                    }else if(viewPoint == 2){
	                   	 	if(Type_2.equals("0001")){
	                   		 btnBackground(btnqueQ1[0],btnqueQ2[0],btnqueQ3[1]);
	                   	 	}
	                   	 	if(Type_2.equals("0002")){
	                   	 		btnBackground(btnreviewQ1[0],btnreviewQ2[0],btnreviewQ3[1]);
	                   	 	}
	                    	setqueContent3();
	                    	setqueimgParagraph3();
	                    }
                	}
                }
    		}
            // Returning false leaves the fling unconsumed, so the touch listener returns false as
            // well.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // Replaces the window attributes with dim-behind at 0.8, so the screen behind the dialog
        // is strongly darkened.
        wl.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.8f;
        getWindow().setAttributes(wl);
		// Must run before any findViewById below. Until the layout is set, those lookups find no
		// views.
		setContentView(R.layout.dialog_que);

		// Spacer height example: on a 2640 px tall screen, 2640 / 13.2 gives 200 px. The third
		// argument sets the weight to 0.
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(dm.heightPixels/13.2), 0);
		findViewById(R.id.view_que_dialog_empty).setLayoutParams(containerParams);

		YBMLog.i(context, "casper", Type_2);
		// Only "0001" and "0002" are handled. Any other Type_2 leaves the close button and slot
		// buttons with their layout backgrounds.
		if(Type_2.equals("0001")){
			((ImageButton) findViewById(R.id.btn_que_dialog_close)).setBackgroundResource(R.drawable.btn_cbt_close);
			btnBackground(btnqueQ1[1],btnqueQ2[0],btnqueQ3[0]);
      	 }
      	 if(Type_2.equals("0002")){
      		((ImageButton) findViewById(R.id.btn_que_dialog_close)).setBackgroundResource(R.drawable.selector_btn_cbt_close);
      		btnBackground(btnreviewQ1[1],btnreviewQ2[0],btnreviewQ3[0]);
      	 }
		if(Variable.fontTypeface != null)
			((TextView)findViewById(R.id.txt_que_que)).setTypeface(Variable.fontTypeface);
		// Slot 1 is shown first, matching viewPoint's initial 0, even before btnqueQue has checked
		// whether slot 1 is empty.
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
    
    //질문 버튼일 때 동작
	public void btnqueQue(){
		((ImageButton) findViewById(R.id.btn_que_q1)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.btn_que_q2)).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.btn_que_q3)).setVisibility(View.VISIBLE);
		// Reset before counting. A slot counts unless both its text and its image are null.
		max = 0;
		// A slot is empty only when content and image are both null. Its button is then hidden and
		// the fling handler skips it.
		if(Variable.itemInfo.get(sPos).stParagraph.content1==null && Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 ==null){
			que_flag[0] = true;
			((ImageButton) findViewById(R.id.btn_que_q1)).setVisibility(View.GONE);
		}else 
			max++;
		if(Variable.itemInfo.get(sPos).stParagraph.content2 ==null && Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 == null){
			que_flag[1] = true;
			((ImageButton) findViewById(R.id.btn_que_q2)).setVisibility(View.GONE);
		}else
			max++;
		if(Variable.itemInfo.get(sPos).stParagraph.content3==null && Variable.itemInfo.get(sPos).stParagraph.imgParagraph3  ==null){
			que_flag[2] = true;
			((ImageButton) findViewById(R.id.btn_que_q3)).setVisibility(View.GONE);
		} else
			max++;
		
		YBMLog.i(context, "casper", Type_2);
		// Marks button 1 as selected again, matching the slot 1 content shown by onCreate.
		if(Type_2.equals("0001")){
			((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(btnqueQ1[1]);
      	 }
      	 if(Type_2.equals("0002")){
      		((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(btnreviewQ1[1]);
      	 }
		//비디오, 질문이 없을 경우 내용 터치 금지
		if(que_flag[1] && que_flag[2]){
			((ScrollView)findViewById(R.id.scroll_que_dialog_que)).setOnTouchListener(null);
		}else{
			((ScrollView)findViewById(R.id.scroll_que_dialog_que)).setOnTouchListener(onTouchListener_question);
		}
	}
	
	//버튼의 백그라운드를 바꾸는 메소드
	private void btnBackground(int id1, int id2, int id3){
		((ImageButton) findViewById(R.id.btn_que_q1)).setBackgroundResource(id1);
      	((ImageButton) findViewById(R.id.btn_que_q2)).setBackgroundResource(id2);
      	((ImageButton) findViewById(R.id.btn_que_q3)).setBackgroundResource(id3);
	}
	
	public void setqueContent1(){
		//1번
		if(Variable.itemInfo.get(sPos).stParagraph.content1!=null && Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("T")){
			// A non-null but zero-length text hides the text view, just as a null one does.
			if(Variable.itemInfo.get(sPos).stParagraph.content1.length()>0){
				String temp = "\n"+"================================"+"\n";
				temp += Variable.itemInfo.get(sPos).stParagraph.content1; 
				temp += "\n"+"\n"+"================================"+"\n";
				// Rewrites markers ##1##, ##2##, … as __sPos+1__, __sPos+2__, … for ePos-sPos+1
				// markers. For sPos=3 and ePos=5, ##1## becomes __4__, ##2## becomes __5__ and
				// ##3## becomes __6__. Then every double quote becomes a single quote.
				int count = sPos;
				int count2 = 1;
				while(count <= ePos){
					temp = temp.replace("##"+count2+"##", "__"+(++count)+"__");
					
					count2++;
				}
				((TextView)findViewById(R.id.txt_que_que)).setText(temp.replaceAll("\"", "\'"));
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			}else{
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else{
			((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}
	
	public void setqueContent2(){
		//2번
		if(Variable.itemInfo.get(sPos).stParagraph.content2!=null && Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("T")){
			if(Variable.itemInfo.get(sPos).stParagraph.content2.length()>0){
				String temp = "\n"+"================================"+"\n";
				temp += Variable.itemInfo.get(sPos).stParagraph.content2; 
				temp += "\n"+"\n"+"================================"+"\n";
				// Same marker numbering as setqueContent1. For example, sPos=0 and ePos=0 rewrite
				// only ##1## to __1__.
				int count = sPos;
				int count2 = 1;
				while(count <= ePos){
					temp = temp.replace("##"+count2+"##", "__"+(++count)+"__");
					count2++;
				}
				((TextView)findViewById(R.id.txt_que_que)).setText(temp.replaceAll("\"", "\'"));
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			}else{
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else{
			((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}
	
	public void setqueContent3(){
		//3번
		if(Variable.itemInfo.get(sPos).stParagraph.content3!=null && Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("T")){
			if(Variable.itemInfo.get(sPos).stParagraph.content3.length()>0){
				String temp = "\n"+"================================"+"\n";
				temp += Variable.itemInfo.get(sPos).stParagraph.content3; 
				temp += "\n"+"\n"+"================================"+"\n";
				// Same marker loop again. If ePos is below sPos, no marker is rewritten.
				int count = sPos;
				int count2 = 1;
				while(count <= ePos){
					temp = temp.replace("##"+count2+"##", "__"+(++count)+"__");
					count2++;
				}
				((TextView)findViewById(R.id.txt_que_que)).setText(temp.replaceAll("\"", "\'"));
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.VISIBLE);
			}else{
				((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
			}
		}
		else{
			((TextView)findViewById(R.id.txt_que_que)).setVisibility(View.GONE);
		}
	}
	
	//질문
	public void setqueimgParagraph1(){
		//1번
		if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.equals("") &&
				Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("P")){
			// Recycles the bitmap shown for the previous slot before decoding a new one, since
			// only one image is displayed at a time.
			if(bitmap!=null){ bitmap.recycle(); bitmap=null; }
			bitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.length);
			// If the bytes cannot be decoded, the image view is hidden and the method returns
			// early. The text view is left as setqueContent set it.
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }
			// Scales to the screen width and keeps the aspect ratio. For example, a 500x250 image
			// on a 1080 px wide screen gives factor 2.16 and a size of 1080x540.
			int scaleWidth = dm.widthPixels;
			float mWidth = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidth);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		}else{
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}
	
	public void setqueimgParagraph2(){
		//2번째 내용이 이미지일 경우
		if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.equals("") &&
				Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("P")){
			if(bitmap!=null){ bitmap.recycle(); bitmap=null; }
			// Same decode-then-scale path as slot 1, using slot 2's image bytes. The image shows
			// only when TypeContent2 is "P".
			bitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.length);
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }
			int scaleWidth = dm.widthPixels;
			float mWidth = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidth);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		}
		else{
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}
	
	public void setqueimgParagraph3(){
		//3번째 이미지내용일 경우 
		if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.equals("") &&
				Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("P")){
			if(bitmap!=null){ bitmap.recycle(); bitmap=null; }
			// Slot 3 image path, shown only when TypeContent3 is "P". The same recycle, decode and
			// scale steps apply.
			bitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.length);
			if(bitmap == null){ ((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE); return; }
			int scaleWidth = dm.widthPixels;
			float mWidth = (float)scaleWidth/bitmap.getWidth();
			int scaleHeight = (int)(bitmap.getHeight()*mWidth);
			bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
			((ImageView)findViewById(R.id.img_que_img)).setImageBitmap(bitmap);
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.VISIBLE);
		}
		else{
			((ImageView)findViewById(R.id.img_que_img)).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each slot button scrolls to the top, sets viewPoint so that later flings start from this
		// slot, repaints the backgrounds, and loads the slot's text and image.
		if (id == R.id.btn_que_q1) {
			((ScrollView)findViewById(R.id.scroll_que_dialog_que)).scrollTo(0, 0);
			viewPoint=0;
			if(Type_2.equals("0001")){
				btnBackground(btnqueQ1[1],btnqueQ2[0],btnqueQ3[0]);
      	 	}
      	 	if(Type_2.equals("0002")){
      	 		btnBackground(btnreviewQ1[1],btnreviewQ2[0],btnreviewQ3[0]);
      	 	}
			setqueContent1();
			setqueimgParagraph1();
		} else if (id == R.id.btn_que_q2) {
			((ScrollView)findViewById(R.id.scroll_que_dialog_que)).scrollTo(0, 0);
			viewPoint=1;
			if(Type_2.equals("0001")){
				btnBackground(btnqueQ1[0],btnqueQ2[1],btnqueQ3[0]);
      	 	}
      	 	if(Type_2.equals("0002")){
      	 		btnBackground(btnreviewQ1[0],btnreviewQ2[1],btnreviewQ3[0]);
      	 	}
			setqueContent2();
			setqueimgParagraph2();
		} else if (id == R.id.btn_que_q3) {
			((ScrollView)findViewById(R.id.scroll_que_dialog_que)).scrollTo(0, 0);
			viewPoint=2;
			if(Type_2.equals("0001")){
				btnBackground(btnqueQ1[0],btnqueQ2[0],btnqueQ3[1]);
      	 	}
      	 	if(Type_2.equals("0002")){
      	 		btnBackground(btnreviewQ1[0],btnreviewQ2[0],btnreviewQ3[1]);
      	 	}
			setqueContent3();
			setqueimgParagraph3();
		} else if (id == R.id.btn_que_dialog_left || id == R.id.btn_que_dialog_close) {
			dismiss();
		}
	}
	
	@Override
	public void show() {
		// The window's decor and content views are only reliably in place once super.show has run,
		// which is why the inset setup comes after it.
		super.show();

		Window w = getWindow();
		if (w != null) {
			// Lets the content draw under the system bars. The listener below then keeps the
			// bottom clear of the navigation bar.
			WindowCompat.setDecorFitsSystemWindows(w, false);
			ViewGroup w_content = w.findViewById(android.R.id.content);
			if (w_content != null && w_content.getChildCount() != 0) {
				View content = w_content.getChildAt(0);
				ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
					Insets bar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
					// Only the bottom padding follows the navigation bar inset. The left, top and
					// right padding keep their current values.
					v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bar.bottom);
					return windowInsets;
				});
				// Asks for insets right away, so the bottom padding is applied without waiting for
				// the next inset change.
				ViewCompat.requestApplyInsets(content);
			}
		}
	}
}
