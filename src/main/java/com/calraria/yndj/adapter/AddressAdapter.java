/*
 * Backs a list of saved addresses held in an AddressResult, one row per entry, showing name,
 * phone, the street and address joined together, and a default marker. Each row's delete icon
 * opens a confirmation dialog. Confirming sends a delete request through HttpEngine with that
 * entry's addressId. When the parsed reply reports success, deleteCallback sends an ordered
 * "address.del" broadcast and shows a toast. Rows are not removed here, so any refresh of the list
 * rests with a receiver of that broadcast.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.DeleteDialog;
import com.calraria.yndj.json.AddressResult;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class AddressAdapter extends BaseAdapter{
	private Context context;
	/**
	 * getCount, getItem and getView read datas.getDatas() on every call, so datas must not be null
	 * from construction onward.
	 */
	private AddressResult datas;

	public AddressAdapter(Context context, AddressResult datas) {
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		return datas.getDatas().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getDatas().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the addressId; the delete path reads the addressId from
		// datas instead.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and kept in its tag, so a recycled row
		// skips the findViewById calls.
		if (convertView == null) {
			convertView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.item_add_management, null);
			viewHolder = new ViewHolder();
			viewHolder.tvAddressName=(TextView)convertView.findViewById(R.id.tv_address_name);
			viewHolder.tvAddressPhone=(TextView)convertView.findViewById(R.id.tv_address_phone);
			viewHolder.tvDetailedAddress=(TextView)convertView.findViewById(R.id.tv_detailed_address);
		    viewHolder.tvMoren=(TextView)convertView.findViewById(R.id.tv_moren);
		    viewHolder.tvProlactindDistance=(ImageView)convertView.findViewById(R.id.tv_prolactind_distance );
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		System.out.println("地址姓名"+datas.getDatas().get(position).getName());
		viewHolder.tvAddressName.setText(datas.getDatas().get(position).getName());
		viewHolder.tvAddressPhone.setText(datas.getDatas().get(position).getMobileNo());
		// Street and address are joined with no separator; street "A" with address "B" shows "AB".
		viewHolder.tvDetailedAddress.setText(datas.getDatas().get(position).getStreet()+datas.getDatas().get(position).getAddress());
		// The marker shows only when defaultAddress is exactly 1. The GONE branch is needed
		// because a recycled row may still show the marker from an earlier position.
		if(datas.getDatas().get(position).getDefaultAddress()==1){
			viewHolder.tvMoren.setVisibility(View.VISIBLE);
		}else{
			
			viewHolder.tvMoren.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled icon always deletes the entry at the
		// position it now shows.
		viewHolder.tvProlactindDistance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final DeleteDialog dialog = new DeleteDialog(context);
	    		dialog.initUI("是否删除地址？", "取消", "删除");
	    		dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {
	    			@Override
	    			public void onClickRightButton() {
	    				// The addressId is read when the user confirms, not when the row was
	    				// bound.
	    				deleteAddress(datas.getDatas().get(position).getAddressId());
	    				// The dialog closes right after the request is queued; it does not wait
	    				// for the server's reply.
	    				dialog.closeDialog();
	    				
	    			}
	    			@Override
	    			public void onClickLeftButton() {
	    				dialog.closeDialog();
	    			}
	    		});
	    		dialog.showDialog();
				
			}
		});
		return convertView;
	}
	public static class ViewHolder {
		public TextView tvAddressName;
		public TextView tvAddressPhone;
		public TextView tvDetailedAddress;
		public TextView tvMoren;
		public ImageView tvProlactindDistance;
	}
	private void deleteAddress(int addressId) {
		// The request is queued and returns at once; its outcome arrives later through
		// deleteCallback.
		HttpEngine.getInstance().enqueue(API.deleteAddress(addressId), deleteCallback);
	}
	
	
	/**
	 * One callback instance serves every delete from this adapter, and it does not read requestId
	 * to tell the calls apart.
	 */
	private RequestCallback<BaseResult> deleteCallback = new RequestCallback<BaseResult>() {

		@Override
		public BaseResult onResponseInBackground(String response, Object requestId)
				throws Exception {
			System.out.println("是否删除成功"+response);
			// Parses the raw body as a BaseResult. The method declares Exception, so a parse
			// failure leaves by throwing rather than by returning null.
			return Json.parse(response, BaseResult.class);
		}

		@Override
		public void onResult(BaseResult result, Object requestId) {			
			// The broadcast and toast happen only for a non-null result that reports success; a
			// failed result shows nothing to the user.
			if(result!=null&&result.isResultSuccess()){
				Intent intent=new Intent();
				intent.setAction("address.del");
				// An ordered broadcast with no receiver permission, so receivers get it one at a
				// time in priority order.
				context.sendOrderedBroadcast(intent, null);
				Utils.toast(context, "删除成功");
				
			}
		}
		@Override
		public void onFailure(IOException e, Object requestId) {

		}
	};

}
