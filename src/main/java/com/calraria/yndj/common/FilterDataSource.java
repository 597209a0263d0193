/*
 * Supplies fixed labels for a sort menu and a screening menu, building a new array on each call.
 */
package com.calraria.yndj.common;

public class FilterDataSource {
	public static String[] sortPriceFilterItems(){
		String[] names = new String[]{"离我最近","好评优先","服务次数最多"};
		return names;
	}

	public static String[] screenFilterItems(){
		String[] names = new String[]{"全部","资深","首席"};
		return names;
	}

}
