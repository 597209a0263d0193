/*
 * Builds every server request without sending it. get starts an HttpRequestEntity whose action is
 * the server base plus the method name, and post does the same but sets Method.POST. Each public
 * method then adds its arguments as query parameters named after them. Callers run the returned
 * RequestEntity. The three consultant detail methods instead return the finished URL string.
 */
package com.calraria.yndj.api;

import com.calraria.yndj.net.HttpRequestEntity;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.net.RequestEntity.Method;

/**
 * 服务端接口。每个方法构造一个请求：地址为 服务器地址 + 方法名，参数名与方法参数同名；
 * 查询用 GET，修改数据用 POST。服务器地址取系统属性 yndj.api.base，默认为本机的 8089 端口。
 */
public class API {

	/**
	 * Read on every call to get, so changing the property affects only requests built afterwards.
	 */
	public static final String SERVER_PROPERTY = "yndj.api.base";

	/**
	 * Ends in a slash because get appends the action directly; a base set through SERVER_PROPERTY
	 * needs its own trailing slash, or the action name joins onto the last path segment.
	 */
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

	private API() {
	}

	private static RequestEntity get(String action) {
		// Example: with the property unset, get("getCity") sets the action to DEFAULT_SERVER
		// followed by getCity.
		return new HttpRequestEntity().setAction(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + action);
	}

	private static RequestEntity post(String action) {
		// POST reuses get's URL building and only changes the method, so both kinds share the same
		// base and naming.
		return get(action).setMethod(Method.POST);
	}

	/* ---------------- 账号 ---------------- */

	public static RequestEntity login(String account, String pwd) {
		return post("login").addQuery("account", account).addQuery("pwd", pwd);
	}

	/**
	 * @param type "register" 或 "forgotPassword"
	 */
	public static RequestEntity sendSMS(String phone, String type) {
		return post("sendSMS").addQuery("phone", phone).addQuery("type", type);
	}

	public static RequestEntity checkCaptcha(String phone, String code) {
		return post("checkCaptcha").addQuery("phone", phone).addQuery("code", code);
	}

	public static RequestEntity register(String phone, String pwd) {
		return post("register").addQuery("phone", phone).addQuery("pwd", pwd);
	}

	public static RequestEntity forgotPassword(String phone, String pwd) {
		return post("forgotPassword").addQuery("phone", phone).addQuery("pwd", pwd);
	}

	public static RequestEntity updatePassword(int userId, String oldPwd, String newPwd) {
		// All three values travel as separate query parameters; the server checks oldPwd.
		return post("updatePassword").addQuery("userId", userId).addQuery("oldPwd", oldPwd)
				.addQuery("newPwd", newPwd);
	}

	/**
	 * @param loginAccount 登录账号（手机号）
	 */
	public static RequestEntity getUserData(String loginAccount) {
		return get("getUserData").addQuery("loginAccount", loginAccount);
	}

	public static RequestEntity updateUserData(int userId, String realName, String gender) {
		return post("updateUserData").addQuery("userId", userId).addQuery("realName", realName)
				.addQuery("gender", gender);
	}

	/* ---------------- 首页、城市、定位、推送 ---------------- */

	public static RequestEntity serviceItems() {
		// Takes no arguments, so the action is only the base plus serviceItems.
		return get("serviceItems");
	}

	public static RequestEntity cityID(String lat, String lon) {
		// lat and lon are passed here as strings in lat, lon order, unlike updateLocation below.
		return get("cityID").addQuery("lat", lat).addQuery("lon", lon);
	}

	public static RequestEntity getRegion(int cityId) {
		return get("getRegion").addQuery("cityId", cityId);
	}

	public static RequestEntity getCity() {
		return get("getCity");
	}

	public static RequestEntity updateLocation(int userId, double longitude, double latitude) {
		// Argument order is longitude then latitude, the reverse of cityID, and the values are
		// doubles rather than strings.
		return post("updateLocation").addQuery("userId", userId).addQuery("longitude", longitude)
				.addQuery("latitude", latitude);
	}

