/*
 * Shows the user's collection list, fetched by user id, in a ListView. A long press opens a
 * confirm dialog whose right button sends a collection request for that row's gdId; on success the
 * whole list is reloaded from the server. A plain tap opens DetailsActivity for a result under
 * DETAILS_TYPE, and a RESULT_OK reply with that code also reloads the list. Both the click
 * handlers and the delete path read rows from the shared datas field.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.prolactindivisionAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.DeleteDialog;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.ProlactinDivisionResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class CollectionActivity extends BaseNavActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
	private ListView myListView;
	private prolactindivisionAdapter myAdapter;
	private ProlactinDivisionResult datas;
	private AppProfile mAppProfile;
	String type;
	/**
	 * Request code for the details screen, matched in onActivityResult to decide whether to
	 * reload.
	 */
	public static final int DETAILS_TYPE = 10086;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_collection);
	        NavigationBar nb = getNavigationBar();
	        nb.addFromLeft(NavItems.back);
	        nb.setTitle(R.string.act_title_collection);
	        mAppProfile = AppProfile.getInstance(this);
	        myListView = (ListView) findView(R.id.lv_collection);
	        myListView.setOnItemLongClickListener(this);
	        myListView.setOnItemClickListener(this);
	        getGdList();
	 }
	 private void getGdList(){
		 getDialogHelper().showProgressDialog("正在加载中...", false);
		 // The profile's user id selects whose collection is loaded. The same call is reused for
		 // every refresh.
		 HttpEngine.getInstance().enqueue(API.getCollection(AppProfile.getInstance(this).getUserID()), getlist);
	 }
	 private RequestCallback<ProlactinDivisionResult> getlist = new RequestCallback<ProlactinDivisionResult>() {
		
			@Override
			public ProlactinDivisionResult onResponseInBackground(String resp, Object reqId)
					throws Exception {
				System.out.println("催乳师列表"+resp);
				return Json.parse(resp, ProlactinDivisionResult.class);
			}
			
			@Override
			public void onResult(ProlactinDivisionResult result, Object reqId) {
				if(result != null && result.isResultSuccess()){
					getDialogHelper().dismissProgressDialog();
					// Each successful load replaces datas, so later clicks and deletes index the
					// refreshed list.
					datas = result;
					myAdapter = new prolactindivisionAdapter(CollectionActivity.this,datas);
					myListView.setAdapter(myAdapter);
				}else{
					getDialogHelper().dismissProgressDialog();
					Utils.toastResponseBad(CollectionActivity.this, result);
				}
			}
			
			@Override
			public void onFailure(IOException e, Object reqId) {
				getDialogHelper().dismissProgressDialog();
				Utils.toastReqeustBad(CollectionActivity.this);
			}
		};
		@Override
		public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
			finish();
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
				long arg3) {
			final DeleteDialog dialog = new DeleteDialog(this);
			dialog.initUI("确定要删除此条收藏吗？", "取消", "删除");
			dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {
				
				@Override
				public void onClickRightButton() {
					// position is captured final so the confirm button deletes the long-pressed row.
					// datas is read when the button is pressed.
					deleteCollection(datas.getDatas().get(position).getGdId());
					dialog.closeDialog();
				}
				
				@Override
				public void onClickLeftButton() {
					dialog.closeDialog();
				}
			});
			dialog.showDialog();
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire for it.
			return true;
		}
		private void deleteCollection(int gdId){
			 getDialogHelper().showProgressDialog("正在加载中...", false);
			 // The progress dialog stays up until deleteCallback finishes. A successful delete
			 // reloads the list rather than removing the row locally.
			 HttpEngine.getInstance().enqueue(API.collection(gdId, mAppProfile.getUserID(), 1), deleteCallback);
		 }
		 private RequestCallback<BaseResult> deleteCallback = new RequestCallback<BaseResult>() {
			
				@Override
				public BaseResult onResponseInBackground(String resp, Object reqId)
						throws Exception {
					System.out.println("收藏"+resp);
					return Json.parse(resp, GdDetailsResult.class);
				}
				
				@Override
				public void onResult(BaseResult result, Object reqId) {
					if(result != null && result.isResultSuccess()){
						getDialogHelper().dismissProgressDialog();
						Utils.toast(CollectionActivity.this,"删除成功");
						// Reloading again shows the progress dialog and replaces datas and the
						// adapter.
						getGdList();
					}else{
						getDialogHelper().dismissProgressDialog();
						Utils.toastResponseBad(CollectionActivity.this, result);
					}
				}
				
				@Override
				public void onFailure(IOException e, Object reqId) {
					getDialogHelper().dismissProgressDialog();
					Utils.toastReqeustBad(CollectionActivity.this);
				}
			};
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				System.out.println("_________");
				// Any result other than RESULT_OK, such as the cancel code Android reports when
				// the details screen closes without setting one, leaves the list unchanged.
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						// getString returns null when the key is missing, and instanceof is false
						// for null, so type changes only when a string extra is present.
						if(bundle != null && bundle.getString("type") instanceof String){
							type = bundle.getString("type");
						}
					}
					switch (requestCode) {
					case DETAILS_TYPE:
						getGdList();
						break;
					default:
						break;
					}
				}
			}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent = new Intent();
			intent.putExtra("gdid", datas.getDatas().get(position).getGdId());
			// A fixed collectionid extra is sent along with the tapped row's gdId.
			intent.putExtra("collectionid", 666);
			intent.setClass(this, DetailsActivity.class);
			startActivityForResult(intent, DETAILS_TYPE);
			
		}
	 
}
