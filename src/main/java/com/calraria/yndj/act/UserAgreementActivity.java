/*
 * Reuses the AboutActivity screen to show the "user_agreement" system info under the user
 * agreement title.
 */
package com.calraria.yndj.act;

import com.calraria.yndj.R;

public class UserAgreementActivity extends AboutActivity {

	@Override
	protected String getSystemInfoType() {
		return "user_agreement";
	}

	@Override
	protected void setupNavTitle() {
		getNavigationBar().setTitle(R.string.user_agreement);
	}

}
