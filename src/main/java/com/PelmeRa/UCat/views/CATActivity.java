/*
 * Base activity for the test screens. It gives every TextView in the content one shared typeface
 * and keeps the screen on through a wake lock from onCreate until the activity finishes. Its
 * public fields hold the indexes, players and timers that showInfoDialog pauses or cancels before
 * its dialog appears. showCloseDialog reads Variable.itemInfo to pick one of three closing
 * dialogs, based on the visible layout, the current item's section and whether any section "0002"
 * item is unanswered. Every path that calls finish() first sets the result to Variable.RESULT_OK.
 */
package com.PelmeRa.UCat.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.R;
import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;

public class CATActivity extends Activity {
    // test index
    public int nTestIndex = -1;
    public int nTestItemIndex = -1;
    /**
     * Index of the current item in Variable.itemInfo. showCloseDialog reads it unless the CBT main
     * layout is visible, so by then it must be a valid index.
     */
    public int nItemIndex = -1;
    public int nProgressIndex = -1;
    public Boolean[] arrSawDirection;
    /**
     * Remaining wait time. showInfoDialog cancels waitTimer only when this is above -1 and neither
     * player is playing.
     */
    public long waitLeftTime = -1;
    /**
     * Remaining test time. While it is -1, showInfoDialog cancels neither test timer.
     */
    public long leftTime = -1;
    /**
     * showInfoDialog builds its dialog whatever this holds, but shows it only when it is true.
     * Nothing in this class sets it.
     */
    public boolean IS_ALIVE = false;
    /**
     * showInfoDialog uses this and bQuesAudioPlay to record which player it paused. Each pause
     * sets exactly one of the two to true.
     */
    public boolean bAudioPlay = false;
    public boolean bQuesAudioPlay = false;
    
    public MediaPlayer mPlayer;
    public MediaPlayer mQuesPlayer;
    public CountDownTimer speakerTimer;
    public CountDownTimer imgspeakerTimer;
    public CountDownTimer waitTimer;
    public CountDownTimer testTimer_lc; // LC testtimer
    public CountDownTimer testTimer_rc; // RC testtimer
    
    public AlertdialogStyle style;

    public AlertDialog alertDialog;

    /**
     * Static, so every instance shares one typeface. checkTypeface falls back to Typeface.SERIF
     * while it is null.
     */
    public static Typeface mTypeface;

    public ProgressDialog downloadDialog;
    public GestureDetector mGestureDetector;

    public PowerManager.WakeLock wl;

