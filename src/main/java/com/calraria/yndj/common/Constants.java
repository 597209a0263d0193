/*
 * Holds three integer type codes, 1 to 3, kept as mutable static fields.
 */
package com.calraria.yndj.common;

public class Constants {

	
	/**
	 * 这里存放的是固定的常量
	 */
	
	/**
	 * 后台服务型Type
	 */
	public static int SERVICE_DATA_ONE = 1;
	
	public static int SERVICE_DATA_TWO = 2;
	
	public static int SERVICE_DATA_THREE= 3;

}
