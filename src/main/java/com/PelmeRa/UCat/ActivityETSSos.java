/*
 * Runs a question-study and review screen whose current screen is held in CURRENT_DISPLAY and
 * changed through display() with one of the DISPLAY_ codes. Nearly all work goes through Handler
 * messages on the main thread, and arg1 or obj carries an item index, a timer length in ms, a
 * progress tick or dialog text. Two MediaPlayers, mPlayer and mQuesPlayer, report through prepared
 * and completion listeners that set boolean play and pause flags. The progress handler and
 * onResume read those flags to decide whether to resume playback or keep polling. The static
 * IS_ALIVE flag gates most handlers so late messages do not touch the views.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.values.stExamParagraph;
import com.PelmeRa.UCat.values.stExamQuestion;
import com.PelmeRa.UCat.values.stStudyProgressInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.DownloadProg;
import com.calvaria.sisa.com.util.YBMLog;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This single instance is registered as the radio, item-click and view-click listener, so every
 * callback shares the fields below.
 */
/**
 * The worker thread never touches views directly; every result, error and progress change is sent
 * as a Message to one of the Handler fields below.
 */
/**
 * Study screen that holds the views, media players, timers and handlers used while loading and
 * stepping through questions, and that listens for radio group changes, list item clicks and view
 * clicks.
 */
/**
 * Every answer RadioGroup built here registers this activity as its check listener, so each answer
 * change on any page goes to onCheckedChanged.
 */
/**
 * Implements the radio-group checked-change listener because every question page's RadioGroup
 * registers this activity, so choosing an answer on any page comes back here.
 */
/**
 * Keeps the navigation widgets and display state that the number-button click handler reads when a
 * click happens. Their values at that moment, not when the listener was attached, decide which
 * flipper is counted and which arrows get disabled.
 */
/**
 * ETS SOS study and review screen: navigation clicks, answer upload and
 * review sync.
 */
@SuppressWarnings("deprecation")
public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private DbController dbController;

	private FrameLayout layoutMain;

	private LinearLayout layoutFirstPage;
	private RelativeLayout layoutFirstPageCenter;
    /* 컨트롤 */
	private FrameLayout imgInfo;

	private FrameLayout layoutStudyDisplay;
	private FrameLayout layoutTitle;
	private LinearLayout layoutMoveType;

	private FrameLayout layoutQuesNo;
    //화면 플리퍼
	/**
	 * Holds one inflated page per question in the order pages were added, and the click handlers
	 * use its displayed child index to find the page in view.
	 */
	/**
	 * Holds one inflated page per question, each tagged with its item index. getDisplayedChild()
	 * is used as the index of the current page.
	 */
    /**
     * Holds one child per question, so its displayed child index is the question offset directly.
     */
	private ViewFlipper layoutQuestion;
    //연습스크립트 화면 컨트롤 변수
	/**
	 * Scroll container for the paragraph. It is set to a white background and scrolled back to the
	 * top each time a layout is built.
	 */
	private ScrollView layoutParagraph;

	// review layout
    /**
     * Holds getCountViewByPart(nItemIndex) children per question, so the question offset is the
     * displayed child index divided by that count.
     */
	/**
	 * Children are grouped per item, getCountViewByPart(nItemIndex) views at a time, and each
	 * child's tag is 1, 2 or 3 as read by setMoveType.
	 */
	private ViewFlipper layoutReview;
    //복습 화면 컨트롤 변수
	private FrameLayout layoutReviewDisplay;
	private ScrollView scrollAnswerSheet;

	private ImageView imgStudyTitle;
	private TextView textStudyInfo;
	private TextView textTitle;

	/**
	 * setQuestionLayout_part6 resizes and fills these image views without looking them up, so they
	 * must already refer to views before it runs.
	 */
	/**
	 * Unlike the text views, these are not looked up in setQuestionLayout_part7, so they must
	 * already be bound before that method runs.
	 */
	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	/**
	 * The paragraph text views are looked up again in setQuestionLayout_part6 only when their
	 * content is shown; the hide branches use whatever reference the field already holds.
	 */
	private TextView textParagraph1;
	/**
	 * Reassigned by every setLayoutReviewQues call, so after a build loop this field and
	 * textParagraph3 point at the views of the last page built.
	 */
	private TextView textParagraph2;
	private TextView textParagraph3;

	private ImageButton btnHowToUse;
	private ImageButton btnStart;

	private ImageButton btnReturn;
	private ImageButton btnAnswer;
	private ImageButton btnBack;
	private ImageButton btnClose;
	private ImageButton btnCloseTestMain;
	private ImageButton btnSend;
	private ImageButton btnMoveNextQuestion;
	private ImageButton btnMovePrevQuestion;
	private ImageView btnMoveExplanation;
	private ImageView btnMoveNextArrow;
    /**
     * The click handler first gives both arrows their clickable selector backgrounds, then swaps
     * in a disabled drawable at the first or last question.
     */
	private ImageView btnMovePrevArrow;
	/**
	 * The question and explanation buttons move the flipper within the current item's pair of
	 * pages.
	 */
	private ImageView btnMoveQuestion;
	private ImageView btnMoveScript;

    /**
     * Set from the target item's check field ("1" means checked) whenever a number button moves to
     * another question.
     */
	private CheckBox checkConfuse;
	private ProgressBar progressQuestion;
    /**
     * Question number labels, released with the other views in finishActivity.
     */
    /**
     * Number buttons, one per question of the current paragraph; setQuestionMoveNumber touches
     * indices 0 to 4, and setQuestionMoveNumberColor walks the whole array.
     */
	private TextView[] quesNumber;

	/**
	 * Source of the screen width and height used to scale question images; if it is null when
	 * setLayoutReviewQues runs, the resulting exception is caught and the alert is shown.
	 */
	private DisplayMetrics dm;
	private int height;
    /* 인텐트의 study_mode 값 */
    /**
     * Codes 6, 7, 8 and 10 choose the completion text from Variable.progressInfo_sos.mode; every
     * other code always gets alert63.
     */
	/**
	 * Chooses the study intro on screen 1: 6, 7 and 8 also set a title image, 10 does not, and any
	 * other value shows no intro.
	 */
	private int goodsCode;

    /**
     * Starts at -1 in initVariable; both timers' onFinish index Variable.itemInfo with it, so it
     * must name a real item before either timer finishes.
     */
	/**
	 * Index into Variable.itemInfo of the question currently shown; it may be out of range after a
	 * study session, which screen 9 checks.
	 */
    /**
     * Index of the first item of the group on screen. displayStudy sets it from stParagraph.sPos,
     * so it is never the index the caller passed unless that item starts its group.
     */
	/** アイテムIndex(音声再生用) */
	/**
	 * Index into Variable.itemInfo of the item on screen; displayReview sets it, and the tab
	 * handlers and showBottomRemote read it.
	 */
	/**
	 * Passed to getCountViewByPart in the move-button handlers to get the page count that groups
	 * flipper children per item.
	 */
    /**
     * Index into Variable.itemInfo whose section decides the views-per-question count used by the
     * click handler.
     */
	/**
	 * Index in Variable.itemInfo of the current paragraph's first item (always taken from an
	 * sPos); the flipper's child index is added to it to reach a question's item.
	 */
	/**
	 * Positions in Variable.itemInfo. onFling reads the item after nItemIndex and the item before
	 * nItemIndex2, so a swipe needs both neighbours to lie inside the list.
	 */
	private int nItemIndex;
	/**
	 * Holds nItemIndex after a forward move, or ePos + 1 when no paragraph follows; the remote
	 * next button reads the item at nItemIndex2 - 1 to decide whether to hide the remote.
	 */
	private int nItemIndex2;

	private GestureDetector mGestureDetector;
    /* 학습플레이어 */
    /**
     * displayStudy stops both players when they are playing; only mPlayer is then set to null, so
     * mQuesPlayer stays available for reuse.
     */
	/** プレイヤ */
    /**
     * Plays script audio; playQuesitonAudio stops it and drops the reference before question audio
     * starts.
     */
	private MediaPlayer mPlayer;
	/** 問題用プレイヤ */
	private MediaPlayer mQuesPlayer;

	/** 音声開始待ちタイマ（写真） */
	private CountDownTimer imgspeakerTimer;
    /**
     * Both are built in initVariable with a 10,000,000 ms span and 500 ms ticks, so they run as
     * long animation loops rather than real countdowns.
     */
	/** 音声開始待ちタイマ（スピーカ） */
	private CountDownTimer speakerTimer;
    /* 타이머 */
	/** 問題毎のタイマ */
	private CountDownTimer testTimer_lc;
    /**
     * -1 means no remaining time is held; onPause cancels testTimer_lc only when leftTime is above
     * -1.
     */
	/** 音声開始までの残り時間 */
	/**
	 * -1 means no countdown is running; submission cancels testTimer_lc only when leftTime is
	 * above -1.
	 */
	/**
	 * Remaining answer-timer time; -1 means none is saved, and onResume restarts the timer only
	 * when this is above -1.
	 */
	private long leftTime = -1L;

    /**
     * Set to true in initVariable; imgspeakerTimer's onTick does nothing while this is false.
     */
    /**
     * Static and checked by the worker before parsing, after downloading and before most messages,
     * so a run whose flag has turned false ends without showing anything.
     */
    /**
     * Static, so it is shared by every instance and by any thread running checkItem_N_loadDB. The
     * loop, the progress messages and the method's return value all read it.
     */
	/**
	 * Static and shared across instances. Every playback method and timer callback returns at once
	 * while it is false, so clearing it ends any audio chain at its next step.
	 */
	/**
	 * Static, so it is visible across instances; audio playback and info dialogs do nothing while
	 * it is false.
	 */
	/**
	 * Static, so every instance shares it; the finish-review OK button clears it before the
	 * activity finishes.
	 */
	/**
	 * Static, so its value is shared across instances of this screen; onResume sets it to true.
	 */
	public static boolean IS_ALIVE;

    /* 학습 시험 구분 */
    /**
     * When true, an extra streaming request is made before the login request; the rest of the flow
     * is the same either way.
     */
	/**
	 * True in study mode, false in review; set on screen 1 from progressInfo_sos.mode, and forced
	 * to false when no unanswered question remains.
	 */
	/**
	 * When true, displayReview hides the answer button; otherwise it shows it.
	 */
	/**
	 * Chooses study mode: exit dialog 8 instead of 12, the unanswered-paragraph check when moving
	 * forward, and the finish-study dialog after the last paragraph.
	 */
	private boolean IS_STUDY;
    /**
     * onPause reads these review flags: it pauses mQuesPlayer only while bReviewAudioPlay is true
     * and bReviewAudioPause is false, and it saves the position only in the opposite combination.
     */
	/**
	 * Both flags are reset to false on every displayReview call.
	 */
    /**
     * When true, the next play call resumes mQuesPlayer where it stopped instead of loading the
     * item's audio again.
     */
	private boolean bReviewAudioPause = false;
	private boolean bReviewAudioPlay = false;
    /**
     * Set by onPause to record whether mPlayer or mQuesPlayer was playing when the activity
     * paused; after a pause at most one of the two is true.
     */
	private boolean bStudyAudioPlay = false;
	private boolean bStudyQuesAudioPlay = false;
	/**
	 * Set only when a cell of the answer sheet is tapped.
	 */
    /**
     * Reset to false only when a single-question part (1, 2 or 5) is built; parts 3, 4, 6 and 7
     * keep its previous value.
     */
	private boolean sheetisClicked = false;

    /**
     * Static, so it stays set after this instance is gone; onPause sets it to true.
     */
	/**
	 * onResume clears bPaused; bBackPressed is set by onBackPressed and stops onResume from
	 * resuming review audio.
	 */
	public static boolean bPaused;
	public static boolean bBackPressed;
    /**
     * Once true, onCheckedChanged returns at once, so answer choices no longer change the answer
     * or the option images.
     */
    /**
     * Once true, a click on the confuse checkbox no longer changes an item's check flag; the click
     * only redraws the box from the stored value.
     */
	/**
	 * True while the bottom panel is visible and false after hideBottomRemote.
	 */
	public boolean bSend = false;

	private AlertDialog alertDialog;
	private AlertdialogStyle style;

    /**
     * Its bar is set to absolute item counts by drawDownloadProgress, for example 3 after the
     * third item.
     */
	private ProgressDialog downloadDialog;

	/**
	 * Codes passed to display(); CURRENT_DISPLAY holds the one in effect, and the listeners branch
	 * on it.
	 */
	private final int DISPLAY_FIRST_PAGE = 1;
	private final int DISPLAY_HOW_TO_USE = 2;
	private final int DISPLAY_STUDY_PART_PAGE = 3;
	private final int DISPLAY_STUDY_TYPE_PAGE = 4;
	private final int DISPLAY_STUDY_LEVEL_UP_PAGE = 5;
	private final int DISPLAY_REVIEW_PAGE = 6;
	private final int DISPLAY_STUDY = 7;
	private final int DISPLAY_END_STUDY = 8;
	private final int DISPLAY_INIT_STUDY = 9;

	private final int DISPLAY_INIT_REVIEW = 10;
	private final int DISPLAY_REVIEW = 11;
	private final int DISPLAY_END_REVIEW = 12;
	private final int DISPLAY_STUDY_ADVANCED = 13;

	private final int NOTE_HEIGHT = 1280;

	private final int MODE_STUDY = 1;

	private final int TYPE_QUESTION = 1;
	private final int TYPE_SCRIPT = 2;
	private final int TYPE_EXPLANATION = 3;

	/**
	 * One progress-bar step in ms, also the polling delay: 30000 ms of audio gives a bar maximum
	 * of 300 steps.
	 */
	final private int TIC_PROGRESS = 100;

    /**
     * onPause takes the study-player branch when this equals 7 and the review branch for every
     * other value.
     */
	/**
	 * Holds the last screen number passed to display; because screens chain, it ends up as the
	 * innermost one reached, and screen 8 overwrites it with 7.
	 */
	/**
	 * Each playback step compares this with 7, the displayNo passed along the chain. In
	 * playParagraphData and playQuestionData, a value of 7 picks the study listeners and any other
	 * value picks the review ones.
	 */
	/**
	 * setAnimation checks this; the value 7 selects layoutQuestion, and any other value selects
	 * layoutReview.
	 */
    /**
     * When it equals 11 the click handler computes positions on the review flipper; any other
     * value uses the question flipper.
     */
    /**
     * Selects the paging target: 7 moves layoutQuestion and 11 moves layoutReview. The study-end
     * dialogs set it to 8 on OK and back to 7 on Cancel.
     */
	/**
	 * Screen state compared against 7 (question page) and 11 (review guide page) to pick which
	 * ViewFlipper navigation acts on.
	 */
	private int CURRENT_DISPLAY = DISPLAY_STUDY;

    /*재생 위치*/
	/**
	 * Saved playback position in ms, -1 when unset; onResume turns it into a step, e.g. 4530 / 100
	 * = 45.
	 */
	private int currentAudioPosition = -1;
	/**
	 * Set on entry to the next-paragraph branch and cleared at the end of every onClick call, so
	 * it only blocks a nested re-entry during one click.
	 */
	private boolean imgETSSosMoveNextQuesFlag = false;

	/** 問題音声プリペア状態のリスナ(学習モード) */
	MediaPlayer.OnPreparedListener quesStudyPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			// The pause flag is set before the screen check, so audio prepared after leaving the
			// study screen stays marked paused and is not started.
			bReviewAudioPause = true;
			Log.i("test", "test study preapred listener");
			if (IS_ALIVE && CURRENT_DISPLAY == DISPLAY_STUDY) {
				player.start();
			}
		}
	};

	/** 問題音声プリペア状態のリスナ(見直しモード) */
	MediaPlayer.OnPreparedListener quesReviewPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			bReviewAudioPause = true;
			Log.i("test", "test review preapred listener");
			// Only on the review screen: it sizes every review page's bar, starts polling at step
			// 1 after one tick, then starts audio and clears the pause flag.
			if (IS_ALIVE && CURRENT_DISPLAY == DISPLAY_REVIEW) {
				// progress bars count in TIC_PROGRESS steps of the audio duration
				for (int i = 0; i < layoutReview.getChildCount(); i++) {
					ProgressBar bar = (ProgressBar) layoutReview.getChildAt(i)
							.findViewById(R.id.progressETSSosReiewSound);
					if (bar != null) {
						// Integer division, e.g. 45000 ms of audio gives 450 steps.
						bar.setMax(mQuesPlayer.getDuration() / TIC_PROGRESS);
					}
				}
				Message msg = new Message();
				msg.arg1 = 1;
				hDrawAudioProgress.sendMessageDelayed(msg, TIC_PROGRESS);
				player.start();
				bReviewAudioPause = false;
			}
		}
	};

	private Handler hShowMainPage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				display(DISPLAY_FIRST_PAGE);
			}
		}
	};

	private Handler hDownloadSosData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downloadSOSData();
		}
	};

	private Handler hDrawDownloadProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				drawDownloadProgress(msg.arg1);
			}
		}
	};

    /**
     * Receives a message whose arg1 is the item index, posted one second after a page is built.
     */
	private Handler hPlayQuestion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playQuestion(msg.arg1);
		}
	};

	/**
	 * Receives a Message whose arg1 is the first item index of a part 3 or 4 paragraph.
	 */
	private Handler hPlayParagraphNoAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playParagraphNo(msg.arg1);
		}
	};

	/**
	 * Receives a Message whose arg1 is an item index, either from playQuestion for parts 1 and 2
	 * or from the question timer when it moves to the next item.
	 */
	private Handler hPlayQuestionNoAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playQuestionNo(msg.arg1);
		}
	};

	private Handler hStartTimeLC = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startTimerLC(msg.arg1);
		}
	};

	/** 問題音声再生完了リスナ(学習モード) */
	/**
	 * Ends the study question audio and clears both study play flags.
	 */
	private MediaPlayer.OnCompletionListener quesCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			if (CURRENT_DISPLAY == DISPLAY_STUDY) {
				bStudyAudioPlay = false;
				bStudyQuesAudioPlay = false;
				if (speakerTimer != null) {
					// cancel() alone does not call onFinish(), so it is called by hand to run the
					// timers' finish handling at once.
					speakerTimer.cancel();
					speakerTimer.onFinish();
				}
				if (imgspeakerTimer != null) {
					imgspeakerTimer.cancel();
					imgspeakerTimer.onFinish();
				}
				// more questions remain in this paragraph: start the answer timer
				if (nItemIndex < Variable.itemInfo.get(nItemIndex).stParagraph.ePos) {
					Message msg = new Message();
					msg.arg1 = 7000;
					hStartTimeLC.sendMessage(msg);
				}
			}
		}
	};

	/** 段落音声再生完了リスナ(学習モード) */
	private MediaPlayer.OnCompletionListener paraCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// Whatever the screen, the question-number audio for the current item is queued 1 s
			// after the paragraph audio ends.
			Message msg = new Message();
			msg.arg1 = nItemIndex;
			hPlayQuestionNoAudio.sendMessageDelayed(msg, 1000L);
			if (CURRENT_DISPLAY == DISPLAY_STUDY) {
				bStudyAudioPlay = false;
				bStudyQuesAudioPlay = false;
				hDrawAudioProgress.removeMessages(0);
			} else {
				bReviewAudioPause = false;
				bReviewAudioPlay = false;
			}
			if (speakerTimer != null) {
				speakerTimer.cancel();
				speakerTimer.onFinish();
			}
			if (imgspeakerTimer != null) {
				imgspeakerTimer.cancel();
				imgspeakerTimer.onFinish();
			}
		}
	};

	/** 問題音声再生完了リスナ(見直しモード) */
	private MediaPlayer.OnCompletionListener reviewCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// On the study screen only the study flags change and progress polling stops;
			// otherwise the review flags are cleared.
			if (CURRENT_DISPLAY == DISPLAY_STUDY) {
				bStudyAudioPlay = false;
				bStudyQuesAudioPlay = false;
				hDrawAudioProgress.removeMessages(0);
				return;
			}
			bReviewAudioPause = false;
			bReviewAudioPlay = false;
		}
	};

	/**
	 * Written by the endStudy worker thread and read on the calling thread; cleared at the start
	 * of each endStudy.
	 */
	/**
	 * Written by the worker thread in endReview and read by the calling thread. An empty string
	 * means there is nothing to report.
	 */
	String message = "";

	private Handler hUploadAnswer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startUploadAnswer(msg.arg1);
		}
	};

    /**
     * Outside display 7, onPause removes this handler's pending messages with what 0.
     */
	private Handler hDrawAudioProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (IS_ALIVE) {
					Message next = new Message();
					int progress = msg.arg1;
					// arg1 is the current step, checked against progressQuestion's maximum. While
					// paused the same step is redrawn and polled again; while playing it advances
					// one step each 100 ms. With neither flag set the bar resets to 0 and polling
					// stops.
					if (progress < progressQuestion.getMax()) {
						// paused: redraw the same position and keep polling
						if (bReviewAudioPause) {
							drawProgress(progress);
							next.arg1 = progress;
							hDrawAudioProgress.sendMessageDelayed(next, TIC_PROGRESS);
							return;
						}
						if (bReviewAudioPlay) {
							progress++;
							drawProgress(progress);
							next.arg1 = progress;
							hDrawAudioProgress.sendMessageDelayed(next, TIC_PROGRESS);
							return;
						}
						drawProgress(0);
						return;
					}
					// Reached once the step hits the maximum: every review page bar goes back to 0
					// and no further message is queued.
					if (CURRENT_DISPLAY == DISPLAY_REVIEW && layoutReview != null) {
						for (int i = 0; i < layoutReview.getChildCount(); i++) {
							ProgressBar bar = (ProgressBar) layoutReview.getChildAt(i)
									.findViewById(R.id.progressETSSosReiewSound);
							if (bar != null) {
								bar.setProgress(0);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure while drawing is shown as the alert14 dialog through the handler
				// rather than thrown.
				Message alertMsg = new Message();
				alertMsg.obj = getString(R.string.alert14);
				hShowAlertDialog.sendMessage(alertMsg);
			}
		}
	};

	/**
	 * Attached to the question text, the flipper and the paragraph scroll view, so one listener
	 * handles touches on all of them.
	 */
	/**
	 * Shared by the question and explanation scroll views of every page added in
	 * setReviewLayout_part6_7.
	 */
	private View.OnTouchListener questionTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The detector's result decides whether the touch is consumed.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Horizontal swipes count only beyond 100 px. When bSend is set, a swipe right (e.g.
			// 150 px) runs the previous-question button's click and a swipe left the next one. The
			// bottom remote is hidden only if a neighbouring paragraph exists. Otherwise the move
			// is posted to the move handlers.
			if (bSend) {
				if (e2.getX() - e1.getX() > 100.0F) {
					onClick(btnMovePrevQuestion);
					// True when the paragraph of item nItemIndex + 1 does not start at index 0.
					if (Variable.itemInfo.get(nItemIndex + 1).stParagraph.sPos - 1 > -1) {
						hideBottomRemote();
						return false;
					}
				} else if (e1.getX() - e2.getX() > 100.0F) {
					onClick(btnMoveNextQuestion);
					// True when at least one item follows the paragraph of item nItemIndex2 - 1.
					if (Variable.itemInfo.get(nItemIndex2 - 1).stParagraph.ePos + 1 < Variable.itemInfo.size()) {
						hideBottomRemote();
						return false;
					}
				}
			} else {
				if (e1.getX() - e2.getX() > 100.0F) {
					hMoveNextQuestionDisplay.sendEmptyMessage(0);
					return true;
				}
				if (e2.getX() - e1.getX() > 100.0F) {
					hMovePrevQuestionDisplay.sendEmptyMessage(0);
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// The popup opens only on the study screen with the paragraph showing and a part of 6
			// or 7; part is a string parsed with Integer.parseInt, which throws on non-numeric
			// text.
			if (CURRENT_DISPLAY == DISPLAY_STUDY && layoutParagraph.getVisibility() == View.VISIBLE
					&& (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) == 6
					|| Integer.parseInt(Variable.itemInfo.get(nItemIndex).part) == 7)) {
				new DialogQuePopUp(ActivityETSSos.this, nItemIndex, "0002").show();
			}
			return super.onDoubleTap(event);
		}
	};

	private Handler hMoveNextQuestionDisplay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			moveNextQuestionDisplay();
		}
	};

	private Handler hMovePrevQuestionDisplay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			movePrevQuestionDisplay();
		}
	};

	private Handler hShowDownloadProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				// msg.obj must be non-null, since toString() is called on it.
				showDownloadProgress(msg.obj.toString());
			}
		}
	};

	private Handler hCloseDownloadProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE && downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		}
	};

    /**
     * Builders send the alert14 text to this handler as msg.obj whenever building a page throws.
     */
	/**
	 * Receives a Message whose obj is the alert string whenever building a page throws.
	 */
	/**
	 * Receives a Message whose obj is the alert text to show; used by the catch blocks here.
	 */
	/**
	 * Receives a Message whose obj is the alert text whenever building a page throws.
	 */
    /**
     * Receives a Message whose obj is an alert string whenever filling the review explanation
     * throws.
     */
	private Handler hShowAlertDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE) {
				showInfoDialog(msg.obj.toString());
			}
		}
	};

	private Handler hCloseAlertDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (IS_ALIVE && style != null && style.isShowing()) {
				style.dismiss();
			}
		}
	};

	private Handler hShowInfoDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Unlike hShowAlertDialog, this one shows the dialog without checking IS_ALIVE.
			showInfoDialog(msg.obj.toString());
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ets_sos);
		// The result code is set first, so it is returned however the screen later closes.
		setResult(Variable.RESULT_FAIL);
		dm = getApplicationContext().getResources().getDisplayMetrics();
		height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

		imgETSSosMoveNextQuesFlag = false;

		try {
			initVariable();
			initControl();

			int nWiFi = modGlobal.checkWiFi((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
			// Three outcomes of the check: 0 shows the download prompt with alert64, 1 starts the
			// download at once through a handler, and any other value shows alert4.
			switch (nWiFi) {
			case 0:
				showAlertDialog_download(getString(R.string.alert64));
				break;

			case 1:
				hDownloadSosData.sendEmptyMessage(0);
				break;

			default:
				showInfoDialog(getString(R.string.alert4));
				break;
			}
		} catch (Exception e) {
			// A failure in setup is posted as alert14, so the dialog appears after onCreate
			// returns.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// From the how-to-use screen Back returns to the first page; anywhere else it sets
		// bBackPressed and ends the study or review according to IS_STUDY.
		if (CURRENT_DISPLAY != DISPLAY_HOW_TO_USE) {
			bBackPressed = true;

			if (IS_STUDY)
				display(DISPLAY_END_STUDY);
			else
				display(DISPLAY_END_REVIEW);
		} else
			display(DISPLAY_FIRST_PAGE);
	}

	@Override
	protected void onResume() {
		// Set first so the handlers and listeners triggered below are allowed to act.
		IS_ALIVE = true;

		if (CURRENT_DISPLAY == DISPLAY_STUDY) {
			if (testTimer_lc != null && leftTime > -1) {
				// The old timer reference is dropped and startTimerLC is given the saved remaining
				// time. Audio is resumed only when no timer was pending, choosing the player whose
				// flag alone is set.
				testTimer_lc = null;
				startTimerLC(leftTime);
			} else {
				if (mPlayer != null && bStudyAudioPlay && !bStudyQuesAudioPlay) {
					mPlayer.start();
				} else if (mQuesPlayer != null && !bStudyAudioPlay && bStudyQuesAudioPlay) {
					mQuesPlayer.start();
				}
			}
		} else {
			// Review audio resumes only if Back was not pressed: playing-not-paused audio restarts
			// through playQuesitonAudio, and paused audio with a saved position restarts progress
			// polling from that step.
			if (!bBackPressed && mQuesPlayer != null) {
				if (!bReviewAudioPause && bReviewAudioPlay) {
					playQuesitonAudio();
				} else if (bReviewAudioPause && !bReviewAudioPlay && currentAudioPosition > 0) {
					Message msg = new Message();
					msg.arg1 = currentAudioPosition / TIC_PROGRESS;
					// Reset so a later resume does not reuse the same position.
					currentAudioPosition = -1;
					hDrawAudioProgress.sendMessageDelayed(msg, TIC_PROGRESS);
				}
			}
		}

		bPaused = false;
		super.onResume();
	}

/*
 * Runs a listening question session built on the layoutQuestion ViewFlipper, where each page holds
 * four-option RadioGroups for the items of one paragraph. initControl binds the views and sends
 * most clicks to this activity's onClick. initVariable resets the static Variable stores, then
 * creates two MediaPlayers and two long CountDownTimers that animate speaker icons on the shown
 * page. onCheckedChanged writes the picked letter into Variable.itemInfo and shows the send button
 * once the whole paragraph is answered. onPause stops timing and remembers which player it
 * interrupted, or saves the review audio position, depending on CURRENT_DISPLAY.
 */


    @Override
    protected void onPause() {
        // Set before the display check so the flag is raised on every pause, whatever the branch.
        ActivityETSSos.bPaused = true;

        if(ActivityETSSos.this.CURRENT_DISPLAY == 7 ) {

            // Cancelling only when leftTime is above -1 skips a timer for which no remaining time
            // was recorded.
            if(testTimer_lc != null && this.leftTime > -1) {
                testTimer_lc.cancel();
            }//if

            /* 학습 플레이어 */
            if(this.mPlayer != null && this.mPlayer.isPlaying()) {
                // mPlayer is checked first; mQuesPlayer is only looked at when mPlayer is not
                // playing, so one flag is set and the other cleared.
                this.bStudyAudioPlay = true;
                this.bStudyQuesAudioPlay = false;
                this.mPlayer.pause();
            } else if(this.mQuesPlayer != null && this.mQuesPlayer.isPlaying()) {
                this.bStudyAudioPlay = false;
                this.bStudyQuesAudioPlay = true;
                this.mQuesPlayer.pause();
            }
        } else {
            // Dropping queued what-0 messages keeps them from running while the activity is
            // paused.
            hDrawAudioProgress.removeMessages(0);

            // Pauses only playback that the user has not already paused; after this pause
            // bReviewAudioPause is still false, so the next check does not also fire.
            if(this.mQuesPlayer != null && this.mQuesPlayer.isPlaying() && !this.bReviewAudioPause && this.bReviewAudioPlay) {
                this.mQuesPlayer.pause();
            }

            // When the user had already paused review audio, the current position is saved into
            // currentAudioPosition.
            if(this.mQuesPlayer != null && !this.mQuesPlayer.isPlaying() && this.bReviewAudioPause && !this.bReviewAudioPlay) {
                this.currentAudioPosition = this.mQuesPlayer.getCurrentPosition();
            }
        }

        super.onPause();
    }

    /**
     * Runs for a choice in any option RadioGroup: it redraws the four options, stores the letter
     * for the current item and then decides whether btnSend is shown.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(this.bSend)
            return;

        int parentFlipper = 0;
        int parentId = 0;
        RadioGroup parent = null;
        int index = 0;
        boolean bAll = true;

        parentFlipper = layoutQuestion.getDisplayedChild();
        // The group's tag holds a view id as a decimal string, and that id is looked up inside the
        // displayed flipper page; a non-numeric tag makes parseInt throw NumberFormatException.
        parent = (RadioGroup)(layoutQuestion.getChildAt(parentFlipper)).findViewById(Integer.parseInt(group.getTag().toString()));

        //수강하는 문제 현재 index
        parentId = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());

        // Each branch puts the highlighted background on one of the parent's first four children
        // and the pressed drawable on the same slot of group, so both must have at least four
        // children.
        if(checkedId == R.id.radioETSStudyExA) {
            parent.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg_click);
            parent.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);
            ((RadioButton)group.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2_click);
            ((RadioButton)group.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
            ((RadioButton)group.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
            ((RadioButton)group.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);

            // The current page's tag is its index into Variable.itemInfo, so the letter is stored
            // on that item.
            Variable.itemInfo.get(parentId).userAnswer = "A";
        } else if(checkedId == R.id.radioETSStudyExB) {
            parent.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg_click);
            parent.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);
            ((RadioButton)group.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
            ((RadioButton)group.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2_click);
            ((RadioButton)group.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
            ((RadioButton)group.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);

            Variable.itemInfo.get(parentId).userAnswer = "B";
        } else if(checkedId == R.id.radioETSStudyExC) {
            parent.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg_click);
            parent.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);
            ((RadioButton)group.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
            ((RadioButton)group.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
            ((RadioButton)group.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2_click);
            ((RadioButton)group.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);

            Variable.itemInfo.get(parentId).userAnswer = "C";
        } else if(checkedId == R.id.radioETSStudyExD) {
            parent.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
            parent.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg_click);
            ((RadioButton)group.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
            ((RadioButton)group.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
            ((RadioButton)group.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
            ((RadioButton)group.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2_click);

            Variable.itemInfo.get(parentId).userAnswer = "D";
        }

        //문항이 답이 모두 선택되었는지 확인
        for(index = Variable.itemInfo.get(parentId).stParagraph.sPos; index <= Variable.itemInfo.get(parentId).stParagraph.ePos; index++) {
            // The range sPos..ePos is inclusive; for sPos 3 and ePos 5, items 3, 4 and 5 are
            // checked, and one null or "N" answer among them keeps bAll false.
            if(Variable.itemInfo.get(index).userAnswer == null ||
                    Variable.itemInfo.get(index).userAnswer.equals("N")) {
                bAll = false;
            }
        }

        //문항이 답이 모두 선택되었을 경우 전송 버튼 보이기
        if(bAll) {
            // The send button appears only when every item in the paragraph has an answer, and it
            // is hidden again if any item is still unanswered.
            btnSend.setVisibility(View.VISIBLE);
        } else {
            btnSend.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Binds every view field by id, applies Variable.fontTypeface where one is set, and registers
     * listeners; the fields it sets, such as layoutQuestion and btnSend, are used by
     * onCheckedChanged and the timers.
     */
    private void initControl() throws Exception {
        this.layoutTitle = (FrameLayout)findViewById(R.id.layoutETSSosTitle);
        this.btnCloseTestMain = (ImageButton)findViewById(R.id.btnCloseTestMain_sos);
        /*타이틀*/
        this.btnCloseTestMain.setOnClickListener(this);
        this.textTitle = (TextView)findViewById(R.id.textETSSosTitle);
        // The shared typeface is optional; when it is null the layout's own font stays.
        if(Variable.fontTypeface != null){
            this.textTitle.setTypeface(Variable.fontTypeface);
        }
        this.btnClose = (ImageButton)findViewById(R.id.btnETSSosClose);
        // The close button starts hidden; btnCloseTestMain is the close control that gets a
        // listener here.
        this.btnClose.setVisibility(View.GONE);

        // These three buttons are only looked up to attach this activity as their click listener
        // and are not stored in fields.
        findViewById(R.id.remote_explanation_button).setOnClickListener(this);
        findViewById(R.id.remote_next_button).setOnClickListener(this);
        findViewById(R.id.remote_prev_button).setOnClickListener(this);

        this.btnSend = (ImageButton)findViewById(R.id.btnETSSosSend);
        this.btnSend.setOnClickListener(this);
        this.btnAnswer = (ImageButton)findViewById(R.id.btnETSSosAnswer);
        this.btnReturn = (ImageButton)findViewById(R.id.btnETSSosReturn);
        this.layoutQuesNo = (FrameLayout)findViewById(R.id.layoutETSSosQuesNo);

        this.btnMoveNextArrow = (ImageView)findViewById(R.id.btnETSSosMoveNext);
        this.btnMoveNextArrow.setOnClickListener(this);
        this.btnMovePrevArrow = (ImageView)findViewById(R.id.btnETSSosMovePrev);
        this.btnMovePrevArrow.setOnClickListener(this);


        // The label array has exactly five slots, filled from five fixed view ids.
        this.quesNumber = new TextView[5];
        this.quesNumber[0] = (TextView)findViewById(R.id.textETSSosQuesNo1);
        this.quesNumber[1] = (TextView)findViewById(R.id.textETSSosQuesNo2);
        this.quesNumber[2] = (TextView)findViewById(R.id.textETSSosQuesNo3);
        this.quesNumber[3] = (TextView)findViewById(R.id.textETSSosQuesNo4);
        this.quesNumber[4] = (TextView)findViewById(R.id.textETSSosQuesNo5);

        for(int idx = 0; idx < this.quesNumber.length; idx++) {
            if(Variable.fontTypeface != null){
                this.quesNumber[idx].setTypeface(Variable.fontTypeface);
            }
        }

        //수강 화면
        this.layoutStudyDisplay = (FrameLayout)findViewById(R.id.layoutETSSosStudyDisplay);
        this.layoutQuestion = (ViewFlipper)findViewById(R.id.layoutETSSosStudyQuesScreen);

        this.checkConfuse = (CheckBox) findViewById(R.id.checkETSSosQuesCheck);
        this.imgStudyTitle = (ImageView)findViewById(R.id.imgETSStudyFirstPageTitle);

        //연습 스크립트 화면
        this.layoutParagraph = (ScrollView) findViewById(R.id.scrollETSSosStudyPara);
        this.textParagraph1 = (TextView)findViewById(R.id.textETSSosStudyPara1);
        if(Variable.fontTypeface != null){
            this.textParagraph1.setTypeface(Variable.fontTypeface);
        }

        this.textParagraph2 = (TextView)findViewById(R.id.textETSSosStudyPara2);
        if(Variable.fontTypeface != null){
            this.textParagraph2.setTypeface(Variable.fontTypeface);
        }

        this.textParagraph3 = (TextView)findViewById(R.id.textETSSosStudyPara3);
        if(Variable.fontTypeface != null){
            this.textParagraph3.setTypeface(Variable.fontTypeface);
        }
        this.imgParagraph1 = (ImageView)findViewById(R.id.imgETSSosStudyParaImg1);
        this.imgParagraph2 = (ImageView)findViewById(R.id.imgETSSosStudyParaImg2);
        this.imgParagraph3 = (ImageView)findViewById(R.id.imgETSSosStudyParaImg3);

        //복습 화면
        this.layoutReviewDisplay = (FrameLayout)findViewById(R.id.layoutETSSosReviewDisplay);
        this.layoutReview = (ViewFlipper)findViewById(R.id.layoutETSSosReview);

        this.layoutMoveType = (LinearLayout) findViewById(R.id.layoutETSSosMoveTypeBtn);
        this.btnMoveQuestion = (ImageView)findViewById(R.id.btnETSSosQuesType);
        this.btnMoveScript = (ImageView)findViewById(R.id.btnETSSosScriptType);
        this.btnMoveExplanation = (ImageView)findViewById(R.id.btnETSSosExplType);

        this.btnMovePrevQuestion = (ImageButton)findViewById(R.id.imgETSSosMovePrevQues);
        this.btnMovePrevQuestion.setOnClickListener(this);
        this.btnMoveNextQuestion = (ImageButton)findViewById(R.id.imgETSSosMoveNextQues);
        this.btnMoveNextQuestion.setOnClickListener(this);

        this.scrollAnswerSheet = (ScrollView) findViewById(R.id.scrollETSSosAnswerSheet);

        // layoutMain과 imgInfo는 같은 레이아웃을 가리킨다
        this.layoutMain = (FrameLayout)findViewById(R.id.layoutETSSosMain);
        this.imgInfo = (FrameLayout)findViewById(R.id.layoutETSSosMain);

        //On- Launch - Screen
        this.layoutFirstPage = (LinearLayout)findViewById(R.id.layoutETSFirstPage);
        this.layoutFirstPageCenter = (RelativeLayout)findViewById(R.id.layoutETSFirstPageCenter);
        this.textStudyInfo = (TextView)findViewById(R.id.textETSStudyInfo);
        this.btnStart = (ImageButton)findViewById(R.id.btnETSSosStart);
        // btnStart is set to not clickable and gets no listener here.
        this.btnStart.setClickable(false);
        this.btnHowToUse = (ImageButton)findViewById(R.id.btnETSSosHowtouse);
        // These two buttons use their own listeners, so their clicks call display directly and
        // never reach this activity's onClick.
        this.btnHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // how to use
                display(2);
            }
        });
        this.btnBack = (ImageButton)findViewById(R.id.btnETSSosBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to previous page
                display(1);
            }
        });
    }

    /**
     * Reads the mode from the intent, replaces the shared Variable stores with fresh empty ones,
     * creates both players and the gesture detector, and builds the two speaker-animation timers.
     */
    private void initVariable() throws Exception {

        int preActivityResultCode = 0;

        Intent intent = getIntent();
        // When the extra is missing, 9 is used, which sets IS_STUDY to false below.
        preActivityResultCode = intent.getIntExtra("study_mode", 9);
        this.goodsCode = preActivityResultCode;

        // Modes 6, 7, 8 and 10 set IS_STUDY to true and 9 sets it to false; any other mode leaves
        // IS_STUDY unchanged.
        switch(this.goodsCode) {
            case 6:
            case 7:
            case 8:
            case 10:
                this.IS_STUDY = true;
                break;
            case 9:
                this.IS_STUDY = false;
                break;
        }

        if(Variable.examCommInfo != null) {
            Variable.examCommInfo = null;
        }

        // The old list is cleared before it is dropped, so any other holder of that same list sees
        // it empty.
        if(Variable.itemInfo != null) {
            Variable.itemInfo.clear();
            Variable.itemInfo = null;
        }

        if(Variable.progressInfo_sos != null) {
            Variable.progressInfo_sos = null;
        }


        if(Variable.QUESTION_MAX != null) {
            Variable.QUESTION_MAX = null;
        }

        // Fresh objects replace the static stores, so answers and progress from an earlier run are
        // not carried over.
        Variable.examCommInfo = new stExamCommInfo();
        Variable.itemInfo = new ArrayList<>();
        Variable.progressInfo_sos = new stStudyProgressInfo();
        Variable.QUESTION_MAX = new int[7];

        // Raised here so imgspeakerTimer's onTick starts drawing.
        ActivityETSSos.IS_ALIVE = true;

        this.nItemIndex = -1;

        // Both players are created here, so the null checks in onPause only matter before this
        // method has run.
        this.mPlayer = new MediaPlayer();
        this.mQuesPlayer = new MediaPlayer();
        // gestureListener is passed as it stands, so it must already be assigned when this runs,
        // because GestureDetector rejects a null listener.
        this.mGestureDetector = new GestureDetector(this, gestureListener);

        // Animates the speaker image imgETSStudyQuesImg2 on the page the flipper is showing,
        // looked up again on each tick so it follows page changes.
        this.speakerTimer = new CountDownTimer(10000000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                // With two ticks per second, each frame shows for one second; remaining 9,999,xxx
                // ms gives 9999 % 4 = 3 (speaker1), then 9998 gives 2 (speaker2), 9997 gives 1
                // (speaker3) and 9996 gives 0 (speaker4), then the cycle repeats.
                switch((int) (millisUntilFinished / 1000) % 4) {
                    case 0:
                        int nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImg2)).setImageResource(R.drawable.study_speaker4);
                        break;
                    case 1:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImg2)).setImageResource(R.drawable.study_speaker3);
                        break;
                    case 2:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImg2)).setImageResource(R.drawable.study_speaker2);
                        break;
                    case 3:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImg2)).setImageResource(R.drawable.study_speaker1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {

                // Resets the icon to its first frame only when the current item's part parses to
                // 2, 3 or 4; other parts return at once, and a non-numeric part makes parseInt
                // throw.
                switch(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        return;
                }

                int nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                        .findViewById(R.id.imgETSStudyQuesImg2)).setImageResource(R.drawable.study_speaker1);
            }
        };

        // Same one-second, four-frame cycle as speakerTimer, drawn on imgETSStudyQuesImgNewSpeaker
        // instead.
        this.imgspeakerTimer = new CountDownTimer(10000000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks after IS_ALIVE goes false are ignored, so a timer still running does not
                // touch the views.
                if(!ActivityETSSos.IS_ALIVE)
                {
                    return;
                }//if

                int nPos = 0;
                ImageView oImageView = null;

                switch((int) (millisUntilFinished / 1000) % 4) {
                    case 0:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        oImageView = ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImgNewSpeaker));
                        // Pages without this image view are skipped.
                        if (oImageView != null)
                            oImageView.setImageResource(R.drawable.cbt_imgspeaker4);
                        break;
                    case 1:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        oImageView = ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImgNewSpeaker));
                        if (oImageView != null)
                            oImageView.setImageResource(R.drawable.cbt_imgspeaker3);
                        break;
                    case 2:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        oImageView = ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImgNewSpeaker));
                        if (oImageView != null)
                            oImageView.setImageResource(R.drawable.cbt_imgspeaker2);
                        break;
                    case 3:
                        nPos = ActivityETSSos.this.layoutQuestion.getDisplayedChild();
                        oImageView = ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nPos))
                                .findViewById(R.id.imgETSStudyQuesImgNewSpeaker));
                        if (oImageView != null)
                            oImageView.setImageResource(R.drawable.cbt_imgspeaker1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Uses the same part 2, 3 or 4 filter as speakerTimer's onFinish.
                switch(Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
                    case 2:
                    case 3:
                    case 4:
                        break;
                    default:
                        return;
                }
                ImageView oImageView = null;

                // Unlike onTick, this resets the icon on every flipper page and not only the one
                // being shown.
                for(int nTotalQuestion = 0; nTotalQuestion < ActivityETSSos.this.layoutQuestion.getChildCount(); nTotalQuestion++) {
                    oImageView = ((ImageView)(ActivityETSSos.this.layoutQuestion.getChildAt(nTotalQuestion))
                            .findViewById(R.id.imgETSStudyQuesImgNewSpeaker));
                    oImageView.setImageResource(R.drawable.cbt_imgspeaker1);
                }
            }
        };
    }