	public static RequestEntity updatePushClientId(int userId, String account, String channelId) {
		return post("updatePushClientId").addQuery("userId", userId).addQuery("account", account)
				.addQuery("channelId", channelId);
	}

	public static RequestEntity getSystemInfo(String type) {
		return get("getSystemInfo").addQuery("type", type);
	}

	/* ---------------- 服务项目与预约 ---------------- */

	public static RequestEntity getProjectIntormation(int serviceId, int cityId) {
		// The action string is the server path itself, spelled as it stands, so it must match the
		// server exactly.
		return get("getProjectIntormation").addQuery("serviceId", serviceId).addQuery("cityId", cityId);
	}

	/**
	 * @param level 1 资深，2 首席
	 */
	public static RequestEntity getBookingTime(int level) {
		return get("getBookingTime").addQuery("level", level);
	}

	public static RequestEntity getGdTime(int gdId) {
		return get("getGdTime").addQuery("gdId", gdId);
	}

	/**
	 * 默认地址
	 */
	public static RequestEntity getAddress(int userId) {
		return get("getAddress").addQuery("userId", userId);
	}

	/**
	 * 指定催乳师下单
	 */
	public static RequestEntity newOrderPreservation(int serviceId, int addressId, String serviceTime,
			String remark, int gdId, int orderType, int orderLevel, int cityId, Double money, int userId) {
		// Adds gdId to name the chosen consultant; money is a boxed Double, and parameters are
		// added in the same order as the arguments.
		return post("newOrderPreservation").addQuery("serviceId", serviceId).addQuery("addressId", addressId)
				.addQuery("serviceTime", serviceTime).addQuery("remark", remark).addQuery("gdId", gdId)
				.addQuery("orderType", orderType).addQuery("orderLevel", orderLevel).addQuery("cityId", cityId)
				.addQuery("money", money).addQuery("userId", userId);
	}

	/**
	 * 系统分配催乳师下单
	 */
	public static RequestEntity newOrderPreservation2(int serviceId, int addressId, String serviceTime,
			String remark, int orderType, int orderLevel, int cityId, Double money, int userId) {
		// The same request as newOrderPreservation without gdId, with the other parameters in the
		// same order.
		return post("newOrderPreservation2").addQuery("serviceId", serviceId).addQuery("addressId", addressId)
				.addQuery("serviceTime", serviceTime).addQuery("remark", remark).addQuery("orderType", orderType)
				.addQuery("orderLevel", orderLevel).addQuery("cityId", cityId).addQuery("money", money)
				.addQuery("userId", userId);
	}

	/* ---------------- 订单 ---------------- */

	public static RequestEntity getOrderDetails(int orderId) {
		// Reads one order by id; changes to orders go through the POST methods below.
		return get("getOrderDetails").addQuery("orderId", orderId);
	}

	public static RequestEntity getCount(int userId) {
		return get("getCount").addQuery("userId", userId);
	}

	public static RequestEntity getNoComplete(int userId, int page) {
		return get("getNoComplete").addQuery("userId", userId).addQuery("page", page);
	}

	public static RequestEntity getHistoryOrder(int userId, int page) {
		return get("getHistoryOrder").addQuery("userId", userId).addQuery("page", page);
	}

	public static RequestEntity cancelOrder(int orderId) {
		return post("cancelOrder").addQuery("orderId", orderId);
	}

	/**
	 * 签收订单（服务完成确认）
	 */
	public static RequestEntity signOrder(int orderId) {
		return post("signOrder").addQuery("orderId", orderId);
	}

	public static RequestEntity saveEvaluate(int orderId, int gdId, int userId, String serviceName,
			int level, String content) {
		return post("saveEvaluate").addQuery("orderId", orderId).addQuery("gdId", gdId)
				.addQuery("userId", userId).addQuery("serviceName", serviceName).addQuery("level", level)
				.addQuery("content", content);
	}

