package com.PelmeRa.UCat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ActivityETSCAT extends BaseActivity implements OnCheckedChangeListener, OnClickListener {
	public static boolean IS_ALIVE;
	private int beforeCheckId;
	private RelativeLayout layoutMain, layoutTimerLC, layoutTimerRC, layoutTestInfoBg;
	private ScrollView layoutParagraph;
	private TextView textTitle, leftTime_rc, leftTime_lc;
	private LinearLayout layoutQuesNo, layoutTitle;
	private ViewFlipper layoutQuestion;
	private RadioGroup exGroup, exBgGroup;
	private CheckBox checkConfuse;
	private CountDownTimer speakerTimer, imgspeakerTimer, testTimer_rc;
	private MediaPlayer mPlayer;
	private ImageButton btnClose;
	private ImageView btnSend, btnNext, imgTestInfoBg, imgParagraph2;
	private MediaPlayer mQuesPlayer;
	private int nItemIndex, nProgressIndex;
	DisplayMetrics dm;
	private long leftTime;
	private MediaPlayer.OnCompletionListener paraCompleteListener;
	private Handler hShowInfoDialog;
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private MediaPlayer.OnCompletionListener quesCompleteListener;
	View.OnClickListener checkConfuseClickListener;
	
	private void startTimerRC(long ms){
		// Only one reading timer runs per activity. Later calls keep the running countdown and
		// ignore the new duration, so parts 5 to 7 share one clock.
		if(testTimer_rc != null) return;
		testTimer_rc = new CountDownTimer(ms, 200){
			public void onFinish(){
				// Timer callbacks can arrive after the activity is gone, so they do nothing once
				// IS_ALIVE is cleared.
				if(!IS_ALIVE) return;
				
				// -1 marks that the time ran out before display(7) switches the screen.
				leftTime = -1;
				display(7);
			}
			public void onTick(long m){
				if(!IS_ALIVE) return;
				
				setLeftTime(m);
				leftTime = m;
				int part = Integer.parseInt(Variable.progressInfo_cat.get(nProgressIndex).part);
				// report progress to the server every 23 seconds
				if((m/1000)%23 == 0){
					new Thread(new Runnable(){
						public void run(){
							// The thread reads the captured part, so it reports the section that
							// was current when the tick fired. The index passed is zero-based, one
							// less than the part number.
							String xmlCmd = SocketCmd.commandXML0033(part-1, "5");
							try {
								eSLSUtil.getStringData((short) 33, xmlCmd);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

					
				}
				// Only reading parts 5 to 7 track elapsed time. usedTime is examTime minus the
				// whole seconds left; for example, 600 s exam time with 583,400 ms left gives 600
				// - 583 = 17.
				if(part == 5 || part == 6 || part == 7){
					// This indexes progressInfo_cat by part-1, while the lookup above uses
					// nProgressIndex. The two lists agree only when entry part-1 belongs to that
					// part.
					Variable.progressInfo_cat.get(part-1).usedTime = (int)(Variable.progressInfo_cat.get(part-1).examTime - (m/1000));
				}
			}
		}.start();
	}
	private void setLeftTime(long ms){
		// Section "0001" uses the listening clock; any other section writes to the reading clock.
		if(Variable.nViewItemInfo.get(nItemIndex).section.equals("0001"))
			leftTime_lc.setText(modGlobal.secondsToString(ms/1000));
		else
			leftTime_rc.setText(modGlobal.secondsToString(ms/1000));
	}
	/**
	 * Shows the per-question answer time: 5 s for parts 1 and 2, 7 s for parts 3 and 4. Other
	 * parts leave the label unchanged.
	 */
	private void setQuestionTime(int part){
		switch(part){
		case 1:
		case 2:
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			break;
		case 3:
		case 4:
			leftTime_lc.setText(modGlobal.secondsToString(7L));
			break;
		}
	}
	/**
	 * Parts 3 and 4 share a paragraph, so the part and the audio come from the item at
	 * stParagraph.sPos, not from nIndex itself.
	 */
	private void playQuestion(int nIndex){
		if(!IS_ALIVE) return;
		
		int nQuesIndex = Variable.nViewItemInfo.get(nIndex).stParagraph.sPos;
		Message msg = new Message();
		switch(Integer.parseInt(Variable.nViewItemInfo.get(nQuesIndex).catpart)){
		case 1:
		case 2:
			setQuestionTime(Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart));
			msg.arg1 = nQuesIndex;
			hPlayQuestionNoAudio.sendMessage(msg);
			break;
		case 3:
		case 4:
			msg.arg1 = nQuesIndex;
			// The speaker timer is chosen by whether the paragraph has a second image.
			if(Variable.nViewItemInfo.get(nQuesIndex).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();
			hPlayParagraphNoAudio.sendMessage(msg);
			break;
		}
	}
	/**
	 * Plays the numbered item audio. On completion, part 3 goes to the part's question prompt and
	 * part 4 goes straight to the paragraph audio.
	 */
	private void playParagraphNo(final int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null) mPlayer.release();
		setQuestionTime(Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart));
		nItemIndex = nIndex;
		// catSeqno is one-based, so sequence 1 uses numberAudioId[0].
		mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.numberAudioId[Variable.nViewItemInfo.get(nIndex).catSeqno-1]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				// Completion reads nItemIndex when it fires, not the captured nIndex. A newer call
				// that has since changed nItemIndex redirects the chain.
				switch(Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)){
				case 3:
					playQuestionFile(nItemIndex);
					break;
				case 4:
					playParagraphData(nItemIndex);
					break;
				}
			}
		});
		mPlayer.start();	
	}
	
	/**
	 * The audio bytes are written to a cache file because the player here is given a file
	 * descriptor. deleteOnExit only removes the file when the VM exits.
	 */
	private void playParagraphData(int nIndex){
		if(!IS_ALIVE) return;
		
		try{
			YBMLog.i(this, "casper", "mp3 P index = " + nIndex);
			File temp = File.createTempFile("temp_p"+nIndex, ".mp3", getCacheDir());
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.nViewItemInfo.get(nIndex).stParagraph.audioParagraph);
			fos.close();
			FileInputStream fis = new FileInputStream(temp);
			// Reset first so the shared player can take a new source, and set the listener before
			// prepare. Playback is not started here.
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(paraCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	/**
	 * Parts 2 to 4 start the speaker timer before the number audio. Part 1 goes on to the part
	 * prompt file; the other parts go straight to the question data.
	 */
	private void playQuestionNo(int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null)	mPlayer.release();
		setQuestionTime(Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart));
		int nSwitch = Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart);
		if(nSwitch == 2 || 
				nSwitch == 3 || 
				nSwitch == 4){
			if(Variable.nViewItemInfo.get(nIndex).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();			
		}
		nItemIndex = nIndex;
		int nAudioIndex = Variable.nViewItemInfo.get(nIndex).catSeqno-1;
		
		mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.numberAudioId[nAudioIndex]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				switch(Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)){
				case 1:
					playQuestionFile(nItemIndex);
					break;
				case 2:
				case 3:
				case 4:
					playQuestionData(nItemIndex);
					break;
				}
			}
		});
		mPlayer.start();
	}
	private void playQuestionFile(int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null)	mPlayer.release();
		nItemIndex = nIndex;
		// questionAudioId is indexed by part-1, one prompt per part.
		mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.questionAudioId[Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart)-1]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
				switch(Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)){
				case 1:
				case 2:
					playQuestionData(nItemIndex);
					break;
				case 3:
				case 4:
					playParagraphData(nItemIndex);
					break;
				}
			}
		});
		mPlayer.start();	
	}
	/**
	 * Same flow as the paragraph version, but it uses the question audio and quesCompleteListener.
	 */
	private void playQuestionData(int nIndex){
		if(!IS_ALIVE) return;
		
		try{
			YBMLog.i(this, "casper", "mp3 I index = " + nIndex);
			File temp = File.createTempFile("temp_i"+nIndex, ".mp3", getCacheDir());
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.nViewItemInfo.get(nIndex).stQuestion.audio);
			fos.close();
			FileInputStream fis = new FileInputStream(temp);
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(quesCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	private void displayQuestion(int nIndex){
		int part = Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart);
		layoutMain.setVisibility(View.GONE);
		layoutTitle.setVisibility(View.VISIBLE);
		textTitle.setVisibility(View.VISIBLE);
		textTitle.setText("Part "+part+" ("+Variable.nViewItemInfo.get(nIndex).catSeqno+"/"+Variable.examCommInfo.probcnt+")");
		btnClose.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.GONE);
		layoutQuestion.setVisibility(View.VISIBLE);
		layoutQuestion.setBackgroundColor(Color.WHITE);
		imgTestInfoBg.setVisibility(View.GONE);
		layoutTestInfoBg.setVisibility(View.GONE);
		checkConfuse.setChecked(false);
		checkConfuse.setVisibility(View.VISIBLE);
		checkConfuse.setOnClickListener(checkConfuseClickListener);
		// The null check comes after layoutQuestion was already used above, so it cannot guard
		// those calls.
		if(layoutQuestion != null){
			if(layoutQuestion.getChildCount() > 0)
				layoutQuestion.removeAllViews();
		}

		if(Variable.nViewItemInfo.get(nIndex).section.equals("0001")){
			layoutTimerRC.setVisibility(View.GONE);
			layoutTimerLC.setVisibility(View.VISIBLE);
		}
		else{
			layoutTimerRC.setVisibility(View.VISIBLE);
			layoutTimerLC.setVisibility(View.GONE);
		}
		switch(part){
		case 1:
			layoutQuesNo.setVisibility(View.GONE);
			layoutParagraph.setVisibility(View.GONE);
			setQuestionLayout_part1(nIndex);
			break;
		case 2:
			layoutQuesNo.setVisibility(View.GONE);
			layoutParagraph.setVisibility(View.GONE);
			setQuestionLayout_part2(nIndex);
			break;
		case 3:
		case 4:
			layoutQuesNo.setVisibility(View.VISIBLE);
			layoutParagraph.setVisibility(View.GONE);
			setQuestionLayout_part3_4(nIndex);
			break;
		case 5:
			layoutQuesNo.setVisibility(View.VISIBLE);
			layoutParagraph.setVisibility(View.GONE);
			btnSend.setVisibility(View.VISIBLE);
			btnSend.setClickable(false);
			btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
			// Resumes the countdown from the seconds still unused, converted to ms. For example,
			// 600 - 17 gives 583,000 ms. If a timer is already running it is kept.
			startTimerRC((Variable.progressInfo_cat.get(part-1).examTime-Variable.progressInfo_cat.get(part-1).usedTime)*1000L);
			setQuestionLayout_part5(nIndex);
			break;
		case 6:
			layoutQuesNo.setVisibility(View.VISIBLE);
			layoutParagraph.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnSend.setClickable(false);
			btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
			startTimerRC((Variable.progressInfo_cat.get(part-1).examTime-Variable.progressInfo_cat.get(part-1).usedTime)*1000L);
			setQuestionLayout_part6(nIndex);
			break;
		case 7:
			layoutQuesNo.setVisibility(View.VISIBLE);
			layoutParagraph.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnSend.setClickable(false);
			btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
			startTimerRC((Variable.progressInfo_cat.get(part-1).examTime-Variable.progressInfo_cat.get(part-1).usedTime)*1000L);
			setQuestionLayout_part7(nIndex);
			break;
		}
	}

	private void setQuestionLayout_part1(int nIndex){
		try{
			// Hints the collector before decoding a full-size bitmap.
			System.gc();
			LayoutInflater factory = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View questionView = (View)factory.inflate(R.layout.layout_test_cbt_question, null);
			questionView.setTag(nIndex);
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			TextView textQues = (TextView)questionView.findViewById(R.id.textETSCbtQues);
			textQues.setVisibility(View.GONE);
			LinearLayout layoutQues = (LinearLayout)questionView.findViewById(R.id.layoutETSCbtQuesScreen2);
			layoutQues.setVisibility(View.VISIBLE);
			RelativeLayout layoutQues3 = (RelativeLayout)questionView.findViewById(R.id.layoutETSCbtQuesScreen3);
			layoutQues3.setVisibility(View.GONE);
			ImageView imgQues = (ImageView)questionView.findViewById(R.id.imgETSCbtQuesImg);
			imgQues.setVisibility(View.VISIBLE);
			Bitmap b = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(nIndex).stQuestion.image, 0, Variable.nViewItemInfo.get(nIndex).stQuestion.image.length);
			// margin is the screen height minus a 1/13 strip, split into 14 parts. For a height of
			// 1300: (1300 - 100) / 14 = 85 px.
			int margin = (dm.heightPixels - dm.heightPixels/13)/14;
			// Wide images are scaled to the screen width and then trimmed by 50 px in each
			// dimension. Tall images are scaled to height/1.42, and their height is reduced by
			// margin.
			if(b.getHeight() < b.getWidth()){
				double flag = ((double)dm.widthPixels/b.getWidth());
				b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*flag)-50, (int)(b.getHeight()*flag)-50, true);
			}
			else
				b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*(dm.heightPixels/1.42/b.getHeight())), 
						(int)(b.getHeight()*(dm.heightPixels/1.42/b.getHeight()))-margin, true);
			imgQues.setImageBitmap(b);

			exGroup = (RadioGroup)questionView.findViewById(R.id.layoutETSCbtEx);
			// The tag stores the id of the paired background group.
			exGroup.setTag(R.id.layoutETSCbtExBg);
			exGroup.setOnCheckedChangeListener(this);

			exBgGroup = (RadioGroup)questionView.findViewById(R.id.layoutETSCbtExBg);
			for(int i=0; i<exBgGroup.getChildCount(); i++){
				// The tag is "index/groupId", so a background tap can find the matching radio
				// button in the displayed page.
				exBgGroup.getChildAt(i).setTag(i+"/"+R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						String str[] = v.getTag().toString().split("/");
						RadioGroup rg = (RadioGroup)layoutQuestion.getChildAt(layoutQuestion.getDisplayedChild()).findViewById(Integer.parseInt(str[1]));
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId()); 
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}
			layoutQuestion.addView(questionView);
			leftTime_lc.setText(modGlobal.secondsToString(5L));

			// The confusion box is restored from the saved check flag "1".
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nIndex).check) ? true : false);
			
			//Start Play
			if(Variable.catItemInfo.size() == 0)
				btnClose.setEnabled(false);
			Message msg = new Message();
			msg.arg1 = nIndex;
			// The prompt audio starts 2 s after the layout is shown.
			hPlayQuestion.sendMessageDelayed(msg, 2*1000);
		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}
}
