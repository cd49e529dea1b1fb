package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvaria.sisa.com.util.AlertdialogStyle;

import backend.Exams;
import host.AppHost;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActivityETSSosTest {

    private MyStudyMainActivity study;
    private ActivityETSSos sos;

    /** sosstudent1 logs in and opens the study list from the home screen. */
    @Before
    public void openStudyList() throws Exception {
        AppHost.storageAndSound();
        study = AppHost.studyList("lr", "sosstudent1", "benkyou01");
    }

    /** The user opens the item from the list and lets it download over the mobile network; its first page shows. */
    private void open(String name) throws Exception {
        AppHost.itemButton(study, name).performClick();
        sos = Robolectric.buildActivity(ActivityETSSos.class, AppHost.nextStarted(study)).setup().get();
        AlertdialogStyle ask = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(sos.getString(R.string.alert64), AppHost.message(ask));
        ask.findViewById(R.id.btnPositive).performClick();
        AppHost.until(() -> sos.findViewById(R.id.btnETSSosStart).isShown()
                && ((TextView) sos.findViewById(R.id.textETSStudyInfo)).getText().length() > 0);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(sos.getWindow().getDecorView(), id);
    }

    /** The page the flipper shows. */
    private View page(int flipper) {
        return ((ViewFlipper) sos.findViewById(flipper)).getCurrentView();
    }

    /** The user chooses an answer (A-D) on the question shown. */
    private void choose(char choice) {
        int[] radios = {R.id.radioETSStudyExA, R.id.radioETSStudyExB, R.id.radioETSStudyExC, R.id.radioETSStudyExD};
        page(R.id.layoutETSSosStudyQuesScreen).findViewById(radios[choice - 'A']).performClick();
    }

    /**
     * Cell n (1-based) of a part's grid on the answer sheet: its question number, its right/wrong
     * mark and 要確認 when the question is marked unsure.
     */
    private String cell(int grid, int n) {
        GridView sheet = sos.findViewById(grid);
        View cell = sheet.getAdapter().getView(n - 1, null, sheet);
        ImageView mark = cell.findViewById(R.id.imgETSSosAnswerSheetCorrect);
        return ((TextView) cell.findViewById(R.id.textETSSosAnswerSheetQuesNo)).getText() + " "
                + (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.answer_correct ? "○" : "×")
                + (cell.findViewById(R.id.imgETSSosAnswerSheetConfuse).getVisibility() == View.VISIBLE ? " 要確認" : "");
    }

    /** The user answers the question shown and sends it; the bottom panel (explanation, next) shows. */
    private void answerAndSend(char choice) throws Exception {
        choose(choice);
        sos.findViewById(R.id.btnETSSosSend).performClick();
        AppHost.until(() -> sos.findViewById(R.id.sos_bottom_remote_layout).isShown());
    }

    /** The user closes the screen and confirms the dialog it asks (its message is returned). */
    private String close() throws Exception {
        sos.findViewById(R.id.btnETSSosClose).performClick();
        AlertdialogStyle end = AppHost.shownDialog(AlertdialogStyle.class);
        String message = AppHost.message(end);
        end.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sos.isFinishing());
        return message;
    }

    /** The user taps the view twice quickly. */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] {t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /**
     * Goods 10 (parts 3 and 7): the conversation and its first question are heard, the three
     * questions answered (the second wrongly) and sent; the stand-in keeps the answers; the
     * explanation shows each question with the choice made and the right one (red), and its
     * explanation; the passage that comes next opens in the question popup.
     */
    @Test
    public void studySendsTheAnswersAndShowsRightOrWrongWithTheExplanation() throws Exception {
        Exams.Item item = AppHost.backend().exams().item("500104");
        open("総合演習");
        assertTrue(text(R.id.textETSStudyInfo).contains("総合演習です。"));
        // the cache files present whenever a player is handed a sound file (the app writes each
        // sound to a file there and deletes it once the player holds it)
        Set<String> handed = new HashSet<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            handed.addAll(Arrays.asList(sos.getCacheDir().list()));
            return fd + "" + offset;
        });
        sos.findViewById(R.id.btnETSSosStart).performClick();
        assertEquals("Part 3 (1/6)", text(R.id.textETSSosTitle));
        assertEquals("1. Where does the conversation take place?", text(page(R.id.layoutETSSosStudyQuesScreen), R.id.textETSStudyQues2));
        // question number, directions, conversation, then the first question itself
        AppHost.until(() -> handed.stream().anyMatch(f -> f.startsWith("temp_i0")));
        choose('B');
        sos.findViewById(R.id.btnETSSosMoveNext).performClick();
        choose('A');
        assertFalse(sos.findViewById(R.id.btnETSSosSend).isShown());
        sos.findViewById(R.id.btnETSSosMoveNext).performClick();
        answerAndSend('A');
        assertEquals(Map.of(1, "B", 2, "A", 3, "A"), item.answers());
        assertEquals(Exams.IN_PROGRESS, item.state());

        sos.findViewById(R.id.remote_explanation_button).performClick();
        AppHost.until(() -> sos.findViewById(R.id.layoutETSSosReview).isShown());
        View right = page(R.id.layoutETSSosReview);
        assertEquals(View.VISIBLE, right.findViewById(R.id.imgETSSosReviewEx2Check).getVisibility());
        assertEquals(Color.RED, ((TextView) right.findViewById(R.id.textETSSosReviewEx2)).getCurrentTextColor());
        sos.findViewById(R.id.btnETSSosMoveNext).performClick();
        View wrong = page(R.id.layoutETSSosReview);
        assertEquals("2. When does the bus leave?", text(wrong, R.id.textETSSosReviewQues));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.imgETSSosReviewEx1Check).getVisibility());
        assertNotEquals(Color.RED, ((TextView) wrong.findViewById(R.id.textETSSosReviewEx1)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) wrong.findViewById(R.id.textETSSosReviewEx3)).getCurrentTextColor());
        sos.findViewById(R.id.btnETSSosExplType).performClick();
        assertEquals("5分後に出発すると言っています。", text(page(R.id.layoutETSSosReview), R.id.textETSSosReviewQuesPoint));

        // on to the passage (part 7), still to be answered; a double tap on it opens it in the popup
        sos.findViewById(R.id.imgETSSosMoveNextQues).performClick();
        assertEquals("Part 7 (4/6)", text(R.id.textETSSosTitle));
        doubleTap(sos.findViewById(R.id.scrollETSSosStudyPara));
        DialogQuePopUp popup = AppHost.shownDialog(DialogQuePopUp.class);
        assertTrue(text(popup.getWindow().getDecorView(), R.id.txt_que_que).contains("Green Leaf Café is now open on Park Avenue."));
    }

    /**
     * Goods 6 (three part-5 questions) studied to the end (the second answered wrongly); opened
     * again it is reviewed: the answer sheet marks the stand-in's answers, a tap opens question 3,
     * and the next review starts there.
     */
    @Test
    public void reviewShowsTheAnswerSheetOfTheStudyAndResumesWhereItWasLeft() throws Exception {
        Exams.Item item = AppHost.backend().exams().item("500103");
        open("単語学習");
        sos.findViewById(R.id.btnETSSosStart).performClick();
        answerAndSend('A');
        sos.findViewById(R.id.remote_next_button).performClick();
        answerAndSend('D');
        sos.findViewById(R.id.remote_next_button).performClick();
        answerAndSend('C');
        AppHost.until(() -> Exams.FINISHED.equals(item.state()));
        assertEquals(Map.of(1, "A", 2, "D", 3, "C"), item.answers());
        assertEquals(sos.getString(R.string.alert72), close());

        open("単語学習");
        assertTrue(text(R.id.textETSStudyInfo).contains("Review"));
        sos.findViewById(R.id.btnETSSosStart).performClick();
        assertEquals("Part 5 (1/3)", text(R.id.textETSSosTitle));
        sos.findViewById(R.id.btnETSSosAnswer).performClick();
        int part5 = R.id.gridETSSosAnswerPart5;
        GridView sheet = sos.findViewById(part5);
        assertTrue(sheet.isShown());
        assertEquals("Q.1 ○ Q.2 × Q.3 ○", cell(part5, 1) + " " + cell(part5, 2) + " " + cell(part5, 3));
        sheet.performItemClick(sheet.getAdapter().getView(2, null, sheet), 2, sheet.getAdapter().getItemId(2));
        assertEquals("Part 5 (3/3)", text(R.id.textETSSosTitle));
        assertEquals("3. The new café is very ------- with students.", text(page(R.id.layoutETSSosReview), R.id.textETSSosReviewQues));
        assertEquals(sos.getString(R.string.alert73), close());

        open("単語学習");
        sos.findViewById(R.id.btnETSSosStart).performClick();
        assertEquals("Part 5 (3/3)", text(R.id.textETSSosTitle));
    }

    /**
     * Goods 9 reviews the CBT test finished before it in its schedule: its questions, marked on
     * the answer sheet with that test's answers and unsure marks kept by the stand-in.
     */
    @Test
    public void reviewItemShowsTheTestFinishedBeforeIt() throws Exception {
        Exams.Item test = AppHost.backend().exams().item("500101");
        test.saveAnswer(1, "D");
        test.saveAnswer(14, "A");
        test.saveCheck(14, "1");
        open("間違い直し");
        assertTrue(text(R.id.textETSStudyInfo).contains("Review"));
        sos.findViewById(R.id.btnETSSosStart).performClick();
        assertEquals("Part 1 (1/21)", text(R.id.textETSSosTitle));
        sos.findViewById(R.id.btnETSSosAnswer).performClick();
        assertEquals("Q.1 ○ Q.2 × Q.19 ×", cell(R.id.gridETSSosAnswerPart1, 1) + " " + cell(R.id.gridETSSosAnswerPart1, 2)
                + " " + cell(R.id.gridETSSosAnswerPart7, 1));
        assertEquals("Q.13 × Q.14 ○ 要確認", cell(R.id.gridETSSosAnswerPart5, 1) + " " + cell(R.id.gridETSSosAnswerPart5, 2));
    }

    /**
     * A review item after a finished CAT test (exams.txt: its four questions and answers) shows
     * the questions that test served, marked with its answers.
     */
    @Test
    public void reviewItemAfterACatTestShowsTheQuestionsItServed() throws Exception {
        open("CAT復習");
        assertTrue(text(R.id.textETSStudyInfo).contains("Review"));
        sos.findViewById(R.id.btnETSSosStart).performClick();
        assertEquals("Part 1 (1/4)", text(R.id.textETSSosTitle));
        sos.findViewById(R.id.btnETSSosAnswer).performClick();
        assertEquals("Q.1 ○ Q.2 × Q.3 ○ Q.4 ×", cell(R.id.gridETSSosAnswerPart1, 1) + " " + cell(R.id.gridETSSosAnswerPart1, 2)
                + " " + cell(R.id.gridETSSosAnswerPart2, 1) + " " + cell(R.id.gridETSSosAnswerPart5, 1));
    }
}
