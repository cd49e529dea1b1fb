/*
 * Drives the serial-number certification screen under Robolectric, reaching it three ways: from
 * the dialog an uncertified login shows, from the login screen's certification button, and from a
 * hand-built intent with type 0. Each test starts after the setup has brought up the backend and
 * providers and built a LoginActivity. Each test then fills the three serial fields, presses OK
 * and checks the toast that follows. The serial used here is never accepted, so the tests assert
 * the refusal, that bookconfirm stays "0" and that the screen stays open until back is pressed.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    /**
     * Rebuilt before each test; the first two tests open certification from intents this screen
     * starts.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // Backend and providers come up before buildActivity, so the login screen's setup()
        // already runs against them.
        AppHost.backend();
        AppHost.startProviders();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(CertificationActivity cert, int id) {
        return (EditText) cert.findViewById(id);
    }

    /**
     * Sets the three serial parts in order without requesting focus, so unlike the first test it
     * does not check how focus moves between fields.
     */
    private static void typeSerial(CertificationActivity cert, String s1, String s2, String s3) {
        field(cert, R.id.serial1_edit).setText(s1);
        field(cert, R.id.serial2_edit).setText(s2);
        field(cert, R.id.serial3_edit).setText(s3);
    }

    @Test
    public void uncertifiedLoginIsOfferedTheCertificationAndTheSerialIsRefused() throws Exception {
        // Pressing the offer dialog's positive button makes the login screen start the
        // certification intent read on the next line.
        AppHost.logIn(login, "lr", "lrstudent2", "gakusei02");
        AppHost.shownDialog(AlertdialogStyle.class).findViewById(R.id.btnPositive).performClick();
        Intent intent = AppHost.nextStarted(login);
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();

        assertEquals("教材認証", ((TextView) cert.findViewById(R.id.title)).getText().toString());
        assertEquals("https://www.book-shop.example/u-cat/cbtbuy.html",
                ((TextView) cert.findViewById(R.id.explain_text)).getUrls()[0].getURL());
        // After each part is set, focus should already be on the next field, so the user can type
        // the whole serial without tapping each box.
        field(cert, R.id.serial1_edit).requestFocus();
        field(cert, R.id.serial1_edit).setText("AB12");
        assertTrue(field(cert, R.id.serial2_edit).isFocused());
        field(cert, R.id.serial2_edit).setText("CD34");
        assertTrue(field(cert, R.id.serial3_edit).isFocused());
        field(cert, R.id.serial3_edit).setText("EF56");

        cert.findViewById(R.id.ok_button).performClick();
        assertEquals("このシリアルナンバーは認証できません。", AppHost.nextToast());
        // The refused serial leaves the flag in the shared Variable.userInfo at "0", and the
        // activity stays open.
        assertEquals("0", Variable.userInfo.bookconfirm);
        assertFalse(cert.isFinishing());

        // the screen stays usable: OK asks again, back closes it
        cert.findViewById(R.id.ok_button).performClick();
        assertEquals("このシリアルナンバーは認証できません。", AppHost.nextToast());
        cert.findViewById(R.id.back_button).performClick();
        assertTrue(cert.isFinishing());
    }

    @Test
    public void renewalFromTheLoginScreenIsRefused() throws Exception {
        // The login screen's certification button sends extra type 1, and this path also asks for
        // site, id and password.
        login.findViewById(R.id.cert_button).performClick();
        Intent intent = AppHost.nextStarted(login);
        assertEquals(1, intent.getIntExtra("type", -1));
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();

        cert.findViewById(R.id.site_edit).performClick();
        // Clicking the site field opens a list dialog, and choosing item 0 fills in "lr".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("lr", ((TextView) cert.findViewById(R.id.site_edit)).getText().toString());
        field(cert, R.id.id_edit).setText("lrstudent1");
        field(cert, R.id.pw_edit).setText("gakusei01");
        typeSerial(cert, "AB12", "CD34", "EF56");

        cert.findViewById(R.id.ok_button).performClick();
        assertEquals("このシリアルナンバーは認証できません。", AppHost.nextToast());
        assertFalse(cert.isFinishing());
    }

    @Test
    public void emptySerialFieldShowsItsAlert() {
        // Built directly with type 0, so no login takes place first.
        Intent intent = new Intent(login, CertificationActivity.class).putExtra("type", 0);
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
        // Only the third part is empty, and that alone must trigger the alert45 toast, read
        // straight from ShadowToast.
        typeSerial(cert, "AB12", "CD34", "");
        cert.findViewById(R.id.ok_button).performClick();
        assertEquals(cert.getString(R.string.alert45), ShadowToast.getTextOfLatestToast());
    }
}
