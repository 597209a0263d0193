/*
 * Covers the consultant screens: the consultants tab on the home screen with its area, sort and
 * level menus, the details screen with its services, reviews and data tabs, favouriting, and the
 * favourites list. Tests either build the home screen through home(), which logs a user in and
 * stores a city and location, or open a details screen directly through details(), which logs in
 * only when no user is stored yet, so a test can go through both and keep the same user. Reviews
 * and favourites are written straight into the backend's collections while holding its monitor.
 * Lists are compared by all of their row texts in order, so both filtering and sorting are
 * checked.
 */
package com.calraria.yndj;

import static com.calraria.yndj.HomeJobsTest.drawableRes;
import static com.calraria.yndj.HomeJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.calraria.yndj.act.CRBookingActivity;
import com.calraria.yndj.act.CollectionActivity;
import com.calraria.yndj.act.DetailsActivity;
import com.calraria.yndj.act.ImgEnlargeActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.ProjectInformationActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 5, consultant side: J15 list, J16-J19 details and its tabs, J20 favourite, J21 favourites list. */
public class ConsultantJobsTest extends AppTestCase {

    /**
     * The logged-in server user, kept so tests can read its favourites set directly; it is set by
     * home() or by the first details() call.
     */
    private BackendServer.User user;

    /** A returning user in 深圳 on the home tab, once the city and its districts have loaded. */
    private MainActivity home() {
        // The city name and coordinates are stored before the home screen is built, so its first
        // requests use the 深圳 location.
        user = loggedIn();
        AppProfile p = AppProfile.getInstance(RuntimeEnvironment.getApplication());
        p.setDangQianCityName("深圳市");
        p.setLat("22.543099");
        p.setLon("114.057868");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shown city name is the sign that the home screen has finished its first load.
        idleUntil("city shown", () -> "深圳市".equals(text(main, R.id.tv_city)));
        return main;
    }

