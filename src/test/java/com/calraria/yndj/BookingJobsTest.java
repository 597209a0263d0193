/*
 * Drives the booking screens end to end against the in-process backend and checks both what the
 * screens show and what the server stores. Each test seeds a user and addresses, walks from a home
 * tile or a consultant's details to a booking screen, and fills the address, time slot and remark
 * through child screens. Submitting either shows a refusal toast or opens the order screen, whose
 * intent id is then looked up on the server. The helpers chain in a fixed order: booking() waits
 * for each screen to load before the next tap, and slots() waits for the grid adapter before any
 * slot is tapped.
 */
package com.calraria.yndj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.yndj.act.*;
import com.calraria.yndj.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 6: booking a service or a chosen consultant (J8, J9, J10, J11, J22). */
public class BookingJobsTest extends OrderFixtures {

    /** J7 → J8: the home tile, the project screen, then its booking button. */
    private BookingActivity booking() {
        // Starts from the home screen so the booking screen receives the intent extras that a real
        // tap on the service tile produces.
        MainActivity main = home();
        click(main, R.id.img_project_kainai);
        ProjectInformationActivity project = next(main, ProjectInformationActivity.class);
        // The booking button only has something to book once the project has loaded, so the test
        // waits for the service name to be non-empty before tapping it.
        idleUntil("project loaded", () -> text(project, R.id.tv_service_name).length() > 0);
        click(project, R.id.btn_booking);
        BookingActivity booking = next(project, BookingActivity.class);
        // A non-empty tv_booking_tota2 is taken as the sign that the booking screen has filled its
        // fields; tests read prices and addresses only after this point.
        idleUntil("booking filled", () -> text(booking, R.id.tv_booking_tota2).length() > 0);
        return booking;
    }

    private static GridView slots(ServiceTimeActivity t) {
        GridView g = t.findViewById(R.id.my_gridView);
        // The grid's adapter is set only once the slots have loaded, so reading getCount or
        // getView before this wait would hit a null adapter.
        idleUntil("slots", () -> g.getAdapter() != null);
        return g;
    }

    /** Taps slot i of the shown day. */
    private static void tapSlot(ServiceTimeActivity t, int i) {
        GridView g = slots(t);
        // A fresh cell view is built for position i (no recycled view), and i is passed as both
        // position and row id, just as a real tap on that cell would be.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    private void pickAddress(Activity screen, int i) {
        // The lambda runs inside the address picker opened from ly_go_address; tapping row i is
        // what sends that address back to the calling screen.
        pick(screen, R.id.ly_go_address, AddressManagementActivity.class, a -> {
            ListView list = a.findViewById(R.id.lv_address);
            idleUntil("addresses", () -> list.getAdapter() != null);
            list.performItemClick(row(list, i), i, i);
        });
    }

    @Test
    public void bookAServiceCreatesAnUnpaidOrderThatConfirmShows() {
        BackendServer.User u = returningUser();
        // The trailing 1 marks this address as the default, which is why the booking screen fills
        // it in by itself below.
        int addr = address(u, "张三", SZ_LAT, SZ_LON, 1);
        BookingActivity booking = booking();
        assertEquals("60分钟", text(booking, R.id.tv_service_time));
        idleUntil("default address", () -> "张三".equals(text(booking, R.id.tv_address_name)));
        // Choosing the chief level is what turns the total into 398元; the stored order later
        // carries orderLevel 2 for this choice.
        click(booking, R.id.ly_chief);
        assertEquals("398元", text(booking, R.id.tv_booking_total));
        // Slot 1 of today is 10:00, as the following assertion confirms: index 0 is 09:00 and each
        // step is one hour.
        pick(booking, R.id.tv_booking_service_time, ServiceTimeActivity.class, t -> tapSlot(t, 1));
        assertEquals(today(0) + " 10:00", text(booking, R.id.tv_booking_service_time));
        pick(booking, R.id.tv_remarks, EditContentActivity.class, e -> {
            type(e, R.id.ed_user_simple_info_content, "请准时");
            click(e, R.id.btn_save);
        });
        click(booking, R.id.btn_submit);

        ConfirmOrderActivity confirm = next(booking, ConfirmOrderActivity.class);
        // The stored price is a double, so the confirm screen shows it as "398.0元", unlike the
        // booking screen's whole-number "398元".
        idleUntil("order shown", () -> "398.0元".equals(text(confirm, R.id.tv_price)));
        BackendServer.Order o = serverOrder(confirm.getIntent().getIntExtra("orderid", 0));
        assertEquals(addr, o.addressId);
        assertEquals(2, o.orderLevel);
        assertEquals(398.0, o.price, 0);
        // A payStatus of 0 means the new order is still unpaid.
        assertEquals(0, o.payStatus);
        assertEquals("请准时", o.remark);
        assertEquals("开奶", text(confirm, R.id.tv_confirm_service_name));
        assertEquals("首席", text(confirm, R.id.tv_confirm_grade));
        assertEquals(today(0) + " 10:00", text(confirm, R.id.tv_time));
    }

