/*
 * Covers the home screen, switching city, and the service project screen. homeInGuangzhou saves a
 * login and a stored location fix, then builds the home screen and waits for its city name. Tiles
 * are tapped until they open a screen, because they do nothing until the services list arrives.
 * The server's seed JSON and order map are changed directly while holding its monitor to set up
 * the cases, and one test reads the user profile's observer list by reflection to check that a
 * destroyed screen leaves no observer behind. The row and drawableRes helpers are shared with the
 * consultant tests.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.calraria.yndj.act.CityActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.ProjectInformationActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.server.BackendServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5, home side: J5 home tab, J6 switching city, J7 a service project. */
public class HomeJobsTest extends AppTestCase {

    /** A returning user (saved login) whose last location fix, in 广州, is stored; no new login. */
    private MainActivity homeInGuangzhou() {
        // Both coordinate pairs are stored, so the returning user's location is known without a
        // new fix.
        loggedIn();
        AppProfile p = AppProfile.getInstance(RuntimeEnvironment.getApplication());
        p.setDangQianCityName("广州市");
        p.setLatitude("23.1291");
        p.setLongitude("113.2644");
        p.setLat("23.1291");
        p.setLon("113.2644");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("city shown", () -> "广州市".equals(text(main, R.id.tv_city)));
        return main;
    }

