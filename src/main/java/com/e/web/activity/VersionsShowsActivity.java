/*
 * Shows a fixed screen inside the HomeActivity group: a title bar with a back button, plus
 * hard-coded author and version text set in initialize. setActivityGroup must run before the back
 * button is pressed, because the click handler closes the screen through the group it stores.
 */
package com.e.web.activity;

import android.view.View;
import android.widget.TextView;

import com.e.web.R;

public class VersionsShowsActivity extends BaseActivity{

	public static final String TAG="versions";
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				// Closes this screen through the group by its TAG, so the group set in
				// setActivityGroup must be present.
				groupManager.finishActivity(TAG);
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void initialize() {
		setContentView(R.layout.version_shows_layout);
		setTitle(R.drawable.title_back_btn, "返回",listener, 0, "", null, getString(R.string.versions_shows));
		TextView tv=(TextView) findViewById(R.id.version_shows_author_tv);
		tv.setText("示例软件工作室");
		tv=(TextView) findViewById(R.id.version_shows_num_tv);
		tv.setText("3.4");
	}

	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {

	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager=group;
	}

}
