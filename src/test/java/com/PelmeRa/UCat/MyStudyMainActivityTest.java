/*
 * Checks MyStudyMainActivity after lrstudent1 logs in and opens the study list through
 * AppHost.studyList. The tests read each item's button text and schedule dates, tap items to see
 * whether they start a CBT test, open a report or are refused with an alert, and follow the notice
 * and Q&A buttons between screens. Started intents are turned into real activities by open. page
 * then waits for each WebView's URL and fetches that page over java.net so its HTML can be
 * searched.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;

import host.AppHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyStudyMainActivityTest {

    /**
     * Built afresh by openStudyList for every test.
     */
    private MyStudyMainActivity study;

    /** lrstudent1 logs in and opens the study list from the home screen. */
    @Before
    public void openStudyList() throws Exception {
        study = AppHost.studyList("lr", "lrstudent1", "gakusei01");
    }

    /** Taps the item; returns the message of the alert it shows. */
    private String refusal(String name) {
        AppHost.itemButton(study, name).performClick();
        // The refusal is an AlertdialogStyle, and its text lives in messageView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString();
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, and the intent is passed on so
        // its extras reach the new screen.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The page the screen's WebView loads, as the stand-in serves it. */
    private static String page(Activity screen, int webView) throws Exception {
        WebView view = screen.findViewById(webView);
        // The WebView loads asynchronously; until polls until a URL has been recorded.
        AppHost.until(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The URL is fetched again outside the WebView, so the returned HTML is what the backend
        // serves at that address, decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void listShowsTheSchedulesAndTheItemStates() {
        // The button text follows the item's state: a finished item shows its score, here 720, and
        // others show Start or Review.
        assertEquals("720", AppHost.itemButton(study, "確認テスト").getText().toString());
        assertEquals("Start", AppHost.itemButton(study, "実力診断CBT").getText().toString());
        assertEquals("Review", AppHost.itemButton(study, "間違い直し").getText().toString());
        ListView list = study.findViewById(R.id.listTestItem);
        // The adapter holds three schedule rows, one more than the visible items checked above.
        assertEquals(3, list.getAdapter().getCount());
        // the first schedule runs from yesterday to a week from today
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                ((TextView) list.getChildAt(0).findViewById(R.id.textTestItemDate1)).getText().toString());
        assertEquals(LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                ((TextView) list.getChildAt(0).findViewById(R.id.textTestItemDate2)).getText().toString());
    }

    @Test
    public void openCbtItemStartsTheCbtTest() throws Exception {
        AppHost.itemButton(study, "実力診断CBT").performClick();
        assertEquals(ActivityETSCbt.class.getName(), AppHost.nextStarted(study).getComponent().getClassName());
        // The click records the chosen schedule and item as the indices nTestIndex and
        // nTestItemIndex, and the apply id is read back through them.
        assertEquals("300103", Variable.testInfoItems.get(Variable.nTestIndex).items.get(Variable.nTestItemIndex).applyExamId);
    }

    @Test
    public void itemsOutsideTheirWindowOrRestrictedAreRefused() {
        // An item outside its window gives alert85 and a restricted one gives alert84.
        assertEquals(study.getString(R.string.alert85), refusal("次回模試"));
        assertEquals(study.getString(R.string.alert84), refusal("特別模試"));
        // Neither refusal may start an activity.
        assertNull(shadowOf(study).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertdialogStyle);
    }

    @Test
    public void finishedItemOpensItsReportWithItsScore() throws Exception {
        AppHost.itemButton(study, "確認テスト").performClick();
        Intent report = AppHost.nextStarted(study);
        // The report screen receives the item's apply id under the "applyid" extra.
        assertEquals("300101", report.getStringExtra("applyid"));
        String html = page(open(report), R.id.webviewReport);
        assertTrue(html.contains("確認テスト"));
        // The score appears as a table cell beside its header in the served report.
        assertTrue(html.contains("<th>スコア</th><td>720</td>"));
    }

    @Test
    public void noticeAndQnaPagesLoadAndSwitchBack() throws Exception {
        study.findViewById(R.id.btnItemNotice_test).performClick();
        Activity notice = open(AppHost.nextStarted(study));
        // Opening the notice sets result code 3003 on the study screen.
        assertEquals(3003, shadowOf(study).getResultCode());
        assertTrue(page(notice, R.id.webviewNotice).contains("夏期講習のお知らせ"));

        notice.findViewById(R.id.btnItemQna_notice).performClick();
        Activity qna = open(AppHost.nextStarted(notice));
        assertTrue(page(qna, R.id.webviewQna).contains("リスニングの音声が出ません"));

        qna.findViewById(R.id.btnItemTest_qna).performClick();
        // The test button on the Q&A screen goes back by starting the study list again.
        assertEquals(MyStudyMainActivity.class.getName(), AppHost.nextStarted(qna).getComponent().getClassName());
    }
}