    private static void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
    }

    /**
     * Waits until the adapter exists and the texts of all rows equal the expected list exactly;
     * passing no names waits for an empty list.
     */
    private static void waitRows(ListView lv, int textId, String... expected) {
        List<String> want = Arrays.asList(expected);
        // Re-evaluated on every idle pass, so the list's contents may change asynchronously, for
        // example after a sort request.
        idleUntil("rows " + want, () -> lv.getAdapter() != null && rows(lv, textId).equals(want));
    }

    /**
     * Each filter menu must appear when its header is tapped and close once an item is chosen;
     * both states are asserted around the item click.
     */
    private static void pick(Activity a, int header, int menu, int position) {
        click(a, header);
        ListView m = (ListView) a.findViewById(menu);
        assertEquals(View.VISIBLE, m.getVisibility());
        m.performItemClick(row(m, position), position, position);
        assertEquals(View.GONE, m.getVisibility());
    }

    private DetailsActivity details(int gdId) {
        // A user is created only when none exists, so a test that already called home() keeps the
        // same account.
        if (user == null) {
            user = loggedIn();
        }
        // The consultant is chosen only through the "gdid" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("gdid", gdId);
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, i).setup().get();
        // The header name is filled once the details request has answered.
        idleUntil("header", () -> text(d, R.id.gd_name).length() > 0);
        return d;
    }

    private BackendServer.Review review(int gdId, int rating, String textOf, String date) {
        BackendServer.Review v = new BackendServer.Review();
        v.gdId = gdId;
        v.rating = rating;
        // Every review in these tests carries the same masked user name, which the reviews tab
        // shows as it is.
        v.userName = "138****0009";
        v.reviewText = textOf;
        v.reviewSubmittedDate = date;
        // Holding the server's monitor keeps this insert from interleaving with a request being
        // handled.
        synchronized (server) {
            server.reviews.add(v);
        }
        return v;
    }

    @Test
    public void j15_consultantsTabFiltersAndSorts() {
        MainActivity main = home();
        // The reviews give gdId 3 five stars and gdId 2 four, which decides the order under 好评优先
        // below.
        review(3, 5, "很好", "2024-01-02 10:00:00");
        review(2, 4, "不错", "2024-01-03 10:00:00");
        tab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.lv_individual);
        // Nearest first (the user's city centre, no fix sent by a returning user).
        waitRows(list, R.id.tv_prolactind_name, "王丽娟", "李秀梅", "张敏", "陈静");
        // The nearest consultant has the highest service count and the chief level, shown with the
        // fixed labels "服务次数 : " and "服务特长 : ".
        View first = row(list, 0);
        assertEquals("首席", text(first, R.id.tv_prolactind_level));
        assertEquals("2.3km", text(first, R.id.tv_prolactind_distance));
        assertEquals("服务次数 : 126", text(first, R.id.tv_service_number));
        assertEquals("服务特长 : 国家高级催乳师，从业八年，擅长开奶和乳腺疏通。", text(first, R.id.tv_special_skill));
        // Row 2's fifth star is lit, which means that consultant's rating is five.
        assertEquals(R.drawable.star, drawableRes((ImageView) row(list, 2).findViewById(R.id.img_star5)));

        pick(main, R.id.ly_sort, R.id.lv_individual_menu2, 1);       // 好评优先
        // Sorted by rating, the five-star (gdId 3) and four-star (gdId 2) consultants come first,
        // followed by those without new reviews.
        waitRows(list, R.id.tv_prolactind_name, "张敏", "李秀梅", "王丽娟", "陈静");
        pick(main, R.id.ly_sort, R.id.lv_individual_menu2, 2);       // 服务次数最多
        waitRows(list, R.id.tv_prolactind_name, "陈静", "王丽娟", "张敏", "李秀梅");

        // The district menu holds 全部地区 then the city's districts from the home tab's request.
        ListView areas = (ListView) main.findViewById(R.id.lv_individual_menu1);
        // The area menu is filled from the districts the home tab already loaded; it sends no
        // request of its own.
        assertEquals(Arrays.asList("全部地区", "福田区", "罗湖区", "南山区", "宝安区", "龙岗区"),
                rows(areas, R.id.tv_filter_text));
        pick(main, R.id.ly_all_areas, R.id.lv_individual_menu1, 3);  // 南山区
        // Row 3 is 南山区, and only two consultants serve it.
        waitRows(list, R.id.tv_prolactind_name, "王丽娟", "张敏");
        pick(main, R.id.ly_screen, R.id.lv_individual_menu3, 1);     // 资深
        // The level filter combines with the area filter: 资深 within 南山区 leaves one consultant.
        waitRows(list, R.id.tv_prolactind_name, "张敏");
        pick(main, R.id.ly_all_areas, R.id.lv_individual_menu1, 0);  // 全部地区
        // Resetting the area to 全部地区 keeps the 资深 filter, so both senior consultants are listed.
        waitRows(list, R.id.tv_prolactind_name, "张敏", "李秀梅");

        list.performItemClick(row(list, 1), 1, 1);
        Intent toDetails = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        // Row 1 of this filtered list is the consultant with gdId 2, and a tap passes only her id
        // to the details screen.
        assertEquals(2, toDetails.getIntExtra("gdid", 0));

        // The booking screen's "去催乳师" reopens the app on this tab, with the stored districts.
        Intent toTab = new Intent(main, MainActivity.class).putExtra("type", 101);
        // Type 101 makes the new home screen open straight on the consultants list, using the
        // districts stored earlier instead of waiting for the home tab.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, toTab).setup().get();
        waitRows((ListView) again.findViewById(R.id.lv_individual), R.id.tv_prolactind_name,
                "王丽娟", "李秀梅", "张敏", "陈静");
    }

    @Test
    public void j16_detailsHeader() {
        DetailsActivity d = details(1);
        assertEquals("王丽娟", text(d, R.id.gd_name));
        assertEquals("126单", text(d, R.id.tv_number));
        assertEquals("首席", text(d, R.id.tv_gdgrade));
        assertEquals("2.3km", text(d, R.id.tv_distance));
        // The favourite icon comes as a pair of views, and exactly one of them is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_no_collection).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.img_collection).getVisibility());
    }

    @Test
    public void refusalsShowTheServersMessage() {
        // An unknown consultant.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("gdid", 99);
        // An unknown gdid is answered with the server's own message as a toast.
        Robolectric.buildActivity(DetailsActivity.class, i).setup();
        waitForToast("催乳师不存在");
        // The tab fragments send their own requests for the same id, and settle lets those
        // refusals finish before the next screen starts.
        settle(); // the tabs' own requests are refused too
        // An unknown service project.
        Intent p = new Intent(RuntimeEnvironment.getApplication(), ProjectInformationActivity.class).putExtra("type", 99);
        ProjectInformationActivity project = Robolectric.buildActivity(ProjectInformationActivity.class, p).setup().get();
        waitForToast("服务项目不存在");
        // With no project loaded, the booking button must start nothing.
        click(project, R.id.btn_booking); // nothing to book yet
        assertNull(shadowOf(project).getNextStartedActivity());
        // A saved login the server no longer knows: favouriting is refused and the icon stays.
        DetailsActivity d = details(1);
        synchronized (server) {
            // Clearing the server's users keeps the saved login on the device but makes the server
            // reject it.
            server.users.clear();
        }
        click(d, R.id.img_no_collection);
        waitForToast("用户不存在，请重新登录");
        // A refused favourite must not change the icon.
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_no_collection).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.img_collection).getVisibility());
    }

    @Test
    public void j17_servicesTabAndBooking() {
        DetailsActivity d = details(2);
        ListView list = (ListView) d.findViewById(R.id.lv_service_project);
        waitRows(list, R.id.tv_service_name, "开奶", "催奶", "追奶");
        // Prices are shown as doubles with one decimal place, and durations in minutes.
        assertEquals("268.0元", text(row(list, 1), R.id.tv_service_money));
        assertEquals("90分钟", text(row(list, 1), R.id.tv_service_time));

        // Submitting with no service chosen must warn and start nothing.
        clickWarns(d, R.id.btn_submit, "请选择服务项目");
        row(list, 1).findViewById(R.id.radio).performClick();
        // Checking a row's radio sets the footer total to that service's price.
        assertEquals("268.0元", text(d, R.id.tv_details_total));
        click(d, R.id.btn_submit);
        Intent booking = shadowOf(d).getNextStartedActivity();
        assertEquals(CRBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(2, booking.getIntExtra("gdid", 0));
        assertEquals(2, booking.getIntExtra("serviceid", 0));
        assertEquals(268.0, booking.getDoubleExtra("money", 0), 0);
        // The booking intent carries the service's level (1 for this service) along with its id,
        // price and names, so the booking screen needs no further lookup.
        assertEquals(1, booking.getIntExtra("level", 0));
        assertEquals("催奶", booking.getStringExtra("servicename"));
        assertEquals("李秀梅", booking.getStringExtra("name"));
    }

    @Test
    public void j18_reviewsTab() {
        DetailsActivity d = details(2);
        click(d, R.id.tv_guid2);
        // gdId 2 has no reviews at this point, so its reviews tab shows a toast instead of rows.
        waitForToast("暂无评价");

        review(1, 4, "手法专业，奶很快就通了", "2024-03-01 09:30:00");
        DetailsActivity d1 = details(1);
        click(d1, R.id.tv_guid2);
        ListView list = (ListView) d1.findViewById(R.id.lv_evaluate);
        waitRows(list, R.id.tv_evaluate_content, "手法专业，奶很快就通了");
        View r = row(list, 0);
        assertEquals("138****0009", text(r, R.id.evaluate_name));
        assertEquals("2024-03-01 09:30:00", text(r, R.id.evaluate_time));
        // A four-star rating lights stars one to four, so star four is lit and star five is off.
        assertEquals(R.drawable.star, drawableRes((ImageView) r.findViewById(R.id.img_star_four)));
        assertEquals(R.drawable.staroff, drawableRes((ImageView) r.findViewById(R.id.img_star_five)));
    }

    @Test
    public void j19_dataTabAndCertificate() {
        DetailsActivity d = details(1);
        click(d, R.id.tv_guid3);
        // The service range is the consultant's district names joined with a comma.
        idleUntil("areas", () -> "福田区,南山区".equals(text(d, R.id.tv_range)));
        assertEquals("国家高级催乳师，从业八年，擅长开奶和乳腺疏通。", text(d, R.id.tv_specialty).trim());
        // The pager drops the tab's view and makes it again, as it does for a page beyond its limit.
        FragmentManager fm = d.getSupportFragmentManager();
        // FragmentPagerAdapter tags its fragments as "android:switcher:" + pager id + ":" +
        // position, so position 2 is the data tab.
        Fragment data = fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        // Detaching and reattaching destroys the fragment's view and makes it again while keeping
        // the fragment, so the range below must be filled again without a new request.
        fm.beginTransaction().detach(data).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(data).commit();
        fm.executePendingTransactions();
        assertEquals("福田区,南山区", text(d, R.id.tv_range));
        GridView grid = (GridView) d.findViewById(R.id.gd_gridView);
        // The certificate grid holds two images; tapping index 1 opens the second at full size.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ImgEnlargeActivity big = next(d, ImgEnlargeActivity.class);
        assertTrue(big.getIntent().getStringExtra("imgurl").endsWith("qc1_2.png"));
        // Tapping the enlarged image closes it.
        click(big, R.id.img_enlarge);
        assertTrue(big.isFinishing());
    }

    @Test
    public void j20_favouriteAndUnfavourite() {
        DetailsActivity d = details(3);
        click(d, R.id.img_no_collection);
        waitForToast("收藏成功");
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_collection).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.img_no_collection).getVisibility());
        // The server user's favourites set must hold exactly gdId 3.
        assertEquals(Collections.singleton(3), user.favourites);

        // Opened again, the header shows the server's state.
        DetailsActivity d2 = details(3);
        // A new details screen reads the favourite state from the server, so the filled icon shows
        // only once the request has answered.
        idleUntil("favourited icon", () -> d2.findViewById(R.id.img_collection).getVisibility() == View.VISIBLE);
        click(d2, R.id.img_collection);
        waitForToast("取消收藏成功");
        assertEquals(View.VISIBLE, d2.findViewById(R.id.img_no_collection).getVisibility());
        assertTrue(user.favourites.isEmpty());
    }

    @Test
    public void j21_favouritesList() {
        MainActivity main = home();
        synchronized (server) {
            // Favourites 4 and 1 are added straight on the server, and the list must show them in
            // that same order.
            user.favourites.add(4);
            user.favourites.add(1);
        }
        tab(main, 2);
        click(main, R.id.ly_collection);
        CollectionActivity fav = next(main, CollectionActivity.class);
        ListView list = (ListView) fav.findViewById(R.id.lv_collection);
        waitRows(list, R.id.tv_prolactind_name, "陈静", "王丽娟");

        // A row opens the details; unfavouriting there and coming back reloads the list.
        list.performItemClick(row(list, 0), 0, 0);
        // The details screen is started for a result, so the list can reload when it comes back.
        Intent toDetails = shadowOf(fav).getNextStartedActivityForResult().intent;
        assertEquals(4, toDetails.getIntExtra("gdid", 0));
        DetailsActivity d = Robolectric.buildActivity(DetailsActivity.class, toDetails).setup().get();
        idleUntil("favourited icon", () -> d.findViewById(R.id.img_collection).getVisibility() == View.VISIBLE);
        click(d, R.id.img_collection);
        waitForToast("取消收藏成功");
        // Back finishes the details screen with the result the list waits for.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        // Robolectric does not pass the result on by itself, so it is handed to the list screen by
        // hand.
        shadowOf(fav).receiveResult(toDetails, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitRows(list, R.id.tv_prolactind_name, "王丽娟");

        // A long press asks, and 删除 removes it on the server and from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此条收藏吗？", text(ask.findViewById(R.id.mydialog_content)));
        // The right button is the confirming 删除 action.
        ask.findViewById(R.id.mydialog_right_button).performClick();
        waitForToast("删除成功");
        // An empty expected list waits until no rows remain.
        waitRows(list, R.id.tv_prolactind_name);
        assertTrue(user.favourites.isEmpty());
    }

    /**
     * Reads a TextView found in a dialog, outside any activity.
     */
    private static String text(View v) {
        return ((android.widget.TextView) v).getText().toString();
    }
}
