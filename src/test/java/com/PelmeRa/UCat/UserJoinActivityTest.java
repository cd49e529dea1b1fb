/*
 * Fills in UserJoinActivity, opened from LoginActivity's join button, the way a user would.
 * checkId picks a site, types an id and returns the toast from the id check. type and press set
 * text and click views by id, and AppHost.pick chooses an entry from the picker each press opens.
 * The tests create accounts on both sites and read the stored fields back from the backend. Others
 * check that a taken id, differing passwords and a half-width name stop the sign-up with the
 * expected toast.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.calvaria.sisa.com.util.AlertdialogStyle;

import backend.Account;
import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserJoinActivityTest {

    private UserJoinActivity join;

    @Before
    public void openFromLogin() throws Exception {
        AppHost.backend();
        AppHost.startProviders();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.join_button).performClick();
        // The join screen is built from the intent the login button started, so any extras it
        // carries reach the form.
        join = Robolectric.buildActivity(UserJoinActivity.class, AppHost.nextStarted(login)).setup().get();
    }

    private void type(int view, String text) {
        ((TextView) join.findViewById(view)).setText(text);
    }

    private void press(int view) {
        join.findViewById(view).performClick();
    }

    /** The user picks the site (which empties the id field), types the id and has it checked. */
    private String checkId(String site, String id) throws InterruptedException {
        press(R.id.site_edit);
        AppHost.pick(site);
        type(R.id.id_edit, id);
        // toastAfterClick returns the text of the toast shown after the click.
        return AppHost.toastAfterClick(join.findViewById(R.id.id_check_button));
    }

    @Test
    public void newAccountIsCreatedAndLogsInUpToTheCertificationOffer() throws Exception {
        // A free id is answered with the alert33 toast.
        assertEquals(join.getString(R.string.alert33), checkId("lr", "newstudent1"));
        // On the lr site the school, teacher and class are chosen one after another from separate
        // pickers.
        press(R.id.lr_univ_text);
        AppHost.pick("桜丘高校");
        press(R.id.lr_teacher_text);
        AppHost.pick("中村先生");
        press(R.id.class_text);
        AppHost.pick("2年A組");
        type(R.id.name_edit, "高田次郎");
        type(R.id.pw_edit, "mirai2025");
        type(R.id.pw_confirm_edit, "mirai2025");
        type(R.id.email_edit, "jiro@school.example.jp");
        press(R.id.birth_text);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month index 6 is stored as 07 in the birth value.
        birth.updateDate(2006, 6, 9);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback fill the birth field before the next
        // press.
        ShadowLooper.idleMainLooper();
        press(R.id.my_ques_text);
        AppHost.pick("一番好きな映画のタイトルは？");
        type(R.id.my_answer_edit, "星の旅");
        press(R.id.detail_button);
        // The detail button shows the terms in a ClauseDialog, which must hold the clause string.
        TextView clause = AppHost.shownDialog(ClauseDialog.class).findViewById(R.id.clause_text);
        assertEquals(join.getString(R.string.clause), clause.getText().toString());
        press(R.id.agree_check);
        press(R.id.join_button);

        AlertdialogStyle done = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(join.getString(R.string.alert92), ((TextView) done.findViewById(R.id.messageView)).getText().toString());
        done.findViewById(R.id.btnPositive).performClick();
        assertTrue(join.isFinishing());
        Account a = AppHost.backend().account("newstudent1");
        // The stored fields are compared in one line: the question is kept as the number 2 rather
        // than its text, the pickers store codes rather than names, and bookconfirm is 0.
        assertEquals("lr 高田次郎 20060709 jiro@school.example.jp 2 星の旅 S101 T1012 C10121 0",
                String.join(" ", a.site(), a.field("name"), a.field("birth"), a.field("email"), a.field("question"),
                        a.field("answer"), a.field("schoolcode"), a.field("kteacher"), a.field("classcode"), a.bookconfirm()));

        // Join is finishing, so the completion dialog is dismissed before a new screen is built.
        done.dismiss(); // its window goes with the closed screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.logIn(login, "lr", "newstudent1", "mirai2025");
        // A new account is not certified, so its first login stops at the alert81 offer.
        AlertdialogStyle offer = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(login.getString(R.string.alert81), ((TextView) offer.findViewById(R.id.messageView)).getText().toString());
    }

    @Test
    public void lrcbtOffersTheTeachersThenTheirClasses() throws Exception {
        // The lrcbt site uses univ_text, which lists teacher entries; the class picker then offers
        // that teacher's classes.
        press(R.id.site_edit);
        AppHost.pick("lrcbt");
        press(R.id.univ_text);
        AppHost.pick("北山大学 高橋先生");
        press(R.id.class_text);
        AppHost.pick("英語演習B");
        assertEquals("英語演習B", ((TextView) join.findViewById(R.id.class_text)).getText().toString());
    }

    @Test
    public void plusInTheEmailIsStoredAsTyped() throws Exception {
        checkId("lrcbt", "newstudent3");
        press(R.id.univ_text);
        AppHost.pick("北山大学 高橋先生");
        press(R.id.class_text);
        AppHost.pick("英語演習B");
        type(R.id.name_edit, "高田三郎");
        type(R.id.pw_edit, "mirai2025");
        type(R.id.pw_confirm_edit, "mirai2025");
        type(R.id.email_edit, "saburo+toeic@school.example.jp");
        press(R.id.birth_text);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The default date is accepted as is, since only the email is checked here.
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        press(R.id.my_ques_text);
        AppHost.pick("電話番号の下四桁は？");
        type(R.id.my_answer_edit, "1234");
        press(R.id.agree_check);
        press(R.id.join_button);

        // Dismissing the completion alert is enough; the account already exists in the backend.
        AppHost.shownDialog(AlertdialogStyle.class).dismiss();
        // The plus sign is kept in the email exactly as typed.
        assertEquals("saburo+toeic@school.example.jp", AppHost.backend().account("newstudent3").field("email"));
    }

    @Test
    public void takenIdIsRefusedAndBlocksTheSignUp() throws Exception {
        // The taken id is refused with the server's message, and join then answers with alert50.
        assertEquals("このIDはすでに使われています。", checkId("lrcbt", "lrstudent1"));
        assertEquals(join.getString(R.string.alert50), AppHost.toastAfterClick(join.findViewById(R.id.join_button)));
    }

    @Test
    public void halfWidthNameEndingInAMacronIsMadeFullWidth() throws Exception {
        checkId("lr", "newstudent4");
        // The name mixes half-width letters with ō.
        type(R.id.name_edit, "Satō");
        assertEquals(join.getString(R.string.alert37), AppHost.toastAfterClick(join.findViewById(R.id.join_button)));
        // The join press stops at alert37, and by then the ASCII letters have become full-width
        // while ō, which has no full-width form, is unchanged.
        assertEquals("Ｓａｔō", ((TextView) join.findViewById(R.id.name_edit)).getText().toString());
    }

    @Test
    public void differentPasswordsAreRefused() throws Exception {
        checkId("lr", "newstudent2");
        type(R.id.name_edit, "高田次郎");
        type(R.id.pw_edit, "mirai2025");
        // The two passwords differ by one character, which is enough for join to stop with
        // alert39.
        type(R.id.pw_confirm_edit, "mirai2026");
        assertEquals(join.getString(R.string.alert39), AppHost.toastAfterClick(join.findViewById(R.id.join_button)));
    }
}
