/*
 * Per-user profile cache in which each instance stores attributes in its own SafeSharedPreferences
 * file, chosen by the user id that AppProfile currently holds. After each write, the instance
 * tells its registered observers which attribute changed. getInstance re-reads that id on every
 * call and replaces the shared instance when the id differs, so after a user switch callers get a
 * fresh store with an empty observer list. postRefreshUserSummary fetches counts through
 * HttpEngine and parses them into a NumberResult in the background. On success, merge copies those
 * counts into the store, and that in turn notifies observers.
 */
package com.calraria.yndj.profile;

import android.content.Context;
import android.text.TextUtils;

import com.calraria.yndj.api.API;
import com.calraria.yndj.common.SafeSharedPreferences;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.NumberResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserProfile {
	/**
	 * This one pattern is shared by getBirthdayDate and toBirthdayString, so stored birthday text
	 * parses back with the same layout.
	 */
	private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";
	
	/**
	 * These preference keys are public so observers can compare them with the attrName they
	 * receive; each setter passes the key it writes.
	 */
	public static final String key_gdId_int = "gdId_int";
	public static final String key_realName = "realName";
	public static final String key_headImgUrl = "headImgUrl";
	public static final String key_headImgStatus_int = "headImgStatus_int";
	public static final String key_gender = "gender";
	public static final String key_birthday = "birthday";
	public static final String key_district = "district";
	public static final String key_street = "street";
	public static final String key_address = "address";
	public static final String key_selfDescription = "selfDescription";
	public static final String key_mobileNo = "mobileNo";
	public static final String key_loginTimes_int = "loginTimes_int";
	public static final String key_isAcceptOrder_boolean = "isAcceptOrder_boolean";
	public static final String key_haveNewMessage_boolean = "haveNewMessage_boolean";
	
	public static final String key_balance_double = "balance_double";
	public static final String key_totalMoney_double = "totalMoney_double";
	public static final String key_orderCount_int = "orderCount_int";
	
	public interface UserProfileObserver {
		void onUserProfileChanged(UserProfile userProfile, String attrName);
	}
	/**
	 * The user id this instance was built for; getInstance compares it with AppProfile's current
	 * id to decide whether to replace the instance.
	 */
	private int loginUID;
	
	/**
	 * The file name is this prefix plus the user id, so user 42 reads and writes the file _up_42.
	 */
	private static final String FILE_NAME_PREFIX = "_up_";
	private static UserProfile instance;
	
	private SafeSharedPreferences spw;
	
	public static UserProfile getInstance(Context ctx) {
		synchronized (UserProfile.class) {
			int loginUID = AppProfile.getInstance(ctx).getUserID();
			// A null instance or a changed user id both trigger a rebuild; observers registered on
			// the old instance are not carried over.
			if (instance == null || instance.loginUID != loginUID) {
				instance = new UserProfile(ctx, loginUID);
			}
			return instance;
		}
	}
	
	private UserProfile(Context ctx, int loginUID) {
		this.loginUID = loginUID;
		String file = FILE_NAME_PREFIX + this.loginUID;
		this.spw = new SafeSharedPreferences(ctx.getApplicationContext(), file);
	}

	//=== 各种属性
	public int getGdId(int def) {
		// The caller supplies the fallback that is returned when gdId was never stored.
		return spw.getInt(key_gdId_int, def);
	}

	public void setGdId(int gdId) {
		spw.putInt(key_gdId_int, gdId);
		// Notification follows the put, so observers are told only after the write call has
		// returned.
		onAttrValueChanged(key_gdId_int, gdId);
	}

	public String getRealName() {
		// Unlike AppProfile, the string getters here default to null, so callers must handle a
		// missing value.
		return spw.getString(key_realName, null);
	}


	public void setRealName(String realName) {
		spw.putString(key_realName, realName);
		onAttrValueChanged(key_realName, realName);
	}

	public String getHeadImgUrl() {
		return spw.getString(key_headImgUrl, null);
	}


	public void setHeadImgUrl(String headImgUrl) {
		spw.putString(key_headImgUrl, headImgUrl);
		onAttrValueChanged(key_headImgUrl, headImgUrl);
	}


	public int getHeadImgStatus(int def) {
		return spw.getInt(key_headImgStatus_int, def);
	}


	public void setHeadImgStatus(int headImgStatus) {
		spw.putInt(key_headImgStatus_int, headImgStatus);
		onAttrValueChanged(key_headImgStatus_int, headImgStatus);
	}
	//--gender
	public String getGender() {
		return spw.getString(key_gender, null);
	}


	public void setGender(String gender) {
		spw.putString(key_gender, gender);
		onAttrValueChanged(key_gender, gender);
	}
	//--district
	public String getDistrict() {
		return spw.getString(key_district, null);
	}


	public void setDistrict(String district) {
		spw.putString(key_district, district);
		onAttrValueChanged(key_district, district);
	}
	//--street
	public String getStreet() {
		return spw.getString(key_street, null);
	}


	public void setStreet(String street) {
		spw.putString(key_street, street);
		onAttrValueChanged(key_street, street);
	}
	//--address
	public String getAddress() {
		return spw.getString(key_address, null);
	}


	public void setAddress(String address) {
		spw.putString(key_address, address);
		onAttrValueChanged(key_address, address);
	}
	
	
	/**
	 * Returns def when no birthday is stored, when the stored text is empty, or when parsing
	 * fails; a parse failure is printed and swallowed, not thrown.
	 */
	public Date getBirthdayDate(Date def) {
		Date result = def;
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe and
		// so cannot be shared across threads.
		SimpleDateFormat fmt = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.getDefault());
		try {
			String birthday = getBirthday();
			if (!TextUtils.isEmpty(birthday)) {
				result = fmt.parse(birthday);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//--birthday
	public String getBirthday() {
		return spw.getString(key_birthday, null);
	}
	
	public void setBirthday(Date birthday) {
		// Converting through toBirthdayString means the Date and String setters store text in the
		// same pattern and fire the same notification.
		setBirthday(toBirthdayString(birthday));
	}
	public static String toBirthdayString(Date birthday) {
		// Formats with the default locale and the same pattern that getBirthdayDate uses to parse.
		return new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.getDefault()).format(birthday);
	}

	public void setBirthday(String birthday) {
		spw.putString(key_birthday, birthday);
		onAttrValueChanged(key_birthday, birthday);
	}


	//--selfDescription
	public String getSelfDescription() {
		return spw.getString(key_selfDescription, null);
	}


	public void setSelfDescription(String selfDescription) {
		spw.putString(key_selfDescription, selfDescription);
		onAttrValueChanged(key_selfDescription, selfDescription);
	}
	//--mobileNo
	public String getMobileNo() {
		return spw.getString(key_mobileNo, null);
	}


	public void setMobileNo(String mobileNo) {
		spw.putString(key_mobileNo, mobileNo);
		onAttrValueChanged(key_mobileNo, mobileNo);
	}
	//--loginTimes
	public int getLoginTimes() {
		return spw.getInt(key_loginTimes_int, 0);
	}


	public void setLoginTimes(int loginTimes) {
		spw.putInt(key_loginTimes_int, loginTimes);
		onAttrValueChanged(key_loginTimes_int, loginTimes);
	}
	//--balance
	public double getBalance() {
		return spw.getDouble(key_balance_double, 0d);
	}

	public void setBalance(double balance) {
		spw.putDouble(key_balance_double, balance);
		onAttrValueChanged(key_balance_double, balance);
	}
	//--couponCount
	public int getCouponCount() {
		return spw.getInt(key_totalMoney_double, 0);
	}

	public void setCouponCount(int couponCount) {
		spw.putInt(key_totalMoney_double, couponCount);
		onAttrValueChanged(key_totalMoney_double, couponCount);
	}
	//--watchCount
	public int getWatchCount() {
		return spw.getInt(key_orderCount_int, 0);
	}


	public void setWatchCount(int watchCount) {
		spw.putInt(key_orderCount_int, watchCount);
		onAttrValueChanged(key_orderCount_int, watchCount);
	}
	//--isAcceptOrder
	public boolean isAcceptOrder(boolean def) {
		// The default comes from the caller, so a user who never set the flag gets whatever value
		// the call site passes.
		return spw.getBoolean(key_isAcceptOrder_boolean, def);
	}


	public void setAcceptOrder(boolean isAcceptOrder) {
		spw.putBoolean(key_isAcceptOrder_boolean, isAcceptOrder);
		onAttrValueChanged(key_isAcceptOrder_boolean, isAcceptOrder);
	}
	//--haveNewMessage
	public boolean haveNewMessage(boolean def) {
		return spw.getBoolean(key_haveNewMessage_boolean, def);
	}


	public void setHaveNewMessage(boolean haveNewMessage) {
		spw.putBoolean(key_haveNewMessage_boolean, haveNewMessage);
		onAttrValueChanged(key_haveNewMessage_boolean, haveNewMessage);
	}

	//==== 观察者管理
	private void onAttrValueChanged(String attrName, Object value) {
		// Only the attribute name reaches observers, because value is not forwarded; observers
		// must read the new value back through a getter.
		notifyObserverChanged(attrName);
	}
	
	/**
	 * This list is shared by register, unregister and notify, all synchronized on this instance,
	 * and a rebuilt instance starts with it empty.
	 */
	private List<UserProfileObserver> observerList = new ArrayList<UserProfile.UserProfileObserver>();
	/**
	 * Runs each observer callback on the caller's thread while holding this instance's lock. A
	 * callback that registers or unregisters here would change the list during iteration and raise
	 * ConcurrentModificationException.
	 */
	private synchronized void notifyObserverChanged(String attrName) {
		for (UserProfileObserver o : observerList) {
			if (o != null) {
				o.onUserProfileChanged(this, attrName);
			}
		}
	}
	
	/**
	 * 注册一个观察者，当UserProfile中属性值变更后观察者将会接收到变更通知<br>
	 * 注意，无需使用时应该及时地 unregisterObserver
	 * @param observer
	 */
	public synchronized void registerObserver(UserProfileObserver observer) {
		// The equals-based contains check ignores duplicates, so one observer is notified once per
		// change.
		if (observer != null && !observerList.contains(observer)) {
			observerList.add(observer);
		}
	}
	
	public synchronized void unregisterObserver(UserProfileObserver observer) {
		// Null is ignored, and removing an observer that was never registered leaves the list
		// unchanged.
		if (observer != null) {
			observerList.remove(observer);
		}
	}

	/**
	 * Copies watchNum into the watch count and couponNum into the coupon count, and each copy
	 * fires its own notification. Returns false only for a null result.
	 */
	public boolean merge(NumberResult counts) {
		boolean result = true;
		if (counts == null) {
			result = false;
		} else {
			setWatchCount(counts.getWatchNum());
			setCouponCount(counts.getCouponNum());
		}
		return result;
	}
	
	/**
	 * Enqueues the count request for the current user id and binds the callback to the instance
	 * getInstance returns at this moment. If the user switches before the response arrives, the
	 * counts still go to that earlier instance.
	 */
	public static void postRefreshUserSummary(Context context) {
		HttpEngine.getInstance().enqueue(API.getCount(AppProfile.getInstance(context).getUserID()), new UserRequestCallabck(getInstance(context)));
	}
	
	
	/**
	 * Parses the count response in the background and merges it into the profile instance it was
	 * created with.
	 */
	private static class UserRequestCallabck implements RequestCallback<NumberResult> {

		private UserProfile mUserProfile;
		
		public UserRequestCallabck(UserProfile uProfile) {
			mUserProfile = uProfile;
		}
		@Override
		public NumberResult onResponseInBackground(String body, Object tag) throws Exception {
			// A parse exception propagates out of this method to whatever invokes the callback.
			return Json.parse(body, NumberResult.class);
		}

		@Override
		public void onResult(NumberResult result, Object tag) {
			// Merges only a non-null result whose isResultSuccess is true; in every other case the
			// stored counts stay unchanged.
			if (result != null && result.isResultSuccess() && mUserProfile != null) {
				mUserProfile.merge(result);
			}
		}

		@Override
		public void onFailure(IOException e, Object tag) {
		}

		
	}
}