/*
 * Loads the selected exam's data on a worker thread and reports progress and results through
 * Handler messages. The worker posts device and client details to a login endpoint and checks the
 * XML reply. It then makes sure a local sqlite file exists for the exam, downloading it when the
 * reply names a URL, and loads it before signalling the main page. The exam is chosen through the
 * shared indices Variable.nTestIndex and Variable.nTestItemIndex into Variable.testInfoItems, so
 * these must be set before downloadSOSData runs.
 */

    /**
     * The thread is created every time, but it is started only when a network is available;
     * otherwise the user sees alert4 at once.
     */
    private void downloadSOSData() {
        showProgressDialog();
        // Kept in a static field so other code can reach the running download; it is assigned even
        // when it is never started.
        Variable.downloadSOSDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String clientip = getIPAddress();
                    // The "a" suffix is appended to the installed versionName before it is sent as
                    // the version factor.
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "a";

                    if (IS_STUDY) {

                        //스트리밍 goodsid 호출//
                        modHTTP http = new modHTTP();
                        String url = "";
                        // A toiecstate of 1 selects the first endpoint and any other value the
                        // second; both pass the same applyExamId.
                        if (Variable.userInfo.toiecstate == 1)
                            url = "https://www.exam-service.example/toeic/mobile/study/app_readyclient.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                        else//ntt용
                            url = "https://www.exam-service.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;

                        http.getHTTP_VodStream(url, false);
                    }

                    WebUtil webUtil = new WebUtil();
                    webUtil.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
                    // usercorp and the login ID are joined with no separator.
                    webUtil.setFactor("memberid", Variable.userInfo.usercorp + Variable.loginInfo.ID);
                    webUtil.setFactor("clientip", String.valueOf(clientip));
                    // Sent as release and SDK level joined by a hyphen, for example "13-33".
                    webUtil.setFactor("os_info", String.valueOf(android.os.Build.VERSION.RELEASE) + "-" + String.valueOf(android.os.Build.VERSION.SDK_INT));
                    webUtil.setFactor("device_info", String.valueOf(android.os.Build.BRAND) + "-" + String.valueOf(android.os.Build.MODEL));
                    // setFactor_End adds the last factor, and it is called just before getStream
                    // sends the request.
                    webUtil.setFactor_End("version", String.valueOf(version));

                    String result = webUtil.getStream("https://www.exam-service.example/toeic/mobile/member/userlogin.asp");

                    // Only an empty result continues; any other text is shown to the user
                    // unchanged as the error.
                    String resultMessage = modXML.checkRecvXML(result);
                    if (resultMessage.equals("")) {
                        // Because of the short-circuit, parsing is skipped when the flag is false,
                        // and the else branch then also stays silent.
                        if (IS_ALIVE && modXML.parsingSOSData(result)) {
                            // DB file name: taken from the download URL if there is one, otherwise from the exam id
                            String sqlite = "";
                            boolean known;
                            if (Variable.examCommInfo.sql_url != null) {
                                // Keeps the text after the last slash, so "a/b/x.sqlite" gives
                                // "x.sqlite"; with no slash, lastIndexOf gives -1 and the whole
                                // URL is kept.
                                sqlite = Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1);
                                known = true;
                            } else {
                                sqlite = Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite";
                                known = false;
                            }

                            // An existing file skips every download step and goes straight to the
                            // completion message.
                            if (eSLSUtil.isExternalFileExist(ActivityETSSos.this, Variable.FILE_PATH + sqlite)) {
                                // 이미 받은 경우에는 다운로드 하지 않음
                            } else {
                                // The open dialog is closed first and then shown again with the
                                // new text, so only one progress dialog is visible.
                                hCloseDownloadProgress.sendEmptyMessage(0);
                                Message msg1 = new Message();
                                msg1.obj = getString(R.string.alert66);
                                hShowDownloadProgress.sendMessage(msg1);

                                // A return here, or in any later failure branch, still runs the
                                // finally block, which closes the dialog.
                                if (!eSLSUtil.externalMemoryAvailable()) {
                                    Message msg = new Message();
                                    msg.obj = getString(R.string.alert67);
                                    hShowInfoDialog.sendMessage(msg);
                                    return;
                                } else {
                                    // Only a known URL is downloaded; without one, a DbController
                                    // is opened and closed once on the exam-id file path.
                                    if (known) {
                                        eSLSUtil.deleteFile(Variable.FILE_PATH, sqlite);
                                        DownloadProg downloadProg = new DownloadProg(ActivityETSSos.this, Variable.examCommInfo.sql_url, Variable.FILE_PATH, sqlite);

                                        // The checks run in order: connection, then external
                                        // storage, then the download itself. Each failure posts
                                        // its own message and stops the worker.
                                        if (!downloadProg.connection()) {
                                            Message msg = new Message();
                                            msg.obj = getString(R.string.alert68);
                                            hShowInfoDialog.sendMessage(msg);
                                            return;
                                        } else {
                                            if (!downloadProg.checkExternal()) {
                                                Message msg = new Message();
                                                msg.obj = getString(R.string.alert69);
                                                hShowInfoDialog.sendMessage(msg);
                                                return;
                                            } else {
                                                downloadProg.downloadFlag = true;
                                                // The dialog maximum comes from getMax() before
                                                // downloading() receives the dialog to update.
                                                downloadDialog.setMax(downloadProg.getMax());
                                                if (downloadProg.downloading(downloadDialog)) {
                                                    // After a successful download, a false flag ends the
                                                    // worker quietly instead of continuing to load the
                                                    // data.
                                                    if (IS_ALIVE) {
                                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                                        Message msg = new Message();
                                                        msg.obj = getString(R.string.alert49);
                                                        hShowDownloadProgress.sendMessage(msg);
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    Message msg = new Message();
                                                    msg.obj = getString(R.string.alert70);
                                                    hShowInfoDialog.sendMessage(msg);
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        dbController = new DbController(ActivityETSSos.this, Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite");
                                        dbController.open();
                                        dbController.close();
                                    }
                                }
                            }

                            hCloseDownloadProgress.sendEmptyMessage(0);
                            Message msg = new Message();

                            // Example: goodsCode 7 with mode 2 shows alert63, goodsCode 7 with any
                            // other mode shows alert97, and goodsCode 3 shows alert63.
                            switch (goodsCode) {
                                case 6:
                                case 7:
                                case 8:
                                case 10:
                                    if (Variable.progressInfo_sos.mode == 2) {
                                        msg.obj = getString(R.string.alert63);
                                    } else {
                                        msg.obj = getString(R.string.alert97);
                                    }
                                    break;
                                default:
                                    msg.obj = getString(R.string.alert63);
                                    break;
                            }
                            hShowDownloadProgress.sendMessage(msg);

                            if (IS_ALIVE) {
                                // The main page is requested only when checkItem_N_loadDB returns
                                // true; a false result is reported as alert68.
                                if (checkItem_N_loadDB("0002")) {
                                    hShowMainPage.sendEmptyMessage(0);
                                } else {
                                    if (IS_ALIVE) {
                                        Message msg1 = new Message();
                                        msg1.obj = getString(R.string.alert68);
                                        hShowInfoDialog.sendMessage(msg1);
                                    }
                                }
                            }
                        } else {
                            if (IS_ALIVE) {
                                Message msg1 = new Message();
                                msg1.obj = getString(R.string.alert71);
                                hShowInfoDialog.sendMessage(msg1);
                            }
                        }
                    } else {
                        Message msg = new Message();
                        msg.obj = resultMessage;
                        hShowInfoDialog.sendMessage(msg);
                    }

                } catch (Exception e) {
                    if (IS_ALIVE) {
                        Message msg = new Message();
                        msg.obj = getString(R.string.alert65) + "\n" + e.getMessage();
                        hShowInfoDialog.sendMessage(msg);
                    }
                } finally {
                    // Runs on every exit path, including the early returns, so the progress dialog
                    // is never left open while the flag is true.
                    if (IS_ALIVE) {
                        hCloseDownloadProgress.sendEmptyMessage(0);
                    }
                }
            }
        });

        // The network check runs on the calling thread before the worker is started.
        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
            Variable.downloadSOSDataThread.start();
        } else {
            showInfoDialog(getString(R.string.alert4));
        }
    }

