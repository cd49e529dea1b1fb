package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.app.JobIntentService;

import com.PelmeRa.UCat.HomeActivity;
import com.PelmeRa.UCat.IntroActivity;
import com.PelmeRa.UCat.LoginActivity;
import com.PelmeRa.UCat.MyStudyMainActivity;
import com.PelmeRa.UCat.R;
import com.google.firebase.provider.FirebaseInitProvider;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import backend.Backend;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the device: Robolectric hosts the app. Its start (the README's start command)
 * starts the stand-in backend, launches IntroActivity, answers the permission requests as a user who allows them, and prints
 * each screen it reaches. Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** How long every sound plays on the device, in milliseconds. */
    public static final int SOUND_MILLIS = 300;

    /**
     * The device's storage and sound, which Robolectric leaves out and resets after each test:
     * external storage mounted with free space, and every sound the app plays (raw resources,
     * files) lasting SOUND_MILLIS, so that its end (which drives the tests' audio chains) comes.
     */
    public static void storageAndSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
    }

    /** The device creates the app's content providers at start; Robolectric leaves that to its host. */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.PelmeRa.UCat.firebaseinitprovider");
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.PelmeRa.UCat.tedpermissionprovider");
    }

    /**
     * Runs the main looper, its clock along with real time, until the activity has started another
     * one (background tasks post back, delayed messages come due).
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started from " + activity.getClass().getSimpleName());
    }

    /** Runs the main looper like nextStarted until a dialog of the given type shows; returns it. */
    public static <T extends Dialog> T shownDialog(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Runs the main looper like nextStarted until a toast shows after this call; returns its text. */
    public static String nextToast() throws InterruptedException {
        return toastAfter(ShadowToast.shownToastCount());
    }

    /**
     * Runs the main looper like nextStarted until a list dialog offering the item shows (lists
     * fetched in the background come later); the user picks that item.
     */
    public static void pick(String item) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
                CharSequence[] items = shadowOf((AlertDialog) dialog).getItems();
                for (int k = 0; items != null && k < items.length; k++) {
                    if (items[k].toString().equals(item)) {
                        shadowOf((AlertDialog) dialog).clickOnItem(k);
                        ShadowLooper.idleMainLooper();
                        return;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no list offering " + item);
    }

    /** The user presses the view; runs the main looper like nextStarted until a toast shows; returns its text. */
    public static String toastAfterClick(View view) throws InterruptedException {
        int before = ShadowToast.shownToastCount();
        view.performClick();
        return toastAfter(before);
    }

    private static String toastAfter(int before) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (ShadowToast.shownToastCount() > before) {
                return ShadowToast.getTextOfLatestToast();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no toast shown");
    }

    /** The message an AlertdialogStyle dialog shows. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.messageView)).getText().toString();
    }

    /** Runs the main looper like nextStarted until the condition holds (e.g. a screen's data shows). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("condition not reached");
    }

    /** The user logs in and opens the study list from the home screen; returns it once its list shows. */
    public static MyStudyMainActivity studyList(String site, String id, String password) throws Exception {
        backend().logins().reset();
        startProviders();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, site, id, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup().get();
        until(() -> ((TextView) home.findViewById(R.id.count)).getText().length() > 0);
        home.findViewById(R.id.btnItemTest).performClick();
        MyStudyMainActivity study = Robolectric.buildActivity(MyStudyMainActivity.class, nextStarted(home)).setup().get();
        until(() -> ((ListView) study.findViewById(R.id.listTestItem)).getAdapter() != null);
        return study;
    }

    /** The state button of the item with this name on the study list as it shows now, or null. */
    public static Button itemButton(Activity study, String name) {
        ListView list = study.findViewById(R.id.listTestItem);
        if (list.getAdapter() == null) {
            return null;
        }
        shadowOf(list).populateItems();
        for (int row = 0; row < list.getChildCount(); row++) {
            ViewGroup items = list.getChildAt(row).findViewById(R.id.layoutTestListItem);
            for (int i = 0; i < items.getChildCount(); i++) {
                if (((TextView) items.getChildAt(i).findViewById(R.id.textTestItemTitle)).getText().toString().equals(name)) {
                    return items.getChildAt(i).findViewById(R.id.btnTestItemState);
                }
            }
        }
        return null;
    }

    /** The user types site, id and password on the login screen and presses the login button. */
    public static void logIn(Activity login, String site, String id, String password) {
        ((TextView) login.findViewById(R.id.editSite)).setText(site);
        ((TextView) login.findViewById(R.id.editId)).setText(id);
        ((TextView) login.findViewById(R.id.editPw)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** The user answers TedPermission's request: allows what it asks for. */
    public static void grantRequested(Intent ask) {
        TedPermissionActivity dialog = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        print(dialog, "asks " + Arrays.toString(request.requestedPermissions));
        shadowOf(dialog.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Google's push service sends an older GCM message (URL-encoded "msg") to the app's receiver,
     * then the system runs the jobs enqueued (Robolectric's JobScheduler keeps the job, not its
     * work, so the message is handed to the job's service). Returns the Intent the job started.
     */
    public static Intent deliverGcm(String msg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh process: JobIntentService keeps its enqueuer (with an earlier test's JobScheduler) statically
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("msg", URLEncoder.encode(msg, "UTF-8"));
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");   // the sender holds it
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            Class<? extends Service> service = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            work.invoke(Robolectric.buildService(service).create().get(), push);
            jobs.cancel(job.getId());
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The device's ViewAnimator (ViewFlipper), for every test (src/test/resources/robolectric.properties):
     * Robolectric's own shadow keeps a displayed child of its own that removeAllViews() leaves as it
     * was, where the platform goes back to the first child; this one implements nothing, so the
     * platform's code runs.
     */
    @Implements(ViewAnimator.class)
    public static class DeviceViewAnimator extends ShadowViewGroup {
    }

    private static boolean namesLookedUp;

    /** Starts the stand-in backend (once per run); the build made its hosts file and certificates. */
    public static Backend backend() throws IOException {
        lookUpHostNames();
        return Backend.startOnce(Paths.get("target/stub"));
    }

    /**
     * The device looks host names up whether or not the thread was interrupted (ActivityETSSos
     * interrupts the threads of its end of study and end of review as soon as they start); the
     * JVM's hosts-file lookup fails on an interrupted thread. So every name of the hosts file is
     * looked up once, and the JVM keeps the addresses (-Dsun.net.inetaddr.ttl=-1, pom.xml).
     */
    private static synchronized void lookUpHostNames() throws IOException {
        if (!namesLookedUp) {
            for (String line : Files.readAllLines(Paths.get("target/stub/hosts"))) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 1 && !fields[0].startsWith("#")) {
                    InetAddress.getAllByName(fields[1]);
                }
            }
            namesLookedUp = true;
        }
    }

    /** Starts the app and goes through the permission step; returns the intent of the next screen. */
    public static Intent launch() throws InterruptedException, IOException {
        backend();
        startProviders();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        print(intro, "");
        Intent next = nextStarted(intro);
        while (next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
            grantRequested(next);
            next = nextStarted(intro);
        }
        return next;
    }

    /** Prints the screen's name and the texts it shows. */
    public static void print(Activity activity, String note) {
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + note + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append(" | ").append(text);
            } else if (hint != null) {
                out.append(" | (").append(hint).append(')');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Intent next = launch();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        print(screen, "");
    }
}
