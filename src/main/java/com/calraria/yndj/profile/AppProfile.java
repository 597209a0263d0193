/*
 * Process-wide store of app-level settings, backed by one SafeSharedPreferences file named by
 * SHARED_PREFERENCE_FILE. getInstance builds the single instance on its first call under a class
 * lock and returns that same instance afterwards, ignoring the Context passed on later calls. Each
 * getter reads one key with a fixed default (empty string, 0 or false) and each setter writes that
 * key. The exceptions are getLoginAccount and getNewOrderLastVersion, which take their default
 * from the caller. The stored user id is what UserProfile reads to choose its per-user file.
 */
package com.calraria.yndj.profile;

import android.content.Context;

import com.calraria.yndj.common.SafeSharedPreferences;

public class AppProfile {
	//个人详细信息
	public static final String USER_NAME = "username";
	public static final String USER_LOGIN_ACCOUNT = "login_account";
	public static final String USER_GID="user_gid";
	public static final String USER_ACCEPT_ORDER_ENABLE = "user_accept_order_enalbe";
	
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String CITY_ID = "city_id";//选择城市id
	public static final String CITY_NAME = "city_name";
	public static final String JULI_CITY_NAME = "julicity_name";
	public static final String HOME_NAME="home_name";
	
	/**
	 * These are separate keys from LAT and LON, so getLatitude and getLat read different entries
	 * and writing one leaves the other unchanged.
	 */
	public static final String USER_LONGITUDE = "longitude";// 经度
	public static final String USER_LATITUDE = "latitude";//纬度
	public static final String SERVICEID="serviceid";//服务项目id
	
	public static final String DANG_QIAN_CITY_NAME="dangqian_city_name";
	/**
	 * Every call opens this same file name; changing it would make settings stored under the old
	 * name unreachable through this class.
	 */
	private static final String SHARED_PREFERENCE_FILE = "_app_profile";
	
	private static final String USER_IS_CITY_ID="iscityid";
	private static final String PASSWORD = "password";
	private static final String CUIRU_IMG_URL = "cuiruimgurl";
	private static final String NEW_ORDER_LAST_VERSION = "new_order_last_version";
	private static final String USER_IS_LOGIN="isLogin";
	private static final String AREA="area";
	
	private SafeSharedPreferences settings;
	
	private static AppProfile instance;
	
	public static AppProfile getInstance(Context ctx) {
		synchronized (AppProfile.class) {
			// The null check runs inside the lock, so concurrent first calls still create only one
			// instance.
			if (instance == null) {
				instance = new AppProfile(ctx);
			}
			return instance;
		}
	}
	
	private AppProfile(Context ctx) {
		settings = new SafeSharedPreferences(ctx, SHARED_PREFERENCE_FILE);
	}
	public String getUserName() {
		return settings.getString(USER_NAME, "");
	}
	public void setUserName(String userName) {
		settings.putString(USER_NAME, userName);
	}
	
	public String getCityName() {
		return settings.getString(CITY_NAME, "");
	}
	public void setCityName(String cityName) {
		settings.putString(CITY_NAME, cityName);
	}
	public String getJuLiCityName() {
		return settings.getString(JULI_CITY_NAME, "");
	}
	public void setJuLiCityName(String cityName) {
		settings.putString(JULI_CITY_NAME, cityName);
	}
	public String getHomeName() {
		return settings.getString(HOME_NAME, "");
	}
	public void setHomeName(String homeName) {
		settings.putString(HOME_NAME, homeName);
	}
	
	public String getDangQianCityName() {
		return settings.getString(DANG_QIAN_CITY_NAME, "");
	}
	public void setDangQianCityName(String dangQianCityName) {
		settings.putString(DANG_QIAN_CITY_NAME, dangQianCityName);
	}
	
	
	public String getLatitude() {
		return settings.getString(USER_LATITUDE, "");
	}
	public void setLatitude(String latitude) {
		settings.putString(USER_LATITUDE, latitude);
	}
	
	public String getLat() {
		return settings.getString(LAT, "");
	}
	public void setLat(String lat) {
		settings.putString(LAT, lat);
	}
	
	public String getLongitude() {
		return settings.getString(USER_LONGITUDE, "");
	}
	public void setLongitude(String longitude) {
		settings.putString(USER_LONGITUDE, longitude);
	}
	
	public String getLon() {
		return settings.getString(LON, "");
	}
	public void setLon(String lon) {
		settings.putString(LON, lon);
	}
	
	public int getServiceID() {
		return settings.getInt(SERVICEID, 0);
	}
	public void setServiceID(int serviceID) {
		settings.putInt(SERVICEID, serviceID);
	}
	
	/**
	 * Returns 0 when no user id has been stored; UserProfile.getInstance then opens the file
	 * _up_0.
	 */
	public int getUserID() {
		return settings.getInt(USER_GID, 0);
	}
	public void setUserID(int uid) {
		settings.putInt(USER_GID, uid);
	}
	

	public int getCityID() {
		return settings.getInt(CITY_ID, 0);
	}
	public void setCityID(int id) {
		settings.putInt(CITY_ID, id);
	}
	
	/**
	 * The argument serves only as the fallback: it is returned when no login account has been
	 * saved, and otherwise the saved value wins.
	 */
	public String getLoginAccount(String userName) {
		return settings.getString(USER_LOGIN_ACCOUNT, userName);
	} 
	public void setLoginAccount(String loginAccount) {
		settings.putString(USER_LOGIN_ACCOUNT, loginAccount);
	}

	
	public String getPassword() {
		return settings.getString(PASSWORD, "");
	}
	public void setPassword(String password) {
		settings.putString(PASSWORD, password);
	}
	
	public String getCuiRuImgURL() {
		return settings.getString(CUIRU_IMG_URL, "");
	}
	public void setCuiRuImgURL(String cuiRuImgURL) {
		settings.putString(CUIRU_IMG_URL, cuiRuImgURL);
	}
	
	/**
	 * The caller supplies the default, so each call site decides what an unset version means.
	 */
	public int getNewOrderLastVersion(int def) {
		return settings.getInt(NEW_ORDER_LAST_VERSION, def);
	}
	public void setNewOrderLastVersion(int version) {
		settings.putInt(NEW_ORDER_LAST_VERSION, version);
	}
	
	public void setIsLogin(boolean islogin){
		settings.putBoolean(USER_IS_LOGIN, islogin);
	}
	/**
	 * Stays false until setIsLogin(true) has been written.
	 */
	public boolean isLogin(){
		return settings.getBoolean(USER_IS_LOGIN, false);
	}

	public String getArea() {
		return settings.getString(AREA, "");
	}
	public void setArea(String area) {
		settings.putString(AREA, area);
	}
	public void setIsCityId(boolean isCityId){
		settings.putBoolean(USER_IS_CITY_ID, isCityId);
	}
	/**
	 * Defaults to false when the flag was never written.
	 */
	public boolean isIsCityId(){
		return settings.getBoolean(USER_IS_CITY_ID, false);
	}

}
