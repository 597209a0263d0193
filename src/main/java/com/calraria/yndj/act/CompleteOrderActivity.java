/*
 * Shows the payment result screen for the order id given in the "orderid" extra. One button opens
 * OrderDetailsActivity for that order and closes this screen. The other button, and the back key,
 * call the application's signOut with this activity and then finish.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.widget.NavigationBar;

public class CompleteOrderActivity extends BaseNavActivity implements View.OnClickListener {

    private int orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);
        getNavigationBar().setTitle("支付结果");

        // The value is 0 when the extra is absent.
        orderId = getIntent().getIntExtra("orderid", 0);

        initView();
    }

    private void initView() {
        findView(R.id.btn_to_order).setOnClickListener(this);
        findView(R.id.btn_to_home).setOnClickListener(this);
    }

    /**
     * Navigation bar taps do nothing on this screen.
     */
    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goHome();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_order:
                goOrder();
                break;
            case R.id.btn_to_home:
                goHome();
                break;
        }
    }

    private void goHome() {
        ((YNApplication) getApplication()).signOut(this);
        finish();
    }

    private void goOrder() {
        // 进到订单界面
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        // Fixed sign and type values are sent along with the order id.
        intent.putExtra("sign", 2);
        intent.putExtra("orderid", orderId);
        intent.putExtra("type", 6);
        startActivity(intent);
        finish();
    }

}
