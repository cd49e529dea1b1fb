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
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.widget.NestedScrollView;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.values.stExamItemInfo;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.DownloadProg;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * The class is registered as the click listener only on btnCloseTestMain in initControl; every
 * other button gets its own anonymous listener.
 */
/**
 * Acts as its own click and radio-group listener; the close button's listener is replaced each
 * time page 2 or 3 is shown, so it always returns to the start page.
 */
/**
 * The activity is itself the checked-change listener for every answer group it builds, so answer
 * changes on all pages arrive at one place.
 */
/**
 * Activity for one computer-based test screen; it is the listener for answer RadioGroups and for
 * clicks.
 */
public class ActivityETSCbt extends BaseActivity implements OnCheckedChangeListener, OnClickListener {

	/**
	 * Static so it is shared across instances; onTick of both speaker timers checks it before
	 * touching layoutQuestion.
	 */
    /**
     * Static, so it is shared by every instance; it is set false on both exit paths of the
     * download dialog before finish().
     */
	/**
	 * Checked by timer callbacks and the play methods, which return without touching views or
	 * state while it is false.
	 */
	/**
	 * Static, so it is shared by every instance. While it is false the playback methods return at
	 * once, and showInfoDialog builds its dialog without showing it.
	 */
	/**
	 * Static, so every instance shares it. onResume sets it true, and onPause clears it only when
	 * finishing; handlers and completion listeners skip UI work while it is false.
	 */
	public static boolean		 			IS_ALIVE = false;
    /*main layout*/
    /**
     * Only one of the two timer layouts is visible while a question is shown: LC for section
     * "0001", RC otherwise.
     */
	/**레이아웃**/
	private RelativeLayout			layoutTestInfoBg,		/*테스트유의사항.*/
									layoutTimerRC,			/*우측 타이머*/
									layoutTimerLC,			/*좌측 타이머*/
									layoutMain;				/*main 화면*/
    /**
     * Visible only on the direction screens of parts 5 to 7.
     */
	private LinearLayout 			layoutTitle,			/*타이틀 at 유의사항 ( in layoutTestInfoBg )*/
									layoutMovePartBtn,		/*파트이동, 문제번호*/
									layoutQuesNo;			/* 문제번호 배열시킬 layout */
	private FrameLayout		 	    layoutQuesDisplay;
	/**
	 * Scroll container for the passage texts and images; it is reset to the top each time a group
	 * is built.
	 */
	private ScrollView 				layoutParagraph;
    /**
     * Each child is tagged with its item's index as a string, and onCheckedChanged parses that tag
     * to know which item to update.
     */
	/**
	 * Each child page carries its question index as its tag; the background click listeners
	 * resolve their answer group only inside the child that is displayed at the time of the click.
	 */
	/**
	 * Holds one page per question in the current group, in order, so child x is question sPos + x.
	 */
	private ViewFlipper 			layoutQuestion;			/*이전,다음문제 뷰 넘길시 필요*/
    /**
     * btnNext appears only on direction screens, and btnPart only with reading questions.
     */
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
	/**
	 * The play methods start one of these two depending on whether the paragraph has
	 * imgParagraph2, and the LC timer's finish cancels both.
	 */
	/**타이머**/
	private CountDownTimer		 	waitTimer,
			 								testTimer_rc,
			 								testTimer_lc,
			 								speakerTimer,
			 								imgspeakerTimer;
	// 테스트 화면
	/**
	 * Header that shows the part number and the position of the current question out of the total,
	 * for example "Part 6 (147/200)".
	 */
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

    /**
     * Holds the most recent direction image; each displayPartDirection call replaces it with a
     * newly decoded bitmap.
     */
	Drawable 						bitmapD;
	/** 미디어플레이어 **/
	private MediaPlayer 			mPlayer,
									mQuesPlayer;
	/**
	 * Overwritten by every page built, so after a call these point at the groups of the most
	 * recently added page, not necessarily the displayed one.
	 */
	/**
	 * Overwritten for every page that is built, so after a build it refers to the last question's
	 * option group.
	 */
	/**그룹(라디오 그룹)**/
	private RadioGroup 				exGroup, 
									exBgGroup;
	
	/**
	 * Index into Variable.itemInfo of the current item; it is -1 after initVariable, and the
	 * speaker timers' onFinish reads the item at this index, so it must be valid before a timer
	 * can finish.
	 */
	/**
	 * 이동 방향 설정
	 * 다음, 이전
	 */
    /**
     * nTestIndex and nTestItemIndex pick the test shown on the start page from
     * Variable.testInfoItems; nItemIndex is the current position in Variable.itemInfo.
     */
    /**
     * Index into Variable.progressInfo_cbt and, in the question flow, into arrSawDirection, as
     * part number minus one.
     */
    /**
     * Index into Variable.progressInfo_cbt; getCurrentItemIndex returns -1 when it is negative or
     * past the end of the list.
     */
    /**
     * Set to 2 at the end of displayPartDirection.
     */
    /**
     * Index into Variable.itemInfo; showCloseDialog reads this field, not displayQuestion's
     * parameter of the same name, to tell listening from reading.
     */
    /**
     * Last radio id handled by onCheckedChanged; a callback repeating this id is ignored, so the
     * same answer is not stored or uploaded twice.
     */
	/**
	 * Holds the view id of the answer button last checked through a background row click.
	 */
	/**
	 * Chooses the page shown after a group is built: 1 shows the last question in the group, 2
	 * shows the first, and any other value keeps the flipper's current page.
	 */
	/**
	 * View id of the option most recently chosen through a background click; a jump button resets
	 * it to 0.
	 */
	/**
	 * Reset to 0 on every question move, in either direction.
	 */
	/**
	 * Timer callbacks and completion listeners read this field when they fire, so the play methods
	 * store their index here before starting audio.
	 */
	/**
	 * Set to 2 by a forward move and 1 by a backward move.
	 */
	/**
	 * Index into Variable.itemInfo of the current item. playQuestionFile sets it, the audio
	 * completion listener reads it, ThreadAnwerUpload uses it to find the paragraph end, and
	 * several dialogs pass it to ThreadUpload.
	 */
	/** 문항번호, 파트별문제갯수 담기위한 변수 */
	private int 					nTestIndex = -1,
									nTestItemIndex = -1,
									nItemIndex = -1,
									nProgressIndex = -1,
									currnttView,
									currentMove,
									beforeCheckId;
	/**
	 * Set as a pair by showInfoDialog, so after that pause at most one of them is true and it
	 * records which player was stopped.
	 */
	/**
	 * onPause sets exactly one of these to record which player it paused, and onResume restarts
	 * only that player.
	 */
	private boolean 				bAudioPlay = false,
									bQuesAudioPlay = false;

	/**
	 * Remaining milliseconds of the running test timer, set to -1 once that timer has finished.
	 */
	/**
	 * Remaining milliseconds of the wait timer, set to -1 when it finishes.
	 */
	/**
	 * showInfoDialog cancels the test timers only while leftTime is above -1, and the wait timer
	 * only while waitLeftTime is above -1.
	 */
	/**
	 * -1 means no timer value is held; onPause and onResume act on a timer only when its left time
	 * is above -1.
	 */
	private long 					waitLeftTime = -1,
									leftTime = -1;
    /**
     * Question counts (Info) and minute figures (Time) for the listening and reading sections,
     * rebuilt each time page 2 is shown.
     */
	/**
	 * Recomputed by setArrowImage on each call, as the total question count of parts 1 to 4.
	 */
	int 							LCInfo = 0,
									RCInfo = 0,
									LCTime = 0,
									RCTime = 0;

	private ProgressDialog 			downloadDialog;
	private AlertdialogStyle 		style;
	/**
	 * Holds exactly the five question-number labels bound in initControl; the array length drives
	 * the typeface loop there.
	 */
	/**
	 * Jump buttons for the questions of the group; setQuestionMoveNumber uses at most five of
	 * them.
	 */
	private TextView[] 				quesNumber;
    /*question layout*/
	/**
	 * Cleared for new part 1 to 4 pages; for part 5 it is restored from the question's stored
	 * check flag.
	 */
	/**
	 * Mirrors the displayed question's check field: it is ticked only when that field equals "1".
	 */
	private CheckBox 				checkConfuse;
	private ImageButton				btnStart,
									btnClose,		
									btnCloseTestMain;
	private GestureDetector			mGestureDetector;

	private AlertDialog				alertDialog;
	/**
	 * Must be filled before any page is built, because the image scaling in parts 1, 3 and 4 reads
	 * its pixel sizes.
	 */
	private DisplayMetrics			dm;
	/** 디스플레이 전환 **/
	private final int   DISPLAY_FIRST_PAGE = 1,
						DISPLAY_TEST_INFO = 2, 
						DISPLAY_USING_PROGRAM = 3,
						DISPLAY_INIT = 4, 
						DISPLAY_QUESTION = 5,
						DISPLAY_END_TEST = 6, 
						DISPLAY_END_TEST_TIME = 7;

    /**
     * Number of the page most recently passed to display, set before that page is built.
     */
	/** 최초 화면 **/
	private int 					CURRENT_DISPLAY = DISPLAY_FIRST_PAGE;

	/**
	 * When currnttView equals DIRECTION, the fling handler ignores swipes.
	 */
	private final int   			MOVE_PREV = 1, MOVE_NEXT = 2, QUESTION = 3, DIRECTION = 4;
	/**
	 * Seven flags, all false after initVariable, matching the seven entries of
	 * Variable.QUESTION_MAX.
	 */
	public Boolean[]				 arrSawDirection;
	/**
	 * Attached to mQuesPlayer each time playQuestionData loads new audio.
	 */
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
	
	/**
	 * finishActivity drops queued messages with what value 0 from every one of these handlers.
	 */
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

	/**
	 * hShowInfoDialog expects a Message whose obj is the text to show. nextQuestion expects arg1
	 * to hold the item index. The catch blocks, including those in background tasks, report errors
	 * through these handlers.
	 */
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

