/*
 * Runs a timed listening and reading test screen. onCreate sets up the views and variables, then
 * starts the test data download or shows a dialog, depending on the network check. Audio and
 * timers are chained through Handler messages: paragraph audio, then question-number audio, then
 * the LC answer timer. Swipes move between questions, and paragraph ends advance the screen. Every
 * delayed callback checks the static IS_ALIVE flag, and onPause/onResume stop and restart the
 * active timer or player using leftTime, waitLeftTime and the two audio flags.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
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
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSCbt extends BaseActivity implements OnCheckedChangeListener, OnClickListener {

	/**
	 * Static, so every instance shares it. onResume sets it true, and onPause clears it only when
	 * finishing; handlers and completion listeners skip UI work while it is false.
	 */
	public static boolean		 			IS_ALIVE = false;
	/**레이아웃**/
	private RelativeLayout			layoutTestInfoBg,		/*테스트유의사항.*/
									layoutTimerRC,			/*우측 타이머*/
									layoutTimerLC,			/*좌측 타이머*/
									layoutMain;				/*main 화면*/
	private LinearLayout 			layoutTitle,			/*타이틀 at 유의사항 ( in layoutTestInfoBg )*/
									layoutMovePartBtn,		/*파트이동, 문제번호*/
									layoutQuesNo;			/* 문제번호 배열시킬 layout */
	private FrameLayout		 	    layoutQuesDisplay;
	private ScrollView 				layoutParagraph;
	private ViewFlipper 			layoutQuestion;			/*이전,다음문제 뷰 넘길시 필요*/
	/***이미지**/
	private ImageView	 			imgTestInfoBg,			/*유의사항 배경*/
									imgParagraph1,
						 			imgParagraph2,
						 			imgParagraph3,
						 			btnMovePrevArrow,		/*이전문제이동 좌화살표*/
						 			btnMoveNextArrow,		/*다음문제이동 우화살표*/
						 			btnPart,
						 			btnPart5,
						 			btnPart6,
						 			btnPart7,
						 			btnNext;				/**타이머 위에있는 문항넘어가기 화살표 **/
	/**타이머**/
	private CountDownTimer		 	waitTimer,
			 								testTimer_rc,
			 								testTimer_lc,
			 								speakerTimer,
			 								imgspeakerTimer;
	/***텍스트 **/
	private TextView 				textTitle,
			 								textId,
			 								textName,
			 								textTestName,
			 								textTestDate,
			 								textParagraph1,
			 								textParagraph2,
			 								textParagraph3,
			 								leftTime_rc,			/*우측 타이머 시간*/
			 								leftTime_lc;			/*좌측 타이머 시간*/

	Drawable 						bitmapD;
	/** 미디어플레이어 **/
	private MediaPlayer 			mPlayer,
									mQuesPlayer;
	/**그룹(라디오 그룹)**/
	private RadioGroup 				exGroup, 
									exBgGroup;
	
	/** 문항번호, 파트별문제갯수 담기위한 변수 */
	private int 					nTestIndex = -1,
									nTestItemIndex = -1,
									nItemIndex = -1,
									nProgressIndex = -1,
									currnttView,
									currentMove,
									beforeCheckId;
	/**
	 * onPause sets exactly one of these to record which player it paused, and onResume restarts
	 * only that player.
	 */
	private boolean 				bAudioPlay = false,
									bQuesAudioPlay = false;

	/**
	 * -1 means no timer value is held; onPause and onResume act on a timer only when its left time
	 * is above -1.
	 */
	private long 					waitLeftTime = -1,
									leftTime = -1;
	int 							LCInfo = 0,
									RCInfo = 0,
									LCTime = 0,
									RCTime = 0;

	private ProgressDialog 			downloadDialog;
	private AlertdialogStyle 		style;
	private TextView[] 				quesNumber;
	private CheckBox 				checkConfuse;
	private ImageButton				btnStart,
									btnClose,		
									btnCloseTestMain;
	private GestureDetector			mGestureDetector;

	private AlertDialog				alertDialog;
	private DisplayMetrics			dm;
	/** 디스플레이 전환 **/
	private final int   DISPLAY_FIRST_PAGE = 1,
						DISPLAY_TEST_INFO = 2, 
						DISPLAY_USING_PROGRAM = 3,
						DISPLAY_INIT = 4, 
						DISPLAY_QUESTION = 5,
						DISPLAY_END_TEST = 6, 
						DISPLAY_END_TEST_TIME = 7;

	/** 최초 화면 **/
	private int 					CURRENT_DISPLAY = DISPLAY_FIRST_PAGE;

	/**
	 * When currnttView equals DIRECTION, the fling handler ignores swipes.
	 */
	private final int   			MOVE_PREV = 1, MOVE_NEXT = 2, QUESTION = 3, DIRECTION = 4;
	public Boolean[]				 arrSawDirection;
	/* 문제 오디오 재생이 끝나면 파트별 풀이 시간으로 LC 타이머 시작 */
	private OnCompletionListener 	quesCompleteListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (IS_ALIVE) {
				int time = 0;

				// part is a numeric string and parseInt throws on anything else. Example: part "2"
				// with Variable.part2 = 30 gives 30000 ms; parts outside 1 to 4 fall to the
				// default of 7000 ms.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
					case 1:
						time = Variable.part1 * 1000;
						break;
					case 2:
						time = Variable.part2 * 1000;
						break;
					case 3:
						time = Variable.part3 * 1000;
						break;
					case 4:
						time = Variable.part4 * 1000;
						break;
					default:
						time = 2000 + 5000;
						break;
				}

				bAudioPlay = false;
				bQuesAudioPlay = false;
				// Shows the full time at once, because the timer itself starts 1.5 s later through
				// hStartTimeLC.
				leftTime_lc.setText(modGlobal.secondsToString(time / 1000));

				// arg1 carries the time in milliseconds to startTimerLC.
				Message msg = new Message();
				msg.arg1 = time;
				hStartTimeLC.sendMessageDelayed(msg, 1500);

				// cancel() alone does not run onFinish, so it is called directly so the speaker
				// timers' finish steps still run when audio ends early.
				if (speakerTimer != null) {
					speakerTimer.cancel();
					speakerTimer.onFinish();
				}
                if (imgspeakerTimer != null) {
                    imgspeakerTimer.cancel();
                    imgspeakerTimer.onFinish();
                }
			}
		}
	};
	
	private Handler 				hStartTimeLC = new Handler() {
		public void handleMessage(Message msg) {
			startTimerLC(msg.arg1);
		}
	};

	private OnCompletionListener 	paraCompleteListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Chains to the question-number audio one second after the paragraph audio ends,
			// passing the current nItemIndex.
			if (IS_ALIVE) { // 화면이 떠있는 상태에서만 문제 번호 재생
				Message msg = new Message();
				msg.arg1 = nItemIndex;
				hPlayQuestionNoAudio.sendMessageDelayed(msg, 1000);

				if (speakerTimer != null) {
					speakerTimer.cancel();
					speakerTimer.onFinish();
				}
				if (imgspeakerTimer != null) {
                    imgspeakerTimer.cancel();
                    imgspeakerTimer.onFinish();
                }
			}
		}
	};

	private Handler 				hShowMainPage = new Handler() {
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				display(DISPLAY_FIRST_PAGE);
			}
		}
	};

	private Handler 				hDownloadCBTData = new Handler() {
		public void handleMessage(Message msg) {
			downloadCBTData();
		}
	};
	/* 문제 다운로드 진행률 표시 */
	private Handler 					hDrawProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (IS_ALIVE)
				drawDownloadProgress(msg.arg1);
		}
	};

	private Handler 					hShowDownloadProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (IS_ALIVE)
				showDownloadProgress(String.valueOf(msg.obj));
		}
	};

	private Handler 					hCloseDownloadProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			}
		}
	};

	OnClickListener 					checkConfuseClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The current flipper child's tag holds its item index as text.
			int nCurr = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
			if (Variable.itemInfo.get(nCurr).check != "1") {
				Variable.itemInfo.get(nCurr).check = "1";
			} else {
				Variable.itemInfo.get(nCurr).check = "0";
			}
			// Only section "0002" items pass the changed check flag to uploadStart right away.
			if (Variable.itemInfo.get(nCurr).section.equals("0002")) {
				Message msg = new Message();
				msg.arg1 = nCurr;
				hUploadAnswer.sendMessage(msg);
			}
		}
	};

	private OnTouchListener 			questionTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the question area goes through mGestureDetector, which calls the
			// gesture listener below.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	private SimpleOnGestureListener 	gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (IS_ALIVE) {
				if (currnttView != DIRECTION) {
					// Needs more than 100 px of horizontal travel, and vertical motion is ignored.
					// Example: e1.x = 400, e2.x = 250 gives 150, so the screen moves to the next
					// question; a 150 px swipe the other way moves back.
					if (e1.getX() - e2.getX() > 100) {
						hMoveNextQuestion.sendEmptyMessage(0);
						return true;
					} else if (e2.getX() - e1.getX() > 100) {
						hMovePrevQuestion.sendEmptyMessage(0);
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap opens the question popup only for parts 6 and 7, for the current item,
			// with "0001".
			if (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) == 6 || Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) == 7) {
				DialogQuePopUp dlg = new DialogQuePopUp(ActivityETSCbt.this, nItemIndex, "0001");
				dlg.show();
			}
			return super.onDoubleTap(e);
		}
	};

	private Handler 					hMoveNextQuestion = new Handler () {
		public void handleMessage(android.os.Message msg) {
			moveNextQuestion();
		};
	};

	private Handler 					hMovePrevQuestion = new Handler () {
		public void handleMessage(android.os.Message msg) {
			movePrevQuestion();
		};
	};

	private Handler 					hPlayPartDirectionAudio = new Handler() {
		public void handleMessage(Message msg) {
			playPartDirection(msg.arg1);
		}
	};

	private Handler 					hPlayQuestion = new Handler() {
		public void handleMessage(Message msg) {
			playQuestion(msg.arg1);
		}
	};

	private Handler 					hPlayParagraphNoAudio = new Handler() {
		public void handleMessage(Message msg) {
			playParagraphNo(msg.arg1);
		}
	};

	private Handler 					hPlayQuestionNoAudio = new Handler() {
		public void handleMessage(Message msg) {
			playQuestionNo(msg.arg1);
		}
	};
	
	private Handler 				hUploadAnswer = new Handler() {
		public void handleMessage(Message msg) {
			uploadStart(msg.arg1);			
		}
	};

	private int priority = 1;
	private int thread_count = 0;
	private Handler nextQuestion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i = msg.arg1;
			beforeCheckId = 0;
			// Advances only when item i is the last item of its paragraph (ePos) in section
			// "0001"; other items stay on screen.
			if (i == Variable.itemInfo.get(i).stParagraph.ePos && Variable.itemInfo.get(i).section.equals("0001")) {
				// part is 1-based, so part 5 reads QUESTION_MAX[4]; the last question of a part
				// gets no slide animation.
				if (Variable.itemInfo.get(i).partSeqNo != Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(i).part) - 1]) {
					layoutQuesDisplay.setAnimation(AnimationUtils.loadAnimation(ActivityETSCbt.this, R.anim.push_right_in));
					layoutQuesDisplay.setAnimation(AnimationUtils.loadAnimation(ActivityETSCbt.this, R.anim.push_left_out));
				}
				// Advances nItemIndex rather than i, then redraws with DISPLAY_QUESTION.
				nItemIndex++;
				layoutQuesDisplay.setBackgroundColor(Color.WHITE);
				
				if (Variable.itemInfo.get(i).section.equals("0001")) {
					// Re-enables the answer group and the confuse checkbox for the new item.
					exBgGroup.setClickable(true);
					checkConfuse.setClickable(true);
					checkConfuse.setEnabled(true);
				}
				if (IS_ALIVE)
					display(DISPLAY_QUESTION);
			}
		}
	};

	private Handler					hUploadState = new Handler() {
		public void handleMessage(Message msg) {
			int nIdx = msg.arg1;
			int nState = msg.arg2;

			// Each message starts a new ThreadUpload with arg1 as the item index and arg2 as the
			// state.
			new ThreadUpload(nIdx, nState).execute();
		}
	};
	
	private Handler 					hCloseAlertDialog = new Handler() {
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				if (style != null && style.isShowing()) {
					style.dismiss();
				}
			}
		}
	};
	
	private Handler 					hShowInfoDialog = new Handler() {
		public void handleMessage(Message msg) {
			showInfoDialog(msg.obj.toString());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ets_cbt);
		
		eSLSUtil.log(this, "oncreate");

		// Set before anything else, so the screen returns this result code however it is finished.
		setResult(3002);
		
		dm = this.getApplicationContext().getResources().getDisplayMetrics();
		try {
			initControl();
			initVariable();

			// 네트워크 상태에 따라 다운로드 시작 또는 안내
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Result 1 starts the download at once; 0 first shows the download dialog with
			// alert64; any other value only shows alert4.
			int stateNu = modGlobal.checkWiFi(connManager);

			switch (stateNu) {
				case 0:
					showAlertDialog_download(getString(R.string.alert64));	
					break;
				case 1:
					hDownloadCBTData.sendEmptyMessage(0);	
					break;
				default:
					showInfoDialog(getString(R.string.alert4));	
					break;
			}

		} catch (Exception e) {
				// A failure in setup or the network check shows alert14 through hShowInfoDialog,
				// not right away.
				Message msg = new Message();
				msg.obj = getString(R.string.alert14);
				hShowInfoDialog.sendMessage(msg);
		}
	}
	/**
	*android폰 뒤로가기 매핑
	**/
	@Override
	public void onBackPressed() {
		// From the info and usage screens, back returns to the first page; on any other screen it
		// asks before closing.
		if (CURRENT_DISPLAY == DISPLAY_TEST_INFO || CURRENT_DISPLAY == DISPLAY_USING_PROGRAM) {
			display(DISPLAY_FIRST_PAGE);
		} else {
			showCloseDialog();  
		}
	} 

	@Override
	protected void onPause() {
		super.onPause();
		
		if (isFinishing()) {
			IS_ALIVE = false;
		} 

		// The timers are cancelled but leftTime is kept, so onResume can restart from the
		// remaining time.
		if (testTimer_rc != null && leftTime > -1) {
			testTimer_rc.cancel();
		} 

		if (testTimer_lc != null && leftTime > -1) {
			testTimer_lc.cancel();
		} else {
			if (mPlayer != null && mPlayer.isPlaying()) {
				bAudioPlay = true;
				bQuesAudioPlay = false;
				mPlayer.pause();
			} else if (mQuesPlayer != null && mQuesPlayer.isPlaying()) {
				bAudioPlay = false;
				bQuesAudioPlay = true;
				mQuesPlayer.pause();
			} else if (waitTimer != null && waitLeftTime > -1) {
				waitTimer.cancel();
			}
		}
		
		// Messages built with new Message() have what 0, so these calls drop pending delayed audio
		// starts that would otherwise fire while paused.
		hPlayParagraphNoAudio.removeMessages(0);
		hPlayPartDirectionAudio.removeMessages(0);
		hPlayQuestion.removeMessages(0);
		hPlayQuestionNoAudio.removeMessages(0);
	}

	@Override
	protected void onResume() {
		IS_ALIVE = true;
		// The order matches onPause: RC timer, then LC timer, then paragraph audio, question
		// audio, and finally the wait timer.
		if (nItemIndex > -1) {
		if (testTimer_rc != null && leftTime > -1) {
				// The cancelled timer is dropped before starting again from leftTime.
				testTimer_rc = null; // Test Timer reset
				startTimerRC(leftTime);
			} else if (testTimer_lc != null && leftTime > -1) {
				testTimer_lc = null; // Test Timer reset
				startTimerLC(leftTime);
			} else {
			     if (mPlayer != null && bAudioPlay == true && !bQuesAudioPlay) {
			    	mPlayer.start(); 
				} else if (mQuesPlayer != null && !bAudioPlay && bQuesAudioPlay) {
					mQuesPlayer.start();
				} else if (waitTimer != null && waitLeftTime > -1) {
					// Restarts the wait countdown from the time onPause left in waitLeftTime.
					startWaitTimer(waitLeftTime);		  
				} 
			}
		}
		super.onResume();
	}
}
