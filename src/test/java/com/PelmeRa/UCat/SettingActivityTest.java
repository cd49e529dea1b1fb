/*
 * Checks SettingActivity after lrstudent1 logs in through LoginActivity. The push switch must
 * reach the backend account and the "pref" shared preferences. The cache reset must delete files
 * in the app's external files folder after a confirm dialog. The renewal row must open
 * CertificationActivity filled with the user's site and id, and the purchase row must open a VIEW
 * intent. Variable.CLIENT_PUSH_DEVICE_ON is set back to Y before and after each test.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.calvaria.sisa.com.util.AlertdialogStyle;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Logs lrstudent1 in (on to Home) and opens Settings, as Home's setting button does. */
    private static SettingActivity settingsAfterLogin(LoginActivity login) throws Exception {
        // nextStarted consumes the Home intent, so later reads of started activities see only what
        // settings starts.
        AppHost.logIn(login, "lr", "lrstudent1", "gakusei01");
        AppHost.nextStarted(login);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The backend and providers are started before the screen is built, so the login can reach
     * them.
     */
    private static LoginActivity login() throws Exception {
        AppHost.backend();
        AppHost.startProviders();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Variable.CLIENT_PUSH_DEVICE_ON's value at process start: statics outlive a test here. */
    @Before
    @After
    public void pushOnAsAtStart() {
        // Resetting after a test keeps the N written by the push test from reaching later tests in
        // the same process.
        Variable.CLIENT_PUSH_DEVICE_ON = "Y";
    }

    @Test
    public void pushOffIsStoredAndReachesTheStandIn() throws Exception {
        SettingActivity settings = settingsAfterLogin(login());
        assertEquals("lrstudent1", ((TextView) settings.findViewById(R.id.userid_txt)).getText().toString());
        // A fresh login leaves push active, so the switch press below turns it off.
        assertEquals("Y", AppHost.backend().account("lrstudent1").pushActive());

        settings.findViewById(R.id.push_button).performClick();
        // The backend update can land after the alert, so the loop polls up to 100 times, 50 ms
        // apart, about five seconds in all.
        AppHost.shownDialog(AlertdialogStyle.class);
        for (int i = 0; i < 100 && !"N".equals(AppHost.backend().account("lrstudent1").pushActive()); i++) {
            Thread.sleep(50);
        }
        assertEquals("N", AppHost.backend().account("lrstudent1").pushActive());
        // The same N must also be saved under PREF_CLIENT_PUSH_DEVICE_ON in the "pref" file.
        assertEquals("N", settings.getSharedPreferences("pref", 0).getString(SettingActivity.PREF_CLIENT_PUSH_DEVICE_ON, ""));
    }

    @Test
    public void cacheResetEmptiesTheFilesFolder() throws Exception {
        // The login here is built from the launch intent, after the splash has run.
        Intent start = AppHost.launch(); // the splash sets the app's files folder
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        SettingActivity settings = settingsAfterLogin(login);
        // The file is written into the first external files folder, where the reset must delete
        // it.
        File exam = new File(settings.getExternalFilesDirs("")[0], "1001.sqlite");
        Files.write(exam.toPath(), new byte[] {1, 2, 3});

        settings.findViewById(R.id.reset_button).performClick();
        AlertdialogStyle confirm = AppHost.shownDialog(AlertdialogStyle.class);
        assertEquals(settings.getString(R.string.alert42), AppHost.message(confirm));
        // Confirming runs the reset; the alert54 dialog follows, and by then the file is gone.
        confirm.findViewById(R.id.btnPositive).performClick();
        assertEquals(settings.getString(R.string.alert54), AppHost.message(AppHost.shownDialog(AlertdialogStyle.class)));
        assertFalse(exam.exists());
    }

    @Test
    public void renewalRowOpensTheUsersRenewalAndPurchaseOpensTheShop() throws Exception {
        SettingActivity settings = settingsAfterLogin(login());
        // The renewal row is visible for this account.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_renew).getVisibility());
        settings.findViewById(R.id.num_input).performClick();
        Intent renew = shadowOf(settings).getNextStartedActivity();
        // Renewal sends type 1 to the certification screen, unlike the 0 sent by the login offer.
        assertEquals(1, renew.getIntExtra("type", -1));
        CertificationActivity cert = Robolectric.buildActivity(CertificationActivity.class, renew).setup().get();
        // The screen is prefilled with the logged-in user's site and id.
        assertEquals("lr", ((TextView) cert.findViewById(R.id.site_edit)).getText().toString());
        assertEquals("lrstudent1", ((TextView) cert.findViewById(R.id.id_edit)).getText().toString());

        settings.findViewById(R.id.purchase_input).performClick();
        Intent shop = shadowOf(settings).getNextStartedActivity();
        // The purchase row hands a web address to whichever app handles VIEW.
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.book-shop.example/process/login.php", shop.getDataString());
    }
}