/*
 * Loads the questions of a selected exam into memory and stores them in a local SQLite file,
 * fetching over HTTPS only the items whose cached row is missing or carries a different entry
 * date. It also tears the activity down. The static IS_ALIVE flag links the two: the loading loop
 * checks it before each item and before each progress message, and finishActivity clears it first
 * so a running load stops between items. Results and errors reach the screen as Message objects
 * posted to Handler fields. The progress count goes to hDrawDownloadProgress and error text to
 * hShowInfoDialog, so dialogs change on the handler's thread.
 */

    /**
     * For each entry in Variable.itemInfo, looks for a cached source_item row with the same itemid
     * and entrydate. On a miss it downloads the item and its paragraph and upserts them. On a hit
     * it reads the blobs back into the entry's stQuestion and stParagraph. Failures inside the try
     * are caught and shown through hShowInfoDialog rather than thrown.
     */
    private boolean checkItem_N_loadDB(String testKind) throws Exception {
        String logName = "ActivityETSSos checkItem_N_loadDB";
        eSLSUtil.log(this, logName + " start");
        eSLSUtil.log(this, "------------------------");
        // Logs each file in FILE_PATH with its size. If the folder does not exist, list() returns
        // null and the length access throws out of the method, before the try below can catch it.
        File folder = new File(Variable.FILE_PATH);
        String[] fList = folder.list();
        for(int i = 0; i < fList.length; i++) {
            eSLSUtil.log(this, (i+1) + ". " + fList[i]);
            eSLSUtil.log(this, "" + new File(folder + "/" + fList[i]).length());
        }
        eSLSUtil.log(this, "------------------------");
        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            String dbPath;
            // With sql_url set, the file name is the text after its last slash; for example,
            // ".../x/exam.sqlite" gives FILE_PATH + "exam.sqlite". Otherwise the name is the
            // applyExamId of the selected test item plus ".sqlite".
            if(Variable.examCommInfo.sql_url != null)
                dbPath = Variable.FILE_PATH + Variable.examCommInfo.sql_url.substring(Variable.examCommInfo.sql_url.lastIndexOf("/") + 1);
            else
                dbPath = Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite";
            YBMLog.i(this, "casper", dbPath);
            eSLSUtil.log(this, dbPath);

            // Opened read-write because items missing from the cache are written back into this
            // same file.
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // Older databases lack these columns
            if(db.getVersion() == 0) {
                String sql = "ALTER TABLE source_item ADD oldtoeic TEXT DEFAULT '0001';";
                if(!DbController.hasColumn(db, "source_item", "oldtoeic")) db.execSQL(sql);
                sql = "ALTER TABLE source_paragraph ADD imgpara03 BLOB;";
                if(!DbController.hasColumn(db, "source_paragraph", "imgpara03")) db.execSQL(sql);
                sql = "ALTER TABLE source_paragraph ADD imgtran03 BLOB;";
                if(!DbController.hasColumn(db, "source_paragraph", "imgtran03")) db.execSQL(sql);
            }


            // The live flag is checked at the start of each item, so closing the screen ends the
            // loop at the next item boundary.
            int totCount = Variable.itemInfo.size();
            for(int i = 0; i < totCount; i++) {
                if(!IS_ALIVE) break;
                String strItemID = "";
                String strModifyDate = "";
                strModifyDate = Variable.itemInfo.get(i).modifyDate;
                strItemID = Variable.itemInfo.get(i).stQuestion.itemID;
                String paraItemID = Variable.itemInfo.get(i).stParagraph.paraID;
                stExamQuestion stQues = Variable.itemInfo.get(i).stQuestion;
                stExamParagraph stPara = Variable.itemInfo.get(i).stParagraph;
                // Matching on entrydate as well as itemid means a row with a different date counts
                // as a miss. The update below then rewrites that row in place instead of adding a
                // second one.
                cs = db.rawQuery("select itemid, entrydate from source_item where itemid=? and entrydate=?",
                        new String[] { String.valueOf(strItemID), String.valueOf(strModifyDate) });
                cs.moveToFirst();
                if(cs.getCount() < 1) {
                    //문제 받기
                    WebUtil web = new WebUtil();
                    byte bufItem[];
                    byte bufPara[];
                    WebUtil web_para = new WebUtil();
                    web.setFactor("testkind", testKind);
                    web.setFactor("itemkind", "0001");
                    web.setFactor_End("itemid", stQues.itemID);
                    // A paragraph request is built only when paraID is non-null and not "000000".
                    // The same test guards the paragraph download and the paragraph parse below.
                    if(stPara.paraID != null && !"000000".equals(stPara.paraID)) {
                        web_para.setFactor("testkind", testKind);
                        web_para.setFactor("itemkind", "0002");
                        web_para.setFactor_End("itemid", stPara.paraID);
                    }
                    // The network is checked only on a cache miss, so an exam whose items are all
                    // cached loads offline. Without a network, the alert4 text is thrown and ends
                    // up in the info dialog.
                    ConnectivityManager cmgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(!modGlobal.isAvailableNetwork(cmgr))
                    {
                        throw new Exception(getString(R.string.alert4));
                    }
                    String strItemData = web.getStream("https://items.example/toeic/mobile/study/itemdata.asp");
                    bufItem = strItemData.getBytes();
                    if(stPara.paraID != null && !"000000".equals(stPara.paraID)) {
                        String strParaData = web_para.getStream("https://items.example/toeic/mobile/study/itemdata.asp");
                        bufPara = strParaData.getBytes();
                    } else
                        bufPara = null;

                    // The flag is read again after the downloads, so a close during a request
                    // throws here and nothing is written for this item.
                    boolean alive = IS_ALIVE;
                    if(!alive || bufItem == null) throw new Exception("download question fail");
                    // The throw branch runs when setting the question data returns false, or
                    // when a paragraph exists and setting the paragraph data returns false. Every
                    // other outcome goes to the insert branch.
                    if(alive && (!modDownload.setQuestionData(bufItem, stQues)
                            || (stPara.paraID != null && !"000000".equals(stPara.paraID)
                            && !modDownload.setParagraphData(bufPara, stPara)))) {
                        if(IS_ALIVE) throw new Exception("set question data fail");
                    } else {
                        // 문항, 단락 삽입
                        ContentValues values = new ContentValues();
                        values.put("itemid", stQues.itemID);
                        values.put("problem", stQues.questionXML);
                        values.put("audioproblem", stQues.audio);
                        values.put("imageproblem", stQues.image);
                        values.put("correct", stQues.correct);
                        values.put("part", stQues.part);
                        values.put("entrydate", Variable.itemInfo.get(i).modifyDate);
                        values.put("problemexplain", stQues.explainXML);
                        // itementry joins the item id and its modify date; for example, "Q1" and
                        // "X" give "Q1X".
                        values.put("itementry", stQues.itemID + Variable.itemInfo.get(i).modifyDate);
                        // Upsert: update returns the number of changed rows, and 0 means no row
                        // had this itemid, so it is inserted instead.
                        int rs = db.update("source_item", values, "itemid=?", new String[] { String.valueOf(strItemID) });
                        if (rs < 1)
                            db.insert("source_item", null, values);

                        // The paragraph row is written only when paragraph data was downloaded,
                        // which is never for paraID "000000".
                        if (bufPara != null) {
                            ContentValues pvalues = new ContentValues();
                            pvalues.put("paragraphid", stPara.paraID);
                            pvalues.put("paragraph", stPara.paragraphXML);
                            pvalues.put("audiodirect", stPara.audioDirection);
                            pvalues.put("audiopara", stPara.audioParagraph);
                            pvalues.put("imgpara01", stPara.imgParagraph1);
                            pvalues.put("imgpara02", stPara.imgParagraph2);
                            // The third image and translation columns are set only when toiecstate
                            // is 0 and the image exists. Otherwise the update leaves the stored
                            // column as it was.
                            if (Variable.userInfo.toiecstate == 0 && stPara.imgParagraph3 != null)
                                pvalues.put("imgpara03", stPara.imgParagraph3);
                            pvalues.put("part", stQues.part);
                            pvalues.put("entrydate", Variable.itemInfo.get(i).modifyDate);
                            pvalues.put("paragraphexplain", stPara.exaplainXML);
                            pvalues.put("imgtran01", stPara.imgTran1);
                            pvalues.put("imgtran02", stPara.imgTran2);
                            if (Variable.userInfo.toiecstate == 0 && stPara.imgTran3 != null)
                                pvalues.put("imgtran03", stPara.imgTran3);
                            rs = db.update("source_paragraph", pvalues, "paragraphid=?", new String[] { String.valueOf(paraItemID) });
                            if (rs < 1)
                                db.insert("source_paragraph", null, pvalues);
                        }
                    }
                } else {
                    // Cache hit. With no paragraph, only source_item is read. Otherwise a join of
                    // the two tables filtered by both ids returns one row carrying both question
                    // and paragraph columns.
                    cs.close();
                    if("000000".equals(stPara.paraID))
                        cs = db.rawQuery("select * from source_item where itemid=?",
                                new String[] { String.valueOf(stQues.itemID) });
                    else
                        cs = db.rawQuery("SELECT * FROM source_item as a, source_paragraph as b where a.itemid = ? and b.paragraphid=?",
                                new String[] { String.valueOf(stQues.itemID), String.valueOf(stPara.paraID) });
                    cs.moveToFirst();
                    if(cs.getCount() > 0) {
                        stQues.direction = "Mark your answer on your screen";
                        // The stored XML blobs go through des_decrypt before parsing, and the
                        // parse fills the remaining fields of stQues. A null blob skips parsing
                        // and leaves those fields untouched.
                        stQues.questionXML = cs.getBlob(cs.getColumnIndex("problem"));
                        if(stQues.questionXML != null)
                            modXML.parsingCBTQues(new eSLSUtil().des_decrypt(stQues.questionXML), stQues);

                        stQues.explainXML = cs.getBlob(cs.getColumnIndex("problemexplain"));
                        if(stQues.explainXML != null)
                            modXML.parsingCBTQuesExpl(new eSLSUtil().des_decrypt(stQues.explainXML), stQues);
                        stQues.audio = cs.getBlob(cs.getColumnIndex("audioproblem"));
                        stQues.image = cs.getBlob(cs.getColumnIndex("imageproblem"));
                        stQues.correct = cs.getString(cs.getColumnIndex("correct"));
                        stQues.part = cs.getString(cs.getColumnIndex("part"));

                        if(!"000000".equals(stPara.paraID)) {
                            // This is the same object as stPara, fetched again from itemInfo, so
                            // the values read here land on the shared exam entry.
                            stExamParagraph stParagraph = Variable.itemInfo.get(i).stParagraph;
                            stParagraph.paragraphXML = cs.getBlob(cs.getColumnIndex("paragraph"));
                            if(stParagraph.paragraphXML != null)
                                modXML.parsingCBTPara(new eSLSUtil().des_decrypt(stParagraph.paragraphXML), stParagraph);
                            stParagraph.exaplainXML = cs.getBlob(cs.getColumnIndex("paragraphexplain"));
                            if(stParagraph.exaplainXML != null)
                                modXML.parsingCBTParaExpl(new eSLSUtil().des_decrypt(stParagraph.exaplainXML), stParagraph);
                            stParagraph.audioDirection = cs.getBlob(cs.getColumnIndex("audiodirect"));
                            stParagraph.audioParagraph = cs.getBlob(cs.getColumnIndex("audiopara"));
                            stParagraph.imgParagraph1 = cs.getBlob(cs.getColumnIndex("imgpara01"));
                            stParagraph.imgParagraph2 = cs.getBlob(cs.getColumnIndex("imgpara02"));
                            // getColumnIndex returns -1 when a database has no such column, so the
                            // third image is read only where the column exists.
                            if(Variable.userInfo.toiecstate == 0)
                                if(cs.getColumnIndex("imgpara03") != -1)
                                    stParagraph.imgParagraph3 = cs.getBlob(cs.getColumnIndex("imgpara03"));
                            stParagraph.imgTran1 = cs.getBlob(cs.getColumnIndex("imgtran01"));
                            stParagraph.imgTran2 = cs.getBlob(cs.getColumnIndex("imgtran02"));
                            if(Variable.userInfo.toiecstate == 0)
                                if(cs.getColumnIndex("imgtran03") != -1)
                                    stParagraph.imgTran3 = cs.getBlob(cs.getColumnIndex("imgtran03"));
                        }
                    }
                }
                cs.close();
                // Progress is sent as the count of items finished, in arg1, and only while the
                // screen is alive; the fifth item sends 5.
                if(IS_ALIVE) {
                    Message message = new Message();
                    message.arg1 = i+1;
                    hDrawDownloadProgress.sendMessage(message);
                }
            }
            db.close();
        } catch (Exception e) {
            eSLSUtil.log(this, e.toString());
            Message msg = new Message();
            msg.obj = getString(R.string.alert68) + "\n(" + e.getMessage() + ")";
            hShowInfoDialog.sendMessage(msg);
        } finally {
            if(cs != null && !cs.isClosed()) cs.close();
            if(db != null && db.isOpen()) db.close();
        }
        // Returns the live flag as read here, so closing the screen during the load yields false.
        boolean result = IS_ALIVE;
        eSLSUtil.log(this, logName + " end");
        return result;
    }

    /**
     * Negative values are ignored, and nothing is drawn after close, because finishActivity clears
     * the flag before it nulls the dialog.
     */
    private void drawDownloadProgress(int progress) {
        if(IS_ALIVE && progress > -1) downloadDialog.setProgress(progress);
    }

    /**
     * Stops playback, timers and queued handler work, then drops view references and clears cached
     * data. The flag is cleared first so any loading thread and progress message stop touching
     * views that are nulled later in this method.
     */
    private void finishActivity() {
        try {
            IS_ALIVE = false;
            // A player is stopped while it is playing, then released and dropped.
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }

            if (mQuesPlayer != null) {
                // Clearing the prepared listener keeps a prepare that is still pending from
                // calling back into this screen after teardown.
                mQuesPlayer.setOnPreparedListener(null);
            }

            if (mQuesPlayer != null) {
                if (mQuesPlayer.isPlaying()) {
                    mQuesPlayer.stop();
                }
                mQuesPlayer.release();
                mQuesPlayer = null;
            }

            // Timers are cancelled so their ticks no longer run against views about to be nulled.
            if(speakerTimer != null) {
                speakerTimer.cancel();
                speakerTimer = null;
            }

            if(imgspeakerTimer != null) {
                imgspeakerTimer.cancel();
                imgspeakerTimer = null;
            }
            // removeMessages(0) drops only queued messages whose what is 0. A new Message() has
            // what 0 by default, so this covers the progress and dialog messages built in
            // checkItem_N_loadDB.
            hPlayQuestion.removeMessages(0);
            hPlayParagraphNoAudio.removeMessages(0);
            hPlayQuestionNoAudio.removeMessages(0);
            hDrawAudioProgress.removeMessages(0);
            hShowMainPage.removeMessages(0);
            hDownloadSosData.removeMessages(0);
            hDrawDownloadProgress.removeMessages(0);
            hUploadAnswer.removeMessages(0);
            hMoveNextQuestionDisplay.removeMessages(0);
            hMovePrevQuestionDisplay.removeMessages(0);
            hShowDownloadProgress.removeMessages(0);
            hCloseDownloadProgress.removeMessages(0);
            hShowAlertDialog.removeMessages(0);
            hCloseAlertDialog.removeMessages(0);
            // View references are dropped so the view tree can be released after the screen
            // closes.
            layoutTitle = null;
            btnCloseTestMain = null;
            textTitle = null;
            btnClose = null;
            btnSend = null;
            btnAnswer = null;
            btnReturn = null;
            layoutQuesNo = null;
            btnMoveNextArrow = null;
            btnMovePrevArrow = null;
            quesNumber = null;
            layoutParagraph = null;
            textParagraph1 = null;
            textParagraph2 = null;
            textParagraph3 = null;
            imgParagraph1 = null;
            imgParagraph2 = null;
            imgParagraph3 = null;
            layoutStudyDisplay = null;
            layoutQuestion = null;
            checkConfuse = null;
            layoutReviewDisplay = null;
            layoutReview = null;
            layoutMoveType = null;
            btnMoveQuestion = null;
            btnMoveScript = null;
            btnMoveExplanation = null;
            btnMovePrevQuestion = null;
            btnMoveNextQuestion = null;
            progressQuestion = null;
            scrollAnswerSheet = null;
            layoutMain = null;
            imgInfo = null;
            layoutFirstPage = null;
            layoutFirstPageCenter = null;
            textStudyInfo = null;
            btnStart = null;
            btnHowToUse = null;
            btnBack = null;
            speakerTimer = null;
            imgspeakerTimer = null;
            // Dialogs still on screen are dismissed before their references are dropped.
            if(downloadDialog != null) {
                if(downloadDialog.isShowing())
                    downloadDialog.dismiss();
            }
            downloadDialog = null;
            if(style != null) {
                if(style.isShowing())
                    style.dismiss();
            }
            style = null;
            // Clears cached data through modGlobal, then asks the VM to collect the released
            // objects.
            modGlobal.clearCacheData(this);
            System.gc();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

/*
 * Drives a listening/reading practice screen that runs in one of two modes: study, which walks
 * through unanswered questions, or review, which shows any question picked from an answer sheet. A
 * single integer-keyed display method acts as a screen state machine. Screens often chain into one
 * another, for example 1 into an intro, 9 into 7, and 10 into 11. All question data, progress and
 * exam info are read from static fields on Variable, and nItemIndex is the shared cursor that
 * every screen and the answer sheet read or move. Audio runs through two MediaPlayers and several
 * Handlers, so every screen change first cancels pending messages and stops playback.
 */
	/*
	 * 화면 Display
	 */
	private void display(int nDisplayType)
	{
		// Records the requested screen before handling it; nested display calls below overwrite
		// this value again.
		CURRENT_DISPLAY = nDisplayType;
		
		switch (nDisplayType)
		{
			case 1:
			{
				// 1. 화면 초기화
				layoutTitle.setVisibility(View.GONE);
				layoutQuesNo.setVisibility(View.GONE);
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				scrollAnswerSheet.setVisibility(View.GONE);
				btnBack.setVisibility(View.GONE);
				
				// 2. 기본 세팅
				layoutMain.setVisibility(View.VISIBLE);
				layoutFirstPage.setVisibility(View.VISIBLE);
				layoutFirstPageCenter.setVisibility(View.VISIBLE);
				btnCloseTestMain.setVisibility(View.VISIBLE);
				
				btnStart.setClickable(true);
				
				// The close button's target depends on the mode: study opens the study-end dialog
				// (8), review opens the finish-review dialog (12).
				btnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									if(IS_STUDY)
										display(8);
									else
										display(12);
								}
							});
				
				if(Variable.progressInfo_sos.mode == 1)
					IS_STUDY	= true;
				else
					IS_STUDY	= false;
								
				// 3. 시작 문제 위치
				if ( IS_STUDY )
				{
					// Study resumes at the first unanswered question; -1 means every question has
					// an answer.
					nItemIndex	= getUnAnsweredQuestionIndex();
					
					Log.i("test", "Test ApplyExamID : "+  Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					
					// 학습 종료
					if(nItemIndex == -1){
						// With nothing left to study, the session is ended and the screen falls
						// through to review mode from the first question, so the branch below
						// picks screen 6.
						endStudy();
						IS_STUDY = false;
						nItemIndex = 0;
					}
				}
				else
				{
					// seqNo is treated as 1-based, so seqNo 4 reads item 3, and review starts at
					// the first item of that item's paragraph (sPos); 0 or less falls back to item
					// 0's paragraph.
					if(Variable.progressInfo_sos.seqNo > 0)
						nItemIndex	= Variable.itemInfo.get(Variable.progressInfo_sos.seqNo-1).stParagraph.sPos;
					else
						nItemIndex	= Variable.itemInfo.get(Variable.progressInfo_sos.seqNo).stParagraph.sPos;
				}
				
				// 4. 상품에 맞는 학습정보 display
				if ( IS_STUDY )
				{
					switch (goodsCode)
					{
						
					case 6:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_part);
						display(3);
						break;
						
					case 7:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_type);						
						display(4);
						break;
						
					case 8:
						imgStudyTitle.setBackgroundResource(R.drawable.study_title_level_up);
						display(5);
						break;
						
					case 10:
						display(13);
						break;
						
					}
				}
				else
				{
					display(6);
				}
				break;
			}

			case 2:
			{
				// 1. 화면 초기화
				layoutTitle.setVisibility(View.GONE);
				layoutQuesNo.setVisibility(View.GONE);	
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				scrollAnswerSheet.setVisibility(View.GONE);				
				
				// 2. 기본 세팅
				layoutFirstPage.setVisibility(View.GONE);
				layoutFirstPageCenter.setVisibility(View.GONE);
				btnCloseTestMain.setVisibility(View.GONE);
				
				layoutMain.setVisibility(View.VISIBLE);
				btnBack.setVisibility(View.VISIBLE);
				
				if ( IS_STUDY )
					imgInfo.setBackgroundResource(R.drawable.how_to_use_bg_study);
				else
					imgInfo.setBackgroundResource(R.drawable.how_to_use_bg_review);
				
				textTitle.setText("How to use this App");
				
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {							
							display(1);	
						}
					});
				break;
			}

			case 3:
			case 5:
			case 4:
			case 13:
			{
				// Start always leads to screen 9, which validates nItemIndex before drawing the
				// question.
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
							display(9);
						}

					 
					});
				
				imgStudyTitle.setVisibility(View.VISIBLE);
				imgInfo.setBackgroundResource(R.drawable.study_main);
				
				String examName = Variable.examCommInfo.name;
				String testName = Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).testName;
					
				// The item count shown in the intro text is the total number of questions, not the
				// number still unanswered.
				int itemSize = Variable.itemInfo.size();
				
				textStudyInfo.setText(Html.fromHtml(examName+" \u69d8\u306e<br>\u4eca\u56de\u306e\u30ab\u30b9\u30bf\u30de\u30a4\u30ba\u5b66\u7fd2\u306f "+testName+"\u3067\u3059\u3002<br>"+itemSize+" \u554f\u51fa\u984c\u3055\u308c\u307e\u3059\u3002<br><font color='#ff0000'>Start</font> \u30dc\u30bf\u30f3\u3092\u9078\u629e\u3057\u3066\u6b21\u306b\u9032\u3093\u3067\u304f\u3060\u3055\u3044\u3002"));
				break;
			}

			case 6: // Review
			{
				btnStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
							display(10);
						}
					});
				
				imgStudyTitle.setVisibility(View.GONE);
				if( height == 1280) 
				{
					imgInfo.setBackgroundResource(R.drawable.sos_main);
					imgInfo.setBackgroundResource(R.drawable.sos_main);
				} 
				else 
				{
					imgInfo.setBackgroundResource(R.drawable.sos_main);
				}
				
				String startDate = Variable.examCommInfo.frDate;
				// Reformats an eight-character yyyyMMdd value into yyyy-MM-dd by inserting dashes
				// after the fourth and sixth characters, so "abcdEFgh" becomes "abcd-EF-gh"; null
				// or blank values are shown unchanged, and any other value needs at least six
				// characters.
				if ( startDate != null && startDate.trim().equals("") == false )
					startDate = startDate.substring(0, 4)+"-"+startDate.substring(4, 6)+"-"+startDate.substring(6);
				String endDate = Variable.examCommInfo.toDate;
				if ( Variable.examCommInfo.toDate != null && Variable.examCommInfo.toDate.trim().equals("") == false )
					endDate = endDate.substring(0, 4)+"-"+endDate.substring(4, 6)+"-"+endDate.substring(6);
				
				String examName = Variable.examCommInfo.name;
				textStudyInfo.setText(Html.fromHtml(examName+" \u69d8\u304c\u3053\u308c\u304b\u3089 Review \u3059\u308b\u5185\u5bb9\u306f\u3001<br>"+startDate+" \u304b\u3089 "+endDate+" \u307e\u3067\u306e<br>\u5b66\u7fd2\u5185\u5bb9\u3067\u3059\u3002<br>"+"<font color='#ff0000'>Start</font> \u30dc\u30bf\u30f3\u3092\u9078\u629e\u3057\u3066\u6b21\u306b\u9032\u3093\u3067\u304f\u3060\u3055\u3044\u3002"));
				
				// The answer sheet is built once on the review intro so it is ready when review
				// screen 10 opens it.
				setAnswerSheet();
				break;
			}
			case 7: // Study Layout
			{
				// 대기 중인 재생 메시지 제거
				hPlayQuestion.removeMessages(0);
				hPlayParagraphNoAudio.removeMessages(0);
				hPlayQuestionNoAudio.removeMessages(0);
				
				if(mPlayer != null && mPlayer.isPlaying()){
					mPlayer.stop();
				}
				if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
					mQuesPlayer.stop();
				} 
				
				// 학습 화면 set
				displayStudy(nItemIndex);
				
				break;
			}
			
			case 8: // 학습 완료 Dialog
			{
				// Screen 8 is only a dialog over the study layout, so the recorded screen is set
				// back to 7.
				CURRENT_DISPLAY = 7;
				showStudyEndDialog(getString(R.string.alert72));
				break;
			}
			
			case 9: // Study Layout 표시
			{
				scrollAnswerSheet.setVisibility(View.GONE);
				layoutMain.setVisibility(View.GONE);
				layoutReviewDisplay.setVisibility(View.GONE);
				layoutMoveType.setVisibility(View.GONE);
				
				btnClose.setVisibility(View.VISIBLE);
				layoutTitle.setVisibility(View.VISIBLE);
				
				layoutStudyDisplay.setVisibility(View.VISIBLE);
				hPlayQuestion.removeMessages(0);
				hPlayParagraphNoAudio.removeMessages(0);
				hPlayQuestionNoAudio.removeMessages(0);
				hDrawAudioProgress.removeMessages(0);
				
				// The checkbox mirrors the stored check flag of the question ("1" means checked)
				// before the question is drawn; an out-of-range index means study ran past the
				// last question.
				if ( nItemIndex > -1 && nItemIndex < Variable.itemInfo.size() )
				{
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex).check) ? true : false);
					display(7);
				}
				else
				{
					// 마지막 문제가 종료가 되었으면
					if ( checkEndStudy() )
					{
						// Ending the study happens only when checkEndStudy agrees; the end dialog
						// is shown either way.
						endStudy();
					}

					display(8);
				}
		
				break;
			}
			case 10: // Review Layout 표시
				{
					scrollAnswerSheet.setVisibility(View.GONE);
					layoutMain.setVisibility(View.GONE);
					layoutStudyDisplay.setVisibility(View.GONE);
					btnClose.setVisibility(View.VISIBLE);
					layoutTitle.setVisibility(View.VISIBLE);
					layoutReviewDisplay.setVisibility(View.VISIBLE);
					layoutMoveType.setVisibility(View.VISIBLE);
					
					// Unlike screen 7, this also clears pending progress-bar redraws before the
					// review question is drawn by screen 11.
					hPlayQuestion.removeMessages(0);
					hPlayParagraphNoAudio.removeMessages(0);
					hPlayQuestionNoAudio.removeMessages(0);
					hDrawAudioProgress.removeMessages(0);
					
					if(mPlayer != null && mPlayer.isPlaying()){
						mPlayer.stop();
					}
					if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
						mQuesPlayer.stop();
					} 
					
					display(11);
					break;
				}
			case 11:
				{
					// Screen 11 is also entered directly from the answer sheet, so it stops
					// playback itself instead of relying on screen 10.
					if(mPlayer != null && mPlayer.isPlaying()){
						mPlayer.stop();
					}
					if(mQuesPlayer != null && mQuesPlayer.isPlaying()){
						mQuesPlayer.stop();
					} 
					displayReview(nItemIndex);
					
					break;
				}
			case 12:
			{
				showAlertDialog_finishReview(getString(R.string.alert73));
				break;
			}
		}
	}
	
	
	// 학습을 하지 않은 문제 중 가장 첫번째 문제의 Index 반환
	private int getUnAnsweredQuestionIndex()
	{
		// Scans in list order and returns the first question whose userAnswer is null, empty or
		// "N" (in any case), for example 2 when items 0 and 1 are answered; -1 for an empty list
		// or when all are answered.
		int unAnsweredIndex = -1;
		
		for(int i = 0; i<Variable.itemInfo.size(); i++)
		{
			if(Variable.itemInfo.get(i).userAnswer == null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equalsIgnoreCase("N"))
			{
				unAnsweredIndex = i;
				return unAnsweredIndex;
			}
				
		}
		return unAnsweredIndex;
	}
	
	/*
	 * Answer Sheet Layout
	 */
	private void setAnswerSheet()
	{
		// The answer button scrolls the sheet back to the top before showing it, and the return
		// button starts hidden until the sheet is open.
		btnAnswer.setVisibility(View.VISIBLE);
		btnAnswer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							scrollAnswerSheet.scrollTo(0, 0);	// 스크롤 최상단으로 올려주기..
							showAnswerLayout(true);
						}
					});
		
		btnReturn.setVisibility(View.GONE);
		btnReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							showAnswerLayout(false);
						}
					});
		
		// Exactly seven part containers and grids are looked up, so QUESTION_MAX is indexed as
		// part 1 to 7 and must not hold more than seven entries.
		LinearLayout[] layoutParts = new LinearLayout[7];
		
		layoutParts[0] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart1);
		layoutParts[1] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart2);
		layoutParts[2] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart3);
		layoutParts[3] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart4);
		layoutParts[4] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart5);
		layoutParts[5] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart6);
		layoutParts[6] = (LinearLayout) findViewById(R.id.layoutETSSosAnswerPart7);
		
		GridView[] answerGrid = new GridView[7];
		
		answerGrid[0] = (GridView) findViewById(R.id.gridETSSosAnswerPart1);
		answerGrid[1] = (GridView) findViewById(R.id.gridETSSosAnswerPart2);
		answerGrid[2] = (GridView) findViewById(R.id.gridETSSosAnswerPart3);
		answerGrid[3] = (GridView) findViewById(R.id.gridETSSosAnswerPart4);
		answerGrid[4] = (GridView) findViewById(R.id.gridETSSosAnswerPart5);
		answerGrid[5] = (GridView) findViewById(R.id.gridETSSosAnswerPart6);
		answerGrid[6] = (GridView) findViewById(R.id.gridETSSosAnswerPart7);
		
		
		
		int gridItemHeight = 100;
	
		for(int i = 0; i<Variable.QUESTION_MAX.length; i++)
		{
			// Parts with no questions are hidden; visible parts get a 10px left and top margin and
			// an adapter built with the 1-based part number.
			if(Variable.QUESTION_MAX[i] > 0)
			{
				if(Variable.IS_PHONE)
					gridItemHeight = 101;
				else
					gridItemHeight = 126;
				
				
				LinearLayout.MarginLayoutParams mlp = new LinearLayout.MarginLayoutParams(layoutParts[i].getLayoutParams());
				mlp.setMargins(10,10,0,0);
				
				//Set Visible
				layoutParts[i].setVisibility(View.VISIBLE);
				layoutParts[i].setLayoutParams(new LinearLayout.LayoutParams(mlp));
				
				//Set Adapter
				answerGrid[i].setAdapter(new AdapterAnswerSheet(this, i+1));
				YBMLog.i(this, "casper", "question_max:"+Variable.QUESTION_MAX[i]);
				//Resize Grid
				if (eSLSUtil.getDisplayWidth(this) <= 800 )
				{
					// Rows are the ceiling of questions divided by five columns: 23 questions give
					// 23/5+1 = 5 rows. Width at most 800: if height is 1280 the grid height is
					// 5*136+20 = 700, otherwise 5*101+40 = 545 on a phone. Wider: the row height
					// is the screen height divided by 9.142, so 1280 gives 140 and 5*140+100 =
					// 800. The -1 width is MATCH_PARENT.
					int row = Variable.QUESTION_MAX[i] % 5 == 0 ? Variable.QUESTION_MAX[i] / 5 : Variable.QUESTION_MAX[i] / 5 + 1;
				
					if(height == 1280)
					{
						answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1,  (row * 136) + 20));
					} 	else
						answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1,  (row * gridItemHeight) + 40));
				}
				else
				{
					int item_height = (int) ((double) eSLSUtil.getDisplayHeigth(this) / 9.142);
					int row = Variable.QUESTION_MAX[i] % 5 == 0 ? Variable.QUESTION_MAX[i] / 5 : Variable.QUESTION_MAX[i] / 5 + 1;
					answerGrid[i].setLayoutParams(new LinearLayout.LayoutParams(-1, (row * item_height) + 100));
				}
				
				answerGrid[i].setOnItemClickListener(this);
			}
			else
			{
				layoutParts[i].setVisibility(View.GONE);
			}
		}
		
	}
	

	
	//OnItemClickListener for Answer Sheet
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each cell's tag holds the target question index as text; a negative tag ignores the tap,
		// and a tag that is not a number makes parseInt throw.
		int moveIndex = Integer.parseInt(view.getTag().toString());
		if(moveIndex > -1)
		{
			sheetisClicked = true;
			nItemIndex = moveIndex;
			showAnswerLayout(false);
			display(11);
		}
		
	}
	
	// Answer Layout 열고 닫기
	private void showAnswerLayout(boolean isShow)
	{
		
		// Opening the sheet hides the review content and question-number bar; closing it restores
		// them and rebuilds the title from nItemIndex, which must be a valid index.
		if(isShow)
		{
			textTitle.setText("Answer Sheet");		
			
			btnAnswer.setVisibility(View.GONE);
			btnReturn.setVisibility(View.VISIBLE);
			layoutReviewDisplay.setVisibility(View.GONE);
			scrollAnswerSheet.setVisibility(View.VISIBLE);
			layoutQuesNo.setVisibility(View.GONE);
			layoutMoveType.setVisibility(View.GONE);
		}
		else
		{
			// The title counts from the first item of the current paragraph: if question 5 belongs
			// to a paragraph starting at 3, the title is "Part p (4/N)", with p taken from item
			// 3's part string.
			int item_index = Variable.itemInfo.get(nItemIndex).stParagraph.sPos;
			int part = Integer.parseInt(Variable.itemInfo.get(item_index).part);
			
			textTitle.setText("Part "+part+" ("+(item_index+1)+"/"+Variable.itemInfo.size()+")");
			
			btnAnswer.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);
			layoutReviewDisplay.setVisibility(View.VISIBLE);
			scrollAnswerSheet.setVisibility(View.GONE);
			layoutMoveType.setVisibility(View.VISIBLE);
			
			// The question-number bar appears only for parts 3, 4, 6 and 7, judged by the current
			// question's own part value.
			int currentPart = Integer.parseInt( Variable.itemInfo.get(nItemIndex).part );
			if(currentPart == 3 || currentPart == 4 || currentPart == 6 || currentPart == 7 )
			{
				layoutQuesNo.setVisibility(View.VISIBLE);
			}
			else
			{
				layoutQuesNo.setVisibility(View.GONE);
			}
			
		}
	}

