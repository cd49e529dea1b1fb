package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelmeRa.UCat.IntroActivity;
import com.PelmeRa.UCat.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import backend.Backend;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the device: Robolectric hosts the app. Its start (the README's start command)
 * starts the stand-in backend, launches IntroActivity, answers the permission requests as a user who allows them, and prints
 * each screen it reaches. Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The device creates the app's content providers at start; Robolectric leaves that to its host. */
    public static void startProviders() {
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

    /** Starts the stand-in backend (once per run); the build made its hosts file and certificates. */
    public static Backend backend() throws IOException {
        return Backend.startOnce(Paths.get("target/stub"));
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
