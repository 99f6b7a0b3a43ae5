/*
 * Builds the More tab: a list of five entries (FAQ, version info, change password, logout, exit),
 * each pairing an icon and title with its own click action. The ListView is inflated once in
 * initialize and added to the layout container, while resume gives it a fresh adapter each time
 * the screen returns. A row tap goes to the adapter with its position. Navigation entries open
 * screens through the group manager, exit defers to showExitDialog, and logout asks for
 * confirmation first.
 */
package com.e.web.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.ItemClickListener;
import com.e.web.model.MoreItem;
import com.soldanix.view.ExitDialog;
import com.soldanix.view.adapter.MoreListViewAdapter;

import java.util.ArrayList;

/**
 * @ClassName MoreActivity
 * @Description More
 */
public class MoreActivity extends BaseActivity {
	
	public static final String TAG="more";

	private ListView listView = null;

	private RelativeLayout container;

	/**
	 * Passes only the position on; the adapter, built from getMoreItemList, decides which item's
	 * action runs.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			MoreListViewAdapter lva = (MoreListViewAdapter) adapter.getAdapter();
			lva.onClickListener(position);
		}
	};
	
	
	@Override
	protected void initialize() {
		setContentView(R.layout.more_layout);
		setTitle(0, "", null, 0, "", null,
				getString(R.string.more));
		container = ((RelativeLayout)findViewById(R.id.more_item_layout));
		// Inflated with a null parent, so it is attached through addView into container rather
		// than by the layout file.
		listView = (ListView) getLayoutInflater().inflate(
				R.layout.main_listview_layout, null);
		listView.setOnItemClickListener(onItemClickListener);
		container.addView(listView);
		Log.e("test", "More.inityialize");
	}

	@Override
	protected void recycle() {
		
	}

	@Override
	protected void resume() {
		// Rebuilt on every resume, so items and listeners are new objects each time.
		listView.setAdapter(new MoreListViewAdapter(this, getMoreItemList()));
		// A ColorDrawable of colour 0 is fully transparent, so no highlight shows when a row is
		// pressed.
		listView.setSelector(new ColorDrawable(0));
	}

	/**
	 * @Description: More ListView Data
	 */
	private ArrayList<MoreItem> getMoreItemList() {
		// The order of adds here is the on-screen row order and so fixes which position maps to
		// which action.
		ArrayList<MoreItem> list = new ArrayList<MoreItem>();
		
		MoreItem item = new MoreItem();
		item.setResourceId(R.drawable.more_1icon);
		item.setTitle(getString(R.string.fqa));
		item.setListener(new FAQListener());
		list.add(item);
		
		item = new MoreItem();
		item.setResourceId(R.drawable.more_2icon);
		item.setTitle(getString(R.string.versions_shows));
		item.setListener(new VersionsShowsListener());
		list.add(item);
		
		item = new MoreItem();
		item.setResourceId(R.drawable.more_3icon);
		item.setTitle(getString(R.string.change_pwd));
		item.setListener(new ChangePwdListener());
		list.add(item);
		
		item = new MoreItem();
		item.setResourceId(R.drawable.more_4icon);
		item.setTitle(getString(R.string.logout));
		item.setListener(new LogoutListener());
		list.add(item);
		
		item = new MoreItem();
		item.setResourceId(R.drawable.more_5icon);
		item.setTitle(getString(R.string.exit));
		item.setListener(new ExitListener());
		list.add(item);
		
		return list;
	}
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	/**
	 * @ClassName VersionsShowsListener
	 * @Description VersionsShows
	 */
	class VersionsShowsListener implements ItemClickListener {
		@Override
		public void onClick() {
			// The string given to each go2Activity call is the key the group manager uses for that
			// screen.
			groupManager.go2Activity("versions", VersionsShowsActivity.class);
		}
	}

	/**
	 * @ClassName FAQListener
	 * @Description FQA
	 */
	class FAQListener implements ItemClickListener {
		@Override
		public void onClick() {
			groupManager.go2Activity("faq", FAQActivity.class);
		}
	}

	/**
	 * @ClassName ChangePwdListener
	 * @Description Change Password
	 */
	class ChangePwdListener implements ItemClickListener {
		@Override
		public void onClick() {
			groupManager.go2Activity("changepw", ChangePwdActivity.class);
		}
	}

	/**
	 * @ClassName ExitListener
	 * @Description Exit System
	 */
	class ExitListener implements ItemClickListener {
		@Override
		public void onClick() {
			showExitDialog();
		}
	}

	/**
	 * @ClassName LogoutListener
	 * @Description Logout
	 */
	class LogoutListener implements ItemClickListener {
		@Override
		public void onClick() {
			// Show Logout Dialog
			ExitDialog.Builder customBuilder = new ExitDialog.Builder(MoreActivity.this);
			customBuilder.setMessage(getString(R.string.message_logout));
			customBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only dismisses; the session is left as it was.
							dialog.dismiss();
						}
					});
			customBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Order matters: the session is cleared through YCApp.logout, the
							// login screen is opened, and then the HomeActivity held in
							// groupManager is finished.
							dialog.dismiss();
							((YCApp) getApplication()).logout();
							go2Activity(LoginActivity.class);
							groupManager.finish(); 
						}
					});
			ExitDialog dialog = customBuilder.create();
			dialog.show();
		}
	}

}