/*
 * Builds the question screens for a study session from the shared Variable.itemInfo list.
 * displayStudy maps any item index to the first item of its group and reads that item's part
 * number. It resets the buttons, the audio players and the ViewFlipper layoutQuestion, then passes
 * the group to a builder for that part. Each builder inflates layout_test_study_question pages
 * into the flipper, tags each page with its item index, and links a background RadioGroup to the
 * answer RadioGroup. It then posts a delayed message to hPlayQuestion. The views, dm and the
 * handlers are used without null checks, so they must be set before displayStudy runs.
 */

    /**
     * Shows the whole group that contains item nIndex. For example, nIndex 32 in a group with sPos
     * 31 and ePos 33 displays from item 31, and the title reads "Part 3 (32/N)", where N is the
     * list size.
     */
    private void displayStudy(int nIndex) {
        this.nItemIndex = Variable.itemInfo.get(nIndex).stParagraph.sPos;
        // part is read from the group's first item, so all items of a group are treated as one
        // part; a value that is not a number throws NumberFormatException here, before any view
        // changes.
        int part = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);

        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText("Part " + part + " (" + (nItemIndex + 1) + "/" + (Variable.itemInfo.size()) + ")");

        // The send, answer and return buttons are hidden in study mode. Send stays INVISIBLE so it
        // still holds its space, while the other two are GONE.
        btnSend.setVisibility(View.INVISIBLE);
        btnAnswer.setVisibility(View.GONE);
        btnReturn.setVisibility(View.GONE);

        // Drops any pending progress redraw so it cannot update the screen after the audio below
        // is stopped.
        hDrawAudioProgress.removeMessages(0);

        // A player is stopped only while it is playing. A paused mPlayer is therefore neither
        // stopped nor set to null.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer = null;
        }
        if (mQuesPlayer != null && mQuesPlayer.isPlaying()) {
            mQuesPlayer.stop();
        }
        layoutStudyDisplay.setVisibility(View.VISIBLE);
        layoutReviewDisplay.setVisibility(View.GONE);
        checkConfuse.setVisibility(View.VISIBLE);

        // 헷갈리는 문제 체크 표시 (전송 후에는 기존 값을 유지)
        checkConfuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before sending, each click flips the stored flag between "1" and "0".
                if(!bSend) {
                    int qNumber = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                    if (!"1".equals(Variable.itemInfo.get(qNumber).check)) {
                        Variable.itemInfo.get(qNumber).check = "1";
                    } else {
                        Variable.itemInfo.get(qNumber).check = "0";
                    }
                }else {
                    // After sending, the flag keeps the value it holds, and the checkbox is set
                    // back to that value so the click has no lasting effect.
                    int qNumber = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                    if (!"1".equals(Variable.itemInfo.get(qNumber).check)) {
                        Variable.itemInfo.get(qNumber).check = "0";
                    } else {
                        Variable.itemInfo.get(qNumber).check = "1";
                    }
                    boolean bCheck = "1".equals(Variable.itemInfo.get(qNumber).check) ? true : false;
                    checkConfuse.setChecked(bCheck);
                }

            }
        });

        // Pages of the previous group are removed first, because every builder appends with
        // addView and would otherwise pile new pages after the old ones.
        if (layoutQuestion != null && layoutQuestion.getChildCount() > 0){
            layoutQuestion.removeAllViews();
        }
        layoutQuestion.setVisibility(View.VISIBLE);

        // cleanup java memory.
        System.gc();

        // Parts 1, 2 and 5 build one page and hide the question-number strip. Parts 3 and 4 show
        // the strip, and parts 6 and 7 also show the paragraph area. Any other part value matches
        // no case, so the flipper is left empty.
        switch (part) {
            case 1:
                layoutQuesNo.setVisibility(View.GONE);
                layoutParagraph.setVisibility(View.GONE);
                sheetisClicked = false;
                setQuestionLayout_part1(this.nItemIndex);
                break;

            case 2:
                layoutQuesNo.setVisibility(View.GONE);
                layoutParagraph.setVisibility(View.GONE);
                sheetisClicked = false;
                setQuestionLayout_part2(this.nItemIndex);
                break;

            case 3:
            case 4:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.GONE);
                setQuestionLayout_part3_4(this.nItemIndex);
                break;

            case 5:
                layoutQuesNo.setVisibility(View.GONE);
                layoutParagraph.setVisibility(View.GONE);
                sheetisClicked = false;
                setQuestionLayout_part5(this.nItemIndex);
                break;

            case 6:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.VISIBLE);
                setQuestionLayout_part6(this.nItemIndex);
                break;

            case 7:
                layoutQuesNo.setVisibility(View.VISIBLE);
                layoutParagraph.setVisibility(View.VISIBLE);
                setQuestionLayout_part7(this.nItemIndex);
                break;
        }

        // The arrow images follow the position of nIndex in its group. A group with sPos equal to
        // ePos, for example 5 to 5, gives 5 - 5 = 0, which is below 1, so both arrows are
        // disabled. Passing the first item enables only next, passing the last item enables only
        // prev, and any index in between enables both.
        int qTotal = Variable.itemInfo.get(nIndex).stParagraph.ePos;
        if (qTotal - nItemIndex < 1) {
            btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
            btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
        }
        else if (nIndex == nItemIndex) {
            btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
            btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
        }
        else if (nIndex == Variable.itemInfo.get(nIndex).stParagraph.ePos) {
            btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
            btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
        } else {
            btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
            btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
        }
    }

    /**
     * Part1 한문제를 설정한다.
     *
     * @param nIndex 문제번호
     */
    private void setQuestionLayout_part1(int nIndex) {
        // Builds the one page of a part 1 item, which is a photo with an answer group. Any
        // exception, such as missing image bytes, is caught and reported through hShowAlertDialog
        // with the alert14 text.
        try {
            // cleanup java memory.
            System.gc();

            modGlobal.getDisplayWidth(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The page is tagged with its item index so that the confuse checkbox handler can find
            // the item from the visible page.
            View quesPage = inflater.inflate(R.layout.layout_test_study_question, null);
            quesPage.setTag(nIndex);

            layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            // Part 1 shows only the image block. The speaker block and the paragraph-image block
            // are hidden.
            LinearLayout layoutImages = (LinearLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen2);
            layoutImages.setVisibility(View.VISIBLE);
            RelativeLayout layoutSpeaker = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen3);
            layoutSpeaker.setVisibility(View.GONE);
            RelativeLayout layoutParagraph2 = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreenNew);
            layoutParagraph2.setVisibility(View.GONE);

            TextView textStanding = (TextView) quesPage.findViewById(R.id.textETSStudyQues);
            if(Variable.fontTypeface != null){
                textStanding.setTypeface(Variable.fontTypeface);
            }
            textStanding.setVisibility(View.GONE);

            ImageView imgStanding = (ImageView) quesPage.findViewById(R.id.imgETSStudyQuesImg);
            imgStanding.setVisibility(View.VISIBLE);

            // decodeByteArray returns null for bytes it cannot decode. The getHeight call below
            // then throws, which the catch turns into the alert.
            Bitmap bitQuestion = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nIndex).stQuestion.image, 0, Variable.itemInfo.get(nIndex).stQuestion.image.length);
            // naire is a height trim based on the screen height. With heightPixels 1920, it is
            // (1920 - 147) / 14 = 126 pixels.
            int naire = (dm.heightPixels - (dm.heightPixels / 13)) / 14;
            Bitmap resize;
            // A landscape image is scaled to the screen width and then reduced by 50 pixels in
            // each dimension. With widthPixels 1080, an 800x600 image gets a ratio of 1.35 and is
            // drawn at 1030x760.
            if(bitQuestion.getHeight() < bitQuestion.getWidth()){
                double dRatio = dm.widthPixels / (double)bitQuestion.getWidth();
                resize = Bitmap.createScaledBitmap(bitQuestion, (int)(bitQuestion.getWidth() * dRatio)-50, (int)(bitQuestion.getHeight() * dRatio)-50, true);
            }else{
                // A portrait or square image is scaled to the screen height divided by 1.42, and
                // then its height is cut by naire. With a 1920-pixel screen, a 600x800 image gets
                // a ratio of about 1.69 and is drawn at 1014x1226, so the aspect ratio is not
                // kept.
                double dRatio = (dm.heightPixels / 1.42) / bitQuestion.getHeight();
                resize = Bitmap.createScaledBitmap(bitQuestion, (int)(bitQuestion.getWidth() * dRatio), (int)(bitQuestion.getHeight() * dRatio) - naire, true);
            }
            imgStanding.setImageBitmap(resize);

            // 배경 버튼을 누르면 현재 화면의 해당 Radio버튼을 선택한다.
            RadioGroup radioGroup = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyEx);
            // The answer group holds the resource id of its background group as its tag.
            radioGroup.setTag(R.id.layoutETSStudyExBg);

            radioGroup.setOnCheckedChangeListener(this);
            final RadioGroup radioBg = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyExBg);
            for (int i = 0; i < radioBg.getChildCount(); i++) {
                // Each background button is tagged "index/answer-group-id", for example "2/<id>",
                // so that one shared handler can find the matching answer button.
                radioBg.getChildAt(i).setTag(i + "/" + R.id.layoutETSStudyEx);
                radioBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag[] = view.getTag().toString().split("/");
                        // The answer group is looked up in the page the flipper is showing, not in
                        // the page that owns the clicked view. Clicking background button i checks
                        // answer i on the visible page.
                        int nCurrentIndex = layoutQuestion.getDisplayedChild();
                        RadioGroup radioEx = (RadioGroup) layoutQuestion.getChildAt(nCurrentIndex).findViewById(Integer.parseInt(tag[1]));
                        radioEx.check(radioEx.getChildAt(Integer.parseInt(tag[0])).getId());
                    }
                });
            }

            layoutQuestion.addView(quesPage);

            // Audio for the item starts one second after the page is added, by way of
            // hPlayQuestion with arg1 set to the item index.
            Message message = new Message();
            message.arg1 = nIndex;
            hPlayQuestion.sendMessageDelayed(message, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = ActivityETSSos.this.getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }
    }

    /**
     * Part2 문제를 설정한다.
     *
     * @param nIndex 문제번호
     */
    private void setQuestionLayout_part2(int nIndex) {
        // Builds the one page of a part 2 item, which shows a speaker picture with the numbered
        // direction text and only three choices. Failures are reported through the alert14 message
        // in the same way as part 1.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View quesPage = inflater.inflate(R.layout.layout_test_study_question, null);
            quesPage.setTag(nIndex);

            layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            LinearLayout layoutImages = (LinearLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen2);
            layoutImages.setVisibility(View.GONE);
            RelativeLayout layoutSpeaker = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen3);
            layoutSpeaker.setVisibility(View.VISIBLE);
            RelativeLayout layoutParagraph2 = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreenNew);
            layoutParagraph2.setVisibility(View.GONE);

            TextView textStanding = (TextView) quesPage.findViewById(R.id.textETSStudyQues2);
            if(Variable.fontTypeface != null){
                textStanding.setTypeface(Variable.fontTypeface);
            }
            textStanding.setVisibility(View.VISIBLE);
            // Item indexes start at 0, so index 0 is shown as "1. " followed by the direction
            // text.
            textStanding.setText((nIndex + 1) + ". " + Variable.itemInfo.get(nIndex).stQuestion.direction); // 1부터 문제번호 시작이라 1을 더해야함
            textStanding.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textStanding.setTextColor(Color.WHITE);

            ImageView imgStanding = (ImageView) quesPage.findViewById(R.id.imgETSStudyQuesImg2);
            imgStanding.setVisibility(View.VISIBLE);
            imgStanding.setImageResource(R.drawable.study_speaker1);
            imgStanding.setBackgroundColor(Color.BLACK);

            // 배경 버튼을 누르면 현재 화면의 해당 Radio버튼을 선택한다.
            RadioGroup radioGroup = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyEx);
            // The answer group is tagged with the background group's id, and each background child
            // is tagged "index/answer-group-id", the same scheme as part 1.
            radioGroup.setTag(R.id.layoutETSStudyExBg);

            radioGroup.setOnCheckedChangeListener(this);
            final RadioGroup radioBg = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyExBg);
            for (int i = 0; i < radioBg.getChildCount(); i++) {
                radioBg.getChildAt(i).setTag(i + "/" + R.id.layoutETSStudyEx);
                radioBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag[] = view.getTag().toString().split("/");
                        int nCurrentIndex = layoutQuestion.getDisplayedChild();
                        RadioGroup radioEx = (RadioGroup) layoutQuestion.getChildAt(nCurrentIndex).findViewById(Integer.parseInt(tag[1]));
                        radioEx.check(radioEx.getChildAt(Integer.parseInt(tag[0])).getId());
                    }
                });
            }

            // Part 2 에서는 D를 숨기고 클릭 되지 않도록 처리
            radioGroup.getChildAt(3).setClickable(false);
            // Choice index 3 is hidden but kept INVISIBLE, so the layout does not shift. Its
            // background button stays visible but can no longer be clicked, so neither route can
            // select D.
            radioGroup.getChildAt(3).setVisibility(View.INVISIBLE);
            radioBg.getChildAt(3).setClickable(false);

            layoutQuestion.addView(quesPage);

            Message message = new Message();
            message.arg1 = nIndex;
            hPlayQuestion.sendMessageDelayed(message, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = ActivityETSSos.this.getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }
    }

    /**
     * Part3/4 문제를 설정한다.
     *
     * @param nIndex 문제번호
     */
    private void setQuestionLayout_part3_4(int nIndex) {
        // Builds one page per item from sPos to ePos of the group, so the flipper holds the whole
        // group. Each page shows either a speaker or a paragraph image, plus the option texts and
        // any answer already saved. A failure on any page skips the rest of the group and sends
        // the alert14 message.
        try {
            // cleanup java memory.
            System.gc();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View quesPage;
            RadioGroup radioGroup;

            layoutQuestion.setBackgroundColor(Color.BLACK);
            layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            // The loop bounds are read from the item at nIndex on every pass, and the bounds
            // include both ends. For sPos 31 and ePos 33, three pages are added, tagged 31, 32 and
            // 33.
            for (int i = Variable.itemInfo.get(nIndex).stParagraph.sPos; i <= Variable.itemInfo.get(nIndex).stParagraph.ePos; i++) {
                quesPage = inflater.inflate(R.layout.layout_test_study_question, null);
                quesPage.setTag(i);

                LinearLayout layoutImages = (LinearLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen2);
                layoutImages.setVisibility(View.GONE);

                // An item without imgParagraph2 gets the speaker layout with the question text. An
                // item with that image gets the image layout instead, with a smaller speaker
                // picture.
                if(Variable.itemInfo.get(i).stParagraph.imgParagraph2 == null) {
                    RelativeLayout layoutSpeaker = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen3);
                    layoutSpeaker.setVisibility(View.VISIBLE);
                    RelativeLayout layoutParagraph2 = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreenNew);
                    layoutParagraph2.setVisibility(View.GONE);

                    TextView textStanding = (TextView) quesPage.findViewById(R.id.textETSStudyQues2);
                    if(Variable.fontTypeface != null){
                        textStanding.setTypeface(Variable.fontTypeface);
                    }
                    textStanding.setVisibility(View.VISIBLE);
                    // The question text is numbered from 1, so item 31 reads "32. ...".
                    textStanding.setText((i + 1) + ". " + Variable.itemInfo.get(i).stQuestion.question); // 1부터 문제번호 시작이라 1을 더해야함
                    textStanding.setGravity(Gravity.CENTER_HORIZONTAL);
                    textStanding.setTextColor(Color.WHITE);

                    ImageView imgStanding = (ImageView) quesPage.findViewById(R.id.imgETSStudyQuesImg2);
                    imgStanding.setVisibility(View.VISIBLE);
                    imgStanding.setImageResource(R.drawable.cbt_speaker1);
                    imgStanding.setBackgroundColor(Color.BLACK);
                }else{
                    RelativeLayout layoutSpeaker = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreen3);
                    layoutSpeaker.setVisibility(View.GONE);
                    RelativeLayout layoutParagraph2 = (RelativeLayout) quesPage.findViewById(R.id.layoutETSStudyQuesScreenNew);
                    layoutParagraph2.setVisibility(View.VISIBLE);

                    TextView textStanding = (TextView) quesPage.findViewById(R.id.textETSStudyQuesNew);
                    if(Variable.fontTypeface != null){
                        textStanding.setTypeface(Variable.fontTypeface);
                    }
                    textStanding.setVisibility(View.VISIBLE);
                    textStanding.setText((i + 1) + ". " + Variable.itemInfo.get(i).stQuestion.question); // 1부터 문제번호 시작이라 1을 더해야함
                    textStanding.setGravity(Gravity.CENTER_HORIZONTAL);
                    textStanding.setTextColor(Color.WHITE);

                    ImageView imgStanding = (ImageView) quesPage.findViewById(R.id.imgETSStudyQuesImgNewSpeaker);
                    imgStanding.setVisibility(View.VISIBLE);
                    imgStanding.setImageResource(R.drawable.cbt_imgspeaker1);
                    imgStanding.setBackgroundColor(Color.BLACK);

                    ImageView imgParagraph2 = (ImageView) quesPage.findViewById(R.id.imgETSStudyQuesImgNew);
                    // The paragraph image is scaled with the same rule and the same naire trim as
                    // the part 1 photo.
                    Bitmap bitQuestion = BitmapFactory.decodeByteArray(Variable.itemInfo.get(i).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(i).stParagraph.imgParagraph2.length);

                    int naire = (dm.heightPixels - (dm.heightPixels / 13)) / 14;
                    Bitmap resize;
                    if(bitQuestion.getHeight() < bitQuestion.getWidth()){
                        double dRatio = dm.widthPixels / (double)bitQuestion.getWidth();
                        resize = Bitmap.createScaledBitmap(bitQuestion, (int)(bitQuestion.getWidth() * dRatio)-50, (int)(bitQuestion.getHeight() * dRatio)-50, true);
                    }else{
                        double dRatio = (dm.heightPixels / 1.42) / bitQuestion.getHeight();
                        resize = Bitmap.createScaledBitmap(bitQuestion, (int)(bitQuestion.getWidth() * dRatio), (int)(bitQuestion.getHeight() * dRatio) - naire, true);
                    }
                    imgParagraph2.setImageBitmap(resize);
                }

                radioGroup = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyEx);
                // The answer group is changed to wrap its content and is aligned left with 10
                // pixels of side padding, because these choices hold full option sentences.
                radioGroup.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                radioGroup.setGravity(Gravity.LEFT);
                radioGroup.setPadding(10, 0, 10, 0);
                radioGroup.setOnCheckedChangeListener(this);

                // The loop runs over the number of option strings, not the number of buttons. More
                // strings than buttons makes getChildAt return null and throw, which ends the
                // build in the catch. Fewer strings leave the extra buttons with their layout
                // text.
                for (int j = 0; j < Variable.itemInfo.get(i).stQuestion.ex.length; j++) {
                    ((RadioButton) radioGroup.getChildAt(j)).setText(Variable.itemInfo.get(i).stQuestion.ex[j]);
                    if(Variable.fontTypeface != null){
                        ((RadioButton) radioGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
                    }
                }
                // Every button, filled or not, gets 10 more pixels of left padding and no top,
                // right or bottom padding.
                for (int j = 0; j < radioGroup.getChildCount(); j++) {
                    ((RadioButton) radioGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
                    ((RadioButton) radioGroup.getChildAt(j)).setPadding(((RadioButton) radioGroup.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
                }

                RadioGroup radioBg = (RadioGroup) quesPage.findViewById(R.id.layoutETSStudyExBg);

                // The tags here are built from getId() of the groups themselves, which keeps the
                // "index/answer-group-id" format used by part 1.
                radioGroup.setTag(radioBg.getId());
                for (int j = 0; j < radioBg.getChildCount(); j++) {
                    radioBg.getChildAt(j).setTag(j + "/" + radioGroup.getId());
                    radioBg.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[] tag = view.getTag().toString().split("/");
                            // As in part 1, the handler resolves the group inside the page the
                            // flipper shows at click time. Pages that are built but not shown
                            // cannot receive the selection.
                            int displayedChild = layoutQuestion.getDisplayedChild();
                            RadioGroup radioEx = (RadioGroup) layoutQuestion.getChildAt(displayedChild).findViewById(Integer.parseInt(tag[1]));
                            radioEx.check(radioEx.getChildAt(Integer.parseInt(tag[0])).getId());
                        }
                    });
                }

                // A saved answer is restored only when it is present and not "N"; null or "N"
                // leaves the page with nothing selected.
                if (Variable.itemInfo.get(i).userAnswer != null && Variable.itemInfo.get(i).userAnswer.equals("N") == false) {
                    setAnswerOnLayout(radioGroup, radioBg, Variable.itemInfo.get(i).userAnswer);
                }

                layoutQuestion.addView(quesPage);
            }
            // The touch listener is attached only after all pages are added, so it acts on the
            // complete group.
            layoutQuestion.setOnTouchListener(questionTouchListener);

            // The flipper position is read after the rebuild. The number strip gets the group's
            // nIndex and is then coloured for that position.
            int pagePosition = layoutQuestion.getDisplayedChild();
            setQuestionMoveNumber(nIndex, true);
            setQuestionMoveNumberColor(pagePosition);

            // Only one audio message is posted, and it carries nIndex, the group's first item, not
            // the index of each page.
            Message message = new Message();
            message.arg1 = nIndex;
            hPlayQuestion.sendMessageDelayed(message, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = ActivityETSSos.this.getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }
    }

