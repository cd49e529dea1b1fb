/*
 * Runs one computer-based test screen from setup to teardown. initControl binds the views and
 * wires the buttons, and initVariable replaces the shared exam state held in Variable statics and
 * builds the media players and speaker-animation timers. finishActivity undoes both. Navigation
 * works through nItemIndex over Variable.itemInfo, using the per-part sPos/ePos ranges in
 * Variable.progressInfo_cbt. The static IS_ALIVE flag, set by initVariable and cleared first by
 * finishActivity, lets timer callbacks skip view access once teardown has begun. initControl must
 * run before any timer ticks, because the timer callbacks read layoutQuestion.
 */
package com.PelmeRa.UCat;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.modGlobal;
import java.util.ArrayList;

/**
 * The class is registered as the click listener only on btnCloseTestMain in initControl; every
 * other button gets its own anonymous listener.
 */
public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
	private RelativeLayout layoutMain;
	private LinearLayout layoutTitle;
	private TextView textTitle;
	private ImageButton btnCloseTestMain;
	private ImageButton btnStart;
	private ImageButton btnClose;
	private ImageView btnNext;
	private ImageView btnPart;
	private RelativeLayout layoutTimerRC;
	private TextView leftTime_rc;
	private RelativeLayout layoutTimerLC;
	private TextView leftTime_lc;
	private LinearLayout layoutQuesNo;
	private ImageView btnMoveNextArrow;
	private ImageView btnMovePrevArrow;
	/**
	 * Holds exactly the five question-number labels bound in initControl; the array length drives
	 * the typeface loop there.
	 */
	private TextView[] quesNumber;
	private FrameLayout layoutQuesDisplay;
	private ScrollView layoutParagraph;
	private TextView textParagraph1;
	private TextView textParagraph2;
	private TextView textParagraph3;
	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	private ViewFlipper layoutQuestion;
	private ImageView imgTestInfoBg;
	private RelativeLayout layoutTestInfoBg;
	private TextView textTestName;
	private TextView textTestDate;
	private TextView textId;
	private TextView textName;
	private CheckBox checkConfuse;
	private LinearLayout layoutMovePartBtn;
	private ImageView btnPart5;
	private ImageView btnPart6;
	private ImageView btnPart7;
	
	private GestureDetector mGestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	
	private ProgressDialog downloadDialog;
	private AlertdialogStyle style;
	
	/**
	 * Index into Variable.itemInfo of the current item; it is -1 after initVariable, and the
	 * speaker timers' onFinish reads the item at this index, so it must be valid before a timer
	 * can finish.
	 */
	private int nItemIndex;
	private int nProgressIndex;
	private int nTestItemIndex;
	/**
	 * Seven flags, all false after initVariable, matching the seven entries of
	 * Variable.QUESTION_MAX.
	 */
	public Boolean[] arrSawDirection;
	
	private MediaPlayer mQuesPlayer;
	private MediaPlayer mPlayer;
	
	/**
	 * Static so it is shared across instances; onTick of both speaker timers checks it before
	 * touching layoutQuestion.
	 */
	public static boolean IS_ALIVE = false;
	
	private CountDownTimer speakerTimer;
	private CountDownTimer imgspeakerTimer;	// 이미지스피커용 타이머...
	
	private CountDownTimer waitTimer;
	private CountDownTimer testTimer_lc;
	private CountDownTimer testTimer_rc;

	private int nTestIndex;
	
	/**
	 * 이동 방향 설정
	 * 다음, 이전
	 */
	private int currentMove;
	
	/**
	 * finishActivity drops queued messages with what value 0 from every one of these handlers.
	 */
	private Handler hStartTimeLC;
	private Handler hShowMainPage;
	private Handler hDownloadCBTData;
	private Handler hDrawProgress;
	private Handler hShowDownloadProgress;
	private Handler hCloseDownloadProgress;
	private Handler hMoveNextQuestion;
	private Handler hMovePrevQuestion;
	private Handler hPlayPartDirectionAudio;
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;
	private Handler hUploadAnswer;
	private Handler hUploadState;
	private Handler hCloseAlertDialog;
	
	/**
	 * Order matters: IS_ALIVE goes false first so late timer ticks skip the views that are nulled
	 * further down. Everything runs inside one try block, so the first exception stops the
	 * remaining steps and is only printed.
	 */
	private void finishActivity() {
		try {
			
			IS_ALIVE = false;
			
			// interrupt only sets the thread's interrupt status; the download thread stops only if
			// its own code checks that status or is blocked in an interruptible call.
			if(Variable.downloadCBTDataThread != null)
			{
				if(Variable.downloadCBTDataThread.isAlive())
        		{
					Variable.downloadCBTDataThread.interrupt();
        		}
			}
			
			// removeMessages(0) removes only pending messages whose what field is 0; messages with
			// other codes stay queued.
			hCloseAlertDialog.removeMessages(0);
			hCloseDownloadProgress.removeMessages(0);
			hDownloadCBTData.removeMessages(0);
			hDrawProgress.removeMessages(0);
			hShowDownloadProgress.removeMessages(0);
			hShowMainPage.removeMessages(0);
			hMoveNextQuestion.removeMessages(0);
			hMovePrevQuestion.removeMessages(0);
			hPlayParagraphNoAudio.removeMessages(0);
			hPlayPartDirectionAudio.removeMessages(0);
			hPlayQuestion.removeMessages(0);
			hPlayQuestionNoAudio.removeMessages(0);
			hUploadAnswer.removeMessages(0);
			hUploadState.removeMessages(0);
			hStartTimeLC.removeMessages(0);
			
			// The dialogs are dismissed before their references are dropped so their windows do
			// not outlive the activity.
			if(downloadDialog != null)
			{
				if(downloadDialog.isShowing())
					downloadDialog.dismiss();
			}
			downloadDialog = null;
			
			if(style != null)
			{
				if(style.isShowing())
					style.dismiss();
			}
			style = null;
			
			// After these assignments, any callback that reaches a view without checking IS_ALIVE
			// would hit a null reference.
			btnCloseTestMain = null;
			btnStart = null;
			layoutMain = null;
			layoutTitle = null;
			textTitle = null;
			btnClose = null;
			btnNext = null;
			btnPart = null;
			layoutTimerRC = null;
			leftTime_rc = null;
			layoutTimerLC = null;
			leftTime_lc = null;
			layoutQuesNo = null;
			btnMoveNextArrow = null;
			btnMovePrevArrow = null;
			quesNumber = null;
			layoutQuesDisplay = null;
			layoutParagraph = null;
			textParagraph1 = null;
			textParagraph2 = null;
			textParagraph3 = null;
			imgParagraph1 = null;
			imgParagraph2 = null;
			imgParagraph3 = null;
			layoutQuestion = null;
			imgTestInfoBg = null;
			layoutTestInfoBg = null;
			checkConfuse = null;
			textTestName = null;
			textTestDate = null;
			textId = null;
			textName = null;
			layoutMovePartBtn = null;
			btnPart5 = null;
			btnPart6 = null;
			btnPart7 = null;
			
			if(waitTimer != null)
				waitTimer.cancel();
			waitTimer = null;
			
			// 타이머 종료
			if(testTimer_lc != null)
				testTimer_lc.cancel();
			testTimer_lc = null;
			
			if(testTimer_rc != null)
				testTimer_rc.cancel();
			testTimer_rc = null;
			
			
			if(mPlayer != null)
			{
				if(mPlayer.isPlaying())
				{
					mPlayer.stop();
					mPlayer = null;
				}
			}
			if(mQuesPlayer != null)
			{
				if(mQuesPlayer.isPlaying())
				{
					mQuesPlayer.stop();
					mQuesPlayer = null;
				}
			}
			
			if(speakerTimer != null)
			{
				speakerTimer.cancel();
				speakerTimer = null;
			}
			
			if(imgspeakerTimer != null)
			{
				imgspeakerTimer.cancel();
				imgspeakerTimer = null;
			}
			if(testTimer_lc != null)
			{
				testTimer_lc.cancel();
				testTimer_lc = null;
			}
			
			if(testTimer_rc != null)
			{
				testTimer_rc.cancel();
				testTimer_rc = null;
			}
			
			modGlobal.clearCacheData(this);
			
			// System.gc is only a request to the runtime and may do nothing.
			System.gc();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Looks up every view by id and attaches the listeners. Typefaces are applied only when
	 * Variable.fontTypeface is non-null, so a missing font leaves the default font.
	 */
	private void initControl() throws Exception {
		
		layoutMain = (RelativeLayout)findViewById(R.id.layoutETSCbtMain);
		
		btnCloseTestMain = (ImageButton)findViewById(R.id.btnCloseTestMain_cbt);
		btnCloseTestMain.setOnClickListener(this);
		
		btnStart = (ImageButton)findViewById(R.id.btnETSCbtStart);
		// The start listener is attached right below, but taps are ignored until something makes
		// the button clickable again; a tap then calls display(4).
		btnStart.setClickable(false);	// 시작버튼 활성화 제어
		
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
				display(4);
			}
		});
		
		layoutTitle = (LinearLayout)findViewById(R.id.layoutETSCbtTitle);
		textTitle = (TextView)findViewById(R.id.textETSCbtTitle);
		if(Variable.fontTypeface != null)
			textTitle.setTypeface(Variable.fontTypeface);
		
		btnClose = (ImageButton)findViewById(R.id.btnETSCbtClose);
		btnNext = (ImageView)findViewById(R.id.btnETSCbtNext);
		btnPart = (ImageView)findViewById(R.id.btnETSCbtPart);
		
		// 파트 이동 버튼 영역 표시/숨김 전환
		btnPart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Clickability is toggled together with visibility, so hidden part buttons cannot
				// trigger movePartQuestion.
				if(layoutMovePartBtn.getVisibility() == View.GONE)
				{
					layoutMovePartBtn.setVisibility(View.VISIBLE);
					
					btnPart5.setClickable(true);
					btnPart6.setClickable(true);
					btnPart7.setClickable(true);
				}
				else
				{
					layoutMovePartBtn.setVisibility(View.GONE);
					
					btnPart5.setClickable(false);
					btnPart6.setClickable(false);
					btnPart7.setClickable(false);
				}
			}
		});
		layoutTimerRC = (RelativeLayout)findViewById(R.id.layoutETSCbtLeftTime_rc);
		layoutTimerLC = (RelativeLayout)findViewById(R.id.layoutETSCbtLeftTime_lc);
		leftTime_rc = (TextView)findViewById(R.id.textETSCbtLefttime_rc);
		if(Variable.fontTypeface != null)
			leftTime_rc.setTypeface(Variable.fontTypeface);
		
		leftTime_lc = (TextView)findViewById(R.id.textETSCbtLefttime_lc);
		if(Variable.fontTypeface != null)
			leftTime_lc.setTypeface(Variable.fontTypeface);
		
		layoutQuesNo = (LinearLayout)findViewById(R.id.layoutETSCbtQuesNo);
		// The question-number strip starts hidden.
		layoutQuesNo.setVisibility(View.GONE);
		
		quesNumber = new TextView[5];
		quesNumber[0] = (TextView)findViewById(R.id.textETSCbtQuesNo1);
		quesNumber[1] = (TextView)findViewById(R.id.textETSCbtQuesNo2);
		quesNumber[2] = (TextView)findViewById(R.id.textETSCbtQuesNo3);
		quesNumber[3] = (TextView)findViewById(R.id.textETSCbtQuesNo4);
		quesNumber[4] = (TextView)findViewById(R.id.textETSCbtQuesNo5);
		

		for(int i=0;i<quesNumber.length;i++)
		{
			if(Variable.fontTypeface != null)
				quesNumber[i].setTypeface(Variable.fontTypeface);
		}
		
		btnMoveNextArrow = (ImageView)findViewById(R.id.btnETSCbtMoveNext);
		// The arrows only delegate; all index handling lives in moveNextQuestion and
		// movePrevQuestion.
		btnMoveNextArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				moveNextQuestion();
			}
		});
		
		btnMovePrevArrow = (ImageView)findViewById(R.id.btnETSCbtMovePrev);
		btnMovePrevArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				movePrevQuestion();
			}
		});	
		
		layoutQuesDisplay = (FrameLayout)findViewById(R.id.layoutETSCbtQuesDisplay);
		
		layoutParagraph = (ScrollView)findViewById(R.id.scrollETSCbtPara);
		
		textParagraph1 = (TextView)findViewById(R.id.textETSCbtPara1);
		if(Variable.fontTypeface != null)
			textParagraph1.setTypeface(Variable.fontTypeface);
		
		textParagraph2 = (TextView)findViewById(R.id.textETSCbtPara2);
		if(Variable.fontTypeface != null)
			textParagraph2.setTypeface(Variable.fontTypeface);
		
		textParagraph3 = (TextView)findViewById(R.id.textETSCbtPara3);
		if(Variable.fontTypeface != null)
			textParagraph3.setTypeface(Variable.fontTypeface);
		
		imgParagraph1 = (ImageView)findViewById(R.id.imgETSCbtParaImg1);
		imgParagraph2 = (ImageView)findViewById(R.id.imgETSCbtParaImg2);
		imgParagraph3 = (ImageView)findViewById(R.id.imgETSCbtParaImg3);
		
		layoutQuestion = (ViewFlipper)findViewById(R.id.layoutETSCbtQuesScreen);
		imgTestInfoBg = (ImageView)findViewById(R.id.imgETSCbtInfoBg);
		
		layoutTestInfoBg = (RelativeLayout)findViewById(R.id.layoutETSCbtTestInfoBg);
		
		checkConfuse = (CheckBox)findViewById(R.id.checkETSCbtQuesCheck);
		
		layoutMovePartBtn = (LinearLayout)findViewById(R.id.layoutETSCbtPartBtn);
		
		// The part numbers 5, 6 and 7 passed here are matched by getProgressIndex against the
		// parsed part strings in progressInfo_cbt.
		btnPart5 = (ImageView)findViewById(R.id.btnETSCbtPart5);
		btnPart5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				movePartQuestion(5);
			}
		});
		
		btnPart6 = (ImageView)findViewById(R.id.btnETSCbtPart6);
		btnPart6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				movePartQuestion(6);
			}
		});
		
		btnPart7 = (ImageView)findViewById(R.id.btnETSCbtPart7);
		btnPart7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				movePartQuestion(7);
			}
		});
		
	}
	

	
	/**
	 * Copies the test indexes, discards the previous exam data, and creates fresh empty
	 * containers. It then builds both players and both animation timers without starting the
	 * timers.
	 */
	private void initVariable() throws Exception {
		
		// 초기화
		nTestIndex = Variable.nTestIndex;
		nTestItemIndex = Variable.nTestItemIndex;
		
		if(Variable.examCommInfo != null)
			Variable.examCommInfo = null;
		
		// clear() before nulling also empties the old list for any other holder of the same
		// reference.
		if(Variable.itemInfo != null)
		{
			Variable.itemInfo.clear();
			Variable.itemInfo = null;
		}
		
		if(Variable.progressInfo_cbt != null)
		{
			Variable.progressInfo_cbt.clear();
			Variable.progressInfo_cbt = null;
		}
		
		if(Variable.QUESTION_MAX != null)
			Variable.QUESTION_MAX = null;

		Variable.examCommInfo = new stExamCommInfo();
		
		Variable.itemInfo = new ArrayList<>();
		Variable.progressInfo_cbt = new ArrayList<>();
		// Seven counters, all 0 until filled elsewhere.
		Variable.QUESTION_MAX = new int[7];
		
		IS_ALIVE = true;

		// -1 marks "no current item or progress entry yet".
		nItemIndex = -1;
		nProgressIndex = -1;
		
		
		arrSawDirection = new Boolean[7];
		for(int i=0;i<arrSawDirection.length;i++)
		{
			arrSawDirection[i] = false;
		}
		
		testTimer_lc = null;
		testTimer_rc = null;
		
		mPlayer = new MediaPlayer();
		
		
		// This player starts itself as soon as it reports prepared, so callers only need to set a
		// source and prepare it.
		mQuesPlayer = new MediaPlayer();
		mQuesPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
			}

		});
		// The detector keeps the listener object that gestureListener refers to at this moment;
		// assigning the field later does not change the detector.
		mGestureDetector = new GestureDetector(this, gestureListener);	
		
		// 스피커 아이콘 애니메이션 타이머
		speakerTimer = new CountDownTimer(10000000, 500) {
			
		    public void onTick(long millisUntilFinished) {
		    	
		    	// setting interval = 0.5sec
		    	long interval = millisUntilFinished / 1000;	// millisecond to sec
		    	// Each frame shows for two ticks (one second). For example, 9,999,500 ms gives
		    	// interval 9999, index 3 and speaker1; 9,998,000 gives 9998, index 2 and speaker2.
		    	// The frames therefore cycle speaker1 to speaker4 and repeat.
		    	int index = (int) interval % 4;
		    	if(IS_ALIVE == true)
		    	{
					int currentIndex = layoutQuestion.getDisplayedChild();
					
					// Looks up the speaker image only inside the page the flipper is showing; a
					// null result means that page has no speaker, so the tick does nothing.
					ImageView spImgView = (ImageView)layoutQuestion.getChildAt(currentIndex).findViewById(R.id.imgETSCbtQuesImg2);
					if(spImgView == null)
					{
						// do nothing....
					}
					else
					{
						switch (index)
						{
							case 0:
								spImgView.setImageResource(R.drawable.cbt_speaker4);
								break;
							case 1:
								spImgView.setImageResource(R.drawable.cbt_speaker3);
								break;
							case 2:
								spImgView.setImageResource(R.drawable.cbt_speaker2);
								break;
							case 3:
								spImgView.setImageResource(R.drawable.cbt_speaker1);
								break;
						}
					}
		    	}
		    }

		    public void onFinish() {
		    	
		    	// Runs only if the timer reaches its full duration. It resets every flipper
		    	// child's speaker to the first frame when the current item's part parses to 2, 3
		    	// or 4, and it assumes every child contains that image view.
		    	int itemImginex_st = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
		    	if((itemImginex_st == 2) || (itemImginex_st == 3) || (itemImginex_st == 4))
		    	{
			    	for(int i = 0; i < layoutQuestion.getChildCount(); i++)
			    	{
			    		ImageView img = (ImageView)layoutQuestion.getChildAt(i).findViewById(R.id.imgETSCbtQuesImg2);
			    		img.setImageResource(R.drawable.cbt_speaker1);
			    	}
		    	}
		    }
		    
		};
		
		// 이미지 스피커 애니메이션 타이머
				imgspeakerTimer = new CountDownTimer(10000000, 500) {
					
				    public void onTick(long millisUntilFinished) {
				    	
				    	// setting interval = 0.5sec
				    	long interval = millisUntilFinished / 1000;	// millisecond to sec
				    	int index = (int) interval % 4;
				    	if(IS_ALIVE == true)
				    	{
							int currentIndex = layoutQuestion.getDisplayedChild();
							
							ImageView spImgView = (ImageView)layoutQuestion.getChildAt(currentIndex).findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
							if(spImgView == null)
							{
								// do nothing....
							}
							else
							{
								switch (index)
								{
									case 0:
										spImgView.setImageResource(R.drawable.cbt_imgspeaker4);
										break;
									case 1:
										spImgView.setImageResource(R.drawable.cbt_imgspeaker3);
										break;
									case 2:
										spImgView.setImageResource(R.drawable.cbt_imgspeaker2);
										break;
									case 3:
										spImgView.setImageResource(R.drawable.cbt_imgspeaker1);
										break;
								}
							}
				    	}
				    }

				    public void onFinish() {
				    	
				    	int itemImginex_st = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
				    	if((itemImginex_st == 2) || (itemImginex_st == 3) || (itemImginex_st == 4))
				    	{
					    	for(int i = 0; i < layoutQuestion.getChildCount(); i++)
					    	{
					    		ImageView img = (ImageView)layoutQuestion.getChildAt(i).findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
					    		img.setImageResource(R.drawable.cbt_imgspeaker1);
					    	}
				    	}
				    }
				    
				};

		
		currentMove = 2;
	}
	

	/**
	 * Jumps to the first unanswered item of the given part, falls back to the part's first item,
	 * then moves back to the first item of that item's paragraph group before calling display(5).
	 * A part with no progress entry changes nothing. Example: part range 130..145, items 130 to
	 * 133 answered, 134 blank, and item 134's paragraph starts at 131, so nItemIndex ends at 131.
	 */
	private void movePartQuestion(int setPart)
	{
		
		int nIndex = getProgressIndex(setPart);
	
		// determine move to index
		if(nIndex > -1)
		{
			nItemIndex = Variable.progressInfo_cbt.get(nIndex).sPos;

			// 파트 내 첫 번째 미응답 문항 찾기
			while(nItemIndex <= Variable.progressInfo_cbt.get(nIndex).ePos)
			{
				// The null test comes first so equals is never called on a null answer; an empty
				// string and "N" also count as unanswered.
				if(Variable.itemInfo.get(nItemIndex).userAnswer == null || 
						Variable.itemInfo.get(nItemIndex).userAnswer.equals("") || 
						Variable.itemInfo.get(nItemIndex).userAnswer.equals("N"))
				{
					break;
				}
				
				nItemIndex ++;
			}
			
			// When every item is answered, the loop leaves nItemIndex at ePos + 1, which lies
			// outside the part, so it is reset to sPos.
			if(nItemIndex > Variable.progressInfo_cbt.get(nIndex).ePos)
			{
				nItemIndex = Variable.progressInfo_cbt.get(nIndex).sPos;
			}
			
			// This step is needed because a jump into the middle of a passage would skip its first
			// question.
			nItemIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos;
			display(5);
		}
	}
	
	/**
	 * A linear scan that returns the first entry whose part parses to setPart, so with duplicate
	 * parts the earliest one wins. It returns -1 if none match, and a non-numeric part string
	 * throws NumberFormatException from parseInt.
	 */
	private int getProgressIndex(int setPart)
	{
		int nIndex = -1;
		
		for(int i=0;i<Variable.progressInfo_cbt.size();i++)
		{
			int nPart = Integer.parseInt(Variable.progressInfo_cbt.get(i).part);
			if(nPart == setPart)
			{
				nIndex = i;
				break;
			}
		}
		
		return nIndex;
	}
	
}
