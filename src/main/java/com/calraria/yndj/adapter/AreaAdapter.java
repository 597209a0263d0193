package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.model.Area;

import java.util.List;

/**
 * 地区下拉菜单: 每行一个地区名, 顺序同传入的列表; setSelectItem 选中的那行高亮
 * (下次刷新列表时生效)。
 */
public class AreaAdapter extends BaseAdapter {
	private Context context;
	private List<Area> datas;
	private int selectItem = -1;

	public AreaAdapter(Context context, List<Area> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_text_filter, null);
			viewHolder = new ViewHolder();
			viewHolder.tvText = (TextView) convertView.findViewById(R.id.tv_filter_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvText.setText(datas.get(position).getAreaName());
		if (position == selectItem) {
			viewHolder.tvText.setTextColor(context.getResources().getColor(R.color.tv_color_title));
		} else {
			viewHolder.tvText.setTextColor(context.getResources().getColor(R.color.filter_item_text));
		}
		return convertView;
	}

	/**
	 * 设置高亮的行。
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}

	private static class ViewHolder {
		TextView tvText;
	}

}
