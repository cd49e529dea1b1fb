/*
 * Runs a listening question session built on the layoutQuestion ViewFlipper, where each page holds
 * four-option RadioGroups for the items of one paragraph. initControl binds the views and sends
 * most clicks to this activity's onClick. initVariable resets the static Variable stores, then
 * creates two MediaPlayers and two long CountDownTimers that animate speaker icons on the shown
 * page. onCheckedChanged writes the picked letter into Variable.itemInfo and shows the send button
 * once the whole paragraph is answered. onPause stops timing and remembers which player it
 * interrupted, or saves the review audio position, depending on CURRENT_DISPLAY.
 */
package com.PelmeRa.UCat;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.values.stStudyProgressInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import java.util.ArrayList;

/**
 * This single instance is registered as the radio, item-click and view-click listener, so every
 * callback shares the fields below.
 */
public class ActivityETSSos extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /* 인텐트의 study_mode 값 */
    private int goodsCode;

    /* 학습 시험 구분 */
    private boolean IS_STUDY;
    /**
     * onPause reads these review flags: it pauses mQuesPlayer only while bReviewAudioPlay is true
     * and bReviewAudioPause is false, and it saves the position only in the opposite combination.
     */
    private boolean bReviewAudioPause = false;
    private boolean bReviewAudioPlay = false;
    /* 학습플레이어 */
    private MediaPlayer mPlayer;
    private MediaPlayer mQuesPlayer;
    /**
     * Set by onPause to record whether mPlayer or mQuesPlayer was playing when the activity
     * paused; after a pause at most one of the two is true.
     */
    private boolean bStudyAudioPlay = false;
    private boolean bStudyQuesAudioPlay = false;
    /* 타이머 */
    private CountDownTimer testTimer_lc;
    /**
     * Both are built in initVariable with a 10,000,000 ms span and 500 ms ticks, so they run as
     * long animation loops rather than real countdowns.
     */
    private CountDownTimer speakerTimer;
    private CountDownTimer imgspeakerTimer;
    /**
     * -1 means no remaining time is held; onPause cancels testTimer_lc only when leftTime is above
     * -1.
     */
    private long leftTime = -1;// 남은시간

    /**
     * onPause takes the study-player branch when this equals 7 and the review branch for every
     * other value.
     */
    private int CURRENT_DISPLAY;

    private GestureDetector mGestureDetector;

    /**
     * Once true, onCheckedChanged returns at once, so answer choices no longer change the answer
     * or the option images.
     */
    public boolean bSend = false;/*답안 전송 버튼 클릭 유무*/
    /**
     * Static, so it stays set after this instance is gone; onPause sets it to true.
     */
    public static boolean bPaused;
    /**
     * Set to true in initVariable; imgspeakerTimer's onTick does nothing while this is false.
     */
    public static boolean IS_ALIVE = false;

    /**
     * Starts at -1 in initVariable; both timers' onFinish index Variable.itemInfo with it, so it
     * must name a real item before either timer finishes.
     */
    private int nItemIndex;

    /* 컨트롤 */
    private FrameLayout imgInfo;

    private RelativeLayout layoutFirstPageCenter;
    private LinearLayout layoutFirstPage;
    private TextView textStudyInfo;
    private ImageButton btnStart;
    private ImageButton btnHowToUse;
    private ImageButton btnBack;

    private FrameLayout layoutMain;
    private ImageButton btnCloseTestMain;
    private FrameLayout layoutTitle;
    private TextView textTitle;
    private ImageButton btnClose;
    private ImageButton btnSend;
    private ImageButton btnAnswer;
    private ImageButton btnReturn;
    private ImageView btnMoveNextArrow;
    private ImageView btnMovePrevArrow;

    private ScrollView scrollAnswerSheet;

    private FrameLayout layoutQuesNo;
    private TextView[] quesNumber;

    private FrameLayout layoutStudyDisplay;
    //화면 플리퍼
    private ViewFlipper layoutQuestion; //학습 문제

    private CheckBox checkConfuse;

    private ImageView imgStudyTitle;

    //연습스크립트 화면 컨트롤 변수
    private ScrollView layoutParagraph; //연습스크립트 레이아웃
    private TextView textParagraph1;
    private TextView textParagraph2;
    private TextView textParagraph3;

    private ImageView imgParagraph1;
    private ImageView imgParagraph2;
    private ImageView imgParagraph3;

    //복습 화면 컨트롤 변수
    private FrameLayout layoutReviewDisplay;

    private ViewFlipper layoutReview;  //복습 레이아웃
    private LinearLayout layoutMoveType;
    private ImageButton btnMovePrevQuestion;
    private ImageButton btnMoveNextQuestion;
    private ImageView btnMoveQuestion;
    private ImageView btnMoveScript;
    private ImageView btnMoveExplanation; //해설

    /*재생 위치*/
    private int currentAudioPosition;

    /**
     * Outside display 7, onPause removes this handler's pending messages with what 0.
     */
    private Handler hDrawAudioProgress;
    private GestureDetector.SimpleOnGestureListener gestureListener;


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
}