    /**
     * Attached to checkConfuse again every time a question is displayed.
     */
	OnClickListener 					checkConfuseClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The current flipper child's tag holds its item index as text.
			int nCurr = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
			if (!"1".equals(Variable.itemInfo.get(nCurr).check)) {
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

	// /////////////////////////////화면 이동용
	/**
	 * Shared by the flipper and the passage scroller, so touches on either are handled the same
	 * way.
	 */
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

    /**
     * Receives a Message whose arg1 is the listening part number, 1 to 4.
     */
	private Handler 					hPlayPartDirectionAudio = new Handler() {
		public void handleMessage(Message msg) {
			playPartDirection(msg.arg1);
		}
	};

	/**
	 * Both are posted with fresh Message objects: hPlayQuestion gets the question index in arg1,
	 * and hShowInfoDialog gets the alert text in obj.
	 */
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
	
    /**
     * Receives a Message whose arg1 is the itemInfo index of a reading item that was just
     * answered.
     */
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
	
	/**
	 * Receives a Message whose obj is the alert text when building a page throws.
	 */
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
		setResult(Variable.RESULT_FAIL);
		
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

/*
 * Runs one computer-based test screen from setup to teardown. initControl binds the views and
 * wires the buttons, and initVariable replaces the shared exam state held in Variable statics and
 * builds the media players and speaker-animation timers. finishActivity undoes both. Navigation
 * works through nItemIndex over Variable.itemInfo, using the per-part sPos/ePos ranges in
 * Variable.progressInfo_cbt. The static IS_ALIVE flag, set by initVariable and cleared first by
 * finishActivity, lets timer callbacks skip view access once teardown has begun. initControl must
 * run before any timer ticks, because the timer callbacks read layoutQuestion.
 */
	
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
				}
				mPlayer.release();
				mPlayer = null;
			}
			if(mQuesPlayer != null)
			{
				if(mQuesPlayer.isPlaying())
				{
					mQuesPlayer.stop();
				}
				mQuesPlayer.release();
				mQuesPlayer = null;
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
		beforeCheckId = 0;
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

/*
 * Runs a computer-based test screen inside one activity by switching which layouts are visible,
 * with display(p) as the single router: 1 is the start page, 2 the test-structure page, 3 the
 * instructions page, 4 and 5 step through part directions and questions, and 6 and 7 end the test.
 * The question flow reads the shared lists in Variable (progressInfo_cbt, itemInfo) through
 * nProgressIndex and nItemIndex, and records in arrSawDirection which parts have already shown
 * their direction screen. Ending the test uploads unchecked answers and then starts a
 * ThreadUpload. Failures in the page builders go to hShowInfoDialog as a Message carrying an alert
 * string.
 */

    /**
     * Shows page p and may recurse: page 4 always hands on to 5 or 6, and page 5 hands on to 6
     * once nItemIndex runs past the item list. Any exception while building a page is printed and
     * reported as alert14 through hShowInfoDialog.
     */
    private void display(int p) {
        int i;
        try {

            CURRENT_DISPLAY = p;

            switch (p) {

                case 1: // Test Start page
                    layoutMain.setVisibility(View.VISIBLE);
                    layoutTitle.setVisibility(View.GONE);
                    // Declared in case 1 but visible to the later cases of the same switch, which
                    // must assign it again because a jump to their label skips this
                    // initialization.
                    NestedScrollView layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    imgTestInfoBg.setVisibility(View.GONE);
                    layoutETSInfo.setVisibility(View.GONE);
                    layoutTestInfoBg.setVisibility(View.GONE);
                    layoutQuesNo.setVisibility(View.GONE);
                    layoutQuesDisplay.setVisibility(View.GONE);
                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    showMainPage();
                    break;

                case 2: // Test Info page

                    layoutMain.setVisibility(View.GONE);
                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutTestInfoBg.setVisibility(View.VISIBLE);
                    imgTestInfoBg.setVisibility(View.GONE);
                    layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    layoutETSInfo.setVisibility(View.GONE);
                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    checkConfuse.setVisibility(View.GONE);

                    // The per-part text views get the custom font only when one is loaded;
                    // otherwise they keep their layout typeface.
                    if (Variable.fontTypeface != null) {

                        TextView txtLCInfo = findViewById(R.id.txtETSCbtTestInfoLCInfo);
                        txtLCInfo.setTypeface(Variable.fontTypeface);

                        TextView txtLCTime = findViewById(R.id.txtETSCbtTestInfoLCTime);
                        txtLCTime.setTypeface(Variable.fontTypeface);

                        TextView txtRCInfo = findViewById(R.id.txtETSCbtTestInfoRCInfo);
                        txtRCInfo.setTypeface(Variable.fontTypeface);

                        TextView txtRCTime = findViewById(R.id.txtETSCbtTestInfoRCTime);
                        txtRCTime.setTypeface(Variable.fontTypeface);

                        TextView txtPart1Info = findViewById(R.id.txtETSCbtTestInfoPart1Info);
                        txtPart1Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart2Info = findViewById(R.id.txtETSCbtTestInfoPart2Info);
                        txtPart2Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart3Info = findViewById(R.id.txtETSCbtTestInfoPart3Info);
                        txtPart3Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart4Info = findViewById(R.id.txtETSCbtTestInfoPart4Info);
                        txtPart4Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart5Info = findViewById(R.id.txtETSCbtTestInfoPart5Info);
                        txtPart5Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart6Info = findViewById(R.id.txtETSCbtTestInfoPart6Info);
                        txtPart6Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart7Info = findViewById(R.id.txtETSCbtTestInfoPart7Info);
                        txtPart7Info.setTypeface(Variable.fontTypeface);

                        TextView txtPart1Time = findViewById(R.id.txtETSCbtTestInfoPart1Time);
                        txtPart1Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart2Time = findViewById(R.id.txtETSCbtTestInfoPart2Time);
                        txtPart2Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart3Time = findViewById(R.id.txtETSCbtTestInfoPart3Time);
                        txtPart3Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart4Time = findViewById(R.id.txtETSCbtTestInfoPart4Time);
                        txtPart4Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart5Time = findViewById(R.id.txtETSCbtTestInfoPart5Time);
                        txtPart5Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart6Time = findViewById(R.id.txtETSCbtTestInfoPart6Time);
                        txtPart6Time.setTypeface(Variable.fontTypeface);

                        TextView txtPart7Time = findViewById(R.id.txtETSCbtTestInfoPart7Time);
                        txtPart7Time.setTypeface(Variable.fontTypeface);
                    }
                    // Reset because the totals are fields and page 2 can be opened again from the
                    // start page.
                    LCInfo = 0;
                    RCInfo = 0;
                    LCTime = 0;
                    RCTime = 0;
                    // Each progress entry's part string is parsed as an integer; a non-numeric
                    // part throws and lands in the outer catch. Parts 1 to 4 count toward L/C and
                    // parts 5 to 7 toward R/C.
                    for (i = 0; i < Variable.progressInfo_cbt.size(); i++) {
                        switch (Integer.parseInt(Variable.progressInfo_cbt.get(i).part)) {
                            case 1:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 2:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 3:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 4:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                LCTime += Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 5:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                // R/C time is assigned from the part 5 entry alone, while parts 6
                                // and 7 add only to the question count.
                                RCTime = Variable.progressInfo_cbt.get(i).examTime;
                                break;
                            case 6:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                break;
                            case 7:
                                ((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time)).setText(Variable.progressInfo_cbt.get(i).quesCnt+"問");
                                RCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
                                break;
                        }
                    }

                    // approximate L/C time in minutes by question count
                    if (LCInfo>=100) {
                        // The summed L/C time is replaced by a fixed figure chosen by question
                        // count: 100 or more gives 45, 50 to 99 gives 23, 25 to 49 gives 12; under
                        // 25 the summed examTime is kept.
                        LCTime = 45;
                    } else if (LCInfo>=50) {
                        LCTime = 23;
                    } else if (LCInfo>=25) {
                        LCTime = 12;
                    }

                    ((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime)).setText("L/C("+LCInfo+"問, 約"+LCTime+"分)");
                    ((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime)).setText("R/C("+RCInfo+"問, 約"+RCTime/60+"分)");

                    // The R/C line above divides RCTime by 60 with integer division, so a value of
                    // 4500 shows as 75.
                    textTitle.setText("テストの構成");
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            display(1);
                        }
                    });
                    break;

                case 3: // Using This Program info page

                    layoutMain.setVisibility(View.GONE);
                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutTestInfoBg.setVisibility(View.GONE);

                    layoutQuestion.setVisibility(View.GONE);
                    layoutParagraph.setVisibility(View.GONE);
                    checkConfuse.setVisibility(View.GONE);

                    layoutETSInfo = findViewById(R.id.ETSInfoLayout);
                    layoutETSInfo.setVisibility(View.VISIBLE);

                    // The instructions text comes from a string resource, so it can change without
                    // touching this code.
                    TextView ETSInfoTextview = findViewById(R.id.ETSInfotv);
                    ETSInfoTextview.setText(R.string.cbt_info);

                    textTitle.setText("テストの受け方");
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            display(1);
                        }
                    });
                    break;

                case 4: // Question page -> Paragraph start page

                    layoutTitle.setVisibility(View.VISIBLE);
                    layoutQuesDisplay.setVisibility(View.VISIBLE);

                    layoutMain.setVisibility(View.GONE);

                    // A result of -1 raises alert65 but still falls through to the bounds check
                    // below, with nItemIndex left at its previous value.
                    nProgressIndex = getCurrentProgressIndex();
                    if (nProgressIndex == -1) {
                        showInfoDialog(getString(R.string.alert65));
                    } else {
                        nItemIndex = getCurrentItemIndex();
                    }
                    // Past the end of either list means there is nothing left to ask, so the test
                    // is finished through page 6.
                    if (nProgressIndex >= Variable.progressInfo_cbt.size() || nItemIndex >= Variable.itemInfo.size()) {
                        display(6);
                        break;
                    }

                    // Every normal path through page 4 ends on page 5, which chooses between
                    // direction and question.
                    display(5);
                    break;

                case 5:

                    // Guards the itemInfo lookup below, since page 5 can be reached directly after
                    // nItemIndex is advanced.
                    if (nItemIndex >= Variable.itemInfo.size()) {
                        display(6);
                        break;
                    }

                    // The item's part number chooses the slot in arrSawDirection; for example part
                    // "3" gives index 2, so the array must have a slot for every part number used.
                    nProgressIndex = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) - 1;
                    // The first item of a part shows the part direction on black and marks it
                    // seen, so the next call to page 5 for the same item shows the question
                    // itself.
                    if (!arrSawDirection[nProgressIndex]) {
                        layoutQuesDisplay.setBackgroundColor(Color.BLACK);
                        layoutQuestion.setBackgroundColor(Color.BLACK);

                        displayPartDirection(nProgressIndex + 1);

                        arrSawDirection[nProgressIndex] = true;
                        currnttView = 4;
                    } else {
                        layoutQuesDisplay.setBackgroundColor(Color.WHITE);
                        layoutQuestion.setBackgroundColor(Color.WHITE);
                        // Stops any audio still playing from the direction screen before the
                        // question appears.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        // The question is located by the start position of the item's paragraph
                        // rather than by nItemIndex.
                        displayQuestion(Variable.itemInfo.get(nItemIndex).stParagraph.sPos);
                        currnttView = 3;
                    }
                    // Runs for both direction and question screens, using the same nItemIndex.
                    setArrowImage(nItemIndex);
                    break;

                case 6: // All questions answered: upload answers

                    // Pages 6 and 7 both end and upload the test and differ only in the alert text
                    // shown.
                    endTest();
                    showInfoDialog(getString(R.string.alert62));
                    break;
                case 7:
                    endTest();
                    showInfoDialog(getString(R.string.alert61));
                    break;
            }
        } catch (Exception e) {
            // The message is posted instead of shown directly so the dialog is raised through the
            // handler.
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(msg);
        }
    }

    /**
     * Unchecked answers are handled first, then the upload thread is started from the current item
     * with a mode value of 3.
     */
    private void endTest() {
        uploadUnCheckAnswer();
        ThreadUpload thUpload = new ThreadUpload(nItemIndex, Variable.STEP_TEST_END);
        thUpload.execute();
    }

    /**
     * Fills the start page with the selected test's name, the exam start date, the login ID and
     * the candidate name, and wires the two info buttons to pages 2 and 3. A missing entry or null
     * field ends in the catch, which reports alert14 without printing the stack trace.
     */
    private void showMainPage() {

        try {
            textTestName = findViewById(R.id.textETSCbtTestName);
            textTestName.setTypeface(Typeface.SERIF);
            textTestName.setText(Variable.testInfoItems.get(nTestIndex).items.get(nTestItemIndex).testName);
            textTestDate = findViewById(R.id.textETSCbtTestDate);
            textTestDate.setTypeface(Typeface.SERIF);
            String date = Variable.examCommInfo.frDate;
            // Only an eight-character date is split with hyphens, as "12345678" becomes
            // "1234-56-78"; any other length is shown unchanged.
            if(date.length() == 8) {
                date = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6);
            }

            textTestDate.setText(date);
            textId = findViewById(R.id.textETSCbtId);
            textId.setTypeface(Typeface.SERIF);
            textId.setText(Variable.loginInfo.ID);
            textName = findViewById(R.id.textETSCbtName);
            textName.setTypeface(Typeface.SERIF);
            textName.setText(Variable.examCommInfo.name);
            // The start button is made clickable again each time the start page is built.
            btnStart.setClickable(true);

            ImageButton btnETSInfo = findViewById(R.id.btnETSCbtTestInfo);
            btnETSInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    display(2);
                }
            });

            ImageButton btnUsingProgram = findViewById(R.id.btnETSCbtUsingThisProgram);
            btnUsingProgram.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    display(3);
                }
            });
        } catch (Exception e) {
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(msg);
        }
    }

    /**
     * Returns the device's IPv4 address as dotted text, or an empty string when none is found or
     * the connection check fails.
     */
    private String getIPAddress() {

        String ip = "";

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // The checkWiFi result chooses the method: 0 scans the network interfaces, 1 asks the
        // WifiManager, and -1 or any other value reports alert4.
        int status = modGlobal.checkWiFi(connectivityManager);
        switch (status) {
            case 0:
                try {
                    // Every non-loopback IPv4 address overwrites ip, so with several interfaces
                    // the last one enumerated wins; an error during the scan is only logged and
                    // keeps whatever was found so far.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                String ipAddress = inetAddress.getHostAddress().toString();

                                ip = ipAddress;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ActivityETSCbt getIPAddress", "test get ip error : " + ex.toString());
                }
                break;
            case 1:
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // getIpAddress packs the address with its first octet in the lowest byte, so the
                // bytes are read from low to high; for example 0x0100A8C0 becomes 192.168.0.1.
                ip = String.format("%d.%d.%d.%d", (ipAddress & 0xFF), (ipAddress >> 8 & 0xFF), (ipAddress >> 16 & 0xFF), ((ipAddress >> 24) & 0xFF));

                break;
            case -1:
            default:
                // No address is set on this path, so the caller receives the empty string after
                // the alert is posted.
                Message msg = new Message();
                msg.obj = getString(R.string.alert4);
                hShowInfoDialog.sendMessage(msg);
                break;
        }
        return ip;
    }


    private void downloadCBTData() {
        showProgressDialog();

        Variable.downloadCBTDataThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = "";
                    String url_toeic = "https://www.exam-service.example/toeic/mobile/study/app_readyclient.asp?applyexamid=";
                    String url_toeic2 = "https://www.exam-service.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=";

                    String ip = getIPAddress();
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "a";

                    if (Variable.userInfo.toiecstate == 1) {
                        url = url_toeic + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                    } else {
                        url = url_toeic2 + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                    }

                    modHTTP http = new modHTTP();
                    http.getHTTP_VodStream(url, false);

                    WebUtil mWeb = new WebUtil(); // parameter setting
                    mWeb.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
                    mWeb.setFactor("memberid", Variable.userInfo.usercorp + Variable.loginInfo.ID);
                    mWeb.setFactor("clientip", ip + "");
                    mWeb.setFactor("os_info", Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT);
                    mWeb.setFactor("device_info", Build.BRAND + "-" + Build.MODEL);
                    mWeb.setFactor_End("version", version + "");

                    String strUrl = "https://www.exam-service.example/toeic/mobile/member/userlogin.asp";    // 회원과 시험회차에 따른 DB File 경로 수신
                    String recvStr = mWeb.getStream(strUrl);

                    YBMLog.i(ActivityETSCbt.this, "exam-app", "url = " + recvStr);
                    String errStr = modXML.checkRecvXML(recvStr);
                    if (errStr.equals("")) {
                        if (IS_ALIVE) {
                            if (modXML.parsingCBTData(recvStr)) {

                                if (!eSLSUtil.isExternalFileExist(ActivityETSCbt.this, Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1))) { // DB File download

                                    hCloseDownloadProgress.sendEmptyMessage(0);

                                    Message msgMessage = new Message();
                                    msgMessage.obj = getString(R.string.alert66);
                                    hShowDownloadProgress.sendMessage(msgMessage);

                                    // sdcard available check
                                    if (!eSLSUtil.externalMemoryAvailable()) {

                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert67);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    eSLSUtil.deleteFile(Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));

                                    DownloadProg dld = new DownloadProg(ActivityETSCbt.this, Variable.examCommInfo.sql_url, Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));
                                    if (!dld.connection()) { // DB 접속
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert68);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    if (!dld.checkExternal()) {
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert69);
                                        hShowInfoDialog.sendMessage(msgMessage1);
                                        return;
                                    }

                                    dld.downloadFlag = true;

                                    downloadDialog.setMax(dld.getMax()); // set max of filesize
                                    if (!dld.downloading(downloadDialog)) {
                                        Message msgMessage1 = new Message();
                                        msgMessage1.obj = getString(R.string.alert70);
                                        hShowInfoDialog.sendMessage(msgMessage1);

                                        return;
                                    }

                                    if (!IS_ALIVE) {
                                        return;
                                    }

                                    hCloseDownloadProgress.sendEmptyMessage(0);

                                    Message msgMessage2 = new Message();
                                    msgMessage2.obj = getString(R.string.alert49);
                                    hShowDownloadProgress.sendMessage(msgMessage2);
                                }

                                hCloseDownloadProgress.sendEmptyMessage(0);

                                Message msgMessage = new Message();
                                msgMessage.obj = getString(R.string.alert63); // db 체크 시작 메시지
                                hShowDownloadProgress.sendMessage(msgMessage);

                                // item check and db load
                                if (IS_ALIVE) {
                                    if (checkItem_N_loadDB("0002")) {
                                        hShowMainPage.sendEmptyMessage(0);
                                    } else if (IS_ALIVE) {
                                        Message msgMessage4 = new Message();
                                        msgMessage4.obj = getString(R.string.alert70);
                                        hShowInfoDialog.sendMessage(msgMessage4);
                                    }
                                }

                            } else if (IS_ALIVE) {
                                Message msgMessage3 = new Message();
                                msgMessage3.obj = getString(R.string.alert71);
                                hShowInfoDialog.sendMessage(msgMessage3);
                            }
                        }

                    } else {
                        Message msgMessage = new Message();
                        msgMessage.obj = errStr;
                        hShowInfoDialog.sendMessage(msgMessage);
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if(IS_ALIVE) {
                        Message msgMessage = new Message();
                        msgMessage.obj = getString(R.string.alert65) + "\n" + e1.getMessage();
                        hShowInfoDialog.sendMessage(msgMessage);
                    }
                } finally {

                    if (IS_ALIVE) {
                        hCloseDownloadProgress.sendEmptyMessage(0);
                    }
                }
            }

        });

        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Variable.downloadCBTDataThread.start();
        } else {
            Message msgMessage = new Message();
            msgMessage.obj = getString(R.string.alert4);
            hShowInfoDialog.sendMessage(msgMessage);
            return;
        }
    }

    private boolean checkItem_N_loadDB(String part) throws Exception { // CBT DB Table Check, Insert

        eSLSUtil.log(this, "ActivityETSCbt checkItem_N_loadDB start");
        eSLSUtil.log(this, "------------------------");
        File file = new File(Variable.FILE_PATH);
        String[] flist = file.list();
        for (int kk=0; kk < flist.length; kk++) {
            eSLSUtil.log(this, (kk+1) + ". " + flist[kk]);
            eSLSUtil.log(this, "" + (new File(file + "/" + flist[kk]).length()));
        }
        eSLSUtil.log(this, "------------------------");

        SQLiteDatabase myDB = null;
        Cursor cur = null;
        try {
            String sqlite_file = Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1); // sqlite 파일의 위치 지정
            eSLSUtil.log(this, sqlite_file);
            myDB = SQLiteDatabase.openDatabase(sqlite_file, null, SQLiteDatabase.OPEN_READWRITE); // write able 로 오픈

            if (myDB.getVersion() == 0) {
                if (!DbController.hasColumn(myDB, "source_item", "oldtoeic")) myDB.execSQL("ALTER TABLE source_item ADD COLUMN oldtoeic TEXT;");
                if (!DbController.hasColumn(myDB, "source_paragraph", "imgpara03")) myDB.execSQL("ALTER TABLE source_paragraph ADD COLUMN imgpara03 BLOB;");
                if (!DbController.hasColumn(myDB, "source_paragraph", "imgtran03")) myDB.execSQL("ALTER TABLE source_paragraph ADD COLUMN imgtran03 BLOB;");
            }

            int itemSize = Variable.itemInfo.size();

            for (int ii = 0; ii < itemSize; ii++) {
                if (!IS_ALIVE)
                    break;

                stExamItemInfo info = Variable.itemInfo.get(ii);
                String iDate = info.modifyDate;
                String itemID = info.stQuestion.itemID;
                String paraID = info.stParagraph.paraID;

                stExamQuestion stQuestion = Variable.itemInfo.get(ii).stQuestion;
                stExamParagraph stParagraph = Variable.itemInfo.get(ii).stParagraph;

                // DB item_id check
                cur = myDB.rawQuery("select itemid, entrydate from source_item where itemid=? and entrydate=?", new String[] { String.valueOf(itemID), String.valueOf(iDate) });
                cur.moveToFirst();

                // DB data insert
                if (cur.getCount() < 1) {

                    WebUtil mWeb1 = new WebUtil();
                    WebUtil mWeb2 = new WebUtil();

                    mWeb1.setFactor("testkind", part);
                    mWeb1.setFactor("itemkind", "0001");
                    mWeb1.setFactor_End("itemid", stQuestion.itemID); // question data

                    if (stParagraph.paraID != null && !"000000".equals(stParagraph.paraID)) {
                        mWeb2.setFactor("testkind", part);
                        mWeb2.setFactor("itemkind", "0002");
                        mWeb2.setFactor_End("itemid", stParagraph.paraID); // paragraph data
                    }

                    if (!modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        throw new Exception(getString(R.string.alert4));
                    }

                    String iteminfo1 = mWeb1.getStream("https://www.exam-service.example/toeic/mobile/study/itemdata.asp");
                    byte[] itemData1 = iteminfo1.getBytes();

                    byte[] itemData2 = null;
                    if (stParagraph.paraID != null && !"000000".equals(stParagraph.paraID)) {
                        String iteminfo2 = mWeb2.getStream("https://www.exam-service.example/toeic/mobile/study/itemdata.asp");
                        itemData2 = iteminfo2.getBytes();
                    }

                    if (!IS_ALIVE || itemData1 == null)
                        throw new Exception("download question fail");

                    if (IS_ALIVE && (!modDownload.setQuestionData(itemData1, stQuestion) || (stParagraph.paraID != null && !"000000".equals(stParagraph.paraID) && !modDownload.setParagraphData(itemData2, stParagraph)))) { // item parse, paragraph exist, paragraph parse
                        if (IS_ALIVE) {
                            throw new Exception("set question data fail");
                        }
                    } else {
                        ContentValues cv;

                        // question table insert
                        cv = new ContentValues();
                        cv.put("itemid", stQuestion.itemID);
                        cv.put("problem", stQuestion.questionXML);
                        cv.put("audioproblem", stQuestion.audio);
                        cv.put("imageproblem", stQuestion.image);
                        cv.put("correct", stQuestion.correct);
                        cv.put("part", stQuestion.part);
                        cv.put("entrydate", Variable.itemInfo.get(ii).modifyDate);
                        cv.put("problemexplain", stQuestion.explainXML);

                        cv.put("itementry", stQuestion.itemID + Variable.itemInfo.get(ii).modifyDate);

                        int iupdates = myDB.update("source_item", cv, "itemid=?", new String[] { String.valueOf(itemID) });
                        if (iupdates < 1)
                            myDB.insert("source_item", null, cv);

                        // paragraph table insert
                        if (itemData2 != null) {
                            cv = new ContentValues();
                            cv.put("paragraphid", stParagraph.paraID);
                            cv.put("paragraph", stParagraph.paragraphXML);
                            cv.put("audiodirect", stParagraph.audioDirection);
                            cv.put("audiopara", stParagraph.audioParagraph);
                            cv.put("imgpara01", stParagraph.imgParagraph1);
                            cv.put("imgpara02", stParagraph.imgParagraph2);
                            if (Variable.userInfo.toiecstate == 0) {
                                if (stParagraph.imgParagraph3 != null) {
                                    cv.put("imgpara03", stParagraph.imgParagraph3);
                                }
                            }
                            cv.put("part", stQuestion.part);
                            cv.put("entrydate", Variable.itemInfo.get(ii).modifyDate);
                            cv.put("paragraphexplain", stParagraph.exaplainXML);
                            cv.put("imgtran01", stParagraph.imgTran1);
                            cv.put("imgtran02", stParagraph.imgTran2);
                            if (Variable.userInfo.toiecstate == 0) {
                                if (stParagraph.imgTran3 != null) {
                                    cv.put("imgtran03", stParagraph.imgTran3);
                                }
                            }

                            int iupdatep = myDB.update("source_paragraph", cv, "paragraphid=?", new String[] { String.valueOf(paraID) });
                            if (iupdatep < 1)
                                myDB.insert("source_paragraph", null, cv);
                        }
                    }
                } else {

                    cur.close();
                    if ("000000".equals(stParagraph.paraID)) {
                        cur = myDB.rawQuery("select * from source_item where itemid=?", new String[] { String.valueOf(stQuestion.itemID) });
                    } else {
                        cur = myDB.rawQuery("select * from source_item as a, source_paragraph as b where a.itemid = ? and b.paragraphid=?", new String[] { String.valueOf(stQuestion.itemID), String.valueOf(stParagraph.paraID) });
                    }
                    cur.moveToFirst();

                    // DB item_id check
                    if (cur.getCount() > 0) {
                        stQuestion.direction = "Mark your answer on your screen";

                        stQuestion.questionXML = cur.getBlob(cur.getColumnIndex("problem"));
                        if (stQuestion.questionXML != null) {
                            eSLSUtil etil = new eSLSUtil();
                            modXML.parsingCBTQues(etil.des_decrypt(stQuestion.questionXML), stQuestion);
                        }

                        stQuestion.explainXML = cur.getBlob(cur.getColumnIndex("problemexplain"));
                        if (stQuestion.explainXML != null) {
                            eSLSUtil etil = new eSLSUtil();
                            modXML.parsingCBTQuesExpl(etil.des_decrypt(stQuestion.explainXML), stQuestion);
                        }

                        stQuestion.audio = cur.getBlob(cur.getColumnIndex("audioproblem"));
                        stQuestion.image = cur.getBlob(cur.getColumnIndex("imageproblem"));
                        stQuestion.correct = cur.getString(cur.getColumnIndex("correct"));
                        stQuestion.part = cur.getString(cur.getColumnIndex("part"));

                        if (!"000000".equals(stParagraph.paraID)) { // paragraph exist check
                            stExamParagraph eStPara = Variable.itemInfo.get(ii).stParagraph;

                            // paragraph
                            eStPara.paragraphXML = cur.getBlob(cur.getColumnIndex("paragraph"));
                            if (eStPara.paragraphXML != null) {
                                eSLSUtil etil = new eSLSUtil();
                                modXML.parsingCBTPara(etil.des_decrypt(eStPara.paragraphXML), eStPara);
                            }

                            eStPara.exaplainXML = cur.getBlob(cur.getColumnIndex("paragraphexplain"));
                            if (eStPara.exaplainXML != null) {
                                eSLSUtil etil = new eSLSUtil();
                                modXML.parsingCBTParaExpl(etil.des_decrypt(eStPara.exaplainXML), eStPara);
                            }

                            eStPara.audioDirection = cur.getBlob(cur.getColumnIndex("audiodirect"));
                            eStPara.audioParagraph = cur.getBlob(cur.getColumnIndex("audiopara"));
                            eStPara.imgParagraph1 = cur.getBlob(cur.getColumnIndex("imgpara01"));
                            eStPara.imgParagraph2 = cur.getBlob(cur.getColumnIndex("imgpara02"));
                            eStPara.imgTran1 = cur.getBlob(cur.getColumnIndex("imgtran01"));
                            eStPara.imgTran2 = cur.getBlob(cur.getColumnIndex("imgtran02"));
                            if (Variable.userInfo.toiecstate == 0) {
                                if (cur.getColumnIndex("imgpara03") != -1) { // 없는 column일 경우에 index는 -1임
                                    eStPara.imgParagraph3 = cur.getBlob(cur.getColumnIndex("imgpara03"));
                                }
                                if (cur.getColumnIndex("imgtran03") != -1) {
                                    eStPara.imgTran3 = cur.getBlob(cur.getColumnIndex("imgtran03"));
                                }
                            }
                        }
                    }
                }
                cur.close();

                if (IS_ALIVE) {
                    Message drawmess = new Message();
                    drawmess.arg1 = ii + 1;
                    hDrawProgress.sendMessage(drawmess);
                }
            }
            myDB.close();
        } catch (Exception e1) {
            if (cur != null) cur.close();
            if (myDB != null) myDB.close();
            eSLSUtil.deleteFile(Variable.FILE_PATH, Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1));
            eSLSUtil.log(this, e1.toString());

            Message msgMessage1 = new Message();
            msgMessage1.obj = getString(R.string.alert68);
            hShowInfoDialog.sendMessage(msgMessage1);
        }

        eSLSUtil.log(this, "checkItem_N_loadDB end");
        return IS_ALIVE;
    }

    private void drawDownloadProgress(int size) {
        if (IS_ALIVE && size > -1) {
            downloadDialog.setProgress(size);
        }
    }