    @Test
    public void bookingWarnsOfMissingFieldsAFarAddressAndARefusedSlot() {
        BackendServer.User u = returningUser();
        BookingActivity booking = booking();
        // With no address saved, the address block stays hidden, and the first submit must stop at
        // the missing address.
        idleUntil("no default address", () -> booking.findViewById(R.id.ry_address).getVisibility() == View.GONE);
        click(booking, R.id.btn_submit);
        waitForToast("请选择服务地址");

        // The far address is created first and becomes list row 0 in the picker, and the near one
        // is row 1; the pickAddress calls below depend on this order.
        address(u, "广州家", GZ_LAT, GZ_LON, 1);
        address(u, "深圳家", SZ_LAT, SZ_LON, 0);
        pickAddress(booking, 0);
        click(booking, R.id.btn_submit);
        // Checks run in this order: the address first, then the time, then the distance; each
        // submit stops at the first field that fails.
        waitForToast("请选择服务时间");
        // Slot 2 is 11:00, the same hour the other customer books three times below.
        pick(booking, R.id.tv_booking_service_time, ServiceTimeActivity.class, t -> tapSlot(t, 2));
        click(booking, R.id.btn_submit);
        waitForToast("服务地址过远");

        // Meanwhile other customers take every senior consultant at that hour.
        BackendServer.User other = server.createUser("13800000002", "secret2");
        // The second user gets an address of their own so the seeded orders belong to someone
        // other than the user under test.
        int otherAddr = address(other, "李四", SZ_LAT, SZ_LON, 1);
        for (int i = 0; i < 3; i++) {
            // Three orders at 11:00 fill that hour for the level the booking screen is on, so the
            // server refuses the next booking at that time.
            order(other, otherAddr, 2, 1, today(0) + " 11:00");
        }
        // Switching to the near address gets past the distance check, so the next refusal can only
        // come from the full slot.
        pickAddress(booking, 1);
        click(booking, R.id.btn_submit);
        waitForToast("该时间已被预约，请选择其他时间");
        // A refused submit must not open any screen.
        assertNull(shadowOf(booking).getNextStartedActivity());
        // None of the refused attempts may have left an order for this user on the server.
        assertTrue(server.orders.values().stream().noneMatch(o -> o.userId == u.userId));
    }

