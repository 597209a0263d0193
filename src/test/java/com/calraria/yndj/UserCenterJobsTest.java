/*
 * Exercises MainActivity's user tab and the screens it opens, each checked against BackendServer's
 * state. Some tests prepare data by calling the server over HTTP with call, so bookings and
 * cancellations pass the server's own rules and produce its messages. The order method builds on
 * call. userTab and pullDown are static so other test classes can reuse them. Server fields are
 * read or changed only inside synchronized (server).
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calraria.yndj.act.AboutActivity;
import com.calraria.yndj.act.AddressManagementActivity;
import com.calraria.yndj.act.CollectionActivity;
import com.calraria.yndj.act.DiscountActivity;
import com.calraria.yndj.act.FeedbackActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.MessageActivity;
import com.calraria.yndj.act.OrderActivity;
import com.calraria.yndj.act.OrderDetailsActivity;
import com.calraria.yndj.act.PersonalInformationActivity;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.server.BackendServer;
import com.calraria.yndj.widget.FragmentTabHost;
import com.calraria.yndj.widget.NavItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the user tab and the screens it opens (coupons, messages, feedback, about). */
public class UserCenterJobsTest extends AppTestCase {

    /** MainActivity after login, switched to the user tab (index 2). */
    static MainActivity userTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        return main;
    }

    @Test
    public void j23UserTabShowsServerCountsAndOpensEachEntry() {
        BackendServer.User u = loggedIn();
        synchronized (server) {
            // One favourite, which the tab must show as the count 1.
            u.favourites.add(1);
        }
        // Set before the tab is built, so the dot must already show when the tab first appears.
        UserProfile.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setHaveNewMessage(true);
        MainActivity main = userTab();

        // Seed coupons: two unused, one used, one expired; one favourite.
        idleUntil("counts", () -> "2".equals(text(main, R.id.tv_discount_count)));
        assertEquals("1", text(main, R.id.tv_collection_count));
        assertEquals("13800000001", text(main, R.id.setting_user_account));
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_tag).getVisibility());

        // ids and screens are parallel arrays: the click at index i must start the activity at the
        // same index, so both must change together. Note that btn_my_info leads to AboutActivity.
        int[] ids = {R.id.setting_user_account, R.id.ly_discount, R.id.ly_collection, R.id.btn_order_history,
                R.id.btn_my_message, R.id.btn_my_address, R.id.btn_my_info, R.id.tv_feedback};
        Class<?>[] screens = {PersonalInformationActivity.class, DiscountActivity.class, CollectionActivity.class,
                OrderActivity.class, MessageActivity.class, AddressManagementActivity.class, AboutActivity.class,
                FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start its own click caused.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void j30CouponTabsListUnusedUsedAndExpiredFromServer() {
        loggedIn();
        MainActivity main = userTab();
        click(main, R.id.ly_discount);
        DiscountActivity d = next(main, DiscountActivity.class);
        FragmentTabHost host = (FragmentTabHost) d.findViewById(android.R.id.tabhost);

        // Seed coupons: 20 and 10 unused, 15 used, 30 expired.
        assertEquals(Arrays.asList("20", "10"), couponPrices(d, "TAB_NO_USE"));
        // Tabs 0, 1 and 2 carry the tags TAB_NO_USE, TAB_USE and TAB_BE_OVERDUE, and each tab is
        // shown before its fragment is looked up.
        host.setCurrentTab(1);
        assertEquals(Arrays.asList("15"), couponPrices(d, "TAB_USE"));
        host.setCurrentTab(2);
        assertEquals(Arrays.asList("30"), couponPrices(d, "TAB_BE_OVERDUE"));
    }

    private static List<String> couponPrices(DiscountActivity d, String tab) {
        // findFragmentByTag gives null for a fragment that was never added, and f.getView() would
        // then throw.
        Fragment f = d.getSupportFragmentManager().findFragmentByTag(tab);
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_preferential);
        idleUntil(tab + " loaded", () -> lv.getAdapter() != null);
        return rows(lv, R.id.tv_price);
    }

    /** Calls the server over HTTP as any client would, and returns its reply. */
    JsonObject call(String action, Object... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        // kv alternates names and values; an odd count throws ArrayIndexOutOfBoundsException when
        // the last value is read.
        for (int i = 0; i < kv.length; i += 2) {
            // Only values are URL-encoded as UTF-8, and the first pair gets no ampersand:
            // call("cancelOrder", "orderId", 5) requests /cancelOrder?orderId=5.
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + server.getPort() + "/" + action + "?" + q).openConnection();
        // getInputStream throws for a status of 400 or above, so a rejected request fails the test
        // here instead of returning a reply.
        try (InputStream in = c.getInputStream()) {
            // The body is read as UTF-8 and must be a JSON object; getAsJsonObject throws for
            // anything else.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** An order of service 1 for tomorrow at the slot, booked through the server's own rules. */
    int order(BackendServer.User u, String slot) throws Exception {
        // The first order of a test creates an address through increaseAddress; later orders reuse
        // whichever address key the map yields first.
        if (server.addresses.isEmpty()) {
            assertEquals(1, call("increaseAddress", "name", "王女士", "phone", "13800000001", "street", "福田路",
                    "address", "1号", "userId", u.userId, "isDefault", 1, "latitude", 22.54, "longitude", 114.05)
                    .get("code").getAsInt());
        }
        // Tomorrow is now plus 86400000 ms, 24 hours, formatted in the default time zone. The slot
        // follows after a space, giving a service time of day + " 09:00".
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        JsonObject o = call("newOrderPreservation2", "serviceId", 1, "addressId", server.addresses.keySet().iterator().next(),
                "serviceTime", day + " " + slot, "orderType", 1, "orderLevel", 1, "cityId", 1, "money", 298.0,
                "userId", u.userId);
        // o.toString() is the failure message, so a refused booking shows the whole server reply.
        assertEquals(o.toString(), 1, o.get("code").getAsInt());
        return o.get("orderId").getAsInt();
    }

    @Test
    public void j31MessagesNewestFirstPullReloadsRowOpensOrderDotClears() throws Exception {
        BackendServer.User u = loggedIn();
        int first = order(u, "09:00");
        int second = order(u, "10:00");
        // Two bookings and one cancel must leave three messages, newest first: row 0 is the cancel
        // of second, and row 2 is the message of first.
        assertEquals(1, call("cancelOrder", "orderId", second).get("code").getAsInt());
        UserProfile.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setHaveNewMessage(true);
        MainActivity main = userTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_message_tag).getVisibility());

        click(main, R.id.btn_my_message);
        MessageActivity m = next(main, MessageActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) m.findViewById(R.id.lv_listview);
        ListView lv = ptr.getRefreshableView();
        // More than one row is required, not just an adapter, so a list set before all messages
        // arrived does not pass.
        idleUntil("messages", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        List<String> rows = rows(lv, R.id.tv_message_content);
        assertEquals(3, rows.size());
        assertEquals("订单" + second + "：您的订单已取消。", rows.get(0));
        assertTrue(rows.get(2), rows.get(2).startsWith("订单" + first + "："));
        // The dot clears on the user tab as soon as the list has loaded.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.new_message_tag).getVisibility());

        // A new order event, then the user pulls the list down.
        int third = order(u, "11:00");
        // The third booking adds a fourth message, which shows only after the pull reloads the
        // list.
        pullDown(ptr);
        idleUntil("reloaded", () -> rows(lv, R.id.tv_message_content).size() == 4);
        assertTrue(rows(lv, R.id.tv_message_content).get(0).startsWith("订单" + third));

        // The last row is the first order's message: it opens that order.
        int last = lv.getHeaderViewsCount() + 3;
        lv.performItemClick(lv.getAdapter().getView(last, null, lv), last, last);
        Intent details = shadowOf(m).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first, details.getIntExtra("orderid", 0));
    }

    /** A finger drags the list down from its top and lets go. */
    static void pullDown(View v) {
        // One gesture sharing down time t: down at y 10, a move every 40 px from 40 to 600 with
        // event times stepping alike, and up at 600 at t + 700. x stays at 100, so the drag is
        // vertical.
        long t = SystemClock.uptimeMillis();
        float x = 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Advancing the looper clock by a second lets work posted with a delay during the gesture
        // run before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void j32FeedbackStoresTypeAndText() {
        BackendServer.User u = loggedIn();
        MainActivity main = userTab();
        click(main, R.id.tv_feedback);
        FeedbackActivity f = next(main, FeedbackActivity.class);

        click(f, R.id.btn_select_feedback_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView types = (ListView) dialog.findViewById(R.id.listview);
        // Position 1 in the type list is shown as 界面意见 and stored on the server as type 2.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        dialog.findViewById(R.id.custorm_dialog_btn_ok).performClick();
        assertEquals("界面意见", text(f, R.id.tv_feedback_type));

        type(f, R.id.ed_self_desc, "希望增加夜间时段");
        click(f, NavItems.subimt.getId());
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(f.isFinishing());
        synchronized (server) {
            assertEquals(1, server.feedback.size());
            assertEquals(u.userId, server.feedback.get(0).userId);
            assertEquals(2, server.feedback.get(0).type);
            assertEquals("希望增加夜间时段", server.feedback.get(0).content);
        }
    }

    @Test
    public void j32FeedbackWarnings() {
        loggedIn();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty text.
        click(f, NavItems.subimt.getId());
        // With the text empty, this warning comes before any check of the type.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        // The type dialog closed with no type picked leaves no type.
        click(f, R.id.btn_select_feedback_type);
        ShadowDialog.getLatestDialog().findViewById(R.id.custorm_dialog_btn_ok).performClick();
        type(f, R.id.ed_self_desc, "text");
        click(f, NavItems.subimt.getId());
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        // 300 ms on the looper clock gives a delayed finish time to run; the screen must still be
        // open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(f.isFinishing());
        synchronized (server) {
            assertTrue(server.feedback.isEmpty());
        }
    }

    @Test
    public void j36AboutShowsServerPage() {
        loggedIn();
        MainActivity main = userTab();
        click(main, R.id.btn_my_info);
        AboutActivity about = next(main, AboutActivity.class);
        WebView web = ((PullToRefreshWebView) about.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        // ShadowWebView records loadData calls here, not loadUrl or loadDataWithBaseURL, so the
        // page must arrive through loadData.
        idleUntil("page", () -> shadowOf(web).getLastLoadData() != null);
        assertEquals(server.seed.getAsJsonObject("pages").get("about_us").getAsString(),
                shadowOf(web).getLastLoadData().data);
    }
}
