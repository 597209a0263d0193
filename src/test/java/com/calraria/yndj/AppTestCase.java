/*
 * Gives every app test a fresh in-process backend, plus helpers that drive Robolectric activities
 * the way a user would. Before each test the app's singletons are cleared by reflection, and a
 * BackendServer starts on a free port whose URL is published through the API system property.
 * After each test the server stops and the state is cleared again. The helpers type text, click
 * once pending requests settle, wait on the main looper for toasts or conditions, and follow
 * started intents into the next activity.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.yndj.api.API;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.push.PushManager;
import com.calraria.yndj.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the backend replacement runs in-process on a free port and the app is
 * pointed at it; the app's singletons start fresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        // Port 0 asks for a free port; getPort reports the one chosen.
        server = new BackendServer(0);
        startBackend();
    }

    /** Starts the backend replacement (again, after a stop: on a new port) and points the app at it. */
    protected void startBackend() throws Exception {
        server.start();
        // Set after start() because the port is read from the running server.
        System.setProperty(API.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty(API.SERVER_PROPERTY);
        resetSingletons();
    }

    /**
     * Nulls every static field whose type is its own class, so no instance lives on from one test
     * into the next.
     */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AppProfile.class, UserProfile.class, PushManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (requests finish on worker threads). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // A ten-second budget; each pass idles the looper, checks the condition and sleeps 10 ms
        // so worker threads can post replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that already holds never fails even past
            // the deadline.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no request is in flight and every reply has been handled. */
    protected static void settle() {
        ThreadPoolExecutor pool;
        try {
            // Reads HttpEngine's private executor to see whether any request is running or queued.
            Field f = HttpEngine.class.getDeclaredField("executor");
            f.setAccessible(true);
            pool = (ThreadPoolExecutor) f.get(HttpEngine.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // All three must hold: a finished request may still have its reply posted but not yet run
        // on the main looper.
        idleUntil("requests done", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static void waitForToast(String text) {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text each row of the list shows in the given view (headers and footers left out). */
    protected static List<String> rows(ListView lv, int textId) {
        List<String> out = new ArrayList<String>();
        // Skips header and footer positions, which the adapter counts among its rows.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(text(lv.getAdapter().getView(i, null, lv), textId));
        }
        return out;
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Taps a view once the screen has finished loading, as a user would. */
    protected static void click(Activity a, int id) {
        // Settling first means the tap lands on a screen that has handled its load replies.
        settle();
        View v = a.findViewById(id);
        v.performClick();
        // Runs whatever work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and checks the warning the screen shows. */
    protected static void clickWarns(Activity a, int id, String warning) {
        click(a, id);
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the activity to start another one, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] started = new Intent[1];
        idleUntil(expected.getSimpleName() + " started",
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        // Built from the started intent so that its extras reach the new activity.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** A registered user with a saved login, as after J1. */
    protected BackendServer.User loggedIn() {
        // Stores the id, account and login flag directly, skipping the login screen.
        BackendServer.User u = server.createUser("13800000001", "secret1");
        AppProfile p = AppProfile.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        p.setUserID(u.userId);
        p.setLoginAccount(u.mobileNo);
        p.setIsLogin(true);
        return u;
    }
}
