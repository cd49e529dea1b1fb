package com.PelmeRa.UCat;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.SocketCmd;
import com.calvaria.sisa.com.util.eSLSUtil;
import com.calvaria.sisa.com.util.modGlobal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class ActivityETSCAT extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static boolean IS_ALIVE = false;
    private RelativeLayout layoutMain;
    private LinearLayout layoutTitle, layoutQuesNo;
    private ScrollView layoutParagraph;
    private ImageView imgTestInfoBg;
    private ViewFlipper layoutQuestion;
    private TextView textTitle;
    private ImageButton btnClose;
    private ImageView btnNext, btnSend;
    private CheckBox checkConfuse;
    private CountDownTimer speakerTimer, imgspeakerTimer, waitTimer, testTimer_lc, testTimer_rc;
    private int nItemIndex, currentMove;
    private long leftTime, waitLeftTime;
    private RelativeLayout layoutTimerLC, layoutTimerRC, layoutTestInfoBg;
    private MediaPlayer mPlayer;
    private ProgressDialog downloadDialog;
    private AlertdialogStyle style;

    private int beforeCheckId = 0;
    private GestureDetector mGestureDetector;
    Drawable bitmapD;

    private Handler hDownloadCATData;
    private Handler hShowInfoDialog;
    private Handler hPlayPartDirectionAudio;
    private Handler hPlayQuestion;
    private Handler hPlayQuestionNoAudio;
    private Handler hUploadAnswer;

    // progress bar
    private void showProgressDialog(String strMsg) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(strMsg);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by the user. The key listener returns false, so keys are
        // not consumed.
        downloadDialog.setCancelable(false);

        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        downloadDialog.show();
    }

    private String getIPAddress() {

        ConnectivityManager nConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        int nNetType = modGlobal.checkWiFi(nConManager);
        String sIp = "";

        // checkWiFi returns 0 for a non-Wi-Fi connection and 1 for Wi-Fi. Any other value shows
        // alert4, and the method returns an empty string.
        switch (nNetType) {
            case 0:
                // take the last non-loopback IPv4 address of any interface
                try {
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            // Loopback addresses and IPv6 addresses are skipped. If no match is
                            // found, the result stays empty.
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
                // WifiInfo packs the IPv4 address with the first octet in the lowest byte, so the
                // octets are read low to high. Example: 0x0101A8C0 gives 192.168.1.1.
                sIp = String.format("%d.%d.%d.%d", (nIp & 0xff), (nIp >> 8 & 0xff), (nIp >> 16 & 0xff), (nIp >> 24 & 0xff));
                break;
            default:
                Message msg = new Message();
                msg.obj = getString(R.string.alert4);
                hShowInfoDialog.sendMessage(msg);
                break;
        }

        return sIp;
    }

    public void showAlertDialog_download(String sMsg) {
        style = new AlertdialogStyle(ActivityETSCAT.this, sMsg, true, true, false);

        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming starts the download through the handler, so it runs wherever
                // hDownloadCATData is bound.
                hDownloadCATData.sendEmptyMessage(0);
                style.dismiss();
            }
        });

        style.setNegativeBtn("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                style.dismiss();
                finishActivity();
                // Result code 3001 is returned by every close and cancel path in this activity.
                setResult(3001);
                finish();
            }
        });
        style.setCancelable(false);
        style.show();
    }

    public void showAlertDialog_closeTest() {
        style = new AlertdialogStyle(ActivityETSCAT.this, getString(R.string.alert58), true, true, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                style.dismiss();
                finishActivity();
                setResult(3001);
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

    public void showCloseDialog() {
        try {
            if (layoutMain != null && layoutMain.getVisibility() == View.VISIBLE) {
                showAlertDialog_closeTest();
            } else {
                // When the main layout is hidden, section "0001" uses the plain close prompt, and
                // other sections use the reading close prompt. Any failure, such as an empty item
                // list, falls back to the plain prompt.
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

    private void showAlertDialog_closeRC_finish() {
        style = new AlertdialogStyle(ActivityETSCAT.this, getString(R.string.alert59), true, true, false);
        style.setPositiveBtn("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status 5 for the current step and part is sent on a background thread, because
                // the socket call must not run on the UI thread. The activity finishes without
                // waiting for the reply, and the reply is discarded.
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
                setResult(3001);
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

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swipe gestures go to the detector only once the flipper has a page. Before that, touches
        // get the default handling.
        if (layoutQuestion != null && layoutQuestion.getChildCount() >= 1) {
            return mGestureDetector.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    private void moveNextQuestion() {
        // Clearing beforeCheckId keeps a radio selection from the previous page from being
        // compared against the new one. currentMove records the direction, with 2 meaning next and
        // 1 meaning previous.
        beforeCheckId = 0;
        currentMove = 2;

        try {
            // Only parts 3, 4, 6 and 7 are paged inside the flipper. Any other part falls through
            // with no move. A bad index or an unparsable part shows alert14.
            int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
            switch (part) {
                case 3:
                case 4:
                    // The move happens only when a later page exists, so a swipe on the last page
                    // does nothing. The number color is set for the target page before showNext
                    // runs.
                    if (layoutQuestion.getDisplayedChild() < layoutQuestion.getChildCount() - 1) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_right_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_left_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() + 1);
                        layoutQuestion.showNext();

                        // Each flipper child carries its nViewItemInfo index as its tag. The title
                        // and the confuse checkbox follow the page now showing, not nItemIndex.
                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked(Variable.nViewItemInfo.get(nCurrSeq).check == "1");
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

                        checkConfuse.setChecked(Variable.nViewItemInfo.get(nCurrSeq).check == "1");
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
            }
        } catch (Exception e) {
            showInfoDialog(getString(R.string.alert14));
        }
    }

    private void movePrevQuestion() {
        try {
            beforeCheckId = 0;
            currentMove = 1;
            int part = Integer.parseInt(Variable.nViewItemInfo.get(nItemIndex).catpart);
            switch (part) {
                case 3:
                case 4:
                    // This mirrors moveNextQuestion: the move is skipped on the first page.
                    if (layoutQuestion.getDisplayedChild() > 0) {
                        layoutQuestion.setInAnimation(ActivityETSCAT.this, R.anim.push_left_in);
                        layoutQuestion.setOutAnimation(ActivityETSCAT.this, R.anim.push_right_out);
                        setQuestionMoveNumberColor(layoutQuestion.getDisplayedChild() - 1);
                        layoutQuestion.showPrevious();

                        int nCurrSeq = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                        part = Integer.parseInt(Variable.nViewItemInfo.get(nCurrSeq).catpart);

                        checkConfuse.setChecked(Variable.nViewItemInfo.get(nCurrSeq).check == "1");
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

                        checkConfuse.setChecked(Variable.nViewItemInfo.get(nCurrSeq).check == "1");
                        textTitle.setText("Part " + part + " (" + Variable.nViewItemInfo.get(nCurrSeq).catSeqno + "/" + Variable.examCommInfo.probcnt + ")");
                    }
                    break;
            }
        } catch (Exception e) {
            showInfoDialog(getString(R.string.alert14));
        }
    }

    /**
     * Shows the direction screen for a part from 1 to 7. It hides the question views, rewires the
     * buttons and keeps Send disabled.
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

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next goes to display state 5 from every direction screen.
                display(5);
            }
        });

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
                // Entering a reading part stops any running reading timer, so a new one can be
                // started without two counting at once.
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

        // Only the listening parts, 1 to 4, have direction audio.
        if (partIndex <= 4) {
            Message msg = new Message();
            msg.arg1 = partIndex;
            hPlayPartDirectionAudio.sendMessage(msg);
        }

        currentMove = 2;
    }

    private void startWaitTimer(long waitTime) {
        // The timer ticks once per second. onFinish starts the question at the current nItemIndex,
        // read when the timer ends rather than when it was started.
        waitTimer = new CountDownTimer(waitTime, 1000) {
            public void onTick(long millisUntilFinished) {
                waitLeftTime = millisUntilFinished;
            }

            public void onFinish() {
                // The value -1 marks the wait as finished, apart from any real remaining time.
                waitLeftTime = -1;
                Message msg = new Message();
                msg.arg1 = nItemIndex;
                hPlayQuestion.sendMessage(msg);
            }
        }.start();
    }

    private void playPartDirection(int nPart) {
        // nPart is 1-based and the audio id array is 0-based. It is only reached for parts 1 to 4,
        // because displayPartDirection queues direction audio only when partIndex is 4 or less.
        mPlayer = MediaPlayer.create(ActivityETSCAT.this, Variable.directionAudioId[nPart - 1]);
        mPlayer.start();
    }

    private void startTimerLC(long leftTime) {
        // The countdown runs one second longer than the time given, and each tick subtracts that
        // second back. This lets the display reach zero before onFinish fires. Example: with
        // leftTime 60000 the timer starts at 61000, and a tick at 1000 shows 0.
        testTimer_lc = new CountDownTimer(leftTime + 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // IS_ALIVE guards the ticks, so a timer that outlives the screen never touches its
                // views or fields.
                if (IS_ALIVE) {
                    // The value written here is the field that the rest of the activity reads. The
                    // parameter of the same name only sets the starting length.
                    ActivityETSCAT.this.leftTime = millisUntilFinished - 1000;
                    setLeftTime(ActivityETSCAT.this.leftTime);
                }
            }

            @Override
            public void onFinish() {
                // Calling onFinish directly after cancel stops both speaker timers and still runs
                // their finishing steps. This happens before the next question is queued.
                if (IS_ALIVE) {
                    if (speakerTimer != null) {
                        speakerTimer.cancel();
                        speakerTimer.onFinish();
                    }
                    if (imgspeakerTimer != null) {
                        imgspeakerTimer.cancel();
                        imgspeakerTimer.onFinish();
                    }
                    // The value -1 marks the listening timer as finished; every tick value is at
                    // least 0.
                    ActivityETSCAT.this.leftTime = -1;
                    // When the item is the last one in nViewItemInfo, the answers are uploaded.
                    // Otherwise the index moves on and the next question is sent to the no-audio
                    // handler. The index is bumped before it is copied into arg1.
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
}
