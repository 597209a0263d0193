/*
 * Shows the signed-in account name, coupon and watch counts and a new-message marker, all read
 * from UserProfile, and opens a separate activity for each entry button. setUI copies the profile
 * values into the views. It runs once in onViewCreated and again each time the registered observer
 * reports a change. onResume, and onHiddenChanged when the fragment is shown again, post a summary
 * refresh through UserProfile. The observer is registered in onViewCreated and removed in
 * onDestroyView, so the callbacks only update views that still exist.
 */
package com.calraria.yndj.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.AboutActivity;
import com.calraria.yndj.act.AddressManagementActivity;
import com.calraria.yndj.act.CollectionActivity;
import com.calraria.yndj.act.DiscountActivity;
import com.calraria.yndj.act.FeedbackActivity;
import com.calraria.yndj.act.MessageActivity;
import com.calraria.yndj.act.OrderActivity;
import com.calraria.yndj.act.PersonalInformationActivity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;
import com.calraria.yndj.utils.Utils;

public class UserCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private UserProfile mUser;

	private TextView tvDiscountCount, tvCollectionCount, settingUserAccount;
	private View newMessageTag;
	private AppProfile mAppProfile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_center, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAppProfile = AppProfile.getInstance(getActivity());
		// Taken with the application context, while the account name comes from the separate
		// AppProfile.
		mUser = UserProfile.getInstance(getActivity().getApplicationContext());

		newMessageTag = (ImageView) view.findViewById(R.id.new_message_tag);
		tvDiscountCount = (TextView) view.findViewById(R.id.tv_discount_count);//优惠
		tvCollectionCount = (TextView) view
				.findViewById(R.id.tv_collection_count);//关注
		settingUserAccount = (TextView) view.findViewById(R.id.setting_user_account);

		view.findViewById(R.id.ly_discount).setOnClickListener(this);
		view.findViewById(R.id.btn_order_history).setOnClickListener(this);//订单
		view.findViewById(R.id.ly_collection).setOnClickListener(this);
		view.findViewById(R.id.tv_feedback).setOnClickListener(this);
		view.findViewById(R.id.btn_my_info).setOnClickListener(this);
		view.findViewById(R.id.btn_my_address).setOnClickListener(this);
		view.findViewById(R.id.btn_my_message).setOnClickListener(this);
		view.findViewById(R.id.setting_user_account).setOnClickListener(this);
		// Registered before the first setUI. It must stay paired with the unregister in
		// onDestroyView because setUI writes into this view's widgets.
		mUser.registerObserver(userProfileObserver);
		setUI();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Fragments shown again through hide/show do not get onResume, so the refresh is also
			// posted here when the fragment becomes visible.
			UserProfile.postRefreshUserSummary(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserProfile.postRefreshUserSummary(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mUser.unregisterObserver(userProfileObserver);
	}

	private UserProfile.UserProfileObserver userProfileObserver = new UserProfile.UserProfileObserver() {
		@Override
		public void onUserProfileChanged(UserProfile user, String attrKey) {
			// attrKey is ignored, so any attribute change redraws every field.
			setUI();
		}
	};

	private void setUI() {
		String couponNum = String.valueOf(mUser.getCouponCount());//优惠
		String watchNum = String.valueOf(mUser.getWatchCount());//关注
		settingUserAccount.setText(mAppProfile.getLoginAccount(""));
		tvDiscountCount.setText(couponNum);
		tvCollectionCount.setText(watchNum);
		// INVISIBLE rather than GONE keeps the marker's layout space, so surrounding views do not
		// shift when it toggles.
		if (mUser.haveNewMessage(false)) {
			Utils.checkVisibility(newMessageTag, View.VISIBLE);
		} else {
			Utils.checkVisibility(newMessageTag, View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the eight ids registered in onViewCreated arrive here. Note that btn_my_info opens
		// AboutActivity, while tapping the account text opens PersonalInformationActivity.
		switch (v.getId()) {
		case R.id.setting_user_account:
			goData();
			break;
			
		case R.id.ly_discount:
			goDiscount();
			break;
			
		case R.id.ly_collection:
			goCollection();
			break;
			
		case R.id.btn_order_history:
			goOrder();
			break;
			
		case R.id.btn_my_message:
			goMessage();
			break;
			
		case R.id.btn_my_address:
			goAddress();
			break;
			
		case R.id.btn_my_info:
			goAbout();
			break;	
		case R.id.tv_feedback:
			goFeedback();
			break;
		default:
			break;
		}
	}
	//优惠券
	private void goDiscount() {
		// Each go method starts its activity with an explicit Intent that carries no extras.
		Intent in = new Intent();
		in.setClass(getActivity(), DiscountActivity.class);
		startActivity(in);
	}
	// 订单
	private void goOrder() {
		Intent in = new Intent();
		in.setClass(getActivity(), OrderActivity.class);
		startActivity(in);
	}
	//关注
		private void goCollection() {
			Intent in = new Intent();
			in.setClass(getActivity(), CollectionActivity.class);
			startActivity(in);
		}
	// 反馈
	private void goFeedback() {
		Intent in = new Intent();
		in.setClass(getActivity(), FeedbackActivity.class);
		startActivity(in);
	}
	// 关于我们
	private void goAbout() {
		Intent in = new Intent();
		in.setClass(getActivity(), AboutActivity.class);
		startActivity(in);
	}
	
	private void goAddress() {
		Intent in = new Intent();
		in.setClass(getActivity(), AddressManagementActivity.class);
		startActivity(in);
	}
	private void goMessage() {
		Intent in = new Intent();
		in.setClass(getActivity(), MessageActivity.class);
		startActivity(in);
	}
	private void goData() {
		Intent in = new Intent();
		in.setClass(getActivity(), PersonalInformationActivity.class);
		startActivity(in);
	}
}