/*
 * Runs a computer-based test screen that works out where a user resumes, shows each part's
 * direction screen, then renders questions and records the chosen answers. All of it reads and
 * writes the shared lists Variable.progressInfo_cbt (one entry per part, found at index part minus
 * 1) and Variable.itemInfo (one entry per question). On a direction screen, listening parts send
 * their part number to hPlayPartDirectionAudio, and reading parts start a countdown of the part's
 * remaining time. A radio selection writes a letter into the item's userAnswer, and reading items
 * are passed on to hUploadAnswer at once. The close button picks among several alert dialogs based
 * on the visible layout and on whether any reading item is still unanswered.
 */

    /** progress dialog*/
    private void showProgressDialog()
    {
        // Replaces whatever dialog downloadDialog referred to before, so only the latest one can
        // be reached through the field.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.alert49));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, and the key listener below consumes nothing, so Back does not close this
        // spinner.
        downloadDialog.setCancelable(false);
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,	KeyEvent event) {
                return false;
            }
        });
        downloadDialog.show();
    }

    /** download progress dialog */
    private void showDownloadProgress(String description)
    {
        // The horizontal bar counts items: its maximum is the number of entries in
        // Variable.itemInfo, so progress is advanced one item at a time.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage( description );
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax( Variable.itemInfo.size() );
        downloadDialog.setProgress(0);
        downloadDialog.setCancelable(false);
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and leaves the activity with RESULT_OK; the listener
                // still returns false, so the key is not reported as consumed.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    downloadDialog.dismiss();
                    IS_ALIVE = false;
                    setResult( RESULT_OK );
                    finish();
                }
                return false;
            }
        });
        // The Cancel button takes the same exit as Back: it clears IS_ALIVE and finishes with
        // RESULT_OK.
        downloadDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IS_ALIVE = false;
                setResult( RESULT_OK );
                finish();
            }
        });
        downloadDialog.show();
    }
    /** get current progress index	*/
    private int getCurrentProgressIndex()
    {
        // Returns -1 when no progress list exists; otherwise the index of the progress entry to
        // resume at.
        if( Variable.progressInfo_cbt != null)
        {
            int i, j, status;

            // Walks the entries in order and skips those already in state "0003". A part 1 to 4
            // entry is finished when sPos + solvedQuesCnt exceeds ePos: for example sPos 6, ePos
            // 30, solved 25 gives 31 > 30, so it is marked "0003" and ThreadUpload runs with ePos
            // and 2. With solved 24 the sum is 30, so the loop stops there. Any other part also
            // stops the loop.
            for (i=0; i<Variable.progressInfo_cbt.size(); i++)
            {
                if(Variable.progressInfo_cbt.get(i).state.equals("0003"))
                    continue;

                int part = Integer.parseInt(Variable.progressInfo_cbt.get(i).part);
                if(part == 1 || part == 2 || part == 3 || part == 4)
                {
                    if( Variable.progressInfo_cbt.get(i).sPos + Variable.progressInfo_cbt.get(i).solvedQuesCnt > Variable.progressInfo_cbt.get(i).ePos ) // 문제를 다 풀었으면
                    {
                        Variable.progressInfo_cbt.get(i).state = "0003";
                        new ThreadUpload(Variable.progressInfo_cbt.get(i).ePos, Variable.STEP_PART_END).execute();
                    }
                    else
                        break;
                }
                else
                    break;
            }

            if (i >= Variable.progressInfo_cbt.size())
                return i;

            //이미 풀어진 문제인지 확인
            if( Integer.parseInt(Variable.progressInfo_cbt.get(i).part) == 5 || Integer.parseInt(Variable.progressInfo_cbt.get(i).part) == 6 || Integer.parseInt(Variable.progressInfo_cbt.get(i).part) == 7 )
            {
                for(j=0;j<Variable.itemInfo.size();j++)
                {
                    if ( Integer.parseInt(Variable.itemInfo.get(j).part) == 5 || Integer.parseInt(Variable.itemInfo.get(j).part) == 6 || Integer.parseInt(Variable.itemInfo.get(j).part) == 7 )
                    {
                        if( Variable.itemInfo.get(j).userAnswer == null || Variable.itemInfo.get(j).userAnswer.toLowerCase().equals("n") )
                        {
                            status = Integer.parseInt(Variable.itemInfo.get(j).part)-1;
                            return status;
                        }
                    }
                }
            }

            // Otherwise this is the index of the entry where the walk stopped.
            return i;
        }
        else
            return -1;
    }

    /** get current item index	*/
    private int getCurrentItemIndex()
    {
        // Returns -1 for a missing list or an out-of-range nProgressIndex.
        if( Variable.progressInfo_cbt == null || Variable.progressInfo_cbt.size() <= nProgressIndex || nProgressIndex <= -1)
            return -1;

        int start;
        // For listening parts the next item follows the solved ones: sPos 6 with 3 solved gives
        // item 9.
        start = Variable.progressInfo_cbt.get(nProgressIndex).sPos + Variable.progressInfo_cbt.get(nProgressIndex).solvedQuesCnt;

        int part = Integer.parseInt(Variable.progressInfo_cbt.get(nProgressIndex).part);

        // Reading parts ignore that count and look for the first unanswered item of the range that
        // getProgressIndex(part) returns.
        if(part != 1 && part != 2 && part != 3 && part != 4) // p5 .. p7
        {
            //푼문제 위치 찾아주기
            int index = getProgressIndex(part);

            if(index > -1)
            {
                int j;
                // Inclusive scan from sPos to ePos. Null, empty and exactly "N" all count as
                // unanswered here.
                for ( j=Variable.progressInfo_cbt.get(index).sPos; j<=Variable.progressInfo_cbt.get(index).ePos; j++)
                {
                    if (Variable.itemInfo.get(j).userAnswer == null || Variable.itemInfo.get(j).userAnswer.equals("") || Variable.itemInfo.get(j).userAnswer.equals("N")) {
                        break;
                    }
                }


                // If every item in the range is answered, the loop ends at ePos + 1, and the part
                // is reopened from its first item.
                if( j > Variable.progressInfo_cbt.get(index).ePos )
                    j =	Variable.progressInfo_cbt.get(index).sPos;

                // Resumes at the first item of the found item's paragraph group, so a
                // multi-question passage opens at its start.
                start = Variable.itemInfo.get( j ).stParagraph.sPos;
            }
        }
        return start;
    }

    private void displayPartDirection(int partNo)
    {
        // Requests a collection before a new full-screen bitmap is decoded.
        System.gc();
        // Hides every question widget and leaves only the title bar, close and next buttons and
        // the direction image.
        layoutMain.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnPart.setVisibility(View.GONE);

        layoutTimerLC.setVisibility(View.GONE);
        layoutTimerRC.setVisibility(View.GONE);
        layoutQuesNo.setVisibility(View.GONE);
        imgTestInfoBg.setVisibility(View.VISIBLE);
        ((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
        layoutTestInfoBg.setVisibility(View.GONE);
        layoutParagraph.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.GONE);
        checkConfuse.setVisibility(View.GONE);

        /*btn listener*/
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                display(5);
            }
        });

        // Each part decodes its own direction drawable. Only parts 5 to 7 show the move-part
        // buttons.
        switch (partNo) {
            case 1:
                textTitle.setText("Listening Part 1");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part1_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.GONE);
                break;
            case 2:
                textTitle.setText("Listening Part 2");
                Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.part2_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap1);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.GONE);
                break;
            case 3:
                textTitle.setText("Listening Part 3");
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.part3_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap2);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.GONE);
                break;
            case 4:
                textTitle.setText("Listening Part 4");
                Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.part4_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap3);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.GONE);
                break;
            case 5:
                textTitle.setText("Reading Part 5");
                Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.part5_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap4);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.VISIBLE);
                break;
            case 6:
                textTitle.setText("Reading Part 6");
                Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.part6_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap5);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.VISIBLE);
                break;
            case 7:
                textTitle.setText("Reading Part 7");
                Bitmap bitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.part7_direction);
                bitmapD = new BitmapDrawable(getResources(), bitmap6);
                imgTestInfoBg.setBackground(bitmapD);

                layoutMovePartBtn.setVisibility(View.VISIBLE);
                break;
        }

        // Parts up to 4 hand their number to the audio handler, and the timer does not start here.
        if(partNo<=4) // 리슨 파트는 파트 인스트럭션 안내문 재생
        {
            Message msg = new Message();
            msg.arg1 = partNo;
            hPlayPartDirectionAudio.sendMessage(msg);
        }
        else // 리딩 파트일경우 타이머 시작
        {
            // Remaining time is examTime minus usedTime, read from entry partNo-1 and converted to
            // milliseconds with a long multiply. For example, 4500 minus 1200 gives 3300, which
            // becomes 3,300,000.
            startTimerRC( (Variable.progressInfo_cbt.get(partNo-1).examTime-Variable.progressInfo_cbt.get(partNo-1).usedTime) * 1000L );
        }
        currentMove = 2;
    }

    /*close dialog*/
    private void showCloseDialog()
    {
        // While the main layout is visible, the generic close-test alert is shown no matter which
        // item is current.
        if( layoutMain != null && layoutMain.getVisibility() == View.VISIBLE)
            showAlertDialog_closeTest();
        else
        {
            // Otherwise the item at the nItemIndex field decides the dialog, so that field must be
            // a valid index here.
            if(Variable.itemInfo.get(nItemIndex).section.equals("0001")) // when listening
            {
                showAlertDialog_closeTest();
            }
            else // when reading
            {
                boolean isNotSolved = false;
                // Scans the whole list. One reading item whose answer is null, empty or "N" is
                // enough to choose the not-finished dialog.
                for(int i=0; i<Variable.itemInfo.size(); i++)
                {
                    if(Variable.itemInfo.get(i).section.equals("0002") && (Variable.itemInfo.get(i).userAnswer==null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equals("N") ))
                    {
                        isNotSolved = true;
                        break;
                    }
                }

                if(isNotSolved)
                    showAlertDialog_closeRC_notFinish();
                else
                    showAlertDialog_closeRC_finish();
            }
        }
    }

    /*display question*/
    private void displayQuestion(int nItemIndex)
    {
        // The parameter hides the nItemIndex field, so displaying a question does not update the
        // field that showCloseDialog reads.
        int iPart = Integer.parseInt( Variable.itemInfo.get(nItemIndex).part );	//get part num
        layoutMain.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        // The title shows a 1-based position: index 9 of 200 items reads "(10/200)".
        textTitle.setText("Part " + iPart + " (" + (nItemIndex+1) + "/" + Variable.itemInfo.size() + ")");
        btnClose.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        btnPart.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.VISIBLE);
        layoutQuestion.setBackgroundColor(Color.WHITE);
        imgTestInfoBg.setVisibility(View.GONE);
        layoutTestInfoBg.setVisibility(View.GONE);
        layoutMovePartBtn.setVisibility(View.GONE);
        // The confusion checkbox starts unchecked for every question shown.
        checkConfuse.setChecked(false);
        checkConfuse.setVisibility(View.VISIBLE);
        checkConfuse.setOnClickListener(checkConfuseClickListener);

        // Old question views are removed before the per-part builder adds new ones to the flipper.
        if(layoutQuestion!=null && layoutQuestion.getChildCount()>0)
        {
            layoutQuestion.removeAllViews();
        }

        // Listening items show the LC timer, and any other section shows the RC timer together
        // with the part button.
        if( Variable.itemInfo.get(nItemIndex).section.equals("0001") ) // when listening
        {
            btnPart.setVisibility(View.GONE);
            layoutTimerRC.setVisibility(View.GONE);
            layoutTimerLC.setVisibility(View.VISIBLE);
        }
        else
        {
            btnPart.setVisibility(View.VISIBLE);
            layoutTimerRC.setVisibility(View.VISIBLE);
            layoutTimerLC.setVisibility(View.GONE);
        }

        // Parts 3 and 4 share one builder. Only parts 6 and 7 show the paragraph pane, and any
        // other part number leaves the flipper empty.
        switch(iPart)
        {
            case 1:
                layoutQuesNo.setVisibility(View.GONE);
                layoutParagraph.setVisibility(View.GONE);
                setQuestionLayout_part1( nItemIndex );
                break;
            case 2:
                layoutQuesNo.setVisibility(View.GONE);
                layoutParagraph.setVisibility(View.GONE);
                setQuestionLayout_part2( nItemIndex );
                break;
            case 3:
            case 4:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.GONE);
                setQuestionLayout_part3_4( nItemIndex );
                break;
            case 5:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.GONE);
                setQuestionLayout_part5( nItemIndex );
                break;
            case 6:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.VISIBLE);
                setQuestionLayout_part6( nItemIndex );
                break;
            case 7:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.VISIBLE);
                setQuestionLayout_part7( nItemIndex );
                break;
        }
    }

    /*radiogroup_OnCheckedChanged*/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The RadioGroup is looked up in the displayed child by the id stored in the group's tag.
        // The item index comes from the current child's own tag.
        int currentOrder = layoutQuestion.getDisplayedChild();
        RadioButton radio;
        RadioGroup layout	= (RadioGroup)layoutQuestion.getChildAt(currentOrder).findViewById(Integer.parseInt(group.getTag().toString()) );
        int position 		= Integer.parseInt( layoutQuestion.getCurrentView().getTag().toString() );

        // Repeated callbacks with the same id do nothing, which avoids a second write and upload.
        if(this.beforeCheckId != checkedId)
        {
            this.beforeCheckId = checkedId;
            // For each letter, the chosen row gets the highlighted background and button image,
            // the other three are reset, and then the letter is stored. Rows and buttons are
            // reached by child position 0 to 3, so the layout must list A to D in that order.
            if(checkedId == R.id.radioETSCbtExA)
            {
                layout.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg_click);
                layout.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg);

                radio	= (RadioButton)group.getChildAt(0);
                radio.setButtonDrawable(R.drawable.btn_ex_a_click);
                radio	= (RadioButton)group.getChildAt(1);
                radio.setButtonDrawable(R.drawable.btn_ex_b);
                radio	= (RadioButton)group.getChildAt(2);
                radio.setButtonDrawable(R.drawable.btn_ex_c);
                radio	= (RadioButton)group.getChildAt(3);
                radio.setButtonDrawable(R.drawable.btn_ex_d);
                Variable.itemInfo.get(position).userAnswer	= "A";
            }
            else if(checkedId == R.id.radioETSCbtExB)
            {
                layout.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg_click);
                layout.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg);

                radio	= (RadioButton)group.getChildAt(0);
                radio.setButtonDrawable(R.drawable.btn_ex_a);
                radio	= (RadioButton)group.getChildAt(1);
                radio.setButtonDrawable(R.drawable.btn_ex_b_click);
                radio	= (RadioButton)group.getChildAt(2);
                radio.setButtonDrawable(R.drawable.btn_ex_c);
                radio	= (RadioButton)group.getChildAt(3);
                radio.setButtonDrawable(R.drawable.btn_ex_d);
                Variable.itemInfo.get(position).userAnswer	= "B";
            }
            else if(checkedId == R.id.radioETSCbtExC)
            {
                layout.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg_click);
                layout.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg);

                radio	= (RadioButton)group.getChildAt(0);
                radio.setButtonDrawable(R.drawable.btn_ex_a);
                radio	= (RadioButton)group.getChildAt(1);
                radio.setButtonDrawable(R.drawable.btn_ex_b);
                radio	= (RadioButton)group.getChildAt(2);
                radio.setButtonDrawable(R.drawable.btn_ex_c_click);
                radio	= (RadioButton)group.getChildAt(3);
                radio.setButtonDrawable(R.drawable.btn_ex_d);
                Variable.itemInfo.get(position).userAnswer	= "C";
            }
            else if(checkedId == R.id.radioETSCbtExD)
            {
                layout.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg);
                layout.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg_click);

                radio	= (RadioButton)group.getChildAt(0);
                radio.setButtonDrawable(R.drawable.btn_ex_a);
                radio	= (RadioButton)group.getChildAt(1);
                radio.setButtonDrawable(R.drawable.btn_ex_b);
                radio	= (RadioButton)group.getChildAt(2);
                radio.setButtonDrawable(R.drawable.btn_ex_c);
                radio	= (RadioButton)group.getChildAt(3);
                radio.setButtonDrawable(R.drawable.btn_ex_d_click);
                Variable.itemInfo.get(position).userAnswer	= "D";
            }

            // Only reading items are uploaded at once, through the handler, with the item index in
            // arg1. Listening answers are only kept in itemInfo here.
            if( Variable.itemInfo.get(position).section.equals("0002") )	// when reading need a upload answer commit
            {
                Message msg		= new Message();
                msg.arg1		= position;
                hUploadAnswer.sendMessage(msg);
            }
        }
    }

