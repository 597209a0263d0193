/*
 * Checks three things MainActivity does for a logged-in user: push registration and incoming push
 * broadcasts, the location upload after login, and the back-to-exit rule. Push messages are sent
 * as broadcasts to the app's own package. The main looper is then idled so the app's code runs
 * before the asserts. LocationClient reads system properties when start() runs, so the location
 * test sets them before login and clears them in finally.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.calraria.yndj.common.LocationProvider;
import com.calraria.yndj.act.LoginActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.server.BackendServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: push registration and messages (J37), location (J38), update check and back to exit. */
public class PushLocationExitTest extends AppTestCase {

    @Test
    public void j37PushTokenReachesServerAndMessagesRaiseTheNewMessageDot() {
        BackendServer.User u = loggedIn();
        MainActivity main = UserCenterJobsTest.userTab();
        idleUntil("push token on the server", () -> {
            synchronized (server) {
                return u.pushToken != null;
            }
        });
        synchronized (server) {
            // The push account the app registers is the user id in text form.
            assertEquals(String.valueOf(u.userId), u.pushAccount);
        }
        View dot = main.findViewById(R.id.new_message_tag);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // A pass-through text message, as the push service delivers it to the app's package.
        Application app = RuntimeEnvironment.getApplication();
        UserProfile profile = UserProfile.getInstance(app);
        // Addressed to the app's package like a real delivery. The looper idle that follows lets
        // the receiving code run before the flag and the dot are read.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "订单1：您的订单已被接单")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"orderId\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.haveNewMessage(false));
        assertEquals(View.VISIBLE, dot.getVisibility());

        // A notification the push service showed does the same.
        profile.setHaveNewMessage(false);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFACTION_SHOWED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.haveNewMessage(false));
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void j38LocationAfterLoginLandsInProfileAndOnServer() throws Exception {
        System.setProperty(LocationClient.PROP_LAT, "23.12911");
        System.setProperty(LocationClient.PROP_LON, "113.264385");
        System.setProperty(LocationClient.PROP_CITY, "广州市");
        try {
            // A fresh account, so its latitude stays null until the app uploads a position.
            BackendServer.User u = server.createUser("13800000009", "secret9");
            // Without a session, MainActivity hands over to LoginActivity.
            LoginActivity login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
            type(login, R.id.ed_user_login_account, "13800000009");
            type(login, R.id.ed_user_login_pwd, "secret9");
            click(login, R.id.btn_login);
            next(login, MainActivity.class);
            // The fix is posted to the main looper and only then sent on, so the test waits on the
            // server's copy.
            idleUntil("location on the server", () -> {
                synchronized (server) {
                    return u.latitude != null;
                }
            });
            synchronized (server) {
                // Doubles need a tolerance; 1e-9 asks for the value parsed from the property.
                assertEquals(23.12911, u.latitude, 1e-9);
                assertEquals(113.264385, u.longitude, 1e-9);
            }
            AppProfile p = AppProfile.getInstance(login);
            assertEquals("广州市", p.getDangQianCityName());
            // The profile holds the position under two pairs of getters, and both pairs must carry
            // the fix.
            assertEquals("23.12911", p.getLatitude());
            assertEquals("23.12911", p.getLat());
            assertEquals("113.264385", p.getLongitude());
            assertEquals("113.264385", p.getLon());

            // A later fix that fails, as the SDK reports one (no city, no position), keeps the good one.
            java.lang.reflect.Constructor<BDLocation> failed = BDLocation.class.getDeclaredConstructor(
                    int.class, double.class, double.class, String.class);
            failed.setAccessible(true);
            // Calling the listener directly tests only the fix handling, without going through
            // start().
            new LocationProvider(login).myListener.onReceiveLocation(
                    failed.newInstance(BDLocation.TypeNetWorkException, Double.MIN_VALUE, Double.MIN_VALUE, null));
            assertEquals("广州市", p.getDangQianCityName());
            assertEquals("23.12911", p.getLat());
            assertEquals("113.264385", p.getLon());
        } finally {
            System.clearProperty(LocationClient.PROP_LAT);
            System.clearProperty(LocationClient.PROP_LON);
            System.clearProperty(LocationClient.PROP_CITY);
        }
    }

    @Test
    public void mainFindsNoUpdateAndExitsOnlyOnSecondBackWithinTime() throws Exception {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The update check finds nothing: no dialog but the home tab's loading one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d.toString(), d instanceof ProgressDialog);
        }

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Too late: warns again.
        Thread.sleep(1600);
        // Resetting the toast record makes the next check see a freshly shown warning, not the
        // first one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // In time: exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
