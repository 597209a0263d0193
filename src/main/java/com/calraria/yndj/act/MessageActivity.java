/*
 * Lists the user's messages in a pull-to-refresh list and opens the linked order when a row is
 * tapped. onCreate performs an initial load with a progress dialog, while a pull gesture reloads
 * without one; both share one callback, which replaces the stored datas result and rebuilds the
 * adapter. Row taps look up the order ID in that stored result. On resume it also asks the push
 * client for a notification-click result and logs it.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.calraria.yndj.R;
import com.calraria.yndj.adapter.MessageAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.MessageResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class MessageActivity extends BaseNavActivity implements AdapterView.OnItemClickListener{
	private PullToRefreshListView lvListview;
	private AppProfile mAppProfile;
	private MessageAdapter myAdapter;
	/**
	 * Latest successful response; replaced on each successful load and read by row clicks.
	 */
	private MessageResult datas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_message);
		mAppProfile = AppProfile.getInstance(this);
		initWidgets();
        getMessage(1);
	}
	private void initWidgets(){
		lvListview = (PullToRefreshListView) findView(R.id.lv_listview);
		lvListview.setOnItemClickListener(this);
		lvListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    getMessage(0);
			    
			}
		});
	}
	
	
	/**
	 * Type 1 is the initial load and shows a progress dialog; any other value, such as 0 from
	 * pull-to-refresh, relies on the list's own refresh indicator.
	 */
	private void getMessage(int type) {
		if(type == 1)getDialogHelper().showProgressDialog("正在加载中...", false);
        HttpEngine.getInstance().enqueue(API.getMessage(mAppProfile.getUserID()), information);
        System.out.println("userid" + mAppProfile.getUserID());
    }

    /**
     * Every outcome ends the refresh animation: failures directly, success through setUI.
     */
    private RequestCallback<MessageResult> information = new RequestCallback<MessageResult>() {
        @Override
        public MessageResult onResponseInBackground(String resp, Object reqId) throws Exception {
        	System.out.println("消息详情" + resp);
            return Json.parse(resp, MessageResult.class);
        }

        @Override
        public void onResult(MessageResult result, Object reqId) {
            if (result != null && result.isResultSuccess()) {
            	getDialogHelper().dismissProgressDialog();
            	datas = result;
            	setUI();
            } else {
            	getDialogHelper().dismissProgressDialog();
                Utils.toastResponseBad(MessageActivity.this, result);
                lvListview.onRefreshComplete();
            }
            
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
        	getDialogHelper().dismissProgressDialog();
            Utils.toastReqeustBad(MessageActivity.this);
            lvListview.onRefreshComplete();
        }
    };
    /**
     * Clears the new-message flag once messages are shown, then attaches a fresh adapter over the
     * new data instead of updating the old one.
     */
    private void setUI(){
    	UserProfile.getInstance(this).setHaveNewMessage(false);
    	myAdapter = new MessageAdapter(this,datas);
    	lvListview.setAdapter(myAdapter);
    	lvListview.onRefreshComplete();
    }
	
    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        // Back is the only nav item added, so any item closes the screen.
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as during onResume, see the
        // newest intent rather than the one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; a non-null result is only logged.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null) {
            System.out.println("通知被点击:" + click.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the onActivityStarted call in onResume.
        XGPushManager.onActivityStoped(this);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position is offset by one for the pull-to-refresh header row
		intent.putExtra("orderid", datas.getMsgList().get(position - 1).getOrderId());
		System.out.println("orderid______"+datas.getMsgList().get(position - 1).getOrderId());
		intent.setClass(this, OrderDetailsActivity.class);
		startActivity(intent);
		
	}

}
