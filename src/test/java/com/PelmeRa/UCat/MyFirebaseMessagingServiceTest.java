/*
 * Calls MyFirebaseMessagingService directly on an instance built by Robolectric, as the push
 * service would. A token given through onNewToken must be carried by the next LoginActivity login
 * into the backend account's deviceId. A data message must become a notification whose title and
 * text come from its data keys and whose tap starts IntroActivity. Backend logins are reset before
 * each test, and GCMRegister.regid is emptied after it because that static outlives a test.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvaria.sisa.com.util.gcm.GCMRegister;
import com.google.firebase.messaging.RemoteMessage;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host (standing in for Google's push service) hands the app's service a token and messages. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Every call creates a new service. A test keeps the instance it needs so that
     * getSystemService and getApplication refer to that service.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Before
    public void loggedInNowhere() throws Exception {
        AppHost.backend().logins().reset();
    }

    @After
    public void noDeviceToken() {
        GCMRegister.regid = "";
    }

    @Test
    public void newTokenReachesTheStandInWithTheNextLogin() throws Exception {
        AppHost.backend();
        AppHost.startProviders();
        // The token arrives before any login screen exists, so the login has to pick it up from
        // where the service stored it.
        service().onNewToken("fcm-token-new");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.logIn(login, "lr", "lrstudent1", "gakusei01");
        AppHost.nextStarted(login);
        assertEquals("fcm-token-new", AppHost.backend().account("lrstudent1").deviceId());
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensIntro() throws Exception {
        // launch() runs the splash, which creates the channel that the getNotificationChannel
        // assertion looks up.
        AppHost.launch();   // the splash creates the channel on its way to login
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("title", "新しいお知らせ")
                .addData("body", "模試の日程が\\n変わりました")
                .build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals("新しいお知らせ", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("模試の日程が\n変わりました", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content PendingIntent is what a tap does; the started activity is read from
        // the application's shadow.
        shown.contentIntent.send();   // the user taps it
        Intent opened = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void dataMessageWithATitleButNoBodyIsStillNotified() throws Exception {
        // There is no launch here, so no channel from the splash; the test only needs a
        // notification to be posted with the title when the body key is absent.
        MyFirebaseMessagingService service = service();
        service.onMessageReceived(new RemoteMessage.Builder("host@fcm.googleapis.com")
                .addData("title", "新しいお知らせ")
                .build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("新しいお知らせ", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