/*
 * Builds computer-based test question pages and adds them to a ViewFlipper, one inflated
 * layout_test_cbt_question page per question, each tagged with its question index. Question data
 * is read from the shared Variable.itemInfo list: parts 1, 2 and 5 build one page, parts 3 and 4
 * build a page for every question from the paragraph's sPos to ePos. On each page, a background
 * RadioGroup's click listeners check the answer at the same position on the flipper's currently
 * displayed page. Parts 1 and 2 then post a delayed message to hPlayQuestion, parts 3-4 and 5
 * update the question-number controls, and any exception posts an alert string to hShowInfoDialog.
 */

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

/*
 * Builds the screen for a run of exam questions that share one reading passage.
 * setQuestionLayout_part6 and setQuestionLayout_part7 take any question index and look up the
 * first and last question of its group (sPos to ePos). They fill the passage area, then add one
 * inflated question page per question to the ViewFlipper. Which page is shown depends on
 * currentMove. Each then calls setQuestionMoveNumber to set up the numbered jump buttons and
 * checkUserAnswer to repaint saved answers. All question data is read from the shared list
 * Variable.itemInfo, and any failure is reported by posting a message to hShowInfoDialog.
 */
	
	/**
	 * Builds a group with up to three passage texts and no passage images, where the questions
	 * have no stem text of their own. pos may be any question in the group. New pages are appended
	 * to layoutQuestion, and checkUserAnswer maps child x to sPos + x, so the flipper must hold no
	 * other pages when this runs.
	 */
	private void setQuestionLayout_part6(int pos){
		try {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/*set layout params*/
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			/*range of questions sharing this paragraph*/
			int sPos = Variable.itemInfo.get(pos).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(pos).stParagraph.ePos;
			
			/*check paragraph and connect*/
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null && !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")){
				// The first block is the only one prefixed with the group's direction text; every
				// block is framed by divider lines.
				String tmpParagraph1 = "";
				tmpParagraph1 = Variable.itemInfo.get(sPos).stParagraph.direction + "\n\n" + "================================\n";
				tmpParagraph1 += Variable.itemInfo.get(sPos).stParagraph.content1;
				tmpParagraph1 += "\n\n================================\n";
				// Turns placeholders numbered from 1 into the absolute 1-based question numbers.
				// For example, with sPos 146 and ePos 148, "##1##" becomes "__147__", "##2##"
				// becomes "__148__" and "##3##" becomes "__149__".
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph1 = tmpParagraph1.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph1 = tmpParagraph1.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}
				
				textParagraph1.setText(tmpParagraph1);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);
			
			// Same assembly as the first block but without the direction, so the blocks read as
			// one continuous passage.
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null && !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")){
				String tmpParagraph2 = "";
				tmpParagraph2 = "\n\n" + "================================\n";
				tmpParagraph2 += Variable.itemInfo.get(sPos).stParagraph.content2;
				tmpParagraph2 += "\n\n================================\n";
				
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph2 = tmpParagraph2.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph2 = tmpParagraph2.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}

				textParagraph2.setText(tmpParagraph2);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content3 != null && !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")){
				String tmpParagraph3 = "";
				tmpParagraph3 = "\n\n" + "================================\n";

				tmpParagraph3 += Variable.itemInfo.get(sPos).stParagraph.content3;
				tmpParagraph3 += "\n\n================================\n";
				
				int index2 = sPos;
				int li=1;
				while (index2 <= ePos) {
					int li2=index2+1;
					tmpParagraph3 = tmpParagraph3.replace("##"+li+"##", "__"+li2+"__");
					tmpParagraph3 = tmpParagraph3.replace("&&", "&");
					li = li + 1;
					index2 = index2 + 1;
				}
				
				textParagraph3.setText(tmpParagraph3);
				textParagraph3.setVisibility(View.VISIBLE);
			}else{
				textParagraph3.setVisibility(View.GONE);
			}

			// This layout never shows passage images, so any left visible by an earlier part 7
			// group are hidden.
			imgParagraph1.setVisibility(View.GONE);
			imgParagraph2.setVisibility(View.GONE);
			imgParagraph3.setVisibility(View.GONE);
			
			// Iterates sPos itself as the question index; the original start value is no longer
			// needed after the passage is built.
			while (sPos <= ePos) {
				/*create question layout*/
				View questionLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
				// The absolute question index is stored on the page, and later code reads it back
				// to find the shown question's data.
				questionLayout.setTag(sPos);			

				/*set visibility option*/
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
				((TextView) questionLayout.findViewById(R.id.textETSCbtQues)).setVisibility(View.GONE);
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				((ImageView)questionLayout.findViewById(R.id.imgETSCbtQuesImg)).setVisibility(View.GONE);

				//set answer options
				exGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);	
				// Options are left-aligned with 10 px side padding inside the FrameLayout.
				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(ActivityETSCbt.this);
				// Fills only as many buttons as there are option strings. ex.length must not
				// exceed the group's child count, or getChildAt returns null and the exception
				// path runs.
				for(int x = 0; x < Variable.itemInfo.get(sPos).stQuestion.ex.length; x++){
					((RadioButton) exGroup.getChildAt(x)).setText(Variable.itemInfo.get(sPos).stQuestion.ex[x]);
					if(Variable.fontTypeface != null)
						((RadioButton) exGroup.getChildAt(x)).setTypeface(Variable.fontTypeface);
				}
					
				// Every option button, filled or not, gets vertical centring and 10 px more on its
				// existing left padding; the other padding is set to zero.
				for (int x = 0; x < exGroup.getChildCount(); x++) {
					((RadioButton) exGroup.getChildAt(x)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(x)).setPadding(((RadioButton) exGroup.getChildAt(x)).getPaddingLeft() + 10, 0, 0, 0);
				}
												
				exBgGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);
				// Links the answer group to its background group by id.
				exGroup.setTag(exBgGroup.getId());
				
				// Each background row is tagged with its option index and the answer group's id,
				// so a click can find the matching radio button.
				for(int x = 0; x < exBgGroup.getChildCount(); x++){
					// tag: "<option index>/<answer group id>"
					exBgGroup.getChildAt(x).setTag(x+"/"+exGroup.getId());										
					exBgGroup.getChildAt(x).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Every inflated page has the same view ids, so the lookup is limited
							// to the page on screen to reach that question's group. For example,
							// the tag "2/<id>" checks the third radio button on the current page.
							String[] param = v.getTag().toString().split("/");
							int index = layoutQuestion.getDisplayedChild();
							RadioGroup wexArea = (RadioGroup) layoutQuestion.getChildAt(index).findViewById(Integer.parseInt(param[1]));
							wexArea.check(wexArea.getChildAt(Integer.parseInt(param[0])).getId());
							// The id of the option just chosen is remembered for the other
							// handlers.
							beforeCheckId = wexArea.getChildAt(Integer.parseInt(param[0])).getId();
						}								
					});
				}

				// The flipper owns the page from here on; the loop adds pages in question order.
				layoutQuestion.addView(questionLayout);
				sPos++;
			}
			

			// After a backward move, the last question of the previous group is shown; after a
			// forward move, the first one is.
			if(currentMove == 1)
				layoutQuestion.setDisplayedChild(layoutQuestion.getChildCount() - 1);
			else if(currentMove == 2)
				layoutQuestion.setDisplayedChild(0);

			// The tag of the shown page gives the absolute index used to read its check flag.
			checkConfuse.setChecked("1".equals(Variable.itemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			int index = layoutQuestion.getDisplayedChild();
			// The jump buttons are built from pos, but the highlight uses the index of the page on
			// screen.
			setQuestionMoveNumber(pos, true);
			setQuestionMoveNumberColor(index);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

			// Runs after all pages exist, because it walks every child of the flipper.
			checkUserAnswer(pos);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception above, such as a missing option button, ends the build and shows an
			// alert instead.
			Message ms = new Message();
			ms.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(ms);
		}
	}
	
	
	/**
	 * Builds a group whose passage may also contain images and whose questions show numbered stem
	 * text. Otherwise it follows the same page, tagging and navigation steps as
	 * setQuestionLayout_part6, except that passage placeholders are not replaced.
	 */
	private void setQuestionLayout_part7(int pos){
		try {
			// Asks for a garbage collection before decoding full-width bitmaps.
			System.gc();
						
			// The screen width is the target width for every passage image.
			int displayWidth = modGlobal.getDisplayWidth(ActivityETSCbt.this);
			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			/*set layout params*/
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			/*range of questions sharing this paragraph*/
			int sPos = Variable.itemInfo.get(pos).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(pos).stParagraph.ePos;
			
			/*check paragraph and connect*/
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null && !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")){
				String tmpParagraph1 = "";
				tmpParagraph1 = Variable.itemInfo.get(sPos).stParagraph.direction + "\n\n" + "================================\n";
				tmpParagraph1 += Variable.itemInfo.get(sPos).stParagraph.content1;
				tmpParagraph1 += "\n\n================================\n";

				textParagraph1.setText(tmpParagraph1);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null && !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")){
				String tmpParagraph2 = "";
				tmpParagraph2 = "\n\n" + "================================\n";
				tmpParagraph2 += Variable.itemInfo.get(sPos).stParagraph.content2;
				tmpParagraph2 += "\n\n================================\n";

				textParagraph2.setText(tmpParagraph2);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);
			
			if(Variable.itemInfo.get(sPos).stParagraph.content3 != null && !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")){
				String tmpParagraph3 = "";
				tmpParagraph3 = "\n\n" + "================================\n";
				tmpParagraph3 += Variable.itemInfo.get(sPos).stParagraph.content3;
				tmpParagraph3 += "\n\n================================\n";

				textParagraph3.setText(tmpParagraph3);
				textParagraph3.setVisibility(View.VISIBLE);
			}else
				textParagraph3.setVisibility(View.GONE);
			
			// Each non-null image is decoded from its stored bytes; a byte array that cannot be
			// decoded makes bmp null, and the exception path runs.
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.length);
				// Scales to the screen width and keeps the aspect ratio. For example, a 240x100
				// bitmap on a 480 px screen gives a scale of 2.0 and a height of 200.
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				// The bitmap is set as the background, so the explicit layout size decides how it
				// is stretched.
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph1.setVisibility(View.VISIBLE);
			}else
				imgParagraph1.setVisibility(View.GONE);

			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.length);
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph2.setVisibility(View.VISIBLE);
			}else
				imgParagraph2.setVisibility(View.GONE);

			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3 != null && !Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.equals("")){
				Bitmap bmp = BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.length);
				float scale = (float)displayWidth / bmp.getWidth();
				int newHeight = (int)(bmp.getHeight() * scale);
				imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, newHeight));
				imgParagraph3.setBackgroundDrawable(new BitmapDrawable(bmp));
				imgParagraph3.setVisibility(View.VISIBLE);
			}else
				imgParagraph3.setVisibility(View.GONE);
			
			while (sPos <= ePos) {
				/*create question layout*/
				View questionLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
				questionLayout.setTag(sPos);			

				/*set visibility option*/
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);
				
				TextView quesText = ((TextView) questionLayout.findViewById(R.id.textETSCbtQues));
				if(Variable.fontTypeface != null)
					quesText.setTypeface(Variable.fontTypeface);
				quesText.setVisibility(View.VISIBLE);
				// The stem shows the 1-based absolute number; for example, index 146 gives "147. "
				// followed by the question text.
				quesText.setText((sPos + 1) + ". " + Variable.itemInfo.get(sPos).stQuestion.question);
				quesText.setBackgroundColor(Color.TRANSPARENT);
				quesText.setTextColor(Color.BLACK);
				// With a weight of 1, the stem takes the leftover width of its row.
				quesText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				quesText.setGravity(Gravity.CENTER);
				
				((LinearLayout) questionLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				((ImageView)questionLayout.findViewById(R.id.imgETSCbtQuesImg)).setVisibility(View.GONE);

				//set answer options
				exGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);	
				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(ActivityETSCbt.this);
				for(int x = 0; x < Variable.itemInfo.get(sPos).stQuestion.ex.length; x++){
					((RadioButton) exGroup.getChildAt(x)).setText(Variable.itemInfo.get(sPos).stQuestion.ex[x]);
					if(Variable.fontTypeface != null)
						((RadioButton) exGroup.getChildAt(x)).setTypeface(Variable.fontTypeface);
				}
					
				for (int x = 0; x < exGroup.getChildCount(); x++) {
					((RadioButton) exGroup.getChildAt(x)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(x)).setPadding(((RadioButton) exGroup.getChildAt(x)).getPaddingLeft() + 10, 0, 0, 0);
				}
												
				exBgGroup = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);
				exGroup.setTag(exBgGroup.getId());
				
				for(int x = 0; x < exBgGroup.getChildCount(); x++){
					// tag: "<option index>/<answer group id>"
					exBgGroup.getChildAt(x).setTag(x+"/"+exGroup.getId());										
					exBgGroup.getChildAt(x).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String[] param = v.getTag().toString().split("/");
							int index = layoutQuestion.getDisplayedChild();
							RadioGroup wexArea = (RadioGroup) layoutQuestion.getChildAt(index).findViewById(Integer.parseInt(param[1]));
							wexArea.check(wexArea.getChildAt(Integer.parseInt(param[0])).getId());
							beforeCheckId = wexArea.getChildAt(Integer.parseInt(param[0])).getId();
						}								
					});
				}

				layoutQuestion.addView(questionLayout);
				sPos++;
			}
			

			if(currentMove == 1)
				layoutQuestion.setDisplayedChild(layoutQuestion.getChildCount() - 1);
			else if(currentMove == 2)
				layoutQuestion.setDisplayedChild(0);

			checkConfuse.setChecked("1".equals(Variable.itemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			int index = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(pos, true);
			setQuestionMoveNumberColor(index);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

			checkUserAnswer(pos);
		} catch (Exception e) {
			e.printStackTrace();
			Message ms = new Message();
			ms.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(ms);
		}
	}
	
	/**
	 * Repaints the saved answer of every page in the flipper using the "click" button and
	 * background drawables. The first iteration uses the passed pos to find sPos.
	 */
	private void checkUserAnswer(int pos){
		if(layoutQuestion != null && layoutQuestion.getChildCount() > 0){
			for(int x = 0; x < layoutQuestion.getChildCount(); x++){
				LinearLayout questionLayout = (LinearLayout) layoutQuestion.getChildAt(x);
							
				// pos is replaced by each question's index, so later iterations read sPos from the
				// previous question. The result is right because all questions in a group carry
				// the same sPos.
				int newpos = Variable.itemInfo.get(pos).stParagraph.sPos + x;
				pos = newpos;
				RadioGroup checkEx = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtEx);
				RadioGroup checkBgEx = (RadioGroup) questionLayout.findViewById(R.id.layoutETSCbtExBg);

				
				// Blank, null and "N" answers are skipped, leaving the default look.
				if (Variable.itemInfo.get(newpos).userAnswer != null && !Variable.itemInfo.get(newpos).userAnswer.equals("")
						&& !Variable.itemInfo.get(newpos).userAnswer.equals("N")) {
					// answer letter 'A'..'D' to option index
					int check = Variable.itemInfo.get(newpos).userAnswer.charAt(0) - 65;
					// Out-of-range letters are ignored, and an option already checked is not
					// repainted.
					if (check > -1 && check < checkEx.getChildCount() && !((RadioButton) checkEx.getChildAt(check)).isChecked()) {
						// Only indexes 0 to 3 have drawables, so a fifth option would not be
						// repainted.
						switch (check) {
							case 0:
								((RadioButton) checkEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a_click);
								checkBgEx.getChildAt(0).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 1:
								((RadioButton) checkEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b_click);
								checkBgEx.getChildAt(1).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 2:
								((RadioButton) checkEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c_click);
								checkBgEx.getChildAt(2).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
							case 3:
								((RadioButton) checkEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d_click);
								checkBgEx.getChildAt(3).setBackgroundResource(R.drawable.cbt_ex_bg_click);
								break;
						}
					}
				}
			}


		}
	}
	
	/**
	 * Labels and wires the jump buttons for the group containing position. When canClicked is
	 * false, the buttons show a blank label but are still visible and clickable.
	 */
	private void setQuestionMoveNumber(int position, boolean canClicked) {    
		int sPos = Variable.itemInfo.get(position).stParagraph.sPos;
		int ePos = Variable.itemInfo.get(position).stParagraph.ePos;

		int x = 0;
		// One button for each question from sPos to ePos. For example, with sPos 146 and ePos 148,
		// buttons 0 to 2 show "147", "148" and "149".
		while (x <= ePos - sPos) {
			if(canClicked)	quesNumber[x].setText(Integer.toString((sPos + x) + 1));
			else
				quesNumber[x].setText(" ");
			quesNumber[x].setVisibility(View.VISIBLE);

			// The tag holds the page index within the flipper, not the absolute question index.
			quesNumber[x].setTag(x);
			quesNumber[x].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// A jump clears the remembered option id.
					beforeCheckId = 0;
					int index = layoutQuestion.getDisplayedChild();
					int newindex = Integer.parseInt(v.getTag().toString());
					// Clicking the page already on screen does nothing; otherwise the slide
					// direction follows whether the target is after or before it.
					if (newindex != index) {
						if (newindex > index) {
							layoutQuestion.setInAnimation(ActivityETSCbt.this, R.anim.push_right_in);
							layoutQuestion.setOutAnimation(ActivityETSCbt.this, R.anim.push_left_out);
						} else{
							layoutQuestion.setInAnimation(ActivityETSCbt.this, R.anim.push_left_in);
							layoutQuestion.setOutAnimation(ActivityETSCbt.this, R.anim.push_right_out);
						}
	
						layoutQuestion.setDisplayedChild(newindex);
						setQuestionMoveNumberColor(newindex);
	
						// The absolute question index is read back from the tag of the new page to
						// update the check box, the title and the arrows.
						int nowQuestion = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
						int part = Integer.parseInt(Variable.itemInfo.get(nowQuestion).part);
						
						checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nowQuestion).check));
						// The total in the title is the number of questions in Variable.itemInfo.
						textTitle.setText("Part " + part + " (" + (nowQuestion + 1) + "/" + Variable.itemInfo.size() + ")");
						
						setArrowImage(nowQuestion);
					}
				}
			});
			x++;
		}
		// Hides the unused buttons up to index 4, so quesNumber needs at least five entries and a
		// group can hold at most five questions.
		for (; x < 5; x++) {
			quesNumber[x].setVisibility(View.GONE);
		}

	}

