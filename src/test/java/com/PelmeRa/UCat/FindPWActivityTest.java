/*
 * Covers the forgotten-password flow: the login screen's find_pw link opens FindPWActivity, where
 * site, id, security question and answer are entered. A correct answer leads on to
 * FindPWEmailActivity, which mails a new password. The main test reads that password from
 * target/stub/outbox.txt and logs in with it to prove it works. The other tests check the toasts
 * for a wrong answer, an unknown id and a question left empty. fill and pressOk hold the typing
 * and dialog handling these paths share.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import host.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FindPWActivityTest {

    /**
     * Opened before each test from the intent the login screen starts when its find_pw link is
     * clicked.
     */
    private FindPWActivity find;

    @Before
    public void openFromLogin() throws Exception {
        AppHost.backend();
        AppHost.startProviders();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_pw).performClick();
        find = Robolectric.buildActivity(FindPWActivity.class, AppHost.nextStarted(login)).setup().get();
    }

    /** The user fills in site, id, the question (picked from its list unless null) and the answer. */
    private void fill(String site, String id, String question, String answer) throws InterruptedException {
        ((TextView) find.findViewById(R.id.site_edit)).setText(site);
        ((TextView) find.findViewById(R.id.id_edit)).setText(id);
        // With a null question the question field is left as it was: empty in
        // emptyFieldShowsItsAlert, and still holding the first call's choice in the second call of
        // wrongAnswerOrUnknownIdIsRefused.
        if (question != null) {
            find.findViewById(R.id.question_text).performClick();
            AppHost.pick(question);
        }
        ((TextView) find.findViewById(R.id.answer_edit)).setText(answer);
    }

    /** Once an AlertDialog shows the message, the user presses its OK button. */
    private static void pressOk(String message) throws InterruptedException {
        // Polls up to 300 rounds, each idling the main looper for 100 ms and sleeping 100 ms, so
        // the dialog has about 30 seconds of real time to appear; the sleep lets work outside the
        // idled looper finish.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog with exactly this message counts, so a progress dialog or
            // an earlier dialog is skipped and polling goes on.
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idles again after the click so the button's handler runs before the next pressOk
                // or nextStarted looks for its effect.
                ShadowLooper.idleMainLooper();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog saying " + message);
    }

    @Test
    public void newPasswordIsMailedAndLogsIn() throws Exception {
        // This is lrforget1's registered question and answer; a match starts FindPWEmailActivity
        // with the address on file already in its email field.
        fill("lr", "lrforget1", "生年月日(8桁数字)は?", "20030312");
        find.findViewById(R.id.ok_button).performClick();
        FindPWEmailActivity email = Robolectric.buildActivity(FindPWEmailActivity.class, AppHost.nextStarted(find)).setup().get();
        assertEquals("kenta@school.example.jp", ((TextView) email.findViewById(R.id.email_edit)).getText().toString());
        email.findViewById(R.id.ok_button).performClick();
        // Sending shows two dialogs in turn, alert114 and then alert113, and OK on the second one
        // returns to LoginActivity.
        pressOk(email.getString(R.string.alert114));
        pressOk(email.getString(R.string.alert113));
        Intent back = AppHost.nextStarted(email);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // The outbox can hold many mails, so the search starts at the last one addressed to this
        // user and picks the newest password, not one from an earlier run.
        String outbox = Files.readString(Paths.get("target/stub/outbox.txt"));
        Matcher mail = Pattern.compile("新しいパスワード: (\\w+)")
                .matcher(outbox.substring(outbox.lastIndexOf("To: kenta@school.example.jp")));
        assertTrue(mail.find());
        // Logging in with the mailed password must lead to HomeActivity, which shows that the
        // change took effect.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        AppHost.logIn(login, "lr", "lrforget1", mail.group(1));
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongAnswerOrUnknownIdIsRefused() throws Exception {
        fill("lr", "lrstudent1", "卒業した小学校の名前は？", "タマ");
        // The first call is a wrong answer for a real id; the second is an unknown id that reuses
        // the question already picked.
        assertEquals("本人確認用の質問または回答が正しくありません。", AppHost.toastAfterClick(find.findViewById(R.id.ok_button)));
        fill("lr", "nobody1", null, "ポチ");
        assertEquals("入力されたIDは登録されていません。", AppHost.toastAfterClick(find.findViewById(R.id.ok_button)));
    }

    @Test
    public void emptyFieldShowsItsAlert() throws Exception {
        // No question is picked, so the empty-field alert28 toast is expected instead of a server
        // reply.
        fill("lr", "lrstudent1", null, "ポチ");
        assertEquals(find.getString(R.string.alert28), AppHost.toastAfterClick(find.findViewById(R.id.ok_button)));
    }
}
