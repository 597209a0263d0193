/*
 * Stand-in for the app's own backend, which can't be had: a small working replacement serving every
 * request that com.calraria.yndj.api.API builds. JDK com.sun.net.httpserver plus Gson; state in memory,
 * loaded at start from seed.json (class path root). SMS codes are printed to stdout in place of the
 * SMS gateway. Pictures are URLs on this server, all answered with one plain placeholder PNG.
 */
package com.calraria.yndj.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 后台服务替身。每个请求的路径最后一段为接口名（API 的方法名，签收为 signOrder），参数取自查询串与表单。
 * 回复为 BaseResult 的信封：成功 code 1，否则 code 0 与中文 msg。测试可直接读写下列公开的状态
 * （跨线程修改时请 synchronized (server)）。
 */
public class BackendServer {

	/** 用户，以 userId 标识，密码按原样保存 */
	public static class User {
		public int userId;
		public String mobileNo, pwd, realName, gender, pushAccount, pushToken;
		/** 最近一次上报的位置，未上报为 null */
		public Double latitude, longitude;
		/** 收藏的催乳师 gdId */
		public final Set<Integer> favourites = new LinkedHashSet<Integer>();
	}

	public static class Address {
		public int addressId, userId, defaultAddress;
		public String name, mobileNo, street, address, city;
		public Double latitude, longitude;
	}

	/** 订单。status：0 待接单，1 已接单，2 服务完成待签收，3 已签收，-1 已取消；payStatus：0 未付，1 已付，-1 退款中，-2 已退款 */
	public static class Order {
		public int orderId, userId, serviceId, addressId, gdId, orderType, orderLevel, cityId;
		public int status, payStatus, evaluateStatus;
		public double price;
		public String serviceTime, remark, createTime;
		/** 下单时的联系人、电话与地址（街道 + 详细地址） */
		public String name, mobileNo, address;
	}

	public static class Review {
		public int gdId, orderId, userId, rating;
		public String userName, reviewSubmittedDate, reviewText;
	}

	public static class Message {
		public int pushMessageId, userId, orderId;
		public String content, createTime;
		public boolean read;
	}

	public static class Feedback {
		public int userId, type;
		public String content, createTime;
	}

	public static class Coupon {
		public int couponId, userId;
		public boolean used;
		public String price, createDate, endDate, way;

		/** 0 未使用，1 已使用，-1 已过期（未使用且已过 endDate） */
		public int status() {
			return used ? 1 : endDate.compareTo(day(0)) < 0 ? -1 : 0;
		}
	}