/*
 * Builds the question pages of a study screen inside the layoutQuestion ViewFlipper, reading
 * question data from the shared Variable.itemInfo list indexed by question number.
 * setQuestionLayout_part5 adds one page for a single question, with its numbered text centred
 * above the choices. setQuestionLayout_part6 fills the scrolling paragraph area with text or
 * images taken from the first item of a question range, then adds one choice-only page per item in
 * that range. Each page pairs a choice RadioGroup with a lettered background RadioGroup, and taps
 * on a background child are routed through string tags to the choice group on the page currently
 * shown. setAnswerOnLayout highlights one of four options from an answer letter, and build
 * failures are reported as a message to hShowAlertDialog.
 */

	/**
	 * Adds exactly one page per call, so calling it for several questions stacks pages in call
	 * order.
	 */
	private void setQuestionLayout_part5(int n)
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView  = inflater.inflate(R.layout.layout_test_study_question, null);
			// The tag keeps the question index so a page can be matched back to its
			// Variable.itemInfo entry.
			convertView.setTag(n);
			// Unlike part 6, the flipper fills the parent in both directions because no paragraph
			// sits above it here.
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			//screen2
			LinearLayout screen2 = (LinearLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreen2);
			// Of the three alternative screens in the shared layout, only screen2 is used for
			// these questions.
			screen2.setVisibility(View.VISIBLE);

			//screen3
			RelativeLayout screen3 = (RelativeLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreen3);
			screen3.setVisibility(View.GONE);

			RelativeLayout screenNew = (RelativeLayout) convertView.findViewById(R.id.layoutETSStudyQuesScreenNew);
			screenNew.setVisibility(View.GONE);

			TextView textQuestion = (TextView) convertView.findViewById(R.id.textETSStudyQues);
			if(Variable.fontTypeface != null)
				textQuestion.setTypeface(Variable.fontTypeface);
			textQuestion.setVisibility(View.VISIBLE);
			// Numbering is one-based on screen, so n = 4 shows "5. " followed by the question
			// text.
			textQuestion.setText((n + 1) + ". " + Variable.itemInfo.get(n).stQuestion.question);
			textQuestion.setGravity(Gravity.CENTER);
			textQuestion.setOnTouchListener(questionTouchListener);

			ImageView imgQuestion = (ImageView) convertView.findViewById(R.id.imgETSStudyQuesImg);
			imgQuestion.setVisibility(View.GONE);

			RadioGroup radioEx = (RadioGroup) convertView.findViewById(R.id.layoutETSStudyEx);
			radioEx.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			radioEx.setGravity(Gravity.LEFT);
			radioEx.setPadding(10, 0, 10, 0);
			// The activity itself receives every checked-change event from the choice group.
			radioEx.setOnCheckedChangeListener(this);

			// radioButton에 보기 지정
			for(int i = 0 ; i < Variable.itemInfo.get(n).stQuestion.ex.length ; i ++) {
				((RadioButton)radioEx.getChildAt(i)).setText(Variable.itemInfo.get(n).stQuestion.ex[i]);
				// The typeface is applied only when one has been loaded; otherwise the layout's
				// default font stays.
				if(Variable.fontTypeface != null)
					((RadioButton)radioEx.getChildAt(i)).setTypeface(Variable.fontTypeface);
			}

			// radioButton 여백 설정
			for(int i = 0 ; i < radioEx.getChildCount() ; i ++) {
				((RadioButton)radioEx.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
				((RadioButton)radioEx.getChildAt(i)).setPadding(((RadioButton)radioEx.getChildAt(i)).getPaddingLeft() + 10, 0, 0, 0);
			}

			// ABCD RadioGroup
			RadioGroup radioExBg = (RadioGroup) convertView.findViewById(R.id.layoutETSStudyExBg);
			// The choice group records the id of its lettered background group, linking the two
			// groups on the same page.
			radioEx.setTag(radioExBg.getId());

			// Each background child gets the tag "index/choiceGroupId"; for example, the third
			// child next to a choice group with id 123 is tagged "2/123".
			for(int i = 0 ; i < radioExBg.getChildCount() ; i ++)
			{
				//분석을 위해 태그 추가
				radioExBg.getChildAt(i).setTag(i + "/" + radioEx.getId());

				radioExBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String[] tag = v.getTag().toString().split("/");

						// Every page inflates the same layout, so ids repeat across pages;
						// searching inside the displayed child selects the choice group on the
						// page the user is looking at.
						int pos = layoutQuestion.getDisplayedChild();
						RadioGroup r = (RadioGroup) layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(tag[1]));
						// Checking by the child's id fires onCheckedChanged on this activity, just
						// as a direct tap on the radio button would.
						r.check(r.getChildAt(Integer.parseInt(tag[0])).getId());
					}
				});
			}

			layoutQuestion.addView(convertView);
			layoutQuestion.setOnTouchListener(questionTouchListener);

		}catch(Exception e)
		{
			e.printStackTrace();

			// Any exception while building the page is turned into alert14 and shown through the
			// handler instead of being propagated.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * Subtracting 65 turns the first letter of myAnswer into an index: "A" gives 0 and "C" gives
	 * 2, which highlights the third background and uses the clicked C drawable while the other
	 * three revert. Letters outside A–D match no case and change nothing. An empty string throws
	 * from charAt(0). Both groups must have at least four children.
	 */
	private void setAnswerOnLayout(RadioGroup radioEx, RadioGroup radioBgEx, String myAnswer)
	{
		switch (myAnswer.charAt(0) - 65) {
			case 0:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2_click);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 1:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2_click);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 2:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg_click);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2_click);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2);
				break;
			case 3:
				//선택한 라디오버튼 배경설정
				radioBgEx.getChildAt(0).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(1).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(2).setBackgroundResource(R.drawable.study_ex_bg);
				radioBgEx.getChildAt(3).setBackgroundResource(R.drawable.study_ex_bg_click);

				((RadioButton)radioEx.getChildAt(0)).setButtonDrawable(R.drawable.btn_ex_a2);
				((RadioButton)radioEx.getChildAt(1)).setButtonDrawable(R.drawable.btn_ex_b2);
				((RadioButton)radioEx.getChildAt(2)).setButtonDrawable(R.drawable.btn_ex_c2);
				((RadioButton)radioEx.getChildAt(3)).setButtonDrawable(R.drawable.btn_ex_d2_click);
				break;
		}
	}

	/**
	 * n can be any question of a group, because the paragraph range comes from that item's sPos
	 * and ePos, and all paragraph content is read from the item at sPos.
	 */
	private void setQuestionLayout_part6(int n)
	{
		try
		{
			System.gc();
			int width = modGlobal.getDisplayWidth(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Scrolling back to the top makes each new paragraph start at its beginning; the
			// flipper wraps its height so the answer pages sit below the paragraph.
			layoutParagraph.setBackgroundColor(Color.WHITE);
			layoutParagraph.scrollTo(0, 0);
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			int start_pos = Variable.itemInfo.get(n).stParagraph.sPos;
			int end_pos = Variable.itemInfo.get(n).stParagraph.ePos;

			//들어갈 내용 삽입
			if(Variable.itemInfo.get(start_pos).stParagraph.content1 != null && !Variable.itemInfo.get(start_pos).stParagraph.content1.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent1.equals("T"))
			{
				Log.i("test", "test para1 data : " + Variable.itemInfo.get(start_pos).stParagraph.content1);
				// The direction heads the first paragraph, with separator lines around the
				// content. The loop then rewrites placeholders to absolute question numbers: with
				// start_pos 130 and end_pos 132, "##1##" becomes "__131__", "##2##" becomes
				// "__132__" and "##3##" becomes "__133__", and every "&&" becomes "&".
				String str = Variable.itemInfo.get(start_pos).stParagraph.direction + "\n\n===============================\n";
				str += Variable.itemInfo.get(start_pos).stParagraph.content1;
				str += "\n\n===============================\n";

				//part6 한문제 여러개 문단일때
				for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++)
					str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");

				textParagraph1 = (TextView) findViewById(R.id.textETSSosStudyPara1);
				textParagraph1.setText(str);
				textParagraph1.setTextColor(Color.BLACK);
				textParagraph1.setBackgroundColor(Color.WHITE);
				textParagraph1.setVisibility(View.VISIBLE);
			}else
				textParagraph1.setVisibility(View.GONE);

			// The second paragraph gets the same separators and placeholder rewriting but no
			// direction line.
			if(Variable.itemInfo.get(start_pos).stParagraph.content2 != null && !Variable.itemInfo.get(start_pos).stParagraph.content2.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent2.equals("T"))
			{
				String str = "";
				str += "\n\n===============================\n";
				str += Variable.itemInfo.get(start_pos).stParagraph.content2;
				str += "\n\n===============================\n";

				//part6 한문제 여러개 문단일때
				for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++){
					str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");
				}

				textParagraph2 = (TextView) findViewById(R.id.textETSSosStudyPara2);
				textParagraph2.setText(str);
				textParagraph2.setTextColor(Color.BLACK);
				textParagraph2.setBackgroundColor(Color.WHITE);
				textParagraph2.setVisibility(View.VISIBLE);
			}else
				textParagraph2.setVisibility(View.GONE);

			// The third slot is considered only when toiecstate is 0; otherwise its visibility is
			// left exactly as before.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(start_pos).stParagraph.content3 != null && !Variable.itemInfo.get(start_pos).stParagraph.content3.trim().equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent3.equals("T"))
				{
					String str = "";
					str += "\n\n===============================\n";
					str += Variable.itemInfo.get(start_pos).stParagraph.content3;
					str += "\n\n===============================\n";

					//part6 한문제 여러개 문단일때
					for(int i = start_pos, j = 1 ; i <= end_pos ; i++, j++){
						str = str.replace("##" + j + "##", "__" + (i+1) + "__").replace("&&", "&");
					}

					textParagraph3 = (TextView) findViewById(R.id.textETSSosStudyPara3);
					textParagraph3.setText(str);
					textParagraph3.setTextColor(Color.BLACK);
					textParagraph3.setBackgroundColor(Color.WHITE);
					textParagraph3.setVisibility(View.VISIBLE);
				}else
					textParagraph3.setVisibility(View.GONE);
			}

			// TypeContent1 chooses between text ("T") and image ("P") for slot 1, so at most one
			// of textParagraph1 and imgParagraph1 should show for the same content.
			if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent1.equals("P"))
			{
				//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
				Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph1.length);
				// The image is scaled to the display width and keeps its aspect ratio: with width
				// 720 and a 480×300 bitmap, ratio is 1.5 and new_h is 450. The cast truncates
				// fractional heights.
				float ratio = (float)width / imgBitmap.getWidth();
				int new_h = (int)(imgBitmap.getHeight() * ratio);
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
				imgParagraph1.setVisibility(View.VISIBLE);
			}else
				imgParagraph1.setVisibility(View.GONE);

			if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent2.equals("P"))
			{
				//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
				Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph2.length);
				float ratio = (float)width / imgBitmap.getWidth();
				int new_h = (int)(imgBitmap.getHeight() * ratio);
				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
				imgParagraph2.setVisibility(View.VISIBLE);
			}else
				imgParagraph2.setVisibility(View.GONE);

			// Like the third text slot, the third image is handled only when toiecstate is 0.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3 != null && !Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3.equals("") && Variable.itemInfo.get(start_pos).stParagraph.TypeContent3.equals("P"))
				{
					//가로길이가 화면과 비슷하게 , 세로길이는 비율대로
					Bitmap imgBitmap = BitmapFactory.decodeByteArray(Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(start_pos).stParagraph.imgParagraph3.length);
					float ratio = (float)width / imgBitmap.getWidth();
					int new_h = (int)(imgBitmap.getHeight() * ratio);
					imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(width, new_h));
					imgParagraph3.setBackgroundDrawable(new BitmapDrawable(imgBitmap));
					imgParagraph3.setVisibility(View.VISIBLE);
				}else
					imgParagraph3.setVisibility(View.GONE);
			}

			//버튼설정
			for(int j = start_pos ; j <= end_pos ; j++)
			{
				// One choice page is added per item from start_pos through end_pos inclusive, each
				// tagged with its absolute question index.
				View convertV = inflater.inflate(R.layout.layout_test_study_question, null);
				convertV.setTag(j);

				//screen2
				LinearLayout screen2 = (LinearLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreen2);
				screen2.setVisibility(View.VISIBLE);

				//screen3
				RelativeLayout screen3 = (RelativeLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreen3);
				screen3.setVisibility(View.GONE);

				RelativeLayout screenNew = (RelativeLayout) convertV.findViewById(R.id.layoutETSStudyQuesScreenNew);
				screenNew.setVisibility(View.GONE);

				TextView textQuestion = (TextView) convertV.findViewById(R.id.textETSStudyQues);
				if(Variable.fontTypeface != null)
					textQuestion.setTypeface(Variable.fontTypeface);
				// The question text stays hidden on these pages because the numbered blanks
				// already appear in the paragraph above.
				textQuestion.setVisibility(View.GONE);

				ImageView imgQuestion = (ImageView) convertV.findViewById(R.id.imgETSStudyQuesImg);
				imgQuestion.setVisibility(View.GONE);

				RadioGroup radioEx = (RadioGroup) convertV.findViewById(R.id.layoutETSStudyEx);
				radioEx.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				radioEx.setGravity(Gravity.LEFT);
				radioEx.setPadding(10, 0, 10, 0);
				radioEx.setOnCheckedChangeListener(this);

				// radioButton에 보기 지정
				for(int i = 0 ; i < Variable.itemInfo.get(j).stQuestion.ex.length ; i ++) {
					((RadioButton)radioEx.getChildAt(i)).setText(Variable.itemInfo.get(j).stQuestion.ex[i]);
					// As in part 5, each choice gets its option text, and the typeface only when
					// one is loaded.
					if(Variable.fontTypeface != null)
						((RadioButton)radioEx.getChildAt(i)).setTypeface(Variable.fontTypeface);
				}

				// radioButton 여백 설정
				for(int i = 0 ; i < radioEx.getChildCount() ; i ++) {
					((RadioButton)radioEx.getChildAt(i)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton)radioEx.getChildAt(i)).setPadding(((RadioButton)radioEx.getChildAt(i)).getPaddingLeft() + 10, 0, 0, 0);
				}

				// ABCD RadioGroup
				RadioGroup radioExBg = (RadioGroup) convertV.findViewById(R.id.layoutETSStudyExBg);
				// The same tag scheme as in part 5 links each choice group to its lettered
				// background group.
				radioEx.setTag(radioExBg.getId());

				for(int i = 0 ; i < radioExBg.getChildCount() ; i ++)
				{
					//분석을 위해 태그 추가
					radioExBg.getChildAt(i).setTag(i + "/" + radioEx.getId());

					// Because every page repeats the same ids, the handler resolves the choice
					// group through the displayed child rather than the radioEx captured here.
					radioExBg.getChildAt(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final String[] tag = v.getTag().toString().split("/");

							int pos = layoutQuestion.getDisplayedChild();
							RadioGroup r = (RadioGroup) layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(tag[1]));
							r.check(r.getChildAt(Integer.parseInt(tag[0])).getId());
						}
					});
				}

				// Pages are appended in range order, so the flipper child order follows question
				// order from start_pos.
				layoutQuestion.addView(convertV);

			}
			// The paragraph scroll view shares the question touch listener, so touches on the
			// paragraph are handled like touches on the answer pages.
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutQuestion.setOnTouchListener(questionTouchListener);

			//문제 pos 설정
			int pos = layoutQuestion.getDisplayedChild();
			// The question index n and the flipper's displayed child index pos are passed
			// separately, since the two are not the same number.
			setQuestionMoveNumber(n, true);
			setQuestionMoveNumberColor(pos);

		}catch(Exception e)
		{
			// As in part 5, any failure is reported through alert14 on hShowAlertDialog.
			e.printStackTrace();

			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

/*
 * Shows one reading paragraph with its questions and drives the chained audio for study and
 * review. setQuestionLayout_part7 fills the paragraph's text and image slots and adds one question
 * page per item to a ViewFlipper. Playback goes from a number clip, to an optional per-part intro
 * clip, to paragraph or question audio that is written to a cache file and prepared on
 * mQuesPlayer; each step's completion listener starts the next one. Every step reads the shared
 * Variable.itemInfo list and nItemIndex, and stops early unless IS_ALIVE is true and
 * CURRENT_DISPLAY matches. A per-question countdown moves nItemIndex to the next item in the
 * paragraph, and endStudy sends progress to a server on a worker thread.
 */
	
	/***********************************************************************
	 * method name[setQuestionLayout_part7]:===> 問題エリアを設定する<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> 対象問題番号
	 * @return void:===> <BR>
	 */
	private void setQuestionLayout_part7(int itemNo)
	{
		try {
			// Requests a garbage collection before up to three paragraph bitmaps are decoded.
			System.gc();
			
			int displayWidth = modGlobal.getDisplayWidth(ActivityETSSos.this);
			
			layoutParagraph.setBackgroundColor(0xFFFFFFFF);
			layoutParagraph.scrollTo(0, 0);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// The paragraph covers items sPos through ePos inclusive, and all paragraph content is
			// read from item sPos whatever itemNo is. For example, itemNo 5 in a paragraph
			// spanning 3..6 shows item 3's content and builds pages for 3, 4, 5 and 6.
			int sPos = Variable.itemInfo.get(itemNo).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(itemNo).stParagraph.ePos;
			
			// Paragraph
			if(Variable.itemInfo.get(sPos).stParagraph.content1 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.content1.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("T")) {
				
				// Slot 1 shows text only when content1 is non-empty and its type is "T". The
				// direction text comes first, each part followed by a separator line.
				String content = Variable.itemInfo.get(sPos).stParagraph.direction
								+ "\n\n===============================\n";
				
				content 	  += Variable.itemInfo.get(sPos).stParagraph.content1
								+ "\n\n================================\n";
				
				textParagraph1 = (TextView)findViewById(R.id.textETSSosStudyPara1);
				textParagraph1.setText(content);
				textParagraph1.setTextColor(Color.BLACK);
				textParagraph1.setBackgroundColor(Color.WHITE);
				textParagraph1.setVisibility(View.VISIBLE);
			}else{
				// In the else branches the field is used as it stands, so it must already refer to
				// a view from an earlier lookup.
				textParagraph1.setVisibility(View.GONE);
			}
			
			if(Variable.itemInfo.get(sPos).stParagraph.content2 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.content2.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("T")){
				
				String content = "\n\n================================\n";
				content += Variable.itemInfo.get(sPos).stParagraph.content2
						+ "\n\n================================\n";
				
				textParagraph2 = (TextView)findViewById(R.id.textETSSosStudyPara2);
				textParagraph2.setText(content);
				textParagraph2.setTextColor(Color.BLACK);
				textParagraph2.setBackgroundColor(Color.WHITE);
				textParagraph2.setVisibility(View.VISIBLE);
			}else{
				textParagraph2.setVisibility(View.GONE);
			}
			
			// Slot 3 is only considered when toiecstate is 0. Otherwise textParagraph3 keeps
			// whatever visibility it had before.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(sPos).stParagraph.content3 != null
						&& !Variable.itemInfo.get(sPos).stParagraph.content3.equals("")
						&& Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("T")){
					
					String content = "\n\n================================\n";
					content += Variable.itemInfo.get(sPos).stParagraph.content3
							+ "\n\n================================\n";
					
					textParagraph3 = (TextView)findViewById(R.id.textETSSosStudyPara3);
					textParagraph3.setText(content);
					textParagraph3.setTextColor(Color.BLACK);
					textParagraph3.setBackgroundColor(Color.WHITE);
					textParagraph3.setVisibility(View.VISIBLE);
				}else{
					textParagraph3.setVisibility(View.GONE);
				}
			}
			
			// Slot 1 shows an image only when its type is "P", so for a given slot the text and
			// image checks exclude each other.
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1 != null
				&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.equals("")
				&& Variable.itemInfo.get(sPos).stParagraph.TypeContent1.equals("P")){
				
				Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph1, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph1.length);
				// The image is scaled to the full display width while keeping its aspect ratio.
				// For example, a 540x300 bitmap on a 1080-wide display gives rate 2.0 and height
				// 600. If the bytes cannot be decoded, decodeByteArray returns null, getWidth
				// throws, and the outer catch shows alert14.
				float rate = ((float)displayWidth) / cardImage.getWidth();
				int displayHeight = (int) (cardImage.getHeight() * rate);
				
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
				Drawable cardImageShow =new BitmapDrawable(cardImage);
				imgParagraph1.setBackgroundDrawable(cardImageShow);
				imgParagraph1.setVisibility(View.VISIBLE);
			}else{
				imgParagraph1.setVisibility(View.GONE);
			}
			
			if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2 != null
					&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.equals("")
					&& Variable.itemInfo.get(sPos).stParagraph.TypeContent2.equals("P")){
					
					Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph2, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph2.length);
					float rate = ((float)displayWidth) / cardImage.getWidth();
					int displayHeight = (int) (cardImage.getHeight() * rate);
					
					imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
					Drawable cardImageShow =new BitmapDrawable(cardImage);
					imgParagraph2.setBackgroundDrawable(cardImageShow);
					imgParagraph2.setVisibility(View.VISIBLE);
				}else{
					imgParagraph2.setVisibility(View.GONE);
				}
			
			// As with the text, image slot 3 is handled only when toiecstate is 0.
			if(Variable.userInfo.toiecstate == 0){
				if(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3 != null
						&& !Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.equals("")
						&& Variable.itemInfo.get(sPos).stParagraph.TypeContent3.equals("P")){
						
						Bitmap cardImage=BitmapFactory.decodeByteArray(Variable.itemInfo.get(sPos).stParagraph.imgParagraph3, 0,Variable.itemInfo.get(sPos).stParagraph.imgParagraph3.length);
						float rate = ((float)displayWidth) / cardImage.getWidth();
						int displayHeight = (int) (cardImage.getHeight() * rate);
						
						imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
						Drawable cardImageShow =new BitmapDrawable(cardImage);
						imgParagraph3.setBackgroundDrawable(cardImageShow);
						imgParagraph3.setVisibility(View.VISIBLE);
					}else{
						imgParagraph3.setVisibility(View.GONE);
					}
			}
			
			
			// Builds one page per item in the paragraph, inclusive of ePos. addView appends the
			// pages after any children the flipper already has.
			for (int i = sPos; i <= ePos; i++) {
				View iv = inflater.inflate(R.layout.layout_test_study_question, null);
				iv.setTag(i);
				
				LinearLayout layoutScreen2 = (LinearLayout)iv.findViewById(R.id.layoutETSStudyQuesScreen2);
				// Each page shows screen 2 and hides screen 3 and the new screen.
				layoutScreen2.setVisibility(View.VISIBLE);
				
				RelativeLayout relLayoutScreen3 = (RelativeLayout)iv.findViewById(R.id.layoutETSStudyQuesScreen3);
				relLayoutScreen3.setVisibility(View.GONE);
				
				RelativeLayout relLayoutScreenNew = (RelativeLayout)iv.findViewById(R.id.layoutETSStudyQuesScreenNew);
				relLayoutScreenNew.setVisibility(View.GONE);
				
				// 問題文
				TextView textQuesStudyQues = (TextView)iv.findViewById(R.id.textETSStudyQues);
				if(Variable.fontTypeface != null){
					textQuesStudyQues.setTypeface(Variable.fontTypeface);
				}
				textQuesStudyQues.setVisibility(View.VISIBLE);
				// Items are zero-based, so the label adds one: item 0 is shown as "1. ".
				textQuesStudyQues.setText((i + 1) + ". " + Variable.itemInfo.get(i).stQuestion.question);
				textQuesStudyQues.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				textQuesStudyQues.setPadding(0, 10, 0, 10);
				textQuesStudyQues.setGravity(Gravity.CENTER);
				
				// 問題写真
				ImageView imageQuesStudyImage = (ImageView)iv.findViewById(R.id.imgETSStudyQuesImg);
				imageQuesStudyImage.setVisibility(View.GONE);
				
				
				// 選択肢
				RadioGroup group = (RadioGroup)iv.findViewById(R.id.layoutETSStudyEx);
				group.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				group.setGravity(Gravity.LEFT);
				group.setPadding(10, 0, 10, 0);
				group.setOnCheckedChangeListener(this);
				
				// Fills the first ex.length buttons with the choice texts. The group must have at
				// least that many children, or the RadioButton cast fails and the outer catch
				// shows alert14.
				for (int j = 0; j < Variable.itemInfo.get(i).stQuestion.ex.length; j++) {
					((RadioButton)group.getChildAt(j)).setText(Variable.itemInfo.get(i).stQuestion.ex[j]);
					if(Variable.fontTypeface != null){
						((RadioButton)group.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}
				}
				// Applies vertical centring and 10 extra left padding to every button, including
				// any that got no choice text.
				for(int j = 0; j < group.getChildCount(); j ++){
					((RadioButton)group.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL); 
					((RadioButton)group.getChildAt(j)).setPadding (((RadioButton)group.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}
				
				// A second group of clickable backgrounds sits alongside the choice group. The
				// choice group's tag stores this group's id.
				RadioGroup groupBg = (RadioGroup)iv.findViewById(R.id.layoutETSStudyExBg);
				
				group.setTag(groupBg.getId());
				for (int j = 0; j < groupBg.getChildCount(); j++) {
					// タグ: "選択肢番号/選択肢グループID"
					groupBg.getChildAt(j).setTag(j + "/" + group.getId());
					// Each background carries the tag "choiceIndex/choiceGroupId", so tapping
					// background 2 checks choice button 2.
					groupBg.getChildAt(j).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String[] strTag = v.getTag().toString().split("/");
							int pos = -1;							// 現在問題IDのPosition
							
							// Looks the group up on the currently displayed page rather than
							// through iv. Every page reuses the same view ids, so the page must be
							// picked first.
							pos = layoutQuestion.getDisplayedChild();
							RadioGroup group = (RadioGroup)layoutQuestion.getChildAt(pos).findViewById(Integer.parseInt(strTag[1]));
							// Checking the button triggers this activity's onCheckedChanged,
							// exactly as a direct tap on the button would.
							group.check(group.getChildAt(Integer.parseInt(strTag[0])).getId());
						}
					});
				}
				
				layoutQuestion.addView(iv);
			}
			
			// The same touch listener goes on both the paragraph and the question area, so touches
			// in either area reach it.
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutQuestion.setOnTouchListener(questionTouchListener);
			
			// The displayed-child index, not itemNo, is what the colour update receives; the
			// number update receives itemNo.
			int nIndex = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(itemNo, true);
			setQuestionMoveNumberColor(nIndex);
			
		} catch (Exception e) {
			e.printStackTrace();

			// Any failure while building the layout shows alert14 through the handler and leaves
			// the method.
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
			return;
		}
	}
	
	/***********************************************************************
	 * method name[playQuestion]:===> 問題再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> 問題番号。0～
	 * @return void:===> <BR>
	 */
	private void playQuestion(int itemNo) {
		// Starts only when the activity is alive and the display number is 7.
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != 7) {
			return;
		}
		// 段落の先頭問題から再生する
		itemNo = Variable.itemInfo.get(itemNo).stParagraph.sPos;
		// itemNo was just replaced by the paragraph's sPos, so playback always starts at the first
		// question. The part must be a numeric string, or parseInt throws out of this method.
		Message msg = new Message();
		switch (Integer.parseInt(Variable.itemInfo.get(itemNo).part)) {
		// Parts 1 and 2 hand the item straight to the question-number handler.
		case 1:
		case 2:
			msg.arg1 = itemNo;
			hPlayQuestionNoAudio.sendMessage(msg);
			break;
		// Parts 3 and 4 first start one of the wait timers, chosen by whether the item has an
		// image, and then send the item to the paragraph handler.
		case 3:
		case 4:
			msg.arg1 = itemNo;
			if(Variable.itemInfo.get(itemNo).stQuestion.image == null){
				// 写真問題ではない場合
				speakerTimer.start();
			}else{
				imgspeakerTimer.start();
			}
			
			
			hPlayParagraphNoAudio.sendMessage(msg);
			break;
		// Any other part number plays nothing.
		default:
			break;
		}
	}
	
	/**************************************************************************
	 * method name[playParagraphNo]:===> 番号音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> アイテム番号
	 * @return void:===> <BR>
	 **************************************************************************/
	private void playParagraphNo(int itemNo){
		
		if(!IS_ALIVE){
			return;
		}
		
		// Releases the previous clip so only one number clip exists at a time.
		if (mPlayer != null) {
			mPlayer.release();
		}
		
		// The completion callback reads this field rather than the parameter, so a later call that
		// changes nItemIndex also changes where the chain continues.
		nItemIndex = itemNo;
		
		// The number clip is indexed by item index; item 4 plays numberAudioId[4].
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.numberAudioId[itemNo]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				if(CURRENT_DISPLAY != 7){
					return;
				}
				
				// For part 3 the chain is number, then intro clip, then paragraph audio. Part 4
				// skips the intro and goes straight to paragraph audio.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 3:
					playQuestionFile(nItemIndex);
					break;
				case 4:
					playParagraphData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playParagraphData]:===> 段落内容音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> アイテム番号
	 * @param displayNo:===> 対象問題表示種類
	 * @return void:===> <BR>
	 */
	private void playParagraphData(int nNoIndex, int displayNo) {
		
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != displayNo) {
			return;
		}
		
		try {
			// Each call creates a new uniquely named file in the cache directory; the prefix
			// carries the item index.
			File temp = File.createTempFile("temp_p" + nNoIndex, ".mp3", getCacheDir());
			
			// deleteOnExit is only a fallback; the file is deleted once the player holds its
			// descriptor.
			temp.deleteOnExit();
			
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.itemInfo.get(nNoIndex).stParagraph.audioParagraph);
			fos.close();
			
			// The stream stays open until setDataSource has taken its descriptor.
			FileInputStream mFile = new FileInputStream(temp);
			
			// The shared mQuesPlayer is reset before it gets a new source. It must be created
			// before this method runs.
			mQuesPlayer.reset();
			// With display 7 the paragraph completion listener is used; any other display number
			// uses the review listeners.
			if(CURRENT_DISPLAY == 7){
				mQuesPlayer.setOnPreparedListener(quesStudyPreparedListener);
				mQuesPlayer.setOnCompletionListener(paraCompleteListener);
			}else{
				mQuesPlayer.setOnPreparedListener(quesReviewPreparedListener);
				mQuesPlayer.setOnCompletionListener(reviewCompleteListener);
			}
			try {
				mQuesPlayer.setDataSource(mFile.getFD());
			} finally {
				mFile.close();
				temp.delete();
			}
			// prepare() is synchronous. Nothing here calls start(); what follows preparation is up
			// to the prepared listener set above.
			mQuesPlayer.prepare();
			
		} catch (Exception e) {
			// File or player errors are logged under a playQuestionSound tag and the chain stops
			// here.
			e.printStackTrace();
			YBMLog.i(ActivityETSSos.this, "ActivityETSSos playQuestionSound()", "test Exception : " + e.getMessage());
		}
	}
	
	/**************************************************************************
	 * method name[playQuestionNo]:===> 番号音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param itemNo:===> アイテム番号
	 * @return void:===> <BR>
	 **************************************************************************/
	private void playQuestionNo(int itemNo){
		
		// Same alive and display-7 gate as playQuestion.
		if(!IS_ALIVE
				|| CURRENT_DISPLAY != 7){
			return;
		}
		
		if(mPlayer != null){
			mPlayer.release();
		}
		
		// Part 1 starts no wait timer. Parts 2 to 4 start the speaker timer, or the image timer
		// when the item has an image.
		switch (Integer.parseInt(Variable.itemInfo.get(itemNo).part)) {
		case 1:
			break;
		case 2:
		case 3:
		case 4:
			if(Variable.itemInfo.get(itemNo).stQuestion.image == null){
				// 写真問題ではない場合
				speakerTimer.start();
			}else{
				imgspeakerTimer.start();
			}
			break;
		}
		
		nItemIndex = itemNo;
		
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.numberAudioId[itemNo]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				
				// Part 1 goes through the intro clip before the question audio; parts 2 to 4 go
				// straight to the question audio. The display check is left to playQuestionData.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 1:
					playQuestionFile(nItemIndex);
					break;
				case 2:
					playQuestionData(nItemIndex, 7);
					break;
				case 3:
				case 4:
					playQuestionData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playQuestionFile]:===> 問題ファイル音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> 問題番号INDEX
	 * @return void:===> <BR>
	 */
	private void playQuestionFile(int nNoIndex) {
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != 7) {
			return;
		}
		
		if (mPlayer != null) {
			mPlayer.release();
		}
		
		nItemIndex = nNoIndex;
		
		// The intro clip is chosen by part number minus one: part 1 uses questionAudioId[0] and
		// part 4 uses questionAudioId[3].
		mPlayer = MediaPlayer.create(ActivityETSSos.this, Variable.questionAudioId[(Integer.parseInt(Variable.itemInfo.get(nNoIndex).part) - 1)]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp) {
				
				// After the intro, parts 1 and 2 continue with question audio and parts 3 and 4
				// with paragraph audio.
				switch (Integer.parseInt(Variable.itemInfo.get(nItemIndex).part)) {
				case 1:
				case 2:
					playQuestionData(nItemIndex, 7);
					break;
				case 3:
				case 4:
					playParagraphData(nItemIndex, 7);
					break;
				default:
					break;
				}
			}
		});
		mPlayer.start();
	}
	
	/***********************************************************************
	 * method name[playQuestionData]:===> 問題内容音声再生<BR>
	 * 一　説[]:===> <BR>
	 * @param nNoIndex:===> アイテム番号
	 * @param displayNo:===> 対象問題表示種類
	 * @return void:===> <BR>
	 */
	private void playQuestionData(int nNoIndex, int displayNo) {
		
		if (!IS_ALIVE
				|| CURRENT_DISPLAY != displayNo) {
			return;
		}
		
		try {
			// Works like playParagraphData but writes the item's question audio, under a different
			// file prefix.
			File temp = File.createTempFile("temp_i" + nNoIndex, ".mp3", getCacheDir());
			
			temp.deleteOnExit();
			
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.itemInfo.get(nNoIndex).stQuestion.audio);
			fos.close();
			
			FileInputStream mFile = new FileInputStream(temp);
			
			mQuesPlayer.reset();
			// In study display the question completion listener is used instead of the paragraph
			// one.
			if(CURRENT_DISPLAY == 7){
				mQuesPlayer.setOnPreparedListener(quesStudyPreparedListener);
				mQuesPlayer.setOnCompletionListener(quesCompleteListener);
			}else{
				mQuesPlayer.setOnPreparedListener(quesReviewPreparedListener);
				mQuesPlayer.setOnCompletionListener(reviewCompleteListener);
			}
			try {
				mQuesPlayer.setDataSource(mFile.getFD());
			} finally {
				mFile.close();
				temp.delete();
			}
			mQuesPlayer.prepare();
			
		} catch (Exception e) {
			e.printStackTrace();
			YBMLog.i(ActivityETSSos.this, "ActivityETSSos playQuestionSound()", "test Exception : " + e.getMessage());
		}
	}
	
	/***********************************************************************
	 * method name[startTimerLC]:===> 問題毎のタイマーを起動する<BR>
	 * 一　説[]:===> <BR>
	 * @param nTimes:===> 設定時間(ミリ秒)
	 * @return void:===> <BR>
	 */
	private void startTimerLC(long nTimes) {
		// Adds one second to the requested time. For nTimes 30000 the timer runs 31000 ms with 100
		// ms ticks, and leftTime = millsec - 1000 starts near 30000. During the extra second
		// leftTime can go below zero.
		final long nLeftTimes = nTimes + 1000;
		
		// Each call replaces the field reference; this method does not cancel a timer the field
		// held before.
		testTimer_lc = new CountDownTimer(nLeftTimes, 100) {
			@Override
			public void onTick(long millsec) {
				if (IS_ALIVE) {
					
					// 経過時間を保存
					leftTime = millsec - 1000;
				}
			}

			@Override
			public void onFinish() {
				// At the end, any running wait timers are cancelled and their onFinish is called
				// directly, so their end-of-wait work runs now.
				if (IS_ALIVE) {
					
					if(speakerTimer != null){
						speakerTimer.cancel();
						speakerTimer.onFinish();
					}
					
					if(imgspeakerTimer != null){
						imgspeakerTimer.cancel();
						imgspeakerTimer.onFinish();
					}
					
					// -1 matches the field's initial value, meaning no countdown is running.
					leftTime = -1;
					
					// 段落内の次の問題へ
					if(nItemIndex < Variable.itemInfo.get(nItemIndex).stParagraph.ePos){
						// Moves on only while below ePos. In a paragraph spanning 3..6, index 4
						// moves to 5 and is sent to the question-number handler; index 6 stops.
						nItemIndex++;
						Message msg = new Message();
						msg.arg1 = nItemIndex;
						hPlayQuestionNoAudio.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only when getUnAnsweredQuestionIndex gives -1, and false for any real index.
	 */
	private boolean checkEndStudy() {
		int endPos = getUnAnsweredQuestionIndex();
		
		if (endPos == -1) {
			return true;
		} else {
			return false;
		}
	}
	/**************************************************************************
	 * method name[endStudy]:===> 学習進捗をサーバへ送信する<BR>
	 * 一　説[]:===> [終了学习]の場合<BR>
	 * @param:===> <BR>
	 * @return void:===> <BR>
	 **************************************************************************/
	private void endStudy(){
		message = "";
		try {
			ConnectivityManager conMag = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a network the call is skipped and alert4 is shown instead.
			if(modGlobal.isAvailableNetwork(conMag)){
				// The worker sends the exam id, the access key and the current nItemIndex as
				// reviewno, then passes the response to modXML.checkRecvXML and stores the result
				// in message.
				Thread mThread =  new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							WebUtil 		wUtil = new WebUtil();
							// The exam is picked through the current Variable.nTestIndex and
							// nTestItemIndex, so both must point to valid entries.
							wUtil.setFactor("applyexamid",Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
							wUtil.setFactor("akey", Variable.examCommInfo.accessKey);
							wUtil.setFactor_End("reviewno", String.valueOf(nItemIndex));

							String origin = wUtil.getStream("https://www.app.example/toeic/mobile/study/progress_chg.asp");

							message = modXML.checkRecvXML(origin);
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				mThread.start();
				
				try{
					// message is read once the worker has finished, so a non-empty result is
					// shown in the dialog.
					mThread.join();
					if(!message.equals("")){
						showInfoDialog(message);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				showInfoDialog(getString(R.string.alert4));
			}
		} catch (Exception e) {
			
			// Any failure while setting up the request shows alert20 through the alert handler.
			Message msg = new Message();
			msg.obj = getString(R.string.alert20);
			hShowAlertDialog.sendMessage(msg);
		}
	}

/*
 * Builds and drives a review screen over the items in Variable.itemInfo, using the ViewFlipper
 * layoutReview to hold question, script and explanation pages for the current item or its whole
 * paragraph range (sPos..ePos). displayReview is the entry point: it records nItemIndex, empties
 * the flipper, calls the builder for the item's numeric part, then shows the child for the item's
 * offset in its paragraph and sets the arrow backgrounds. Each builder inflates pages, gives their
 * scroll views the shared questionTouchListener and rebinds the three tab buttons, whose handlers
 * call setAnimation, then setMoveType, then setDisplayedChild. showBottomRemote and
 * hideBottomRemote toggle a bottom panel, moving the send button's listener off and back on, with
 * bSend tracking which state is current. Exceptions in the builders and in displayReview become an
 * alert14 message posted to hShowAlertDialog.
 */

	/**
	 * The wait dialog is shown before the network check, and the upload task gets the first index
	 * of the item's paragraph, not itemIndex itself; without a network the task is not started.
	 */
	private void startUploadAnswer(int itemIndex){
		String stMsg = getString(R.string.alert95);
		eSLSUtil.loadWaitDlg(this, "", stMsg);
		//----------------------------------------
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		
		if(modGlobal.isAvailableNetwork(conMgr)){
			new ThreadAnwerUpload(Variable.itemInfo.get(itemIndex).stParagraph.sPos).execute();
		}
	}
	
	/**
	 * endStudy runs only when checkEndStudy returns true, but display(10) is called in both cases.
	 */
	private void showReviewPage() {
		boolean bEnd = checkEndStudy();
		if (bEnd) {
			endStudy();
		}
		display(10);
	}

	/**
	 * The send button's listener is cleared so it does nothing while the panel is open;
	 * hideBottomRemote puts it back.
	 */
	private void showBottomRemote() {
		btnSend.setOnClickListener(null);

		if (speakerTimer != null) {
			// cancel alone does not run a CountDownTimer's onFinish, so it is called directly to
			// run the finish step at once.
			speakerTimer.cancel();
			speakerTimer.onFinish();
		}
		if (imgspeakerTimer != null) {
			imgspeakerTimer.cancel();
			imgspeakerTimer.onFinish();
		}

		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
		}

		if (mQuesPlayer != null) {
			if (mQuesPlayer.isPlaying())
				mQuesPlayer.stop();
		}

		// The prev button looks enabled only when sPos is at least 1: sPos 1 gives 0 > -1, so it
		// is enabled, and sPos 0 gives -1, so it is disabled.
		if (Variable.itemInfo.get(nItemIndex).stParagraph.sPos - 1 > -1) {
			findViewById(R.id.remote_prev_button).setBackgroundResource(
					R.drawable.selector_btn_ets_sos_bottom_prev);
		} else {
			findViewById(R.id.remote_prev_button).setBackgroundResource(
					R.drawable.btn_bottom_prev_disable);
		}

		findViewById(R.id.block1).setVisibility(View.VISIBLE);
		findViewById(R.id.block2).setVisibility(View.VISIBLE);
		findViewById(R.id.sos_bottom_remote_layout).setVisibility(View.VISIBLE);
		bSend = true;

		findViewById(R.id.sos_bottom_remote_scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.sos_bottom_remote_scroll).setOnTouchListener(
				questionTouchListener);
	}

	private void hideBottomRemote() {
		findViewById(R.id.block1).setVisibility(View.GONE);
		findViewById(R.id.block2).setVisibility(View.GONE);
		findViewById(R.id.sos_bottom_remote_layout).setVisibility(View.GONE);
		bSend = false;

		findViewById(R.id.sos_bottom_remote_scroll).setVisibility(View.GONE);
		findViewById(R.id.sos_bottom_remote_scroll).setOnTouchListener(null);

		// The listener is restored last, after the panel and its touch handling are removed.
		btnSend.setOnClickListener(this);
	}

	// review 페이지 설정
	private void displayReview(int itemIndex) {
		try {
			
			// The sync task takes the paragraph's first index and is started before the pages are
			// rebuilt.
			new SyncReviewThread(Variable.itemInfo.get(itemIndex).stParagraph.sPos).execute();
			
			nItemIndex = itemIndex;

			// part is a string; a non-numeric value throws here and ends in the catch branch's
			// alert.
			int nPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);

			bReviewAudioPause = false;
			bReviewAudioPlay = false;

			layoutTitle.setVisibility(View.VISIBLE);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText("Part " + nPart + " (" + (itemIndex + 1) + "/"
					+ Variable.itemInfo.size() + ")");

			
			btnSend.setVisibility(View.GONE);
			if (IS_STUDY) {
				btnAnswer.setVisibility(View.GONE);
			} else {
				btnAnswer.setVisibility(View.VISIBLE);
			}
			btnReturn.setVisibility(View.GONE);

			// Pending message 0 is dropped so the audio progress handler does not keep updating
			// pages that are about to be removed.
			hDrawAudioProgress.removeMessages(0);

			if (mQuesPlayer.isPlaying())
				mQuesPlayer.stop();

			// Old pages are removed before a builder adds new ones, because child indices for the
			// new set are counted from zero.
			if (layoutReview != null) {
				if (layoutReview.getChildCount() > 0)
					layoutReview.removeAllViews();
			}
			System.gc();

			// For a section other than "0001", or for part "0002", the script button gets the
			// "none" background; the question and explanation backgrounds are the same in both
			// branches.
			if (!Variable.itemInfo.get(nItemIndex).section.equals("0001")
					|| Variable.itemInfo.get(nItemIndex).part.trim().equals("0002")) {
				btnMoveQuestion
						.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
				btnMoveScript
						.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
				btnMoveExplanation
						.setBackgroundResource(R.drawable.btn_ets_sos_expl);
			} else {
				btnMoveQuestion
						.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
				btnMoveScript
						.setBackgroundResource(R.drawable.btn_ets_sos_script);
				btnMoveExplanation
						.setBackgroundResource(R.drawable.btn_ets_sos_expl);
			}

			// Parts 3, 4, 6 and 7 show the question-number strip. A part outside 1 to 7 adds no
			// pages, so the offset step below is skipped.
			switch (nPart) {
			case 1:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part1(nItemIndex);
				break;
			case 2:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part2(nItemIndex);
				break;
			case 3:
			case 4:
				layoutQuesNo.setVisibility(View.VISIBLE);
				setReviewLayout_part3_4(nItemIndex);
				break;
			case 5:
				layoutQuesNo.setVisibility(View.GONE);
				setReviewLayout_part5(nItemIndex);
				break;
			case 6:
			case 7:
				layoutQuesNo.setVisibility(View.VISIBLE);
				setReviewLayout_part6_7(nItemIndex);
				break;
			}

			if (layoutReview != null) {
				if (layoutReview.getChildCount() > 0) {
					int offset = 0;

					// offset is the item's position inside its paragraph. For example, itemIndex
					// 12 with sPos 10 gives 2, and with 3 views per question the flipper shows
					// child 6, the first page of that question's block.
					offset = itemIndex - Variable.itemInfo.get(itemIndex).stParagraph.sPos;
					setQuestionMoveNumberColor(offset);

					layoutReview.setDisplayedChild(offset * getCountViewByPart(itemIndex));
				}
			}

			// ePos - nItemIndex < 1 means the item is at or past the paragraph's end; for example,
			// ePos 12 at index 12 gives 0, and both arrows are shown as disabled.
			if (Variable.itemInfo.get(itemIndex).stParagraph.ePos
					- nItemIndex < 1) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
			} else if (itemIndex == nItemIndex) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
			} else if (itemIndex == Variable.itemInfo.get(itemIndex).stParagraph.ePos) {
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
			} else {
				btnMovePrevArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
				btnMoveNextArrow
						.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
			}
		} catch (Exception e) {
			// Errors are sent through the handler instead of being shown directly from this
			// method.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * A move to a higher child slides the new page in from the right; a move to a lower child
	 * slides it in from the left. Callers run this before setDisplayedChild so that the change
	 * uses these animations.
	 */
	private void setAnimation(int cIdx, int toIdx) {
		if (cIdx < toIdx) {
			if (CURRENT_DISPLAY == 7) {
				layoutQuestion.setInAnimation(this, R.anim.push_right_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
			} else {
				layoutReview.setInAnimation(this, R.anim.push_right_in);
				layoutReview.setOutAnimation(this, R.anim.push_left_out);
			}
		} else {
			if (CURRENT_DISPLAY == 7) {
				layoutQuestion.setInAnimation(this, R.anim.push_left_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
			} else {
				layoutReview.setInAnimation(this, R.anim.push_left_in);
				layoutReview.setOutAnimation(this, R.anim.push_right_out);
			}
		}
	}
	

	/**
	 * This lays out three pages at children 0, 1 and 2, tagged 1, 2 and 3, and each tab handler
	 * jumps to its fixed child unless that child is already shown.
	 */
	private void setReviewLayout_part1(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1, v2;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, false);
			// progressQuestion refers to the first page's progress bar, not the second question
			// page's.
			progressQuestion = (ProgressBar) v
					.findViewById(R.id.progressETSSosReiewSound);

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v1.setTag(2);
			// Only the flags passed to setLayoutReviewQues tell this page apart from the first
			// one.
			setLayoutReviewQues(v1, itemIndex, false, true);

			layoutReview.addView(v1);

			v2 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v2.setTag(3);
			setLayoutReviewExpl(v2, itemIndex, false);

			layoutReview.addView(v2);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v2
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			// Each tab handler rebinds on every rebuild, which replaces the handlers that an
			// earlier part's layout set.
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 2) {
						setAnimation(cIdx, 2);
						setMoveType(2);
						layoutReview.setDisplayedChild(2);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * There are two pages, the question at child 0 and the explanation at child 1, so the
	 * explanation tab targets child 1 instead of 2.
	 */
	private void setReviewLayout_part2(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, true);
			progressQuestion = (ProgressBar) v
					.findViewById(R.id.progressETSSosReiewSound);

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v1.setTag(3);
			setLayoutReviewExpl(v1, itemIndex, false);

			layoutReview.addView(v1);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			// Part 2 has no script page, so its tab is given no action.
			btnMoveScript.setOnClickListener(null);

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * This adds three pages for every question from sPos to ePos, so each question's pages form
	 * one consecutive block in the flipper.
	 */
	private void setReviewLayout_part3_4(int itemIndex) {
		try {
			LayoutInflater layoutInflater;
			View v, v1, v2;

			int sPos = Variable.itemInfo.get(itemIndex).stParagraph.sPos;
			int ePos = Variable.itemInfo.get(itemIndex).stParagraph.ePos;

			// The local sPos copy is advanced here; the paragraph's own sPos and ePos are only
			// read.
			for (; sPos <= ePos; sPos++) {
				layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
						null);
				v.setTag(1);
				setLayoutReviewQues(v, sPos, false, true);
				// This is reassigned on every pass, so it ends up pointing at the last question's
				// progress bar.
				progressQuestion = (ProgressBar) v
						.findViewById(R.id.progressETSSosReiewSound);

				layoutReview.addView(v);

				v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
						null);
				v1.setTag(2);
				setLayoutReviewQues(v1, sPos, true, false);

				layoutReview.addView(v1);

				v2 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
						null);
				v2.setTag(3);
				setLayoutReviewExpl(v2, sPos, true);

				layoutReview.addView(v2);

				((ScrollView) v.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);

				((ScrollView) v1.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);

				((ScrollView) v2.findViewById(R.id.scrollETSSosReviewQues))
						.setOnTouchListener(questionTouchListener);
			}

			// The number strip starts highlighted at 0; displayReview later recolours it with the
			// real offset.
			setQuestionMoveNumber(itemIndex, true);
			setQuestionMoveNumberColor(0);

			// each question owns a block of views; jump within the current block
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 0) {
						// Integer division rounds down to the start of the current block. For
						// example, cIdx 7 with 3 per block gives 7 / 3 * 3 = 6.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});

			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 1) {
						// For example, cIdx 6 gives 6 / 3 * 3 + 1 = 7, the script page of the same
						// question.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage + 1;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();
					int cntPerOnePage = getCountViewByPart(nItemIndex);

					if (cIdx != 2) {
						// For example, cIdx 4 gives 3 + 2 = 5, the explanation page of the second
						// block.
						int calIdx = cIdx / cntPerOnePage * cntPerOnePage + 2;
						if (cIdx != calIdx) {
							setAnimation(cIdx, calIdx);
							setMoveType(calIdx);
							layoutReview.setDisplayedChild(calIdx);
						}
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

	/**
	 * This has the same two-page layout as part 2, but progressQuestion is cleared, so it does not
	 * keep a progress bar from a previous item's pages.
	 */
	private void setReviewLayout_part5(int itemIndex) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View v, v1;
			v = layoutInflater.inflate(R.layout.layout_test_sos_review_ques,
					null);
			v.setTag(1);
			setLayoutReviewQues(v, itemIndex, false, true);
			progressQuestion = null;

			layoutReview.addView(v);

			v1 = layoutInflater.inflate(R.layout.layout_test_sos_review_expl,
					null);
			v1.setTag(3);
			setLayoutReviewExpl(v1, itemIndex, false);

			layoutReview.addView(v1);

			((ScrollView) v
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);
			((ScrollView) v1
					.findViewById(R.id.scrollETSSosReviewQues))
					.setOnTouchListener(questionTouchListener);

			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 0) {
						setAnimation(cIdx, 0);
						setMoveType(0);
						layoutReview.setDisplayedChild(0);
					}
				}
			});

			// Part 5 has no script page either, so its tab listener is removed.
			btnMoveScript.setOnClickListener(null);

			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int cIdx = layoutReview.getDisplayedChild();

					if (cIdx != 1) {
						setAnimation(cIdx, 1);
						setMoveType(1);
						layoutReview.setDisplayedChild(1);
					}
				}
			});
		} catch (Exception e) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(msg);
		}
	}

