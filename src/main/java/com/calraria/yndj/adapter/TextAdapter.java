/*
 * Drop-down adapter for plain strings. Rows are the given array in order. The one row index set by
 * setSelectItem is drawn in the title colour, and all other rows use the filter text colour.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.yndj.R;

import java.util.Arrays;

/**
 * 筛选下拉菜单: 每行一个文字, setSelectItem 选中的那行高亮 (下次刷新列表时生效)。
 */
public class TextAdapter extends InnerBaseAdapter<String> {
	private Context context;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public TextAdapter(Context context, String[] items) {
		this.context = context;
		// Arrays.asList wraps the caller's array without copying, so the row list has a fixed size
		// and shows later writes to that array.
		setData(Arrays.asList(items), false);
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
		viewHolder.tvText.setText(getData(position));
		// Both branches set the colour because rows are reused; without the else, a recycled row
		// that was highlighted would keep the title colour.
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
		// Passing -1, or any index at or past getCount, clears the highlight.
		selectItem = position;
	}

	private static class ViewHolder {
		TextView tvText;
	}

}