    /**
     * handleMessage is empty, so messages sent to this handler have no effect.
     */
    public Handler hDownloadCBTData = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Lets other threads raise the info dialog. msg.obj must be non-null, because its toString()
     * becomes the dialog text. The no-argument Handler binds to the looper of the thread that
     * creates the activity.
     */
    public Handler hShowInfoDialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            showInfoDialog(msg.obj.toString());
        }
    };


    /**
     * Each setContentView override runs the font pass after the content is attached. Views added
     * to the content later keep their own typeface.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        checkTypeface();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        checkTypeface();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        checkTypeface();
    }

    private void checkTypeface(){
        if(null == mTypeface){
            mTypeface = Typeface.SERIF;
        }
        // Starts from the android.R.id.content frame, so only views inside the activity's content
        // are walked.
        setGlobalFont((ViewGroup) findViewById(android.R.id.content));
    }

    /**
     * Depth-first walk. TextView and its subclasses, such as Button and EditText, get mTypeface;
     * other ViewGroups are searched; plain Views are left alone.
     */
    private void setGlobalFont(ViewGroup root){
        final int count = root.getChildCount();
        for(int i=0; i<count; i++){
            final View child = root.getChildAt(i);
            if(child instanceof TextView){
                ((TextView)child).setTypeface(mTypeface);
            } else if(child instanceof ViewGroup) {
                setGlobalFont((ViewGroup)child);
            }
        }
    }

    /**
     * The wake lock is taken before super.onCreate and held until the activity finishes or is
     * destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. acquire() without a
        // timeout holds the lock until an explicit release.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "activity");
        wl.acquire();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Releasing only when finishing keeps the lock across ordinary pauses, such as another
        // activity covering this one. In that case onDestroy does the release.
        if (isFinishing()) {
            wl.release();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isHeld stops a second release after onPause has already released the lock while
        // finishing.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        super.onDestroy();
    }

    /**
     * Sets the result, stops the running timers and audio, then shows a single-button dialog whose
     * OK finishes the activity. The paused audio is not resumed here.
     */
    public void showInfoDialog(String msg) {
        setResult(Variable.RESULT_OK);
        if(testTimer_rc != null && leftTime > -1) testTimer_rc.cancel();
        // The LC timer is cancelled on its own; then only one branch of the player and wait
        // timer chain runs.
        if(testTimer_lc != null && leftTime > -1)
        {
            testTimer_lc.cancel();
        }
        // Only the first player found playing is paused, and the flags record which one. The wait
        // timer is cancelled only when neither player was playing.
        if(mPlayer != null && mPlayer.isPlaying()) {
            bAudioPlay = true;
            bQuesAudioPlay = false;
            mPlayer.pause();
        }else if(mQuesPlayer != null && mQuesPlayer.isPlaying()) {
            bAudioPlay = false;
            bQuesAudioPlay = true;
            mQuesPlayer.pause();
        }else if(waitTimer != null && waitLeftTime > -1) {
            waitTimer.cancel();
        }

        // The flags (true, false, false) map to code 4 in AlertdialogStyle.casechoose, which hides
        // the negative button and leaves OK alone.
        style = new AlertdialogStyle(CATActivity.this, msg, true, false, false);
        style.setPositiveBtn("OK", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });
        // The dialog is not cancelable, so neither back nor an outside tap closes it; OK is the
        // only way out.
        style.setCancelable(false);
        // When IS_ALIVE is false, the dialog is built but never shown. Timers and audio stay
        // stopped and the activity stays open.
        if(IS_ALIVE) {
            style.show();
        }
    }

    /**
     * Two-button choice. OK only dismisses, so the activity stays; Cancel sets the result and
     * finishes.
     */
    public void showAlertDialog_download(String msg)
    {  	
        style = new AlertdialogStyle(CATActivity.this, msg, true, true, false);			
        style.setPositiveBtn("OK", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(Variable.RESULT_OK);
                style.dismiss();
                finish();
            }
        });

        style.setCancelable(false);
        style.show();
    }

    /**
     * Confirms leaving the test with the alert58 text. OK finishes and Cancel only dismisses; both
     * set the result first.
     */
    public void showAlertDialog_closeTest()
    {
        style = new AlertdialogStyle(CATActivity.this, getString(R.string.alert58), true, true, false);
                
        style.setPositiveBtn("OK", new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setResult(Variable.RESULT_OK);
                style.dismiss();
                finish();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(Variable.RESULT_OK);
                style.dismiss();
            }
        });

        style.setCancelable(false);
        style.show();
    }

    /**
     * Picks one of three closing dialogs. Example: the CBT layout is hidden, the current item is
     * not in section "0001", and one section "0002" item is answered "N"; that gives the
     * unfinished list. If every "0002" answer is filled in, it gives the three-button dialog
     * instead.
     */
    public void showCloseDialog()
    {
        // A visible CBT main layout, or a current item in section "0001", goes straight to the
        // plain close confirmation. The || short-circuit skips the itemInfo lookup when the layout
        // is visible.
        if((findViewById(R.id.layoutETSCbtMain) != null && findViewById(R.id.layoutETSCbtMain).getVisibility() == View.VISIBLE)
                || Variable.itemInfo.get(nItemIndex).section.equals("0001")){
            showAlertDialog_closeTest();
            return;
        }
        for(int i=0; i < Variable.itemInfo.size(); i++){
            // An answer counts as missing when it is null, empty or "N". One such section "0002"
            // item is enough.
            if(Variable.itemInfo.get(i).section.equals("0002")
                    && (Variable.itemInfo.get(i).userAnswer == null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equals("N"))){
                showAlertDialog_closeRC_notFinish();
                return;
            }
        }
        showAlertDialog_closeRC_finish();
    }

    /**
     * Lists unanswered items by their 1-based position in Variable.itemInfo, grouped into parts 5
     * to 7, then asks twice before finishing. This scan covers every item, not only section
     * "0002".
     */
    private void showAlertDialog_closeRC_notFinish(){
        String str[] = new String[] {"Part 5 : ", "Part 6 : ", "Part 7 : " };
        int cnt[] = new int[] { 0, 0, 0 };

        for(int i=0; i<str.length; i++){
            cnt[i] = 0;
        }

        for(int i=0; i < Variable.itemInfo.size(); i++){
            if(Variable.itemInfo.get(i).userAnswer == null || Variable.itemInfo.get(i).userAnswer.equals("") || Variable.itemInfo.get(i).userAnswer.equals("N")){
                int tempPart = Integer.parseInt(Variable.itemInfo.get(i).part);
                // part must be a numeric string, or parseInt throws NumberFormatException. Parts
                // outside 5..7 are skipped, which keeps tempPart - 5 inside the three-slot arrays.
                if(tempPart < 5 || tempPart > 7){
                    continue;
                }
                
                // 파트별 최대 12개까지만 표시
                int tempCnt = cnt[tempPart - 5];
                // Example: with 15 unanswered part 6 items, only the first 12 positions are
                // listed.
                if(tempCnt >= 12){
                    continue;
                }
                cnt[tempPart - 5] += 1;
                str[tempPart - 5] = str[tempPart - 5] + Integer.toString(i + 1) + ", ";	
            }
        }

        for(int i=0; i < 3; i++){
            if(cnt[i] > 0){
                // Drops the trailing ", ", so "Part 5 : 4, 11, " becomes "Part 5 : 4, 11". A part
                // with no entries becomes empty and gets no line below.
                str[i] = str[i].substring(0, str[i].length() - 2);
            }else{
                str[i] = "";
            }
        }

        LinearLayout lnLayout = new LinearLayout(this);
        lnLayout.setOrientation(LinearLayout.VERTICAL);
        lnLayout.setBackgroundColor(Color.TRANSPARENT);
        lnLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for(int i=0; i < str.length; i++){
            if(str[i].equals("")) continue;

            TextView tvMsg = new TextView(this);
            tvMsg.setText(str[i]);
            tvMsg.setTextSize(15);
            tvMsg.setTextColor(Color.WHITE);
            tvMsg.setBackgroundColor(Color.TRANSPARENT);
            tvMsg.setEllipsize(TextUtils.TruncateAt.END);
            // Single line with an end ellipsis, so a long list is cut off rather than wrapped.
            tvMsg.setSingleLine();
            tvMsg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tvMsg.setPadding(10, 10, 10, 10);
            if (Variable.fontTypeface != null) {
                tvMsg.setTypeface(Variable.fontTypeface,Typeface.BOLD);
            }
            lnLayout.addView(tvMsg);
        }

        // The outer OK opens a second confirmation with the alert58 text, and only that dialog's
        // OK sets the result and finishes. Each null Cancel listener just dismisses its dialog.
        alertDialog = new AlertDialog.Builder(CATActivity.this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(CATActivity.this);
                alertdialog.setMessage(getString(R.string.alert58));
                alertdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Variable.RESULT_OK);
                        finish();
                    }
                });

                alertdialog.setNegativeButton("Cancel",null);
                alertdialog.show();
            }
        }).setNegativeButton("Cancel",null).create();
        // The message shows above the custom view holding the per-part lines. The dialog is not
        // cancelable, so only its buttons close it.
        alertDialog.setMessage(getString(R.string.alert59));
        alertDialog.setCancelable(false);
        alertDialog.setView(lnLayout);
        alertDialog.show();
    }

    /**
     * Reached when every section "0002" item has an answer. OK and Cancel both only dismiss, while
     * the neutral Pause button sets the result and finishes.
     */
    private void showAlertDialog_closeRC_finish()
    {  	
        style = new AlertdialogStyle(CATActivity.this, getString(R.string.alert60), true, true, false);			
        style.setPositiveBtn("OK", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });
        style.setNeutrualBtn("Pause", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                setResult(Variable.RESULT_OK);
                style.dismiss();
                finish();
            }
        });
        style.setNegativeBtn("Cancel", new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                style.dismiss();
            }
        });

        style.setCancelable(false);
        style.show();
    }
    
}
