/*
 * Shows the personal info layout under a title with a back button wired to the inherited
 * onClickListener; recycle, resume and setActivityGroup do nothing here.
 */
package com.e.web.activity;

import com.e.web.R;

public class PersonalInfoActivity extends BaseActivity {

	@Override
	protected void initialize() {
		setContentView(R.layout.personal_info_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				onClickListener, 0, "", null, getString(R.string.user_personal_info));
	}

	@Override
	protected void recycle() {
	}

	@Override
	protected void resume() {
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		
	}

}
