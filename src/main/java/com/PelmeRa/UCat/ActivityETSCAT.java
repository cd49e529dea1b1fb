/*
 * Runs one server-driven test session on screen. It downloads the exam and per-part progress data,
 * fetches each queued item's question and paragraph content into a per-exam SQLite database, and
 * shows the items one group at a time in a ViewFlipper. Control runs through display(int), a
 * screen switch: main page, composition, instructions, start or resume, next group, end dialog and
 * time-up. Many Handlers let worker threads and media callbacks post UI steps back to the main
 * thread. Listening parts chain MediaPlayer completions and CountDownTimers before uploading
 * answers; reading parts share one part timer and upload from the send button. Shared static lists
 * in Variable are reset in initVariable and read by nearly every method: catItemInfo is the queue
 * of fetched items, nViewItemInfo the group on screen, and progressInfo_cat the per-part progress.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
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
import com.PelmeRa.UCat.values.stCATExamItemInfo;
import com.PelmeRa.UCat.values.stExamCommInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.AutoAnswerUpload;
import com.calvaria.sisa.com.util.SocketCmd;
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
 * Implements the radio-group listener so that every answer group built by the setQuestionLayout
 * methods reports to onCheckedChanged. It also implements the click listener that handles the
 * main-screen close button.
 */
