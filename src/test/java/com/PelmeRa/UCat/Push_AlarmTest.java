/*
 * Follows the older GCM push path. AppHost.deliverGcm hands a message to MyJobIntentService, which
 * posts a notification and starts Push_Alarm, and Push_Alarm shows the message in a dialog. The
 * tests press the dialog's run and cancel buttons, drive a pause and resume, tap the posted
 * notification, and call onHandleWork directly with an intent that has no message. All checks read
 * the application's notification manager, the latest dialog and the application's next started
 * activity.
 */
package com.PelmeRa.UCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.calvaria.sisa.com.util.gcm.MyJobIntentService;

import host.AppHost;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older push path: a GCM message, MyJobIntentService's notification and the Push_Alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class Push_AlarmTest {

    /**
     * JUnit makes a new instance per test, so these fields are looked up afresh each time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static Push_Alarm alarmFor(String msg) throws Exception {
        // deliverGcm returns the intent the message started, and it must name Push_Alarm before
        // the screen is built from it.
        Intent alarm = AppHost.deliverGcm(msg);
        assertEquals(Push_Alarm.class.getName(), alarm.getComponent().getClassName());
        return Robolectric.buildActivity(Push_Alarm.class, alarm).setup().get();
    }

    @Test
    public void gcmMessageIsNotifiedAndPushAlarmShowsIt() throws Exception {
        alarmFor("明日は模試です。\n準備しましょう");

        // The notification is posted under MyJobIntentService.id, and its ticker text keeps the
        // whole message, line break included.
        Notification posted = shadowOf(notifications).getNotification(MyJobIntentService.id);
        assertEquals("明日は模試です。\n準備しましょう", posted.tickerText.toString());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.messageView);
        assertEquals("明日は模試です。\n準備しましょう", shown.getText().toString());
    }

    @Test
    public void runClearsTheNotificationAndOpensTheApp() throws Exception {
        Push_Alarm alarm = alarmFor("新しい問題が届きました");

        // Run removes the notification, starts IntroActivity and finishes the alarm screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertNull(shadowOf(notifications).getNotification(MyJobIntentService.id));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void cancelClosesWithoutOpeningTheApp() throws Exception {
        Push_Alarm alarm = alarmFor("新しい問題が届きました");

        // Cancel finishes the screen without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertTrue(alarm.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void comingBackShowsTheMessageOnlyOnce() throws Exception {
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<Push_Alarm> alarm =
                Robolectric.buildActivity(Push_Alarm.class, AppHost.deliverGcm("新しい問題が届きました")).setup();
        Dialog first = ShadowDialog.getLatestDialog();

        // Resuming shows the dialog again, so the first one must be gone to leave a single visible
        // copy.
        alarm.pause().resume();
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappingTheNotificationOpensTheApp() throws Exception {
        alarmFor("新しい問題が届きました");

        shadowOf(notifications).getNotification(MyJobIntentService.id).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** GCM's own notice that messages were dropped carries no msg. */
    @Test
    public void aMessageWithoutTextStillOpensPushAlarm() throws Exception {
        // onHandleWork is not public, so reflection with setAccessible calls it on a created
        // service.
        Method work = MyJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(MyJobIntentService.class).create().get(),
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages"));

        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(Push_Alarm.class.getName(), alarm.getComponent().getClassName());
    }
}
