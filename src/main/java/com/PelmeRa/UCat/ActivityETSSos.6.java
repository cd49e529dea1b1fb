/*
 * Builds the question screens for a study session from the shared Variable.itemInfo list.
 * displayStudy maps any item index to the first item of its group and reads that item's part
 * number. It resets the buttons, the audio players and the ViewFlipper layoutQuestion, then passes
 * the group to a builder for that part. Each builder inflates layout_test_study_question pages
 * into the flipper, tags each page with its item index, and links a background RadioGroup to the
 * answer RadioGroup. It then posts a delayed message to hPlayQuestion. The views, dm and the
 * handlers are used without null checks, so they must be set before displayStudy runs.
 */
package com.PelmeRa.UCat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

/**
 * Every answer RadioGroup built here registers this activity as its check listener, so each answer
 * change on any page goes to onCheckedChanged.
 */
public class ActivityETSSos extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener{
    /**
     * displayStudy stops both players when they are playing; only mPlayer is then set to null, so
     * mQuesPlayer stays available for reuse.
     */
    private MediaPlayer mPlayer, mQuesPlayer;
    private ViewFlipper layoutQuestion;
    /**
     * Index of the first item of the group on screen. displayStudy sets it from stParagraph.sPos,
     * so it is never the index the caller passed unless that item starts its group.
     */
    private int nItemIndex;
    private ImageButton btnAnswer,  btnReturn, btnSend;
    private TextView textTitle;
    private ScrollView layoutParagraph;
    private FrameLayout layoutStudyDisplay, layoutReviewDisplay, layoutQuesNo;
    private CheckBox checkConfuse;
    private DisplayMetrics dm;
    /**
     * Reset to false only when a single-question part (1, 2 or 5) is built; parts 3, 4, 6 and 7
     * keep its previous value.
     */
    private boolean sheetisClicked = false;
    /**
     * Once true, a click on the confuse checkbox no longer changes an item's check flag; the click
     * only redraws the box from the stored value.
     */
    public boolean bSend = false;
    private ImageView btnMovePrevArrow, btnMoveNextArrow, imgParagraph2;
    /**
     * Receives a message whose arg1 is the item index, posted one second after a page is built.
     */
    private Handler hPlayQuestion;
    String message;
    private Handler hDrawAudioProgress;
    private View.OnTouchListener questionTouchListener;
    /**
     * Builders send the alert14 text to this handler as msg.obj whenever building a page throws.
     */
    private Handler hShowAlertDialog;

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
                    if (Variable.itemInfo.get(qNumber).check != "1") {
                        Variable.itemInfo.get(qNumber).check = "1";
                    } else {
                        Variable.itemInfo.get(qNumber).check = "0";
                    }
                }else {
                    // After sending, the flag keeps the value it holds, and the checkbox is set
                    // back to that value so the click has no lasting effect.
                    int qNumber = Integer.parseInt(layoutQuestion.getCurrentView().getTag().toString());
                    if (Variable.itemInfo.get(qNumber).check != "1") {
                        Variable.itemInfo.get(qNumber).check = "0";
                    } else {
                        Variable.itemInfo.get(qNumber).check = "1";
                    }
                    boolean bCheck = Variable.itemInfo.get(qNumber).check == "1" ? true : false;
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

}
