/*
 * Static screen inside the HomeActivity group that shows the layout and closes itself through TAG
 * when the title back button is tapped.
 */
package com.e.web.activity;

import android.view.View;

import com.e.web.R;

public class LianLianFaShow extends BaseActivity {

	/**
	 * Used both by LianLianFa to open this screen and here to close it.
	 */
	protected static final String TAG = "LianLianFaShow";
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.lianlianfashow_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.game_shows));
	}

	@Override
	protected void resume() {
		
	}

	@Override
	protected void recycle() {
		
	}
}
