/*
 * Robolectric tests that take a customer through the order screens against the test backend. They
 * cover the paged order list with pull-up and pull-down, the details screen's steps and payment
 * countdown, cancelling, signing off and evaluating. Each test first calls customer(), which fills
 * the fields that order(n) uses, and then sets order states directly in the backend through set()
 * to act as the payment side or the consultant. Lists are read through ptr() and list(), which
 * look only at the shown tab and wait until the expected row count is drawn. openDetails() and
 * back() work as a pair to carry a details screen's result back to the list.
 */
package com.calraria.yndj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;

import com.alipay.sdk.app.PayTask;
import com.calraria.yndj.act.*;
import com.calraria.yndj.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** Issue 6: the order list, details, cancel, sign-off and evaluation (J24..J28, J12 from details). */
public class OrderJobsTest extends OrderFixtures {

    /**
     * Set by customer(); order(n) reads them, so they stay unset until customer() has run.
     */
    private BackendServer.User u;
    private int addr;

    private void customer() {
        u = returningUser();
        addr = address(u, "张三", SZ_LAT, SZ_LON, 1);
    }

    /** An order of the customer; slot n spreads orders over distinct hours of the next days. */
    private int order(int n) {
        // There are ten slots per day: slot 13 gives today(1) at 13:00, so each day holds up to
        // ten orders at distinct hours.
        String[] hours = {"09:00", "10:00", "11:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00"};
        return order(u, addr, 1, 1, today(n / 10) + " " + hours[n % 10]);
    }

    /** Sets an order's state in the server, as the payment provider or the consultant's side would. */
    private void set(int orderId, int payStatus, int status, int gdId) {
        // Writes under the server lock that the fixture readers also take.
        synchronized (server) {
            BackendServer.Order o = server.orders.get(orderId);
            o.payStatus = payStatus;
            o.status = status;
            o.gdId = gdId;
        }
    }

