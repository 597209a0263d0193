/*
 * Shows the coupons in a PreferentialVolumeResult, one row per coupon, with its validity range,
 * price and way text. A stamp image and row background are chosen from the coupon status. Every
 * bind first puts the row back to its plain state and then applies the status, so recycled rows
 * never carry an earlier coupon's look. Views are held in a ViewHolder stored as each row's tag.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.PreferentialVolumeResult;

public class PreferentialVolumeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount, getItem and getView read datas.getCouponList() on every call, so datas must not be
	 * null.
	 */
	private PreferentialVolumeResult datas;

	public PreferentialVolumeAdapter(Context context,
			PreferentialVolumeResult datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.getCouponList().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getCouponList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_discount, null);
			viewHolder = new ViewHolder();
			viewHolder.lyBgPreferential=(LinearLayout)convertView.findViewById(R.id.ly_bg_preferential);
			viewHolder.useImg=(ImageView)convertView.findViewById(R.id.use_img);
			viewHolder.tvDate=(TextView)convertView.findViewById(R.id.tv_date);
			viewHolder.disContent=(TextView)convertView.findViewById(R.id.dis_content);
			viewHolder.tvPrice=(TextView)convertView.findViewById(R.id.tv_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		datas.getCouponList().get(position).getStatus();
		// A recycled row starts without a stamp and on the plain background. Status 1 shows
		// icon_use. Status -1 shows icon_guoqi and switches the row background to
		// bg_preferentialvolume2.
		viewHolder.useImg.setImageDrawable(null);
		// The reset must come before the checks below, because those checks only ever set a stamp
		// or background and never clear one.
		viewHolder.lyBgPreferential.setBackgroundResource(R.color.bg_preferential);
		// A status other than 1 or -1, such as 0, keeps the reset state: no stamp on the
		// bg_preferential colour.
		if(datas.getCouponList().get(position).getStatus()==1){
			viewHolder.useImg.setImageResource(R.drawable.icon_use);
		}
		// This is a separate check rather than an else branch, but one status value cannot match
		// both, so at most one of the two applies.
		if(datas.getCouponList().get(position).getStatus()==-1){
            viewHolder.useImg.setImageResource(R.drawable.icon_guoqi);
            viewHolder.lyBgPreferential.setBackgroundResource(R.drawable.bg_preferentialvolume2);
		}
		// The range is the creation date and the end date joined by a fixed separator character.
		viewHolder.tvDate.setText(datas.getCouponList().get(position).getCreateDate()+"至"+datas.getCouponList().get(position).getEndDate());
		viewHolder.tvPrice.setText(datas.getCouponList().get(position).getPrice());
		viewHolder.disContent.setText(datas.getCouponList().get(position).getWay());
		return convertView;
	}

	private static class ViewHolder {
		ImageView useImg;
		TextView tvDate;
		TextView disContent;
		TextView tvPrice;
		LinearLayout lyBgPreferential;
	}
}
