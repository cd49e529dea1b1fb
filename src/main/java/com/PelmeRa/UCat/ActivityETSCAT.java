package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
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
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;

public class ActivityETSCAT extends BaseActivity implements
    RadioGroup.OnCheckedChangeListener, View.OnClickListener{
  
  private final int  MOVE_PREV = 1;
  private final int MOVE_NEXT = 2;
  private final int QUESTION = 3;
  private final int DIRECTION = 4;
  
  public static boolean IS_ALIVE = false;
  private int nTestIndex = -1;
  private int nTestItemIndex = -1;
  
  private int nItemIndex = -1;
  private int nProgressIndex = -1;

  private int currentPart = 0;

  private boolean bAudioPlay = false;
  private boolean bQuesAudioPlay = false;
  private long waitLeftTime = -1;
  private long leftTime = -1;

  private boolean AnswerThreadAlive = false;
  int LCInfo = 0;
  int RCInfo = 0;
  int LCTime = 0;
  int RCTime = 0;
  int TotalRCTime = 0;

  private final int DISPLAY_FIRST_PAGE = 1;
  /**
   * The display states are consecutive integers from 1 (DISPLAY_FIRST_PAGE) to 7
   * (DISPLAY_END_TEST_TIME). New states should keep each one unique.
   */
  private final int DISPLAY_TEST_INFO = DISPLAY_FIRST_PAGE + 1;
  private final int DISPLAY_USING_PROGRAM = DISPLAY_TEST_INFO + 1;
  private final int DISPLAY_INIT = DISPLAY_USING_PROGRAM + 1;
  private final int DISPLAY_QUESTION = DISPLAY_INIT + 1;
  private final int DISPLAY_END_TEST = DISPLAY_QUESTION + 1;
  private final int DISPLAY_END_TEST_TIME = DISPLAY_END_TEST + 1;

  
  private int CURRENT_DISPLAY = DISPLAY_FIRST_PAGE; // 현재 페이지
  private ImageButton btnStart; // 시작하기 버튼
  private ImageView btnPart;

  private ImageButton btnClose; // 시험 종료 버튼
  private ImageButton btnCloseTestMain; // 메인화면 종료 버튼

  private RadioGroup exGroup;
  private RadioGroup exBgGroup;

  private TextView textTestName; // 시험 이름
  private TextView textTestDate; // 시험 날짜

  private ImageView btnMoveNextArrow;
  private ImageView btnMovePrevArrow;

  private CountDownTimer speakerTimer;
  private CountDownTimer imgspeakerTimer;
  
  private MediaPlayer mPlayer;
  private MediaPlayer mQuesPlayer;

  private TextView leftTime_lc;
  private TextView leftTime_rc;
  private AlertdialogStyle style;

  private CountDownTimer waitTimer;
  
  private TextView[] quesNumber;
  private ViewFlipper layoutQuestion;
  private FrameLayout layoutQuesDisplay;
  private GestureDetector mGestureDetector;
  private RelativeLayout layoutMain;
  private RelativeLayout layoutTimerLC;
  private RelativeLayout layoutTimerRC;

  private RelativeLayout layoutTestInfoBg;
  private CountDownTimer testTimer_lc;
  private CountDownTimer testTimer_rc;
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
  private int currnttView;
  private int currentMove;

  private int beforeCheckId;
  private ImageView btnNext;

  private DbController dbController;
  private AlertDialog alertDialog;
  private ImageView btnSend;
  Drawable bitmapD;
  
  private CheckBox checkConfuse;
  private ProgressDialog downloadDialog;
  public Boolean[] arrSawDirection;
  DisplayMetrics dm;

  /**
   * 데이터 다운로드 핸들러
   */
  private Handler hDownloadCATData = new Handler() {
    public void handleMessage(Message msg) {
      downloadCATData();
    }
  };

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

  private Handler hPlayPartDirectionAudio = new Handler() {
    public void handleMessage(android.os.Message msg) {
      playPartDirection(msg.arg1);
    }
  };
    
  private Handler hPlayQuestion = new Handler() {
    public void handleMessage(android.os.Message msg) {
      playQuestion(msg.arg1);
    }
  };

  private Handler hPlayParagraphNoAudio = new Handler() {
    public void handleMessage(Message msg) {
      playParagraphNo(msg.arg1);
    }
  };

  private Handler hPlayQuestionNoAudio = new Handler() {
    public void handleMessage(Message msg) {
      playQuestionNo(msg.arg1);
    }
  };

  /** 시작시 첫 페이지 표시 핸들러 */
  private Handler hShowMainPage = new Handler() {
    public void handleMessage(Message msg) {
      // IS_ALIVE is static and is checked in the handlers, so messages delivered after the
      // activity has gone do not touch the UI.
      if (IS_ALIVE)
        display(DISPLAY_FIRST_PAGE);
    }
  };
  
  /** 다음 단계로 넘어가기 위한 처리 핸들러 */
  private Handler hShowNextPage = new Handler() {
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
    public void handleMessage(Message msg) {
      // The dialog is dismissed only while it is still showing, so a late message is harmless.
      if (IS_ALIVE && style != null && style.isShowing())
        style.dismiss();
    }
  };

  /** 알림 다이얼로그 표시 핸들러 */
  private Handler hShowInfoDialog = new Handler() {
    public void handleMessage(Message msg) {
      // msg.obj must be non-null, because toString() is called on it.
      showInfoDialog(msg.obj.toString());
    }
  };

  /** 다운로드 진행 다이얼로그를 표시하는 핸들러 */
  private Handler hShowDownloadProgress = new Handler() {
    public void handleMessage(Message msg) {
      if (IS_ALIVE)
        showDownloadProgress(String.valueOf(msg.obj));
    }
  };

  /** 다운로드 진행 다이얼로그를 닫는 핸들러 */
  private Handler hCloseDownloadProgress = new Handler() {
    public void handleMessage(Message msg) {
      if (IS_ALIVE) {
        // The null and isShowing checks let this handler run before the progress dialog exists or
        // after it has closed.
        if (downloadDialog != null && downloadDialog.isShowing()) {
          downloadDialog.dismiss();
        }
      }
    }
  };

  /** 터치 리스너 */
  private View.OnTouchListener questionTouchListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      // All touch events go through the gesture detector, so swipes and double taps on the
      // question view reach gestureListener.
      return mGestureDetector.onTouchEvent(event);
    }
  };

  /** 제스처 리스너 */
  private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
   
    // onFling 이벤트를 잡아낸다.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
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
      // The popup opens only for parts 6 and 7. nItemIndex must be a valid index into
      // nViewItemInfo when a double tap arrives.
      if(Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)==6 || Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart)==7) {
          new DialogCATQuePopUp(ActivityETSCAT.this, nItemIndex, "0001").show();
          }
      return super.onDoubleTap(e);
    }
  };

  /** 다음화면 핸드러 */
  private Handler nextQuestion = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      final int nPrevious = msg.arg1;
      // The previous selection and the confuse check box are reset before the next question is
      // drawn.
      beforeCheckId = 0;
      checkConfuse.setClickable(true);
      checkConfuse.setEnabled(true);
      if (Variable.catItemInfo.size() > 0) {

        // nPrevious indexes catItemInfo, so it must be below catItemInfo.size(). Only section
        // "0001" items make the background group clickable again.
        if (Variable.catItemInfo.get(nPrevious).section.equals("0001"))
          exBgGroup.setClickable(true);

        if (IS_ALIVE)
          display(DISPLAY_QUESTION);
      } else {
        Log.d("catdebug", "last part question");
        // This work runs off the main thread because it makes socket requests. Whatever happens,
        // including an exception, the finally block posts hShowNextPage exactly once, so the
        // screen always moves on.
        new Thread(new Runnable() {
          String xmlSendString = "";
          String xml_0032_str = "";
          String message = "";
          String xml_0033_str = "";
          int Flag = 0;

          @Override
          public void run() {
            try {
              // 다운 받을게 있는지 확인
              if (requestQuestionNeed()) {
                xmlSendString = SocketCmd.commandXML0033(getStepPart(), "1");
                xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);

                // XML 파싱
                if (IS_ALIVE && modXML.parsingCAT_itemData(xml_0033_str)) {
                  dbController.open();
                  for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                    // Items with no stored row are loaded with "0002". Items already stored are
                    // read back from the database. The open/close pair must bracket the whole
                    // loop.
                    if (dbController.getItemIdCount(i) < 1) {
                      checkItem_N_loadDB("0002", i);
                    } else {
                      dbController.get_Ques_Para(i);
                    }
                  }
                  dbController.close();
                  Flag = 1;
                }
              } else {
                int step_index = getStepPart();
                xmlSendString = SocketCmd.commandXML0033(step_index, "2");
                xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                message = modXML.checkRecvXML(xml_0033_str);
                Log.d("catdebug", "End Test check5");
                Log.d("catdebug", "message : " + message);
                // An empty reply from checkRecvXML means the step is accepted and is marked
                // "0003". Any other text is shown to the user in the info dialog, and Flag stays
                // 0.
                if (message.equals("")) {
                  Variable.progressInfo_cat.get(step_index).state = "0003";
                  Log.d("catdebug", "state : " + Variable.progressInfo_cat.get(step_index).state);
                  Log.d("catdebug", "step_index : " + String.valueOf(step_index));
                  // 다음 데이터를 받아와야된다.
                  if (step_index < 6) {
                    xmlSendString = SocketCmd.commandXML0033(Integer.parseInt(Variable.nViewItemInfo.get(0).catpart), "1");
                    Log.d("catdebug", "xmlSendString : " + xmlSendString);
                    xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                    Log.d("catdebug", "xml_0033_str : " + xml_0033_str);
                    if (IS_ALIVE && modXML.parsingCAT_itemData(xml_0033_str)) {
                      dbController.open();
                      for (int i = 0; i < Variable.catItemInfo.size(); i++) {
                        if (dbController.getItemIdCount(i) < 1) {
                          checkItem_N_loadDB("0002", i);
                        } else {
                          dbController.get_Ques_Para(i);
                        }
                      }
                      dbController.close();
                    }

                    // Flag is set to 1 here even when parsing fails or IS_ALIVE is false, so the
                    // question screen is shown either way.
                    Flag = 1;
                    Log.d("catdebug", "End Test check4");
                  } else {
                    xmlSendString = SocketCmd.commandXML0033(step_index, "3");
                    Log.d("catdebug", "xmlSendString : " + xmlSendString);
                    xml_0033_str = eSLSUtil.getStringData((short) 33, xmlSendString);
                    Log.d("catdebug", "xml_0033_str : " + xml_0033_str);
                    Flag = 0;
                    Log.d("catdebug", "End Test check3");
                  }
                } else {
                  Message message1 = new Message();
                  message1.obj = message;
                  hShowInfoDialog.sendMessage(message1);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              Log.d("catdebug", "End Test check6");
              Message mhandle = new Message();
              // Flag selects the next screen in hShowNextPage: 0 shows DISPLAY_END_TEST and 1
              // shows DISPLAY_QUESTION. It stays 0 if anything before its assignment throws.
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
    public void handleMessage(Message msg) {
      // arg1 holds the duration in milliseconds as an int and is widened to long here.
      startTimerLC((long) msg.arg1);
    }
  };

  private MediaPlayer.OnCompletionListener paraCompleteListener = new MediaPlayer.OnCompletionListener() {
   public void onCompletion(MediaPlayer _mediaPlayer) {
     if (!IS_ALIVE) return;
     // 지문 음성이 끝나면 1초 후 문제 음성을 재생한다.
     Message m = new Message();
     m.arg1 = 0;
     // The question-number audio starts 1000 ms after the paragraph audio ends.
     hPlayQuestionNoAudio.sendMessageDelayed(m, 1000);

     if (speakerTimer != null) {
       speakerTimer.cancel();
       // cancel() stops further ticks but does not call onFinish(). onFinish() is called directly
       // so the speaker icons reset at once, not when the timers would have expired.
       speakerTimer.onFinish();
     }

     if(imgspeakerTimer != null) {
       imgspeakerTimer.cancel();
       imgspeakerTimer.onFinish();
     }
   }
  };

  private MediaPlayer.OnCompletionListener quesCompleteListener = new MediaPlayer.OnCompletionListener() {
   public void onCompletion(MediaPlayer _mediaPlayer) {
     if (!IS_ALIVE) return;
     // 파트별로 문제풀이 시간을 다르게 설정한다.
     final int time;

     // Answer time per part is in milliseconds. For example, Variable.part2 = 20 gives 20000 ms,
     // and the label shows secondsToString(20). Parts other than 1 to 4 get 7000 ms. parseInt
     // throws if catpart is not numeric.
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

     bAudioPlay = false;
     bQuesAudioPlay = false;
     leftTime_lc.setText(modGlobal.secondsToString(time / 1000));
     
     Message m = new Message();
     m.arg1 = time;
     // The answer timer starts 1500 ms after the question audio ends. The label already shows the
     // full time from the line above, so it is visible before counting begins.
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
                                            public void handleMessage (Message msg) {
                                              uploadStart(msg.arg1);
                                            }
                                          };
  
  private int        priority             = 1;
  
  private int        thread_count         = 0;
                                            
  View.OnClickListener checkConfuseClickListener = new View.OnClickListener(){

      public void onClick (View v) {
            // The tag on the flipper's current view is the index into nViewItemInfo, so it must
            // parse as an int.
            int itemId = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
            // This toggles the mark. Any value other than "1", including null, becomes "1", and
            // "1" becomes "0".
            if(!"1".equals(Variable.nViewItemInfo.get(itemId).check)) 
                    Variable.nViewItemInfo.get(itemId).check = "1";
            else
                    Variable.nViewItemInfo.get(itemId).check = "0";

          }
      
  };
 
}