    /** J23 → J24: the user tab's order button. */
    private OrderActivity orders() {
        // Tab index 2 of the home screen holds the order history button.
        MainActivity main = home();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.btn_order_history);
        return next(main, OrderActivity.class);
    }

    /** The list of the shown tab (hidden tabs keep their views). */
    private static PullToRefreshListView ptr(OrderActivity a) {
        // Searches only inside the current tab's fragment, because hidden tabs keep their views
        // and an activity-wide lookup of lv_order could return a hidden list.
        TabHost host = a.findViewById(android.R.id.tabhost);
        return a.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).getView()
                .findViewById(R.id.lv_order);
    }

    /** The shown tab's list once, drawn frame by frame, it shows n orders (besides header and footer). */
    private static ListView list(OrderActivity a, int n) {
        idleUntil(n + " rows", () -> {
            // Each poll advances the main looper by 20 ms so that frame-timed drawing proceeds.
            // The count leaves out the pull header and the footer, so 10 orders give a getCount()
            // of 12.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            ListView l = ptr(a).getRefreshableView();
            return l.getAdapter() != null && l.getCount() - 2 == n;
        });
        return ptr(a).getRefreshableView();
    }

    /** The row of the i-th order, scrolled into view (the list's first row is the pull header). */
    private static View orderRow(ListView l, int i) {
        // Position i+1 is used because the pull header takes position 0.
        l.setSelection(i + 1);
        // Gives the selection 50 ms to lay the row out before the row is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
    }

    /** A pull released past its threshold: the library marks the list refreshing and calls its listener. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView v, boolean up) {
        try {
            // Reads the listener that the screen registered from the library's private field, so
            // that a released pull can be imitated.
            Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
            // setRefreshing(false) puts the view into its refreshing state without scrolling to
            // the header; the listener is then called directly, pull-up for the next page and
            // pull-down for a reload.
            v.setRefreshing(false);
            if (up) {
                l.onPullUpToRefresh(v);
            } else {
                l.onPullDownToRefresh(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The right-hand button of the most recent dialog serves as the confirm button.
        d.findViewById(R.id.mydialog_right_button).performClick();
    }

    /**
     * These hold the most recently opened details screen for back() and
     * assertCountdownStopsWhenLeft(); each call to openDetails() replaces them.
     */
    private Intent detailsIntent;
    private ActivityController<OrderDetailsActivity> details;

    /** Taps the i-th order of the shown tab and builds the details screen it starts. */
    private OrderDetailsActivity openDetails(OrderActivity a, int i) {
        ListView l = ptr(a).getRefreshableView();
        // The position and the id both use i+1 to match the header offset in orderRow().
        l.performItemClick(orderRow(l, i), i + 1, i + 1);
        detailsIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Drains the plain start record for the same reason as in pick().
        shadowOf(a).getNextStartedActivity();
        details = Robolectric.buildActivity(OrderDetailsActivity.class, detailsIntent).setup();
        OrderDetailsActivity d = details.get();
        // Waits until the screen has loaded the order and shows its number.
        idleUntil("details", () -> text(d, R.id.tv_ordernumber).length() > 0);
        return d;
    }

    /** The details screen closes and the list gets its result. */
    private void back(OrderActivity a, OrderDetailsActivity d) {
        // back() may only run once the details screen has finished itself.
        assertTrue(d.isFinishing());
        shadowOf(a).receiveResult(detailsIntent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    private static boolean lit(OrderDetailsActivity d, int step) {
        // A progress step counts as reached when its text has the navigation_bar colour.
        return ((android.widget.TextView) d.findViewById(step)).getCurrentTextColor()
                == d.getResources().getColor(R.color.navigation_bar);
    }

    @Test
    public void ordersListPagesAndReloads() {
        customer();
        for (int i = 0; i < 12; i++) {
            order(i);
        }
        // Orders 12 and 13 are moved to the history tab by set(), which leaves twelve open orders:
        // ten on the first page and two on the next.
        int finished = order(12), cancelled = order(13);
        set(finished, 1, 3, 2);
        set(cancelled, 0, -1, 0);
        OrderActivity a = orders();
        ListView l = list(a, 10);
        // The newest open order comes first: order number 12, still unpaid.
        assertEquals("12", text(orderRow(l, 0), R.id.tv_order_number));
        assertEquals("待付款", text(orderRow(l, 0), R.id.tv_evaluate));

        pull(ptr(a), true);
        l = list(a, 12);
        assertEquals("1", text(orderRow(l, 11), R.id.tv_order_number));
        // The third pull-up finds no more rows and shows the no-more-data toast.
        pull(ptr(a), true);
        waitForToast("没有更多数据");

        int newest = order(14);
        // Pull-down drops the second page and reloads the first with the new order on top, which
        // brings the list back to 10 rows.
        pull(ptr(a), false);
        l = list(a, 10);
        assertEquals(String.valueOf(newest), text(orderRow(l, 0), R.id.tv_order_number));

        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The history tab holds the cancelled order and the finished one.
        l = list(a, 2);
        assertEquals("已取消", text(orderRow(l, 0), R.id.tv_evaluate));
        assertEquals("待评价", text(orderRow(l, 1), R.id.tv_evaluate));
    }

    @Test
    public void aFailedPullUpAsksForTheSamePageAgainAndItsRowsShowAtOnce() throws Exception {
        customer();
        // This gives 12 open and 12 finished orders, so each tab has a full first page plus two
        // more rows.
        for (int i = 0; i < 24; i++) {
            int o = order(i);
            if (i >= 12) {
                set(o, 1, 3, 2); // finished: the history tab
            }
        }
        OrderActivity a = orders();
        for (int tab = 0; tab < 2; tab++) {
            ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
            boolean[] told = {false};
            list(a, 10).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    told[0] = true;
                }
            });
            // The stopped server makes the pull-up fail. After the restart, the count of 12 holds
            // only if the same second page is requested again; if the page had advanced past it,
            // no rows would be added.
            server.stop();
            pull(ptr(a), true);
            waitForToast("网络请求失败,请检查网络后重试");
            // Clears the old toast so that later waits cannot match it.
            ShadowToast.reset();
            startBackend();
            pull(ptr(a), true);
            settle();
            assertEquals(12, ptr(a).getRefreshableView().getCount() - 2);
            assertTrue("the list is told of the new rows", told[0]);
        }
    }

    @Test
    public void orderDetailsShowTheStepsAndTheCountdownThatClosesThePayment() throws Exception {
        customer();
        // The list shows the newest order first: late at row 0, accepted at row 1, unpaid at row
        // 2.
        int unpaid = order(0), accepted = order(1), late = order(2);
        set(accepted, 1, 1, 2);
        OrderActivity a = orders();
        list(a, 3);
        OrderDetailsActivity d = openDetails(a, 1);
        assertEquals("订单号:" + accepted, text(d, R.id.tv_ordernumber));
        // A paid order with a consultant lights the first three steps but not the last two, and it
        // hides the payment box.
        assertTrue(lit(d, R.id.tv_order) && lit(d, R.id.tv_pay) && lit(d, R.id.tv_hand));
        assertFalse(lit(d, R.id.tv_building) || lit(d, R.id.tv_star));
        assertEquals("李秀梅", text(d, R.id.tv_prolactind_name));
        assertEquals(View.GONE, d.findViewById(R.id.ly_zhifu).getVisibility());

        d = openDetails(a, 2);
        assertTrue(lit(d, R.id.tv_order));
        assertFalse(lit(d, R.id.tv_pay));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ly_zhifu).getVisibility());
        assertEquals("298.0元", text(d, R.id.tv_price));
        // An unknown id must show the not-found toast and close the loading dialog within 600 ms.
        Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderid", 999)).setup();
        waitForToast("订单不存在"); // and the loading dialog goes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        OrderDetailsActivity open = d;
        // A freshly placed order's countdown reads 14:5x.
        idleUntil("countdown", () -> text(open, R.id.tv_surplus_time).matches("14:5\\d"));
        // details still holds the unpaid order's screen opened above.
        assertCountdownStopsWhenLeft(details, R.id.tv_surplus_time); // left with back in time

        synchronized (server) { // placed 14:54 ago: the last seconds to pay
            // The countdown then starts at only a few seconds, which shows as 00:0x.
            server.orders.get(late).createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - (14 * 60 + 54) * 1000));
        }
        OrderDetailsActivity closing = openDetails(a, 0);
        idleUntil("last minute", () -> text(closing, R.id.tv_surplus_time).startsWith("00:0"));
        click(closing, R.id.btn_payment);
        // No payment status is preset here, so the payment tap ends in the failure toast.
        waitForToast("支付失败");
        // The shadow ActivityManager reports the details screen as the top task; the test then
        // waits for the screen to finish itself once the countdown runs out.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(closing, OrderDetailsActivity.class);
        shadowOf((ActivityManager) closing.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        idleUntil("payment closed", () -> closing.isFinishing());
        assertEquals("交易已关闭", text(closing, R.id.tv_surplus_time));
        Intent history = shadowOf(closing).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), history.getComponent().getClassName());
        // On closing, the screen shows the closed-trade text and opens the order list with cc set
        // to 1.
        assertEquals(1, history.getIntExtra("cc", 0));
    }

    @Test
    public void paidFromOrderDetailsTheListFollows() {
        customer();
        int id = order(0);
        OrderActivity a = orders();
        list(a, 1);
        OrderDetailsActivity d = openDetails(a, 0);
        // The next payment returns status "9000", which the screen reports as success.
        PayTask.setNextResultStatus("9000");
        click(d, R.id.btn_payment);
        waitForToast("支付成功");
        set(id, 1, 0, 0); // the provider's notice reaches the server
        back(a, d);
        // Returning to the list reloads it until the row shows the awaiting-service label.
        idleUntil("paid row", () -> "待服务".equals(text(orderRow(list(a, 1), 0), R.id.tv_evaluate)));
    }

    @Test
    public void cancelFromTheDetailsAndFromTheList() {
        customer();
        // Row order is finishing at 0, paid at 1, unpaid at 2; the details screen opened below is
        // for the unpaid order.
        int unpaid = order(0), paid = order(1), finishing = order(2);
        set(paid, 1, 0, 0);
        set(finishing, 1, 1, 2);
        OrderActivity a = orders();
        list(a, 3);
        OrderDetailsActivity d = openDetails(a, 2);
        set(unpaid, 0, -1, 0); // closed meanwhile: the refusal shows and the screen stays usable
        click(d, R.id.btn_cancel);
        confirmDialog();
        // The refusal uses the same toast text as a successful cancel, and the screen stays open.
        waitForToast("订单已取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(d.isFinishing());
        set(unpaid, 0, 0, 0);
        ShadowToast.reset();
        click(d, R.id.btn_cancel);
        confirmDialog();
        waitForToast("订单已取消");
        assertEquals(-1, serverOrder(unpaid).status);
        back(a, d);
        ListView l = list(a, 2);

        // The paid order's row button offers cancel; confirming it sets both status and payStatus
        // to -1.
        assertEquals("取消", text(orderRow(l, 1), R.id.tv_payment));
        orderRow(l, 1).findViewById(R.id.tv_payment).performClick();
        confirmDialog();
        waitForToast("订单已取消，退款处理中");
        assertEquals(-1, serverOrder(paid).status);
        assertEquals(-1, serverOrder(paid).payStatus);
        list(a, 1);

        set(finishing, 1, 2, 2); // the consultant has meanwhile finished the service
        orderRow(l, 0).findViewById(R.id.tv_payment).performClick();
        confirmDialog();
        // An order whose service has finished cannot be cancelled; its row stays in the list and
        // the history tab shows the two cancelled orders.
        waitForToast("服务已完成，不能取消订单");
        list(a, 1);
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        list(a, 2);
    }

    @Test
    public void signOffMovesTheOrderToHistory() {
        customer();
        int done = order(0);
        set(done, 1, 2, 2);
        OrderActivity a = orders();
        ListView l = list(a, 1);
        // Status 2 shows the awaiting-sign-off label, and the row button signs off without a
        // confirm dialog.
        assertEquals("待签收", text(orderRow(l, 0), R.id.tv_evaluate));
        orderRow(l, 0).findViewById(R.id.tv_payment).performClick();
        waitForToast("签收成功");
        assertEquals(3, serverOrder(done).status);
        // After sign-off (status 3) the open list is empty and the history tab shows the order
        // awaiting evaluation.
        list(a, 0);
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView h = list(a, 1);
        assertEquals("待评价", text(orderRow(h, 0), R.id.tv_evaluate));

        // Once an order screen is closed, a sign-off elsewhere reaches no list of it.
        ActivityController<OrderActivity> closed = Robolectric.buildActivity(OrderActivity.class).setup();
        ((TabHost) closed.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // No assertion follows; the test only requires that the history broadcast, sent after the
        // second screen is destroyed, completes without error.
        settle();
        closed.destroy();
        a.sendBroadcast(new Intent("com.calraria.HistoryOrderFragment"));
        settle();
    }

    @Test
    public void evaluationIsStoredAndShownInTheConsultantsReviews() {
        customer();
        int done = order(0);
        set(done, 1, 3, 2);
        OrderActivity a = orders();
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView h = list(a, 1);
        orderRow(h, 0).findViewById(R.id.tv_payment).performClick();
        EvaluateActivity e = next(a, EvaluateActivity.class);
        idleUntil("order shown", () -> String.valueOf(done).equals(text(e, R.id.tv_order_number)));
        assertEquals("李秀梅", text(e, R.id.tv_gd_name));

        click(e, R.id.btn_submit);
        // Empty review text is rejected before the rating is checked.
        waitForToast("请填写评价内容");
        type(e, R.id.tv_evaluate, "服务很专业");
        RatingBar stars = e.findViewById(R.id.room_ratingbar);
        // The rating bar must be exactly wide enough for five star images.
        assertEquals("all five stars show", 5 * stars.getProgressDrawable().getIntrinsicWidth(), stars.getWidth());
        stars.setRating(0);
        click(e, R.id.btn_submit);
        // A zero rating is rejected with its own toast.
        waitForToast("请评价星级");
        stars.setRating(5);
        click(e, R.id.btn_submit);
        waitForToast("提交成功，感谢您的评价");
        assertTrue(e.isFinishing());
        // A successful submission marks the order as evaluated and stores one review with the
        // rating and the text.
        assertEquals(1, serverOrder(done).evaluateStatus);
        BackendServer.Review r = server.reviews.get(0);
        assertEquals(5, r.rating);
        assertEquals("服务很专业", r.reviewText);
        // The history list reloads and relabels the row as completed.
        idleUntil("history reloaded", () -> "已完成".equals(text(orderRow(list(a, 1), 0), R.id.tv_evaluate)));

        DetailsActivity gd = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("gdid", 2))
                .setup().get();
        // The tab with id tv_guid2 loads the consultant's reviews into lv_evaluate.
        click(gd, R.id.tv_guid2);
        ListView reviews = gd.findViewById(R.id.lv_evaluate);
        idleUntil("reviews", () -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
        // row() lays the reviews list out so that the first row's view exists.
        assertEquals("服务很专业", text(row(reviews, 0), R.id.tv_evaluate_content));
    }
}