/*
 * Builds the review pages for a group of test items held in Variable.itemInfo, and shows them in a
 * ViewFlipper. For a passage group (parts 6 and 7), setReviewLayout_part6_7 walks every item that
 * shares the paragraph. For each item it inflates a question page, which setLayoutReviewQues
 * fills, and an explanation page. It then wires buttons that jump between the two pages of the
 * item on screen. setLayoutReviewQues sizes the question images from dm and shows audio controls
 * for section "0001". It also renders the paragraph images and texts, with blank markers turned
 * into question numbers, plus the choices, the user's pick and the correct answer. Any failure in
 * either method posts the alert14 string to hShowAlertDialog, so a broken item yields an alert
 * instead of a crash.
 */


	/**
	 * Adds two flipper pages for each item index from sPos to ePos of the paragraph that owns
	 * nStartPos, inclusive. For sPos 10 and ePos 12, six children are added: item 10 at positions
	 * 0 and 1, item 11 at 2 and 3, and item 12 at 4 and 5. The question page is always at the even
	 * position and the explanation page at the odd one.
	 */
	private void setReviewLayout_part6_7(int nStartPos) {
		try {
			
			int StartViewPos = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
			int EndViewPos = Variable.itemInfo.get(nStartPos).stParagraph.ePos;
			
			for (int i = StartViewPos; i <= EndViewPos; i++) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// question layout
				View vQues = vi.inflate(R.layout.layout_test_sos_review_ques, null);
				// The tag is set before filling because setLayoutReviewQues reads v.getTag() for
				// parts 3 and 4; tag 1 marks a question page and tag 3 an explanation page.
				vQues.setTag(1);
				// Both flags are true, so the paragraph block and the question with its choices
				// are both rendered on this page.
				setLayoutReviewQues(vQues, i, true, true);
				progressQuestion = null;
				layoutReview.addView(vQues);
				
				// explanation layout
				View vExpl = vi.inflate(R.layout.layout_test_sos_review_expl, null);
				vExpl.setTag(3);
				setLayoutReviewExpl(vExpl, i, true);
				layoutReview.addView(vExpl);
				
				// Both pages are looked up by the same id, so the explanation layout must also
				// contain a ScrollView with id scrollETSSosReviewQues; a null lookup throws here
				// and lands in the catch.
				ScrollView scrollQues = (ScrollView)vQues.findViewById(R.id.scrollETSSosReviewQues);
				scrollQues.setOnTouchListener(questionTouchListener);
				ScrollView scrollExpl = (ScrollView)vExpl.findViewById(R.id.scrollETSSosReviewQues);
				scrollExpl.setOnTouchListener(questionTouchListener);
			}
			
			setQuestionMoveNumber(nStartPos, true);
			setQuestionMoveNumberColor(0);
			
			// item move layout buttons
			btnMoveQuestion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index of the page on screen is also the base for computing the target
					// page.
					int nDisplayedPos = layoutReview.getDisplayedChild();
					int nCount = getCountViewByPart(nItemIndex);
					if (nDisplayedPos == 0)
						return;
					// Integer division rounds down to the first page of the current item's group;
					// with nCount 2, page 5 gives (5/2)*2 = 4. nCount must be non-zero, since this
					// handler runs outside the method's try.
					int nMovePos = (nDisplayedPos / nCount) * nCount;
					if (nDisplayedPos != nMovePos) {
						// Animation and move type are set from the old and new positions before
						// the flipper switches, so they apply to this change.
						setAnimation(nDisplayedPos, nMovePos);
						setMoveType(nMovePos);
						layoutReview.setDisplayedChild(nMovePos);
					}
				}
			});
			
			btnMoveScript.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				}
			});
			
			btnMoveExplanation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nDisplayedPos = layoutReview.getDisplayedChild();
					int nCount = getCountViewByPart(nItemIndex);
					// Position 1 is already the explanation page of the first item, so nothing
					// moves.
					if (nDisplayedPos == 1)
						return;
					// The +1 selects the second page of the group; with nCount 2, page 4 gives
					// (4/2)*2+1 = 5, while page 5 already equals its target and is left alone.
					int nMovePos = (nDisplayedPos / nCount) * nCount + 1;
					if (nDisplayedPos != nMovePos) {
						setAnimation(nDisplayedPos, nMovePos);
						setMoveType(nMovePos);
						layoutReview.setDisplayedChild(nMovePos);
					}
				}
			});
		} catch (Exception e) {
			// This local shadows the message field; obj carries the alert text that the handler
			// shows.
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
		}
	}


	/**
	 * Fills one inflated page v for the item at index nStartPos. isFlipper decides whether the
	 * shared paragraph block is shown. bSetQuestion decides whether the numbered question and its
	 * four choices are shown or hidden. Any exception, including a bad part number or a failed
	 * decode, is caught and reported through hShowAlertDialog.
	 */
	private void setLayoutReviewQues(View v, int nStartPos, boolean isFlipper, boolean bSetQuestion) {
		try {
			System.gc();
			
			// Paragraph images are scaled to this width, while question images use dm.widthPixels.
			int width = modGlobal.getDisplayWidth(this);
			
			ImageView imgQues = (ImageView)v.findViewById(R.id.imgETSSosReviewQuesImg);
			
			// The part is parsed as an int, so a non-numeric part throws and ends in the alert;
			// parts 6 and 7 never show a question image here.
			if(Integer.parseInt(Variable.itemInfo.get(nStartPos).part) != 6 && (Integer.parseInt(Variable.itemInfo.get(nStartPos).part) != 7))
			{
				if(Variable.itemInfo.get(nStartPos).stQuestion.image != null) {
					
					if(Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 1)
					{
						imgQues.setVisibility(ImageView.VISIBLE);
						// Part 1 images are stretched to the full screen width at a fixed 7:10
						// height, ignoring the source aspect; a 1080-pixel-wide screen gives 1080
						// by 756.
						imgQues.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stQuestion.image, 0, Variable.itemInfo.get(nStartPos).stQuestion.image.length), dm.widthPixels, dm.widthPixels * 7 / 10, true));
					}
					else
					{
						imgQues.setVisibility(ImageView.VISIBLE);
						
						Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stQuestion.image, 0, Variable.itemInfo.get(nStartPos).stQuestion.image.length);
						
						// Screen height minus a thirteenth, split into 14 rows; for 1920 this is
						// (1920 - 147) / 14 = 126.
						int rowHeight = (dm.heightPixels - dm.heightPixels/13)/14;
						
						int nW = bImage.getWidth();
						int nH = bImage.getHeight();
						
						double rate = 0.0;
						Bitmap bQuesImage = null;
						// Only strictly wider images take the landscape branch; square ones use
						// the portrait scaling.
						if ( nH < nW ) {
							// For a 600 by 400 image on a 1080-wide screen, rate is 1.8, giving
							// 1030 by 670 after the 50-pixel trim on each side.
							rate = (double)dm.widthPixels/(double)bImage.getWidth();

							// landscape: fit to screen width, trimmed by 50 pixels
							bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate)-50, (int)(bImage.getHeight() * rate)-50, true);
							
						} else {
							// portrait: fit to screen height / 1.42, minus one row height
							rate = ((double)dm.heightPixels/1.42d)/(double)bImage.getHeight();
							
							// For an 800-tall, 400-wide image on a 1920-tall screen, rate is
							// 1352.1 / 800 ≈ 1.69, giving 676 wide by 1352 - 126 = 1226 tall.
							bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate), (int)(bImage.getHeight() * rate)-rowHeight, true);
							
						}
						
						imgQues.setImageBitmap(bQuesImage);
						
						
					}
				} else if(Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2 != null) {
					
					imgQues.setVisibility(ImageView.VISIBLE);
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(nStartPos).stParagraph.imgParagraph2.length);
					
					int rowHeight = (dm.heightPixels - dm.heightPixels/13)/14;
					
					int nW = bImage.getWidth();
					int nH = bImage.getHeight();
					
					double rate = 0.0;
					Bitmap bQuesImage = null;
					
					if ( nH < nW ) {
						rate = (double)dm.widthPixels/(double)bImage.getWidth();

						// landscape: fit to screen width, trimmed by 50 pixels
						bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate)-50, (int)(bImage.getHeight() * rate)-50, true);
						
					} else {
						// portrait: fit to screen height / 1.42, minus one row height
						rate = ((double)dm.heightPixels/1.42d)/(double)bImage.getHeight();
							
						bQuesImage = Bitmap.createScaledBitmap(bImage, (int)(bImage.getWidth() * rate), (int)(bImage.getHeight() * rate)-rowHeight, true);
							
					}
					
					imgQues.setImageBitmap(bQuesImage);
					
					
				}
				else
				{
					imgQues.setVisibility(ImageView.GONE);
				}
			}				
			else
			{
				imgQues.setVisibility(ImageView.GONE);
			}
			
			
			LinearLayout layoutSoundController = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewSoundController);
			// Only section "0001" gets audio controls; the handlers pass no item index, so which
			// audio they act on depends on the activity's own state.
			if (Variable.itemInfo.get(nStartPos).section.equals("0001")) {
				layoutSoundController.setVisibility(ImageView.VISIBLE);				
				ImageButton btnSoundPlay = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundPlay);
				btnSoundPlay.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	playQuesitonAudio();
	                }
				});
				
				ImageButton btnSoundPause = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundPause);
				btnSoundPause.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	pauseQuestionAudio();
	                }
				});
				
				ImageButton btnSoundStop = (ImageButton)v.findViewById(R.id.btnETSSosReviewSoundStop);
				btnSoundStop.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	stopQuestionAudio();
	                }
				});
			} else {
				layoutSoundController.setVisibility(ImageView.GONE);
			}
			
			
			TextView textDirection = (TextView)v.findViewById(R.id.textETSSosReviewDirection);
			
			if(Variable.fontTypeface != null)
				textDirection.setTypeface(Variable.fontTypeface);
			
			LinearLayout layoutParagraph = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewPara);
			if (isFlipper) {
				// Paragraph data is always read from the item at the paragraph's start index, so
				// every item in a group shows the same direction, images and texts.
				int nParaStartPos = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
				layoutParagraph.setVisibility(LinearLayout.VISIBLE);
				
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.direction != null) {
					textDirection.setText(Variable.itemInfo.get(nParaStartPos).stParagraph.direction);
					textDirection.setVisibility(TextView.VISIBLE);
				} else {
					textDirection.setVisibility(TextView.GONE);
				}
				
				// An image is shown only when its bytes exist and its content type is "P". It is
				// scaled to the page width with its aspect kept: a 540 by 300 bitmap on a
				// 1080-wide page becomes 1080 by 600. The size comes from the layout params
				// because the bitmap is set as a background.
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent1.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph1.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg1)).setVisibility(ImageView.VISIBLE);
				}
				else {
				
					v.findViewById(R.id.imgETSSosReviewParaImg1).setVisibility(ImageView.GONE);
				}
				
				TextView textPara1 = (TextView)v.findViewById(R.id.textETSSosReviewPara1);
				if(Variable.fontTypeface != null)
					textPara1.setTypeface(Variable.fontTypeface);
				// Text is shown only when its content type is "T"; these views start from a fresh
				// inflation, so hiding them needs no matching reset to visible.
				if (Variable.itemInfo.get(nParaStartPos).stParagraph.content1 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent1.equals("T")) {
					
					int nStart = Variable.itemInfo.get(nStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content1;
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					
					if(nPart == 6 || nPart == 7)
					{
						int j= 1;
						// Blank markers are numbered from 1 within the passage and rewritten as
						// one-based item numbers. For nStart 130 and nEnd 132, ##1## becomes
						// __131__, ##2## becomes __132__ and ##3## becomes __133__. The "&&"
						// replacement runs once per item, so a run like "&&&&" shrinks on each
						// pass.
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					
					textPara1.setText(strPara);
				} else {
					textPara1.setVisibility(TextView.GONE);
				}
				
				
				if(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent2.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph2.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg2)).setVisibility(ImageView.VISIBLE);
				}
				else {
					v.findViewById(R.id.imgETSSosReviewParaImg2).setVisibility(ImageView.GONE);
				}
				
				// parts 3 and 4 hide the second paragraph image on views tagged 2
				if((Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 3) || (Integer.parseInt(Variable.itemInfo.get(nStartPos).part) == 4))
				{
					if(v.getTag().equals(2))
					{
						v.findViewById(R.id.imgETSSosReviewParaImg2).setVisibility(ImageView.GONE);
					}
				}
				
				textParagraph2 = (TextView)v.findViewById(R.id.textETSSosReviewPara2);
				if(Variable.fontTypeface != null)
					textParagraph2.setTypeface(Variable.fontTypeface);
				if (Variable.itemInfo.get(nParaStartPos).stParagraph.content2 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent2.equals("T")) {
					
					
					
					int nStart = Variable.itemInfo.get(nParaStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nParaStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content2;
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					// Unlike the first paragraph text, the second and third texts rewrite blank
					// markers only for part 6, and their range comes from the start item's own
					// paragraph.
					if(nPart == 6)
					{
						int j= 1;
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					
					textParagraph2.setText(strPara);
				} else {
					textParagraph2.setVisibility(TextView.GONE);
				}

				
				
				// The third image and text are shown only while Variable.userInfo.toiecstate is 0.
				if (Variable.userInfo.toiecstate == 0 && Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent3.equals("P")) {
					
					Bitmap bImage = BitmapFactory.decodeByteArray(Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3, 0, Variable.itemInfo.get(nParaStartPos).stParagraph.imgParagraph3.length);
					
					float scale = (float)width/bImage.getWidth();
					int nWidth = width;
					int nHeight = (int)(bImage.getHeight() * scale);
					
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setLayoutParams(new LinearLayout.LayoutParams(nWidth, nHeight));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setBackgroundDrawable(new BitmapDrawable(bImage));
					((ImageView)v.findViewById(R.id.imgETSSosReviewParaImg3)).setVisibility(ImageView.VISIBLE);
				}
				else {
					v.findViewById(R.id.imgETSSosReviewParaImg3).setVisibility(ImageView.GONE);
				}
				
				
				textParagraph3 = (TextView)v.findViewById(R.id.textETSSosReviewPara3);
				if(Variable.fontTypeface != null)
					textParagraph3.setTypeface(Variable.fontTypeface);
				if (Variable.userInfo.toiecstate == 0 && Variable.itemInfo.get(nParaStartPos).stParagraph.content3 != null && Variable.itemInfo.get(nParaStartPos).stParagraph.TypeContent3.equals("T")) {
					
					int nStart = Variable.itemInfo.get(nParaStartPos).stParagraph.sPos;
					int nEnd = Variable.itemInfo.get(nParaStartPos).stParagraph.ePos;					
					
					String strPara = Variable.itemInfo.get(nParaStartPos).stParagraph.content3;
					
					int nPart = Integer.parseInt(Variable.itemInfo.get(nParaStartPos).part);
					
					if(nPart == 6)
					{
						int j= 1;
						for (int i = nStart; i <= nEnd; i++, j++) {
							strPara = strPara.replace("##"+j+"##", "__"+(i+1)+"__");
							strPara = strPara.replace("&&", "&");
						}
					}
					textParagraph3.setText(strPara);
				} else {
					textParagraph3.setVisibility(TextView.GONE);
				}
				
				
			}
			else {
				textDirection.setVisibility(TextView.GONE);
				layoutParagraph.setVisibility(LinearLayout.GONE);
			}
			
			TextView textQues = (TextView)v.findViewById(R.id.textETSSosReviewQues);
			
			if(Variable.fontTypeface != null)
				textQues.setTypeface(Variable.fontTypeface);
			LinearLayout layoutEx = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx);
			if (bSetQuestion) {
				
				// The question is prefixed with the item's seqNo. When the question is null, a
				// section "0001" item hides the text, and any other item shows only its number.
				if (Variable.itemInfo.get(nStartPos).stQuestion.question != null) {
					textQues.setText(Variable.itemInfo.get(nStartPos).seqNo  +  ". " + Variable.itemInfo.get(nStartPos).stQuestion.question);
					textQues.setVisibility(TextView.VISIBLE);
				} else {
					if(Variable.itemInfo.get(nStartPos).section.equals("0001")) {
						textQues.setVisibility(TextView.GONE);
					}
					else
					{
						textQues.setText(Variable.itemInfo.get(nStartPos).seqNo   + ". ");
					}
				}
				
				ImageView[] ex_check = new ImageView[4];
				LinearLayout[] ex_layout = new LinearLayout[4];
				TextView[] ex_text = new TextView[4];
				
				ex_check[0] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx1Check);
				ex_check[1] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx2Check);
				ex_check[2] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx3Check);
				ex_check[3] = (ImageView)v.findViewById(R.id.imgETSSosReviewEx4Check);
				ex_layout[0] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx1);
				ex_layout[1] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx2);
				ex_layout[2] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx3);
				ex_layout[3] = (LinearLayout)v.findViewById(R.id.layoutETSSosReviewEx4);
				ex_text[0] = (TextView)v.findViewById(R.id.textETSSosReviewEx1);
				ex_text[1] = (TextView)v.findViewById(R.id.textETSSosReviewEx2);
				ex_text[2] = (TextView)v.findViewById(R.id.textETSSosReviewEx3);
				ex_text[3] = (TextView)v.findViewById(R.id.textETSSosReviewEx4);
				for (int i = 0; i < 4; i++) {
					if(Variable.fontTypeface != null)
						ex_text[i].setTypeface(Variable.fontTypeface);
					// Adding 65 turns index 0 to 3 into the letters A to D, which label the
					// choices.
					char ch = (char)(i+65);
					// A null or blank choice hides its whole row, so items with three choices show
					// only A to C.
					if (Variable.itemInfo.get(nStartPos).stQuestion.ex[i] != null && !Variable.itemInfo.get(nStartPos).stQuestion.ex[i].trim().equals("")) {
						ex_text[i].setText("(" + ch + ") " + Variable.itemInfo.get(nStartPos).stQuestion.ex[i]);
					} else {
						
						ex_layout[i].setVisibility(LinearLayout.GONE);
					}
				}
										
				// check user answer
				if (Variable.itemInfo.get(nStartPos).userAnswer != null && !(Variable.itemInfo.get(nStartPos).userAnswer.equals("N"))) {
					// The first letter of the answer minus 'A' gives the row index, so "C" becomes
					// 2. "N" marks an unanswered item and is skipped; a letter past D overruns the
					// array and ends in the alert.
					int nUserAnswer = Variable.itemInfo.get(nStartPos).userAnswer.charAt(0) - 65;
					
					ex_check[nUserAnswer].setVisibility(ImageView.VISIBLE);
				}					
								
				// mark the correct answer in red
				if (Variable.itemInfo.get(nStartPos).correct != null && !((Variable.itemInfo.get(nStartPos).correct.equals("")))) {
					// The correct choice is found the same way from its first letter and coloured
					// red, so the user's check mark and the red text can fall on different rows.
					ex_text[Variable.itemInfo.get(nStartPos).correct.charAt(0) - 65].setTextColor(Color.RED);
				}
			} else {
				// Without bSetQuestion, both the question text and the choice block are hidden.
				textQues.setVisibility(TextView.GONE);
				layoutEx.setVisibility(LinearLayout.GONE);
			}
			
			
		} catch (Exception e) {

			// The stack trace is printed and the same alert text as the group builder is sent, so
			// the user sees one kind of failure message.
			e.printStackTrace();
			Message message = new Message();
			message.obj = getString(R.string.alert14);
			hShowAlertDialog.sendMessage(message);
		}
	}

