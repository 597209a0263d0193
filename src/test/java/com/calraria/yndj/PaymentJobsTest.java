/*
 * Drives the order confirmation screen against BackendServer. Each test books an unpaid order,
 * opens ConfirmOrderActivity on its id, and checks three things: the shown order, how a coupon
 * changes the amount, and where paying leads. PayTask answers whatever status setNextResultStatus
 * last set, and 6001, a cancelled payment, when none is set. Coupon data on the shared server is
 * changed only inside synchronized (server) blocks.
 */
package com.calraria.yndj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.calraria.yndj.act.*;
import com.calraria.yndj.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 6: confirming and paying an order (J12, J13, J14). */
public class PaymentJobsTest extends OrderFixtures {

    /**
     * Controller of the screen the latest confirm call built. The countdown check at the end of
     * the payment test reads it, and each confirm call replaces it.
     */
    private ActivityController<ConfirmOrderActivity> shown;

    /** J8 ends on the confirm screen with the new order's id. */
    private ConfirmOrderActivity confirm(int orderId) {
        Intent in = new Intent().putExtra("orderid", orderId);
        shown = Robolectric.buildActivity(ConfirmOrderActivity.class, in).setup();
        ConfirmOrderActivity c = shown.get();
        idleUntil("order shown", () -> text(c, R.id.tv_price).length() > 0);
        return c;
    }

    private int unpaidOrder() {
        BackendServer.User u = returningUser();
        // Each call books a new order for the returning user at 09:00 on the date today(1) gives.
        // Nothing pays it, so it stays unpaid.
        return order(u, address(u, "张三", SZ_LAT, SZ_LON, 1), 1, 1, today(1) + " 09:00");
    }

    @Test
    public void confirmShowsTheOrderAndCountdownAndPaysThroughAlipay() {
        int id = unpaidOrder();
        ConfirmOrderActivity c = confirm(id);
        assertEquals("张三", text(c, R.id.tv_name));
        assertEquals("开奶", text(c, R.id.tv_confirm_service_name));
        assertEquals("资深", text(c, R.id.tv_confirm_grade));
        assertEquals("￥298.0", text(c, R.id.tv_confirm_money));
        assertEquals("298.0元", text(c, R.id.tv_price));
        // The pattern accepts 14:50 to 14:59, so the countdown must already be running and must
        // read less than ten seconds below 15:00.
        idleUntil("countdown", () -> text(c, R.id.tv_surplus_time).matches("14:5\\d"));

        // No status has been set on PayTask, so pay() answers 6001, a cancelled payment. The app
        // reports it as a failure and payStatus stays 0.
        click(c, R.id.btn_payment);
        waitForToast("支付失败");
        assertEquals(0, serverOrder(id).payStatus);

        click(c, R.id.img_checkbox_weixin);
        click(c, R.id.btn_payment);
        waitForToast("暂不支持");

        click(c, R.id.img_checkbox_alipay);
        // The value is used by one pay() only, so it is set after the two earlier attempts; set
        // before them, the first attempt would have consumed it.
        PayTask.setNextResultStatus("9000");
        click(c, R.id.btn_payment);
        waitForToast("支付成功");
        CompleteOrderActivity done = next(c, CompleteOrderActivity.class);
        assertEquals(id, done.getIntent().getIntExtra("orderid", 0));
        assertTrue(c.isFinishing());
        assertCountdownStopsWhenLeft(shown, R.id.tv_surplus_time);
    }

    private void pickFirstCoupon(ConfirmOrderActivity c) {
        pick(c, R.id.ly_discount, UseDiscountActivity.class, d -> {
            ListView list = d.findViewById(R.id.lv_listview);
            idleUntil("coupons", () -> list.getAdapter() != null);
            list.performItemClick(row(list, 0), 0, 0);
        });
    }

    @Test
    public void chosenCouponLowersTheAmountToPay() {
        ConfirmOrderActivity c = confirm(unpaidOrder());
        pick(c, R.id.ly_discount, UseDiscountActivity.class, d -> {
            ListView list = d.findViewById(R.id.lv_listview);
            idleUntil("coupons", () -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount()); // the used and the expired ones are not offered
            // The first offered coupon is worth 20, so picking it takes 298.0 down to 278.0.
            assertEquals("20", text(row(list, 0), R.id.tv_price));
            list.performItemClick(row(list, 0), 0, 0);
        });
        assertEquals("立减20元", text(c, R.id.tv_price2));
        assertEquals("278.0元", text(c, R.id.tv_price));
    }

    @Test
    public void couponRulesAtLeastOneCentAndNoneToChoose() {
        int id = unpaidOrder();
        synchronized (server) {
            // 500 is more than the 298.0 order, so this tests the lower bound: the amount becomes
            // 0.01 rather than zero or negative.
            server.coupons.get(0).price = "500";
        }
        ConfirmOrderActivity c = confirm(id);
        pickFirstCoupon(c);
        assertEquals("0.01元", text(c, R.id.tv_price));

        // No order to show: a coupon picked anyway leaves the empty amount.
        Intent lost = new Intent().putExtra("orderid", 999);
        // 999 is an id the server does not hold, which the screen answers with the order-missing
        // toast.
        ConfirmOrderActivity unknown = Robolectric.buildActivity(ConfirmOrderActivity.class, lost).setup().get();
        waitForToast("订单不存在");
        pickFirstCoupon(unknown);
        assertEquals("", text(unknown, R.id.tv_price));

        synchronized (server) {
            // With every coupon marked used, none is offered. The row then shows the no-coupon
            // label, and a tap toasts instead of opening the picker.
            server.coupons.forEach(k -> k.used = true);
        }
        ConfirmOrderActivity none = confirm(id);
        idleUntil("no coupon label", () -> "暂无优惠劵".equals(text(none, R.id.tv_price2)));
        click(none, R.id.ly_discount);
        waitForToast("暂无优惠券");
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void paymentResultOpensTheOrderOrTheHomeScreen() {
        Intent in = new Intent().putExtra("orderid", unpaidOrder());
        CompleteOrderActivity done = Robolectric.buildActivity(CompleteOrderActivity.class, in).setup().get();
        click(done, R.id.btn_to_order);
        OrderDetailsActivity details = next(done, OrderDetailsActivity.class);
        idleUntil("order shown", () -> "张三".equals(text(details, R.id.tv_name)));
        details.onBackPressed(); // that order's back leads home
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        done = Robolectric.buildActivity(CompleteOrderActivity.class, in).setup().get();
        click(done, R.id.btn_to_home);
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
