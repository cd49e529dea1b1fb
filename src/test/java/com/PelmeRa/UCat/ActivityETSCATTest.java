/*
 * Robolectric tests of the CAT screen, each starting from openCat. openCat logs lrstudent1 into
 * the study list, opens the CAT item, agrees to the download and waits for the start page.
 * resetExam puts the exam item back afterwards. take plays through parts with a fast main-looper
 * clock, choosing right or wrong answers per group. doubleTap and swipe build raw touch sequences
 * to open and page the passage popup. The tests check the start page, a full scored run, how group
 * levels follow answers, and popup paging over an empty block.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stCATExamItemInfo;
import com.calvaria.sisa.com.util.AlertdialogStyle;

import backend.Exams;
import host.AppHost;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityETSCATTest {
    /**
     * The backend exam item that the assertions read and resetExam restores.
     */
    private static final String EXAM = "300104";
    /**
     * take indexes this array by page, so a group can have at most five pages.
     */
    private static final int[] NUMBERS = {R.id.textETSCbtQuesNo1, R.id.textETSCbtQuesNo2, R.id.textETSCbtQuesNo3,
            R.id.textETSCbtQuesNo4, R.id.textETSCbtQuesNo5};

    private MyStudyMainActivity study;
    private Intent started;
    private ActivityETSCAT cat;

    /** lrstudent1 opens the CAT (not started) from the study list and allows the download. */
    @Before
    public void openCat() throws Exception {
        // Sets up storage and sound before any screen opens; the download and playback depend on
        // them.
        AppHost.storageAndSound();
        study = AppHost.studyList("lr", "lrstudent1", "gakusei01");
        AppHost.itemButton(study, "実力診断CAT").performClick();
        started = AppHost.nextStarted(study);
        // setup() takes the activity through create, start and resume; the download question
        // dialog appears only then.
        cat = Robolectric.buildActivity(ActivityETSCAT.class, started).setup().get();
        Dialog ask = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(cat.getString(R.string.alert64), AppHost.message(ask));
        ask.findViewById(R.id.btnPositive).performClick();
        // A filled test name means the download has finished and the start page is built.
        AppHost.until(() -> text(R.id.textETSCbtTestName).length() > 0);
    }

    /** The CAT is left not started for other tests. */
    @After
    public void resetExam() throws Exception {
        // State and score are both cleared, so the next test's openCat finds the exam not started
        // again.
        AppHost.backend().exams().item(EXAM).setState(Exams.NOT_STARTED);
        AppHost.backend().exams().item(EXAM).setScore("");
    }

    private String text(int id) {
        return ((TextView) cat.findViewById(id)).getText().toString();
    }

    /**
     * Takes the test as the user does: Next on each part's direction, on each question group an
     * answer on every page (the right one when right.test(number of the group in its part, from 0)),
     * then Send, or the listening timers run out; the clock runs fast. Stops on the direction of part
     * stopAt (returns null) or at a dialog of the screen (returns it).
     */
    private Dialog take(IntPredicate right, int stopAt) throws InterruptedException {
        // pages holds one child per question of the current group.
        ViewFlipper pages = cat.findViewById(R.id.layoutETSCbtQuesScreen);
        String answered = null;
        int group = 0;
        // 4000 ticks of 250 ms let the main-looper clock run up to 1000 s, enough for the
        // listening timers to expire without real waiting.
        for (int tick = 0; tick < 4000; tick++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog is checked first, so the end dialog is returned before anything else is
            // clicked.
            if (d instanceof AlertdialogStyle && d.isShowing()) {
                return d;
            }
            View next = cat.findViewById(R.id.btnETSCbtNext);
            if (next.isShown()) {
                // The title ends in "Part N" on a part direction, e.g. "Listening Part 2" for
                // stopAt 2. The tests pass 0 to run on until a dialog appears.
                if (text(R.id.textETSCbtTitle).endsWith("Part " + stopAt)) {
                    return null;
                }
                // The group count restarts for each part, so the predicate sees numbers within the
                // part.
                group = 0;
                next.performClick();
            } else if (pages.isShown() && pages.getChildCount() > 0 && !Variable.nViewItemInfo.get(0).catitem.equals(answered)) {
                answered = Variable.nViewItemInfo.get(0).catitem;
                // The post-increment gives the first group of a part 0, so group == 0 marks only
                // that group right.
                boolean r = right.test(group++);
                for (int page = 0; page < pages.getChildCount(); page++) {
                    cat.findViewById(NUMBERS[page]).performClick();
                    // The page's tag is its index in nViewItemInfo. The key letter becomes an
                    // option index, e.g. 'C' - 'A' = 2.
                    int correct = Variable.nViewItemInfo.get((Integer) pages.getCurrentView().getTag()).catcorrect.charAt(0) - 'A';
                    RadioGroup options = pages.getCurrentView().findViewById(R.id.layoutETSCbtEx);
                    // The wrong choice is the next option modulo 3, so it stays within the first
                    // three: correct 2 (C) gives 0 (A), correct 1 gives 2.
                    options.check(options.getChildAt(r ? correct : (correct + 1) % 3).getId());
                }
                // Send is clicked only when it is visible; otherwise the group ends on its timer.
                if (cat.findViewById(R.id.btnETSCatSend).isShown()) {
                    cat.findViewById(R.id.btnETSCatSend).performClick();
                }
            }
            // The short real sleep lets background threads, such as downloads and uploads, make
            // progress between ticks.
            Thread.sleep(5);
        }
        throw new AssertionError("the test did not end");
    }

    /** Two taps in quick succession on the view. */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at 0 and 60 ms, then down and up at 120 and 180 ms. The second gesture's
        // down time is t + 120, so the gap between taps is 60 ms.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long at = t + 60 * i;
            view.dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 120, at, actions[i], 50, 50, 0));
        }
    }

    /** A swipe across the view, right to left when forward (the next page), else left to right. */
    private static void swipe(View view, boolean forward) {
        long t = SystemClock.uptimeMillis();
        // Four points 150 px apart, 450 px in all, sent at 20 ms steps, so 60 ms from first to
        // last.
        float[] xs = forward ? new float[] {700, 550, 400, 250} : new float[] {250, 400, 550, 700};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and the middle two MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 100, 0));
        }
    }

    @Test
    public void startPageShowsTheExamAndItsComposition() {
        assertEquals("実力診断CAT", text(R.id.textETSCbtTestName));
        assertEquals("lrstudent1", text(R.id.textETSCbtId));
        assertEquals("山田太郎", text(R.id.textETSCbtName));
        cat.findViewById(R.id.btnETSCbtTestInfo).performClick();
        assertEquals("テストの構成", text(R.id.textETSCbtTitle));
        // the stand-in's parts (data/cat.txt): listening 3+2+3+3 questions, reading 2+3+3 in 3 x 300 s
        assertEquals("L/C(11問, 約20分)", text(R.id.txtETSCbtTestInfoLCTime));
        assertEquals("R/C(8問, 約15分)", text(R.id.txtETSCbtTestInfoRCTime));
        cat.findViewById(R.id.btnETSCbtClose).performClick();
        cat.findViewById(R.id.btnETSCbtUsingThisProgram).performClick();
        assertEquals(cat.getString(R.string.cat_info), text(R.id.ETSInfotv));
    }

    @Test
    public void testTakenToTheEndIsScoredAndListed() throws Exception {
        cat.findViewById(R.id.btnETSCbtStart).performClick();
        // All groups are answered right, and the run stops on the Part 7 direction with Next still
        // showing.
        assertNull(take(group -> true, 7));
        // a double tap on a reading passage opens it in the question popup
        cat.findViewById(R.id.btnETSCbtNext).performClick();
        AppHost.until(() -> cat.findViewById(R.id.layoutETSCbtQuesScreen).isShown());
        doubleTap(cat.findViewById(R.id.layoutETSCbtQuesScreen));
        DialogCATQuePopUp popup = AppHost.shownDialog(DialogCATQuePopUp.class);
        String passage = ((TextView) popup.findViewById(R.id.txt_que_que)).getText().toString().strip();
        // The popup text must be longer than 80 characters and found within the paragraph view, so
        // a blank or unrelated popup fails.
        assertTrue(passage, passage.length() > 80 && text(R.id.textETSCbtPara1).contains(passage));
        popup.findViewById(R.id.btn_que_dialog_close).performClick();

        // Runs on from Part 7 until the screen's end dialog.
        Dialog end = take(group -> true, 0);
        assertEquals(cat.getString(R.string.alert112), AppHost.message(end));
        end.findViewById(R.id.btnPositive).performClick();
        assertTrue(cat.isFinishing());
        Exams.Item exam = AppHost.backend().exams().item(EXAM);
        assertEquals(Exams.FINISHED, exam.state());
        // 19 answers equals the 11 listening plus 8 reading questions checked on the start page.
        assertEquals(19, exam.answers().size());
        // Every question served has an answer, and none is answered that was not served.
        assertEquals(exam.answers().keySet(), exam.questions().keySet());
        // A positive integer without a leading zero, so "0" or "" fails.
        assertTrue(exam.score(), exam.score().matches("[1-9]\\d*"));
        // back on the study list, which reloads
        shadowOf(study).receiveResult(started, shadowOf(cat).getResultCode(), null);
        // The list button shows the score once the list has reloaded after the result.
        AppHost.until(() -> AppHost.itemButton(study, "実力診断CAT").getText().toString().equals(exam.score()));
    }

    @Test
    public void nextGroupFollowsTheAnswersAndAPartEndsAfterItsGroups() throws Exception {
        cat.findViewById(R.id.btnETSCbtStart).performClick();
        // part 1: the first group answered right, the others wrong
        assertNull(take(group -> group == 0, 2));
        // Levels served in part index 0, one per group, in order.
        List<Integer> levels = AppHost.backend().cat().levels(EXAM, 0);
        assertEquals(3, levels.size());     // part 1 serves 3 groups (data/cat.txt)
        // A right answer raises the next group's level, and a wrong one then lowers it.
        assertTrue(levels.toString(), levels.get(1) > levels.get(0));
        assertTrue(levels.toString(), levels.get(2) < levels.get(1));
        assertEquals(Exams.FINISHED, AppHost.backend().cat().partState(EXAM, 0));
        assertEquals("Listening Part 2", text(R.id.textETSCbtTitle));
    }

    @Test
    public void popupSwipesPastAnEmptySecondBlockToTheThird() throws Exception {
        cat.findViewById(R.id.btnETSCbtStart).performClick();
        // Runs to the Part 6 direction; Next then opens the Part 6 questions.
        assertNull(take(group -> true, 6));
        cat.findViewById(R.id.btnETSCbtNext).performClick();
        AppHost.until(() -> cat.findViewById(R.id.layoutETSCbtQuesScreen).isShown());
        // the passage's second block is empty and its third holds text
        for (stCATExamItemInfo item : Variable.nViewItemInfo) {
            item.stParagraph.content2 = null;
            item.stParagraph.imgParagraph2 = null;
            item.stParagraph.content3 = "第三段落の本文です。";
            item.stParagraph.TypeContent3 = "T";
        }
        // The double tap goes to the paragraph scroll view rather than the question flipper.
        doubleTap(cat.findViewById(R.id.scrollETSCbtPara));
        DialogCATQuePopUp popup = AppHost.shownDialog(DialogCATQuePopUp.class);
        TextView shown = popup.findViewById(R.id.txt_que_que);
        String first = shown.getText().toString();
        View page = popup.findViewById(R.id.scroll_que_dialog_que);

        // A forward swipe from the first block skips the empty second block and lands on the
        // third.
        swipe(page, true);
        assertTrue(shown.isShown());
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("第三段落の本文です。"));
        // Swiping back from the third block skips the empty second block again and shows the first
        // text unchanged.
        swipe(page, false);
        assertTrue(shown.isShown());
        assertEquals(first, shown.getText().toString());
    }
}
