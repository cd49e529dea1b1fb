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
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private DbController dbController;

	private FrameLayout layoutMain;

	private LinearLayout layoutFirstPage;
	private RelativeLayout layoutFirstPageCenter;
	private FrameLayout imgInfo;

	private FrameLayout layoutStudyDisplay;
	private FrameLayout layoutTitle;
	private LinearLayout layoutMoveType;

	private FrameLayout layoutQuesNo;
	private ViewFlipper layoutQuestion;
	private ScrollView layoutParagraph;

	private ViewFlipper layoutReview;
	private FrameLayout layoutReviewDisplay;
	private ScrollView scrollAnswerSheet;

	private ImageView imgStudyTitle;
	private TextView textStudyInfo;
	private TextView textTitle;

	private ImageView imgParagraph1;
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	private TextView textParagraph1;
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
	private ImageView btnMovePrevArrow;
	private ImageView btnMoveQuestion;
	private ImageView btnMoveScript;

	private CheckBox checkConfuse;
	private ProgressBar progressQuestion;
	private TextView[] quesNumber;

	private DisplayMetrics dm;
	private int height;
	private int goodsCode;

	/**
	 * Positions in Variable.itemInfo. onFling reads the item after nItemIndex and the item before
	 * nItemIndex2, so a swipe needs both neighbours to lie inside the list.
	 */
	private int nItemIndex;
	private int nItemIndex2;

	private GestureDetector mGestureDetector;
	private MediaPlayer mPlayer;
	private MediaPlayer mQuesPlayer;

	private CountDownTimer imgspeakerTimer;
	private CountDownTimer speakerTimer;
	private CountDownTimer testTimer_lc;
	/**
	 * Remaining answer-timer time; -1 means none is saved, and onResume restarts the timer only
	 * when this is above -1.
	 */
	private long leftTime = -1L;

	/**
	 * Static, so its value is shared across instances of this screen; onResume sets it to true.
	 */
	public static boolean IS_ALIVE;

	private boolean IS_STUDY;
	private boolean bReviewAudioPause = false;
	private boolean bReviewAudioPlay = false;
	private boolean bStudyAudioPlay = false;
	private boolean bStudyQuesAudioPlay = false;
	private boolean sheetisClicked = false;

	/**
	 * onResume clears bPaused; bBackPressed is set by onBackPressed and stops onResume from
	 * resuming review audio.
	 */
	public static boolean bPaused;
	public static boolean bBackPressed;
	public boolean bSend = false;

	private AlertDialog alertDialog;
	private AlertdialogStyle style;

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

	private int CURRENT_DISPLAY = DISPLAY_STUDY;

	/**
	 * Saved playback position in ms, -1 when unset; onResume turns it into a step, e.g. 4530 / 100
	 * = 45.
	 */
	private int currentAudioPosition = -1;
	private boolean imgETSSosMoveNextQuesFlag = false;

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

	private Handler hPlayQuestion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playQuestion(msg.arg1);
		}
	};

	private Handler hPlayParagraphNoAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playParagraphNo(msg.arg1);
		}
	};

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

	String message = "";

	private Handler hUploadAnswer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startUploadAnswer(msg.arg1);
		}
	};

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
		setResult(3002);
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
}
