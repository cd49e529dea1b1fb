/*
 * Tests the home screen that lrstudent1's login leads to: its progress counts, its notices, the
 * screens its buttons open, the second-device login flow, a server error while loading, and links
 * on the notice and Q&A pages that no app handles. Login state on the backend is reset before and
 * after each test, and GCMRegister.regid is saved and restored, because the tests set it to device
 * names to log in as different phones. The helpers build on each other: logInOn logs in, refusal
 * reads the dialog shown for a refused login, openHome goes on to a loaded HomeActivity, and
 * answerSecondDevice uses all three so that device A allows or denies device B. Both devices share
 * the static Variable.userInfo in one process, so the test puts back device A's copy itself.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stUserInfo;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.gcm.GCMRegister;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Restored afterwards so the device names set by these tests do not stay in the static field.
     */
    private String deviceBefore;

    @Before
    public void noOneLoggedIn() throws Exception {
        // Clears which device each account is logged in on, so a device-A login left by an earlier
        // test cannot cause a refusal here.
        AppHost.backend().logins().reset();
        AppHost.startProviders();
        deviceBefore = GCMRegister.regid;
    }

    @After
    public void devicesBack() throws Exception {
        AppHost.backend().logins().reset();
        GCMRegister.regid = deviceBefore;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** lrstudent1 logs in on the device (its push token); returns the login screen. */
    private static LoginActivity logInOn(String device) {
        // Set before the login screen is built and logs in, so that login is made as this device.
        GCMRegister.regid = device;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.logIn(login, "lr", "lrstudent1", "gakusei01");
        return login;
    }

    private static String refusal(String device) throws InterruptedException {
        logInOn(device);
        // The refusal appears in the app's styled dialog, not in a toast, so its message view is
        // read directly.
        AlertdialogStyle dialog = AppHost.shownDialog(AlertdialogStyle.class);
        return ((TextView) dialog.findViewById(R.id.messageView)).getText().toString();
    }

    /** Logs in on the device and opens the home screen it leads to, loaded. */
    private static HomeActivity openHome(String device) throws InterruptedException {
        Intent next = AppHost.nextStarted(logInOn(device));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The counts fill in only once home's data has loaded; waiting for a non-empty count makes
        // the later assertions see loaded values.
        AppHost.until(() -> text(home, R.id.count).length() > 0);
        return home;
    }

    /**
     * Device B's login is refused while the account is on device A; A's home, reloaded (back
     * from the notices), asks to allow it; the answer's message shows.
     */
    private static void answerSecondDevice(int button, String message) throws InterruptedException {
        HomeActivity home = openHome("device-A");
        // The device-B login below overwrites the static user info; restoring A's copy lets A's
        // home carry on as A.
        stUserInfo onA = Variable.userInfo; // both devices run in this process: A keeps its own
        assertEquals("このIDは他の端末でログイン中です。その端末でログインが許可されるとログインできます。", refusal("device-B"));
        Variable.userInfo = onA;

        // Opening notices and returning result 3001 reloads home, and that reload is when it asks
        // about the waiting device.
        home.findViewById(R.id.btnItemNotice).performClick();
        shadowOf(home).receiveResult(AppHost.nextStarted(home), 3001, null);
        allow_dialog ask = AppHost.shownDialog(allow_dialog.class);
        // Only the yyyy-MM-dd HH:mm format is checked, because the value depends on the clock.
        assertTrue(((TextView) ask.findViewById(R.id.possibledate_txt)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ask.findViewById(button).performClick();
        // The confirmation after the answer is a plain AlertDialog, separate from the
        // allow_dialog.
        assertEquals(message, shadowOf(AppHost.shownDialog(AlertDialog.class)).getMessage().toString());
    }

    @Test
    public void homeShowsProgressAndNoticesAndOpensTheStudyList() throws Exception {
        HomeActivity home = openHome("device-A");

        // 1 of lrstudent1's 5 tests finished (score 720), none of its 5 study items
        assertEquals("次の学習：間違い直し", text(home, R.id.textItemTestMsg3));
        assertEquals("最新スコア：720", text(home, R.id.textItemTestMsg4));
        assertEquals("1/5", text(home, R.id.count));
        assertEquals(20, ((ProgressBar) home.findViewById(R.id.progress)).getProgress());
        assertEquals("0/5", text(home, R.id.home_count));
        // the course's latest notices, new within 7 days
        assertEquals("夏期講習のお知らせ", text(home, R.id.textItemNoticeMsg1));
        // Index 2 of getCompoundDrawables is the right-hand drawable: the first notice has the
        // marker, and the third has none.
        assertNotNull(((TextView) home.findViewById(R.id.textItemNoticeMsg1)).getCompoundDrawables()[2]);
        assertEquals("アプリ更新のお知らせ", text(home, R.id.textItemNoticeMsg3));
        assertNull(((TextView) home.findViewById(R.id.textItemNoticeMsg3)).getCompoundDrawables()[2]);

        // nextStarted returns started intents in order, so each button's screen is checked right
        // after its own click.
        home.findViewById(R.id.btnItemTest).performClick();
        assertEquals(MyStudyMainActivity.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.btnItemQna).performClick();
        assertEquals(QnaActivity.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.setting_button).performClick();
        assertEquals(SettingActivity.class.getName(), AppHost.nextStarted(home).getComponent().getClassName());

        // back goes to the login screen, which re-enables its button on 3001
        home.findViewById(R.id.btnBackLogin).performClick();
        assertTrue(home.isFinishing());
        assertEquals(3001, shadowOf(home).getResultCode());
    }

    @Test
    public void allowedSecondDeviceLogsInNextTime() throws Exception {
        // Once device B is allowed, its next login goes straight to HomeActivity.
        answerSecondDevice(R.id.allow_btn, "他の端末からのログインを許可しました。");

        Intent next = AppHost.nextStarted(logInOn("device-B"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedSecondDeviceIsRefusedNextTime() throws Exception {
        answerSecondDevice(R.id.deny_btn, "他の端末からのログインを拒否しました。");

        // Once device B is denied, its next login is refused with a different message than the
        // first refusal.
        assertEquals("他の端末でログインが許可されませんでした。", refusal("device-B"));
    }

    @Test
    public void serversMessageShowsWhenHomeCannotLoad() throws Exception {
        Intent next = AppHost.nextStarted(logInOn("device-A"));
        // Changed after login but before HomeActivity is built, so only home's own load fails.
        Variable.userInfo.membersn = "100199"; // a member number the server does not know
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();

        // The wait skips ProgressDialog, itself an AlertDialog, which shows while loading; only
        // the error dialog ends it.
        AppHost.until(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing();
        });
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("会員情報が見つかりません。", shadowOf(error).getMessage().toString());
        // OK on the error finishes home with the same result code the back button gives.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertEquals(3001, shadowOf(home).getResultCode());
    }

    // Other screens of Home: a link on the notice or Q&A page that no installed app opens

    private static void tapLink(WebView page, String url) {
        // Calls the page's WebViewClient as if the link had been followed, without loading
        // anything.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void linkThatNoAppOpensLeavesNoticeAndQnaOpen() throws Exception {
        // This does what openHome does, written out in place.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStarted(logInOn("device-A"))).setup().get();
        AppHost.until(() -> text(home, R.id.count).length() > 0);
        // With checkActivities on, starting an intent that no activity resolves throws as on a
        // device, so the screens must cope with it and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        home.findViewById(R.id.btnItemNotice).performClick();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, AppHost.nextStarted(home)).setup().get();
        tapLink(notice.findViewById(R.id.webviewNotice), "mailto:info@learnsite.example");
        assertFalse(notice.isFinishing());

        home.findViewById(R.id.btnItemQna).performClick();
        QnaActivity qna = Robolectric.buildActivity(QnaActivity.class, AppHost.nextStarted(home)).setup().get();
        // The Q&A page gets both the newtab:-prefixed link and the plain one; neither may close
        // it.
        tapLink(qna.findViewById(R.id.webviewQna), "newtab:mailto:info@learnsite.example");
        tapLink(qna.findViewById(R.id.webviewQna), "mailto:info@learnsite.example");
        assertFalse(qna.isFinishing());
    }
}
