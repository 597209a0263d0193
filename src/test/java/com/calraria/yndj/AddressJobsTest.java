/*
 * Tests the address book screens against the in-process backend: listing, adding through the
 * new-address form and its map picker, editing an entry into the default, deleting with a confirm
 * dialog, and the form's field checks. Results are passed from child to parent by hand with
 * returnResult, so each finished child's result reaches its parent before the list reloads. rows
 * turns every adapter position into one string, so the list content and the default mark are
 * checked together. The backend's stored addresses then confirm what was sent.
 */
package com.calraria.yndj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.yndj.act.AddressManagementActivity;
import com.calraria.yndj.act.BaiDuMapSearch;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.act.NewAddressActivity;
import com.calraria.yndj.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 7, J29: the address list, adding with a picked place, editing, the default, deleting. */
public class AddressJobsTest extends AppTestCase {

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing; its result code and intent are read from its shadow
        // and delivered along with the child's own starting intent.
        ShadowActivity s = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    private static ListView loadedList(AddressManagementActivity m, int rows) {
        ListView lv = (ListView) m.findViewById(R.id.lv_address);
        // The list is filled by an asynchronous request, so the test waits until the adapter
        // exists and holds exactly rows entries.
        idleUntil(rows + " addresses", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** Each row as "name phone street+detail" plus " 默认" when the default mark shows. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView, so it reflects the adapter's current
            // data.
            View r = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) r.findViewById(R.id.tv_address_name)).getText() + " "
                    + ((TextView) r.findViewById(R.id.tv_address_phone)).getText() + " "
                    + ((TextView) r.findViewById(R.id.tv_detailed_address)).getText()
                    + (r.findViewById(R.id.tv_moren).getVisibility() == View.VISIBLE ? " 默认" : ""));
        }
        return out;
    }

    /** Adds an address through the new-address screen and its map picker. */
    private void add(AddressManagementActivity m, String name, String phone, String place, String detail) {
        click(m, R.id.btn_address);
        NewAddressActivity na = next(m, NewAddressActivity.class);
        click(na, R.id.ly_go_map);
        BaiDuMapSearch map = next(na, BaiDuMapSearch.class);
        // The map screen shows the current city only after it gets a location; the place is typed
        // after that.
        idleUntil("location fix", () -> "当前城市：深圳市".equals(text(map, R.id.tv_map_location)));
        type(map, R.id.ed_map_place, place);
        click(map, R.id.btn_map_confirm);
        // The picked place comes back as a result and fills the first address field.
        returnResult(na, map);
        assertEquals(place, text(na, R.id.ed_address_dizhi1));
        type(na, R.id.ed_address_name, name);
        type(na, R.id.ed_address_dianhua, phone);
        type(na, R.id.ed_address_dizhi2, detail);
        // The reset stops waitForToast from matching the success toast of an earlier save.
        ShadowToast.reset();
        click(na, R.id.btn_keep);
        waitForToast("成功");
        returnResult(m, na);
    }

    @Test
    public void j29AddEditDefaultAndDeleteAddresses() {
        BackendServer.User u = loggedIn();
        MainActivity main = UserCenterJobsTest.userTab();
        click(main, R.id.btn_my_address);
        AddressManagementActivity m = next(main, AddressManagementActivity.class);
        // A new user starts with an empty list.
        loadedList(m, 0);

        add(m, "王女士", "13800000002", "深南大道", "1栋101");
        // A landline with an area code, which the form accepts as a phone number.
        add(m, "李先生", "0755-12345678", "福华路", "2号");
        ListView lv = loadedList(m, 2);
        // The first address became the default; the second was saved as not default.
        assertEquals(List.of("王女士 13800000002 深南大道1栋101 默认", "李先生 0755-12345678 福华路2号"), rows(lv));
        synchronized (server) {
            BackendServer.Address a = server.addresses.values().iterator().next();
            assertEquals(u.userId, a.userId);
            assertEquals("深圳市", a.city);
            // The stored owner, city and coordinates come from the logged-in user and the map
            // location.
            assertEquals(22.543099, a.latitude, 1e-6);
        }

        // Edit the second: the form opens filled in; make it the default and change the detail.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        NewAddressActivity edit = next(m, NewAddressActivity.class);
        idleUntil("form filled", () -> "李先生".equals(text(edit, R.id.ed_address_name)));
        assertEquals("福华路", text(edit, R.id.ed_address_dizhi1));
        // The tap on btn_close is what marks this address as the default, as the rows checked
        // after the save show.
        click(edit, R.id.btn_close);
        type(edit, R.id.ed_address_dizhi2, "3号");
        ShadowToast.reset();
        click(edit, R.id.btn_keep);
        waitForToast("成功");
        returnResult(m, edit);
        // The list reloads only after the result arrives, so the test waits for it.
        idleUntil("list reloaded", () -> rows(lv).get(1).endsWith("福华路3号 默认"));
        assertEquals("王女士 13800000002 深南大道1栋101", rows(lv).get(0));
        synchronized (server) {
            // Exactly one default remains: making the second address the default cleared the
            // first.
            assertEquals(1, server.addresses.values().stream().filter(a -> a.defaultAddress == 1).count());
        }

        // Delete the first: "取消" keeps it, "删除" removes it after the confirm dialog.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_prolactind_distance).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mydialog_left_button).performClick();
        // Cancel sends no request, so the count is checked without waiting.
        assertEquals(2, server.addresses.size());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_prolactind_distance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_right_button).performClick();
        waitForToast("删除成功");
        loadedList(m, 1);
        assertEquals(List.of("李先生 0755-12345678 福华路3号 默认"), rows(lv));
        synchronized (server) {
            assertEquals(1, server.addresses.size());
        }
    }

    @Test
    public void j29EmptyOrWrongFieldsGetTheScreensWarning() {
        loggedIn();
        // Built with no intent, so the screen is in new-address mode.
        NewAddressActivity na = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        clickWarns(na, R.id.btn_keep, "姓名不能为空");
        type(na, R.id.ed_address_name, "王女士");
        clickWarns(na, R.id.btn_keep, "电话不能为空");
        type(na, R.id.ed_address_dianhua, "12345");
        ((TextView) na.findViewById(R.id.ed_address_dizhi1)).setText("深南大道");
        type(na, R.id.ed_address_dizhi2, "1栋");
        // Five digits are neither a mobile number nor a landline in area-code form, so the format
        // warning shows once every field is filled.
        clickWarns(na, R.id.btn_keep, "请填写正确的手机或固话号码,固话号码的格式为:区号-号码");
        synchronized (server) {
            // No address was sent for any of the refused saves.
            assertTrue(server.addresses.isEmpty());
        }
    }
}
