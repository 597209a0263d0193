/*
 * Turns a list of Area into their names and hands them to TextAdapter, which does all display and
 * highlighting.
 */
package com.calraria.yndj.adapter;

import android.content.Context;

import com.calraria.yndj.model.Area;

import java.util.List;

/**
 * 地区下拉菜单: 每行一个地区名, 顺序同传入的列表; setSelectItem 选中的那行高亮
 * (下次刷新列表时生效)。
 */
public class AreaAdapter extends TextAdapter {

	public AreaAdapter(Context context, List<Area> datas) {
		super(context, names(datas));
	}

	private static String[] names(List<Area> datas) {
		// The array is sized from the list, so an empty list gives an empty menu; datas must not
		// be null, since size() is called on it.
		String[] names = new String[datas.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = datas.get(i).getAreaName();
		}
		return names;
	}
}
