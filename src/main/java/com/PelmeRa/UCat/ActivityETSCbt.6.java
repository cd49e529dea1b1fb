/*
 * Builds computer-based test question pages and adds them to a ViewFlipper, one inflated
 * layout_test_cbt_question page per question, each tagged with its question index. Question data
 * is read from the shared Variable.itemInfo list: parts 1, 2 and 5 build one page, parts 3 and 4
 * build a page for every question from the paragraph's sPos to ePos. On each page, a background
 * RadioGroup's click listeners check the answer at the same position on the flipper's currently
 * displayed page. Parts 1 and 2 then post a delayed message to hPlayQuestion, parts 3-4 and 5
 * update the question-number controls, and any exception posts an alert string to hShowInfoDialog.
 */
package com.PelmeRa.UCat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

/**
 * The activity is itself the checked-change listener for every answer group it builds, so answer
 * changes on all pages arrive at one place.
 */
public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnClickListener {
	// 테스트 화면
	private TextView leftTime_lc;
	/**
	 * Each child page carries its question index as its tag; the background click listeners
	 * resolve their answer group only inside the child that is displayed at the time of the click.
	 */
	private ViewFlipper layoutQuestion;
	/**
	 * Overwritten by every page built, so after a call these point at the groups of the most
	 * recently added page, not necessarily the displayed one.
	 */
	private RadioGroup exGroup, exBgGroup;
    private ImageView imgParagraph2;
	/**
	 * Cleared for new part 1 to 4 pages; for part 5 it is restored from the question's stored
	 * check flag.
	 */
	private CheckBox checkConfuse;

	// /////////////////////////////화면 이동용
	private View.OnTouchListener questionTouchListener;
	
	/**
	 * Must be filled before any page is built, because the image scaling in parts 1, 3 and 4 reads
	 * its pixel sizes.
	 */
	private DisplayMetrics dm;
	/**
	 * Both are posted with fresh Message objects: hPlayQuestion gets the question index in arg1,
	 * and hShowInfoDialog gets the alert text in obj.
	 */
	private Handler hPlayQuestion, hShowInfoDialog;

	/**
	 * Holds the view id of the answer button last checked through a background row click.
	 */
	private int beforeCheckId;

	// ModeCBT수행시 문제 정보 show
	private void setQuestionLayout_part1(int misNum) {

		try
		{
			// This only asks the runtime for a collection before a full image is decoded; the
			// runtime may ignore it.
			System.gc();
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_test_cbt_question, null);
			
			// Question Index를 Tag에 기록한다.
			v.setTag(misNum);
			
			// The flipper is reset to fill its parent on every call, whatever size earlier pages
			// gave it.
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			TextView textQues = (TextView)v.findViewById(R.id.textETSCbtQues);
			textQues.setVisibility(View.GONE);
	
			LinearLayout ln = (LinearLayout)v.findViewById(R.id.layoutETSCbtQuesScreen2);
			ln.setVisibility(View.VISIBLE);
			
			RelativeLayout ln3 = (RelativeLayout)v.findViewById(R.id.layoutETSCbtQuesScreen3);
			ln3.setVisibility(View.GONE);
			
			ImageView imgQues = (ImageView)v.findViewById(R.id.imgETSCbtQuesImg);
			imgQues.setVisibility(View.VISIBLE);
			
			// A null or undecodable image byte array makes the code after this throw, and the
			// catch below turns that into the alert dialog.
			Bitmap bm = BitmapFactory.decodeByteArray(Variable.itemInfo.get(misNum).stQuestion.image, 0, Variable.itemInfo.get(misNum).stQuestion.image.length);
            // Example: with heightPixels 1300, margin is (1300 - 100) / 14 = 85 by integer
            // division.
            int margin=((dm.heightPixels)-(dm.heightPixels/13))/14;
            Bitmap bm2;
            double ob;
            // Wider images are fitted to the screen width; square or taller ones are fitted to a
            // share of the screen height.
            if(bm.getHeight()<bm.getWidth())
            {
           	 ob = ((double)dm.widthPixels/(double)bm.getWidth());
           	 // Example: on a 720-pixel-wide screen, a 1440x900 image gives ob 0.5, so it is scaled
           	 // to 670x400 after the 50-pixel trims.
           	 bm2 = Bitmap.createScaledBitmap(bm, (int)((double)bm.getWidth()*ob)-50, (int)(((double)bm.getHeight()*ob))-50, true);
            }
            else
           	 {
            	ob =((double)dm.heightPixels/1.42)/(double)bm.getHeight();
           	 // Example: with heightPixels 1300 and an 800x1000 image, ob is about 0.9155, so the
           	 // image becomes 732 wide and 915 - 85 = 830 tall.
           	 bm2 = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*ob), ((int)((bm.getHeight()*ob))-margin), true);
           	 }
			imgQues.setImageBitmap(bm2);
			
			exGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtEx);
			
			// Radio Group은 ChildView를 포함함으로,
			exGroup.setTag(R.id.layoutETSCbtExBg);
			// The answer group's tag holds the background group's id, so a handler can get from
			// the answer group to its background group.
			exGroup.setOnCheckedChangeListener(this);
	
			exBgGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtExBg);
			
			// Each background row is tagged "position/answer-group-id"; a click on the row checks
			// the answer button at the same position.
			for (int i = 0; i < exBgGroup.getChildCount(); i++) {
				// Tag에는 순번과 Id를 넣는다.
				exBgGroup.getChildAt(i).setTag(i + "/" + R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						String str[] = arg0.getTag().toString().split("/");
						// The listener looks up the group on the displayed page rather than
						// keeping the exGroup captured at build time, so it stays correct after
						// the flipper moves to another page.
						int si = layoutQuestion.getDisplayedChild();
						RadioGroup rg = (RadioGroup) (layoutQuestion.getChildAt(si).findViewById(Integer.parseInt(str[1])));
						// Example: a tag of "2/<id>" checks the third answer button in that page's
						// group and records its id in beforeCheckId.
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId());
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}
			
			layoutQuestion.addView(v);
			// The time text and the confuse box are reset only after the page has been added.
			leftTime_lc.setText(modGlobal.secondsToString(5));
			checkConfuse.setChecked(false);
			Message msg2 = new Message();
			msg2.arg1 = misNum;
			// Two seconds after the page is added, hPlayQuestion receives the question index in
			// arg1.
			hPlayQuestion.sendMessageDelayed(msg2, 2000);
		}
		catch(Exception e)
		{
			// Every failure in building the page, such as bad data or a missing view, ends here
			// and posts alert14 for display.
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
			
		}

	}
	
	// ModeCBT수행시 문제 정보 show
	private void setQuestionLayout_part2(int misNum) {

		try
		{
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_test_cbt_question, null);

			// Question Index를 Tag에 기록한다.
			v.setTag(misNum);
	
			// Part 2 uses the speaker layout with no question image, so no bitmap is decoded and
			// System.gc is not requested.
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
			LinearLayout ln = (LinearLayout) v.findViewById(R.id.layoutETSCbtQuesScreen2);
			ln.setVisibility(View.GONE);
			
			RelativeLayout ln3 = (RelativeLayout) v.findViewById(R.id.layoutETSCbtQuesScreen3);
			ln3.setVisibility(View.VISIBLE);
			
			TextView textQues = (TextView) v.findViewById(R.id.textETSCbtQues2);
			if (Variable.fontTypeface != null)
				textQues.setTypeface(Variable.fontTypeface);
			textQues.setVisibility(View.VISIBLE);
			// Numbering is one-based: misNum 0 shows as "1. " followed by the direction text.
			textQues.setText((misNum + 1) + ". " + Variable.itemInfo.get(misNum).stQuestion.direction);
			textQues.setGravity(Gravity.CENTER);
			textQues.setTextColor(Color.BLACK);
	
			ImageView exQues = (ImageView) v.findViewById(R.id.imgETSCbtQuesImg2);
			exQues.setVisibility(View.VISIBLE);
			// A speaker picture stands in for the question itself on this page.
			exQues.setImageResource(R.drawable.cbt_speaker1);
			exQues.setBackgroundColor(Color.WHITE);
	
			exGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtEx);
			// Radio Group은 ChildView를 포함함으로,
			exGroup.setTag(R.id.layoutETSCbtExBg);
			exGroup.setOnCheckedChangeListener(this);
	
			exBgGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtExBg);
			
			for (int i = 0; i < exBgGroup.getChildCount(); i++) {
				// Tag에는 순번과 Id를 넣는다.
				exBgGroup.getChildAt(i).setTag(i + "/" + R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						String str[] = arg0.getTag().toString().split("/");
						int si = layoutQuestion.getDisplayedChild();
						RadioGroup rg = (RadioGroup) (layoutQuestion.getChildAt(si).findViewById(Integer.parseInt(str[1])));
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId());
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}

			// 네 번째 보기는 숨기고 선택할 수 없게 한다.
			exGroup.getChildAt(3).setClickable(false);
			// INVISIBLE rather than GONE keeps the fourth button's slot, so the other three stay
			// in line with their background rows.
			exGroup.getChildAt(3).setVisibility(View.INVISIBLE);
			// The fourth background row is made unclickable, but its click listener stays
			// attached.
			exBgGroup.getChildAt(3).setClickable(false);
			layoutQuestion.addView(v);
			leftTime_lc.setText(modGlobal.secondsToString(5));
			checkConfuse.setChecked(false);
			Message msg2 = new Message();
			msg2.arg1 = misNum;
			hPlayQuestion.sendMessageDelayed(msg2, 2000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
			
		}

	}

	
	// ModeCBT수행시 문제 정보 show
	private void setQuestionLayout_part3_4(int misNum) {
		try
		{
			System.gc();
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			// The range is inclusive at both ends: sPos 31 and ePos 33 give three pages tagged 31,
			// 32 and 33, labelled "32. ", "33. " and "34. ".
			for(int j=Variable.itemInfo.get(misNum).stParagraph.sPos; j<= Variable.itemInfo.get(misNum).stParagraph.ePos;j++)
			{
				View v = inflater.inflate(R.layout.layout_test_cbt_question, null);

				// Question Index를 Tag에 기록한다.
				v.setTag(j);
				
				LinearLayout ln = (LinearLayout) v.findViewById(R.id.layoutETSCbtQuesScreen2);
				ln.setVisibility(View.GONE);
			
			// 문제 번호에 따라, Image에 대한 분기 처리
			if(Variable.itemInfo.get(j).stParagraph.imgParagraph2 == null )
			{
				RelativeLayout ln3 = (RelativeLayout) v.findViewById(R.id.layoutETSCbtQuesScreen3);
				ln3.setVisibility(View.VISIBLE);
				
				RelativeLayout ln3New = (RelativeLayout) v.findViewById(R.id.layoutETSCbtQuesScreenNew);
				ln3New.setVisibility(View.GONE);
				
				TextView textQues = (TextView) v.findViewById(R.id.textETSCbtQues2);
				if (Variable.fontTypeface != null)
					textQues.setTypeface(Variable.fontTypeface);
				textQues.setVisibility(View.VISIBLE);
				textQues.setText((j+1) + ". " + Variable.itemInfo.get(j).stQuestion.question);
				textQues.setGravity(Gravity.CENTER_HORIZONTAL);
				textQues.setTextColor(Color.BLACK);
		
				ImageView exQues = (ImageView) v.findViewById(R.id.imgETSCbtQuesImg2);
				exQues.setVisibility(View.VISIBLE);
				exQues.setImageResource(R.drawable.cbt_speaker1);
				exQues.setBackgroundColor(Color.WHITE);
		
			}
			else //이미지가 있는경우 
			{
				RelativeLayout ln3 = (RelativeLayout)v.findViewById(R.id.layoutETSCbtQuesScreen3);
				ln3.setVisibility(View.GONE);
				
				RelativeLayout ln3New = (RelativeLayout) v.findViewById(R.id.layoutETSCbtQuesScreenNew);
				ln3New.setVisibility(View.VISIBLE);
				
				TextView textQues = (TextView) v.findViewById(R.id.textETSCbtQuesNew);
				if (Variable.fontTypeface != null)
					textQues.setTypeface(Variable.fontTypeface);
				textQues.setVisibility(View.VISIBLE);
				textQues.setText((j + 1) + ". " + Variable.itemInfo.get(j).stQuestion.question);
				textQues.setGravity(Gravity.CENTER_HORIZONTAL);
				textQues.setTextColor(Color.BLACK);
				textQues.setBackgroundColor(Color.TRANSPARENT);
				
				RelativeLayout ln5 = (RelativeLayout)v.findViewById(R.id.layoutETSCbtQuesScreenNew);
				// Parsed as an eight-digit ARGB string, so the background is drawn with partial
				// transparency.
				ln5.setBackgroundColor(Color.parseColor("#30d3d3d3"));				
				
				ImageView exQues = (ImageView) v.findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
				exQues.setVisibility(View.VISIBLE);
				exQues.setImageResource(R.drawable.cbt_imgspeaker1);
				exQues.setBackgroundColor(Color.TRANSPARENT);
				

				ImageView questionImage = (ImageView)v.findViewById(R.id.imgETSCbtQuesImgNew);
				Bitmap bm = BitmapFactory.decodeByteArray(Variable.itemInfo.get(j).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(j).stParagraph.imgParagraph2.length);
				 // The image is scaled with the same rules and numbers as in part 1.
				 int margin=((dm.heightPixels)-(dm.heightPixels/13))/14;
                 Bitmap bm2;
                 double ob;
                 if(bm.getHeight()<bm.getWidth())
                 {
                	 ob = ((double)dm.widthPixels/(double)bm.getWidth());
                	 bm2 = Bitmap.createScaledBitmap(bm, (int)((double)bm.getWidth()*ob)-50, (int)(((double)bm.getHeight()*ob))-50, true);
                 }
                 else
                	 {
                	 ob =((double)dm.heightPixels/1.42)/(double)bm.getHeight();
                	 bm2 = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*ob), ((int)((bm.getHeight()*ob))-margin), true);
                	 }
				questionImage.setImageBitmap(bm2);
			}
			exGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtEx);
			exGroup.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			exGroup.setGravity(Gravity.LEFT);
			exGroup.setPadding(10, 0, 10, 0);
			exGroup.setOnCheckedChangeListener(this);

			// Button text comes from the question's ex array; an array longer than the group's
			// button count ends in the catch block.
			for(int s=0; s < Variable.itemInfo.get(j).stQuestion.ex.length ; s++)
			{
				((RadioButton) exGroup.getChildAt(s)).setText(Variable.itemInfo.get(j).stQuestion.ex[s]);
				
				if (Variable.fontTypeface != null)
					((RadioButton) exGroup.getChildAt(s)).setTypeface(Variable.fontTypeface);
			
			}
			
			// Each button is freshly inflated, so the extra 10 pixels of left padding are added
			// once per button.
			for (int i = 0; i < exGroup.getChildCount(); i++) 
			{
				((RadioButton) exGroup.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
				((RadioButton) exGroup.getChildAt(i)).setPadding(((RadioButton) exGroup.getChildAt(i)).getPaddingLeft()+10, 0, 0, 0);
			}

			exBgGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtExBg);
			// Radio Group은 ChildView를 포함함으로,
			exGroup.setTag(exBgGroup.getId());
			
			for (int i = 0; i < exBgGroup.getChildCount(); i++) 
			{
				// Tag에는 순번과 Id를 넣는다.
				exBgGroup.getChildAt(i).setTag(i + "/" + exGroup.getId());
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
					public void onClick(View arg0)
					{
						String str[] = arg0.getTag().toString().split("/");
						int si = layoutQuestion.getDisplayedChild();
						RadioGroup rg = (RadioGroup) (layoutQuestion.getChildAt(si).findViewById(Integer.parseInt(str[1])));
						
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId());
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}
			// Every question in the range is added before the question-number controls are updated
			// below.
			layoutQuestion.addView(v);
		}
			checkConfuse.setChecked(false);
			// The displayed child is read after all pages are added, and its index colours the
			// question-number controls.
			int si = layoutQuestion.getDisplayedChild();
			// 현재 정보 값 셋팅
			setQuestionMoveNumber(misNum, true);
			setQuestionMoveNumberColor(si);
			// The flipper itself takes the touch listener here; part 5 also attaches it to its
			// question text.
			layoutQuestion.setOnTouchListener(questionTouchListener);
		
			
			leftTime_lc.setText("waiting");
			// CBT원문제 대기시간추가 
			startWaitTimer(7000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
			
		}

	}

	
	// ModeCBT수행시 문제 정보 show
	private void setQuestionLayout_part5(int misNum) {
		try
		{
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_test_cbt_question, null);
	
			// Question Index를 Tag에 기록한다.
			v.setTag(misNum);
			
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			LinearLayout ln = (LinearLayout)v.findViewById(R.id.layoutETSCbtQuesScreen2);
			ln.setVisibility(View.VISIBLE);
			
			RelativeLayout ln3 = (RelativeLayout)v.findViewById(R.id.layoutETSCbtQuesScreen3);
			ln3.setVisibility(View.GONE);
			
			TextView textQues = (TextView) v.findViewById(R.id.textETSCbtQues);
			if (Variable.fontTypeface != null)
				textQues.setTypeface(Variable.fontTypeface);
			textQues.setVisibility(View.VISIBLE);
			textQues.setText((misNum + 1) + ". " + Variable.itemInfo.get(misNum).stQuestion.question);
			// Part 5 shows the question as text only; the question image view is hidden below.
			textQues.setGravity(Gravity.CENTER);
			// Touch 이벤트 발생시, 화면을 옆으로 넘기는 View.OnTouchListener()에 등록해 준다.
			textQues.setOnTouchListener(questionTouchListener);
	
			ImageView imgQues = (ImageView) v.findViewById(R.id.imgETSCbtQuesImg);
			imgQues.setVisibility(View.GONE);
	
			exGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtEx);
			exGroup.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			exGroup.setGravity(Gravity.LEFT);
			exGroup.setPadding(10, 0, 10, 0);
			exGroup.setOnCheckedChangeListener(this);

			// As in parts 3 and 4, the ex array is written into the answer buttons by position.
			for(int i=0; i < Variable.itemInfo.get(misNum).stQuestion.ex.length ; i++)
			{
				((RadioButton) exGroup.getChildAt(i)).setText(Variable.itemInfo.get(misNum).stQuestion.ex[i]);
				
				if (Variable.fontTypeface != null)
					((RadioButton) exGroup.getChildAt(i)).setTypeface(Variable.fontTypeface);
			}
						
			for(int i=0; i < exGroup.getChildCount(); i++)
			{
				((RadioButton) exGroup.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
				((RadioButton) exGroup.getChildAt(i)).setPadding(((RadioButton) exGroup.getChildAt(i)).getPaddingLeft()+10, 0, 0, 0);
				
			}
			
			exBgGroup = (RadioGroup) v.findViewById(R.id.layoutETSCbtExBg);
			// Radio Group은 ChildView를 포함함으로,
			exGroup.setTag(exBgGroup.getId());
			for (int i = 0; i < exBgGroup.getChildCount(); i++) {
				// Tag에는 순번과 Id를 넣는다.
				exBgGroup.getChildAt(i).setTag(i+"/"+exGroup.getId());
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						String str[] = arg0.getTag().toString().split("/");
						int si = layoutQuestion.getDisplayedChild();
						RadioGroup rg = (RadioGroup) (layoutQuestion.getChildAt(si).findViewById(Integer.parseInt(str[1])));
						
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId());
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}
			
			
			layoutQuestion.addView(v);
			// Comparing "1".equals(...) rather than calling equals on the stored value treats a
			// null check flag as unchecked without throwing.
			checkConfuse.setChecked("1".equals(Variable.itemInfo.get(misNum).check));

			// 문제 번호 조작 활성화
			int si = layoutQuestion.getDisplayedChild();
			// False is passed here, where the paragraph-range builder passes true.
			setQuestionMoveNumber(misNum, false);
			setQuestionMoveNumberColor(si);
			layoutQuestion.setOnTouchListener(questionTouchListener);

			// checkUserAnswer is called only after the page has been added and the question-number
			// controls updated.
			checkUserAnswer(misNum);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
			
		}
		
	}

	
}