	/* ---------------- 催乳师 ---------------- */

	/**
	 * @param areaId 0 为全部地区
	 * @param orderCondition 1 离我最近，2 好评优先，3 服务次数最多
	 * @param level 0 全部，1 资深，2 首席
	 */
	public static RequestEntity getProlactinDivisionList(int userId, int areaId, int cityId,
			int orderCondition, int level) {
		return get("getProlactinDivisionList").addQuery("userId", userId).addQuery("areaId", areaId)
				.addQuery("cityId", cityId).addQuery("orderCondition", orderCondition).addQuery("level", level);
	}

	public static String getCuiRuDetails(int gdId, int userId) {
		// The cast relies on the chain returning the HttpRequestEntity created in get. getUrl then
		// gives the full address with its query, so the result is a URL string, not a request to
		// run.
		return ((HttpRequestEntity) get("getCuiRuDetails").addQuery("gdId", gdId).addQuery("userId", userId))
				.getUrl();
	}

	public static String getData(int gdId, int userId) {
		// Same pattern as getCuiRuDetails: builds the GET and returns only its URL.
		return ((HttpRequestEntity) get("getData").addQuery("gdId", gdId).addQuery("userId", userId)).getUrl();
	}

	public static String getRating(int gdId) {
		// Same pattern, keyed by gdId alone.
		return ((HttpRequestEntity) get("getRating").addQuery("gdId", gdId)).getUrl();
	}

	/**
	 * @param type 0 收藏，1 取消收藏
	 */
	public static RequestEntity collection(int gdId, int userId, int type) {
		// One action both adds and removes a favourite; only type differs.
		return post("collection").addQuery("gdId", gdId).addQuery("userId", userId).addQuery("type", type);
	}

	public static RequestEntity getCollection(int userId) {
		return get("getCollection").addQuery("userId", userId);
	}

	/* ---------------- 地址 ---------------- */

	public static RequestEntity getAddressList(int userId) {
		return get("getAddressList").addQuery("userId", userId);
	}

	public static RequestEntity increaseAddress(String name, String phone, String street, String address,
			int userId, int isDefault, String latitude, String longitude) {
		// latitude and longitude are strings here, the same form as the string extras
		// BaiDuMapSearch returns.
		return post("increaseAddress").addQuery("name", name).addQuery("phone", phone).addQuery("street", street)
				.addQuery("address", address).addQuery("userId", userId).addQuery("isDefault", isDefault)
				.addQuery("latitude", latitude).addQuery("longitude", longitude);
	}

	public static RequestEntity updateAddress(int addressId, String name, String phone, String street,
			String address, int userId, int isDefault, String latitude, String longitude) {
		// Same fields as increaseAddress, with addressId first to pick the record to change.
		return post("updateAddress").addQuery("addressId", addressId).addQuery("name", name)
				.addQuery("phone", phone).addQuery("street", street).addQuery("address", address)
				.addQuery("userId", userId).addQuery("isDefault", isDefault).addQuery("latitude", latitude)
				.addQuery("longitude", longitude);
	}

	public static RequestEntity deleteAddress(int addressId) {
		// A delete is sent as POST, like every other change in this class.
		return post("deleteAddress").addQuery("addressId", addressId);
	}

	/* ---------------- 优惠券、消息、反馈 ---------------- */

	/**
	 * @param status 0 未使用，1 已使用，-1 已过期
	 */
	public static RequestEntity getPreferentialVolume(int userId, int status) {
		// status is passed through as given, so each of the three lists needs its own request.
		return get("getPreferentialVolume").addQuery("userId", userId).addQuery("status", status);
	}

	public static RequestEntity getMessage(int userId) {
		return get("getMessage").addQuery("userId", userId);
	}

	/**
	 * @param type 1 功能意见，2 界面意见，3 其他
	 */
	public static RequestEntity feedback(int userId, int type, String content) {
		return post("feedback").addQuery("userId", userId).addQuery("type", type).addQuery("content", content);
	}
}
