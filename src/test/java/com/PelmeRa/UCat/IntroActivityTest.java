package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.gun0912.tedpermission.TedPermissionActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void startsThroughPermissionStepToLogin() throws Exception {
        AppHost.startProviders();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // the version check finds no server; the permission step asks for READ_PHONE_STATE
        Intent ask = AppHost.nextStarted(intro);
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        AppHost.grantRequested(ask);

        // first launch on Android 13+: the notification permission is asked once
        Intent next = AppHost.nextStarted(intro);
        assertEquals(TedPermissionActivity.class.getName(), next.getComponent().getClassName());
        AppHost.grantRequested(next);

        next = AppHost.nextStarted(intro);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.editSite).getVisibility());
        assertNotNull(login.findViewById(R.id.editId));
        assertNotNull(login.findViewById(R.id.editPw));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
    }
}
