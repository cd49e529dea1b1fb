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
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
 * Test screen that builds question pages into a ViewFlipper and syncs each page's answer group
 * with its background button group.
 */
public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnClickListener{
	
	private Handler hShowInfoDialog;
	private ViewFlipper layoutQuestion;
	private OnTouchListener questionTouchListener;
	private Handler hPlayQuestion;
	private RadioGroup exBgGroup;
	private RadioGroup exGroup;
	private TextView leftTime_lc;
	private ImageView imgParagraph2;
	private ImageButton btnClose;
	private CheckBox checkConfuse;
	private int beforeCheckId;
	
	DisplayMetrics dm;
	
	/**
	 * Builds one page for item move: the directions line and a speaker image, with no option texts
	 * set. It then queues playback 2 seconds later.
	 */
	private void setQuestionLayout_part2(int move){
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			View viewLayout = inflater.inflate( R.layout.layout_test_cbt_question, null );

			// The tag holds the item's index in Variable.nViewItemInfo, so the displayed page can
			// be mapped back to its item.
			viewLayout.setTag(move);

			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			((LinearLayout)viewLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.GONE);
			((RelativeLayout)viewLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.VISIBLE);
			
			TextView textViewQues= (TextView) viewLayout.findViewById(R.id.textETSCbtQues2);
			if(Variable.fontTypeface!=null) textViewQues.setTypeface(Variable.fontTypeface);
			textViewQues.setVisibility(View.VISIBLE);
			textViewQues.setText(Variable.nViewItemInfo.get(move).catSeqno + ". " + Variable.nViewItemInfo.get(move).stQuestion.direction);
			textViewQues.setGravity(Gravity.CENTER);
			textViewQues.setTextColor(Color.BLACK);
	
			ImageView iv = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImg2);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.cbt_speaker1);
			iv.setBackgroundColor(Color.WHITE);
						
			exGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtEx);
			// The group's tag holds the id of its background group.
			exGroup.setTag(R.id.layoutETSCbtExBg);
			exGroup.setOnCheckedChangeListener(ActivityETSCAT.this);
			
			exBgGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtExBg);
			for(int i=0; i<exBgGroup.getChildCount(); i++){
				// Each tag reads "index/answerGroupId", for example "2/<id>". The click handler
				// splits it to find which button to check.
				exBgGroup.getChildAt(i).setTag(i+"/"+R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Every page is inflated from the same layout, so ids repeat across pages.
						// The group is therefore looked up only inside the currently displayed
						// page.
						String[] p = v.getTag().toString().split("/");
						int first = layoutQuestion.getDisplayedChild();
						RadioGroup tmpGroup = (RadioGroup) layoutQuestion.getChildAt(first).findViewById(Integer.parseInt(p[1]));
						tmpGroup.check(tmpGroup.getChildAt(Integer.parseInt(p[0])).getId());
						// Records the button id this click checked.
						beforeCheckId = tmpGroup.getChildAt(Integer.parseInt(p[0])).getId();
					}
				});
			}
			
			// Only the first three options are usable here. The fourth answer button is hidden and
			// neither fourth button takes clicks.
			exGroup.getChildAt(3).setClickable(false);
			exGroup.getChildAt(3).setVisibility(View.INVISIBLE);
			exBgGroup.getChildAt(3).setClickable(false);
			
			layoutQuestion.addView(viewLayout);
			
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			
			// Only the exact string "1" shows the box as checked. Any other value, including null,
			// clears it.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(move).check));

			// With no entries left in Variable.catItemInfo, closing is disabled.
			if(Variable.catItemInfo.size() == 0){
				btnClose.setEnabled(false);
			}
			
			Message m = new Message();
			m.arg1 = move;
			// arg1 carries the item index to the playback handler.
			hPlayQuestion.sendMessageDelayed(m, 2000);
		}catch(Exception e){
			e.printStackTrace();
			Message m = new Message();
			m.obj = this.getString(R.string.alert14);
			hShowInfoDialog.sendMessage(m);
		}
	}

	/**
	 * Builds one page for every item at once rather than only item move. Each page shows either a
	 * text-only screen or a screen with a picture, depending on whether imgParagraph2 is present.
	 */
	private void setQuestionLayout_part3_4(int move) {
		try{
			System.gc();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			for(int i=0; i<Variable.nViewItemInfo.size(); i++){
				View viewLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
				// The tag holds the index i, which line 208 parses to find the item shown first.
				viewLayout.setTag(i);
				
				((LinearLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.GONE);
				if(Variable.nViewItemInfo.get(i).stParagraph.imgParagraph2==null){
					((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.VISIBLE);
					((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreenNew)).setVisibility(View.GONE);
					
					TextView textViewQues = (TextView) viewLayout.findViewById(R.id.textETSCbtQues2);
					if(Variable.fontTypeface != null) textViewQues.setTypeface(Variable.fontTypeface);
					textViewQues.setVisibility(View.VISIBLE);
					textViewQues.setText(Variable.nViewItemInfo.get(i).catSeqno + ". " + Variable.nViewItemInfo.get(i).stQuestion.question);
					textViewQues.setGravity(Gravity.CENTER_HORIZONTAL);
					textViewQues.setTextColor(Color.BLACK);
					
					ImageView iv = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImg2);
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.cbt_speaker1);
					iv.setBackgroundColor(Color.WHITE);
					
				}else{
					((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
					((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreenNew)).setVisibility(View.VISIBLE);
					TextView textViewQues = (TextView) viewLayout.findViewById(R.id.textETSCbtQuesNew);
					if(Variable.fontTypeface != null) textViewQues.setTypeface(Variable.fontTypeface);
					textViewQues.setVisibility(View.VISIBLE);
					textViewQues.setText(Variable.nViewItemInfo.get(i).catSeqno + ". " + Variable.nViewItemInfo.get(i).stQuestion.question);
					textViewQues.setGravity(Gravity.CENTER_HORIZONTAL);
					textViewQues.setTextColor(Color.BLACK);
					textViewQues.setBackgroundColor(Color.TRANSPARENT);
					((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreenNew)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
					
					ImageView iv = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.cbt_imgspeaker1);
					iv.setBackgroundColor(Color.TRANSPARENT);
					
					ImageView ivQuesImg = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImgNew);
					// The picture is decoded from the item's stored bytes on every build.
					Bitmap indexImgItem=BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(i).stParagraph.imgParagraph2, 0, Variable.nViewItemInfo.get(i).stParagraph.imgParagraph2.length);
					Bitmap nIndexImg = indexImgItem;
					// Vertical margin taken from the screen height. For example, with a height of
					// 1280: 1280 - 1280/13 = 1280 - 98 = 1182, and 1182/14 = 84.
					int margin = (dm.heightPixels-(dm.heightPixels/13))/14;
					// A wider-than-tall picture is scaled to the screen width, then cut by 50 px
					// on each side. For a 1000x500 picture on a 720-wide screen, zoom is 0.72,
					// giving 670x310.
					if(nIndexImg.getHeight()<nIndexImg.getWidth()){
						double zoom=(double)dm.widthPixels/nIndexImg.getWidth();
						nIndexImg = Bitmap.createScaledBitmap(nIndexImg, (int)(nIndexImg.getWidth()*zoom)-50, (int)(nIndexImg.getHeight()*zoom)-50, true);
					}else{
						// Any other picture is scaled so its height is about 70% of the screen
						// height (height/1.42), then the height is cut by margin. On a 1280-high
						// screen that is about 901 - 84 = 817 px.
						double zoom=(dm.heightPixels/1.42)/nIndexImg.getHeight();
						nIndexImg = Bitmap.createScaledBitmap(nIndexImg, (int)(nIndexImg.getWidth()*zoom), (int)(nIndexImg.getHeight()*zoom)-margin, true);
					}
					ivQuesImg.setImageBitmap(nIndexImg);
				}
				
				exGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtEx);
				exGroup.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(this);
				// ex must have no more entries than the group has radio buttons. Otherwise
				// getChildAt returns null and the page build fails into the catch block.
				for(int j=0; j<Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton)exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					if(Variable.fontTypeface != null) ((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
				}
				for(int j=0; j<exGroup.getChildCount(); j++){
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft()+10, 0, 0, 0);
				}
				
				exBgGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtExBg);
				// As in part 2, the answer group carries its background group's id and each
				// background button carries "index/answerGroupId".
				exGroup.setTag(exBgGroup.getId());
				for(int j=0; j<exBgGroup.getChildCount(); j++){
					exBgGroup.getChildAt(j).setTag(j+"/"+exGroup.getId());
					
					exBgGroup.getChildAt(j).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] p = v.getTag().toString().split("/");
							int first = layoutQuestion.getDisplayedChild();
							RadioGroup tmpGroup = (RadioGroup) layoutQuestion.getChildAt(first).findViewById(Integer.parseInt(p[1]));
							tmpGroup.check(tmpGroup.getChildAt(Integer.parseInt(p[0])).getId());
							
							beforeCheckId = tmpGroup.getChildAt(Integer.parseInt(p[0])).getId();
						}
					});
				}
				
				layoutQuestion.addView(viewLayout);
			}
			
			// The flag is read for the page the flipper shows, not for move.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));
			
			if(Variable.catItemInfo.size()==0) btnClose.setEnabled(false);
			
			// The displayed page index is passed on to colour the question numbers.
			int curLeftTime = layoutQuestion.getDisplayedChild();
			
			setQuestionMoveNumber(move, true);
			setQuestionMoveNumberColor(curLeftTime);
	
			layoutQuestion.setOnTouchListener(questionTouchListener);
						
			// The timer shows "waiting" during the 7-second reading time started below.
			leftTime_lc.setText("waiting");
			
			//3,4문항은 읽는 시간동안 문항단위를 7초 정도로 해주세요~
			startWaitTimer(7000);
		}catch(Exception e){
			e.printStackTrace();
			Message m = new Message();
			m.obj = this.getString(R.string.alert14);
			hShowInfoDialog.sendMessage(m);
		}
	}

	/**
	 * Builds a single text page for item move, with no speaker image, and with option texts taken
	 * from stQuestion.ex.
	 */
	private void setQuestionLayout_part5(int move) {
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
			
			viewLayout.setTag(move);
			
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			((LinearLayout)viewLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
			((RelativeLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
			
			TextView textViewQues = (TextView) viewLayout.findViewById(R.id.textETSCbtQues);
			if(Variable.fontTypeface != null) textViewQues.setTypeface(Variable.fontTypeface);
			textViewQues.setVisibility(View.VISIBLE);
			textViewQues.setText(Variable.nViewItemInfo.get(move).catSeqno + ". " + Variable.nViewItemInfo.get(move).stQuestion.question);
			textViewQues.setGravity(Gravity.CENTER);
			
			ImageView iv = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImg);
			iv.setVisibility(View.GONE);
			
			exGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtEx);
			exGroup.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			exGroup.setGravity(Gravity.LEFT);
			exGroup.setPadding(10, 0, 10, 0);
			exGroup.setOnCheckedChangeListener(this);

			for(int i=0; i<Variable.nViewItemInfo.get(move).stQuestion.ex.length; i++){
				((RadioButton)exGroup.getChildAt(i)).setText(Variable.nViewItemInfo.get(move).stQuestion.ex[i]);
				if(Variable.fontTypeface != null) ((RadioButton)exGroup.getChildAt(i)).setTypeface(Variable.fontTypeface);
			}
			for(int i=0; i<exGroup.getChildCount(); i++){
				((RadioButton) exGroup.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
				((RadioButton) exGroup.getChildAt(i)).setPadding(((RadioButton) exGroup.getChildAt(i)).getPaddingLeft()+10, 0, 0, 0);
			}
			
			exBgGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtExBg);
			exGroup.setTag(exBgGroup.getId());
			for(int i=0; i<exBgGroup.getChildCount(); i++){
				exBgGroup.getChildAt(i).setTag(i+"/"+exGroup.getId());
				
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] p = v.getTag().toString().split("/");
						int first = layoutQuestion.getDisplayedChild();
						RadioGroup tmpGroup = (RadioGroup) layoutQuestion.getChildAt(first).findViewById(Integer.parseInt(p[1]));
						tmpGroup.check(tmpGroup.getChildAt(Integer.parseInt(p[0])).getId());
						
						beforeCheckId = tmpGroup.getChildAt(Integer.parseInt(p[0])).getId();
					}
				});
			}
			
			layoutQuestion.addView(viewLayout);
			// The page has just been added, so the flag is taken from the current view's tag.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));
			
			if(Variable.catItemInfo.size() == 0){
				btnClose.setEnabled(false);
			}
			
			int curLeftTime = layoutQuestion.getDisplayedChild();
			
			setQuestionMoveNumber(move, false);
			setQuestionMoveNumberColor(curLeftTime);
		}catch(Exception e){
			e.printStackTrace();
			Message m = new Message();
			m.obj = this.getString(R.string.alert14);
			hShowInfoDialog.sendMessage(m);
		}
	}
}