    /** Taps a home tile (they answer once the services have loaded) and returns the opened service. */
    private static Intent openedService(Activity main, int tile) {
        // A one-element array lets the polling lambda hand the started intent back out.
        Intent[] started = new Intent[1];
        idleUntil("tile opens a project", () -> {
            // Taps again on every poll, because a tap before the services load starts nothing.
            main.findViewById(tile).performClick();
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        assertEquals(ProjectInformationActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Builds a fresh row view with no recycled view, so each call reflects the adapter's current
     * data for that position.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static int drawableRes(ImageView v) {
        // Reports which drawable resource the image was created from, so icons can be compared by
        // resource id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j5_returningUserHomeTab() {
        MainActivity main = homeInGuangzhou();
        AppProfile p = AppProfile.getInstance(main);
        // City id 2 and the district list are stored on the profile from the home screen's
        // requests.
        assertEquals(2, p.getCityID());
        assertEquals("广州市", p.getJuLiCityName());
        assertTrue(p.getArea().contains("天河区"));

        // The five tiles open the server's services in the order 开奶 催奶 追奶 回奶 乳腺.
        int[] tiles = {R.id.img_project_kainai, R.id.img_project_cuinai, R.id.img_project_zhuinai,
                R.id.img_project_huinai, R.id.img_project_ruxian};
        List<Integer> opened = new ArrayList<Integer>();
        for (int t : tiles) {
            // Each tile's intent carries its service id under "type".
            opened.add(openedService(main, t).getIntExtra("type", 0));
        }
        List<Integer> seeded = new ArrayList<Integer>();
        // The tiles must follow the order of the seed's services array.
        server.seed.getAsJsonArray("services").forEach(s -> seeded.add(s.getAsJsonObject().get("serviceId").getAsInt()));
        assertEquals(seeded, opened);

        // The carousel holds the three pictures and turns a page every 3 s.
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals(0, ads.getCurrentItem());
        // Advancing the clock 3.1 s goes just past one 3 s interval, so exactly one page turn has
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, ads.getCurrentItem());

        // A shown push notification lights the message dot.
        ImageView dot = (ImageView) main.findViewById(R.id.img_message);
        assertEquals(R.drawable.icon_chat_nor, drawableRes(dot));
        // The broadcast uses the push library's feedback action with the notification-shown type,
        // the event that marks an unread message.
        main.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(main.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFACTION_SHOWED));
        idleUntil("dot lit", () -> drawableRes(dot) == R.drawable.icon_chat_prompt);

        // Restarted with the flag already set, the dot is lit as soon as the services arrive.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView dot2 = (ImageView) again.findViewById(R.id.img_message);
        idleUntil("dot lit on start", () -> drawableRes(dot2) == R.drawable.icon_chat_prompt);
    }

    @Test
    public void leavingTheHomeTabBeforeItLoadsLeavesNothingBehind() throws Exception {
        loggedIn();
        // The profile's private observerList is read by reflection so its size can be compared
        // before and after.
        java.lang.reflect.Field f = UserProfile.class.getDeclaredField("observerList");
        f.setAccessible(true);
        List<?> observers = (List<?>) f.get(UserProfile.getInstance(RuntimeEnvironment.getApplication()));
        int before = observers.size();
        // The server answers only once the screen is gone: the replies find no page.
        synchronized (server) {
            // Holding the server's monitor keeps it from answering while the screen is built and
            // destroyed, so every reply arrives after destroy.
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        settle();
        // The count must be back to its starting value, so the destroyed screen has unregistered
        // any observer it added.
        assertEquals(before, observers.size());
    }

    @Test
    public void j6_switchCity() {
        MainActivity main = homeInGuangzhou();
        main.findViewById(R.id.ly_city).performClick();
        Intent toCity = shadowOf(main).getNextStartedActivityForResult().intent;
        CityActivity city = Robolectric.buildActivity(CityActivity.class, toCity).setup().get();
        ListView list = (ListView) city.findViewById(R.id.lv_city_listview);
        idleUntil("cities listed", () -> list.getAdapter() != null);
        // Cities appear in server order, and the header shows the located city.
        assertEquals(Arrays.asList("深圳市", "广州市"), rows(list, R.id.tv_city_name));
        assertEquals("广州市", text(city, R.id.tv_city_name));
        // The current city (广州, id 2) carries the mark.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rb_choice_city).getVisibility());
        // The mark follows the current city id (2, shown in row 1), not the row position.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.rb_choice_city).getVisibility());

        // Picking another city restarts the home tab there.
        list.performItemClick(row(list, 0), 0, 0);
        // Picking a different city starts a new home screen instead of returning a result.
        Intent restart = shadowOf(city).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity shenzhen = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idleUntil("home reloaded", () -> "深圳市".equals(text(shenzhen, R.id.tv_city)));
        AppProfile p = AppProfile.getInstance(main);
        assertEquals(1, p.getCityID());
        assertTrue(p.getArea().contains("福田区"));
        // After the switch, the profile holds city id 1, its districts and its name as the home
        // name.
        assertEquals("深圳市", p.getHomeName());

        // Picking the city already shown just hands its name back to the home tab.
        shenzhen.findViewById(R.id.ly_city).performClick();
        Intent toCity2 = shadowOf(shenzhen).getNextStartedActivityForResult().intent;
        CityActivity city2 = Robolectric.buildActivity(CityActivity.class, toCity2).setup().get();
        ListView list2 = (ListView) city2.findViewById(R.id.lv_city_listview);
        idleUntil("cities listed", () -> list2.getAdapter() != null);
        list2.performItemClick(row(list2, 0), 0, 0);
        // Picking the city already shown finishes the picker with RESULT_OK, and the result is
        // passed back to the home screen by hand.
        assertTrue(city2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city2).getResultCode());
        shadowOf(shenzhen).receiveResult(toCity2, Activity.RESULT_OK, shadowOf(city2).getResultIntent());
        assertEquals("深圳市", text(shenzhen, R.id.tv_city));

        // Tapping the located city (广州) goes back to it.
        shenzhen.findViewById(R.id.ly_city).performClick();
        CityActivity city3 = Robolectric.buildActivity(CityActivity.class,
                shadowOf(shenzhen).getNextStartedActivityForResult().intent).setup().get();
        idleUntil("located city shown", () -> "广州市".equals(text(city3, R.id.tv_city_name)));
        // The header holds the located city, and tapping it starts a home screen there, which sets
        // city id 2 again.
        click(city3, R.id.tv_city_name);
        MainActivity back = Robolectric.buildActivity(MainActivity.class,
                shadowOf(city3).getNextStartedActivity()).setup().get();
        idleUntil("home back in 广州", () -> "广州市".equals(text(back, R.id.tv_city)));
        assertEquals(2, p.getCityID());
    }

    @Test
    public void j7_serviceProject() {
        MainActivity main = homeInGuangzhou();
        // Two earlier customers had 催奶 (service 2).
        synchronized (server) {
            for (int i = 1; i <= 2; i++) {
                BackendServer.Order o = new BackendServer.Order();
                // Ids from 901 up are used for these orders; the service screen counts orders per
                // service, giving "2人做过".
                o.orderId = 900 + i;
                o.serviceId = 2;
                server.orders.put(o.orderId, o);
            }
        }
        ProjectInformationActivity info = Robolectric.buildActivity(ProjectInformationActivity.class,
                openedService(main, R.id.img_project_cuinai)).setup().get();
        idleUntil("project shown", () -> "催奶".equals(text(info, R.id.tv_service_name)));
        ImageView picture = info.findViewById(R.id.img_informention);
        // The picture starts as the icon_fresh placeholder and is replaced once the service's
        // image has loaded.
        idleUntil("the service's picture", () -> drawableRes(picture) != R.drawable.icon_fresh);
        assertEquals("90分钟", text(info, R.id.tv_time));
        assertEquals("首席技师 : 368", text(info, R.id.tv_chief_price));
        assertEquals("资深技师 : 268", text(info, R.id.tv_senior_price));
        assertEquals("2人做过", text(info, R.id.tv_service_number));
        // Opening the project stores its service id in the profile.
        assertEquals(2, AppProfile.getInstance(info).getServiceID());

        // The introduction and the notice open one at a time, without the server's trailing marker.
        View intro = info.findViewById(R.id.tv_introduces1), notice = info.findViewById(R.id.tv_introduces2);
        click(info, R.id.tv_content);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertTrue(text(info, R.id.tv_introduces1).startsWith("针对奶水不足"));
        // The server's texts end with a marker that the screen trims off before showing them.
        assertFalse(text(info, R.id.tv_introduces1).contains("trims"));
        click(info, R.id.tv_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Opening one section closes the other.
        assertEquals(View.GONE, intro.getVisibility());
        assertTrue(text(info, R.id.tv_introduces2).contains("15分钟内完成支付"));
        assertFalse(text(info, R.id.tv_introduces2).contains("trims"));
        // A second tap closes the open section.
        click(info, R.id.tv_notice);
        assertEquals(View.GONE, notice.getVisibility());
        click(info, R.id.tv_content);
        click(info, R.id.tv_content);
        assertEquals(View.GONE, intro.getVisibility());
    }

    @Test
    public void aServiceWithTextsShorterThanTheTrimmedEndStillOpens() {
        MainActivity main = homeInGuangzhou();
        synchronized (server) {
            // These texts are shorter than the trimmed ending, so the screen has to handle a
            // string too short to trim and still stay open.
            server.seed.addProperty("xdInfo", "<p>须知</p>");
            server.seed.getAsJsonArray("services").get(1).getAsJsonObject().addProperty("description", "<p>催奶</p>");
        }
        ProjectInformationActivity info = Robolectric.buildActivity(ProjectInformationActivity.class,
                openedService(main, R.id.img_project_cuinai)).setup().get();
        idleUntil("project shown", () -> "催奶".equals(text(info, R.id.tv_service_name)));
        assertFalse(info.isFinishing());
    }
}
