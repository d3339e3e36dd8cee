package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.cyvanix.house.ui.activity.LoginActivity;
import com.cyvanix.house.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the job tests: the backend stand-in runs in-process, reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Resetting before every test means one test's orders and edits do not leak into the next.
        backend.reset();
        // xUtils keeps the first Application in a static field; Robolectric makes one per test
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        // Robolectric builds a new Application for every test, so without this xUtils would keep
        // working against the first test's Application.
        app.set(null, RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Idles the main looper (where xUtils posts its callbacks) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, because the work being waited on runs on real
        // threads and not on the paused looper clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives work on other threads time to finish and post its result before
                // the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever was posted alongside the result that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStart(final Activity activity) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the same start is never handed
        // out twice. The array carries it out of the lambda.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A user's tap: xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before. */
    protected static void click(Activity activity, int id) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Zeroing the last click time puts every call more than 300 ms after the one before,
            // so back-to-back taps in one test are all delivered.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts (past LoginActivity's permission request), which must be this one. */
    protected static Intent next(Activity activity, Class<?> screen) {
        // Starts that have no component, such as the permission request, are skipped until a
        // screen is started.
        Intent intent = waitForStart(activity);
        while (intent.getComponent() == null) intent = waitForStart(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, mobile);
        type(login, R.id.login_password, password);
        click(login, R.id.login_rl_login);
        next(login, MainActivity.class);
    }

    /** A small picture, as the gallery or the cropper would leave it. */
    protected static File jpeg(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // An 8x8 bitmap at quality 90 is enough for the file to decode as a JPEG while staying
        // tiny.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
