package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;

import backend.Exams;
import host.AppHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The CBT test of cbtstudent1 (the stand-in's CBT: 12 listening questions in parts 1-4, 9 reading in parts 5-7). */
@RunWith(RobolectricTestRunner.class)
public class ActivityETSCbtTest {

    private static final int[] CHOICES = {R.id.radioETSCbtExA, R.id.radioETSCbtExB, R.id.radioETSCbtExC, R.id.radioETSCbtExD};

    private MyStudyMainActivity study;
    private Intent started;
    private ActivityETSCbt cbt;

    /** cbtstudent1 logs in on a device with storage and sound and opens the study list from the home screen. */
    @Before
    public void openStudyList() throws Exception {
        AppHost.storageAndSound();
        study = AppHost.studyList("lrcbt", "cbtstudent1", "cbtpass01");
    }

    /**
     * Runs the device until the condition holds: the main looper and its clock a tenth of a second
     * a step (timers, sound), the background (the stand-in's replies) in real time.
     */
    private static void run(BooleanSupplier done) throws InterruptedException {
        run(100, done);
    }

    /** As run(done), the clock moving on the given milliseconds a step (up to 6000 steps). */
    private static void run(long step, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000; i++) {
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(2);
        }
        throw new AssertionError("not reached");
    }

    private String text(int id) {
        return ((TextView) cbt.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user taps the test on the list; it asks before downloading over the mobile network, the
     * user agrees, and it loads to its start page.
     */
    private void open(String name) throws Exception {
        AppHost.until(() -> AppHost.itemButton(study, name) != null);
        AppHost.itemButton(study, name).performClick();
        started = AppHost.nextStarted(study);
        cbt = Robolectric.buildActivity(ActivityETSCbt.class, started).setup().get();
        AlertdialogStyle ask = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(cbt.getString(R.string.alert64), AppHost.message(ask));
        ask.findViewById(R.id.btnPositive).performClick();
        run(() -> cbt.findViewById(R.id.btnETSCbtStart).isShown() && text(R.id.textETSCbtName).length() > 0);
    }

    /** The test screen has closed: the list gets its result and loads again. */
    private void backToList() throws InterruptedException {
        ListView list = study.findViewById(R.id.listTestItem);
        ListAdapter before = list.getAdapter();
        shadowOf(study).receiveResult(started, shadowOf(cbt).getResultCode(), null);
        AppHost.until(() -> list.getAdapter() != before);
    }

    /** The item index of the question page shown, -1 for none. */
    private int shown() {
        ViewFlipper pages = cbt.findViewById(R.id.layoutETSCbtQuesScreen);
        return pages.isShown() && pages.getCurrentView() != null ? (Integer) pages.getCurrentView().getTag() : -1;
    }

    /**
     * Runs the test until question n (1-based) shows: part directions are passed with their next
     * button, reading questions and the pages of a conversation or talk are reached with the
     * arrows, listening questions come when the sound and answer time of those before are over.
     */
    private View question(int n) throws InterruptedException {
        run(() -> {
            if (cbt.findViewById(R.id.btnETSCbtNext).isShown()) {
                cbt.findViewById(R.id.btnETSCbtNext).performClick();
                return false;
            }
            int at = shown();
            if (at >= 0 && at != n - 1 && (Integer.parseInt(Variable.itemInfo.get(at).part) >= 5
                    || Variable.itemInfo.get(at).stParagraph.sPos == Variable.itemInfo.get(n - 1).stParagraph.sPos)) {
                cbt.findViewById(at < n - 1 ? R.id.btnETSCbtMoveNext : R.id.btnETSCbtMovePrev).performClick();
            }
            return at == n - 1;
        });
        return ((ViewFlipper) cbt.findViewById(R.id.layoutETSCbtQuesScreen)).getCurrentView();
    }

    /** The user chooses the answer (A-D) of question n. */
    private void answer(int n, char choice) throws InterruptedException {
        RadioButton radio = question(n).findViewById(CHOICES[choice - 'A']);
        radio.performClick();
        assertTrue(radio.isChecked());
    }

    /** The user jumps to a reading part with the part buttons. */
    private void toPart(int part) {
        cbt.findViewById(R.id.btnETSCbtPart).performClick();
        cbt.findViewById(part == 6 ? R.id.btnETSCbtPart6 : part == 7 ? R.id.btnETSCbtPart7 : R.id.btnETSCbtPart5).performClick();
    }

    /** The user double-taps the view (the passage). */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        int[][] taps = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        for (int[] tap : taps) {
            MotionEvent e = MotionEvent.obtain(t + (tap[0] < 150 ? 0 : 150), t + tap[0], tap[1], 10, 10, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Runs the test until the stand-in holds these answers (seqno, answer). */
    private void uploaded(Exams.Item item, Map<Integer, String> answers) throws InterruptedException {
        run(() -> item.answers().entrySet().containsAll(answers.entrySet()));
    }

    @Test
    public void takenFromStartToEndLeavesItsScoreInTheStandInAndOnTheList() throws Exception {
        Exams.Item item = AppHost.backend().exams().item("400102");
        open("CBT模試A");
        assertEquals("CBT模試A", text(R.id.textETSCbtTestName));
        assertEquals(item.schedule.frdate.replaceAll("(....)(..)(..)", "$1-$2-$3"), text(R.id.textETSCbtTestDate));
        assertEquals("cbtstudent1", text(R.id.textETSCbtId));
        assertEquals("鈴木一郎", text(R.id.textETSCbtName));
        cbt.findViewById(R.id.btnETSCbtTestInfo).performClick();
        assertEquals("テストの構成", text(R.id.textETSCbtTitle));
        assertEquals("3問", text(R.id.txtETSCbtTestInfoPart7Time));
        assertEquals("R/C(9問, 約10分)", text(R.id.txtETSCbtTestInfoRCTime));
        cbt.findViewById(R.id.btnETSCbtClose).performClick();
        cbt.findViewById(R.id.btnETSCbtUsingThisProgram).performClick();
        assertEquals(cbt.getString(R.string.cbt_info), text(R.id.ETSInfotv));
        cbt.findViewById(R.id.btnETSCbtClose).performClick();
        cbt.findViewById(R.id.btnETSCbtStart).performClick();
        assertEquals("Listening Part 1", text(R.id.textETSCbtTitle));

        // listening: the answer time shows; 1 right, 2 wrong, 4, 7 and 8 right (8 after the arrow)
        question(1);
        assertEquals("Part 1 (1/21)", text(R.id.textETSCbtTitle));
        assertEquals("00:05", text(R.id.textETSCbtLefttime_lc));
        answer(1, 'D');
        answer(2, 'B');
        answer(4, 'A');
        answer(7, 'D');
        answer(8, 'A');
        // reading, all answered, 7 right: part 5, then part 7 and back to part 6 with the part buttons
        answer(13, 'D');
        answer(14, 'A');
        answer(15, 'C');
        toPart(7);
        answer(19, 'C');
        doubleTap(cbt.findViewById(R.id.scrollETSCbtPara));
        Dialog passage = ShadowDialog.getLatestDialog();
        assertTrue(passage instanceof DialogQuePopUp && passage.isShowing());
        assertTrue(((TextView) passage.findViewById(R.id.txt_que_que)).getText().toString().contains("Riverside Building"));
        passage.findViewById(R.id.btn_que_dialog_close).performClick();
        answer(20, 'A');
        answer(21, 'D');
        // the Part 6 button at once, while the part 7 answers are still being sent
        toPart(6);
        uploaded(item, Map.of(21, "D"));
        answer(16, 'D');
        assertEquals("Part 6 (16/21)", text(R.id.textETSCbtTitle));
        answer(17, 'A');
        answer(18, 'C');
        uploaded(item, Map.of(1, "D", 2, "B", 3, "N", 4, "A", 7, "D", 8, "A", 12, "N", 13, "D", 21, "D", 18, "C"));
        uploaded(item, Map.of(14, "A", 15, "C", 16, "D", 17, "A", 19, "C", 20, "A"));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertFalse(failed instanceof AlertdialogStyle && failed.isShowing());

        cbt.findViewById(R.id.btnETSCbtClose).performClick();
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cbt.getString(R.string.alert60), shadowOf(end).getMessage().toString());
        click(end, AlertDialog.BUTTON_POSITIVE);
        AlertdialogStyle done = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(cbt.getString(R.string.alert62), AppHost.message(done));
        run(() -> Exams.FINISHED.equals(item.state()));
        // listening 4 of 12 right: 5 + 490 x 4 / 12 = 168 -> 165; reading 7 of 9: 5 + 381 = 386 -> 385
        assertEquals("550", item.score());
        done.findViewById(R.id.btnPositive).performClick();
        assertTrue(cbt.isFinishing());
        assertEquals(3001, shadowOf(cbt).getResultCode());

        backToList();
        assertEquals("550", AppHost.itemButton(study, "CBT模試A").getText().toString());
        AppHost.itemButton(study, "CBT模試A").performClick();
        Intent report = AppHost.nextStarted(study);
        assertEquals("400102", report.getStringExtra("applyid"));
        WebView page = Robolectric.buildActivity(ActivityReport.class, report).setup().get().findViewById(R.id.webviewReport);
        AppHost.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<th>スコア</th><td>550</td>"));
        }
    }

    @Test
    public void partEndSentWithoutNetworkSaysTheNetworkIsDown() throws Exception {
        open("CBT模試D");
        cbt.findViewById(R.id.btnETSCbtStart).performClick();
        question(1);
        ConnectivityManager network = (ConnectivityManager) cbt.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // at the end of part 1 its progress can't be sent
        run(() -> ShadowDialog.getLatestDialog() instanceof AlertdialogStyle && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cbt.getString(R.string.alert4), AppHost.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pausedTestResumesAtTheFirstUnansweredQuestionAndEndsWhenTimeIsUp() throws Exception {
        Exams.Item item = AppHost.backend().exams().item("400103");
        open("CBT模試C");
        cbt.findViewById(R.id.btnETSCbtStart).performClick();
        // the listening questions pass unanswered; 13 is marked unsure and answered wrong, 14 right
        question(13);
        cbt.findViewById(R.id.checkETSCbtQuesCheck).performClick();
        answer(13, 'A');
        answer(14, 'A');
        uploaded(item, Map.of(12, "N", 13, "A", 14, "A"));
        run(() -> text(R.id.textETSCbtLefttime_rc).compareTo("09:30") < 0);

        // leaving: the unanswered reading questions are listed, then the test closes
        cbt.findViewById(R.id.btnETSCbtClose).performClick();
        AlertDialog unanswered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cbt.getString(R.string.alert59), shadowOf(unanswered).getMessage().toString());
        click(unanswered, AlertDialog.BUTTON_POSITIVE);
        AlertdialogStyle sure = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(cbt.getString(R.string.alert58), AppHost.message(sure));
        sure.findViewById(R.id.btnPositive).performClick();
        assertTrue(cbt.isFinishing());
        assertEquals(Exams.IN_PROGRESS, item.state());

        // started again: it goes on at question 15 with the reading time left
        backToList();
        open("CBT模試C");
        cbt.findViewById(R.id.btnETSCbtStart).performClick();
        assertEquals("Reading Part 5", text(R.id.textETSCbtTitle));
        cbt.findViewById(R.id.btnETSCbtNext).performClick();
        assertEquals("Part 5 (15/21)", text(R.id.textETSCbtTitle));
        assertEquals(14, shown());
        run(() -> !text(R.id.textETSCbtLefttime_rc).equals("00:00"));
        assertTrue(text(R.id.textETSCbtLefttime_rc).compareTo("09:30") < 0);
        question(13);
        assertTrue(((CheckBox) cbt.findViewById(R.id.checkETSCbtQuesCheck)).isChecked());

        // the reading time runs out
        run(1000, () -> ShadowDialog.getLatestDialog() instanceof AlertdialogStyle && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cbt.getString(R.string.alert61), AppHost.message(ShadowDialog.getLatestDialog()));
        run(() -> Exams.FINISHED.equals(item.state()) && item.answers().size() == 21);
        // listening none right: 5; reading 1 of 9: 5 + 54 = 59 -> 55
        assertEquals("60", item.score());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(cbt.isFinishing());
    }
}
