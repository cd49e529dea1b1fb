/*
 * Checks SecessionActivity, the account withdrawal form. fill types the id, name, password and
 * reason and presses confirm. The full path logs lrleave1 in, opens the form from SettingActivity,
 * withdraws, and returns to a login that now fails. The other tests open the form directly to
 * check the server's refusal for a wrong password, the local toast for an empty field, and the
 * cancel button. Every test starts the backend and providers first.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvaria.sisa.com.util.AlertdialogStyle;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecessionActivityTest {

    @Before
    public void backend() throws Exception {
        AppHost.backend();
        AppHost.startProviders();
    }

    /**
     * Every test submits in one step, so each field must be set before confirm is pressed.
     */
    private static void fill(SecessionActivity leave, String id, String name, String pwd, String cause) {
        ((TextView) leave.findViewById(R.id.edit_id)).setText(id);
        ((TextView) leave.findViewById(R.id.edit_name)).setText(name);
        ((TextView) leave.findViewById(R.id.edit_pwd)).setText(pwd);
        ((TextView) leave.findViewById(R.id.edit_cause)).setText(cause);
        leave.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void withdrawalRemovesTheAccountSoItsLoginFails() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Withdrawal starts from a logged-in session; nextStarted consumes the Home intent so the
        // settings intent is the next one read.
        AppHost.logIn(login, "lr", "lrleave1", "taikai01");
        AppHost.nextStarted(login);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.secession_button).performClick();
        // The secession button starts SecessionActivity, and its intent is passed on when the form
        // is built.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        SecessionActivity leave = Robolectric.buildActivity(SecessionActivity.class, intent).setup().get();

        fill(leave, "lrleave1", "高橋次郎", "taikai01", "卒業したため");
        AlertdialogStyle done = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals("退会手続きが完了しました。", AppHost.message(done));
        // The backend must have dropped the account and kept the reason that was typed.
        assertNull(AppHost.backend().account("lrleave1"));
        assertEquals("卒業したため", AppHost.backend().withdrawalReason("lrleave1"));

        done.findViewById(R.id.btnPositive).performClick();
        Intent back = AppHost.nextStarted(leave);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(leave.isFinishing());
        // The new login screen is built from the intent the form started after the completion
        // alert.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        AppHost.logIn(again, "lr", "lrleave1", "taikai01");
        // The removed account gets the same server message as a wrong password.
        assertEquals("IDまたはパスワードが正しくありません。", AppHost.message(AppHost.shownDialog(AlertdialogStyle.class)));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // Opened without any login; the form checks the typed credentials itself.
        SecessionActivity leave = Robolectric.buildActivity(SecessionActivity.class).setup().get();
        fill(leave, "lrstudent1", "山田太郎", "machigai", "その他");
        assertEquals("ID、名前またはパスワードが正しくありません。", AppHost.message(AppHost.shownDialog(AlertdialogStyle.class)));
        // A refused withdrawal leaves the account in place and keeps the form open.
        assertNotNull(AppHost.backend().account("lrstudent1"));
        assertFalse(leave.isFinishing());
    }

    @Test
    public void emptyFieldShowsItsAlertAndCancelCloses() {
        SecessionActivity leave = Robolectric.buildActivity(SecessionActivity.class).setup().get();
        // An empty name is caught before sending, with the alert35 toast.
        fill(leave, "lrstudent1", "", "gakusei01", "その他");
        assertEquals(leave.getString(R.string.alert35), ShadowToast.getTextOfLatestToast());
        leave.findViewById(R.id.cancel_btn).performClick();
        assertTrue(leave.isFinishing());
    }
}