    @Test
    public void timeSlotsCoverThreeDaysAndATakenSlotCannotBePicked() {
        BackendServer.User u = returningUser();
        int addr = address(u, "张三", SZ_LAT, SZ_LON, 1);
        // Three orders at the same hour fill tomorrow's 09:00 for the chief level, so that slot
        // shows as taken.
        for (int i = 0; i < 3; i++) { // every chief consultant is booked tomorrow at 09:00
            order(u, addr, 1, 2, today(1) + " 09:00");
        }
        BookingActivity booking = booking();
        click(booking, R.id.ly_chief);
        click(booking, R.id.tv_booking_service_time);
        Intent started = shadowOf(booking).getNextStartedActivity();
        // The picker is built by hand from the captured intent, rather than through pick, so it
        // stays open and the test can tap a taken slot and look at the grid.
        ServiceTimeActivity t = Robolectric.buildActivity(ServiceTimeActivity.class, started).setup().get();
        // Today shows 10 one-hour slots.
        assertEquals(10, slots(t).getAdapter().getCount());
        click(t, R.id.ly_service_tomorrow);
        tapSlot(t, 0);
        // Tapping a taken slot must leave the picker open, with no result returned.
        assertFalse(t.isFinishing());
        // The taken slot's cell, scrolled away and reused for a free slot, looks free.
        GridView g = slots(t);
        // The cell for the taken slot is then passed to getView as the recycled view for free slot
        // 1, and its text colour must match a freshly built cell for slot 1; the adapter therefore
        // has to reset the taken styling when a cell is reused.
        View taken = g.getAdapter().getView(0, null, g);
        assertEquals(((TextView) g.getAdapter().getView(1, null, g).findViewById(R.id.gridview_text)).getCurrentTextColor(),
                ((TextView) g.getAdapter().getView(1, taken, g).findViewById(R.id.gridview_text)).getCurrentTextColor());
        click(t, R.id.ly_service_houtian);
        tapSlot(t, 0);
        // On the day after tomorrow, 09:00 is free, so tapping it closes the picker and returns
        // the time string under "time".
        assertTrue(t.isFinishing());
        assertEquals(today(2) + " 09:00", shadowOf(t).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void pickedAddressComesBackToTheBookingScreen() {
        BackendServer.User u = returningUser();
        address(u, "张三", SZ_LAT, SZ_LON, 1);
        // The second address is not the default, so the default one is filled in first and then
        // replaced by picking row 1.
        address(u, "王五", SZ_LAT, SZ_LON, 0);
        BookingActivity booking = booking();
        idleUntil("default address", () -> "张三".equals(text(booking, R.id.tv_address_name)));
        pick(booking, R.id.ly_go_address, AddressManagementActivity.class, a -> {
            ListView list = a.findViewById(R.id.lv_address);
            idleUntil("addresses", () -> list.getAdapter() != null);
            // The tv_moren mark appears on the default address, which is row 0.
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_moren).getVisibility());
            list.performItemClick(row(list, 1), 1, 1);
        });
        assertEquals("王五", text(booking, R.id.tv_address_name));
        // The phone and street asserted here are whatever address() stores for this second
        // address; the booking screen copies them from the picked row.
        assertEquals("13911112222", text(booking, R.id.tv_address_phone));
        assertEquals("王五路1号", text(booking, R.id.tv_address_));
    }

    @Test
    public void remarkTextComesBackAndReopensForEditing() {
        returningUser();
        BookingActivity booking = booking();
        pick(booking, R.id.tv_remarks, EditContentActivity.class, e -> {
            // Saving with an empty field must raise the "内容不能为空" warning and keep the editor open,
            // so the same editor then takes the typed remark.
            click(e, R.id.btn_save);
            waitForToast("内容不能为空");
            type(e, R.id.ed_user_simple_info_content, "家里有宠物");
            click(e, R.id.btn_save);
        });
        assertEquals("家里有宠物", text(booking, R.id.tv_remarks));
        // When the editor is opened again it must already hold the saved remark, which shows the
        // booking screen passes its current text to the editor.
        pick(booking, R.id.tv_remarks, EditContentActivity.class,
                e -> assertEquals("家里有宠物", text(e, R.id.ed_user_simple_info_content)));
    }