	/** 拒绝请求：回复 code 0 与该中文说明 */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String msg) {
			super(msg);
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final int PAGE_SIZE = 10;
	private static final byte[] PNG = png(64, 64, 0xF4C2C2);

	public final JsonObject seed;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
	public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	public final List<Review> reviews = new ArrayList<Review>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Coupon> coupons = new ArrayList<Coupon>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final Random random = new Random();
	private int userSeq, addressSeq, orderSeq, messageSeq, couponSeq;
	private final int requestedPort;
	private HttpServer server;

	/** @param port 0 表示任一空闲端口 */
	public BackendServer(int port) {
		this.requestedPort = port;
		InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("seed.json is not on the class path");
		}
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		s.start();
		System.out.println("Backend replacement listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", this::exchange);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	/** 最近发给该手机号的验证码，没有为 null */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobileNo.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** 新建用户（与注册相同：同时发放种子里的优惠券） */
	public synchronized User createUser(String mobile, String pwd) {
		User u = new User();
		u.userId = ++userSeq;
		u.mobileNo = mobile;
		u.pwd = pwd;
		users.put(u.userId, u);
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject t = e.getAsJsonObject();
			Coupon c = new Coupon();
			c.couponId = ++couponSeq;
			c.userId = u.userId;
			c.price = t.get("price").getAsString();
			c.way = t.get("way").getAsString();
			c.used = t.get("used").getAsBoolean();
			int start = -t.get("startDaysAgo").getAsInt();
			c.createDate = day(start);
			c.endDate = day(start + t.get("validDays").getAsInt());
			coupons.add(c);
		}
		return u;
	}

	/** 种子里的催乳师，没有为 null */
	public JsonObject consultant(int gdId) {
		for (JsonElement e : seed.getAsJsonArray("consultants")) {
			if (e.getAsJsonObject().get("gdId").getAsInt() == gdId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/* ---------------- HTTP ---------------- */

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", PNG);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod())) {
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			JsonObject r;
			try {
				r = handle(path.substring(path.lastIndexOf('/') + 1), p);
			} catch (Refused e) {
				r = fail(e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = fail("服务器错误：" + e);
			}
			if (r == null) {
				send(ex, 404, "text/plain;charset=UTF-8", "没有这个接口".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** @return 回复，未知接口为 null */
	synchronized JsonObject handle(String action, Map<String, String> p) {
		switch (action) {
		case "login": return login(p);
		case "sendSMS": return sendSMS(p);
		case "checkCaptcha": return checkCaptcha(p);
		case "register": return register(p, true);
		case "forgotPassword": return register(p, false);
		case "updatePassword": return updatePassword(p);
		case "getUserData": return userData(p);
		case "updateUserData": return updateUserData(p);
		case "serviceItems": return serviceItems();
		case "cityID": return cityID(p);
		case "getRegion": return region(p);
		case "getCity": return city();
		case "updateLocation": return updateLocation(p);
		case "updatePushClientId": return updatePushClientId(p);
		case "getSystemInfo": return systemInfo(p);
		case "getProjectIntormation": return projectInformation(p);
		case "getBookingTime": return bookingTime(p);
		case "getGdTime": return gdTime(p);
		case "getAddress": return defaultAddress(p);
		case "newOrderPreservation": return newOrder(p, true);
		case "newOrderPreservation2": return newOrder(p, false);
		case "getOrderDetails": return orderDetails(p);
		case "getCount": return count(p);
		case "getNoComplete": return orderPage(p, o -> o.status >= 0 && o.status <= 2 && o.payStatus >= 0);
		case "getHistoryOrder": return orderPage(p, o -> o.status == 3 || o.status == -1 || o.payStatus < 0);
		case "cancelOrder": return cancelOrder(p);
		case "signOrder": return signOrder(p);
		case "saveEvaluate": return saveEvaluate(p);
		case "getProlactinDivisionList": return consultantList(p);
		case "getCuiRuDetails": case "getData": return gdDetails(p);
		case "getRating": return rating(p);
		case "collection": return collection(p);
		case "getCollection": return collectionList(p);
		case "getAddressList": return addressList(p);
		case "increaseAddress": return saveAddress(p, false);
		case "updateAddress": return saveAddress(p, true);
		case "deleteAddress": return deleteAddress(p);
		case "getPreferentialVolume": return couponList(p);
		case "getMessage": return messageList(p);
		case "feedback": return saveFeedback(p);
		default: return null;
		}
	}

	/* ---------------- 账号 ---------------- */

	private JsonObject login(Map<String, String> p) {
		User u = userByMobile(str(p, "account"));
		if (u == null || !u.pwd.equals(str(p, "pwd"))) {
			throw new Refused("账号或密码错误");
		}
		JsonObject r = ok("登录成功");
		r.add("user", userJson(u));
		return r;
	}

	private JsonObject sendSMS(Map<String, String> p) {
		String phone = str(p, "phone"), type = str(p, "type");
		boolean used = userByMobile(phone) != null, forgot = "forgotPassword".equals(type);
		if (!forgot && !"register".equals(type)) {
			throw new Refused("未知的验证码类型");
		} else if (forgot && !used) {
			throw new Refused("该手机号尚未注册");
		}
		JsonObject r = ok(used && !forgot ? "此号码已经被注册" : "验证码已发送");
		r.addProperty("used", used);
		if (!used || forgot) {
			String code = String.format("%04d", random.nextInt(10000));
			smsCodes.put(phone, code);
			verifiedPhones.remove(phone);
			System.out.println("[SMS] " + phone + " " + code);
		}
		return r;
	}

	private JsonObject checkCaptcha(Map<String, String> p) {
		String phone = str(p, "phone");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(str(p, "code"))) {
			throw new Refused("验证码错误");
		}
		verifiedPhones.add(phone);
		return ok("验证成功");
	}

	private JsonObject register(Map<String, String> p, boolean isNew) {
		String phone = str(p, "phone"), pwd = str(p, "pwd");
		User u = userByMobile(phone);
		if (isNew && u != null) {
			throw new Refused("此号码已经被注册");
		} else if (!isNew && u == null) {
			throw new Refused("该手机号尚未注册");
		} else if (!verifiedPhones.contains(phone)) {
			throw new Refused("请先验证手机号");
		}
		verifiedPhones.remove(phone);
		smsCodes.remove(phone);
		if (isNew) {
			createUser(phone, pwd);
			return ok("注册成功");
		}
		u.pwd = pwd;
		return ok("密码重置成功");
	}

	private JsonObject updatePassword(Map<String, String> p) {
		User u = user(p);
		if (!u.pwd.equals(str(p, "oldPwd"))) {
			throw new Refused("原密码错误");
		}
		u.pwd = str(p, "newPwd");
		return ok("修改成功");
	}

	private JsonObject userData(Map<String, String> p) {
		User u = userByMobile(str(p, "loginAccount"));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		JsonObject r = ok(null);
		r.add("user", userJson(u));
		return r;
	}

	private JsonObject updateUserData(Map<String, String> p) {
		User u = user(p);
		u.realName = p.get("realName");
		u.gender = p.get("gender");
		return ok("保存成功");
	}

	private static JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.userId);
		o.addProperty("mobileNo", u.mobileNo);
		o.addProperty("realName", u.realName);
		o.addProperty("gender", u.gender);
		return o;
	}

	/* ---------------- 首页、城市、定位、推送、系统信息 ---------------- */

	private JsonObject serviceItems() {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("services")) {
			JsonObject s = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("serviceId", s.get("serviceId").getAsInt());
			o.addProperty("name", s.get("name").getAsString());
			o.addProperty("serviceName", s.get("name").getAsString());
			o.addProperty("serviceImgUrl", img(s.get("img").getAsString()));
			list.add(o);
		}
		JsonObject r = ok(null);
		r.add("serviceList", list);
		return r;
	}

	private JsonObject cityID(Map<String, String> p) {
		JsonObject c = nearestCity(dbl(p.get("lat")), dbl(p.get("lon")));
		if (c == null) {
			c = seed.getAsJsonArray("cities").get(0).getAsJsonObject();
		}
		JsonObject r = ok(null), area = new JsonObject();
		area.addProperty("areaId", c.get("id").getAsInt());
		area.addProperty("areaName", c.get("name").getAsString());
		r.add("area", area);
		return r;
	}

	private JsonObject region(Map<String, String> p) {
		JsonObject c = city(num(p, "cityId"));
		JsonObject r = c == null ? fail("暂未开通该城市的服务") : ok(null);
		r.add("arealist", c == null ? new JsonArray() : areas(c.getAsJsonArray("districts")));
		return r;
	}

	private JsonObject city() {
		JsonObject r = ok(null);
		r.add("arealist", areas(seed.getAsJsonArray("cities")));
		return r;
	}

	private static JsonArray areas(JsonArray places) {
		JsonArray list = new JsonArray();
		for (JsonElement e : places) {
			list.add(area(e.getAsJsonObject()));
		}
		return list;
	}

	private static JsonObject area(JsonObject place) {
		JsonObject o = new JsonObject();
		o.addProperty("areaId", place.get("id").getAsInt());
		o.addProperty("areaName", place.get("name").getAsString());
		o.addProperty("lat", place.get("lat").getAsDouble());
		o.addProperty("lon", place.get("lon").getAsDouble());
		return o;
	}

	private JsonObject updateLocation(Map<String, String> p) {
		User u = user(p);
		u.latitude = dbl(p.get("latitude"));
		u.longitude = dbl(p.get("longitude"));
		return ok(null);
	}

	private JsonObject updatePushClientId(Map<String, String> p) {
		User u = user(p);
		u.pushAccount = p.get("account");
		u.pushToken = p.get("channelId");
		return ok(null);
	}

	private JsonObject systemInfo(Map<String, String> p) {
		JsonElement page = seed.getAsJsonObject("pages").get(str(p, "type"));
		if (page == null) {
			throw new Refused("没有该内容");
		}
		JsonObject r = ok(null);
		r.addProperty("content", page.getAsString());
		return r;
	}

	/* ---------------- 服务项目与预约 ---------------- */

	private JsonObject projectInformation(Map<String, String> p) {
		JsonObject s = service(num(p, "serviceId"));
		if (s == null) {
			throw new Refused("服务项目不存在");
		}
		int id = s.get("serviceId").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("serviceId", id);
		o.addProperty("serviceName", s.get("name").getAsString());
		o.addProperty("name", s.get("name").getAsString());
		o.addProperty("serviceImgUrl", img(s.get("img").getAsString()));
		o.addProperty("times", String.valueOf(s.get("times").getAsInt()));
		o.addProperty("description", s.get("description").getAsString());
		JsonObject r = ok(null);
		r.add("service", o);
		r.addProperty("xdInfo", seed.get("xdInfo").getAsString());
		r.addProperty("level1price", money(s.get("level1").getAsDouble()));
		r.addProperty("level2price", money(s.get("level2").getAsDouble()));
		r.addProperty("selectNum", String.valueOf(orders.values().stream().filter(x -> x.serviceId == id).count()));
		return r;
	}

	private JsonObject bookingTime(Map<String, String> p) {
		int level = num(p, "level");
		return slots(time -> levelFull(level, time));
	}

	private JsonObject gdTime(Map<String, String> p) {
		int gdId = num(p, "gdId");
		if (consultant(gdId) == null) {
			throw new Refused("催乳师不存在");
		}
		return slots(time -> gdBusy(gdId, time));
	}

	/** 今天、明天、后天的时段，taken 收到 "yyyy-MM-dd HH:mm" */
	private JsonObject slots(Predicate<String> taken) {
		JsonObject r = ok(null);
		String[] keys = { "serviceDateListA", "serviceDateListB", "serviceDateListC" };
		for (int i = 0; i < 3; i++) {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("timeSlots")) {
				JsonObject o = new JsonObject();
				o.addProperty("serviceDate", e.getAsString());
				o.addProperty("isOrder", taken.test(day(i) + " " + e.getAsString()) ? 1 : 0);
				list.add(o);
			}
			r.add(keys[i], list);
		}
		return r;
	}

	private boolean gdBusy(int gdId, String time) {
		return orders.values().stream().anyMatch(o -> o.gdId == gdId && o.status != -1 && time.equals(o.serviceTime));
	}

	/** 该级别的催乳师在该时段都已有订单（系统分配、尚无催乳师的订单各占一人） */
	private boolean levelFull(int level, String time) {
		List<JsonObject> all = consultants().stream().filter(g -> g.get("level").getAsInt() == level)
				.collect(Collectors.toList());
		long busy = all.stream().filter(g -> gdBusy(g.get("gdId").getAsInt(), time)).count()
				+ orders.values().stream().filter(o -> o.gdId == 0 && o.orderLevel == level && o.status != -1
						&& time.equals(o.serviceTime)).count();
		return busy >= all.size();
	}

	private JsonObject newOrder(Map<String, String> p, boolean chosen) {
		User u = user(p);
		JsonObject s = service(num(p, "serviceId"));
		if (s == null) {
			throw new Refused("服务项目不存在");
		}
		Address a = addresses.get(num(p, "addressId"));
		if (a == null || a.userId != u.userId) {
			throw new Refused("请选择服务地址");
		}
		String time = p.get("serviceTime");
		if (time == null || time.isEmpty()) {
			throw new Refused("请选择服务时间");
		}
		Order o = new Order();
		if (chosen) {
			JsonObject gd = consultant(num(p, "gdId"));
			if (gd == null) {
				throw new Refused("催乳师不存在");
			}
			if (!has(gd.getAsJsonArray("services"), s.get("serviceId").getAsInt())) {
				throw new Refused("该催乳师不提供此服务");
			}
			o.gdId = gd.get("gdId").getAsInt();
			o.orderLevel = gd.get("level").getAsInt();
			if (gdBusy(o.gdId, time)) {
				throw new Refused("该时间已被预约，请选择其他时间");
			}
		} else {
			o.orderLevel = num(p, "orderLevel");
			if (o.orderLevel != 1 && o.orderLevel != 2) {
				throw new Refused("请选择技师等级");
			}
			if (levelFull(o.orderLevel, time)) {
				throw new Refused("该时间已被预约，请选择其他时间");
			}
		}
		o.orderId = ++orderSeq;
		o.userId = u.userId;
		o.serviceId = s.get("serviceId").getAsInt();
		o.addressId = a.addressId;
		o.orderType = num(p, "orderType");
		o.cityId = num(p, "cityId");
		o.price = price(s, o.orderLevel);
		o.serviceTime = time;
		o.remark = p.get("remark");
		o.createTime = now();
		o.name = a.name;
		o.mobileNo = a.mobileNo;
		o.address = join(a.street, a.address);
		orders.put(o.orderId, o);
		message(o, "您的" + s.get("name").getAsString() + "订单已提交，请在15分钟内完成支付。");
		JsonObject r = ok("下单成功");
		r.addProperty("orderId", o.orderId);
		return r;
	}

	/* ---------------- 订单 ---------------- */

	private JsonObject orderDetails(Map<String, String> p) {
		Order o = order(p);
		JsonObject d = new JsonObject();
		d.addProperty("orderId", o.orderId);
		d.addProperty("name", o.name);
		d.addProperty("mobileNo", o.mobileNo);
		d.addProperty("address", o.address);
		d.addProperty("serviceTime", o.serviceTime);
		d.addProperty("remark", o.remark);
		d.addProperty("orderLevel", o.orderLevel);
		d.addProperty("orderPrice", o.price);
		d.addProperty("createTime", o.createTime);
		d.addProperty("currentTime", System.currentTimeMillis());
		d.addProperty("orderPayStatus", o.payStatus);
		d.addProperty("orderStatus", o.status);
		d.addProperty("orderEvaluateStatus", o.evaluateStatus);
		JsonObject s = service(o.serviceId), sv = serviceJson(s, o.orderLevel);
		JsonObject gd = consultant(o.gdId), g = new JsonObject();
		g.addProperty("level", gd == null ? 0 : gd.get("level").getAsInt());
		g.addProperty("realName", gd == null ? null : gd.get("realName").getAsString());
		g.addProperty("headImgUrl", gd == null ? null : img(gd.get("headImg").getAsString()));
		JsonObject r = ok(null);
		r.add("order", d);
		r.add("service", sv);
		r.add("gd", g);
		return r;
	}

	private JsonObject count(Map<String, String> p) {
		User u = user(p);
		JsonObject r = ok(null);
		r.addProperty("messageNum", messages.stream().filter(m -> m.userId == u.userId && !m.read).count());
		r.addProperty("couponNum", coupons.stream().filter(c -> c.userId == u.userId && c.status() == 0).count());
		r.addProperty("watchNum", u.favourites.size());
		return r;
	}

	private JsonObject orderPage(Map<String, String> p, Predicate<Order> filter) {
		User u = user(p);
		int page = Math.max(1, num(p, "page"));
		JsonArray list = new JsonArray();
		orders.values().stream().filter(o -> o.userId == u.userId && filter.test(o))
				.sorted(Comparator.comparingInt((Order o) -> o.orderId).reversed())
				.skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(o -> list.add(orderRow(o)));
		JsonObject r = ok(null);
		r.add("orderList", list);
		return r;
	}

	private JsonObject orderRow(Order o) {
		JsonObject gd = consultant(o.gdId), s = service(o.serviceId), r = new JsonObject();
		r.addProperty("orderId", o.orderId);
		r.addProperty("gdId", o.gdId);
		r.addProperty("gdImg", gd == null ? null : img(gd.get("headImg").getAsString()));
		r.addProperty("gdName", gd == null ? null : gd.get("realName").getAsString());
		r.addProperty("gdLevel", gd == null ? 0 : gd.get("level").getAsInt());
		r.addProperty("serviceImg", img(s.get("img").getAsString()));
		r.addProperty("serviceName", s.get("name").getAsString());
		r.addProperty("serviceTime", o.serviceTime);
		r.addProperty("price", o.price);
		r.addProperty("orderPayStatus", o.payStatus);
		r.addProperty("orderStatus", o.status);
		r.addProperty("orderEvaluateStatus", o.evaluateStatus);
		return r;
	}

	private JsonObject cancelOrder(Map<String, String> p) {
		Order o = order(p);
		if (o.status == -1) {
			throw new Refused("订单已取消");
		} else if (o.status >= 2) {
			throw new Refused("服务已完成，不能取消订单");
		}
		o.status = -1;
		boolean paid = o.payStatus == 1;
		if (paid) {
			o.payStatus = -1;
		}
		message(o, paid ? "您的订单已取消，支付金额将原路退回。" : "您的订单已取消。");
		return ok(paid ? "订单已取消，退款处理中" : "订单已取消");
	}

	private JsonObject signOrder(Map<String, String> p) {
		Order o = order(p);
		if (o.status != 2) {
			throw new Refused("服务尚未完成，不能签收");
		}
		o.status = 3;
		o.evaluateStatus = 0;
		message(o, "您已签收服务，欢迎对本次服务进行评价。");
		return ok("签收成功");
	}

	private JsonObject saveEvaluate(Map<String, String> p) {
		Order o = order(p);
		User u = user(p);
		int level = num(p, "level");
		if (o.userId != u.userId) {
			throw new Refused("订单不存在");
		} else if (o.status != 3) {
			throw new Refused("订单尚未签收，不能评价");
		} else if (o.evaluateStatus != 0) {
			throw new Refused("该订单已评价");
		} else if (level < 1 || level > 5) {
			throw new Refused("评分须为1到5星");
		}
		o.evaluateStatus = 1;
		Review v = new Review();
		v.gdId = o.gdId != 0 ? o.gdId : num(p, "gdId");
		v.orderId = o.orderId;
		v.userId = u.userId;
		v.rating = level;
		v.reviewText = p.get("content");
		v.reviewSubmittedDate = now();
		v.userName = u.realName != null && !u.realName.isEmpty() ? u.realName
				: u.mobileNo.length() == 11 ? u.mobileNo.substring(0, 3) + "****" + u.mobileNo.substring(7) : u.mobileNo;
		reviews.add(v);
		message(o, "感谢您的评价！");
		return ok("提交成功，感谢您的评价");
	}

	/* ---------------- 催乳师 ---------------- */

	private JsonObject consultantList(Map<String, String> p) {
		User u = user(p);
		int areaId = num(p, "areaId"), cityId = num(p, "cityId"), level = num(p, "level");
		int sort = num(p, "orderCondition");
		List<JsonObject> rows = consultants().stream()
				.filter(g -> g.get("cityId").getAsInt() == cityId)
				.filter(g -> areaId == 0 || has(g.getAsJsonArray("areas"), areaId))
				.filter(g -> level == 0 || g.get("level").getAsInt() == level)
				.map(g -> gdRow(g, u)).collect(Collectors.toList());
		Comparator<JsonObject> by = sort == 2 ? Comparator.comparingDouble((JsonObject g) -> -g.get("pingLevel").getAsDouble())
				: sort == 3 ? Comparator.comparingInt((JsonObject g) -> -g.get("orderCount").getAsInt())
				: Comparator.comparingDouble((JsonObject g) -> g.get("distance").getAsDouble());
		rows.sort(by.thenComparingInt(g -> g.get("gdId").getAsInt()));
		JsonObject r = ok(null);
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		r.add("gdList", list);
		return r;
	}

	private JsonObject gdRow(JsonObject gd, User u) {
		JsonObject r = new JsonObject();
		int gdId = gd.get("gdId").getAsInt();
		double rating = Math.round(reviews.stream().filter(v -> v.gdId == gdId).mapToInt(v -> v.rating)
				.average().orElse(0) * 10) / 10.0;
		r.addProperty("gdId", gdId);
		r.addProperty("distance", distance(gd, u));
		r.addProperty("realName", gd.get("realName").getAsString());
		r.addProperty("level", gd.get("level").getAsInt());
		r.addProperty("headImgUrl", img(gd.get("headImg").getAsString()));
		r.addProperty("selfDescription", gd.get("selfDescription").getAsString());
		r.addProperty("orderCount", orderCount(gd));
		r.addProperty("mobileNo", gd.get("mobileNo").getAsString());
		r.addProperty("pingLevel", rating);
		r.addProperty("rating", rating);
		return r;
	}

	private JsonObject gdDetails(Map<String, String> p) {
		JsonObject gd = consultant(num(p, "gdId"));
		if (gd == null) {
			throw new Refused("催乳师不存在");
		}
		User u = users.get(num(p, "userId"));
		JsonObject r = ok(null);
		r.addProperty("gdId", gd.get("gdId").getAsInt());
		r.addProperty("headImgUrl", img(gd.get("headImg").getAsString()));
		r.addProperty("realName", gd.get("realName").getAsString());
		r.addProperty("level", gd.get("level").getAsInt());
		r.addProperty("orderCount", orderCount(gd));
		r.addProperty("isWatch", u != null && u.favourites.contains(gd.get("gdId").getAsInt()) ? 1 : 0);
		r.addProperty("distance", distance(gd, u));
		r.addProperty("selfDescription", gd.get("selfDescription").getAsString());
		JsonArray areas = new JsonArray(), qc = new JsonArray(), services = new JsonArray();
		JsonArray districts = city(gd.get("cityId").getAsInt()).getAsJsonArray("districts");
		for (JsonElement d : districts) {
			if (has(gd.getAsJsonArray("areas"), d.getAsJsonObject().get("id").getAsInt())) {
				areas.add(area(d.getAsJsonObject()));
			}
		}
		for (JsonElement e : gd.getAsJsonArray("certificates")) {
			JsonObject o = new JsonObject();
			o.addProperty("qcImgUrl", img(e.getAsString()));
			qc.add(o);
		}
		for (JsonElement e : gd.getAsJsonArray("services")) {
			services.add(serviceJson(service(e.getAsInt()), gd.get("level").getAsInt()));
		}
		r.add("areaList", areas);
		r.add("qcList", qc);
		r.add("serviceList", services);
		return r;
	}

	private JsonObject rating(Map<String, String> p) {
		int gdId = num(p, "gdId");
		if (consultant(gdId) == null) {
			throw new Refused("催乳师不存在");
		}
		JsonArray list = new JsonArray();
		for (int i = reviews.size() - 1; i >= 0; i--) {
			Review v = reviews.get(i);
			if (v.gdId == gdId) {
				JsonObject o = new JsonObject();
				o.addProperty("userName", v.userName);
				o.addProperty("reviewSubmittedDate", v.reviewSubmittedDate);
				o.addProperty("reviewText", v.reviewText);
				o.addProperty("rating", v.rating);
				list.add(o);
			}
		}
		JsonObject r = list.size() == 0 ? fail("暂无评价") : ok(null);
		r.add("reviewList", list);
		return r;
	}

	private JsonObject collection(Map<String, String> p) {
		User u = user(p);
		int gdId = num(p, "gdId");
		if (consultant(gdId) == null) {
			throw new Refused("催乳师不存在");
		}
		if (num(p, "type") == 0) {
			u.favourites.add(gdId);
			return ok("收藏成功");
		}
		u.favourites.remove(gdId);
		return ok("取消收藏成功");
	}

	private JsonObject collectionList(Map<String, String> p) {
		User u = user(p);
		JsonArray list = new JsonArray();
		for (int gdId : u.favourites) {
			list.add(gdRow(consultant(gdId), u));
		}
		JsonObject r = ok(null);
		r.add("gdList", list);
		return r;
	}

	private int orderCount(JsonObject gd) {
		int gdId = gd.get("gdId").getAsInt();
		return gd.get("orderCount").getAsInt() + (int) orders.values().stream()
				.filter(o -> o.gdId == gdId && o.status == 3).count();
	}

	/** 用户最近位置（没有则催乳师所在城市的中心）到催乳师的距离，千米，一位小数 */
	private double distance(JsonObject gd, User u) {
		double lat, lon;
		if (u != null && u.latitude != null && u.longitude != null) {
			lat = u.latitude;
			lon = u.longitude;
		} else {
			JsonObject c = city(gd.get("cityId").getAsInt());
			lat = c.get("lat").getAsDouble();
			lon = c.get("lon").getAsDouble();
		}
		return Math.round(km(lat, lon, gd.get("lat").getAsDouble(), gd.get("lon").getAsDouble()) * 10) / 10.0;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/* ---------------- 地址 ---------------- */

	private JsonObject defaultAddress(Map<String, String> p) {
		User u = user(p);
		JsonObject a = new JsonObject();
		a.addProperty("addressId", 0);
		for (Address x : addresses.values()) {
			if (x.userId == u.userId && x.defaultAddress == 1) {
				a = addressJson(x);
			}
		}
		JsonObject r = ok(null);
		r.add("address", a);
		return r;
	}

	private JsonObject addressList(Map<String, String> p) {
		User u = user(p);
		JsonArray list = new JsonArray();
		addresses.values().stream().filter(a -> a.userId == u.userId).forEach(a -> list.add(addressJson(a)));
		JsonObject r = ok(null);
		r.add("addList", list);
		return r;
	}

	private JsonObject saveAddress(Map<String, String> p, boolean update) {
		User u = user(p);
		Address a;
		if (update) {
			a = addresses.get(num(p, "addressId"));
			if (a == null || a.userId != u.userId) {
				throw new Refused("地址不存在");
			}
		} else {
			a = new Address();
			a.addressId = ++addressSeq;
			a.userId = u.userId;
		}
		a.name = p.get("name");
		a.mobileNo = p.get("phone");
		a.street = p.get("street");
		a.address = p.get("address");
		a.latitude = dbl(p.get("latitude"));
		a.longitude = dbl(p.get("longitude"));
		JsonObject c = nearestCity(a.latitude, a.longitude);
		if (c == null) {
			c = nearestCity(u.latitude, u.longitude);
		}
		a.city = (c != null ? c : seed.getAsJsonArray("cities").get(0).getAsJsonObject()).get("name").getAsString();
		boolean first = addresses.values().stream().noneMatch(x -> x.userId == u.userId && x != a);
		a.defaultAddress = num(p, "isDefault") == 1 || first ? 1 : 0;
		if (a.defaultAddress == 1) {
			addresses.values().stream().filter(x -> x.userId == u.userId && x != a).forEach(x -> x.defaultAddress = 0);
		}
		addresses.put(a.addressId, a);
		return ok("保存成功");
	}

	private JsonObject deleteAddress(Map<String, String> p) {
		if (addresses.remove(num(p, "addressId")) == null) {
			throw new Refused("地址不存在");
		}
		return ok("删除成功");
	}

	private static JsonObject addressJson(Address a) {
		JsonObject o = new JsonObject();
		o.addProperty("addressId", a.addressId);
		o.addProperty("name", a.name);
		o.addProperty("mobileNo", a.mobileNo);
		o.addProperty("street", a.street);
		o.addProperty("address", a.address);
		o.addProperty("city", a.city);
		o.addProperty("defaultAddress", a.defaultAddress);
		o.addProperty("latitude", a.latitude);
		o.addProperty("longitude", a.longitude);
		return o;
	}

	/* ---------------- 优惠券、消息、反馈 ---------------- */

	private JsonObject couponList(Map<String, String> p) {
		User u = user(p);
		int status = num(p, "status");
		JsonArray list = new JsonArray();
		for (Coupon c : coupons) {
			if (c.userId == u.userId && c.status() == status) {
				JsonObject o = new JsonObject();
				o.addProperty("couponId", c.couponId);
				o.addProperty("price", c.price);
				o.addProperty("status", status);
				o.addProperty("createDate", c.createDate);
				o.addProperty("endDate", c.endDate);
				o.addProperty("way", c.way);
				list.add(o);
			}
		}
		JsonObject r = ok(null);
		r.add("couponList", list);
		return r;
	}

	private JsonObject messageList(Map<String, String> p) {
		User u = user(p);
		JsonArray list = new JsonArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.userId == u.userId) {
				m.read = true;
				JsonObject o = new JsonObject();
				o.addProperty("orderId", m.orderId);
				o.addProperty("pushMessageId", m.pushMessageId);
				o.addProperty("content", m.content);
				o.addProperty("createTime", m.createTime);
				list.add(o);
			}
		}
		JsonObject r = ok(null);
		r.add("msgList", list);
		return r;
	}

	private JsonObject saveFeedback(Map<String, String> p) {
		User u = user(p);
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) {
			throw new Refused("请输入反馈内容");
		}
		Feedback f = new Feedback();
		f.userId = u.userId;
		f.type = num(p, "type");
		f.content = content;
		f.createTime = now();
		feedback.add(f);
		return ok("提交成功，感谢您的反馈");
	}

	private void message(Order o, String content) {
		Message m = new Message();
		m.pushMessageId = ++messageSeq;
		m.userId = o.userId;
		m.orderId = o.orderId;
		m.content = "订单" + o.orderId + "：" + content;
		m.createTime = now();
		messages.add(m);
	}

	/* ---------------- 种子数据与小工具 ---------------- */

	private List<JsonObject> consultants() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		seed.getAsJsonArray("consultants").forEach(e -> list.add(e.getAsJsonObject()));
		return list;
	}

	private JsonObject service(int serviceId) {
		for (JsonElement e : seed.getAsJsonArray("services")) {
			if (e.getAsJsonObject().get("serviceId").getAsInt() == serviceId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject city(int cityId) {
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			if (e.getAsJsonObject().get("id").getAsInt() == cityId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** 离该位置最近的城市，位置不全为 null */
	private JsonObject nearestCity(Double lat, Double lon) {
		if (lat == null || lon == null) {
			return null;
		}
		JsonObject best = null;
		double min = Double.MAX_VALUE;
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			JsonObject c = e.getAsJsonObject();
			double d = km(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
			if (d < min) {
				min = d;
				best = c;
			}
		}
		return best;
	}

	private static boolean has(JsonArray ids, int id) {
		for (JsonElement e : ids) {
			if (e.getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	private static double price(JsonObject service, int level) {
		return service.get(level == 2 ? "level2" : "level1").getAsDouble();
	}

	/** ServiceProject：name 与 serviceName 都填，money 为该级别的价格 */
	private JsonObject serviceJson(JsonObject s, int level) {
		JsonObject o = new JsonObject();
		o.addProperty("serviceId", s.get("serviceId").getAsInt());
		o.addProperty("name", s.get("name").getAsString());
		o.addProperty("serviceName", s.get("name").getAsString());
		o.addProperty("money", price(s, level));
		o.addProperty("times", s.get("times").getAsInt());
		o.addProperty("description", s.get("description").getAsString());
		o.addProperty("serviceImgUrl", img(s.get("img").getAsString()));
		return o;
	}

	private User user(Map<String, String> p) {
		User u = users.get(num(p, "userId"));
		if (u == null) {
			throw new Refused("用户不存在，请重新登录");
		}
		return u;
	}

	private Order order(Map<String, String> p) {
		Order o = orders.get(num(p, "orderId"));
		if (o == null) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	private String img(String name) {
		return "http://127.0.0.1:" + getPort() + "/img/" + name;
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null) {
			throw new Refused("缺少参数 " + key);
		}
		return v;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(str(p, key).trim());
		} catch (NumberFormatException e) {
			throw new Refused("参数格式错误：" + key);
		}
	}

	/** 数字，空或无法解析为 null */
	private static Double dbl(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 价格文字：整数不带小数点，如 "298" */
	private static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String join(String street, String detail) {
		return (street == null ? "" : street) + (detail == null ? "" : detail);
	}

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 1);
		r.addProperty("msg", msg == null ? "成功" : msg);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 0);
		r.addProperty("msg", msg);
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 今天加 offset 天，yyyy-MM-dd */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** 纯色 PNG（RGB，8 位） */
	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
