/*
 * Drives LoginActivity under Robolectric against the AppHost backend. Each test types a site, id
 * and password through AppHost.logIn and checks where the login leads: HomeActivity, the
 * certification offer, a server message or a local alert. Setup clears the backend's login records
 * and starts the providers before the screen is built. Teardown empties GCMRegister.regid because
 * that static outlives a test. Results are read from the next started intent, the shown dialog,
 * the latest toast, the statics in Variable and the backend's account records.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;
import com.calvaria.sisa.com.util.gcm.GCMRegister;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A fresh activity is built for each test by openLogin.
     */
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // Resetting first keeps logins made by earlier tests from being seen by this one; it must
        // come before the providers start and the screen is built.
        AppHost.backend().logins().reset();
        AppHost.startProviders();
        // setup() runs create, start and resume, so the fields and buttons are ready for input.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void noDeviceToken() {
        // regid is static, so a token set by one test would otherwise be sent by the next test's
        // login.
        GCMRegister.regid = "";
    }

    @Test
    public void certifiedAccountOpensHomeAndIsRememberedNextTime() throws Exception {
        // This is the token the login should pass to the account; the deviceId assertion below
        // checks that it arrived.
        GCMRegister.regid = "device-token-1";
        AppHost.logIn(login, "lr", "lrstudent1", "gakusei01");

        Intent home = AppHost.nextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // membersn is a static that the successful login fills from the account's data.
        assertEquals("100101", com.PelmeRa.UCat.values.Variable.userInfo.membersn);
        assertEquals("Y", AppHost.backend().account("lrstudent1").pushActive());
        assertEquals("device-token-1", AppHost.backend().account("lrstudent1").deviceId());

        // the three remember boxes were on: the next start fills the fields
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second, separate activity must restore the site, id and password that the first login
        // saved.
        assertEquals("lr", ((EditText) next.findViewById(R.id.editSite)).getText().toString());
        assertEquals("lrstudent1", ((EditText) next.findViewById(R.id.editId)).getText().toString());
        assertEquals("gakusei01", ((EditText) next.findViewById(R.id.editPw)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.btnCheckPw)).isChecked());
    }

    @Test
    public void uncertifiedAccountIsOfferedTheCertification() throws Exception {
        // lrstudent2 exists but is not certified, so the login stops at the alert81 offer instead
        // of opening Home.
        AppHost.logIn(login, "lr", "lrstudent2", "gakusei02");

        AlertdialogStyle offer = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(login.getString(R.string.alert81), AppHost.message(offer));
        offer.findViewById(R.id.btnPositive).performClick();
        Intent cert = AppHost.nextStarted(login);
        assertEquals(CertificationActivity.class.getName(), cert.getComponent().getClassName());
        // The offer sends type 0 to the certification screen; the renewal row in
        // SettingActivityTest sends 1.
        assertEquals(0, cert.getIntExtra("type", -1));
    }

    @Test
    public void fullWidthIdAndPasswordAreSentHalfWidth() throws Exception {
        // The id and password are typed with full-width letters and digits. The login rewrites the
        // id field in half-width form and still reaches Home.
        AppHost.logIn(login, "lr", "ｌｒｓｔｕｄｅｎｔ１", "ｇａｋｕｓｅｉ０１");

        assertEquals("lrstudent1", ((EditText) login.findViewById(R.id.editId)).getText().toString());
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AppHost.logIn(login, "lr", "lrstudent1", "machigai");
        // The alert text comes from the backend's reply, not from a string resource.
        assertEquals("IDまたはパスワードが正しくありません。", AppHost.message(AppHost.shownDialog(AlertdialogStyle.class)));
    }

    @Test
    public void emptyFieldShowsItsAlert() {
        // An empty id ends in the alert36 toast and an empty password in alert37, with no dialog;
        // each call overwrites the latest toast.
        AppHost.logIn(login, "lr", "", "gakusei01");
        assertEquals(login.getString(R.string.alert36), ShadowToast.getTextOfLatestToast());
        AppHost.logIn(login, "lr", "lrstudent1", "");
        assertEquals(login.getString(R.string.alert37), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyListStillLoadingEndsTheLoginWaitWithItsAlert() throws Exception {
        // The latch keeps the fake download thread alive until the finally block, so the login
        // finds the study-list download still running.
        CountDownLatch loaded = new CountDownLatch(1);
        // The login waits on this shared static thread.
        Variable.downloadTestInfoThread = new Thread(() -> {
            try {
                loaded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Variable.downloadTestInfoThread.start();
        try {
            AppHost.logIn(login, "lr", "lrstudent1", "gakusei01");

            // the login waits ten seconds for the study list's download, then gives up
            assertEquals(login.getString(R.string.alert15), AppHost.message(AppHost.shownDialog(AlertdialogStyle.class)));
            // Once the alert is up, no progress dialog that the login opened may still be showing.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ProgressDialog) {
                    assertFalse(shown.isShowing());
                }
            }
        } finally {
            // Releasing the latch lets the thread end, and nulling the static keeps later logins
            // from waiting on it.
            loaded.countDown();
            Variable.downloadTestInfoThread = null;
        }
    }
}
