/*
 * A static page in the HomeActivity group that shows the share-shows layout and closes itself
 * through the title back button.
 */
package com.e.web.activity;

import android.view.View;

import com.e.web.R;

public class ShareShowsActivity extends BaseActivity{
	protected static final String TAG = "shareshows";

	@Override
	protected void initialize() {
		setContentView(R.layout.share_shows_layout);
		this.setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.share_shows));
	}

	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {
	}
	
	@Override
	public void setActivityGroup(HomeActivity activityGroup) {
		this.groupManager = activityGroup;
	}
	
	/**
	 * The title back button removes this page from the group under TAG.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.title_left_btn:
					groupManager.finishActivity(TAG);
					break;
			}
		}
	};
	
}