/*
 * Fills the review screen's explanation blocks for one quiz item and runs the row of number
 * buttons that jump between the questions of one paragraph. All content comes from the shared
 * Variable.itemInfo list. setLayoutReviewExpl takes paragraph-level translations and vocabulary
 * from the item at the paragraph's sPos, and question-level translation, point, vocabulary and
 * answer from the item itself. setQuestionMoveNumber labels one button per question in the
 * sPos..ePos range. Each click updates the confuse checkbox, calls moveQuestion and
 * setQuestionMoveNumberColor, and enables or disables the arrows using CURRENT_DISPLAY and
 * getCountViewByPart to decide which flipper to count.
 */

    /**
     * Fills the explanation views under v for item nIndex. When flag is false only the paragraph
     * block is hidden; the question translation, confusing sign, answer colour, point, vocabulary
     * and correct-answer blocks are always processed. Views found empty are set GONE and are never
     * made visible again here, so the caller is expected to pass a freshly inflated view.
     */
    private void setLayoutReviewExpl(View v, int nIndex, boolean flag) {
        try {
            System.gc();
            // Display width in pixels; every translation image is scaled to this width, or 50
            // less, with its aspect ratio kept.
            int nMetrics = modGlobal.getDisplayWidth(this);

            // Paragraph content is read from the item at sPos rather than from nIndex, so every
            // question of one paragraph shows the same paragraph translations and vocabulary.
            int nPPosition = Variable.itemInfo.get(nIndex).stParagraph.sPos;
            LinearLayout layoutReviewParaEx = (LinearLayout) v
                    .findViewById(R.id.layoutETSSosReviewParaExpl);

            if (flag) {

                // Becomes true once any paragraph translation image or text is shown; it alone
                // decides whether the translation sign stays visible.
                boolean transFlag = false;

                // Listening 파트 3, 4 에서는 두 번째 해석 이미지만 보여 준다.
                if (Variable.userInfo.toiecstate == 0
                        && (Integer.parseInt(Variable.itemInfo.get(nIndex).part) == 3 || Integer
                        .parseInt(Variable.itemInfo.get(nIndex).part) == 4)) {

                    // In this case all three regular translation images are hidden, and only
                    // imgTran2 can appear, in the separate "New" image view with margins and a
                    // rounded background.
                    ImageView img1Trans = (ImageView) v
                            .findViewById(R.id.imgETSSosReviewParaImg1Trans);
                    img1Trans.setVisibility(8);
                    ImageView img2Trans = (ImageView) v
                            .findViewById(R.id.imgETSSosReviewParaImg2Trans);
                    img2Trans.setVisibility(8);

                    ImageView img3Trans = (ImageView) v
                            .findViewById(R.id.imgETSSosReviewParaImg3Trans);
                    img3Trans.setVisibility(8);

                    if (Variable.itemInfo.get(nPPosition).stParagraph.imgTran2 != null) {
                        // A type code of "P" shows the bytes as an image. If the type field is
                        // null, equals throws and the catch block sends the alert instead.
                        if (Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent2
                                .equals("P")) {
                            transFlag = true;
                            byte[] byteImg1Trans = Variable.itemInfo.get(nPPosition).stParagraph.imgTran2;
                            Bitmap b1Trans = BitmapFactory.decodeByteArray(
                                    byteImg1Trans, 0, byteImg1Trans.length);
                            // Example: a 720-pixel display gives width 670; a 1340x400 bitmap gets
                            // factor 0.5 and height 200.
                            int width = nMetrics - 50;
                            float resizeInSize = width / (float) b1Trans.getWidth();
                            int height = (int) (b1Trans.getHeight() * resizeInSize);
                            LinearLayout.LayoutParams paramsI = new LinearLayout.LayoutParams(
                                    width, height);
                            paramsI.setMargins(10, 10, 10, 10); // 앞, 윗, 오른, 아래
                            paramsI.gravity = Gravity.CENTER;
                            paramsI.weight = (float) 1.0;
                            ImageView img = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg2TransNew);
                            img.setLayoutParams(paramsI);
                            img.setBackgroundResource(R.drawable.shape_round_box);
                            img.setImageBitmap(b1Trans);
                            img.setVisibility(0);
                        } else {
                            ImageView img = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg2TransNew);
                            img.setVisibility(8);
                        }
                    } else {
                        ImageView img = (ImageView) v
                                .findViewById(R.id.imgETSSosReviewParaImg2TransNew);
                        img.setVisibility(8);
                    }

                } else {
                    // Otherwise up to three images are shown, each stretched to the full display
                    // width. The third is considered only when toiecstate is 0.
                    if (Variable.itemInfo.get(nPPosition).stParagraph.imgTran1 != null) {
                        if (Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent1
                                .equals("P")) {
                            transFlag = true;
                            byte[] byteImg1Trans = Variable.itemInfo.get(nPPosition).stParagraph.imgTran1;
                            Bitmap b1Trans = BitmapFactory.decodeByteArray(
                                    byteImg1Trans, 0, byteImg1Trans.length);
                            // Example: with nMetrics 720 and a 360x500 bitmap, the factor is 2.0
                            // and the view becomes 720x1000.
                            int width = nMetrics;
                            float resizeInSize = width / (float) b1Trans.getWidth();
                            int height = (int) (b1Trans.getHeight() * resizeInSize);
                            ImageView img = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg1Trans);
                            LinearLayout.LayoutParams params1_1 = new LinearLayout.LayoutParams(
                                    width, height);
                            img.setLayoutParams(params1_1);
                            // The bitmap is set as a background drawable, so it fills the view at
                            // exactly the computed layout size.
                            BitmapDrawable bd = new BitmapDrawable(b1Trans);
                            img.setBackgroundDrawable(bd);
                            img.setVisibility(0);
                        } else {
                            ImageView imgSos = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg1Trans);
                            imgSos.setVisibility(8);
                        }

                    } else {
                        ImageView imgSos = (ImageView) v
                                .findViewById(R.id.imgETSSosReviewParaImg1Trans);
                        imgSos.setVisibility(8);
                    }

                    if (Variable.itemInfo.get(nPPosition).stParagraph.imgTran2 != null) {
                        if (Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent2
                                .equals("P")) {
                            transFlag = true;
                            byte[] byteImg2Trans = Variable.itemInfo.get(nPPosition).stParagraph.imgTran2;

                            Bitmap b2Trans = BitmapFactory.decodeByteArray(
                                    byteImg2Trans, 0, byteImg2Trans.length);
                            int width = nMetrics;
                            float resizeInSize = width / (float) b2Trans.getWidth();
                            int height = (int) (b2Trans.getHeight() * resizeInSize);

                            ImageView img2 = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg2Trans);
                            LinearLayout.LayoutParams params2_1 = new LinearLayout.LayoutParams(
                                    width, height);
                            img2.setLayoutParams(params2_1);
                            BitmapDrawable bd2 = new BitmapDrawable(b2Trans);
                            img2.setBackgroundDrawable(bd2);
                            img2.setVisibility(0);
                        } else {
                            ImageView imgReviewPara2 = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg2Trans);
                            imgReviewPara2.setVisibility(8);
                        }

                    } else {
                        ImageView imgReviewPara2 = (ImageView) v
                                .findViewById(R.id.imgETSSosReviewParaImg2Trans);
                        imgReviewPara2.setVisibility(8);
                    }

                    // The third translation image exists only for toiecstate 0; for any other
                    // state its view is always hidden.
                    if (Variable.userInfo.toiecstate == 0) {
                        if (Variable.itemInfo.get(nPPosition).stParagraph.imgTran3 != null) {
                            if (Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent3
                                    .equals("P")) {
                                transFlag = true;
                                byte[] byteImg3Trans = Variable.itemInfo.get(nPPosition).stParagraph.imgTran3;

                                Bitmap b3Trans = BitmapFactory.decodeByteArray(
                                        byteImg3Trans, 0, byteImg3Trans.length);
                                int width = nMetrics;
                                float resizeInSize = width
                                        / (float) b3Trans.getWidth();
                                int height = (int) (b3Trans.getHeight() * resizeInSize);

                                ImageView img3 = (ImageView) v
                                        .findViewById(R.id.imgETSSosReviewParaImg3Trans);
                                LinearLayout.LayoutParams params3_1 = new LinearLayout.LayoutParams(
                                        width, height);
                                img3.setLayoutParams(params3_1);
                                BitmapDrawable bd3 = new BitmapDrawable(b3Trans);
                                img3.setBackgroundDrawable(bd3);
                                img3.setVisibility(0);
                            } else {
                                ImageView imgReviewPara3 = (ImageView) v
                                        .findViewById(R.id.imgETSSosReviewParaImg3Trans);
                                imgReviewPara3.setVisibility(8);
                            }
                        } else {
                            ImageView imgReviewPara3 = (ImageView) v
                                    .findViewById(R.id.imgETSSosReviewParaImg3Trans);
                            imgReviewPara3.setVisibility(8);
                        }

                    } else {
                        ImageView imgReviewPara3 = (ImageView) v
                                .findViewById(R.id.imgETSSosReviewParaImg3Trans);
                        imgReviewPara3.setVisibility(8);
                    }
                }
                // Text translations show only when the content is non-null and its type code is
                // "T". A "P" entry for the same slot is handled by the image code above, so each
                // slot yields either an image or a text.
                TextView txtExplReviewNo1 = (TextView) v
                        .findViewById(R.id.textETSSosReviewPara1Trans);
                // When a custom font is loaded, these views get the system serif face, not
                // Variable.fontTypeface.
                if (Variable.fontTypeface != null) {
                    txtExplReviewNo1.setTypeface(Typeface.SERIF);
                }
                if (Variable.itemInfo.get(nPPosition).stParagraph.explContent1 != null
                        && Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent1
                        .equals("T")) {
                    // This is the same as setting the flag to true; a shown text counts as a
                    // translation just like an image.
                    if (!transFlag)
                        transFlag = true;
                    txtExplReviewNo1
                            .setText(Variable.itemInfo.get(nPPosition).stParagraph.explContent1);
                } else {
                    txtExplReviewNo1.setVisibility(8);
                }

                TextView txtExplReviewNo2 = (TextView) v
                        .findViewById(R.id.textETSSosReviewPara2Trans);
                if (Variable.fontTypeface != null) {
                    txtExplReviewNo2.setTypeface(Typeface.SERIF);
                }
                if (Variable.itemInfo.get(nPPosition).stParagraph.explContent2 != null
                        && Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent2
                        .equals("T")) {
                    if (!transFlag)
                        transFlag = true;
                    txtExplReviewNo2
                            .setText(Variable.itemInfo.get(nPPosition).stParagraph.explContent2);
                } else {
                    txtExplReviewNo2.setVisibility(8);
                }
                TextView txtExplReviewNo3 = (TextView) v
                        .findViewById(R.id.textETSSosReviewPara3Trans);
                if (Variable.fontTypeface != null) {
                    txtExplReviewNo3.setTypeface(Typeface.SERIF);
                }
                if (Variable.userInfo.toiecstate == 0) {
                    if (Variable.itemInfo.get(nPPosition).stParagraph.explContent3 != null
                            && Variable.itemInfo.get(nPPosition).stParagraph.TypeexplContent3
                            .equals("T")) {
                        if (!transFlag)
                            transFlag = true;
                        txtExplReviewNo3
                                .setText(Variable.itemInfo.get(nPPosition).stParagraph.explContent3);
                    } else {
                        txtExplReviewNo3.setVisibility(8);
                    }
                } else {
                    txtExplReviewNo3.setVisibility(8);
                }

                // Hidden only when neither an image nor a text translation appeared; it is not set
                // visible here, so it keeps its layout default.
                ImageView imgTransSign = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewParaTransSign);
                if (!transFlag) {
                    imgTransSign.setVisibility(8);
                }

                TextView txtVoca1 = (TextView) v
                        .findViewById(R.id.textETSSosReviewParaVoca1);
                if (Variable.fontTypeface != null) {
                    txtVoca1.setTypeface(Typeface.SERIF);
                }
                // Tracks whether any of the three vocabulary texts is shown, so the vocabulary
                // sign can be hidden when none are.
                boolean vocaFlag = false;
                if (Variable.itemInfo.get(nPPosition).stParagraph.explVoca1 != null
                        && Variable.itemInfo.get(nPPosition).stParagraph.TypeVoca1
                        .equals("T")) {
                    vocaFlag = true;
                    txtVoca1.setText(Variable.itemInfo.get(nPPosition).stParagraph.explVoca1);
                } else {
                    txtVoca1.setVisibility(8);
                }

                TextView txtVoca2 = (TextView) v
                        .findViewById(R.id.textETSSosReviewParaVoca2);
                if (Variable.fontTypeface != null) {
                    txtVoca2.setTypeface(Typeface.SERIF);
                }
                if (Variable.itemInfo.get(nPPosition).stParagraph.explVoca2 != null
                        && Variable.itemInfo.get(nPPosition).stParagraph.TypeVoca2
                        .equals("T")) {
                    vocaFlag = true;
                    txtVoca2.setText(Variable.itemInfo.get(nPPosition).stParagraph.explVoca2);
                } else {
                    txtVoca2.setVisibility(8);
                }

                TextView txtVoca3 = (TextView) v
                        .findViewById(R.id.textETSSosReviewParaVoca3);
                if (Variable.fontTypeface != null) {
                    txtVoca3.setTypeface(Typeface.SERIF);
                }
                // As with the third translation, the third vocabulary entry is used only when
                // toiecstate is 0.
                if (Variable.userInfo.toiecstate == 0) {
                    if (Variable.itemInfo.get(nPPosition).stParagraph.explVoca3 != null
                            && Variable.itemInfo.get(nPPosition).stParagraph.TypeVoca3
                            .equals("T")) {
                        vocaFlag = true;
                        txtVoca3.setText(Variable.itemInfo.get(nPPosition).stParagraph.explVoca3);
                    } else {
                        txtVoca3.setVisibility(8);
                    }
                } else {
                    txtVoca3.setVisibility(8);
                }

                ImageView imgVocaSign = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewParaVocaSign);
                if (!vocaFlag) {
                    imgVocaSign.setVisibility(8);
                }

                // The paragraph block is shown after all its children are settled, whatever they
                // contain.
                layoutReviewParaEx.setVisibility(0);
            } else {
                layoutReviewParaEx.setVisibility(8);
            }

            // 연습문제
            LinearLayout layoutReviewQExpl = (LinearLayout) v
                    .findViewById(R.id.layoutETSSosReviewQuesTrans);
            layoutReviewQExpl.setVisibility(0); // VISIBLE

            TextView textReviewQuesExpl = (TextView) v
                    .findViewById(R.id.textETSSosReviewQuesTrans);
            if (Variable.fontTypeface != null) {
                textReviewQuesExpl.setTypeface(Typeface.SERIF);
            }
            // This is a new local, separate from the paragraph flag above; it counts only the
            // question and choice translations.
            boolean transFlag = false;
            if (Variable.itemInfo.get(nIndex).stQuestion.explQues != null
                    && !Variable.itemInfo.get(nIndex).stQuestion.explQues.trim()
                    .equals("")) {
                textReviewQuesExpl
                        .setText(Variable.itemInfo.get(nIndex).stQuestion.explQues);
                transFlag = true;
            } else {
                textReviewQuesExpl.setVisibility(8);
            }

            // A check value of "1" shows the confusing sign. Otherwise it is INVISIBLE rather than
            // GONE, so the row keeps its space.
            if (Variable.itemInfo.get(nIndex).check.equals("1")) {
                ImageView img = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewConfusingSign);
                img.setVisibility(0);
            } else {
                ImageView img = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewConfusingSign);
                img.setVisibility(4); // INVISIBLE
            }

            // Exactly four choice views, for letters A to D; explEx must have at least four
            // entries whenever it is non-null.
            TextView[] textEx = new TextView[4];
            textEx[0] = (TextView) v.findViewById(R.id.textETSSosReviewEx1Trans);
            textEx[1] = (TextView) v.findViewById(R.id.textETSSosReviewEx2Trans);
            textEx[2] = (TextView) v.findViewById(R.id.textETSSosReviewEx3Trans);
            textEx[3] = (TextView) v.findViewById(R.id.textETSSosReviewEx4Trans);

            for (int i = 0; i < 4; ++i) {
                if (Variable.fontTypeface != null) {
                    textEx[i].setTypeface(Typeface.SERIF);
                }
                // Example: i = 2 gives 'C', so the text reads "(C) " followed by the translation.
                char c = (char) ('A' + i);
                if (Variable.itemInfo.get(nIndex).stQuestion.explEx != null) {
                    if (Variable.itemInfo.get(nIndex).stQuestion.explEx[i] != null
                            && !Variable.itemInfo.get(nIndex).stQuestion.explEx[i]
                            .trim().equals("")) {
                        textEx[i].setText("(" + c + ") "
                                + Variable.itemInfo.get(nIndex).stQuestion.explEx[i]);
                        transFlag = true;
                    } else {
                        textEx[i].setVisibility(8);
                    }
                } else {
                    textEx[i].setVisibility(8);
                }
            }

            // Without any translated question or choice, both the sign and the whole question
            // translation block are removed.
            if (transFlag) {
                ImageView img = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewQuesTransSign);
                img.setVisibility(0);
            } else {
                ImageView img = (ImageView) v
                        .findViewById(R.id.imgETSSosReviewQuesTransSign);
                img.setVisibility(8);

                layoutReviewQExpl.setVisibility(8);
            }

            // Highlights the translated choice of the correct answer. The first letter minus 65
            // ('A') is the index: "C" gives 2. This runs even if that choice view was hidden.
            if (Variable.itemInfo.get(nIndex).correct != null
                    && !Variable.itemInfo.get(nIndex).correct.equals("")) {
                textEx[Variable.itemInfo.get(nIndex).correct.charAt(0) - 65]
                        .setTextColor(Color.rgb(0xFF, 0x7E, 0x00));
            }

            // The point block is shown only for a non-blank point string; blank or null hides the
            // whole layout.
            if (Variable.itemInfo.get(nIndex).stQuestion.point != null
                    && !Variable.itemInfo.get(nIndex).stQuestion.point.trim()
                    .equals("")) {
                LinearLayout layoutReviewQPoint = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewPoint);
                layoutReviewQPoint.setVisibility(0); // VISIBLE

                TextView textReviewQuesPoint = (TextView) v
                        .findViewById(R.id.textETSSosReviewQuesPoint);
                if (Variable.fontTypeface != null) {
                    textReviewQuesPoint.setTypeface(Typeface.SERIF);
                }
                textReviewQuesPoint
                        .setText(Variable.itemInfo.get(nIndex).stQuestion.point);
            } else {
                LinearLayout layoutReviewQPoint = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewPoint);
                layoutReviewQPoint.setVisibility(8);
            }

            // Same rule for question vocabulary: a non-blank string shows the layout, otherwise it
            // is GONE.
            if (Variable.itemInfo.get(nIndex).stQuestion.voca != null
                    && !Variable.itemInfo.get(nIndex).stQuestion.voca.trim().equals("")) {
                LinearLayout layoutReviewQVoca = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewVoca);
                layoutReviewQVoca.setVisibility(0); // VISIBLE

                TextView textReviewQuesVoca = (TextView) v
                        .findViewById(R.id.textETSSosReviewQuesVoca);
                if (Variable.fontTypeface != null) {
                    textReviewQuesVoca.setTypeface(Typeface.SERIF);
                }
                textReviewQuesVoca
                        .setText(Variable.itemInfo.get(nIndex).stQuestion.voca);
            } else {
                LinearLayout layoutReviewQVoca = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewVoca);
                layoutReviewQVoca.setVisibility(8);
            }

            // The block is gated on stQuestion.correct, but the answer letter comes from the
            // item's own correct field, so that field must also be non-empty here.
            if (Variable.itemInfo.get(nIndex).stQuestion.correct != null
                    && !Variable.itemInfo.get(nIndex).stQuestion.correct.trim().equals("")) {
                LinearLayout layoutReviewQCorrect = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewCorrect);
                layoutReviewQCorrect.setVisibility(0); // VISIBLE

                TextView textReviewQuesCorrect = (TextView) v
                        .findViewById(R.id.textETSSosReviewQuesCorrect);
                if (Variable.fontTypeface != null) {
                    textReviewQuesCorrect.setTypeface(Typeface.SERIF);
                }
                char tempC = Variable.itemInfo.get(nIndex).correct.charAt(0);
                int idx = tempC - 65;
                char c = tempC;
                // For section "0001" the already prefixed translated choice text is copied. For
                // other sections the label is rebuilt from stQuestion.ex, for example "(B) " plus
                // ex[1].
                if (Variable.itemInfo.get(nIndex).section.equals("0001")) {
                    textReviewQuesCorrect.setText(textEx[idx].getText());
                } else {
                    textReviewQuesCorrect
                            .setText("("
                                    + c
                                    + ") "
                                    + Variable.itemInfo.get(nIndex).stQuestion.ex[idx]);
                }
            } else {
                LinearLayout layoutReviewQCorrect = (LinearLayout) v
                        .findViewById(R.id.layoutETSSosReviewCorrect);
                layoutReviewQCorrect.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = getString(R.string.alert14);
            hShowAlertDialog.sendMessage(msg);
        }

    }

    /**
     * Labels and wires the number buttons for the paragraph containing item nIndex. flag true
     * writes one-based question numbers; false writes a single space but still shows and wires
     * each button.
     */
    private void setQuestionMoveNumber(int nIndex, boolean flag) {
        // Declared final so the click listener below can use sPos to turn a button offset into an
        // absolute item index.
        final int nPPosition = Variable.itemInfo.get(nIndex).stParagraph.sPos;
        final int nLastPPosition = Variable.itemInfo.get(nIndex).stParagraph.ePos;

        int i;
        // The range is inclusive. With sPos 4 and ePos 6, three buttons (offsets 0 to 2) are set
        // up.
        for (i = 0; i <= nLastPPosition - nPPosition; i++) {
            if (flag) {
                // Example: sPos 4 and i 1 display "6", the one-based number of item 5.
                quesNumber[i].setText(Integer.toString(nPPosition + 1 + i));
            } else {
                quesNumber[i].setText(" ");
            }
            quesNumber[i].setVisibility(0); // VISIBLE
            // The tag stores the offset within the paragraph; the click handler parses it back as
            // the target question.
            quesNumber[i].setTag(i);
            quesNumber[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    int queNumber = Integer.parseInt(clickedView.getTag().toString());

                    // Uses nItemIndex at click time, not the nIndex this method was called with.
                    int nViewCount = getCountViewByPart(nItemIndex);
                    // CURRENT_DISPLAY 11 이면 리뷰 화면 기준으로 계산한다.
                    int flipperIndex = CURRENT_DISPLAY == 11 ? layoutReview
                            .getDisplayedChild() / nViewCount
                            : layoutQuestion.getDisplayedChild();
                    // Clicking the button of the question already shown changes nothing.
                    if (queNumber != flipperIndex) {
                        // The checkbox follows the target item's saved check flag, read from the
                        // absolute index sPos plus offset.
                        checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nPPosition + queNumber).check) ? true
                                : false);
                        moveQuestion(queNumber);
                        setQuestionMoveNumberColor(queNumber);

                        // Both arrows are reset to clickable first, so a question in the middle
                        // ends with both enabled.
                        btnMovePrevArrow
                                .setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
                        btnMoveNextArrow
                                .setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);

                        // 0번 문제일때 전 버튼 비활성화
                        if (queNumber <= 0) {
                            btnMovePrevArrow
                                    .setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
                        }
                        // 마지막 문제일때 다음버튼 비활성화
                        if (queNumber >= (CURRENT_DISPLAY == 11 ? layoutReview
                                .getChildCount() / nViewCount - 1 : layoutQuestion.getChildCount() - 1)) {
                            btnMoveNextArrow
                                    .setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
                        }
                    }
                }
            });
        }

        // i continues from the first unused offset, so buttons beyond the paragraph, up to index
        // 4, are hidden.
        for (; i < 5; i++) {
            quesNumber[i].setVisibility(8); // GONE
        }
    }

    /**
     * Section "0001" uses three review views per question and every other section uses two; the
     * click handler divides by this value.
     */
    private int getCountViewByPart(int nIndex) {
        return Variable.itemInfo.get(nIndex).section.equals("0001") ? 3 : 2;
    }

    /**
     * Greys every button in normal weight, then marks only nIndex in black and bold.
     */
    private void setQuestionMoveNumberColor(int nIndex) {
        int i = 0;
        for (i = 0; i < quesNumber.length; i++) {
            quesNumber[i].setTextColor(Color.GRAY);
            if (Variable.fontTypeface != null) {
                quesNumber[i].setTypeface(Variable.fontTypeface, Typeface.NORMAL);
            }
        }

        // An index of -1 or one past the array leaves every button grey with none highlighted.
        if (nIndex > -1 && nIndex < quesNumber.length) {
            quesNumber[nIndex].setTextColor(Color.BLACK);
            if (Variable.fontTypeface != null) {
                quesNumber[nIndex].setTypeface(Variable.fontTypeface, Typeface.BOLD);
            }
        }
    }

