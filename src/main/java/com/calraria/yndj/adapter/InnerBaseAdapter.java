/*
 * Holds the row data as a List and answers BaseAdapter's count, item and id queries from it;
 * subclasses only build row views, reading rows through getData.
 */
package com.calraria.yndj.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 List&lt;T&gt; 为数据的 BaseAdapter, 子类只需实现 getView。
 */
public abstract class InnerBaseAdapter<T> extends BaseAdapter {

	/**
	 * Never null: setData swaps a null argument for an empty list, so getCount and getData need no
	 * null checks.
	 */
	private List<T> mData = new ArrayList<T>();

	/**
	 * copy 为 true 时复制一份数据; 为 false 时直接使用调用方的列表, 调用方之后改了
	 * 这个列表再 notifyDataSetChanged 即可。null 视为空列表。
	 */
	public void setData(List<T> data, boolean copy) {
		if (data == null) {
			mData = new ArrayList<T>();
		} else if (copy) {
			mData = new ArrayList<T>(data);
		} else {
			mData = data;
		}
		notifyDataSetChanged();
	}

	/**
	 * position 越界 (如 -1) 时返回 null。
	 */
	public T getData(int position) {
		if (position < 0 || position >= mData.size()) {
			return null;
		}
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so an id follows the position, not the row, when the data
		// changes.
		return position;
	}

}
