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
package com.PelmeRa.UCat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

/**
 * Keeps the navigation widgets and display state that the number-button click handler reads when a
 * click happens. Their values at that moment, not when the listener was attached, decide which
 * flipper is counted and which arrows get disabled.
 */
public class ActivityETSSos extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The click handler first gives both arrows their clickable selector backgrounds, then swaps
     * in a disabled drawable at the first or last question.
     */
    private ImageView btnMovePrevArrow;
    private ImageView btnMoveNextArrow;

    /**
     * Number buttons, one per question of the current paragraph; setQuestionMoveNumber touches
     * indices 0 to 4, and setQuestionMoveNumberColor walks the whole array.
     */
    private TextView[] quesNumber;

    /**
     * Holds one child per question, so its displayed child index is the question offset directly.
     */
    private ViewFlipper layoutQuestion;
    /**
     * Holds getCountViewByPart(nItemIndex) children per question, so the question offset is the
     * displayed child index divided by that count.
     */
    private ViewFlipper layoutReview;

    /**
     * Set from the target item's check field ("1" means checked) whenever a number button moves to
     * another question.
     */
    private CheckBox checkConfuse;

    String message;

    /**
     * Index into Variable.itemInfo whose section decides the views-per-question count used by the
     * click handler.
     */
    private int nItemIndex;
    /**
     * When it equals 11 the click handler computes positions on the review flipper; any other
     * value uses the question flipper.
     */
    private int CURRENT_DISPLAY;

    /**
     * Receives a Message whose obj is an alert string whenever filling the review explanation
     * throws.
     */
    private Handler hShowAlertDialog;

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
                char c = (char) tempC;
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

}
