/*
 * Tests the splash screen's startup: a version and notice check against the backend, then the
 * permission step through TedPermissionActivity, then the login screen. setVersion makes the
 * backend serve a chosen version, notice id and message, and the @After hook resets it so later
 * tests get the default. The tests cover a normal start with both permission requests granted, a
 * refused phone permission, and notice ids 0006, 0005, 0004 and 0003. In turn these give a forced
 * update, an update that can be put off, an error that closes the app and a notice that only needs
 * confirming. Each test answers the dialog it expects and checks whether IntroActivity finishes or
 * moves on.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.gun0912.tedpermission.TedPermissionActivity;

import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @After
    public void servedVersionBack() throws Exception {
        // Without this reset, a version set by one test would still be served in the tests after
        // it.
        AppHost.backend().resetVersion();
    }

    /** Starts the splash against the stand-in, which serves version 2.17 with the given notice. */
    private static IntroActivity splashWithNotice(String noticeId, String message) throws Exception {
        // setVersion comes before startProviders and the activity build, so the splash's check
        // already sees the chosen version.
        AppHost.backend().setVersion("2.17", noticeId, message);
        AppHost.startProviders();
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /**
     * The step counts as reached when the next started activity is TedPermissionActivity.
     */
    private static void assertPermissionStepNext(IntroActivity intro) throws InterruptedException {
        Intent ask = AppHost.nextStarted(intro);
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
    }

    @Test
    public void startsThroughPermissionStepToLogin() throws Exception {
        AppHost.startProviders();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // the version check finds no newer version; the permission step asks for READ_PHONE_STATE
        Intent ask = AppHost.nextStarted(intro);
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // grantRequested answers the request as granted, after which the splash starts its next
        // step.
        AppHost.grantRequested(ask);

        // first launch on Android 13+: the notification permission is asked once
        Intent next = AppHost.nextStarted(intro);
        assertEquals(TedPermissionActivity.class.getName(), next.getComponent().getClassName());
        AppHost.grantRequested(next);

        // After both grants the splash starts LoginActivity and finishes itself, so back does not
        // return to it.
        next = AppHost.nextStarted(intro);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen built from that intent must show its site, id and password fields and
        // its login button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.editSite).getVisibility());
        assertNotNull(login.findViewById(R.id.editId));
        assertNotNull(login.findViewById(R.id.editPw));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void refusingThePhonePermissionClosesTheApp() throws Exception {
        AppHost.startProviders();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent ask = AppHost.nextStarted(intro);

        // The permission activity is really built so that its recorded request can be answered
        // with PERMISSION_DENIED through onRequestPermissionsResult.
        TedPermissionActivity dialog = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // TedPermission explains the refusal; its close button answers "denied"
        androidx.appcompat.app.AlertDialog explain = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        explain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled twice so that work posted while handling the denial also runs before the check.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        assertTrue(intro.isFinishing());
    }

    @Test
    public void forcedUpdateOpensTheStoreAndCloses() throws Exception {
        IntroActivity intro = splashWithNotice("0006", "新しいバージョンをインストールしてください。");
        AlertDialog dialog = AppHost.shownDialog(AlertDialog.class);
        assertEquals("新しいバージョンをインストールしてください。", shadowOf(dialog).getMessage().toString());
        // A forced update shows no negative button, so the user cannot skip it.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Positive opens the store's details page for this package and finishes the splash.
        Intent store = shadowOf(intro.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.PelmeRa.UCat", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        IntroActivity intro = splashWithNotice("0005", "新しいバージョンがあります。");
        AlertDialog dialog = AppHost.shownDialog(AlertDialog.class);
        // The negative button puts the update off, and startup goes on to the permission step.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertPermissionStepNext(intro);
    }

    @Test
    public void errorNoticeClosesTheApp() throws Exception {
        IntroActivity intro = splashWithNotice("0004", "ただいまメンテナンス中です。");
        AlertDialog dialog = AppHost.shownDialog(AlertDialog.class);
        assertEquals("ただいまメンテナンス中です。", shadowOf(dialog).getMessage().toString());
        // OK on the error notice finishes the splash without going any further.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void confirmedNoticeGoesOnToThePermissionStep() throws Exception {
        // an installed version as new as the served one: no update, only the notice
        AppHost.backend().setVersion("2.16", "0003", "明日はメンテナンスを行います。");
        // The version is set here instead of through splashWithNotice because 2.16 is served, not
        // 2.17.
        AppHost.startProviders();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog dialog = AppHost.shownDialog(AlertDialog.class);
        assertEquals("明日はメンテナンスを行います。", shadowOf(dialog).getMessage().toString());
        // Confirming the notice leads on to the permission step, as a start with no notice does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertPermissionStepNext(intro);
    }
}