public class ActivityETSCAT extends BaseActivity implements
    RadioGroup.OnCheckedChangeListener, View.OnClickListener{
  
  /**
   * These values match the literals that movePrevQuestion (1) and moveNextQuestion (2) store in
   * currentMove.
   */
  private final int  MOVE_PREV = 1;
  private final int MOVE_NEXT = 2;
  private final int QUESTION = 3;
  private final int DIRECTION = 4;
  
  /**
   * Static so that worker threads and delayed handler callbacks can check whether the session is
   * still running. initVariable sets it true; finishActivity, a finishing onPause and cancelling
   * the download dialog set it false.
   */
  public static boolean IS_ALIVE = false;
  /**
   * Copied from Variable in initVariable; showMainPage uses the pair to pick the test name out of
   * Variable.testInfoItems.
   */
  private int nTestIndex = -1;
  private int nTestItemIndex = -1;
  
  /**
   * Index into Variable.nViewItemInfo of the item being played or timed. It is -1 until display(4)
   * or a direction screen sets it to 0, and onResume restarts timers and audio only while it is
   * above -1.
   */
  private int nItemIndex = -1;
  /**
   * Index into Variable.progressInfo_cat. display(4) sets it from getStepPart, and display(5)
   * overwrites it with the next queued item's catpart minus 1; startTimerRC reads it on every
   * tick.
   */
  private int nProgressIndex = -1;

  private int currentPart = 0;

  /**
   * Set when a pause interrupts mPlayer (the bundled prompt audio) and cleared when it interrupts
   * mQuesPlayer. onResume uses this pair to restart the player that was stopped.
   */
  private boolean bAudioPlay = false;
  private boolean bQuesAudioPlay = false;
  /**
   * Milliseconds left in the part 3/4 reading wait, updated once a second by startWaitTimer; -1
   * means no wait is running, so onPause and onResume leave the wait timer alone.
   */
  private long waitLeftTime = -1;
  /**
   * Milliseconds left on whichever answer timer is counting, the LC timer or the RC timer; -1
   * means none. onPause, onResume and showInfoDialog test it before cancelling or restarting the
   * timers.
   */
  private long leftTime = -1;

  /**
   * Blocks a second upload thread while one is running. uploadStart sets it, and the thread clears
   * it in its finally block, but only while IS_ALIVE is still true.
   */
  private boolean AnswerThreadAlive = false;
  /**
   * Totals recalculated each time the composition screen is built: question counts and time for
   * parts 1–4 (LC) and 5–7 (RC). setArrowImage also recomputes LCInfo.
   */
  int LCInfo = 0;
  int RCInfo = 0;
  int LCTime = 0;
  int RCTime = 0;
  int TotalRCTime = 0;

  /**
   * Screen codes for display(int). Its switch and every caller use the literals 1 to 7, so these
   * constants and the case labels must stay in step: 1 main page, 2 composition, 3 instructions, 4
   * start or resume, 5 next group, 6 end dialog, 7 time up.
   */
  private final int DISPLAY_FIRST_PAGE = 1;
  private final int DISPLAY_TEST_INFO = DISPLAY_FIRST_PAGE + 1;
  private final int DISPLAY_USING_PROGRAM = DISPLAY_TEST_INFO + 1;
  private final int DISPLAY_INIT = DISPLAY_USING_PROGRAM + 1;
  private final int DISPLAY_QUESTION = DISPLAY_INIT + 1;
  private final int DISPLAY_END_TEST = DISPLAY_QUESTION + 1;
  private final int DISPLAY_END_TEST_TIME = DISPLAY_END_TEST + 1;

  
  /**
   * onBackPressed reads it so that the two information screens (2 and 3) return to the main page
   * instead of opening a close dialog.
   */
  private int CURRENT_DISPLAY = DISPLAY_FIRST_PAGE; // 현재 페이지
  private ImageButton btnStart; // 시작하기 버튼
  private ImageView btnPart;

  private ImageButton btnClose; // 시험 종료 버튼
  private ImageButton btnCloseTestMain; // 메인화면 종료 버튼

  /**
   * Each question view inflated into the flipper has its own pair of groups with the same ids.
   * These fields hold only the pair built last, which uploadStart disables and the nextQuestion
   * handler re-enables.
   */
  private RadioGroup exGroup;
  private RadioGroup exBgGroup;

  private TextView textTestName; // 시험 이름
  private TextView textTestDate; // 시험 날짜

  private ImageView btnMoveNextArrow;
  private ImageView btnMovePrevArrow;

  /**
   * Speaker-icon animations for listening items. The very long duration lets them run until
   * cancelled; the two timers serve the text layout and the image layout of parts 2–4.
   */
  private CountDownTimer speakerTimer;
  private CountDownTimer imgspeakerTimer;
  
  /**
   * Plays bundled resource audio (part directions, number prompts, question prompts). It is
   * released and recreated with MediaPlayer.create for each clip, so any listener must be set
   * again on the new instance.
   */
  private MediaPlayer mPlayer;
  /**
   * Plays downloaded item audio from temporary files. It is reused through reset(), and the
   * prepared listener set in initVariable starts playback as soon as prepare() returns.
   */
  private MediaPlayer mQuesPlayer;

  private TextView leftTime_lc;
  private TextView leftTime_rc;
  /**
   * The dialog currently shown. Each show method replaces it, and hCloseAlertDialog and
   * finishActivity dismiss whichever one is held.
   */
  private AlertdialogStyle style;

  /**
   * Counts down the part 3/4 reading wait; when it finishes, it starts playback of the item at
   * nItemIndex.
   */
  private CountDownTimer waitTimer;
  
  /**
   * Five question-number tabs. setQuestionMoveNumber fills one per item in the shown group and
   * hides the rest, so a group is expected to hold at most five items.
   */
  private TextView[] quesNumber;
    // question
  private ViewFlipper layoutQuestion;
  private FrameLayout layoutQuesDisplay;
  /**
   * Built in initVariable around gestureListener. It is fed by onTouchEvent and by
   * questionTouchListener, which is attached to the flipper and the paragraph scroller.
   */
  private GestureDetector mGestureDetector;
  private RelativeLayout layoutMain;
  private RelativeLayout layoutTimerLC;
  private RelativeLayout layoutTimerRC;

  private RelativeLayout layoutTestInfoBg;
  /**
   * Answer-window timer for listening items (LC) and part-wide timer for reading parts (RC). They
   * stay non-null after a pause cancels them, so that onResume knows which one to rebuild.
   */
  private CountDownTimer testTimer_lc;
  private CountDownTimer testTimer_rc;
    // part display
  private ScrollView layoutParagraph;
  private TextView textId;
  private TextView textName;
  private LinearLayout layoutTitle;
  private LinearLayout layoutQuesNo;
  private TextView textTitle;
  private TextView textParagraph1;
  private TextView textParagraph2;
  private TextView textParagraph3;
  private ImageView imgParagraph1;
  private ImageView imgParagraph2;
  private ImageView imgParagraph3;
  private ImageView imgTestInfoBg;
  /**
   * Set to 4 while a part direction is shown and to 3 while a question group is shown. onFling
   * compares it with DISPLAY_INIT (4), so swipes do nothing on direction screens.
   */
  private int currnttView;
  /**
   * Holds 1 after movePrevQuestion and 2 after moveNextQuestion, initVariable or
   * displayPartDirection.
   */
  private int currentMove;

  /**
   * Radio id last treated as chosen. onCheckedChanged acts only when a new id differs from it, and
   * moves between questions reset it to 0 so that the next choice on another view is handled.
   */
  private int beforeCheckId;
  private ImageView btnNext;

  private DbController dbController;
  private AlertDialog alertDialog;
  private ImageView btnSend;
  /**
   * Drawable made from the current part-direction image; each call to displayPartDirection
   * replaces it.
   */
  Drawable bitmapD;
  
  /**
   * Marks the shown item for review by toggling its check field between "1" and "0"; each move
   * between questions syncs its state from that field.
   */
  private CheckBox checkConfuse;
  /**
   * Shared by showDownloadProgress and showProgressDialog. Each call replaces it, so
   * hCloseDownloadProgress and the time-up runnable dismiss only the latest dialog.
   */
  private ProgressDialog downloadDialog;
  /**
   * One flag per part (seven in all), so that display(5) shows each part's direction screen once
   * per session before that part's first group.
   */
  public Boolean[] arrSawDirection;
  /**
   * Screen metrics used to scale part 1 photos and part 3/4 images to the display.
   */
  DisplayMetrics dm;

  /**
   * 데이터 다운로드 핸들러
   */
  private Handler hDownloadCATData = new Handler() {
    // Lets onCreate (on Wi-Fi) and the OK button of the download prompt start the download through
    // the same path on the main thread.
    public void handleMessage(Message msg) {
      downloadCATData();
    }
  };

  /**
   * Has the same effect as onClick(View) for the main-screen close button: it opens the close
   * dialog chosen by showCloseDialog.
   */
  public View.OnClickListener onClickListener = new View.OnClickListener(){

    @Override
    public void onClick(View v) {
      switch(v.getId()){
      case R.id.btnCloseTestMain_cbt:
        showCloseDialog();
        break;
      }
    }
    
   };
  
   
   /**
    * onFling posts here instead of moving directly, so the flipper change runs as its own
    * main-thread message after the touch event returns.
    */
   private Handler hMoveNextQuestion = new Handler() {
    public void handleMessage(android.os.Message msg) {
      moveNextQuestion();
    }
  };

  private Handler hMovePrevQuestion = new Handler() {
    public void handleMessage(android.os.Message msg) {
      movePrevQuestion();
    }
  };

  /**
   * arg1 is the 1-based part number, which playPartDirection turns into an index into
   * Variable.directionAudioId.
   */
  private Handler hPlayPartDirectionAudio = new Handler() {
    public void handleMessage(android.os.Message msg) {
      playPartDirection(msg.arg1);
    }
  };
    
  /**
   * arg1 is an item index. It comes from startWaitTimer at the end of a part 3/4 wait, and from
   * the part 1/2 layouts after their two-second delay.
   */
  private Handler hPlayQuestion = new Handler() {
    public void handleMessage(android.os.Message msg) {
      playQuestion(msg.arg1);
    }
  };

  /**
   * arg1 is the item index whose paragraph number is announced; onPause and showInfoDialog remove
   * pending messages so that audio does not start while paused.
   */
  private Handler hPlayParagraphNoAudio = new Handler() {
    public void handleMessage(Message msg) {
      playParagraphNo(msg.arg1);
    }
  };

  /**
   * arg1 is the index of the item whose number prompt plays next; startTimerLC and
   * paraCompleteListener post here to move through a group.
   */
  private Handler hPlayQuestionNoAudio = new Handler() {
    public void handleMessage(Message msg) {
      playQuestionNo(msg.arg1);
    }
  };

  /** 시작시 첫 페이지 표시 핸들러 */
  private Handler hShowMainPage = new Handler() {
    // Posted from the download thread after items are loaded, and skipped once the session has
    // ended.
    public void handleMessage(Message msg) {
      if (IS_ALIVE)
        display(DISPLAY_FIRST_PAGE);
    }
  };
  
  /** 다음 단계로 넘어가기 위한 처리 핸들러 */
  private Handler hShowNextPage = new Handler() {
    // Posted by the nextQuestion thread and by endTest. arg1 is 1 only when the following part's
    // items were requested, and 0 leads to the end-of-test dialog.
    public void handleMessage(Message msg) {

      if (IS_ALIVE) {
        if (msg.arg1 == 0)
          display(DISPLAY_END_TEST);
        else
          display(DISPLAY_QUESTION);

      }

    }
  };

  /** 알림 다이얼로그 종료 핸들러 */
  private Handler hCloseAlertDialog = new Handler() {
    // Dismisses the current dialog only while the session is alive and the dialog is still on
    // screen.
    public void handleMessage(Message msg) {
      if (IS_ALIVE && style != null && style.isShowing())
        style.dismiss();
    }
  };

  /** 알림 다이얼로그 표시 핸들러 */
  private Handler hShowInfoDialog = new Handler() {
    // msg.obj must be non-null because toString is called on it. Every sender passes a message
    // string, and the dialog ends the activity when OK is pressed.
    public void handleMessage(Message msg) {
      showInfoDialog(msg.obj.toString());
    }
  };

  /** 다운로드 진행 다이얼로그를 표시하는 핸들러 */
  private Handler hShowDownloadProgress = new Handler() {
    // String.valueOf turns a missing obj into the text "null" instead of throwing.
    public void handleMessage(Message msg) {
      if (IS_ALIVE)
        showDownloadProgress(String.valueOf(msg.obj));
    }
  };

  /** 다운로드 진행 다이얼로그를 닫는 핸들러 */
  private Handler hCloseDownloadProgress = new Handler() {
    // Safe to post repeatedly: it does nothing when no dialog is showing, and the download thread
    // posts it several times along one path.
    public void handleMessage(Message msg) {
      if (IS_ALIVE) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
          downloadDialog.dismiss();
        }
      }
    }
  };

  /** 터치 리스너 */
  private View.OnTouchListener questionTouchListener = new View.OnTouchListener() {
    // Returning the detector's result lets a swipe on the flipper or the paragraph scroller be
    // consumed as a question move.
    public boolean onTouch(View v, MotionEvent event) {
      return mGestureDetector.onTouchEvent(event);
    }
  };

  /** 제스처 리스너 */
  private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
   
    // onFling 이벤트를 잡아낸다.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      // A fling counts only when the horizontal travel exceeds 100 px; for example, a fling from x
      // = 400 to x = 250 gives 150 and moves to the next question, while vertical travel is
      // ignored.
      if (!IS_ALIVE || currnttView == DISPLAY_INIT)
        return false;

      // 오른쪽에서 왼쪽 스크롤 : 다음화면
      if (e1.getX() - e2.getX() > 100) {
        hMoveNextQuestion.sendEmptyMessage(0);
        return true;
      // 왼쪽에서 오른쪽 스크롤 : 이전화면
      } else if (e2.getX() - e1.getX() > 100) {
        hMovePrevQuestion.sendEmptyMessage(0);
        return true;
      }

      return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      // A double tap opens DialogCATQuePopUp only when the item at nItemIndex belongs to part 6 or
      // 7; the super call keeps the default result for every tap.
      if(Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)==6 || Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)==7) {
          new DialogCATQuePopUp(ActivityETSCAT.this, nItemIndex, "0001").show();
          }
      return super.onDoubleTap(e);
    }
  };

  /** 다음화면 핸드러 */
  private Handler nextQuestion = new Handler() {
    // Runs after an upload finishes. While items are still queued it shows the next group;
    // otherwise a worker thread either requests more items for the current part or closes the part
    // and moves to the next one, ending with a hShowNextPage message.
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Index into catItemInfo. uploadStart always sends 0, so the section check below reads the
      // head of the queue.
      final int nPrevious = msg.arg1;
      beforeCheckId = 0;
      checkConfuse.setClickable(true);
      checkConfuse.setEnabled(true);
      // Re-enables the review checkbox first, because uploadStart disabled it for listening items
      // while the upload ran.
      if (Variable.catItemInfo.size() > 0) {

        // Only "0001" items had their answer background disabled by uploadStart, so only they get
        // it back here.
        if (Variable.catItemInfo.get(nPrevious).section.equals("0001"))
          exBgGroup.setClickable(true);

        if (IS_ALIVE)
          display(DISPLAY_QUESTION);
      } else {
        // The queue is empty, so the server has to be asked what comes next; the network calls run
        // off the main thread.
        Log.d("catdebug", "last part question");
        new Thread(new Runnable() {
          String xmlSendString = "";
          String xml_0032_str = "";
          String message = "";
          String xml_0033_str = "";
          int Flag = 0;

          @Override
          public void run() {
            // Any exception is printed and dropped; the finally block still posts hShowNextPage,
            // with Flag still 0 unless a step already set it.
            try {
              // 다운 받을게 있는지 확인
              if (requestQuestionNeed()) {
                // Part 7 still has more than three questions to go (requestQuestionNeed), so
                // command 33 is sent with "1" for the current step index and its reply is parsed
                // into the queue.
                xmlSendString = SocketCmd.commandXML0033(getStepPart(), "1");
                xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);

                // XML 파싱
                if (IS_ALIVE && modXML.parsingCAT_itemData(xml_0033_str)) {
                  // The database is opened once around the loop, and the finally block closes it
                  // even when an item download throws.
                  dbController.open();
                  try {
                  for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                    // Items without a stored row are downloaded and written by checkItem_N_loadDB;
                    // items already stored are loaded with get_Ques_Para.
                    if (dbController.getItemIdCount(i) < 1) {
                      checkItem_N_loadDB("0002", i);
                    } else {
                      dbController.get_Ques_Para(i);
                    }
                  }
                  } finally {
                    dbController.close();
                  }
                  Flag = 1;
                }
              } else {
                // No more items are needed, so the current part is closed with "2".
                int step_index = getStepPart();
                xmlSendString = SocketCmd.commandXML0033(step_index, "2");
                xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                message = modXML.checkRecvXML(xml_0033_str);
                Log.d("catdebug", "End Test check5");
                Log.d("catdebug", "message : " + message);
                // An empty string from checkRecvXML is how this file detects a reply without an
                // error; other text is shown to the user.
                if (message.equals("")) {
                  // Marking the part "0003" makes getStepPart skip it when it looks for the next
                  // open part.
                  Variable.progressInfo_cat.get(step_index).state = "0003";
                  Log.d("catdebug", "state : " + Variable.progressInfo_cat.get(step_index).state);
                  Log.d("catdebug", "step_index : " + String.valueOf(step_index));
                  // 다음 데이터를 받아와야된다.
                  if (step_index < 6) {
                    // The 1-based catpart of the group just shown works as the 0-based index of
                    // the following part: with part 5 on screen, 5 is sent, which is the index of
                    // part 6.
                    xmlSendString = SocketCmd.commandXML0033(Integer.parseInt(Variable.nViewItemInfo.get(0).catpart), "1");
                    Log.d("catdebug", "xmlSendString : " + xmlSendString);
                    xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                    Log.d("catdebug", "xml_0033_str : " + xml_0033_str);
                    if (IS_ALIVE && modXML.parsingCAT_itemData(xml_0033_str)) {
                      dbController.open();
                      try {
                      for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                        if (dbController.getItemIdCount(i) < 1) {
                          checkItem_N_loadDB("0002", i);
                        } else {
                          dbController.get_Ques_Para(i);
                        }
                      }
                      } finally {
                        dbController.close();
                      }
                    }

                    // Flag 1 makes hShowNextPage show the question screen, which display(5) fills
                    // from the queue just loaded.
                    Flag = 1;
                    Log.d("catdebug", "End Test check4");
                  } else {
                    // Step index 6 is the seventh and last part, so "3" is sent and Flag stays 0,
                    // leading to the end-of-test dialog.
                    xmlSendString = SocketCmd.commandXML0033(step_index, "3");
                    Log.d("catdebug", "xmlSendString : " + xmlSendString);
                    xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                    Log.d("catdebug", "xml_0033_str : " + xml_0033_str);
                    Flag = 0;
                    Log.d("catdebug", "End Test check3");
                  }
                } else {
                  // The server's error text is shown in an info dialog, which ends the activity
                  // when dismissed.
                  Message message1 = new Message();
                  message1.obj = message;
                  hShowInfoDialog.sendMessage(message1);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              Log.d("catdebug", "End Test check6");
              // Posted in every outcome so that the screen always moves on: 0 shows the end dialog
              // and 1 shows the next questions.
              Message mhandle = new Message();
              mhandle.arg1 = Flag;
              hShowNextPage.sendMessage(mhandle);
            }
          }
        }).start();
      }
    }
  };

  /** 보기지문 초시계 시작 핸들러 */
  private Handler hStartTimeLC = new Handler() {
    // arg1 is the answer window in milliseconds, posted by quesCompleteListener after its
    // 1.5-second delay.
    public void handleMessage(Message msg) {
      startTimerLC((long) msg.arg1);
    }
  };

  /**
   * Runs when a part 3/4 paragraph finishes on mQuesPlayer. One second later it starts the group's
   * first question number, and it resets both speaker animations.
   */
  private MediaPlayer.OnCompletionListener paraCompleteListener = new MediaPlayer.OnCompletionListener() {
   public void onCompletion(MediaPlayer _mediaPlayer) {
     if (!IS_ALIVE) return;
     // 지문 음성이 끝나면 1초 후 문제 음성을 재생한다.
     Message m = new Message();
     // arg1 0 restarts from the group's first item, since each part 3/4 group plays its paragraph
     // once and then goes through its questions from the top.
     m.arg1 = 0;
     hPlayQuestionNoAudio.sendMessageDelayed(m, 1000);

     // cancel() does not call onFinish, so onFinish is called directly to put the speaker icons
     // back in their idle frame.
     if (speakerTimer != null) {
       speakerTimer.cancel();
       speakerTimer.onFinish();
     }

     if(imgspeakerTimer != null) {
       imgspeakerTimer.cancel();
       imgspeakerTimer.onFinish();
     }
   }
  };

  /**
   * Runs when an item's own audio ends. It sets the answer window for the item's part and starts
   * the LC timer 1.5 seconds later.
   */
  private MediaPlayer.OnCompletionListener quesCompleteListener = new MediaPlayer.OnCompletionListener() {
   public void onCompletion(MediaPlayer _mediaPlayer) {
     if (!IS_ALIVE) return;
     // 파트별로 문제풀이 시간을 다르게 설정한다.
     final int time;

     // Parts 1–4 take their window in seconds from Variable.part1..part4; for example part2 = 8
     // gives 8000 ms. Any other part falls back to 7000 ms.
     switch (Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)) {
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
       time = 7000;
       break;
     }

     // No audio is left to resume during the answer window, so both resume flags are cleared.
     bAudioPlay = false;
     bQuesAudioPlay = false;
     // The full window is shown at once, so the label is correct during the 1.5-second gap before
     // the timer's first tick.
     leftTime_lc.setText(modGlobal.secondsToString(time / 1000));
     
     Message m = new Message();
     m.arg1 = time;
     hStartTimeLC.sendMessageDelayed(m, 1500);
    
     if (speakerTimer != null) {
       speakerTimer.cancel();
       speakerTimer.onFinish();
     }
     
     if(imgspeakerTimer != null) {
       imgspeakerTimer.cancel();
       imgspeakerTimer.onFinish();
     }
     
   }
  };

  /** 업로드 상태 핸들러 */
  private Handler    hUploadState         = new Handler() {
                                            public void handleMessage (Message msg) {
                                              int arg1 = msg.arg1;
                                              int arg2 = msg.arg2;
                                            }
                                          };

  /** 응답 업로드 시작 핸들러 */                        
  private Handler    hUploadAnswer        = new Handler() {
                                            // arg1 is the item index passed to uploadStart, which
                                            // uses it only to check the item's section.
                                            public void handleMessage (Message msg) {
                                              uploadStart(msg.arg1);
                                            }
                                          };
  
  private int        priority             = 1;
  
  private int        thread_count         = 0;
                                            
  /**
   * Toggles the review mark on the item whose index is the tag of the displayed flipper child; any
   * value other than "1", null included, becomes "1".
   */
  View.OnClickListener checkConfuseClickListener = new View.OnClickListener(){

      public void onClick (View v) {
            int itemId = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
            // Compared as "1".equals(...) so that a null check field counts as unchecked instead
            // of throwing.
            if(!"1".equals(Variable.nViewItemInfo.get(itemId).check)) 
                    Variable.nViewItemInfo.get(itemId).check = "1";
            else
                    Variable.nViewItemInfo.get(itemId).check = "0";

          }
      
  };

	/**
	 * Looks up the persistent views once and applies the shared typeface where one is loaded.
	 * onCreate calls it before initVariable, whose timers use layoutQuestion.
	 */
	private void initControl() throws Exception {
		layoutMain = (RelativeLayout) findViewById(R.id.layoutETSCbtMain);
		btnCloseTestMain = (ImageButton) findViewById(R.id.btnCloseTestMain_cbt);
		btnCloseTestMain.setOnClickListener(this);
		btnStart = (ImageButton) findViewById(R.id.btnETSCbtStart);
		// Stays unclickable until showMainPage enables it, so the test cannot start before the
		// downloaded data is on screen.
		btnStart.setClickable(false);
		
		btnStart.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Code 4 starts or resumes the test from the first open part.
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
		
		// The send button starts hidden and disabled; displayQuestion shows it for reading parts,
		// and onCheckedChanged enables it once every item in the group has an answer.
		btnSend = (ImageView) findViewById(R.id.btnETSCatSend);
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
		// Five tabs, one per item of the largest group setQuestionMoveNumber expects.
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
		// Both arrows start hidden; setArrowImage only changes their background images.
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

	

	/**
	 * Replaces the shared static lists with new empty ones, so that nothing from an earlier
	 * session is reused. It then creates the players, the gesture detector and the two speaker
	 * animations.
	 */
	private void initVariable() throws Exception {
		nTestIndex = Variable.nTestIndex;
		nTestItemIndex = Variable.nTestItemIndex;

		// The old lists are cleared before being dropped, because other code may still hold the
		// same list objects.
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
		// One slot per part, seven in all.
		Variable.QUESTION_MAX = new int[7];

		// Must be true before onCreate posts the download, because every handler and worker thread
		// checks it.
		IS_ALIVE = true;

		nItemIndex = -1;
		nProgressIndex = -1;

		// All seven parts start with their direction screen unseen.
		arrSawDirection = new Boolean[7];
		for (int i = 0; i < arrSawDirection.length; i++) {
			arrSawDirection[i] = false;
		}

		testTimer_lc = null;
		testTimer_rc = null;

		// mQuesPlayer's prepared listener starts playback, so playQuestionData and
		// playParagraphData only need to call prepare().
		mPlayer = new MediaPlayer();
		mQuesPlayer = new MediaPlayer();
		mQuesPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
		mGestureDetector = new GestureDetector(this, gestureListener);

		// Ticks every 500 ms for far longer than any clip, so only cancel() stops it; onFinish is
		// also called directly to reset the icons.
		speakerTimer = new CountDownTimer(10000000, 500) {

			@Override
			public void onFinish() {
				// Reads the part of the item at nItemIndex and resets the text-layout speaker icon
				// on every flipper child for parts 2–4.
				int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
				if (part == 2 || part == 3 || part == 4) {
					for (int i = 0; i < layoutQuestion.getChildCount(); i++) {
						ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(i).findViewById(R.id.imgETSCbtQuesImg2);
						imgViewSpeaker.setImageResource(R.drawable.cbt_speaker1);
					}
				}
			}

            @Override
            public void onTick(long time) {
                if (IS_ALIVE) {
                    // The frame comes from whole seconds left modulo 4. For example, 9,998,500 ms
                    // gives 9998 s, and 9998 % 4 = 2, which shows speaker2. As the seconds fall,
                    // the frames run 1, 2, 3, 4, changing once a second even though the timer
                    // ticks twice a second.
                    int speakerNum = (int) ((time / 1000) % 4);
                    ImageView imgViewSpeaker = (ImageView) layoutQuestion.getChildAt(layoutQuestion.getDisplayedChild()).findViewById(R.id.imgETSCbtQuesImg2);
                    // The lookup is made on the displayed child, and the frame is skipped when
                    // that child has no view with this id.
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
		
		// Same animation for items whose paragraph has a second image; it drives the speaker icon
		// of the image layout built in setQuestionLayout_part3_4.
		imgspeakerTimer = new CountDownTimer(10000000, 500) {

			@Override
			public void onFinish() {
				// Resets the image-layout speaker icon on every flipper child for parts 2–4.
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

		// Same value that moveNextQuestion stores.
		currentMove = 2;
	}

	/**
	 * Builds the screen, opens the per-exam database file once, and then decides how to start the
	 * download from the connection type reported by modGlobal.checkWiFi.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_ets_cbt);
		dm = getApplicationContext().getResources().getDisplayMetrics();

		// The database file is named after the selected exam's applyExamId with ".sqlite"
		// appended, under Variable.FILE_PATH.
		dbController = new DbController(this, Variable.FILE_PATH + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId + ".sqlite");
		dbController.open();
		dbController.close();

		try {
			initControl();
			initVariable();

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			int cnnResult = modGlobal.checkWiFi(connectivityManager);
			// Type 0 asks for confirmation before downloading (getIPAddress walks the network
			// interfaces for this type), type 1 downloads at once (getIPAddress reads the Wi-Fi
			// address), and other values show alert4, the message used elsewhere when no network
			// is available.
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
			// Setup failures are reported through the info dialog, which ends the activity when OK
			// is pressed.
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);

			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * Only the progress list is cleared here; finishActivity handles players, timers and views on
	 * the explicit close paths.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (Variable.progressInfo_cat != null) {
			Variable.progressInfo_cat.clear();
			Variable.progressInfo_cat = null;
		}
	}

	public void onBackPressed() {
		// Screens 2 and 3 go back to the main page instead of offering to close.
		if (CURRENT_DISPLAY == 2 || CURRENT_DISPLAY == 3) {
			display(1);
		} else if (Variable.nViewItemInfo.size() != 0) {
            // The size check comes first because requestQuestionNeed reads the last shown item.
            // While items are shown, back opens the close dialog only while part 7 still has more
            // than three questions to go; otherwise it does nothing.
            if (requestQuestionNeed()) {
                showCloseDialog();
            }
		} else {
			showCloseDialog();
		}
	}

	/**
	 * Stops time-dependent work while the activity is hidden, and records which audio was
	 * interrupted so that onResume can restart it.
	 */
	protected void onPause() {
		super.onPause();

		// IS_ALIVE drops only when the activity is really finishing; a plain pause keeps handlers
		// and threads working.
		if(isFinishing()) {
			IS_ALIVE = false;
		}
		// The timers are cancelled but not set to null, and leftTime keeps its value, so that
		// onResume can rebuild them from the remaining time.
		if (testTimer_rc != null && leftTime > -1) {
			testTimer_rc.cancel();
		}
		if (testTimer_lc != null && leftTime > -1) {
			testTimer_lc.cancel();
		} else {
			// Audio is checked only when the LC timer is not counting, since no audio plays during
			// the answer window.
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

		// removeMessages(0) matches these messages because every message in this class is built
		// with its what field left at 0.
		hPlayParagraphNoAudio.removeMessages(0);
		hPlayPartDirectionAudio.removeMessages(0);
		hPlayQuestion.removeMessages(0);
		hPlayQuestionNoAudio.removeMessages(0);
	}

	/**
	 * Restarts the single activity that was interrupted, in this order: RC timer, LC timer, prompt
	 * audio, item audio, reading wait. The saved remaining time is used for each.
	 */
	protected void onResume() {
		ActivityETSCbt.IS_ALIVE = true;
		// Nothing was running before the first group started, so nothing is restarted.
		if (nItemIndex > -1) {
			if (testTimer_rc != null && leftTime > -1) {
				// startTimerRC returns at once while testTimer_rc is set, so the reference is
				// cleared before the rebuild.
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
		
		super.onResume();
	}

	/**
	 * Switches the screen to code pos. Any exception is reported through the info dialog with
	 * alert14, which ends the activity.
	 */
	private void display(int pos) {
		try {
			// Stored before the switch, so onBackPressed and nested display calls see the latest
			// screen.
			CURRENT_DISPLAY = pos;
			// Re-enabled on every switch, because the question layouts disable it once the queue
			// is empty.
			btnClose.setEnabled(true);
			switch (CURRENT_DISPLAY) {
				// main page
				case 1:
					// Main page: hides every other panel and fills in the test details through
					// showMainPage.
					layoutMain.setVisibility(View.VISIBLE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
					layoutTitle.setVisibility(View.GONE);
					imgTestInfoBg.setVisibility(View.GONE);
					layoutTestInfoBg.setVisibility(View.GONE);
					layoutQuesNo.setVisibility(View.GONE);
					layoutQuesDisplay.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					showMainPage();
					break;
				// test composition
				case 2:
					// Test composition: shows the question count per part and the LC and RC totals
					// built from progressInfo_cat.
					layoutMain.setVisibility(View.GONE);
					layoutTitle.setVisibility(View.VISIBLE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutTestInfoBg.setVisibility(View.VISIBLE);
					imgTestInfoBg.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					checkConfuse.setVisibility(View.GONE);

					if (Variable.fontTypeface != null) {
						((TextView)findViewById(R.id.txtETSCbtTestInfoLCInfo)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoRCInfo)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Info)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time)).setTypeface(Variable.fontTypeface);
						((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time)).setTypeface(Variable.fontTypeface);
					}

					// Reset each time, so that returning to this screen does not add the counts
					// twice.
					LCInfo = 0;
					RCInfo = 0;
					LCTime = 0;
					RCTime = 0;
					TotalRCTime = 0;
					// Parts 1–4 add their count and exam time to the LC totals. Parts 5–7 show
					// their count with whole minutes, e.g. 1230 s / 60 = 20, and add their time to
					// TotalRCTime; RCTime keeps only the last part's value.
					for (int i = 0; i < Variable.progressInfo_cat.size(); i++) {
						switch (Integer.parseInt(Variable.progressInfo_cat.get(i).part)) {
							case 1:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart1Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 2:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart2Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 3:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart3Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 4:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart4Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問");
								LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								LCTime += Variable.progressInfo_cat.get(i).examTime;
								break;
							case 5:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart5Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							case 6:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart6Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							case 7:
								((TextView)findViewById(R.id.txtETSCbtTestInfoPart7Time))
										.setText(Variable.progressInfo_cat.get(i).quesCnt + "問 - 約"
												+ Variable.progressInfo_cat.get(i).examTime / 60 + "分");
								RCInfo += Variable.progressInfo_cat.get(i).quesCnt;
								RCTime = Variable.progressInfo_cat.get(i).examTime;
								TotalRCTime += RCTime;
								break;
							default:
								break;
						}
					}

					// listening time shown in minutes by question count
					if (LCInfo >= 100) {
						// From 25 listening questions up, the summed exam time is replaced by
						// fixed minutes: 60 questions show 23, and 100 or more show 45. Below 25,
						// the summed examTime is shown unchanged.
						LCTime = 45;
					} else if (LCInfo >= 50) {
						LCTime = 23;
					} else if (LCInfo >= 25) {
						LCTime = 12;
					}
					((TextView)findViewById(R.id.txtETSCbtTestInfoLCTime))
							.setText("L/C(" + LCInfo + "問, 約" + LCTime + "分)");
					((TextView)findViewById(R.id.txtETSCbtTestInfoRCTime))
							.setText("R/C(" + RCInfo + "問, 約" + TotalRCTime / 60 + "分)");

					// The title and the three part labels above are Japanese text.
					textTitle.setText("テストの構成");
					// The close button's listener is replaced on each screen, so whichever screen
					// was built last decides what close does.
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityETSCAT.this.display(1);
						}
					});
					break;
				// how to take the test
				case 3:
					// Instructions screen: shows the R.string.cat_info text in the scroll panel.
					layoutMain.setVisibility(View.GONE);
					layoutTitle.setVisibility(View.VISIBLE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutTestInfoBg.setVisibility(View.GONE);
					layoutQuestion.setVisibility(View.GONE);
					layoutParagraph.setVisibility(View.GONE);
					checkConfuse.setVisibility(View.GONE);
					((NestedScrollView)findViewById(R.id.ETSInfoLayout)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.ETSInfotv)).setText(R.string.cat_info);

					textTitle.setText("テストの受け方");
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityETSCAT.this.display(1);
						}
					});
					break;
				// start or resume the test
				case 4:
					// Start or resume: finds the first open part and picks the first group to
					// show.
					layoutTitle.setVisibility(View.VISIBLE);
					layoutQuesDisplay.setVisibility(View.VISIBLE);
					layoutMain.setVisibility(View.GONE);
					// getStepPart returns -1 when there is no progress list, an index when a part
					// is open, and index + 100 when a part has all its questions solved but is not
					// yet closed.
					nProgressIndex = getStepPart();
					// Without progress data the test cannot start, so alert65 is shown, which also
					// ends the activity.
					if (nProgressIndex == -1) {
						showInfoDialog(getString(R.string.alert65));
					} else if (nProgressIndex >= 100) {
						// The part is closed on a background thread, which keeps its own copy of
						// the index; nProgressIndex and nItemIndex move on here, before the checks
						// below read them.
						final int nClosePart = nProgressIndex -100;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									String result = modXML.checkRecvXML(
											eSLSUtil.getStringData((short)0x0021, SocketCmd.commandXML0033(nClosePart, "2")));

									// Only an error-free reply marks the closed part "0003"; a
									// failure is printed and left as it is.
									if(result.equals("")) {
										Variable.progressInfo_cat.get(nClosePart).state = "0003";
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).start();
						// Turns an index that has 100 added back into a 1-based position. For
						// example, 103 becomes 4 while the request for part index 3 is sent.
						nProgressIndex -= 99;
						// Playback and timers start from the first item of whatever group
						// display(5) shows.
						nItemIndex = 0;
					} else {
						nItemIndex = 0;
					}
					// Past the last part with items still queued, the test goes to the end dialog.
					// For example, with seven parts, 106 − 99 = 7, which is not below 7.
					if (nProgressIndex >= Variable.progressInfo_cat.size()) {
						if (Variable.catItemInfo.size() > 0) {
							Log.d("jaeun", "End Test check2");
							display(6);
							break;
						}
					}
					// Otherwise the first group, or its part's direction screen, is shown by code
					// 5.
					display(5);
					break;
				// next question group or part direction
				case 5:
					Log.d("jaeun", "nItemIndex : " + nItemIndex);
					Log.d("jaeun", "catItemInfo size : " + Variable.catItemInfo.size());
					// The next group is taken from the head of the queue. For example, a head item
					// with catpart "3" sets nProgressIndex to 2.
					if (Variable.catItemInfo.size() > 0) {
						nProgressIndex = Integer.parseInt(Variable.catItemInfo.get(0).catpart) - 1;

						// The first time a part comes up, only its direction screen is shown on
						// black. The Next button calls display(5) again, and the flag is then set,
						// so the questions are built.
						if (!arrSawDirection[nProgressIndex]) {
							layoutQuesDisplay.setBackgroundColor(Color.BLACK);
							layoutQuestion.setBackgroundColor(Color.BLACK);
							nItemIndex = 0;
							displayPartDirection(nProgressIndex + 1);
							arrSawDirection[nProgressIndex] = true;
							currnttView = 4;
							break;
						}
						layoutQuesDisplay.setBackgroundColor(Color.WHITE);
						layoutQuestion.setBackgroundColor(Color.WHITE);
						// Stops direction audio that may still be playing when Next is pressed
						// early.
						if (mPlayer != null && mPlayer.isPlaying()) {
							mPlayer.stop();
						}

						// getViewItem moves the group out of the queue into nViewItemInfo. The
						// first item's stParagraph.sPos is then used as the item index to display.
						getViewItem();
						displayQuestion(Variable.nViewItemInfo.get(0).stParagraph.sPos);
						// Value 3 lets onFling accept swipes again.
						currnttView = 3;
						break;
					} else {
						Log.d("jaeun", "End Test check");
						// The queue is empty, so the session goes to the end dialog.
						display(6);
					}
					break;

				// end of test dialog
				case 6:
					// The end message uses the info dialog, so OK finishes the activity.
					showInfoDialog(getString(R.string.alert112));
					break;

				// time up
				case 7:
					// Time up: a spinner is shown for two seconds and then endTest uploads the
					// answers.
					showProgressDialog(getString(R.string.alert111));
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The same downloadDialog field is dismissed here, just before endTest
							// shows its own spinner.
							if(downloadDialog != null && downloadDialog.isShowing()) {
								downloadDialog.dismiss();
							}
							endTest();
						}
					}, 2000);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * Moves the next group from the head of catItemInfo into nViewItemInfo. It collects leading
	 * items that share one catpara and stops at the first different one; an item whose catpara is
	 * "000000" is added and then ends the group. An empty queue leaves nViewItemInfo empty.
	 */
	private void getViewItem() {
		if (Variable.nViewItemInfo != null) {
			Variable.nViewItemInfo.clear();
		}
		String catPara = "";
		for (int i = 0; i < Variable.catItemInfo.size(); i++) {
			if(Variable.catItemInfo.get(i).catpara.equals("000000")) //문단없는 문제인 경우 한건씩
			{
				Variable.nViewItemInfo.add(Variable.catItemInfo.get(i));
				break;
			}
			// catPara is empty only before the first item is taken, so the first item always
			// starts the group.
			if (!catPara.equals("")) {
				if (!catPara.equals(Variable.catItemInfo.get(i).catpara)) {
					break;
				}
			}

			catPara = Variable.catItemInfo.get(i).catpara;
			Variable.nViewItemInfo.add(Variable.catItemInfo.get(i));
		}
		// The taken items are removed from the queue by object, leaving the queue's head at the
		// next group.
		if (Variable.catItemInfo.size() > 0) {
			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				Variable.catItemInfo.remove(Variable.nViewItemInfo.get(i));
			}
		}
		Log.d("jaeun", "delete catItemInfo");
	}

    /**
     * Time-up path. It uploads answers with command 32 until the server stops returning items,
     * then keeps requesting and uploading while part 7 has more than three questions left. Finally
     * it closes the current part and either requests the next part or sends the final "3", and
     * posts hShowNextPage with the result.
     */
    private void endTest() {
        // Holds the batch sent in each upload; the last batch is put back into nViewItemInfo after
        // the first loop.
        ArrayList<stCATExamItemInfo> ansItems = new ArrayList<>();
        // A non-cancellable spinner stays up while the worker thread runs; hCloseDownloadProgress
        // takes it down later.
        showProgressDialog(getString(R.string.alert104));
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        // Each pass uploads the shown group, or the queued items when no group is
                        // shown, and the loop continues while parsing the reply yields a new
                        // group.
                        do {
                            ansItems.clear();
                            if (Variable.nViewItemInfo.size() > 0) {
                                for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
                                    ansItems.add(Variable.nViewItemInfo.get(i));
                                }

                            } else {
                                for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                    ansItems.add(Variable.catItemInfo.get(i));
                                }
                            }
                            try {
                                String sXmlSend = AutoAnswerUpload.commandXML0032(ansItems);
                                String sXmlRecv = eSLSUtil.getStringData((short) 32, sXmlSend);
                                // A parsed reply refills catItemInfo, and getViewItem takes its
                                // next group, which keeps the loop going.
                                if (modXML.parsingCAT_itemData(sXmlRecv)) {
                                    getViewItem();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed pass ends the loop; the batch is appended back below.
                                Variable.nViewItemInfo.clear();
                            }
                        } while (Variable.nViewItemInfo.size() > 0);
                        // The first loop exits only with nViewItemInfo empty, so the last batch is
                        // restored. requestQuestionNeed and the catpart lookup below both read
                        // items from this list.
                        for (int i = 0; i < ansItems.size(); i++) {
                            Variable.nViewItemInfo.add(ansItems.get(i));
                        }
                        // While more questions are needed, each pass requests the current part's
                        // items with command 33 "1", refreshes the view items, and uploads answers
                        // with command 32. A failed pass is logged and ends the loop.
                        while (requestQuestionNeed()) {
                            try {
                                int nStepPart = getStepPart();
                                String sXMLSend = SocketCmd.commandXML0033(nStepPart, "1");
                                String sXMLRecv = eSLSUtil.getStringData((short) 33, sXMLSend);
                                if (IS_ALIVE && modXML.parsingCAT_itemData(sXMLRecv)) {

                                    getViewItem();
                                    ansItems.clear();
                                    if (Variable.nViewItemInfo.size() > 0) {
                                        for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
                                            ansItems.add(Variable.nViewItemInfo.get(i));
                                        }

                                    } else {
                                        for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                            ansItems.add(Variable.catItemInfo.get(i));
                                        }
                                    }

                                    String sXmlSend = AutoAnswerUpload.commandXML0032(ansItems);
                                    String sXmlRecv = eSLSUtil.getStringData((short) 32, sXmlSend);
                                    if (modXML.parsingCAT_itemData(sXmlRecv)) {
                                        if (Variable.catItemInfo.size() > 0) {
                                            getViewItem();
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                        }

                        // arg1 is 1 only when the items of the next part were requested and the progress closed
                        int nNextPart = 0;
                        try {
                            // The part found by getStepPart is closed with "2", and an error-free
                            // reply marks it "0003".
                            int nStepPart  = getStepPart();
                            String sXMLSend = SocketCmd.commandXML0033(nStepPart, "2");
                            if (modXML.checkRecvXML(eSLSUtil.getStringData((short) 33, sXMLSend)).equals("")) {
                                Variable.progressInfo_cat.get(nStepPart).state = "0003";
                                // Indices 0–5 have a following part; index 6 is the last one.
                                if (nStepPart < 6) {
                                    // As in nextQuestion, the 1-based part of the shown group
                                    // serves as the 0-based index of the following part.
                                    int nPart = Integer.parseInt(Variable.nViewItemInfo.get(0).catpart);
                                    sXMLSend = SocketCmd.commandXML0033(nPart, "1");
                                    String sXMLRecv = eSLSUtil.getStringData((short) 33, sXMLSend);
                                    if (IS_ALIVE && modXML.parsingCAT_itemData(sXMLRecv)) {
                                        dbController.open();
                                        try {
                                        for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                            if (dbController.getItemIdCount(i) < 1) {
                                                checkItem_N_loadDB("0002", i);
                                            } else {
                                                dbController.get_Ques_Para(i);
                                            }

                                        }
                                        } finally {
                                          dbController.close();
                                        }
                                    }

                                    hCloseDownloadProgress.sendEmptyMessage(0);
                                    nNextPart = 1;

                                } else {
                                    // For the last part, "3" is sent and its reply is not read;
                                    // nNextPart stays 0, so the end dialog follows.
                                    String sXmlSend = SocketCmd.commandXML0033(nStepPart, "3");
                                    eSLSUtil.getStringData((short)33, sXmlSend);
                                    hCloseDownloadProgress.sendEmptyMessage(0);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Posted whether or not the network steps succeeded; 1 shows the next
                            // questions and 0 shows the end dialog.
                            Message message = new Message();
                            message.arg1 = nNextPart;
                            hShowNextPage.sendMessage(message);
                        }
                    }
                }
        ).start();

    }


    /**
     * Fills the main page with the test name, the start date, the login ID and the examinee name,
     * then enables the start and information buttons.
     */
    private void showMainPage() {
        try {
            textTestName = (TextView) findViewById(R.id.textETSCbtTestName);
            textTestName.setTypeface(Typeface.SERIF);
            textTestName.setText(Variable.testInfoItems.get(nTestIndex).items.get(nTestItemIndex).testName);

            textTestDate = (TextView) findViewById(R.id.textETSCbtTestDate);
            textTestDate.setTypeface(Typeface.SERIF);
            // An 8-character date is split as 4-2-2 with dashes, e.g. "12345678" becomes
            // "1234-56-78"; other lengths are shown unchanged.
            String sDateTime = Variable.examCommInfo.frDate;
            String sDate = sDateTime;
            if (sDateTime.length() == 8) {
                sDate = sDateTime.substring(0, 4) + "-" + sDateTime.substring(4, 6) + "-" + sDateTime.substring(6);
            }
            textTestDate.setText(sDate);

            textId = (TextView) findViewById(R.id.textETSCbtId);
            textId.setTypeface(Typeface.SERIF);
            textId.setText(Variable.loginInfo.ID);

            textName = (TextView) findViewById(R.id.textETSCbtName);
            textName.setTypeface(Typeface.SERIF);
            textName.setText(Variable.examCommInfo.name);

            // Enabled only now, after the downloaded exam data has been placed on the page.
            btnStart.setClickable(true);
            ((ImageButton) findViewById(R.id.btnETSCbtTestInfo)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            display(2);
                        }
                    }
            );
            ((ImageButton) findViewById(R.id.btnETSCbtUsingThisProgram)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            display(3);
                        }
                    }
            );
        } catch (Exception e) {
            // A missing field in the downloaded data is reported with alert14, which also ends the
            // activity.
            Message message = new Message();
            message.obj = getString(R.string.alert14);
            hShowInfoDialog.sendMessage(message);
        }
    }

    /**
     * Downloads the exam and the first items on a worker thread while a spinner shows. Steps in
     * order: readiness request, command 31 with the device IP and app version, exam data parse,
     * closing a fully solved part, command 33 for the step part's items, loading items into the
     * database, and then the main page.
     */
    private void downloadCATData() {
        showProgressDialog(getString(R.string.alert49));
        // Kept in Variable so that finishActivity can interrupt it when the session is closed.
        Variable.downloadCATDataThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            modHTTP http = new modHTTP();
                            String sURL;
                            // The readiness request goes to one of two endpoints, chosen by
                            // Variable.userInfo.toiecstate.
                            if (Variable.userInfo.toiecstate == 1) {
                                sURL = "https://www.exam-host.example/toeic/mobile/study/app_readyclient.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                            } else {
                                sURL = "https://www.exam-host.example/toeic/mobile/study/app_readyclient_ntt.asp?applyexamid=" + Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId;
                            }
                            http.getHTTP_VodStream(sURL, false);
                            Context context = ActivityETSCAT.this;
                            String sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            // The version name with "a" appended goes into command 31, e.g. "x.y"
                            // becomes "x.ya".
                            sVersion += "a";
                            String sXmlSend = SocketCmd.commandXML0031(getIPAddress(), sVersion);
                            String sXmlRecv = eSLSUtil.getStringData((short) 31, sXmlSend);

                            Log.d("devlog", sXmlRecv);
                            // An empty result means the reply carries no error; otherwise the
                            // server's text is shown, which ends the activity.
                            String sRes = modXML.checkRecvXML(sXmlRecv);
                            if (sRes.equals("")) {
                                if (IS_ALIVE) {
                                    if (modXML.parsingCATData(sXmlRecv)) {
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                        int nStepPart = getStepPart();
                                        // A part with all questions solved but not yet closed
                                        // (index + 100) is closed first, and the following part is
                                        // requested; e.g. 102 closes index 2 and requests index 3.
                                        if (nStepPart >= 100) {
                                            nStepPart -= 100;
                                            sXmlSend = SocketCmd.commandXML0033(nStepPart, "2");
                                            if (modXML.checkRecvXML(eSLSUtil.getStringData((short) 33, sXmlSend)).equals("")) {
                                                Variable.progressInfo_cat.get(nStepPart).state = "0003";
                                            }
                                            nStepPart += 1;

                                        }
                                        sXmlSend = SocketCmd.commandXML0033(nStepPart, "1");
                                        Log.d("devlog", sXmlSend);
                                        sXmlRecv = eSLSUtil.getStringData((short) 33, sXmlSend);
                                        Log.d("devlog", sXmlRecv);
                                        // The spinner is replaced by a cancellable one showing
                                        // alert63 while the items load into the database.
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                        Message message = new Message();
                                        message.obj = getString(R.string.alert63);
                                        hShowDownloadProgress.sendMessage(message);
                                        // Each queued item without a stored row is downloaded; the
                                        // others are read back from the database.
                                        if (IS_ALIVE && modXML.parsingCAT_itemData(sXmlRecv)) {
                                            dbController.open();
                                            try {
                                            for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                                                if (dbController.getItemIdCount(i) < 1) {
                                                    checkItem_N_loadDB("0002", i);
                                                } else {
                                                    dbController.get_Ques_Para(i);
                                                }
                                            }
                                            } finally {
                                              dbController.close();
                                            }
                                            hCloseDownloadProgress.sendEmptyMessage(0);
                                            // The main page appears only after every queued item
                                            // is in place.
                                            hShowMainPage.sendEmptyMessage(0);

                                        } else if (IS_ALIVE) {
                                            // An item reply that does not parse shows alert70.
                                            hCloseDownloadProgress.sendEmptyMessage(0);
                                            Message message1 = new Message();
                                            message1.obj = getString(R.string.alert70);
                                            hShowInfoDialog.sendMessage(message1);
                                        }
                                        hCloseDownloadProgress.sendEmptyMessage(0);
                                    } else if (IS_ALIVE) {
                                        // Exam data that does not parse shows alert71.
                                        Message message = new Message();
                                        message.obj = getString(R.string.alert71);
                                        hShowInfoDialog.sendMessage(message);
                                    }
                                }

                            } else {
                                Message message = new Message();
                                message.obj = sRes;
                                hShowInfoDialog.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Network or parse failures show alert65 together with the exception
                            // text; all these dialogs end the activity on OK.
                            if (IS_ALIVE) {
                                Message message = new Message();
                                message.obj = getString(R.string.alert65) + "\n" + e.getMessage();
                                hShowInfoDialog.sendMessage(message);
                            }
                        } finally {
                            if (ActivityETSCbt.IS_ALIVE) {
                                hCloseDownloadProgress.sendEmptyMessage(0);
                            }
                        }
                    }
                }
        );
        // The thread starts only when a network is available; otherwise alert4 is shown and
        // nothing is downloaded.
        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Variable.downloadCATDataThread.start();
        } else {
            Message message = new Message();
            message.obj = getString(R.string.alert4);
            hShowInfoDialog.sendMessage(message);
        }
    }


    /**
     * Downloads the question for queued item nCurViewItem, and its paragraph when it has one,
     * parses them into the item's stQuestion and stParagraph, and writes them to the database
     * under that index. Callers must have the database open. It throws on a missing network or a
     * failed download or parse.
     */
    private boolean checkItem_N_loadDB(String sTestKind, int nCurViewItem) throws Exception {
        WebUtil webQuest = new WebUtil();
        WebUtil webPara = new WebUtil();
        byte[] bQuestion = null;
        byte[] bParagraph = null;
        webQuest.setFactor("testkind", sTestKind);
        webQuest.setFactor("itemkind", "0001");
        webQuest.setFactor("itemid", Variable.catItemInfo.get(nCurViewItem).catitem);
        // A catpara of "000000" marks an item with no paragraph, the same marker getViewItem uses
        // for single-item groups, so no paragraph request is prepared.
        if (Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")) {
            webPara.setFactor("testkind", sTestKind);
            webPara.setFactor("itemkind", "0002");
            webPara.setFactor("itemid", Variable.catItemInfo.get(nCurViewItem).catpara);
        }

        // Both downloads need a network; without one, the exception carries the alert4 text.
        if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            bQuestion = webQuest.getStream("https://www.exam-host.example/toeic/mobile/study/itemdata.asp").getBytes();
            if (Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")) {
                bParagraph = webPara.getStream("https://www.exam-host.example/toeic/mobile/study/itemdata.asp").getBytes();
            }

            // IS_ALIVE is read once here, so that the download and parse checks below see one
            // value.
            boolean bAlive = IS_ALIVE;
            if (bAlive && bQuestion != null) {

                // An exception is thrown when the question does not parse or a required paragraph
                // does not. Every other result, including an item with no paragraph, goes on to the
                // database write.
                if (!(bAlive && modDownload.setQuestionData(bQuestion, Variable.catItemInfo.get(nCurViewItem).stQuestion))
                        || (Variable.catItemInfo.get(nCurViewItem).catpara != null && !Variable.catItemInfo.get(nCurViewItem).catpara.equals("000000")
                        && !modDownload.setParagraphData(bParagraph, Variable.catItemInfo.get(nCurViewItem).stParagraph))) {
                    // Parse failures throw only while the session is alive; after it ends, the
                    // method returns true without writing anything.
                    if (IS_ALIVE) {
                        throw new Exception("set question data fail");
                    }

                } else {
                    // The question row is always written when parsing succeeds, and the paragraph
                    // row only when paragraph bytes were downloaded.
                    dbController.update_insert_Ques(Variable.catItemInfo.get(nCurViewItem).stQuestion, nCurViewItem);
                    if (bParagraph != null) {
                        dbController.update_insert_Para(Variable.catItemInfo.get(nCurViewItem).stParagraph, nCurViewItem);
                    }
                }

            } else {
                // Reached when the session has ended or the question download returned nothing.
                throw new Exception("download question fail");
            }

        } else {
            throw new Exception(getString(R.string.alert4));
        }
        // Every failure throws, so a caller that gets a result can rely on it being true.
        return true;
    }

    /**
     * Shows a message that ends the session. It first stops timers and audio the way onPause does,
     * so nothing runs behind the dialog, and OK then finishes the activity.
     */
    private void showInfoDialog(String sMessage) {
        // The result is set before the dialog, so the calling screen gets RESULT_OK however the
        // activity closes.
        this.setResult(Variable.RESULT_OK);
        if (testTimer_rc != null && leftTime > -1) {
            testTimer_rc.cancel();
        }
        // Same priority as onPause: when the LC timer is not counting, the player that is playing
        // is paused and recorded, or else the reading wait is cancelled.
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

        } else if (waitTimer != null && waitLeftTime > -1) {
            waitTimer.cancel();

        }
        // Pending prompt-audio messages are dropped so that audio does not start under the dialog.
        hPlayParagraphNoAudio.removeMessages(0);
        hPlayPartDirectionAudio.removeMessages(0);
        hPlayQuestion.removeMessages(0);
        hPlayQuestionNoAudio.removeMessages(0);
        // Not cancellable, so only OK closes it, and OK also tears the session down through
        // finishActivity.
        style = new AlertdialogStyle(this, sMessage, true, false, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
                finishActivity();
                finish();

            }
        });
        style.setCancelable(false);
        // The dialog is built in any case but shown only while the session is alive.
        if (IS_ALIVE) {
            style.show();
        }
    }

    /**
     * Spinner that can be abandoned. Back or Cancel marks the session dead and finishes with
     * result -1, so the worker thread stops posting to this screen.
     */
    private void showDownloadProgress(String sMessage) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(sMessage);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setCancelable(false);
        downloadDialog.setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // IS_ALIVE is cleared before finish() so that the running download thread
                        // skips its remaining UI posts.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            downloadDialog.dismiss();
                            IS_ALIVE = false;
                            setResult(-1);
                            finish();
                        }
                        // Returning false leaves the key unconsumed, after the dialog has already
                        // been dismissed above.
                        return false;
                    }
                }
        );
        // Cancel ends the session in the same way as the back key.
        downloadDialog.setButton(
                "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IS_ALIVE = false;
                        setResult(-1);
                        finish();
                    }
                }
        );
        downloadDialog.show();
    }

    // progress bar
    private void showProgressDialog(String strMsg) {
        // A spinner with no cancel path: setCancelable(false) stops back from dismissing it, so
        // only hCloseDownloadProgress or the time-up runnable closes it.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(strMsg);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);

        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        downloadDialog.show();
    }

    /**
     * Returns the device's IPv4 address for command 31, chosen by connection type. It returns an
     * empty string, and posts the no-network dialog, when the type is neither 0 nor 1.
     */
    private String getIPAddress() {

        ConnectivityManager nConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int nNetType = modGlobal.checkWiFi(nConManager);
        String sIp = "";

        switch (nNetType) {
            case 0:
                // take the last non-loopback IPv4 address of any interface
                try {
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            // Later matches overwrite earlier ones, so the last non-loopback IPv4
                            // address found is kept.
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                sIp = inetAddress.getHostAddress().toString();
                            }
                        }
                    }

                } catch (Exception ex) {
                    Log.e("ActivityETSCAT getIPAddress", "test get ip error : " + ex.toString());
                }
                break;
            case 1:
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                int nIp = wi.getIpAddress();
                sIp = String.format("%d.%d.%d.%d", (nIp & 0xff), (nIp >> 8 & 0xff), (nIp >> 16 & 0xff), (nIp >> 24 & 0xff));
                break;
            // No usable connection: alert4 is posted, which ends the activity, and the empty
            // string is returned.
            default:
                Message msg = new Message();
                msg.obj = getString(R.string.alert4);
                hShowInfoDialog.sendMessage(msg);
                break;
        }

        return sIp;
    }

    /**
     * Asked before downloading when the connection type is 0: OK starts the download and Cancel
     * closes the activity with RESULT_OK.
     */
    public void showAlertDialog_download(String sMsg) {
        style = new AlertdialogStyle(ActivityETSCAT.this, sMsg, true, true, false);

        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download goes through the handler, so it starts on the main thread after
                // this click returns.
                hDownloadCATData.sendEmptyMessage(0);
                style.dismiss();
            }
        });

        style.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
                // finishActivity runs first, so timers, players and pending messages are released
                // before finish().
                finishActivity();
                setResult(Variable.RESULT_OK);
                finish();
            }
        });
        style.setCancelable(false);
        style.show();
    }

    /**
     * Plain close confirmation: OK tears down the session and finishes with RESULT_OK, and Cancel
     * just dismisses.
     */
    public void showAlertDialog_closeTest() {
        style = new AlertdialogStyle(ActivityETSCAT.this, getString(R.string.alert58), true, true, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                style.dismiss();
                finishActivity();
                setResult(Variable.RESULT_OK);
                finish();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });
        style.setCancelable(false);
        style.show();
    }

    /**
     * Chooses the close confirmation. The plain one is used on the main page or for "0001" items;
     * for other sections, the confirmation also reports the current part to the server before
     * closing.
     */
    public void showCloseDialog() {
        try {
            if (layoutMain != null && layoutMain.getVisibility() == View.VISIBLE) {
                showAlertDialog_closeTest();
            } else {
                // Reads the first shown item, which throws on an empty list; the catch then falls
                // back to the plain dialog.
                if (Variable.nViewItemInfo.get(0).section.equals("0001")) {
                    showAlertDialog_closeTest();
                } else {
                    showAlertDialog_closeRC_finish();
                }
            }
        } catch (Exception e) {
            showAlertDialog_closeTest();
        }
    }

    /**
     * For reading sections, OK sends command 33 with "5" for the current step on a worker thread
     * and then closes at once, without waiting for the reply.
     */
    private void showAlertDialog_closeRC_finish() {
        style = new AlertdialogStyle(ActivityETSCAT.this, getString(R.string.alert59), true, true, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The thread keeps running after finish(); its reply is read into sParam and
                // discarded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sParam = SocketCmd.commandXML0033(getStepPart(), "5");
                        try {
                            sParam = eSLSUtil.getStringData((short) 33, sParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                style.dismiss();
                finishActivity();
                setResult(Variable.RESULT_OK);
                finish();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });
        style.setCancelable(false);
        style.show();
    }

    /**
     * Once the flipper holds questions, touches anywhere on the activity go to the gesture
     * detector so that swipes move between them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (layoutQuestion != null && layoutQuestion.getChildCount() >= 1) {
            return mGestureDetector.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Shows the next question in the group for parts 3, 4, 6 and 7; other parts have single-item
     * screens, so nothing happens for them.
     */
    private void moveNextQuestion() {
        beforeCheckId = 0;
        currentMove = 2;

        try {
            // The part is read from the item at nItemIndex, and the title is then rebuilt from the
            // tag of the newly shown child.
            int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
            switch (part) {
                case 3:
                case 4:
                    // Stops at the last child instead of wrapping around as ViewFlipper would.
                    if (layoutQuestion.getDisplayedChild() < layoutQuestion.getChildCount() - 1) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_right_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_left_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() + 1);
                        layoutQuestion.showNext();

                        // Each child's tag is its index in nViewItemInfo, so the title and review
                        // mark follow the item now shown.
                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nCurrSeq).check));
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
                case 6:
                case 7:
                    if (layoutQuestion.getDisplayedChild() < layoutQuestion.getChildCount() - 1) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_right_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_left_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() + 1);
                        layoutQuestion.showNext();

                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nCurrSeq).check));
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
            }
        } catch (Exception e) {
            showInfoDialog(getString(R.string.alert14));
        }
    }

    /**
     * Mirror of moveNextQuestion: it steps back one child for parts 3, 4, 6 and 7 and stops at the
     * first.
     */
    private void movePrevQuestion() {
        try {
            beforeCheckId = 0;
            currentMove = 1;
            int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
            switch (part) {
                case 3:
                case 4:
                    if (layoutQuestion.getDisplayedChild() > 0) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_left_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_right_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() - 1);
                        layoutQuestion.showPrevious();

                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nCurrSeq).check));
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
                case 6:
                case 7:
                    if (layoutQuestion.getDisplayedChild() > 0) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_left_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_right_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() - 1);
                        layoutQuestion.showPrevious();

                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nCurrSeq).check));
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
            }
        } catch (Exception e) {
            showInfoDialog(getString(R.string.alert14));
        }
    }

    /**
     * Shows the direction page for 1-based partIndex: title, direction image and the Next button,
     * with timers and questions hidden. Listening parts also start their direction audio.
     */
    private void displayPartDirection(int partIndex) {
        System.gc();
        layoutMain.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
        layoutTimerLC.setVisibility(View.GONE);
        layoutTimerRC.setVisibility(View.GONE);
        layoutQuesNo.setVisibility(View.GONE);
        imgTestInfoBg.setVisibility(View.VISIBLE);
        ((NestedScrollView) findViewById(R.id.ETSInfoLayout)).setVisibility(View.GONE);
        layoutTestInfoBg.setVisibility(View.GONE);
        layoutParagraph.setVisibility(View.GONE);
        layoutQuestion.setVisibility(View.GONE);
        checkConfuse.setVisibility(View.GONE);

        // Close on a direction page picks its dialog through showCloseDialog.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        // Next calls display(5), which finds the direction already seen and builds the questions.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                display(5);
            }
        });

        // Posts hUploadAnswer with arg1 0. The button stays disabled here, and onCheckedChanged
        // enables it once the group is fully answered.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = 0;
                hUploadAnswer.sendMessage(msg);
            }
        });
        btnSend.setClickable(false);
        btnSend.setBackground(this.getResources().getDrawable(R.drawable.btn_cat_send_disable));

        switch (partIndex) {
            case 1:
                textTitle.setText("Listening Part 1");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part1_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                break;
            case 2:
                textTitle.setText("Listening Part 2");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part2_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                break;
            case 3:
                textTitle.setText("Listening Part 3");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part3_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                break;
            case 4:
                textTitle.setText("Listening Part 4");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part4_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                break;
            case 5:
                textTitle.setText("Reading Part 5");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part5_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                // The part timer is cancelled and cleared, because startTimerRC returns early
                // while a timer exists; the next reading part then starts with its own remaining
                // time.
                if (testTimer_rc != null) {
                    testTimer_rc.cancel();
                    testTimer_rc = null;
                }
                break;
            case 6:
                textTitle.setText("Reading Part 6");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part6_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                if (testTimer_rc != null) {
                    testTimer_rc.cancel();
                    testTimer_rc = null;
                }
                break;
            case 7:
                textTitle.setText("Reading Part 7");
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.part7_direction);
                bitmapD = new BitmapDrawable(this.getResources(), bitmap);
                imgTestInfoBg.setBackground(bitmapD);
                if (testTimer_rc != null) {
                    testTimer_rc.cancel();
                    testTimer_rc = null;
                }
                break;
        }

        // Only parts 1–4 have direction audio.
        if (partIndex <= 4) {
            Message msg = new Message();
            msg.arg1 = partIndex;
            hPlayPartDirectionAudio.sendMessage(msg);
        }

        currentMove = 2;
    }

    /**
     * Counts the reading wait down in one-second ticks, keeping the remaining time for onResume;
     * at the end it starts playback of the item at nItemIndex.
     */
    private void startWaitTimer(long waitTime) {
        waitTimer = new CountDownTimer(waitTime, 1000) {
            public void onTick(long millisUntilFinished) {
                waitLeftTime = millisUntilFinished;
            }

            // -1 tells onPause and onResume that no wait is pending.
            public void onFinish() {
                waitLeftTime = -1;
                Message msg = new Message();
                msg.arg1 = nItemIndex;
                hPlayQuestion.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Plays the direction clip for 1-based part nPart from Variable.directionAudioId.
     */
    private void playPartDirection(int nPart) {
        // The previous clip is released before a new player is created, because create() returns a
        // separate instance each time.
        if (mPlayer != null) mPlayer.release();
        mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.directionAudioId[nPart - 1]);
        mPlayer.start();
    }

    /**
     * The timer runs one second longer than the window, and each tick subtracts that second, so
     * the label reaches 0 before onFinish. For example, 5000 gives a 6000 ms timer whose tick at
     * 3400 ms left shows 2.
     */
    private void startTimerLC(long leftTime) {
        testTimer_lc = new CountDownTimer(leftTime + 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (IS_ALIVE) {
                    // Saved so that onPause and onResume can rebuild the timer from the remaining
                    // time.
                    ActivityETSCAT.this.leftTime = millisUntilFinished - 1000;
                    setLeftTime(ActivityETSCAT.this.leftTime);
                }
            }

            @Override
            public void onFinish() {
                // When the window closes, the speaker animations are reset. The last item of the
                // group triggers the upload; otherwise the next item's number prompt starts.
                if (IS_ALIVE) {
                    if (speakerTimer != null) {
                        speakerTimer.cancel();
                        speakerTimer.onFinish();
                    }
                    if (imgspeakerTimer != null) {
                        imgspeakerTimer.cancel();
                        imgspeakerTimer.onFinish();
                    }
                    ActivityETSCAT.this.leftTime = -1;
                    // nItemIndex + 1 equal to the group size means the window that just ended
                    // belonged to the group's last item.
                    if (nItemIndex + 1 == Variable.nViewItemInfo.size()) {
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
            }
        }.start();
    }
	
	/**
	 * Part-wide reading timer in 200 ms ticks. While a timer exists it returns at once, so
	 * successive groups of the same part keep one countdown; when it finishes, display(7) handles
	 * the time-up.
	 */
	private void startTimerRC(long ms){
		if(testTimer_rc != null) return;
		testTimer_rc = new CountDownTimer(ms, 200){
			public void onFinish(){
				if(!IS_ALIVE) return;
				
				// -1 stops onPause and onResume from touching a finished timer.
				leftTime = -1;
				display(7);
			}
			public void onTick(long m){
				if(!IS_ALIVE) return;
				
				setLeftTime(m);
				leftTime = m;
				// Uses the part recorded for nProgressIndex, which display(5) set from the group's
				// first item.
				int part = Integer.parseInt(Variable.progressInfo_cat.get(nProgressIndex).part);
				// report progress to the server every 23 seconds
				if((m/1000)%23 == 0){
					// For example, 46,999 ms left gives 46 s, a multiple of 23, so command 33 with
					// "5" is sent for the 0-based part index on its own thread.
					new Thread(new Runnable(){
						public void run(){
							String xmlCmd = SocketCmd.commandXML0033(part-1, "5");
							try {
								eSLSUtil.getStringData((short) 33, xmlCmd);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

					
				}
				if(part == 5 || part == 6 || part == 7){
					// usedTime is examTime minus whole seconds left. For example, examTime 600
					// with 412,300 ms left gives 188, so a later start resumes from (600 − 188) ×
					// 1000 = 412,000 ms.
					Variable.progressInfo_cat.get(part-1).usedTime = (int)(Variable.progressInfo_cat.get(part-1).examTime - (m/1000));
				}
			}
		}.start();
	}
	/**
	 * The item at nItemIndex chooses the label: "0001" items use the LC timer label, and others
	 * use the RC one.
	 */
	private void setLeftTime(long ms){
		if(Variable.nViewItemInfo.get(nItemIndex).section.equals("0001"))
			leftTime_lc.setText(modGlobal.secondsToString(ms/1000));
		else
			leftTime_rc.setText(modGlobal.secondsToString(ms/1000));
	}
	/**
	 * Sets the first label value, 5 s for parts 1–2 and 7 s for parts 3–4, before the real window
	 * from Variable.partN is set; other parts are left unchanged.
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
	 * Starts the listening chain for the group containing item nIndex. Parts 1–2 go straight to
	 * the number prompt. Parts 3–4 start the speaker animation and announce the paragraph first,
	 * then play the prompt file (part 3 only) and the paragraph audio, then each question's number
	 * and audio.
	 */
	private void playQuestion(int nIndex){
		if(!IS_ALIVE) return;
		
		// The item's stParagraph.sPos is used as the index of the item where playback starts.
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
			// Which animation starts depends on whether the item has a second paragraph image,
			// matching the layout setQuestionLayout_part3_4 built for it.
			if(Variable.nViewItemInfo.get(nQuesIndex).stParagraph.imgParagraph2 == null)
				speakerTimer.start();
			else
				imgspeakerTimer.start();
			hPlayParagraphNoAudio.sendMessage(msg);
			break;
		}
	}
	/**
	 * Announces the number of item nIndex before its paragraph. When done, part 3 goes on to the
	 * question prompt file and part 4 goes straight to the paragraph audio.
	 */
	private void playParagraphNo(final int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null) mPlayer.release();
		setQuestionTime(Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart));
		// Set before playback so that the completion listener and later timers refer to this item.
		nItemIndex = nIndex;
		// catSeqno is 1-based, so sequence number 1 uses the first entry of
		// Variable.numberAudioId.
		mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.numberAudioId[Variable.nViewItemInfo.get(nIndex).catSeqno-1]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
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
	 * descriptor. The file is deleted once the player holds the descriptor; deleteOnExit is only
	 * a fallback.
	 */
	private void playParagraphData(int nIndex){
		if(!IS_ALIVE) return;
		
		try{
			YBMLog.i(this, "casper", "mp3 P index = " + nIndex);
			// The prefix and index in the name keep paragraph files apart from the question files
			// made by playQuestionData.
			File temp = File.createTempFile("temp_p"+nIndex, ".mp3", getCacheDir());
			temp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(temp);
			fos.write(Variable.nViewItemInfo.get(nIndex).stParagraph.audioParagraph);
			fos.close();
			FileInputStream fis = new FileInputStream(temp);
			try {
				// reset() is needed before a reused player accepts a new data source.
				mQuesPlayer.reset();
				mQuesPlayer.setOnCompletionListener(paraCompleteListener);
				mQuesPlayer.setDataSource(fis.getFD());
				// prepare() runs synchronously, and the prepared listener from initVariable starts
				// playback; the descriptor can then be closed and the file deleted.
				mQuesPlayer.prepare();
			} finally {
				fis.close();
				temp.delete();
			}
		}catch(Exception e){
			// An audio failure shows alert22, which ends the session.
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	/**
	 * Announces the number of item nIndex. When done, part 1 goes to the question prompt file and
	 * parts 2–4 go straight to the item's own audio.
	 */
	private void playQuestionNo(int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null)	mPlayer.release();
		setQuestionTime(Integer.parseInt(Variable.nViewItemInfo.get(nIndex).catpart));
		// Parts 2–4 animate a speaker icon while their audio plays; part 1 has a photo instead.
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
		// catSeqno is 1-based, so this index selects the matching entry of Variable.numberAudioId.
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
	/**
	 * Plays the bundled question prompt for the item's part, indexed by part − 1. When done, parts
	 * 1–2 go to the item audio and parts 3–4 to the paragraph audio.
	 */
	private void playQuestionFile(int nIndex){
		if(!IS_ALIVE) return;
		
		if(mPlayer != null)	mPlayer.release();
		nItemIndex = nIndex;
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
	 * Writes the item's downloaded audio to a cache file and plays it on mQuesPlayer; when it
	 * finishes, quesCompleteListener opens the answer window.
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
			try {
				mQuesPlayer.reset();
				// This listener, unlike paraCompleteListener, opens the answer timer when the clip
				// ends.
				mQuesPlayer.setOnCompletionListener(quesCompleteListener);
				mQuesPlayer.setDataSource(fis.getFD());
				mQuesPlayer.prepare();
			} finally {
				fis.close();
				temp.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert22);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * Builds the question screen for the group that starts at item nIndex: title, timer panel by
	 * section, cleared flipper, and the layout for the item's part. Reading parts also show a
	 * disabled send button and start or continue the part timer.
	 */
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
		// Cleared here, and each part layout then sets it from the shown item's check field.
		checkConfuse.setChecked(false);
		checkConfuse.setVisibility(View.VISIBLE);
		checkConfuse.setOnClickListener(checkConfuseClickListener);
		// Old views are removed so that child positions match the nViewItemInfo indices stored in
		// their tags.
		if(layoutQuestion != null){
			if(layoutQuestion.getChildCount() > 0)
				layoutQuestion.removeAllViews();
		}

		// "0001" items use the LC answer timer and the others the RC part timer, the same split
		// setLeftTime uses.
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
			// The remaining part time in milliseconds, e.g. examTime 600 and usedTime 120 give
			// 480,000. While a timer for the part is still running, startTimerRC keeps that one.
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

	/**
	 * Single-question photo layout. The photo is scaled to fit the screen, the answer groups are
	 * wired, and the listening chain starts two seconds later.
	 */
	private void setQuestionLayout_part1(int nIndex){
		try{
			System.gc();
			LayoutInflater factory = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View questionView = factory.inflate(R.layout.layout_test_cbt_question, null);
			// The tag is the item's index in nViewItemInfo; the checkbox and onCheckedChanged read
			// it back to find the item.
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
			// The margin is about a fourteenth of the screen height after removing a thirteenth.
			// With 1920 px, 1920/13 = 147, and (1920 − 147)/14 = 126.
			int margin = (dm.heightPixels - dm.heightPixels/13)/14;
			// A landscape photo is fitted to the screen width less 50 px on each side: an 800×600
			// photo on a 1080 px screen becomes 1030×760. A portrait photo gets height/1.42 less
			// the margin: 600×800 on 1920 px becomes 1014×1226.
			if(b.getHeight() < b.getWidth()){
				double flag = ((double)dm.widthPixels/b.getWidth());
				b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*flag)-50, (int)(b.getHeight()*flag)-50, true);
			}
			else
				b = Bitmap.createScaledBitmap(b, (int)(b.getWidth()*(dm.heightPixels/1.42/b.getHeight())), 
						(int)(b.getHeight()*(dm.heightPixels/1.42/b.getHeight()))-margin, true);
			imgQues.setImageBitmap(b);

			exGroup = (RadioGroup)questionView.findViewById(R.id.layoutETSCbtEx);
			// The answer group is tagged with the background group's id, so onCheckedChanged can
			// find the matching background in the same view.
			exGroup.setTag(R.id.layoutETSCbtExBg);
			exGroup.setOnCheckedChangeListener(this);

			exBgGroup = (RadioGroup)questionView.findViewById(R.id.layoutETSCbtExBg);
			for(int i=0; i<exBgGroup.getChildCount(); i++){
				// Each background row is tagged "row index/answer-group id", so a tap can select
				// the radio button in the same position.
				exBgGroup.getChildAt(i).setTag(i+"/"+R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						String str[] = v.getTag().toString().split("/");
						// The group is looked up in the displayed child rather than captured,
						// because every view in the flipper uses the same ids.
						RadioGroup rg = (RadioGroup)layoutQuestion.getChildAt(layoutQuestion.getDisplayedChild()).findViewById(Integer.parseInt(str[1]));
						rg.check(rg.getChildAt(Integer.parseInt(str[0])).getId()); 
						beforeCheckId = rg.getChildAt(Integer.parseInt(str[0])).getId();
					}
				});
			}
			layoutQuestion.addView(questionView);
			leftTime_lc.setText(modGlobal.secondsToString(5L));

			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(nIndex).check) ? true : false);
			
			//Start Play
			if(Variable.catItemInfo.size() == 0)
				btnClose.setEnabled(false);
			// The two-second delay gives the screen time to appear before the audio chain begins.
			Message msg = new Message();
			msg.arg1 = nIndex;
			hPlayQuestion.sendMessageDelayed(msg, 2*1000);
		}catch(Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}
	
	/**
	 * Single-question layout with no picture: the item's number and direction text, a speaker icon
	 * and three choices, since the fourth choice is hidden.
	 */
	private void setQuestionLayout_part2(int move){
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			View viewLayout = inflater.inflate( R.layout.layout_test_cbt_question, null );

			viewLayout.setTag(move);

			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			((LinearLayout)viewLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.GONE);
			((RelativeLayout)viewLayout.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.VISIBLE);
			
			TextView textViewQues= (TextView) viewLayout.findViewById(R.id.textETSCbtQues2);
			if(Variable.fontTypeface!=null) textViewQues.setTypeface(Variable.fontTypeface);
			textViewQues.setVisibility(View.VISIBLE);
			// Shows the item's sequence number with its direction text.
			textViewQues.setText(Variable.nViewItemInfo.get(move).catSeqno + ". " + Variable.nViewItemInfo.get(move).stQuestion.direction);
			textViewQues.setGravity(Gravity.CENTER);
			textViewQues.setTextColor(Color.BLACK);
	
			ImageView iv = (ImageView) viewLayout.findViewById(R.id.imgETSCbtQuesImg2);
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.cbt_speaker1);
			iv.setBackgroundColor(Color.WHITE);
						
			exGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtEx);
			exGroup.setTag(R.id.layoutETSCbtExBg);
			exGroup.setOnCheckedChangeListener(ActivityETSCAT.this);
			
			exBgGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtExBg);
			for(int i=0; i<exBgGroup.getChildCount(); i++){
				exBgGroup.getChildAt(i).setTag(i+"/"+R.id.layoutETSCbtEx);
				exBgGroup.getChildAt(i).setOnClickListener(new OnClickListener(){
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
			
			// The fourth choice is hidden and made unclickable, together with its background row.
			exGroup.getChildAt(3).setClickable(false);
			exGroup.getChildAt(3).setVisibility(View.INVISIBLE);
			exBgGroup.getChildAt(3).setClickable(false);
			
			layoutQuestion.addView(viewLayout);
			
			leftTime_lc.setText(modGlobal.secondsToString(5L));
			
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(move).check));

			if(Variable.catItemInfo.size() == 0){
				btnClose.setEnabled(false);
			}
			
			// Playback starts after the same two-second delay as part 1.
			Message m = new Message();
			m.arg1 = move;
			hPlayQuestion.sendMessageDelayed(m, 2000);
		}catch(Exception e){
			e.printStackTrace();
			Message m = new Message();
			m.obj = this.getString(R.string.alert14);
			hShowInfoDialog.sendMessage(m);
		}
	}

	/**
	 * Builds one flipper view per item in the group, each tagged with its index. Items with a
	 * second paragraph image get the image layout and its own speaker icon; the others get the
	 * text layout. Then the tabs are set up and the seven-second reading wait starts.
	 */
	private void setQuestionLayout_part3_4(int move) {
		try{
			System.gc();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutQuestion.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			
			for(int i=0; i<Variable.nViewItemInfo.size(); i++){
				View viewLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
				viewLayout.setTag(i);
				
				((LinearLayout) viewLayout.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.GONE);
				// This choice must match the one playQuestion and playQuestionNo make between the
				// two speaker animations.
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
					Bitmap indexImgItem=BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(i).stParagraph.imgParagraph2, 0, Variable.nViewItemInfo.get(i).stParagraph.imgParagraph2.length);
					Bitmap nIndexImg = indexImgItem;
					// Same fitting as part 1: the width fits the screen less 50 px for landscape,
					// and the height is 1/1.42 of the screen less the margin for portrait.
					int margin = (dm.heightPixels-(dm.heightPixels/13))/14;
					if(nIndexImg.getHeight()<nIndexImg.getWidth()){
						double zoom=(double)dm.widthPixels/nIndexImg.getWidth();
						nIndexImg = Bitmap.createScaledBitmap(nIndexImg, (int)(nIndexImg.getWidth()*zoom)-50, (int)(nIndexImg.getHeight()*zoom)-50, true);
					}else{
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
				// Only as many buttons as the item has choices receive text; any extra buttons
				// keep their layout text.
				for(int j=0; j<Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton)exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					if(Variable.fontTypeface != null) ((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
				}
				for(int j=0; j<exGroup.getChildCount(); j++){
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft()+10, 0, 0, 0);
				}
				
				exBgGroup = (RadioGroup) viewLayout.findViewById(R.id.layoutETSCbtExBg);
				// Unlike parts 1–2, the tags use the ids read from this view, so the background
				// lookup follows the same groups.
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
			
			// The first child is shown after adding, so its tag gives the item whose review mark
			// is loaded.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));
			
			if(Variable.catItemInfo.size()==0) btnClose.setEnabled(false);
			
			// Holds the displayed child's index, used only to highlight the matching tab.
			int curLeftTime = layoutQuestion.getDisplayedChild();
			
			// Tabs show the sequence numbers of the group's items.
			setQuestionMoveNumber(move, true);
			setQuestionMoveNumberColor(curLeftTime);
	
			layoutQuestion.setOnTouchListener(questionTouchListener);
						
			// Shown during the wait; the real window appears when the item audio ends.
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
	 * Single reading question with text and choices and no picture. Its tab is shown without a
	 * number, and the part timer started in displayQuestion keeps running.
	 */
	private void setQuestionLayout_part5(int move) {
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.layout_test_cbt_question, null);
			
			// The tag is the item's index, read back by onCheckedChanged and the review checkbox.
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
			// The answer group carries the background group's id for onCheckedChanged.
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
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));
			
			if(Variable.catItemInfo.size() == 0){
				btnClose.setEnabled(false);
			}
			
			int curLeftTime = layoutQuestion.getDisplayedChild();
			
			// false leaves the tab text blank.
			setQuestionMoveNumber(move, false);
			setQuestionMoveNumberColor(curLeftTime);
		}catch(Exception e){
			e.printStackTrace();
			Message m = new Message();
			m.obj = this.getString(R.string.alert14);
			hShowInfoDialog.sendMessage(m);
		}
	}

	/**
	 * 알고리즘 파트별 모드 설정(part : 6~7)
	 */
	private void setQuestionLayout_part6(int start) {
		// Shows the group's shared passage in up to three scrolling text blocks, taken from the
		// first item's paragraph content, and builds one choice-only view per item. Blank markers
		// in the text are renumbered with the items' sequence numbers.
		TextView dynamicQuestion;
		ImageView layoutImg;

		try {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewFlipper Layout = layoutQuestion;
			Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// Markers in the passage are numbered from 1 in group order, so index k + 1 belongs to
			// item k.
			int index = 1;
			String dynamicDirection;

			// Para1 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content1 != null && !Variable.nViewItemInfo.get(0).stParagraph.content1.equals("")) {
				dynamicDirection = Variable.nViewItemInfo.get(0).stParagraph.direction + "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content1;
				dynamicDirection += "\n\n================================\n";

				// ##n## 표시를 문항 번호로 바꾼다.
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					// For example, with items numbered 131, 132 and 133, "##2##" becomes
					// "__132__".
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					// Doubled ampersands in the passage text are shown as one.
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}

				textParagraph1.setText(dynamicDirection);
				textParagraph1.setVisibility(View.VISIBLE);
			} else {
				textParagraph1.setVisibility(View.GONE);
			}

			// Para2 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content2 != null && !Variable.nViewItemInfo.get(0).stParagraph.content2.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content2;
				dynamicDirection += "\n\n================================\n";

				index = 1;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}
				textParagraph2.setText(dynamicDirection);
				textParagraph2.setVisibility(View.VISIBLE);
			} else {
				textParagraph2.setVisibility(View.GONE);
			}

			// Para3 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content3 != null && !Variable.nViewItemInfo.get(0).stParagraph.content3.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content3;
				dynamicDirection += "\n\n================================\n";

				index = 1;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					dynamicDirection = dynamicDirection.replace("##" + index + "##", "__" + Variable.nViewItemInfo.get(k).catSeqno + "__");
					dynamicDirection = dynamicDirection.replace("&&", "&");
					index++;
				}
				textParagraph3.setText(dynamicDirection);
				textParagraph3.setVisibility(View.VISIBLE);
			} else {
				textParagraph3.setVisibility(View.GONE);
			}

			// Part 6 passages are text only, so the image slots are hidden.
			imgParagraph1.setVisibility(View.GONE);
			imgParagraph2.setVisibility(View.GONE);
			imgParagraph3.setVisibility(View.GONE);

			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				// Question layout.
				final View view = vi.inflate(R.layout.layout_test_cbt_question, null);
				// Tag equals the item's index in nViewItemInfo, as the other layouts use.
				view.setTag(i);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) view.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);

				dynamicQuestion = (TextView) view.findViewById(R.id.textETSCbtQues);
				dynamicQuestion.setVisibility(View.GONE);//// 문제가 없는 경우

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				layoutImg = (ImageView) view.findViewById(R.id.imgETSCbtQuesImg);
				layoutImg.setVisibility(View.GONE);

				exGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtEx);

				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				// Each view's answer group reports to onCheckedChanged, which writes the chosen
				// letter to the item of the displayed child.
				exGroup.setOnCheckedChangeListener(this);

				// Example.
				for (int j = 0; j < Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton) exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					
					if (Variable.fontTypeface != null) {
						((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}					
				}

				for (int j = 0; j < exGroup.getChildCount(); j++) {
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}

				exBgGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtExBg);
				exGroup.setTag(exBgGroup.getId());

				// 배경 항목 클릭 시 태그("보기번호/그룹ID")로 해당 보기를 선택한다.
				for (int j = 0; j < exBgGroup.getChildCount(); j++) {
					exBgGroup.getChildAt(j).setTag(j+"/"+exGroup.getId());
					exBgGroup.getChildAt(j).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] obj = v.getTag().toString().split("/");
							int currIdx = layoutQuestion.getDisplayedChild();
							RadioGroup exGroup = (RadioGroup)layoutQuestion.getChildAt(currIdx).findViewById(Integer.parseInt(obj[1]));
							
							exGroup.check(exGroup.getChildAt(Integer.parseInt(obj[0])).getId());							
							beforeCheckId = exGroup.getChildAt(Integer.parseInt(obj[0])).getId();
						}
					});
				}
				Layout.addView(view);
			}

			// Loads the review mark for the first item shown.
			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			if (Variable.catItemInfo.size() == 0) {
				btnClose.setEnabled(false);
			}			

			int currentPage = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(start, true);
			setQuestionMoveNumberColor(currentPage);

			layoutQuestion.setOnTouchListener(questionTouchListener);
			// Swipes on the passage move between questions too.
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getResources().getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * 알고리즘 파트별 모드 설정(part : 6~7)
	 */
	private void setQuestionLayout_part7(int start) {
		// Shows the group's passage text and up to three passage images from the first item, and
		// builds one view per item with its question text and choices. The close button is hidden
		// once part 7 has three or fewer questions left.
		TextView dynamicQuestion;
		ImageView layoutImg;
		 
		try {
			System.gc();
			
			// Images are scaled to this width, keeping their aspect ratio.
			int screenWidth = modGlobal.getDisplayWidth(this);

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Bitmap bitmap;

			ViewFlipper Layout = layoutQuestion;
			Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			String dynamicDirection;

			// Para1 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content1 != null && !Variable.nViewItemInfo.get(0).stParagraph.content1.equals("")) {
				dynamicDirection = Variable.nViewItemInfo.get(0).stParagraph.direction + "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content1;
				dynamicDirection += "\n\n================================\n";

				textParagraph1.setText(dynamicDirection);
				textParagraph1.setVisibility(View.VISIBLE);
			} else {
				textParagraph1.setVisibility(View.GONE);
			}

			// Para2 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content2 != null && !Variable.nViewItemInfo.get(0).stParagraph.content2.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content2;
				dynamicDirection += "\n\n================================\n";

				textParagraph2.setText(dynamicDirection);
				textParagraph2.setVisibility(View.VISIBLE);
			} else {
				textParagraph2.setVisibility(View.GONE);
			}

			// Para3 Scroll.
			if (Variable.nViewItemInfo.get(0).stParagraph.content3 != null && !Variable.nViewItemInfo.get(0).stParagraph.content3.equals("")) {
				dynamicDirection = "\n\n================================\n";
				dynamicDirection += Variable.nViewItemInfo.get(0).stParagraph.content3;
				dynamicDirection += "\n\n================================\n";

				textParagraph3.setText(dynamicDirection);
				textParagraph3.setVisibility(View.VISIBLE);
			} else {
				textParagraph3.setVisibility(View.GONE);
			}

			// Para1 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1.equals("")) {
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph1.length);

				// For example, a 540×900 image on a 1080 px screen gives rate 2 and a height of
				// 1800.
				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);
				
				imgParagraph1.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph1.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph1.setVisibility(View.VISIBLE);				
			} else {
				imgParagraph1.setVisibility(View.GONE);
			}

			// Para2 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2.equals("")) {
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph2.length);

				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);

				imgParagraph2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph2.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph2.setVisibility(View.VISIBLE);
			} else {
				imgParagraph2.setVisibility(View.GONE);
			}

			// Para3 image.
			if (Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3 != null && !Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3.equals("")) {
				bitmap = BitmapFactory.decodeByteArray(Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3, 0, Variable.nViewItemInfo.get(0).stParagraph.imgParagraph3.length);

				float rate = screenWidth / (float) bitmap.getWidth();
				int height = (int) (bitmap.getHeight() * rate);

				imgParagraph3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
				imgParagraph3.setBackgroundDrawable(new BitmapDrawable(bitmap));
				imgParagraph3.setVisibility(View.VISIBLE);
			} else {
				imgParagraph3.setVisibility(View.GONE);
			}

			// Create question layout.
			for (int i = 0; i < Variable.nViewItemInfo.size(); i++) {
				// Question layout.
				final View view = vi.inflate(R.layout.layout_test_cbt_question, null);
				view.setTag(i);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setVisibility(View.VISIBLE);
				((RelativeLayout) view.findViewById(R.id.layoutETSCbtQuesScreen3)).setVisibility(View.GONE);

				dynamicQuestion = (TextView) view.findViewById(R.id.textETSCbtQues);						
				
				if (Variable.fontTypeface != null) {
					dynamicQuestion.setTypeface(Variable.fontTypeface);
				}

				dynamicQuestion.setVisibility(View.VISIBLE);
				// Unlike part 6, each item shows its own numbered question above the choices.
				dynamicQuestion.setText(Variable.nViewItemInfo.get(i).catSeqno + ". " + Variable.nViewItemInfo.get(i).stQuestion.question);
				dynamicQuestion.setBackgroundColor(Color.TRANSPARENT);
				dynamicQuestion.setTextColor(Color.BLACK);

				LinearLayout.LayoutParams layout1_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				dynamicQuestion.setLayoutParams(layout1_param);
				dynamicQuestion.setGravity(Gravity.CENTER);

				((LinearLayout) view.findViewById(R.id.layoutETSCbtQuesScreen2)).setBackgroundColor(Color.parseColor("#30d3d3d3"));
				layoutImg = (ImageView) view.findViewById(R.id.imgETSCbtQuesImg);
				layoutImg.setVisibility(View.GONE);

				exGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtEx);

				exGroup.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				exGroup.setGravity(Gravity.LEFT);
				exGroup.setPadding(10, 0, 10, 0);
				exGroup.setOnCheckedChangeListener(this);

				// Example.
				for (int j = 0; j < Variable.nViewItemInfo.get(i).stQuestion.ex.length; j++){
					((RadioButton) exGroup.getChildAt(j)).setText(Variable.nViewItemInfo.get(i).stQuestion.ex[j]);
					
					if (Variable.fontTypeface != null) {
						((RadioButton) exGroup.getChildAt(j)).setTypeface(Variable.fontTypeface);
					}
				}

				for (int j = 0; j < exGroup.getChildCount(); j++) {
					((RadioButton) exGroup.getChildAt(j)).setGravity(Gravity.CENTER_VERTICAL);
					((RadioButton) exGroup.getChildAt(j)).setPadding(((RadioButton) exGroup.getChildAt(j)).getPaddingLeft() + 10, 0, 0, 0);
				}

				exBgGroup = (RadioGroup) view.findViewById(R.id.layoutETSCbtExBg);
				exGroup.setTag(exBgGroup.getId());

				// 배경 항목 클릭 시 태그("보기번호/그룹ID")로 해당 보기를 선택한다.
				for (int j = 0; j < exBgGroup.getChildCount(); j++) {
					exBgGroup.getChildAt(j).setTag(j+"/"+exGroup.getId());
					exBgGroup.getChildAt(j).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] obj = v.getTag().toString().split("/");
							int currIdx = layoutQuestion.getDisplayedChild();
							RadioGroup exGroup = (RadioGroup)layoutQuestion.getChildAt(currIdx).findViewById(Integer.parseInt(obj[1]));
							
							exGroup.check(exGroup.getChildAt(Integer.parseInt(obj[0])).getId());							
							beforeCheckId = exGroup.getChildAt(Integer.parseInt(obj[0])).getId();
						}
					});
				}
				Layout.addView(view);
			}

			checkConfuse.setChecked("1".equals(Variable.nViewItemInfo.get(Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString())).check));

			// Once no more part 7 questions will be requested, close is hidden, so the last groups
			// can only be finished by sending.
			if (!requestQuestionNeed()) {
				btnClose.setVisibility(View.INVISIBLE);
			}

			int currentPage = layoutQuestion.getDisplayedChild();
			setQuestionMoveNumber(start, true);
			setQuestionMoveNumberColor(currentPage);

			layoutQuestion.setOnTouchListener(questionTouchListener);
			layoutParagraph.setOnTouchListener(questionTouchListener);
			layoutParagraph.scrollTo(0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = getResources().getString(R.string.alert14);
			hShowInfoDialog.sendMessage(msg);
		}
	}

	/**
	 * 이전/다음 버튼 이미지 변경
	 * 
	 * @param currIdx 현재 문항 인덱스
	 */
	private void setArrowImage(int currIdx) {

		// Index 0 leaves both arrows as they are.
		if (currIdx == 0) {
			return;
		}

		// The listening total is recounted from parts 1–4 so that the first reading index can be
		// found.
		LCInfo = 0;

		for (int i = 0; i < Variable.progressInfo_cat.size(); i++) {
			switch (Integer.parseInt(Variable.progressInfo_cat.get(i).part)) {
			case 1:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 2:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 3:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			case 4:
				LCInfo += Variable.progressInfo_cat.get(i).quesCnt;
				break;
			}
		}

		// The first reading item, at index LCInfo, gets the inactive previous arrow; reading items
		// otherwise get the active one.
		if (currIdx == LCInfo) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else if (Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 5 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 6 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 7) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		} else if (currIdx == LCInfo) {
			btnMovePrevArrow.setBackgroundResource(R.drawable.btn_cbt_prev_ques_none);
		} else {
			btnMovePrevArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_prev_ques_click);
		}

		// The last item of the group gets the inactive next arrow.
		if (currIdx == Variable.nViewItemInfo.size() - 1) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else if (Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 5 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 6 || Integer.parseInt(Variable.nViewItemInfo.get(currIdx).catpart) == 7) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);

		} else if (currIdx == Variable.nViewItemInfo.size() - 1) {
			btnMoveNextArrow.setBackgroundResource(R.drawable.btn_cbt_next_ques_none);

		} else {
			btnMoveNextArrow.setBackgroundResource(R.drawable.selector_btn_ets_cbt_next_ques_click);
		}

	}

	// display current items
	private void setQuestionMoveNumber(int donecnt, boolean changeNum) {
		// Fills one tab per item in the shown group, with the item's sequence number or a blank,
		// and makes each tab jump to its question. Tabs beyond the group are hidden.
		int i = 0;
		for (i = 0; i < Variable.nViewItemInfo.size(); i++) {
			if (changeNum) {
				// Tabs show sequence numbers for the multi-item parts.
				quesNumber[i].setText(Integer.toString(Variable.nViewItemInfo.get(i).catSeqno));
			} else {
				quesNumber[i].setText(" ");
			}
			quesNumber[i].setVisibility(View.VISIBLE);
			// The tag is the flipper position that the click handler jumps to.
			quesNumber[i].setTag(Integer.valueOf(i));
			quesNumber[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					beforeCheckId = 0;
					int move = layoutQuestion.getDisplayedChild();
					int nextNum = Integer.parseInt(v.getTag().toString());
					// Tapping the tab already shown does nothing; otherwise the slide direction
					// follows the comparison.
					if (nextNum != move) {
						if (nextNum > move) {
							layoutQuestion.setInAnimation(ActivityETSCAT.this,R.anim.push_right_in);
							layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_left_out);
						} else {
							layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_left_in);
							layoutQuestion.setOutAnimation(ActivityETSCAT.this,R.anim.push_right_out);
						}

						// After the jump, the title and review mark follow the item tagged on the
						// new child.
						layoutQuestion.setDisplayedChild(nextNum);
						setQuestionMoveNumberColor(nextNum);
						int j = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
						int newPart = Integer.parseInt(Variable.nViewItemInfo.get(j).catpart);
						checkConfuse.setChecked(("1".equals(Variable.nViewItemInfo.get(j).check)) ? true : false);
						textTitle.setText("Part " 
								+ newPart
								+ " (" + Variable.nViewItemInfo.get(j).catSeqno
								+ "/" + Variable.examCommInfo.probcnt + ")");
					}
				}
			});
		}

		// i continues from the group size, so only the unused tabs are hidden.
		for (; i < 5; i++) {
			quesNumber[i].setVisibility(View.GONE);
		}
	}

	// move question number display formatting
	private void setQuestionMoveNumberColor(int index) {
		// Every tab is reset to grey and normal weight, and then the one at index is made black
		// and bold.
		for (int i = 0; i < quesNumber.length; i++) {
			quesNumber[i].setTextColor(Color.GRAY);
			quesNumber[i].setTypeface(Variable.fontTypeface, Typeface.NORMAL);
		}
		// An index outside 0–4 only resets the tabs.
		if (index > -1 && index < quesNumber.length) {
			quesNumber[index].setTextColor(Color.BLACK);
			quesNumber[index].setTypeface(Variable.fontTypeface, Typeface.BOLD);
		}
	}

	// send command 0032 and load the returned items into the DB
	private void uploadStart(final int index) {
		// Listening items lock their answer controls while the upload runs; nextQuestion unlocks
		// them.
		if(Variable.nViewItemInfo.get(index).section.equals("0001")){
			checkConfuse.setEnabled(false);
			exGroup.setClickable(false);
			exBgGroup.setClickable(false);
		}
		// Sends the answers with command 32, shows any server error, and loads the returned items
		// into the database. In every case it then posts nextQuestion with arg1 0.
		Thread UploadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.d("devtag", "upload here");
					// Called without arguments here, unlike endTest, which passes its batch.
					String sendxml = SocketCmd.commandXML0032();
					String recvXML = eSLSUtil.getStringData((short) 32, sendxml);
					Log.d("devtag", recvXML);
        			String errorMsg = modXML.checkRecvXML(recvXML);
            		// An error reply is shown to the user; the finally block still runs after this
            		// return, so nextQuestion is posted as well.
            		if(!errorMsg.equals("")){
            			Message message = new Message();
            			message.obj = errorMsg;
            			hShowInfoDialog.sendMessage(message);
            			return;
            		}

					// A parsed reply refills catItemInfo, and each item is downloaded or read from
					// the database as in the download thread.
					if(IS_ALIVE && modXML.parsingCAT_itemData(recvXML)){
						dbController.open();
						try {
						for(int i=0; i<Variable.catItemInfo.size(); i++){
							if(dbController.getItemIdCount(i)<1){
								checkItem_N_loadDB("0002", i);
							}else{
								Log.d("devtag", "data pass");
								dbController.get_Ques_Para(i);
							}
						}
						} finally {
							dbController.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (IS_ALIVE) {
						Message message = new Message();
						message.obj = getString(R.string.alert65)
								+ "\n" + e.getMessage();
						hShowInfoDialog.sendMessage(message);
					}
				} finally {
					// Posted only while the session is alive; after it ends, the in-progress flag
					// stays set, but nothing is shown anymore.
					if (IS_ALIVE) {
						AnswerThreadAlive = false; // Thread termination status setting
						Message msg = new Message(); // send message
						msg.arg1 = 0;
						nextQuestion.sendMessage(msg);
					}
				}
			}
			
		});

		// start only when the network is available and no upload is running
		if (modGlobal.isAvailableNetwork((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)) && !AnswerThreadAlive) // check network
		{
			// The send button is made unclickable at once, so a second tap cannot start another
			// upload before the flag is checked again.
			btnSend.setClickable(false);
			AnswerThreadAlive = true; // Thread initiation status setting
			UploadThread.start();
		} else {
			// Without a network, or while an upload runs, alert4 is shown, which ends the session.
			Message message = new Message();
			message.obj = getString(R.string.alert4);
			hShowInfoDialog.sendMessage(message);
		}

	}

	// true when the last shown item is in part 7 and before the final three questions
	private boolean requestQuestionNeed() {
		// Precondition: nViewItemInfo must not be empty, because the last element is read.
		boolean isLastQues = false;
		final int REQUEST_STEP = 3;
		int examCount = Integer.parseInt(Variable.examCommInfo.probcnt);
		int qSeqno = Variable.nViewItemInfo.size()-1;
		int qPart = Integer.parseInt(Variable.nViewItemInfo.get(qSeqno).catpart);
		// For example, with probcnt "200", a last item numbered 190 is below 197 and gives true,
		// while 198 gives false.
		if(qPart==7 && (Variable.nViewItemInfo.get(qSeqno).catSeqno < examCount-REQUEST_STEP)){
			isLastQues = true;
		}
		return isLastQues;
	}

	@Override
	public void onClick(View v) {
		// Only the main-screen close button is handled here; other buttons have their own
		// listeners.
		if(v.getId() == R.id.btnCloseTestMain_cbt){
			showCloseDialog();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The background group comes from the displayed child using the id stored in the answer
		// group's tag, and the item index comes from that child's tag.
		int moveto = layoutQuestion.getDisplayedChild();
		RadioGroup exBgGroup = (RadioGroup) layoutQuestion.getChildAt(moveto)
				.findViewById(Integer.parseInt(group.getTag().toString()));
		int i = Integer.parseInt(layoutQuestion.getCurrentView().getTag()
				.toString());// row index of now
		// A repeat callback for the id already handled is skipped, so the drawables and answer are
		// set once per change.
		if (beforeCheckId != checkedId) {

			beforeCheckId = checkedId;

			if (checkedId == R.id.radioETSCbtExA) { // A

				exBgGroup.getChildAt(0).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a_click); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				// The chosen letter goes into catAnswer, which the upload commands send.
				Variable.nViewItemInfo.get(i).catAnswer = "A";

			} else if (checkedId == R.id.radioETSCbtExB) { // B
				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b_click); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "B";

			} else if (checkedId == R.id.radioETSCbtExC) { // C

				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);
				exBgGroup.getChildAt(3)
						.setBackgroundResource(R.drawable.cbt_ex_bg);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c_click); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "C";

			} else if (checkedId == R.id.radioETSCbtExD) { // D

				exBgGroup.getChildAt(0)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(1)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(2)
						.setBackgroundResource(R.drawable.cbt_ex_bg);
				exBgGroup.getChildAt(3).setBackgroundResource(
						R.drawable.cbt_ex_bg_click);

				((RadioButton) group.getChildAt(0))
						.setButtonDrawable(R.drawable.btn_ex_a); // radio a
				((RadioButton) group.getChildAt(1))
						.setButtonDrawable(R.drawable.btn_ex_b); // radio b
				((RadioButton) group.getChildAt(2))
						.setButtonDrawable(R.drawable.btn_ex_c); // radio c
				((RadioButton) group.getChildAt(3))
						.setButtonDrawable(R.drawable.btn_ex_d_click); // radio d

				Variable.nViewItemInfo.get(i).catAnswer = "D";
			}
			
			// Reading items enable the send button once no item in the group still has catAnswer
			// "N".
			if(Variable.nViewItemInfo.get(i).section.equals("0002")){
				boolean isUpload = true;
				for (int k = 0; k < Variable.nViewItemInfo.size(); k++) {
					// catAnswer is compared without a null check, so every item is expected to
					// carry a value.
					if (Variable.nViewItemInfo.get(k).catAnswer.equals("N")) {
						isUpload = false;
					}
				}
				if (isUpload) {
					btnSend.setBackground(getResources().getDrawable(R.drawable.selector_btn_cat_send));
				} else {
					btnSend.setBackground(getResources().getDrawable(R.drawable.btn_cat_send_disable));
				}
				// Clickability follows the same test as the background image.
				btnSend.setClickable(isUpload);
			}
		}
	}
	
	/**
	 * Finds the first part with state "0001" or "0002". It returns its index while solvedQuesCnt
	 * is below paraCnt, or index + 100 once it has reached paraCnt. With no open part it returns
	 * the last index, and with no list it returns -1. For example, part index 1 with 5 of 5 solved
	 * gives 101.
	 */
	public int getStepPart(){
		//Variable.progressInfo_cat.size()-1 : finish part
		int part = -1;
		
		if(Variable.progressInfo_cat!=null){
			for(int i =0; i<Variable.progressInfo_cat.size(); i++){
				// The loop stops at the first open part, so later parts are not looked at.
				if(Variable.progressInfo_cat.get(i).state.equals("0001") || Variable.progressInfo_cat.get(i).state.equals("0002")){
					if(Variable.progressInfo_cat.get(i).solvedQuesCnt<Variable.progressInfo_cat.get(i).paraCnt){
						part = i;
					}else{
						part = i+100;
					}
					break;
				}
			}
			// When every part is past, the last index is returned, which display(4) turns into the
			// end of the test.
			if(part==-1)part = Variable.progressInfo_cat.size()-1;
		}
		return part;
		
	}
	
	/**
	 * Tears the session down. IS_ALIVE drops first, so callbacks that check it stop; then the
	 * download thread is interrupted, pending messages are dropped, dialogs are closed, view
	 * references are cleared, and timers and players are cancelled and released. Exceptions are
	 * printed and ignored.
	 */
	private void finishActivity(){
		try {
			// Cleared before anything else, so callbacks already queued return early instead of
			// touching views set to null below.
			IS_ALIVE = false;
			// interrupt() only asks the thread to stop; blocking network calls may still finish.
			if(Variable.downloadCATDataThread!=null){
				if(Variable.downloadCATDataThread.isAlive()){
					Variable.downloadCATDataThread.interrupt();
				}
			}
			
			// Every message here uses what 0, so removeMessages(0) clears each handler's queue.
			hCloseAlertDialog.removeMessages(0);
			hCloseDownloadProgress.removeMessages(0);
			hDownloadCATData.removeMessages(0);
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
			
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			downloadDialog = null;
	
			if (style != null && style.isShowing()) {
				style.dismiss();
			}
			style = null;
			
			// View references are set to null, so later code paths must not touch these views
			// after this method.
			btnCloseTestMain = null;
			btnStart = null;
			layoutMain = null;
	        layoutTitle = null;
	        textTitle = null;    
	        btnClose = null;
	        btnNext = null;
	        btnPart = null;
	        btnSend = null;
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
	        
	        if(waitTimer!=null){
	        	waitTimer.cancel();
	        }
	        waitTimer = null;
	        
	        if(testTimer_lc!=null){
	        	testTimer_lc.cancel();
	        }
	        testTimer_lc = null;
	        
	        if(testTimer_rc!=null){
	        	testTimer_rc.cancel();
	        }
	        testTimer_rc = null;
	        
	        // Both players are released whether or not they are playing.
	        if (mPlayer != null) {
	        	mPlayer.release();
	        	mPlayer = null;
			}
	        
	        if(mQuesPlayer !=null){
	        	mQuesPlayer.release();
	        	mQuesPlayer = null;
	        }
			
			// The speaker timers are cancelled without calling onFinish, because the views they
			// would update are gone.
			if(speakerTimer!=null){
				speakerTimer.cancel();
				speakerTimer = null;
			}
			
			if(imgspeakerTimer!=null){
				imgspeakerTimer.cancel();
				imgspeakerTimer = null;
			}
			
			if(testTimer_lc!=null){
				testTimer_lc.cancel();
				testTimer_lc = null;
			}
			
			if(testTimer_rc!=null){
				testTimer_rc.cancel();
				testTimer_rc = null;
			}

            // Cache data is cleared through modGlobal, where the temporary audio files were
            // written.
            modGlobal.clearCacheData(this);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
 
}
