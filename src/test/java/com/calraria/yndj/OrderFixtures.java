/*
 * Shared setup for the order tests. It stores a logged-in user with a city and coordinates in the
 * app profile, calls the test backend over HTTP with query parameters as the app's requests do,
 * and reads the backend's records back under its lock. The remaining helpers drive Robolectric
 * screens: they wait for the home screen's city, return a started screen's result to its caller,
 * lay a list out to fetch one row, and check that a countdown halts once its screen is destroyed.
 * home() waits for the city that returningUser() stores, so a test must call returningUser()
 * first.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** Helpers shared by the booking, payment and order job tests (issue 6). */
public abstract class OrderFixtures extends AppTestCase {

    /**
     * Coordinate pairs for returningUser() and for address(); they are strings because the profile
     * setters and the query parameters take text.
     */
    static final String SZ_LAT = "22.543099", SZ_LON = "114.057868", GZ_LAT = "23.12911", GZ_LON = "113.264385";

    /** A returning user: saved login, and the city the first login's location fix stored. */
    protected BackendServer.User returningUser() {
        BackendServer.User u = loggedIn();
        AppProfile p = AppProfile.getInstance(RuntimeEnvironment.getApplication());
        // This is the same city text that home() later waits for on the home screen, so the two
        // must stay equal.
        p.setDangQianCityName("深圳市");
        p.setLat(SZ_LAT);
        p.setLon(SZ_LON);
        return u;
    }

    /** Calls the server the way the app's requests do (query parameters), as another side would. */
    protected JsonObject call(String action, Object... keyValues) {
        StringBuilder q = new StringBuilder();
        // keyValues alternate key and value and must come in pairs, since an odd count reads past
        // the array's end; for example call("a", "x", 1, "y", "b c") requests /a?x=1&y=b+c, with
        // only the values URL-encoded.
        for (int i = 0; i < keyValues.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), StandardCharsets.UTF_8));
        }
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/" + action + q).openStream()) {
            JsonObject r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any reply whose code is not 1 fails the test with the whole reply as the message, so
            // callers only ever receive successful replies.
            assertEquals(r.toString(), 1, r.get("code").getAsInt());
            return r;
        } catch (java.io.IOException e) {
            // Wrapping I/O errors in an AssertionError fails the test without making every caller
            // declare a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Adds an address as the address screens do (the server derives its city); returns its id. */
    protected int address(BackendServer.User u, String name, String lat, String lon, int isDefault) {
        call("increaseAddress", "name", name, "phone", "13911112222", "street", name + "路", "address", "1号",
                "userId", u.userId, "isDefault", isDefault, "latitude", lat, "longitude", lon);
        // The reply does not carry the new id, so it is read from the backend as the highest id
        // among this user's addresses, under the same lock as the other readers; getAsInt() throws
        // if the user has no address.
        synchronized (server) {
            return server.addresses.values().stream().filter(a -> a.userId == u.userId)
                    .mapToInt(a -> a.addressId).max().getAsInt();
        }
    }

    /** Places an order with a system-assigned consultant, as the booking screen does; returns its id. */
    protected int order(BackendServer.User u, int addressId, int serviceId, int level, String time) {
        // The order id comes from the reply's orderId field; cityId 1 and money 0 are sent exactly
        // as given.
        return call("newOrderPreservation2", "serviceId", serviceId, "addressId", addressId, "serviceTime", time,
                "orderType", 1, "orderLevel", level, "cityId", 1, "money", 0, "userId", u.userId)
                .get("orderId").getAsInt();
    }

    protected BackendServer.Order serverOrder(int orderId) {
        // Reads under the server lock, like address().
        synchronized (server) {
            return server.orders.get(orderId);
        }
    }

    /** The home screen of a returning user, once it shows its city. */
    protected MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait only succeeds if returningUser() stored this city beforehand.
        idleUntil("city shown", () -> "深圳市".equals(text(main, R.id.tv_city)));
        return main;
    }

    /**
     * Taps the view that opens a result-returning screen, builds that screen from the started
     * intent, lets {@code act} use it, and hands its result back as the system would.
     */
    protected <T extends Activity> T pick(Activity from, int viewId, Class<T> screen, Consumer<T> act) {
        click(from, viewId);
        // A started screen is recorded both as a start-for-result and as a plain start; the second
        // read drains that plain entry so a later next() does not mistake it for a new screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        // The test fails if the tap opened a different screen than expected.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T picked = Robolectric.buildActivity(screen, started.intent).setup().get();
        act.accept(picked);
        // Runs work that act posted, such as setting the result or finishing, before the result
        // code is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the picked screen's result code and data to the caller's onActivityResult.
        shadowOf(from).receiveResult(started.intent, shadowOf(picked).getResultCode(),
                shadowOf(picked).getResultIntent());
        // Lets work triggered by the delivered result run before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    /** Lays out a list as the screen would and returns the row view showing the adapter item. */
    protected static View row(ListView list, int position) {
        // A fixed 1080 by 20000 pixel frame leaves room for many rows to be laid out. getChildAt
        // counts from the first visible row, so position 3 with first visible 0 gives child 3, and
        // a row outside the laid-out range gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Destroys the screen, as leaving it does, and checks that its countdown in textId stops with it. */
    protected static void assertCountdownStopsWhenLeft(ActivityController<? extends Activity> screen, int textId) {
        // Runs the same lifecycle order as leaving the screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The text is captured only after the work posted by destroy has run.
        String left = text(screen.get(), textId);
        try {
            // Waits 1.5 s of wall time, longer than one countdown second, then runs any posted
            // work; a countdown that was still ticking would have changed the text by then.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("countdown stopped", left, text(screen.get(), textId));
    }

    protected static String today(int offset) {
        // Returns the offset-th entry of TimeUtil.getDay(), which order times use as their date
        // part.
        return com.calraria.yndj.utils.TimeUtil.getDay().get(offset);
    }
}
