package com.PelmeRa.UCat;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import com.PelmeRa.UCat.storage.DbController;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;
import java.util.ArrayList;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static boolean IS_ALIVE = false;
	DisplayMetrics dm;

	private int nTestIndex, nTestItemIndex; // 각각의 trvl 검사자 정보리스트에서 특정검사자의 시험정보 또는 항목정보를 가리키는 인덱스

	private int CURRENT_DISPLAY = 0;

	private DbController dbController;

	private RelativeLayout layoutMain;
	private ImageButton btnCloseTestMain;
	private ImageButton btnStart;
	private TextView textTitle;
	private LinearLayout layoutTitle;
	private ImageButton btnClose;
	private ImageView btnNext;
	private ImageView btnPart;
	private ImageView btnSend;
	private RelativeLayout layoutTimerLC;
	private RelativeLayout layoutTimerRC;
	private TextView leftTime_rc;
	private TextView leftTime_lc;
	private LinearLayout layoutQuesNo;
	private TextView quesNumber[];
	private ImageView btnMoveNextArrow;
	private ImageView btnMovePrevArrow;
	private FrameLayout layoutQuesDisplay;
	private ScrollView layoutParagraph; // 지문부분  전체
	private TextView textParagraph1;
	private TextView textParagraph2;
	private TextView textParagraph3;
	private ImageView imgParagraph1; // 이미지 지문
	private ImageView imgParagraph2;
	private ImageView imgParagraph3;
	private ViewFlipper layoutQuestion; // 모든 지문 보여주는 layout
	private ImageView imgTestInfoBg;
	private RelativeLayout layoutTestInfoBg;
	private CheckBox checkConfuse;

	private MediaPlayer mPlayer;
	private MediaPlayer mQuesPlayer;

	private GestureDetector mGestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener;

	private int nProgressIndex, nItemIndex;
	private boolean bAudioPlay, bQuesAudioPlay;
	private long waitLeftTime;
	private long leftTime;
	private CountDownTimer waitTimer;
	private CountDownTimer testTimer_rc, testTimer_lc;
	private CountDownTimer speakerTimer;
	private CountDownTimer imgspeakerTimer;

	public Boolean[] arrSawDirection; /* 각 파트 시작 시 발문을 읽었는지 확인하기 위한 배열 */
	private int currentMove;

	private Handler hShowInfoDialog;
	private Handler hDownloadCATData;
	private Handler hPlayPartDirectionAudio;
	private Handler hPlayQuestion;
	private Handler hPlayParagraphNoAudio;
	private Handler hPlayQuestionNoAudio;

	private void initControl() throws Exception {
		layoutMain = (RelativeLayout) findViewById(R.id.layoutETSCbtMain);
		btnCloseTestMain = (ImageButton) findViewById(R.id.btnCloseTestMain_cbt);
		btnCloseTestMain.setOnClickListener(this);
		btnStart = (ImageButton) findViewById(R.id.btnETSCbtStart);
		// The start button stays unclickable until the exam data is ready. Tapping it moves to
		// display screen 4.
		btnStart.setClickable(false);
		
		btnStart.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						display(4);
					}
		});

		layoutTitle = (LinearLayout) findViewById(R.id.layoutETSCbtTitle);
		textTitle = (TextView) findViewById(R.id.textETSCbtTitle);

		if (Variable.fontTypeface != null) {
			textTitle.setTypeface(Variable.fontTypeface);
		}
		btnClose = (ImageButton) findViewById(R.id.btnETSCbtClose);
		btnClose.setEnabled(true);
		btnNext = (ImageView) findViewById(R.id.btnETSCbtNext);
		
		
		btnPart = (ImageView) findViewById(R.id.btnETSCbtPart);
		btnPart.setVisibility(View.GONE);
		
		btnSend = (ImageView) findViewById(R.id.btnETSCatSend);
		// Sending is disabled and hidden at the start, and stays that way until it is turned on
		// elsewhere.
		btnSend.setClickable(false);
		btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
		btnSend.setVisibility(View.INVISIBLE);

		layoutTimerRC = (RelativeLayout) findViewById(R.id.layoutETSCbtLeftTime_rc);
		layoutTimerLC = (RelativeLayout) findViewById(R.id.layoutETSCbtLeftTime_lc);
		leftTime_rc = (TextView) findViewById(R.id.textETSCbtLefttime_rc);
		if (Variable.fontTypeface != null) {
			leftTime_rc.setTypeface(Variable.fontTypeface);
		}
		leftTime_lc = (TextView) findViewById(R.id.textETSCbtLefttime_lc);
		if (Variable.fontTypeface != null) {
			leftTime_lc.setTypeface(Variable.fontTypeface);
		}

		layoutQuesNo = (LinearLayout) findViewById(R.id.layoutETSCbtQuesNo);
		layoutQuesNo.setVisibility(View.GONE);
		// There are five question-number slots, matching the five textETSCbtQuesNo views.
		quesNumber = new TextView[5];
		quesNumber[0] = (TextView) findViewById(R.id.textETSCbtQuesNo1);
		quesNumber[1] = (TextView) findViewById(R.id.textETSCbtQuesNo2);
		quesNumber[2] = (TextView) findViewById(R.id.textETSCbtQuesNo3);
		quesNumber[3] = (TextView) findViewById(R.id.textETSCbtQuesNo4);
		quesNumber[4] = (TextView) findViewById(R.id.textETSCbtQuesNo5);
		for (int i = 0; i < quesNumber.length; i++) {
			if (Variable.fontTypeface != null) {
				quesNumber[i].setTypeface(Variable.fontTypeface);
			}
		}

		btnMoveNextArrow = (ImageView) findViewById(R.id.btnETSCbtMoveNext);
		btnMoveNextArrow.setVisibility(View.GONE);

		btnMovePrevArrow = (ImageView) findViewById(R.id.btnETSCbtMovePrev);
		btnMovePrevArrow.setVisibility(View.GONE);

		layoutQuesDisplay = (FrameLayout) findViewById(R.id.layoutETSCbtQuesDisplay);

		layoutParagraph = (ScrollView) findViewById(R.id.scrollETSCbtPara);
		textParagraph1 = (TextView) findViewById(R.id.textETSCbtPara1);
		if (Variable.fontTypeface != null) {
			textParagraph1.setTypeface(Variable.fontTypeface);
		}
		textParagraph2 = (TextView) findViewById(R.id.textETSCbtPara2);
		if (Variable.fontTypeface != null) {
			textParagraph2.setTypeface(Variable.fontTypeface);
		}
		textParagraph3 = (TextView) findViewById(R.id.textETSCbtPara3);
		if (Variable.fontTypeface != null) {
			textParagraph3.setTypeface(Variable.fontTypeface);
		}
		imgParagraph1 = (ImageView) findViewById(R.id.imgETSCbtParaImg1);
		imgParagraph2 = (ImageView) findViewById(R.id.imgETSCbtParaImg2);
		imgParagraph3 = (ImageView) findViewById(R.id.imgETSCbtParaImg3);

		layoutQuestion = (ViewFlipper) findViewById(R.id.layoutETSCbtQuesScreen);
		imgTestInfoBg = (ImageView) findViewById(R.id.imgETSCbtInfoBg);
		layoutTestInfoBg = (RelativeLayout) findViewById(R.id.layoutETSCbtTestInfoBg);

		checkConfuse = (CheckBox) findViewById(R.id.checkETSCbtQuesCheck);
	}

	

	private void initVariable() throws Exception {
		nTestIndex = Variable.nTestIndex;
		nTestItemIndex = Variable.nTestItemIndex;

		// Shared exam state in Variable is cleared and then rebuilt, so that nothing from an
		// earlier exam session carries into this one.
		if (Variable.examCommInfo != null) {
			Variable.examCommInfo = null;
		}
		if (Variable.nViewItemInfo != null) {
			Variable.nViewItemInfo.clear();
			Variable.nViewItemInfo = null;
		}
		if (Variable.progressInfo_cat != null) {
			Variable.progressInfo_cat.clear();
			Variable.progressInfo_cat = null;
		}
		if (Variable.catItemInfo != null) {
			Variable.catItemInfo.clear();
			Variable.catItemInfo = null;
		}
		if (Variable.QUESTION_MAX != null) {
            Variable.QUESTION_MAX = null;
		}

		Variable.examCommInfo = new stExamCommInfo();
		Variable.nViewItemInfo = new ArrayList<>();
		Variable.progressInfo_cat = new ArrayList<>();
		Variable.catItemInfo = new ArrayList<>();
		// There are 7 slots, one per part index, matching arrSawDirection below.
		Variable.QUESTION_MAX = new int[7];

		IS_ALIVE = true;

		// -1 means no item or progress entry has been reached yet. onResume uses this to skip
		// restoring timers or audio.
		nItemIndex = -1;
		nProgressIndex = -1;

		// The Boolean objects start as false rather than null, because an unboxed null check would
		// throw.
		arrSawDirection = new Boolean[7];
		for (int i = 0; i < arrSawDirection.length; i++) {
			arrSawDirection[i] = false;
		}

		testTimer_lc = null;
		testTimer_rc = null;

		mPlayer = new MediaPlayer();
		mQuesPlayer = new MediaPlayer();
		// Question audio starts as soon as it is prepared, so callers only need to set the source
		// and prepare asynchronously.
		mQuesPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
		// gestureListener is still null at this point, so the detector is given a null listener.
		mGestureDetector = new GestureDetector(this, gestureListener);

		// A 10,000,000 ms (about 2.8 hour) countdown is used as a repeating animation clock. It is
		// expected to be cancelled when the audio ends, long before onFinish would run.
		speakerTimer = new CountDownTimer(10000000, 500) {

			@Override
			public void onFinish() {
				// onFinish reads nViewItemInfo at nItemIndex. If it ran while nItemIndex is still
				// -1, the get would throw.
				int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
				if (part == 2 || part == 3 || part == 4) {
					for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
						// Only parts 2 to 4 reset the speaker icon on every flipper page. Each
						// page is expected to contain imgETSCbtQuesImg2.
						ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(i).findViewById(R.id.imgETSCbtQuesImg2);
						imgViewSpeaker.setImageResource(R.drawable.cbt_speaker1);
					}
				}
			}

            @Override
            public void onTick(long time) {
                if (IS_ALIVE) {
                    // The tick count is 500 ms, but the frame is picked by whole seconds. For
                    // example, time = 7400 gives 7 % 4 = 3, which shows speaker1. So each of the 4
                    // frames stays on screen for about one second.
                    int speakerNum = (int) ((time / 1000) % 4);
                    ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(layoutQuestion.getDisplayedChild()).findViewById(R.id.imgETSCbtQuesImg2);
                    if (imgViewSpeaker != null) {
                        switch (speakerNum) {
                            case 0:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_speaker4);
                                break;

                            case 1:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_speaker3);
                                break;

                            case 2:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_speaker2);
                                break;

                            case 3:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_speaker1);
                                break;
                        }
                    }
                }
            }

        };
		
		// This is the same animation clock as speakerTimer, but it drives the image-speaker icon
		// (imgETSCbtQuesImgNewSpeaker) with its own set of drawables.
		imgspeakerTimer = new CountDownTimer(10000000, 500) {

			@Override
			public void onFinish() {
				int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
				if (part == 2 || part == 3 || part == 4) {
					for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
						ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(i).findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
						imgViewSpeaker.setImageResource(R.drawable.cbt_imgspeaker1);
					}
				}
			}

            @Override
            public void onTick(long time) {
                if (IS_ALIVE) {
                    int speakerNum = (int) ((time / 1000) % 4);
                    ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(layoutQuestion.getDisplayedChild()).findViewById(R.id.imgETSCbtQuesImgNewSpeaker);
                    if (imgViewSpeaker != null) {
                        switch (speakerNum) {
                            case 0:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_imgspeaker4);
                                break;

                            case 1:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_imgspeaker3);
                                break;

                            case 2:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_imgspeaker2);
                                break;

                            case 3:
                                imgViewSpeaker.setImageResource(R.drawable.cbt_imgspeaker1);
                                break;
                        }
                    }
                }
            }

        };

		currentMove = 2;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_ets_cbt);
		dm = getApplicationContext().getResources().getDisplayMetrics();

		// The per-exam database file is named from the selected exam's applyExamId, with ".sqlite"
		// added after Variable.FILE_PATH. It is opened and closed right away, so no connection
		// stays open for the life of the activity.
		dbController = new DbController(this, Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite");
		dbController.open();
		dbController.close();

		try {
			initControl();
			initVariable();

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// checkWiFi result: 0 asks the user before downloading, 1 downloads right away, and
			// any other value only shows an info dialog.
			int cnnResult = modGlobal.checkWiFi(connectivityManager);
			switch (cnnResult) {
			case 0:
				showAlertDialog_download(getString(R.string.alert64));
				break;
			case 1:
				hDownloadCATData.sendEmptyMessage(0);
				break;
			default:
				showInfoDialog(getString(R.string.alert4));
				break;
			}
		} catch (Exception ex) {
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);

			hShowInfoDialog.sendMessage(msg);
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// Only progressInfo_cat is released here. The other shared lists stay in Variable until
		// the next initVariable.
		if (Variable.progressInfo_cat != null) {
			Variable.progressInfo_cat.clear();
			Variable.progressInfo_cat = null;
		}
	}

	public void onBackPressed() {
		// From display screens 2 or 3, Back returns to screen 1 instead of closing.
		if (CURRENT_DISPLAY == 2 || CURRENT_DISPLAY == 3) {
			display(1);
		} else if (Variable.nViewItemInfo.size() != 0) {
            // Once items exist, the close dialog is shown only when requestQuestionNeed() returns
            // true.
            if (requestQuestionNeed()) {
                showCloseDialog();
            }
		} else {
			showCloseDialog();
		}
	}

	protected void onPause() {
		super.onPause();

		// IS_ALIVE is cleared only when the activity is really finishing. A plain pause leaves the
		// speaker timers drawing icons.
		if(isFinishing()) {
			IS_ALIVE = false;
		}
		if (testTimer_rc != null && leftTime > -1) {
			testTimer_rc.cancel();
		}
		// Audio and the wait timer are only paused when the LC timer is not running. The else is
		// tied to the LC check alone, so a running RC timer does not stop that branch.
		if (testTimer_lc != null && leftTime > -1) {
			testTimer_lc.cancel();
		} else {
			if (mPlayer != null && mPlayer.isPlaying() == true) {
				bAudioPlay = true; // 킬 문제 종료 후 다시 들어 왔을 때 플레이 시키위함
				bQuesAudioPlay = false;
				mPlayer.pause(); // 아디오 중지시점 기억하고 멈춤
			} else if (mQuesPlayer != null && mQuesPlayer.isPlaying() == true) {
				bAudioPlay = false; // 킬 문제 종료 후 다시 들어 왔을 때 플레이 시키위함
				bQuesAudioPlay = true;
				mQuesPlayer.pause(); // 아디오 중지시점 기억하고 멈춤
			} else if (waitTimer != null && waitLeftTime > -1) {
				waitTimer.cancel();
			}
		}

		// Pending playback messages are dropped so that no audio or question step starts while the
		// activity is in the background.
		hPlayParagraphNoAudio.removeMessages(0);
		hPlayPartDirectionAudio.removeMessages(0);
		hPlayQuestion.removeMessages(0);
		hPlayQuestionNoAudio.removeMessages(0);
	}

	protected void onResume() {
		// Note that this sets ActivityETSCbt.IS_ALIVE, not this class's IS_ALIVE. The speaker
		// timers here check ActivityETSCAT.IS_ALIVE, which only initVariable sets to true.
		ActivityETSCbt.IS_ALIVE = true;
		if (nItemIndex > -1) {
			// The timer is set to null before being restarted, so startTimerRC/startTimerLC build
			// a new CountDownTimer from the saved leftTime instead of reusing the one cancelled in
			// onPause.
			if (testTimer_rc != null && leftTime > -1) {
				testTimer_rc = null;
				startTimerRC(leftTime);
			} else if (testTimer_lc != null && leftTime > -1) {
				testTimer_lc = null;
				startTimerLC(leftTime);
			} else if (mPlayer != null && bAudioPlay == true && bQuesAudioPlay == false) {
				mPlayer.start();
			} else if (mQuesPlayer != null && bAudioPlay == false && bQuesAudioPlay == true) {
				mQuesPlayer.start();
			} else if (waitTimer != null && waitLeftTime > -1) {
				startWaitTimer(waitLeftTime);
			}
		}
		
		// super.onResume() is called last, after timers and audio have been restored.
		super.onResume();
	}
}
