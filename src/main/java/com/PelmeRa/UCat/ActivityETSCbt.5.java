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
package com.PelmeRa.UCat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;

public class ActivityETSCbt extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * Static, so it is shared by every instance; it is set false on both exit paths of the
     * download dialog before finish().
     */
    public static  boolean IS_ALIVE;

    /**
     * Index into Variable.progressInfo_cbt; getCurrentItemIndex returns -1 when it is negative or
     * past the end of the list.
     */
    private int                         nProgressIndex;
    /**
     * Set to 2 at the end of displayPartDirection.
     */
    private int                         currentMove;
    /**
     * Index into Variable.itemInfo; showCloseDialog reads this field, not displayQuestion's
     * parameter of the same name, to tell listening from reading.
     */
    private int                         nItemIndex;
    /**
     * Last radio id handled by onCheckedChanged; a callback repeating this id is ignored, so the
     * same answer is not stored or uploaded twice.
     */
    private int                         beforeCheckId;

    private ImageButton                 btnClose;
    private LinearLayout                layoutTitle;
    private TextView                    textTitle;
    private ProgressDialog              downloadDialog;

    /*main layout*/
    private RelativeLayout              layoutMain;
    private ImageView                   imgTestInfoBg;
    private RelativeLayout              layoutTestInfoBg;


    /**
     * Holds the most recent direction image; each displayPartDirection call replaces it with a
     * newly decoded bitmap.
     */
    Drawable bitmapD;
    /*question layout*/
    private CheckBox                    checkConfuse;
    /**
     * btnNext appears only on direction screens, and btnPart only with reading questions.
     */
    private ImageView                   btnNext, btnPart;
    private LinearLayout                layoutQuesNo;
    /**
     * Only one of the two timer layouts is visible while a question is shown: LC for section
     * "0001", RC otherwise.
     */
    private RelativeLayout              layoutTimerLC, layoutTimerRC;
    /**
     * Each child is tagged with its item's index as a string, and onCheckedChanged parses that tag
     * to know which item to update.
     */
    private ViewFlipper                 layoutQuestion;
    private ScrollView                  layoutParagraph;

    /**
     * Visible only on the direction screens of parts 5 to 7.
     */
    private LinearLayout                layoutMovePartBtn;

    /**
     * Attached to checkConfuse again every time a question is displayed.
     */
    View.OnClickListener checkConfuseClickListener;

    /**
     * Receives a Message whose arg1 is the listening part number, 1 to 4.
     */
    private Handler                     hPlayPartDirectionAudio;
    /**
     * Receives a Message whose arg1 is the itemInfo index of a reading item that was just
     * answered.
     */
    private Handler                     hUploadAnswer;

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
                        new ThreadUpload(Variable.progressInfo_cbt.get(i).ePos, 2).execute();
                    }
                    else
                        break;
                }
                else
                    break;
            }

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
}
