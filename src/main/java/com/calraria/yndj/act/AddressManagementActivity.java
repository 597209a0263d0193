/*
 * Lists the current user's saved addresses from the server, in one of two modes chosen by the
 * intent's "type" extra. With 0, the default, tapping a row opens NewAddressActivity with that
 * address filled in. With any other value, tapping a row returns the address to the caller and
 * finishes. The list reloads on start, whenever NewAddressActivity returns RESULT_OK, and whenever
 * an "address.del" broadcast arrives. Each successful load replaces datas and builds a new
 * AddressAdapter over it.
 */
package com.calraria.yndj.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.AddressAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.AddressResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class AddressManagementActivity extends BaseNavActivity implements View.OnClickListener {

    private ListView lvAddress;
    private AppProfile mAppProfile;
    private AddressResult datas;
    private AddressAdapter myAdapter;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("address.del");
        // Registered at runtime, so it receives "address.del" only while this activity exists.
        registerReceiver(receiveBroadCast, intentFilter);


        NavigationBar nb = getNavigationBar();
        nb.addFromLeft(NavItems.back);
        nb.setTitle(R.string.act_title_addressmanagement);

        this.mAppProfile = AppProfile.getInstance(this);

        initView();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it Android reports a leaked receiver
        // when the activity is destroyed.
        unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    /**
     * 0 selects edit mode and any other value selects pick mode. It is read from the intent in
     * initView.
     */
    int type = 0;

    private void initView() {
        type = getIntent().getIntExtra("type", 0);

        lvAddress = (ListView) findView(R.id.lv_address);

        findView(R.id.btn_address).setOnClickListener(this);
        getAddress();

        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (type == 0) {
                    // Latitude and longitude are sent as Strings. A receiver must read them with
                    // getStringExtra, not as numbers.
                    String latitude = String.valueOf(datas.getDatas().get(position).getLatitude());
                    String longitude = String.valueOf(datas.getDatas().get(position).getLongitude());
                    Intent intent = new Intent();
                    intent.putExtra("addressname", datas.getDatas().get(position).getName());
                    intent.putExtra("addressphone", datas.getDatas().get(position).getMobileNo());
                    intent.putExtra("street", datas.getDatas().get(position).getStreet());
                    intent.putExtra("address", datas.getDatas().get(position).getAddress());
                    intent.putExtra("addressid", datas.getDatas().get(position).getAddressId());
                    intent.putExtra("default", datas.getDatas().get(position).getDefaultAddress());
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    // Request code 100. onActivityResult ignores the code and reloads on any
                    // RESULT_OK, so a saved edit shows up in the list.
                    intent.setClass(AddressManagementActivity.this, NewAddressActivity.class);
                    AddressManagementActivity.this.startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("addressname", datas.getDatas().get(position).getName());
                    intent.putExtra("addressphone", datas.getDatas().get(position).getMobileNo());

                    // Street and address are joined with no separator. For example, street "Park
                    // Rd" and address "No. 5" give "Park RdNo. 5".
                    intent.putExtra("address", datas.getDatas().get(position).getStreet()
                            + datas.getDatas().get(position).getAddress());

                    // Pick mode sends addressid as a String, while edit mode puts the raw
                    // getAddressId value. Each receiver must read the matching type.
                    String addressId = String.valueOf(datas.getDatas().get(position).getAddressId());
                    intent.putExtra("addressid", addressId);
                    intent.putExtra("city", datas.getDatas().get(position).getCity());
                    System.out.println("address0000"
                            + datas.getDatas().get(position).getCity());
                    // The chosen address goes back to whichever activity started this one for a
                    // result.
                    setResult(Activity.RESULT_OK, intent);
                    AddressManagementActivity.this.finish();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. A cancelled child activity leaves the current list
        // unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                getAddress();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        finish();
    }

    private void getAddress() {
        // The dialog also appears for reloads triggered by results and broadcasts, not just the
        // first load.
        getDialogHelper().showProgressDialog("正在加载中...", false);
        HttpEngine.getInstance().enqueue(API.getAddressList(mAppProfile.getUserID()), addressListCallback);
        System.out.println("id" + mAppProfile.getUserID());

    }

    private RequestCallback<AddressResult> addressListCallback = new RequestCallback<AddressResult>() {

        @Override
        public AddressResult onResponseInBackground(String content, Object tag)
                throws Exception {
            System.out.println("地址信息" + content);
            return Json.parse(content, AddressResult.class);
        }

        @Override
        public void onResult(AddressResult result, Object tag) {
            // On failure, datas and the adapter are left as they were, so the previous rows stay
            // visible.
            if (result != null && result.isResultSuccess()) {
                getDialogHelper().dismissProgressDialog();
                datas = result;
                // Rows appear only after this runs, so every clicked position indexes into the
                // datas that built the adapter.
                getAddressList();
            } else {
                Utils.toastResponseBad(AddressManagementActivity.this, result);
                getDialogHelper().dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(IOException e, Object tag) {
            getDialogHelper().dismissProgressDialog();
            Utils.toastReqeustBad(AddressManagementActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_address:
                goNewAddress();
                break;

            default:
                break;
        }
    }

    private void getAddressList() {
        // A new adapter is built each time rather than updating the old one, so the list scrolls
        // back to the top after a reload.
        myAdapter = new AddressAdapter(this, datas);
        lvAddress.setAdapter(myAdapter);
    }

    private void goNewAddress() {
        Intent intent = new Intent();
        intent.setClass(AddressManagementActivity.this, NewAddressActivity.class);
        // Sends no extras, so NewAddressActivity starts blank. It shares request code 100, so
        // saving a new address also triggers a reload.
        this.startActivityForResult(intent, 100);
    }

    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "address.del")) {
                // Fetches the whole list again rather than removing a single row.
                getAddress();
            }
        }
    }

}