/*
 * Runs a paged review screen with two ViewFlippers. layoutQuestion shows one question per child.
 * layoutReview shows a run of child views for each item, and each child is tagged as question,
 * script or explanation. Swipes, arrow buttons and direct jumps keep the flipper, the "Part p
 * (n/total)" title, the arrow images and the tab images in step. All of them read
 * Variable.itemInfo, and CURRENT_DISPLAY picks which flipper moves. Question audio runs through
 * mQuesPlayer with pause/play flags, while dialogs report network or server messages and close the
 * screen with a result code; the static IS_ALIVE flag switches off audio and info dialogs once
 * closing has begun.
 */

    /**
     * Starts or resumes question audio for the item at nItemIndex. The script player is stopped
     * first so the two players never sound together.
     */
    private void playQuesitonAudio()
    {
        if(ActivityETSSos.IS_ALIVE)
        {
            if(mPlayer != null)																	// Script Stop
            {
                if (mPlayer.isPlaying())
                {
                    mPlayer.stop();
                    // Dropping the reference makes later null checks skip this player until
                    // something assigns a new one.
                    mPlayer = null;
                }
            }
            if (bReviewAudioPause == false)             //최초 실행
            {
                // A fresh start first clears any earlier question audio, its pending progress
                // messages and the drawn bar.
                stopQuestionAudio();
                bReviewAudioPlay = true;
                bReviewAudioPause = false;

                int nCurrentPart = -1;
                // The part string is parsed as an integer, so a value such as "0003" yields 3.
                // Parts 1–2 go to playQuestionData and parts 3–4 to playParagraphData. Any other
                // part plays nothing, yet the flags are still set.
                nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nItemIndex).part);

                if( nCurrentPart == 1 || nCurrentPart == 2 )
                {
                    playQuestionData(nItemIndex, 11);
                }
                else if( nCurrentPart == 3 || nCurrentPart == 4 )
                {
                    playParagraphData(nItemIndex, 11);
                }
            }
            else
            {
                bReviewAudioPlay = true;
                bReviewAudioPause = false;
                // The resume branch assumes mQuesPlayer was paused earlier by pauseQuestionAudio,
                // which is the only place that sets the pause flag.
                mQuesPlayer.start();									//시작
            }
        }
    }

	/**
	 * Sets the same progress value on the sound bar of every review child, so whichever page is
	 * showing displays it. Children without that bar are skipped.
	 */
	private void drawProgress(int progress)
	{
		if(layoutReview != null)
		{
			for(int i=0; i<layoutReview.getChildCount(); i++)
            {
                View viewReview = layoutReview.getChildAt(i);
                ProgressBar pBar = (ProgressBar)viewReview.findViewById(R.id.progressETSSosReiewSound);
				if(pBar != null)
					pBar.setProgress(progress);
			}
		}
	}
	
	/**
	 * Requires mQuesPlayer to be non-null. The flags change only if audio was actually playing, so
	 * pausing an idle player does not arm a resume.
	 */
	private void pauseQuestionAudio()
	{
		if(mQuesPlayer.isPlaying())
		{
			mQuesPlayer.pause();
			bReviewAudioPause = true;
			bReviewAudioPlay = false;
		}
	}	

	/**
	 * Requires mQuesPlayer and hDrawAudioProgress to be non-null. Both flags are cleared, so the
	 * next play call starts the audio from the beginning.
	 */
	private void stopQuestionAudio()
	{
		if(mQuesPlayer.isPlaying())
		{
            mQuesPlayer.stop();
        }
		// Removing pending what=0 messages stops further progress redraws before the bar is reset
		// to 0.
		hDrawAudioProgress.removeMessages(0);
		drawProgress(0);
		bReviewAudioPause = false;
		bReviewAudioPlay = false;
	}
	
	/**
	 * Returns the device's IPv4 address as text, or "" when none is found or the network check
	 * fails. In the failure case it also queues an alert through hShowAlertDialog.
	 */
	private String getIPAddress()
	{
		String strLocalIP = "";
		int nNetState = -1;
		nNetState = modGlobal.checkWiFi((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// The checkWiFi result picks the lookup: 0 scans every network interface, 1 asks the Wi-Fi
		// manager, and any other value raises an alert and leaves the result empty.
		switch(nNetState)
		{
		case 0:		//Use 3G network.
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The last non-loopback IPv4 address found is kept
                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            strLocalIP = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Errors during the interface scan are only logged, so the caller gets whatever
                // address was found before the failure, possibly "".
                YBMLog.e(this, "ActivityETSSos getIPAddress", "test get ip error : "  + ex.toString());
            }

			break;
		case 1:		//Use Wi-Fi Network.
            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            strLocalIP = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
			break;
		default:
			Message msgGetIP = new Message();
			msgGetIP.obj = "ネットワークにつながりにくい状態です。\nCode : 10";
			hShowAlertDialog.sendMessage(msgGetIP);
			break;
		}
		
		return strLocalIP;
	}
	

	
	/**
	 * While either flipper holds at least one child, all touches go to the gesture detector, which
	 * drives swipe paging. Otherwise normal handling applies.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(layoutQuestion != null && layoutQuestion.getChildCount() >= 1)
			return mGestureDetector.onTouchEvent(event);
		else if(layoutReview != null && layoutReview.getChildCount() >= 1)
			return mGestureDetector.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

	/**
	 * Advances the active flipper by one child and updates the title, arrow images, number colours
	 * and, in question mode, the checkbox.
	 */
	private void moveNextQuestionDisplay()
	{
		if(CURRENT_DISPLAY == 7)
		{
			if(layoutQuestion != null && layoutQuestion.getChildCount() > 1)
			{
				int nQuesIndex = layoutQuestion.getDisplayedChild();
				if(nQuesIndex < layoutQuestion.getChildCount() - 1)
				{
					nQuesIndex++;
					
					layoutQuestion.setInAnimation(this, R.anim.push_right_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_left_out);

					// The number colour is updated before showNext using the already-incremented
					// index, so it matches the child about to appear.
					setQuestionMoveNumberColor(nQuesIndex);

					layoutQuestion.showNext();
					
					View view = layoutQuestion.getCurrentView();
					// Each question child's tag holds its index in Variable.itemInfo. That index,
					// not the flipper position, drives the title and the checkbox.
					int nCurIndex = Integer.parseInt(view.getTag().toString());
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
                    checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nCurIndex).check) ? true : false);
					
					// The title counts from 1. For example, item index 4 of 20 items reads "Part 2
					// (5/20)" when that item is in part 2.
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					if(nQuesIndex > 0)
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
					
					if(nQuesIndex >= layoutQuestion.getChildCount()-1)
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				}
			}
		}
		else if(CURRENT_DISPLAY == 11)
		{
			if(layoutReview != null && layoutReview.getChildCount() > 1)
			{
				int nQuesIndex = layoutReview.getDisplayedChild();
				
				if(nQuesIndex < layoutReview.getChildCount() - 1)
				{
					nQuesIndex++;
					
					layoutReview.setInAnimation(this, R.anim.push_right_in);
					layoutReview.setOutAnimation(this, R.anim.push_left_out);
					
					// Review children come in blocks of nPartCount per item. With nPartCount 3,
					// child 7 is page 7/3 = 2, so the title shows the item at stParagraph.sPos +
					// 2.
					int nPartCount =  getCountViewByPart(nItemIndex);
					int nPage = nQuesIndex / nPartCount;
					
					int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nPage;
					int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					// setMoveType reads the tag of the target child to light the matching
					// question/script/explanation tab.
					setMoveType(nQuesIndex);
					setQuestionMoveNumberColor(nPage);
					
					layoutReview.showNext();

                    if(nQuesIndex >= nPartCount)
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);

					if( nQuesIndex >= layoutReview.getChildCount() - nPartCount)
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);
				}
			}
		}
	}
	
	/**
	 * Jumps straight to the nIdx-th item in the current paragraph group, counted from
	 * stParagraph.sPos. The slide direction follows whether the target lies after or before the
	 * current child.
	 */
	private void moveQuestion(int nIdx)
	{
		int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nIdx;
        int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
		textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
		
		if(CURRENT_DISPLAY == 11)
		{
			int nPartCount = getCountViewByPart(nItemIndex);
			
			// In review mode each item starts a block, so item 2 with 3 views per item lands on
			// child 6, its question view.
			int newPos = nIdx * nPartCount;
			int nCurPos = layoutReview.getDisplayedChild();
			
			if(nCurPos < newPos)
			{
				layoutReview.setInAnimation(this, R.anim.push_right_in);
				layoutReview.setOutAnimation(this, R.anim.push_left_out);
			}
			else
			{
				layoutReview.setInAnimation(this, R.anim.push_left_in);
				layoutReview.setOutAnimation(this, R.anim.push_right_out);
			}
			
			layoutReview.setDisplayedChild(newPos);
			// Tab images are refreshed from the tag of child 0.
			setMoveType(0);
		}
		else
		{
			int nCurPos = layoutQuestion.getDisplayedChild();
			
			if(nCurPos < nIdx)
			{
				layoutQuestion.setInAnimation(this, R.anim.push_right_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
			}
			else
			{
				layoutQuestion.setInAnimation(this, R.anim.push_left_in);
				layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
			}
			
			// In question mode nIdx is used directly as the flipper position, one child per item.
			layoutQuestion.setDisplayedChild(nIdx);
		}
	}
		
	/**
	 * Mirror of moveNextQuestionDisplay. It steps back one child and, on reaching the first child
	 * or first block, switches the previous arrow to its disabled image.
	 */
	private void movePrevQuestionDisplay()
	{
		if(CURRENT_DISPLAY == 7)
		{
			if(layoutQuestion != null && layoutQuestion.getChildCount() > 1)
			{
				int nQuesIndex = layoutQuestion.getDisplayedChild();
				
				if(nQuesIndex > 0)
				{
					nQuesIndex--;
					
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
					
					setQuestionMoveNumberColor(nQuesIndex);
					
					layoutQuestion.showPrevious();
					
					View view = layoutQuestion.getCurrentView();
					int nCurIndex = Integer.parseInt(view.getTag().toString());
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);

                    checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nCurIndex).check) ? true : false);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");

					if( nQuesIndex <= layoutQuestion.getChildCount()+1)
						btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);

					if(nQuesIndex <= 0)
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
				}
			}
		}
		else if(CURRENT_DISPLAY == 11)
		{
			if(layoutReview != null && layoutReview.getChildCount() > 1)
			{
				int nQuesIndex = layoutReview.getDisplayedChild();
				
				if(nQuesIndex > 0)
				{
					nQuesIndex--;
					
					layoutReview.setInAnimation(this, R.anim.push_left_in);
					layoutReview.setOutAnimation(this, R.anim.push_right_out);
					
					int nPartCount =  getCountViewByPart(nItemIndex);
					// Integer division maps the child back to its item block. For example, with
					// nPartCount 3, child 5 belongs to page 1.
					int nPage = nQuesIndex / nPartCount;
					
					int nCurIndex = Variable.itemInfo.get(nItemIndex).stParagraph.sPos + nPage;
                    int nCurrentPart = Integer.parseInt(Variable.itemInfo.get(nCurIndex).part);
					textTitle.setText("Part " + nCurrentPart + " (" + (nCurIndex+1) + "/" + Variable.itemInfo.size() + ")");
					
					setMoveType(nQuesIndex);
					setQuestionMoveNumberColor(nPage);
					
					layoutReview.showPrevious();

					if(nQuesIndex < layoutReview.getChildCount()-nPartCount)
						btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					// Any child in the first block, index below nPartCount, counts as the start,
					// so the previous arrow is disabled there.
					if(nQuesIndex <= nPartCount - 1)
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);
				}
			}
		}
	}
	
	/**
	 * Updates the three tab images from the tag of the given review child. This requires every
	 * review child to carry a numeric tag.
	 */
	private void setMoveType(int nChildIndex)
	{
		View view = layoutReview.getChildAt(nChildIndex);

        // Tag: 1 = question, 2 = script, 3 = explanation
        int nChildTag = Integer.parseInt( view.getTag().toString() );

        // Only section "0001" outside part "0002" has a script tab. Every other item shows the
        // script tab as unavailable.
        if( Variable.itemInfo.get(nItemIndex).section.equals("0001") && !Variable.itemInfo.get(nItemIndex).part.trim().equals("0002") )
        {
            if(nChildTag == 1)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 2)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_click);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 3)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl_click);
            }
        }
        else
        {
            // This branch has no tag-2 case, so a child tagged 2 leaves the tab images as they
            // were.
            if(nChildTag == 1)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques_click);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl);
            }
            else if(nChildTag == 3)
            {
                btnMoveQuestion.setBackgroundResource(R.drawable.btn_ets_sos_ques);
                btnMoveScript.setBackgroundResource(R.drawable.btn_ets_sos_script_none);
                btnMoveExplanation.setBackgroundResource(R.drawable.btn_ets_sos_expl_click);
            }
        }

	}
	
	/**
	 * Reports the reviewed item number to the study service on a background thread. If the network
	 * is down it shows alert4, and on an unexpected error it queues alert21.
	 */
	private void endReview()
	{	
		message = "";
		
		try
		{
			if(modGlobal.isAvailableNetwork((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				Thread threadEndReview = new Thread(new Runnable() {
									
					@Override
					public void run() {
						String postURL = "";
						
						try
						{
							WebUtil IOUtill = new WebUtil();
							// The exam id comes from the test item chosen by Variable.nTestIndex
							// and nTestItemIndex, and the access key from the shared exam info.
							IOUtill.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);		// set apply_num
							IOUtill.setFactor("akey", Variable.examCommInfo.accessKey);						// Set Access Key
							// The server counts reviews from 1, so index 0 is sent as "1".
							IOUtill.setFactor_End("reviewno", String.valueOf(nItemIndex+1));
													
							postURL = "https://www.study-service.example/toeic/mobile/study/item_chg.asp";
							String strXML = IOUtill.getStream(postURL);
							// checkRecvXML returns "" for an accepted reply. Any other text is
							// shown in an info dialog that closes the screen.
							message = modXML.checkRecvXML(strXML);
							
							if(!message.equals(""))
							{
								Message msg = new Message();
								msg.obj = message;
								hShowInfoDialog.sendMessage(msg);
								return;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							message = getString(R.string.alert4);
						}
						
					}
				});
				
				threadEndReview.start();
				
				try
				{
					threadEndReview.interrupt();
					
					if(!message.equals(""))
						showInfoDialog(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					showInfoDialog(getString(R.string.alert4));
				}
			}
			else
				showInfoDialog(getString(R.string.alert4));
		}
		catch(Exception ex)
		{
			Message msgNetwork = new Message();
			msgNetwork.obj = getString(R.string.alert21);
			hShowAlertDialog.sendMessage(msgNetwork);
		}
	}
	
	/**
	 * Shows an indeterminate spinner with the alert49 text. Because it is not cancelable and its
	 * key listener passes keys on, Back does not dismiss it.
	 */
	private void showProgressDialog()
	{
		downloadDialog = new ProgressDialog(this);
		
		downloadDialog.setMessage(getString(R.string.alert49));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.setCancelable(false);
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{	
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		downloadDialog.show();
	}
	
	/**
	 * Shows a horizontal bar whose maximum is the item count, so progress is measured in items,
	 * starting at 0.
	 */
	private void showDownloadProgress(String msg)
	{
		downloadDialog = new ProgressDialog(this);
		
		downloadDialog.setMessage(msg);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(Variable.itemInfo.size());
		downloadDialog.setProgress(0);
		downloadDialog.setCancelable(false);
		
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back, like the Cancel button, clears IS_ALIVE before finishing, which turns
				// later audio and info-dialog calls into no-ops.
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					downloadDialog.dismiss();
					ActivityETSSos.IS_ALIVE = false;
					setResult(RESULT_OK);
					finish();
				}
				
				return false;
			}
			
		});
		
		downloadDialog.setButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityETSSos.IS_ALIVE = false;
				setResult(RESULT_OK);
				finish();
			}
			
		});
		
		downloadDialog.show();
	}
	
	/**
	 * Uses 3001 as the default result code for the closing info dialog.
	 */
	private void showInfoDialog(String msg)
	{
		int nResultCode = Variable.RESULT_OK;
		
		showInfoDialog(msg, nResultCode);
	}
	
	/**
	 * Does nothing once IS_ALIVE is false. OK sets the given result code, calls finishActivity,
	 * then finishes.
	 */
	private void showInfoDialog(String msg, final int result)
	{
		if(ActivityETSSos.IS_ALIVE)
		{
			style = new AlertdialogStyle(this, msg, true, false, false);
			style.setPositiveBtn("OK", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					setResult(result);
					finishActivity();
					finish();
				}
			});
			style.setCancelable(false);			
			style.show();
		}
	}
	
	/**
	 * Asks whether to leave the study. Only OK closes the screen; Cancel just returns to question
	 * paging.
	 */
	private void showStudyEndDialog(String msg)
	{
		if(ActivityETSSos.IS_ALIVE)
		{
			style = new AlertdialogStyle(this, msg, true, true, false);
			style.setPositiveBtn("OK", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					CURRENT_DISPLAY = 8;
					setResult(Variable.RESULT_OK);
					finishActivity();
					finish();
				}
			});
			
			style.setNegativeBtn("Cancel", new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					CURRENT_DISPLAY = 7;
					style.dismiss();
				}
			});
			
			style.setCancelable(false);
			style.show();
		}
	}
	
	/**
	 * OK sends what=0 to hDownloadSosData to start the download and closes the dialog. Cancel
	 * leaves the screen with result 3001.
	 */
	private void showAlertDialog_download(String msg)
	{
		style = new AlertdialogStyle(this, msg, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				hDownloadSosData.sendEmptyMessage(0);
				style.dismiss();
			}
		});
		
		style.setNegativeBtn("Cancel", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				ActivityETSSos.IS_ALIVE = false;
				finishActivity();
				setResult(Variable.RESULT_OK);
				finish();
			}
		});
		
		style.setCancelable(false);
		style.show();
	}
	
	/**
	 * OK calls endStudy before finishing with result 3001. Cancel keeps the screen open in
	 * question-paging mode.
	 */
	private void showAlertDialog_finishStudy(String msg)
	{
		style = new AlertdialogStyle(this, msg, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				endStudy();
				finishActivity();
				setResult(Variable.RESULT_OK);
				finish();
			}
		});
		
		style.setNegativeBtn("Cancel", new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				CURRENT_DISPLAY = 7;
				style.dismiss();
			}
		});
		
		style.setCancelable(false);
		style.show();
	}

/*
 * Runs the ETS SOS study and review screen. One click handler moves between questions inside a
 * paragraph, between paragraphs, and submits answers. nItemIndex holds the first item of the
 * current paragraph in Variable.itemInfo, and CURRENT_DISPLAY decides whether the question flipper
 * (7) or the review flipper (11) is moved. Submitting first cancels pending handler messages, the
 * timer and audio, then posts the paragraph start index to hUploadAnswer. ThreadAnwerUpload sends
 * one item per task and chains to the next until the paragraph's ePos.
 */
	
	
	/**
	 * OK runs endReview and finishActivity before returning result code 3001, so review teardown
	 * happens while the activity is still alive.
	 */
	private void showAlertDialog_finishReview(String message) {
		style = new AlertdialogStyle(this, message, true, true, false);
		
		style.setPositiveBtn("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endReview();
	        	IS_ALIVE = false;
	        	
	        	finishActivity();
	        	
	        	setResult(Variable.RESULT_OK);
	        	finish();
			}
		});
		style.setNegativeBtn("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel puts the screen back into review-guide state so Prev/Next keep acting on
				// layoutReview.
				CURRENT_DISPLAY = 11;
				style.dismiss();
			}
		});
		// Back cannot dismiss the dialog; the user must pick OK or Cancel.
		style.setCancelable(false);
		style.show();
	}
	
	@Override
	public void onClick(View v) {
		int rid = v.getId();

		if(rid == R.id.remote_explanation_button) {
			showReviewPage();
			hideBottomRemote();
			
		} else if(rid == R.id.remote_next_button) {
			// Re-dispatches the click through this method with btnMoveNextQuestion, then hides the
			// remote only if another paragraph follows. Example: previous paragraph ePos 7 with 8
			// items gives 8 < 8, which is false, so the remote stays.
			onClick(btnMoveNextQuestion);
			if((Variable.itemInfo.get(nItemIndex2-1).stParagraph.ePos + 1) < Variable.itemInfo.size()) {
				hideBottomRemote();
			}
			
		} else if(rid == R.id.remote_prev_button) {
			onClick(btnMovePrevQuestion);
			// Hides the remote only when a paragraph exists before the one holding item nItemIndex
			// + 1.
			if((Variable.itemInfo.get(nItemIndex+1).stParagraph.sPos - 1) > -1) {
				hideBottomRemote();
			}
			
		} else if(rid == R.id.btnCloseTestMain_sos) {
			// 나가기 버튼
			if(IS_STUDY) {
				// 나가기 다이얼로그
				display(8);
				
			} else {
				// 나가기 다이얼로그
				display(12);
				
			}
			
		} else if(rid == R.id.btnETSSosSend) {
			// 온라인 답안 제출 버튼
			
			// Handler - 풀었을 시 등록된 Event 제거
			hPlayQuestion.removeMessages(0);
			// Removing the queued what-0 messages stops scheduled playback, progress drawing and
			// timer start from firing after the answers are sent.
			hPlayParagraphNoAudio.removeMessages(0);
			hPlayQuestionNoAudio.removeMessages(0);
			hDrawAudioProgress.removeMessages(0);
			hStartTimeLC.removeMessages(0);
						
			// Timer - 풀었을 시 등록된 Event 제거
			if(testTimer_lc != null) { 
				// Cancels only a timer that was started.
				if(leftTime > -1) { 	
					testTimer_lc.cancel(); 
				} 
			}
			
			if(mPlayer != null) {
				if(mPlayer.isPlaying()) {
					// 현재 재생 중일 때
					mPlayer.stop();
					// The player is dropped only if it was playing; a stopped mPlayer reference is
					// kept.
					mPlayer = null;
				}
			}
			
			// Clearing the prepared listener keeps a question player that is still preparing from
			// getting its callback after submission.
			if(mQuesPlayer != null) {
				// 리스너 null로 설정
				mQuesPlayer.setOnPreparedListener(null);
			}
			
			if(mQuesPlayer != null) {
				if(mQuesPlayer.isPlaying()) {
					// 현재 재생 중일 때
					mQuesPlayer.stop();
				
				}
			}
			
			// Without a network, the upload is never posted; arg1 carries the paragraph start
			// index where uploading begins.
			if(modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				Message msg = new Message();
				msg.arg1 = nItemIndex;
				hUploadAnswer.sendMessage(msg);
				
			} else {
				showInfoDialog(getString(R.string.alert4));
			}
						
			
		} else if(rid == R.id.btnETSSosMoveNext) {
			
			// The displayed child is the question offset from nItemIndex. Example: nItemIndex 4,
			// child 1 → target 2, and the confusion checkbox loads item 6's check flag.
			if(CURRENT_DISPLAY == 7) {
				// 학습 or 리뷰 중 문제 보기 페이지일 때
				final int QUES_MAX_INDEX = layoutQuestion.getChildCount();
				int QUES_CUR_INDEX = (layoutQuestion.getDisplayedChild() + 1);
				
				if(QUES_CUR_INDEX < QUES_MAX_INDEX) {
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex + QUES_CUR_INDEX).check) ? true : false);
					moveQuestion(QUES_CUR_INDEX);
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor(QUES_CUR_INDEX);
					
					// 하단 네비게이션바 이전 화살표 이미지 변경
					btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
					
					// Reaching the last child disables the next arrow.
					if(QUES_CUR_INDEX >= (QUES_MAX_INDEX - 1)) { 
						 // 다음 이미지 비활성화
						btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);						
					} 
				}
				
			} else if(CURRENT_DISPLAY == 11) {
				// 리뷰 가이드 페이지일 때
				final int QUES_INDEX = getCountViewByPart(nItemIndex);
				// The review flipper holds QUES_INDEX children per question, so child / QUES_INDEX
				// is the question number.
				final int QUES_CUR_INDEX = layoutReview.getDisplayedChild();
				final int QUES_MAX_INDEX = layoutReview.getChildCount();
								
				if(QUES_CUR_INDEX > -1) {
					
					// Example: QUES_INDEX 2, child 2, max 6: 4 < 6 moves to question 2, and 4 >= 6
					// - 2 disables the next arrow.
					if((QUES_CUR_INDEX + QUES_INDEX) < QUES_MAX_INDEX) {
						moveQuestion((QUES_CUR_INDEX / QUES_INDEX + 1));
						
						// 하단 네비게이션바에서 공급 정답 색깔 변경
						setQuestionMoveNumberColor((QUES_CUR_INDEX / QUES_INDEX + 1));
						
						// 하단 네비게이션바 이전 화살표 이미지 변경
						btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_prev_ques_click);
						
						if((QUES_CUR_INDEX + QUES_INDEX) >= (QUES_MAX_INDEX - QUES_INDEX)) {
							 // 다음 이미지 비활성화
							btnMoveNextArrow.setBackgroundResource(R.drawable.btn_sos_next_ques_disable);						
						}
					}
				}
			}
			
		} else if(rid == R.id.btnETSSosMovePrev) {
						
			// Computed for both branches but used only by the review branch.
			final int QUES_INDEX = getCountViewByPart(nItemIndex);			
			
			if(CURRENT_DISPLAY == 7) { 
				// 학습 or 리뷰 중 문제 보기 페이지일 때
				final int QUES_CUR_INDEX = (layoutQuestion.getDisplayedChild() - 1);
				
				if(QUES_CUR_INDEX > -1) {
					checkConfuse.setChecked("1".equals(Variable.itemInfo.get(nItemIndex + QUES_CUR_INDEX).check) ? true : false);
					moveQuestion(QUES_CUR_INDEX);
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor(QUES_CUR_INDEX);
					
					// 하단 네비게이션바 다음 화살표 이미지 변경
					btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					if(QUES_CUR_INDEX <= 0) { 
						 // 이전 이미지 비활성화
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);						
					} 
				}
				
			} else if(CURRENT_DISPLAY == 11) {
				final int QUES_CUR_INDEX = layoutReview.getDisplayedChild();
				
				if(QUES_CUR_INDEX > 0) {
					// Example: QUES_INDEX 2, child 4 moves to question 1, and 4 - 2 = 2 keeps prev
					// enabled; from child 2 it goes to question 0 and prev is disabled.
					moveQuestion((QUES_CUR_INDEX / QUES_INDEX - 1));
					
					// 하단 네비게이션바에서 공급 정답 색깔 변경
					setQuestionMoveNumberColor((QUES_CUR_INDEX / QUES_INDEX - 1));
					
					// 하단 네비게이션바 다음 화살표 이미지 변경
					btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_sos_next_ques_click);
					
					if((QUES_CUR_INDEX - QUES_INDEX) <= 0) { 
						 // 이전 이미지 비활성화
						btnMovePrevArrow.setBackgroundResource(R.drawable.btn_sos_prev_ques_disable);						
					} 
				}
			}
			
		} else if(rid == R.id.imgETSSosMovePrevQues) {
						
			// sPos - 1 is the last item of the previous paragraph, and that item's sPos is the
			// previous start. Example: paragraph 4..7 gives item 3, whose sPos 0 becomes
			// nItemIndex. At the first paragraph the value is -1 and nothing happens.
			final int NEXT_PARAGRAPH_IDX = Variable.itemInfo.get(nItemIndex).stParagraph.sPos - 1;
			
			if(NEXT_PARAGRAPH_IDX > -1) {
				nItemIndex = Variable.itemInfo.get(NEXT_PARAGRAPH_IDX).stParagraph.sPos;
				
				// Backward moves slide in from the left on whichever flipper is active.
				if(CURRENT_DISPLAY == 7) {
					// ViewFlipper Animation 변경
					layoutQuestion.setInAnimation(this, R.anim.push_left_in);
					layoutQuestion.setOutAnimation(this, R.anim.push_right_out);
				} else {
					// ViewFlipper Animation 변경
					layoutReview.setInAnimation(this, R.anim.push_left_in);
					layoutReview.setOutAnimation(this, R.anim.push_right_out);
				}				
				// 새 문단 화면 보여주기
				display(10);				
				
			}			
			
		} else if(rid == R.id.imgETSSosMoveNextQues) {
						
			if(!imgETSSosMoveNextQuesFlag) {
				imgETSSosMoveNextQuesFlag = true;
				
				// ePos + 1 is the first item of the next paragraph.
				final int NEXT_PARAGRAPH_IDX = Variable.itemInfo.get(nItemIndex).stParagraph.ePos + 1;
				
				if(NEXT_PARAGRAPH_IDX < Variable.itemInfo.size()) {
					nItemIndex = Variable.itemInfo.get(NEXT_PARAGRAPH_IDX).stParagraph.sPos;
					nItemIndex2 = nItemIndex;
					
					if(CURRENT_DISPLAY == 7) {						
						// ViewFlipper Animation 변경
						layoutQuestion.setInAnimation(this, R.anim.push_right_in);
						layoutQuestion.setOutAnimation(this, R.anim.push_left_out);
					} else {
						// ViewFlipper Animation 변경
						layoutReview.setInAnimation(this, R.anim.push_right_in);
						layoutReview.setOutAnimation(this, R.anim.push_left_out);
					}
						
					if(IS_STUDY) {
						// A null or "N" answer on the new paragraph's first item counts as
						// unanswered and opens state 9 instead of 10.
						if(Variable.itemInfo.get(nItemIndex).userAnswer == null || Variable.itemInfo.get(nItemIndex).userAnswer.equals("N")) {
							// 답을 풀지 않은 지문으로 이동 시
							display(9);
							
						} else {
							// 새 문단 화면 보여주기
							display(10);														
						}						
						
					} else {
						// 새 문단 화면 보여주기
						display(10);			
						
					}
				} else {					
					// Storing the past-end index makes the remote next check fail, so the remote
					// stays visible.
					nItemIndex2 = NEXT_PARAGRAPH_IDX;
					if(IS_STUDY) {						
						// 나가기 다이얼로그
						showAlertDialog_finishStudy(getString(R.string.alert94));
						
					}
				}				
			}
		}
		imgETSSosMoveNextQuesFlag = false;
	}
	
	
	/**
	 * Uploads one item's answer; on success it either starts the next item's upload or, at the
	 * paragraph's ePos, checks for study end and shows the remote.
	 */
	public class ThreadAnwerUpload extends AsyncTask<Void, Void, Boolean> {
		
		String message = "";
		
		String recvXML = "";
		
		int index = 0;
		
		public ThreadAnwerUpload(int index) {
			this.index = index;		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			message = "";
			recvXML = "";
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					int usedtime = -1;
					// Section "0001" sends 0. Otherwise it sends the used time of the part's entry
					// (part "3" reads index 2), or -1 without progress data.
					if (Variable.itemInfo.get(index).section.equals("0001")) {
						usedtime = 0;
					} else {
						if (Variable.progressInfo_cbt != null) {							
							usedtime = Variable.progressInfo_cbt.get(Integer.parseInt(Variable.itemInfo.get(index).part) - 1).usedTime;
						} else {
							usedtime = -1;
						}
					}
					
					// 아무 것도 설정하지 않은 것으로 간주함.
					if (Variable.itemInfo.get(index).userAnswer == null || Variable.itemInfo.get(index).userAnswer.equals("")) { 
						// The "N" is written back into the shared item, so later unanswered checks
						// see it.
						Variable.itemInfo.get(index).userAnswer = "N";
					} else if (Variable.itemInfo.get(index).userAnswer.equals("N")) {
						Variable.itemInfo.get(index).userAnswer = "N";		
					}

					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					wu.setFactor("part", Variable.itemInfo.get(index).part);
					wu.setFactor("seqno", String.valueOf(Variable.itemInfo.get(index).seqNo));
					wu.setFactor("itemid", Variable.itemInfo.get(index).stQuestion.itemID);
					wu.setFactor("answer", Variable.itemInfo.get(index).userAnswer);
					wu.setFactor("solvpos", String.valueOf(Variable.itemInfo.get(index).partSeqNo));
					wu.setFactor("ischeck", Variable.itemInfo.get(index).check);	
					// setFactor_End is used for the last parameter.
					wu.setFactor_End("usedtime", String.valueOf(usedtime));
					
					recvXML = wu.getStream("https://exam-service.example/toeic/mobile/study/answersave.asp");
					// An empty message from the check counts as success in the return below; any
					// other text becomes the error shown.
					message = modXML.checkRecvXML(recvXML);
				} else {
					message = getString(R.string.alert2);
				}
			} catch (Exception e) {
				// Any exception, including a non-numeric part, becomes a failure with alert19.
				message = getString(R.string.alert19);			
			}
			
			return "".equals(message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The wait dialog is closed after every upload, whether it succeeded or failed.
			eSLSUtil.closeWaitDlg();
			if (result) {
				
				// The chain stops at the current paragraph's ePos; a failure stops it early and
				// later items are not sent.
				if (index == Variable.itemInfo.get(nItemIndex).stParagraph.ePos) {
					if(checkEndStudy()) {
						endStudy();
					}						
					showBottomRemote();
					
				} else {
					// Each item gets a new task, because an AsyncTask instance runs only once.
					new ThreadAnwerUpload(index + 1).execute();
				}				
				
			} else {
				showInfoDialog(message);
			}
		}
	}	
	
	/* 
	 * 리뷰 번호를 서버에 전송
	 */
	public class SyncReviewThread extends AsyncTask<Void, Void, Boolean> {
		
		String recvXML = "";
		
		int index = 0;
		
		public SyncReviewThread(int index) { 
			this.index = index;		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					
					WebUtil wu = new WebUtil();
					wu.setFactor("applyexamid", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
					wu.setFactor("akey", Variable.examCommInfo.accessKey);
					// Sends a one-based review number: index 2 goes out as "3".
					wu.setFactor_End("reviewno", String.valueOf(index + 1));					
					
					recvXML = wu.getStream("https://exam-service.example/toeic/mobile/study/item_chg.asp");
			}
			
			// Returns true whatever happens; the response in recvXML is not checked.
			return true;
		}

		protected void onPostExecute() {
			super.onPostExecute(true);
			
		}
	}
}