/*
 * Runs a timed computer-based test screen that steps through question items held in the shared
 * Variable.itemInfo list, with nItemIndex as the current position. Parts 3, 4, 6 and 7 show
 * several questions in a ViewFlipper whose children carry their itemInfo index as a tag, while
 * parts 5 to 7 also jump between paragraph groups bounded by stParagraph.sPos and ePos and redraw
 * through display(5). Audio goes from playQuestion to handler messages, and MediaPlayer completion
 * listeners then chain number audio into question or paragraph audio. The LC timer advances items
 * or sends the answer upload when it ends, and the RC timer keeps per-part used time and calls
 * display(7) at zero. Every navigation step replaces any pending state upload with one sent 7
 * seconds later.
 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no flipper, or an empty one, touches fall back to default handling; otherwise every
		// touch goes to the gesture detector.
		if (layoutQuestion == null || layoutQuestion.getChildCount() < 1)
			return super.onTouchEvent(event);

		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Resets every number label to gray normal text, then makes one bold and black; an index out
	 * of range, such as -1, leaves all of them gray.
	 */
	private void setQuestionMoveNumberColor(int currentMove) {
		for (int i = 0; i < quesNumber.length; i++) {
			quesNumber[i].setTextColor(Color.GRAY);
			quesNumber[i].setTypeface(Variable.fontTypeface, Typeface.NORMAL);
		}
		if (currentMove > -1 && currentMove < quesNumber.length) {
			quesNumber[currentMove].setTextColor(Color.BLACK);
			quesNumber[currentMove].setTypeface(Variable.fontTypeface,
					Typeface.BOLD);
		}
	}

	private void moveNextQuestion() {
		beforeCheckId = 0;
		currentMove = 2;
		try {
			int currentIndex = 0;
			// The part of the current item decides which kind of move is made.
			int part = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
			switch (part) {
			case 3:
			case 4:
				// Moves only while the flipper is not on its last child; otherwise currentIndex
				// stays 0 and setArrowImage returns at once.
				if (layoutQuestion.getDisplayedChild() < layoutQuestion
						.getChildCount() - 1) {
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					// The highlight is computed from the child about to be shown, so it must run
					// before showNext; from child 0 it highlights label 1.
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()+1);
					layoutQuestion.showNext();

					// The tag of the newly shown child is its itemInfo index, and the title shows
					// it one-based, so index 12 of 100 items reads "Part 3 (13/100)".
					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked("1".equals(Variable.itemInfo.get(currentIndex).check));

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			case 5:// 제시문 파트
				// arg1 carries the current index and arg2 the value 5; removeMessages(0) drops a
				// pending upload, because a new Message has what 0, so quick moves send only one
				// upload.
				Message msg = new Message();
				msg.arg1 = nItemIndex;
				msg.arg2 = Variable.STEP_SEND_USEDTIME;

				hUploadState.removeMessages(0);
				hUploadState.sendMessageDelayed(msg, 7000);

				// The next paragraph group starts one past the current group's ePos, so ePos 150
				// makes item 151 current; currentIndex stays 0 in this case, so the arrows are not
				// updated.
				if (nItemIndex < Variable.itemInfo.size() - 1) {
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_in));
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_out));
					nItemIndex = Variable.itemInfo
							.get(nItemIndex).stParagraph.ePos + 1;
					display(5);
				}
				break;
			case 6:// 제시문 파트
			case 7:// 제시문 파트
				// On the last child the move leaves the group instead of flipping, and it goes on
				// only when ePos is not the last item and that item is in section "0002".
				if (layoutQuestion.getDisplayedChild() >= layoutQuestion
						.getChildCount() - 1) {
					Message message = new Message();
					message.arg1 = nItemIndex;
					message.arg2 = Variable.STEP_SEND_USEDTIME;

					hUploadState.removeMessages(0);
					hUploadState.sendMessageDelayed(message, 7000);

					// currentIndex keeps the ePos value here even when no move follows, so the
					// arrows are drawn for it.
					currentIndex = Variable.itemInfo.get(nItemIndex).stParagraph.ePos;
					if (currentIndex < Variable.itemInfo.size() - 1) {
						if (Variable.itemInfo.get(currentIndex).section
								.equals("0002")) {
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_right_in));
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_left_out));
							nItemIndex = currentIndex + 1;
							display(5);
						}
					}
				} else {
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()+1);
					layoutQuestion.showNext();

					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked("1".equals(Variable.itemInfo.get(currentIndex).check));

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			}
			setArrowImage(currentIndex);
		} catch (Exception e) {
			showInfoDialog(getString(R.string.alert14));
		}
	}

	// 이전버튼 눌렸을때 처리
	private void movePrevQuestion() {
		try {
			int currentIndex = 0;
			beforeCheckId = 0;
			currentMove = 1;

			int part = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
			switch (part) {
			case 3:
			case 4:
				if (layoutQuestion.getDisplayedChild() > 0) {
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()-1);
					layoutQuestion.showPrevious();
					currentIndex = Integer.parseInt(layoutQuestion.getCurrentView()
							.getTag().toString());
					part = Integer.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked("1".equals(Variable.itemInfo.get(currentIndex).check));
					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");
				}
				break;
			case 5:// 제시문 파트
				// Stays put when the item just before the current one is from a part below 5, so a
				// passage part does not step back into the earlier parts; index 0 makes get(-1)
				// throw, which the catch handles.
				if (Integer.parseInt(Variable.itemInfo.get(nItemIndex - 1).part) < 5)
					break;

				// The sPos of the previous item is the start of the previous paragraph group.
				currentIndex = Variable.itemInfo.get(nItemIndex - 1).stParagraph.sPos;
				if (currentIndex >= 0) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					msg.arg2 = Variable.STEP_SEND_USEDTIME;

					hUploadState.removeMessages(0);
					hUploadState.sendMessageDelayed(msg, 7000);

					if (Integer.parseInt(Variable.itemInfo.get(currentIndex).part) < 5) {
						break;
					}

					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_left_in));
					layoutQuesDisplay.setAnimation(AnimationUtils
							.loadAnimation(this, R.anim.push_right_out));
					nItemIndex = currentIndex;
					display(5);
				}
				break;
			case 6:// 제시문 파트
			case 7:
				if (layoutQuestion.getDisplayedChild() > 0) {
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion
							.setOutAnimation(this, R.anim.push_right_out);
					setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild()-1);
					layoutQuestion.showPrevious();
					currentIndex = Integer.parseInt(layoutQuestion
							.getCurrentView().getTag().toString());
					part = Integer
							.parseInt(Variable.itemInfo.get(currentIndex).part);

					checkConfuse
							.setChecked("1".equals(Variable.itemInfo.get(currentIndex).check));

					textTitle.setText("Part " + part + " (" + (currentIndex + 1)
							+ "/" + Variable.itemInfo.size() + ")");

				} else {
					// At the first child, the previous group is found from the item just before
					// this group's start; a group starting at 160 looks at item 159 and takes its
					// sPos.
					currentIndex = Variable.itemInfo.get(Variable.itemInfo
							.get(nItemIndex).stParagraph.sPos - 1).stParagraph.sPos;
					if (currentIndex >= 0) {
						if (Variable.itemInfo.get(currentIndex).section
								.equals("0002")) {
							Message msg = new Message();
							msg.arg1 = nItemIndex;
							msg.arg2 = Variable.STEP_SEND_USEDTIME;

							hUploadState.removeMessages(0);
							hUploadState.sendMessageDelayed(msg, 7000);

							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_left_in));
							layoutQuesDisplay
									.setAnimation(AnimationUtils.loadAnimation(
											this, R.anim.push_right_out));
							nItemIndex = currentIndex;
							display(5);
						}
					}
				}
				break;
			}
			setArrowImage(currentIndex);
		} catch (Exception e) {
			showInfoDialog(getString(R.string.alert14));
		}
	}

	/**
	 * Index 0 is what a move that changed nothing passes, so the arrows are left as they were.
	 */
	private void setArrowImage(int index) {
		if (index == 0)
			return;

		// total question count of the listening parts (1-4)
		LCInfo = 0;
		// With question counts 6, 25, 39 and 30 for parts 1 to 4, LCInfo becomes 100.
		for (int i = 0; i < Variable.progressInfo_cbt.size(); i++) {
			switch (Integer.parseInt(Variable.progressInfo_cbt.get(i).part)) {
			case 1:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 2:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 3:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;

			case 4:
				LCInfo += Variable.progressInfo_cbt.get(i).quesCnt;
				break;
			}
		}

		// With zero-based indexes, LCInfo is the first item after parts 1 to 4, so the previous
		// arrow is drawn disabled there.
		if (index == LCInfo) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else if (Integer.parseInt(Variable.itemInfo.get(index).part) == 5
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 6
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 7) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		} else if (index == LCInfo) {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);

		} else {
			btnMovePrevArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);

		}

		// The last item in itemInfo gets the disabled next arrow.
		if (index == Variable.itemInfo.size() - 1) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);
		} else if (Integer.parseInt(Variable.itemInfo.get(index).part) == 5
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 6
				|| Integer.parseInt(Variable.itemInfo.get(index).part) == 7) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		} else if (index == Variable.itemInfo.size() - 1) {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else {
			btnMoveNextArrow
					.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		}
	}

	/**
	 * Updates waitLeftTime each second and, when done, posts the nItemIndex current at that moment
	 * to hPlayQuestion.
	 */
	private void startWaitTimer(long l) {
		waitTimer = new CountDownTimer(l, 1000) {

			public void onTick(long millisUntilFinished) {
				waitLeftTime = millisUntilFinished;
			}

			public void onFinish() {
				waitLeftTime = -1;
				Message message = new Message();
				message.arg1 = nItemIndex;
				hPlayQuestion.sendMessage(message);
			}
		};
		waitTimer.start();
	}

	/**
	 * directionAudioId is indexed by part number minus one, so part 1 plays element 0.
	 */
	private void playPartDirection(int nSectionPart) {

		if (mPlayer != null)
			mPlayer.release();
		mPlayer = MediaPlayer.create(this,
				Variable.directionAudioId[nSectionPart - 1]);
		mPlayer.start();
	}

	private void startTimerLC(long time) {
		// Runs one second longer than asked and subtracts that second on each tick, so the label
		// reaches zero before onFinish; a 7000 ms start first shows about 7 seconds.
		testTimer_lc = new CountDownTimer(time + 1000, 100) {
			public void onTick(long millisUntilFinished) {
				if (!IS_ALIVE)
					return;
				leftTime = millisUntilFinished - 1000;
				setLeftTime(leftTime);
			}

			public void onFinish() {
				if (!IS_ALIVE)
					return;
				// cancel stops these timers from firing later, and calling onFinish directly runs
				// their finishing work now.
				if (speakerTimer != null) {
					speakerTimer.cancel();
					speakerTimer.onFinish();
				}

				if (imgspeakerTimer != null) {
					imgspeakerTimer.cancel();
					imgspeakerTimer.onFinish();
				}

				leftTime = -1;
				// On the last item of its group the answer upload is sent; otherwise the index
				// moves on and the next item is played without direction audio.
				int ePos = Variable.itemInfo.get(nItemIndex).stParagraph.ePos;
				if (nItemIndex == ePos) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					hUploadAnswer.sendMessage(msg);
				} else {
					nItemIndex++;
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					hPlayQuestionNoAudio.sendMessage(msg);
				}
			}
		};

		testTimer_lc.start();
	}

	private void startTimerRC(long time) {
		// Created only once, so later calls return and the remaining RC time carries on across
		// parts.
		if (testTimer_rc == null) {
			testTimer_rc = new CountDownTimer(time, 200) {
				public void onTick(long millisUntilFinished) {
					if (!IS_ALIVE)
						return;
					setLeftTime(millisUntilFinished);
					leftTime = millisUntilFinished;

					// Each part's entry is found at index part minus one, so part 5 updates
					// element 4; usedTime is examTime minus the remaining whole seconds, e.g. 4500
					// minus 4380 gives 120.
					for (int i = 0; i < Variable.progressInfo_cbt.size(); i++) {
						int part = Integer
								.parseInt(Variable.progressInfo_cbt.get(i).part);
						switch (part) {
						case 5:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;

						case 6:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;

						case 7:
							Variable.progressInfo_cbt.get(part - 1).usedTime = (int) (Variable.progressInfo_cbt
									.get(part - 1).examTime - millisUntilFinished / 1000);
							break;
						}
					}
				}

				public void onFinish() {
					if (!IS_ALIVE)
						return;
					leftTime = -1;
					// When RC time runs out, display(7) is called.
					display(7);
				}
			};
			testTimer_rc.start();
		} else {
			return;
		}
	}

	private void setLeftTime(long time) {
		// Items in section "0001" update the LC label and all others the RC label, with the
		// milliseconds turned into whole seconds first.
		if (Variable.itemInfo.get(nItemIndex).section.equals("0001")) {
			leftTime_lc.setText(modGlobal.secondsToString(time / 1000));
		} else {
			leftTime_rc.setText(modGlobal.secondsToString(time / 1000));
		}
	}

	private void setQuestionTime(int nPart) {
		// Shows a fixed answer time of 5 seconds for parts 1 and 2 and 7 seconds for parts 3 and
		// 4; other parts leave the label as it is.
		switch (nPart) {
		case 1:
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			break;

		case 2:
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			break;

		case 3:
			leftTime_lc.setText(modGlobal.secondsToString(7L));
			break;

		case 4:
			leftTime_lc.setText(modGlobal.secondsToString(7L));
			break;
		}
	}

	private void playQuestion(int nItemIndex) {

		if (!IS_ALIVE)
			return;
		// The parameter hides the field, and the part is taken from the group's first item at
		// sPos, not from the item passed in.
		int sPos = Variable.itemInfo.get(nItemIndex).stParagraph.sPos;

		Message msg = new Message();
		switch (Integer.parseInt(Variable.itemInfo.get(sPos).part)) {
		// For parts 1 and 2 the group start is sent on to be played without paragraph audio.
		case 1:
		case 2:
			setQuestionTime(Integer.parseInt(Variable.itemInfo
					.get(nItemIndex).part));
			msg.arg1 = sPos;
			hPlayQuestionNoAudio.sendMessage(msg);
			break;

		// For parts 3 and 4 a speaker timer starts before the paragraph message is sent; other
		// parts send no message.
		case 3:
		case 4:
			msg.arg1 = sPos;
			if (Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();
			hPlayParagraphNoAudio.sendMessage(msg);
			break;

		}
	}

	private void playParagraphNo(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		// The previous player is released before it is replaced.
		if (mPlayer != null) {
			mPlayer.release();
		}

		setQuestionTime(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part));

		// Stored so the completion listener below reads this index.
		this.nItemIndex = nItemIndex;

		mPlayer = MediaPlayer.create(this, Variable.numberAudioId[nItemIndex]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the number audio ends, part 3 goes on to the question file and part 4 to
				// the paragraph audio; other parts stop here.
				switch (Integer
						.parseInt(Variable.itemInfo.get(ActivityETSCbt.this.nItemIndex).part)) {
				case 3:
					playQuestionFile(ActivityETSCbt.this.nItemIndex);
					break;
				case 4:
					playParagraphData(ActivityETSCbt.this.nItemIndex);
					break;
				default:
					break;

				}
			}
		});
		mPlayer.start();
	}

	private void playParagraphData(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		try {
			YBMLog.i(this, "devtag", "mp3 P index = " + nItemIndex);
			// MediaPlayer here reads from a file descriptor, so the paragraph bytes are first
			// written to a temp file in the cache directory.
			File temp = File.createTempFile("temp_p" + nItemIndex, ".mp3",
					getCacheDir());
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] array = Variable.itemInfo.get(nItemIndex).stParagraph.audioParagraph;
			fos.write(array);
			fos.close();
			FileInputStream fis = new FileInputStream(temp);
			// reset brings mQuesPlayer back to its idle state so a new data source can be set, and
			// the completion listener is set again each time.
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(paraCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
			fis.close();
			temp.delete();
		} catch (Exception e) {
			// Any file or player error posts alert22 to hShowInfoDialog.
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = this.getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	private void playQuestionNo(int nItemIndex) {
		if (!IS_ALIVE)
			return;
		if (mPlayer != null) {
			mPlayer.release();
		}

		setQuestionTime(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part));

		// Parts 2 to 4 start one of the speaker timers before their number audio plays.
		switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
		case 2:
		case 3:
		case 4:
			if (Variable.itemInfo.get(nItemIndex).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();

		}

		this.nItemIndex = nItemIndex;

		mPlayer = MediaPlayer.create(this, Variable.numberAudioId[nItemIndex]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the number audio ends, part 1 goes on to the question file and parts 2 to 4
				// to the question audio data.
				switch (Integer
						.parseInt(Variable.itemInfo.get(ActivityETSCbt.this.nItemIndex).part)) {
				case 1:
					playQuestionFile(ActivityETSCbt.this.nItemIndex);
					break;
				case 2:
				case 3:
				case 4:
					playQuestionData(ActivityETSCbt.this.nItemIndex);
					break;

				}
			}
		});
		mPlayer.start();
	}