    @Test
    public void bookAChosenConsultantWhoseTakenSlotCannotBePicked() {
        BackendServer.User u = returningUser();
        int addr = address(u, "张三", SZ_LAT, SZ_LON, 1);
        BackendServer.User other = server.createUser("13800000002", "secret2");
        int otherAddr = address(other, "李四", SZ_LAT, SZ_LON, 1);
        // The server endpoint is called directly to book consultant 2 at today's 09:00 for the
        // other user, so her 09:00 slot is taken before the app opens.
        call("newOrderPreservation", "serviceId", 2, "addressId", otherAddr,
                "serviceTime", today(0) + " 09:00", "gdId", 2, "orderType", 2, "orderLevel", 1, "cityId", 1,
                "money", 0, "userId", other.userId);

        // J15 → J17: the consultants tab, her row, her services tab, a service and 预约.
        MainActivity main = home();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The consultants tab loads its list asynchronously, so the wait requires at least one
        // row.
        ListView gds = main.findViewById(R.id.lv_individual);
        idleUntil("consultants", () -> gds.getAdapter() != null && gds.getAdapter().getCount() > 0);
        int at = 0;
        // The rows are scanned by displayed name until the consultant with gdId 2 is found; the
        // loop assumes she is listed.
        while (!"李秀梅".equals(text(row(gds, at), R.id.tv_prolactind_name))) {
            at++;
        }
        gds.performItemClick(row(gds, at), at, at);
        DetailsActivity details = next(main, DetailsActivity.class);
        ListView services = details.findViewById(R.id.lv_service_project);
        idleUntil("services", () -> services.getAdapter() != null);
        ((RadioButton) row(services, 1).findViewById(R.id.radio)).setChecked(true);
        click(details, R.id.btn_submit);
        CRBookingActivity booking = next(details, CRBookingActivity.class);
        // The chosen-consultant booking screen is ready once both the default address and the
        // consultant's name have been filled in.
        idleUntil("filled", () -> "张三".equals(text(booking, R.id.tv_address_name))
                && "李秀梅".equals(text(booking, R.id.tv_gd_name)));
        assertEquals("268.0元", text(booking, R.id.tv_booking_total));

        click(booking, R.id.btn_submit);
        waitForToast("请选择服务时间");
        pick(booking, R.id.tv_booking_service_time, ServiceTimeActivity.class, t -> {
            // On this screen slot availability is worked out for this consultant, so her 09:00 is
            // refused even though other consultants are free.
            tapSlot(t, 0); // hers at 09:00 is taken
            assertFalse(t.isFinishing());
            tapSlot(t, 3);
        });
        // Someone else takes her 13:00 meanwhile: the refusal says so, and a retry once it is free goes through.
        int taken = call("newOrderPreservation", "serviceId", 2, "addressId", otherAddr,
                "serviceTime", today(0) + " 13:00", "gdId", 2, "orderType", 2, "orderLevel", 1, "cityId", 1,
                "money", 0, "userId", other.userId).get("orderId").getAsInt();
        click(booking, R.id.btn_submit);
        // The time was picked while it was free, so it is the server that refuses it at submit
        // time.
        waitForToast("该时间已被预约，请选择其他时间");
        // Cancelling frees 13:00 again, and the same submit must then go through without picking a
        // new time.
        call("cancelOrder", "orderId", taken);
        click(booking, R.id.btn_submit);
        // Unlike the service booking, which opens ConfirmOrderActivity, a chosen-consultant
        // booking opens OrderDetailsActivity.
        OrderDetailsActivity shown = next(booking, OrderDetailsActivity.class);
        idleUntil("order shown", () -> "李秀梅".equals(text(shown, R.id.tv_prolactind_name)));
        BackendServer.Order o = serverOrder(shown.getIntent().getIntExtra("orderid", 0));
        assertEquals(2, o.gdId);
        assertEquals(addr, o.addressId);
        assertEquals(today(0) + " 13:00", o.serviceTime);
        assertEquals(268.0, o.price, 0);
        assertEquals(0, o.payStatus);
        assertEquals("催奶", text(shown, R.id.tv_confirm_service_name));
    }
}
