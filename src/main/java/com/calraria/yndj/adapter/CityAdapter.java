/*
 * Lists the areas in an AreaResult, one row per area, showing its name and a check image. The
 * check shows only on rows whose areaId equals the city id stored in AppProfile. The mark
 * therefore follows the stored profile value rather than any state in this adapter, and moves only
 * when the list is redrawn after that value changes.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.json.AreaResult;
import com.calraria.yndj.profile.AppProfile;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private AreaResult datas;
	/**
	 * This shared field is overwritten on each getView call and holds only the holder of the row
	 * bound last.
	 */
	ViewHolder viewHolder = null;
	private int index = 0;
	
	public CityAdapter(Context context, AreaResult datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.getArealist().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getArealist().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.iten_city, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name);
			viewHolder.rbChoiceCity=(ImageView)convertView.findViewById(R.id.rb_choice_city);
			// The tag carries the holder, so a recycled row reuses its looked-up views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		System.out.println("index"+index+"_____"+datas.getArealist().get(position).getAreaId());
		viewHolder.tvCityName.setText(datas.getArealist().get(position).getAreaName());
        // Setting both visibilities matters: a recycled row that showed the check for the stored
        // city must hide it for any other area.
        if (AppProfile.getInstance(context).getCityID()==datas.getArealist().get(position).getAreaId()) {
			viewHolder.rbChoiceCity.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.rbChoiceCity.setVisibility(View.GONE);
        }
     
		return convertView;
	}

	public void setSelectItem(int position) {
		index = position;
	}

	private static class ViewHolder {
		TextView tvCityName;
		ImageView rbChoiceCity;
	}

}