/*
 * Runs a timed, audio-driven test screen: it plays a part's direction audio, then the question or
 * paragraph audio, and uploads answers to the server. Answer uploads are a chain of AsyncTasks,
 * one item each, and each task starts the next from onPostExecute, so requests run strictly in
 * order over the shared Variable.itemInfo list. ThreadUpload reports progress steps for a section
 * and part. All of this state is shared through the static Variable fields and the nItemIndex
 * field. Every error path ends in showInfoDialog, which stops timers and audio, clears pending
 * playback messages, and closes the activity once OK is pressed.
 */
	
	
	/**
	 * Releases any earlier player and picks the direction audio by part number: part "3" selects
	 * questionAudioId[2]. When it finishes, parts 1 and 2 continue with playQuestionData and parts
	 * 3 and 4 with playParagraphData; any other part stops here.
	 */
	private void playQuestionFile(int nIndex){
		if(!IS_ALIVE) return;
		if(mPlayer != null) mPlayer.release();
		nItemIndex = nIndex;
		
		mPlayer = MediaPlayer.create(this, Variable.questionAudioId[Integer.parseInt(Variable.itemInfo.get(nIndex).part) - 1]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				// Read when playback completes, so if nItemIndex changed during playback, the
				// newer item is the one continued.
				int nItemIndex = ActivityETSCbt.this.nItemIndex;
				
				int nPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);
				
				if(nPart == 1 || nPart == 2) {
					playQuestionData(nItemIndex);	
				} else if(nPart == 3 || nPart == 4){
					playParagraphData(nItemIndex);
				}
			}
		});
		mPlayer.start();
	}
	
	/**
	 * Writes the item's audio bytes to a cache file and hands its file descriptor to mQuesPlayer,
	 * which must already exist. This method only prepares the player and does not start it. Any
	 * failure posts alert22 through hShowInfoDialog.
	 */
	private void playQuestionData(int nIndex){
		if(!IS_ALIVE) return;
		try {
			YBMLog.i(ActivityETSCbt.this, "casper", "mp3 I index = " + nIndex);
			
			// createTempFile adds its own unique part to the name, so repeated calls for the same
			// index do not overwrite each other.
			File temp = File.createTempFile("temp_i"+nIndex, ".mp3", ActivityETSCbt.this.getCacheDir()); 
			temp.deleteOnExit(); 
			  
			FileOutputStream fos = new FileOutputStream(temp); 
			fos.write(Variable.itemInfo.get(nIndex).stQuestion.audio);
			fos.close(); 
			  
			FileInputStream fis = new FileInputStream(temp); 
			// reset puts the player back to idle, which setDataSource requires before it can load
			// new audio.
			mQuesPlayer.reset();
			mQuesPlayer.setOnCompletionListener(quesCompleteListener);
			mQuesPlayer.setDataSource(fis.getFD());
			mQuesPlayer.prepare();
			fis.close();
			temp.delete();
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * In section "0001" the confusion checkbox and the answer groups are disabled so answers
	 * cannot change during the upload. The chain then starts at the paragraph's sPos and
	 * ThreadAnwerUpload walks it to ePos.
	 */
	private void uploadStart(int nIndex){
		
		if(Variable.itemInfo.get(nIndex).section.equals("0001")){
			checkConfuse.setEnabled(false);
			exGroup.setClickable(false);
			exBgGroup.setClickable(false);
		}
		
		ThreadAnwerUpload tPrePaperUpload = new ThreadAnwerUpload(Variable.itemInfo.get(nIndex).stParagraph.sPos);
		tPrePaperUpload.execute();
	}
	
	/**
	 * Starts a chain over every item from index 0. With no network it shows alert4 directly
	 * instead. An exception posts alert19 through the handler.
	 */
	private void uploadUnCheckAnswer() {
		
		try {
			String msg = "";

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (modGlobal.isAvailableNetwork(cm)) {
				ThreadUncheckAnwerUpload threadAnwerUpload = new ThreadUncheckAnwerUpload(0);
				threadAnwerUpload.execute();
			} else {
				msg = getString(R.string.alert4);
			}

			if (!"".equals(msg)) {
				showInfoDialog(msg);
			}

		} catch (Exception e) {

			Message msg = new Message();
			msg.obj = getString(R.string.alert19);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * Uploads one item's answer per task. On success it starts the task for iIndex + 1, or sends
	 * nextQuestion once the paragraph's ePos is reached. On failure the chain stops and the
	 * message is shown.
	 */
	public class ThreadAnwerUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		String sMeesage = "";
		
		public ThreadAnwerUpload(int nIndex) {
			iIndex = nIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Stays -1 when the section is not "0001" and progressInfo_cbt is null. Otherwise
				// part "6" reads progressInfo_cbt[5].usedTime.
				int useTime = -1;
				if(Variable.itemInfo.get(iIndex).section.equals("0001")){
					useTime = 0;
				} else if(Variable.progressInfo_cbt != null) {
					useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
				}
				
				// A null, empty or "N" answer is stored back into the shared item as "N", so the
				// server always gets a value and later checks see "N".
				if(Variable.itemInfo.get(iIndex).userAnswer == null || Variable.itemInfo.get(iIndex).userAnswer.equals("") || Variable.itemInfo.get(iIndex).userAnswer.equals("N")){
					Variable.itemInfo.get(iIndex).userAnswer = "N";
				}
				WebUtil wu = new WebUtil();
				
				wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
				wu.setFactor("akey", Variable.examCommInfo.accessKey);
				wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
				wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(iIndex).seqNo));
				wu.setFactor("itemid", Variable.itemInfo.get(iIndex).stQuestion.itemID);
				wu.setFactor("answer", Variable.itemInfo.get(iIndex).userAnswer);
				wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(iIndex).partSeqNo));
				wu.setFactor("ischeck", Variable.itemInfo.get(iIndex).check);
				wu.setFactor_End("usedtime", String.valueOf(useTime));

				String sURL = "https://www.exam-host.example/toeic/mobile/study/answersave.asp";

				String inputStream = wu.getStream(sURL);
				// An empty result from checkRecvXML means success; any other text is treated as an
				// error message to show.
				sMeesage = modXML.checkRecvXML(inputStream);

			} catch (Exception e) {
				sMeesage = getString(R.string.alert19);
			}

			if ("".equals(sMeesage))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				showInfoDialog(sMeesage);
			} else {
				if (Variable.itemInfo.get(iIndex).section.equals("0001")) {

					// When a section "0001" item is the last of its part, a step 2 progress upload
					// is sent. For example, a part "2" item whose partSeqNo equals
					// QUESTION_MAX[1].
					if (Variable.itemInfo.get(iIndex).partSeqNo == Variable.QUESTION_MAX[Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1]) {
						new ThreadUpload(iIndex, Variable.STEP_PART_END).execute();
					}
				}

				// Stops at the end (ePos) of the paragraph of iIndex, the one this chain sends.
				if (iIndex == Variable.itemInfo.get(iIndex).stParagraph.ePos) {
					Message msg = new Message();
					msg.arg1 = nItemIndex;
					nextQuestion.sendMessage(msg);
				} else {
					ThreadAnwerUpload tPrePaperUpload = new ThreadAnwerUpload(iIndex + 1);
					tPrePaperUpload.execute();
				}
			}
		}
	}

	/**
	 * Walks from iIndex to the last item. Only blank or "N" answers are sent; answered items skip
	 * the network with an empty message, so the chain keeps going. After the last index it sends a
	 * step 2 progress upload for nItemIndex.
	 */
	public class ThreadUncheckAnwerUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		String sMeesage = "";

		public ThreadUncheckAnwerUpload(int nIndex) {
			iIndex = nIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Defaults to 0 here, where ThreadAnwerUpload uses -1, when progressInfo_cbt is
				// null.
				int useTime = 0;
				if(Variable.itemInfo.get(iIndex).section.equals("0001")){
					useTime = 0;
				} else if(Variable.progressInfo_cbt != null) { 
					useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
				}
							
				if(Variable.itemInfo.get(iIndex).userAnswer == null || Variable.itemInfo.get(iIndex).userAnswer.equals("") || Variable.itemInfo.get(iIndex).userAnswer.equals("N")){
					
					Variable.itemInfo.get(iIndex).userAnswer = "N";
			
					WebUtil wu = new WebUtil();

					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
					wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(iIndex).seqNo));
					wu.setFactor("itemid", Variable.itemInfo.get(iIndex).stQuestion.itemID);
					wu.setFactor("answer", Variable.itemInfo.get(iIndex).userAnswer);
					wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(iIndex).partSeqNo));
					wu.setFactor("ischeck", Variable.itemInfo.get(iIndex).check);
					wu.setFactor_End("usedtime", String.valueOf(useTime));

					String sURL = "https://www.exam-host.example/toeic/mobile/study/answersave.asp";

					String inputStream = wu.getStream(sURL);
					sMeesage = modXML.checkRecvXML(inputStream);
				} else {
					sMeesage = "";
				}

			} catch (Exception e) {
				// The error goes through hShowInfoDialog and not sMeesage. sMeesage therefore
				// stays "", the task returns true, and the chain moves on to the next item.
				Message msg = new Message();
				msg.obj = getString(R.string.alert19);
				hShowInfoDialog.sendMessage(msg);
			}

			if ("".equals(sMeesage))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				showInfoDialog(sMeesage);
			} else {
				// The last valid index is size() - 1; reaching it ends the chain.
				if (iIndex == Variable.itemInfo.size() - 1) {
					new ThreadUpload(nItemIndex, Variable.STEP_PART_END).execute();
					
				} else {
					ThreadUncheckAnwerUpload tPrePaperUpload = new ThreadUncheckAnwerUpload(iIndex + 1);
					tPrePaperUpload.execute();
				}
			}
		}
	}

	/**
	 * Sends a progress step with the item's section, part and used time. The steps passed in this
	 * class are 2 after a finished part or answer sweep, 1 from Pause, and 5 from the confirmed
	 * close.
	 */
	public class ThreadUpload extends AsyncTask<Void, Void, Boolean> {

		int iIndex = 0;
		int iStep = 0;
		String sMeesage = "";

		public ThreadUpload(int nIndex, int nStep) {
			iIndex = nIndex;
			iStep = nStep;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sMeesage = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// the server reply is kept locally; an error text is copied to sMeesage for onPostExecute
			String sResult;
			try {

				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				if (modGlobal.isAvailableNetwork(cm)) {

					int useTime = 0;
					// Used time is 0 for section "0001" or when progressInfo_cbt is null.
					if(!Variable.itemInfo.get(iIndex).section.equals("0001") && Variable.progressInfo_cbt != null) {
						useTime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(iIndex).part) - 1).usedTime;
					}

					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("step", String.valueOf(iStep));
					wu.setFactor("section", Variable.itemInfo.get(iIndex).section);
					wu.setFactor("part", Variable.itemInfo.get(iIndex).part);
					wu.setFactor_End("usedtime", String.valueOf(useTime));// setparam

					String sURL = "https://www.exam-host.example/toeic/mobile/study/progress_chg.asp";

					String inputStream = wu.getStream(sURL);
					sResult = modXML.checkRecvXML(inputStream);

				} else {
					sResult = getString(R.string.alert4);
				}

				if (!"".equals(sResult)) {
					sMeesage = sResult;
				}

			} catch (Exception e) {
				// A null exception message still counts as failure, because "".equals(null) is
				// false.
				sResult = e.getMessage();
				sMeesage = e.toString();
			}

			if ("".equals(sResult))
				return true;
			else
				return false;
		}

		/**
		 * Only failure does anything more: a message is posted to hShowInfoDialog.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				Message msg = new Message();
				msg.obj = sMeesage;
				hShowInfoDialog.sendMessage(msg);
			}
		}
	}

	
	/**
	 * Sets result 3001 first so every exit through this dialog reports it. Of the else-if chain
	 * below, only the first matching branch runs: cancel the left-side timer, or pause whichever
	 * player is playing, or cancel the wait timer. The dialog cannot be cancelled; OK finishes the
	 * activity.
	 */
	private void showInfoDialog(String msg){

		setResult(Variable.RESULT_OK);

		// Runs on its own, outside the else-if chain below, so this timer is cancelled whichever
		// branch follows.
		if (testTimer_rc != null && leftTime > -1)
			testTimer_rc.cancel();
	
		if (testTimer_lc != null && leftTime > -1) {
			testTimer_lc.cancel();
		} else if (mPlayer != null && mPlayer.isPlaying()) {
			bAudioPlay = true;
			bQuesAudioPlay = false;
			mPlayer.pause();
		} else if (mQuesPlayer != null && mQuesPlayer.isPlaying()) {
			bAudioPlay = false;
			bQuesAudioPlay = true;
			mQuesPlayer.pause();
		} else if (waitTimer != null && waitLeftTime > -1){
			waitTimer.cancel();
		}
		
		// Clears pending what = 0 messages from the four playback handlers so no audio starts
		// behind the dialog.
		hPlayParagraphNoAudio.removeMessages(0);
		hPlayPartDirectionAudio.removeMessages(0);
		hPlayQuestion.removeMessages(0);
		hPlayQuestionNoAudio.removeMessages(0);
		
		style = new AlertdialogStyle(this, msg, true, false, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();

				ActivityETSCbt.this.finish();
			}
		});
	    style.setCancelable(false);

	    if(IS_ALIVE) style.show();
	}

	/**
	 * OK sends empty message 0 to hDownloadCBTData; Cancel finishes the activity with result 3001.
	 */
	private void showAlertDialog_download(String msg){
		
		style = new AlertdialogStyle(this, msg, true, true, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				hDownloadCBTData.sendEmptyMessage(0);
				style.dismiss();
			}
		});
	    style.setNegativeBtn("Cancel", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();
				setResult(Variable.RESULT_OK);
				ActivityETSCbt.this.finish();
			}
		});
	    
	    style.setCancelable(false);
	    style.show();
	}
	
	/**
	 * OK closes the test with result 3001; Cancel only dismisses the dialog.
	 */
	private void showAlertDialog_closeTest(){
	
		style = new AlertdialogStyle(this, getString(R.string.alert58), true, true, false);
	    style.setPositiveBtn("OK", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
				finishActivity();
				setResult(Variable.RESULT_OK);
				
				ActivityETSCbt.this.finish();
			}
		});
	    style.setNegativeBtn("Cancel", new View.OnClickListener() {
			
			public void onClick(View v) {
				style.dismiss();
			}
		});
	    
	    style.setCancelable(false);
	    style.show();
	}
	
	/**
	 * Lists unanswered items in parts 5 to 7, one line per part, numbered by position in itemInfo
	 * plus 1. Indices 40 and 42 unanswered in part 6 give "Part 6 : 41, 43". Parts with no gaps
	 * are dropped.
	 */
	private void showAlertDialog_closeRC_notFinish() {

		String msg = getString(R.string.alert59);
		String[] incompletePart = { "Part 5 : ", "Part 6 : ", "Part 7 : " };
		int[] incompleteCnt = new int[3];

		for (int i = 0; i < 3; i++) {
			incompleteCnt[i] = 0;
		}

		for (int i = 0; i < Variable.itemInfo.size(); i++) {
			if (Variable.itemInfo.get(i).userAnswer == null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equals("N")) {

				int nPart = Integer.parseInt(Variable.itemInfo.get(i).part);

				if (nPart >= 5 && nPart <= 7) {
					// The post-increment compares the old count, so counts 0 to 11 add a number:
					// at most 12 are listed, while the counter keeps counting.
					if (incompleteCnt[nPart - 5]++ < 12) {
						incompletePart[nPart - 5] += (i + 1) + ", ";
					}
				}
			}
		}

		for (int i = 0; i < 3; i++) {
			if (incompleteCnt[i] > 0) {
				// Cuts the trailing ", " left by the last appended number.
				incompletePart[i] = incompletePart[i].substring(0, incompletePart[i].length() - 2);
			} else {
				incompletePart[i] = "";
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < 3; i++) {

			if (!incompletePart[i].equals("")) {
				TextView txt = new TextView(this);
				txt.setText(incompletePart[i]);
				txt.setTextSize(15);
				txt.setTextColor(Color.WHITE);
				txt.setBackgroundColor(Color.TRANSPARENT);
				txt.setEllipsize(TextUtils.TruncateAt.END);
				txt.setSingleLine();
				txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				txt.setPadding(10, 10, 10, 10);

				if (Variable.fontTypeface != null)
					txt.setTypeface(Variable.fontTypeface, Typeface.BOLD);

				layout.addView(txt);
			}
		}

		// A two-stage confirmation. OK here opens a second alert58 dialog, and confirming that one
		// sends a step 5 upload, then finishes with result 3001. Cancel at either stage only
		// closes that dialog.
		alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						style = new AlertdialogStyle(ActivityETSCbt.this, getString(R.string.alert58), true, true, false);
						style.setPositiveBtn("OK", new View.OnClickListener() {

							public void onClick(View v) {
								style.dismiss();
								new ThreadUpload(nItemIndex, Variable.STEP_SEND_USEDTIME).execute();
								finishActivity();
								setResult(Variable.RESULT_OK);

								ActivityETSCbt.this.finish();
							}
						});
						style.setNegativeBtn("Cancel", new View.OnClickListener() {

							public void onClick(View v) {
								style.dismiss();
							}
						});

						style.setCancelable(false);
						style.show();
					}
				}).setNegativeButton("Cancel", null).create();

		alertDialog.setMessage(msg);

		alertDialog.setCancelable(false);
		alertDialog.setView(layout);
		alertDialog.show();
	}
	
	/**
	 * OK calls display(6). Pause sends a step 1 upload, then finishes with result 3001. Cancel
	 * just dismisses.
	 */
	private void showAlertDialog_closeRC_finish(){

		String msg = getString(R.string.alert60);
		alertDialog = new AlertDialog.Builder(this)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					display(6);
				}
			})
			.setNeutralButton("Pause", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					new ThreadUpload(nItemIndex, 1).execute();
					finishActivity();
					setResult(Variable.RESULT_OK);
					
					ActivityETSCbt.this.finish();
				}
			})
			.setNegativeButton("Cancel", null)
			.create();
		
		// Called before show(), because window features must be requested before the dialog
		// installs its content.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	
	

	/**
	 * Only the close button reacts, by calling showCloseDialog; clicks on other views are ignored.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.btnCloseTestMain_cbt) {
			showCloseDialog();
		}
	}
}
