/*
 * Fills a grid with the service dates from one of three lists in a BookingDateResult. The type
 * given at construction picks list A, B or C by comparing it with Constants.SERVICE_DATA_ONE, TWO
 * and THREE. getCount, getItem and getView branch on type the same way, so they always agree on
 * which list they read. Each cell shows its date and is styled as open or taken from its isOrder
 * value. A type matching none of the three gives zero items.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.common.Constants;
import com.calraria.yndj.json.BookingDateResult;

public class ServiceTimeAdapter extends BaseAdapter {
	private Context context;
	private BookingDateResult datas;
	/**
	 * Fixed at construction; there is no setter, so switching lists needs a new adapter.
	 */
	private int type;
	/**
	 * Created once from the context and reused for every cell inflated in getView.
	 */
	private LayoutInflater inflater = null;

	public ServiceTimeAdapter(Context context, BookingDateResult datas, int type) {
		this.datas = datas;
		this.type = type;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// For example, type SERVICE_DATA_TWO returns the size of list B, while any unmatched type
		// returns 0 and leaves the grid empty.
		return type==Constants.SERVICE_DATA_ONE?datas.getServiceDateListA().size():type==Constants.SERVICE_DATA_TWO?datas.getServiceDateListB().size():type==Constants.SERVICE_DATA_THREE?datas.getServiceDateListC().size():0;
	}

	@Override
	public Object getItem(int position) {
		// An unmatched type gives null, but getCount reports 0 in that case, so no position is
		// requested.
		return type==Constants.SERVICE_DATA_ONE?datas.getServiceDateListA().get(position):type==Constants.SERVICE_DATA_TWO?datas.getServiceDateListB().get(position):type==Constants.SERVICE_DATA_THREE?datas.getServiceDateListC().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The cell is inflated with no parent, so the grid lays it out when it adds the view.
			convertView = inflater.inflate(R.layout.item_service_time, null);
			holder = new ViewHolder();
			holder.titleName = (TextView) convertView
					.findViewById(R.id.gridview_text);

			convertView.setTag(holder);
		} else {
			// A recycled cell reuses the TextView found when the cell was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		if(type==Constants.SERVICE_DATA_ONE){
			holder.titleName.setText(datas.getServiceDateListA().get(position).getServiceDate());
			// An isOrder of 0 gets the btn_bg_style_1 background and the tv_color_service_time text
			// colour. Any other value gets tv_bg_time_style and the tv_color_service_time_no text
			// colour.
			if(datas.getServiceDateListA().get(position).getIsOrder()==0){
				// The background and the text colour are both set in each branch, so a recycled
				// cell never keeps the other state's look.
				holder.titleName.setBackgroundResource(R.drawable.btn_bg_style_1);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time));
			}else {
				holder.titleName.setBackgroundResource(R.drawable.tv_bg_time_style);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time_no));
			}
			System.out.println("111111111111");
		}else if(type==Constants.SERVICE_DATA_TWO){
			holder.titleName.setText(datas.getServiceDateListB().get(position).getServiceDate());
			// List B applies the same isOrder styling rule as list A.
			if(datas.getServiceDateListB().get(position).getIsOrder()==0){
				holder.titleName.setBackgroundResource(R.drawable.btn_bg_style_1);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time));
			}else {
				holder.titleName.setBackgroundResource(R.drawable.tv_bg_time_style);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time_no));
			}
		} else if(type==Constants.SERVICE_DATA_THREE){
			holder.titleName.setText(datas.getServiceDateListC().get(position).getServiceDate());
			// List C applies the same isOrder styling rule as lists A and B.
			if(datas.getServiceDateListC().get(position).getIsOrder()==0){
				holder.titleName.setBackgroundResource(R.drawable.btn_bg_style_1);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time));
			}else {
				holder.titleName.setBackgroundResource(R.drawable.tv_bg_time_style);
				holder.titleName.setTextColor(context.getResources().getColor(R.color.tv_color_service_time_no));
			}
		}
		return convertView;
	}

	private class ViewHolder {

		TextView titleName = null;
	}
}
