/*
 * Builds the home screen: a banner carousel of the user's banner goods with a synced dot
 * indicator, and two lists (fixed activity entries and hot offers) shown one at a time in a
 * container. Navigation goes through groupManager, with PrivilegeActivity.offerid set statically
 * before an offer screen opens. On start it also asks the server about the client version, and a
 * reply whose status parses to 0 shows an update prompt. Accepting the prompt starts a background
 * download, whose completion is posted back to the handler to install the file or report failure.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.download.ImageLoader;
import com.e.web.model.Goods;
import com.e.web.model.ItemClickListener;
import com.e.web.model.ListViewItem;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.VersionResponse;
import com.soldanix.util.AppHelper;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.FileOperator;
import com.soldanix.util.ICallBack;
import com.soldanix.view.BannerLayout;
import com.soldanix.view.adapter.ButtonListViewAdapter;
import com.soldanix.view.adapter.PreferListViewAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FirstPageActivity extends BaseActivity {
	public static final String TAG = "firstpage";
	private RadioGroup group = null;
	private ListView activityListView = null;
	private ListView privilegesListView = null;
	private LinearLayout containerLayout;
	private ImageLoader loader;

	// banner图轮播
	private RadioGroup bannerGroup;
	private BannerLayout bannerLayout;
	private List<Goods> bannerGoods;

	/**
	 * Message codes: 0 carries a VersionResponse from checkVersion, 100 carries the downloaded
	 * file name, and 101 signals a failed download. Any other code, such as a status of "1" passed
	 * through by checkVersion, is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				VersionResponse res = (VersionResponse) msg.obj;
				showDialog(res);
			} else if (msg.what == 100) {
				// appHelper is the instance created in downLoad, which also registered the
				// listener that posts this message, so it is already set when code 100 arrives.
				appHelper.install(FirstPageActivity.this, new FileOperator().getAPPDIR(), (String) msg.obj);
			} else if (msg.what == 101) {
				showToast("下载失败!");
			}
		};
	};

	/**
	 * Posts the download result to the handler instead of touching the UI from the thread that
	 * reports completion.
	 */
	private AppHelper.DownloadFinishListener downloadFinishListener = new AppHelper.DownloadFinishListener() {
		public void downfinish(String name, boolean isSucceed) {
			if (isSucceed) {
				handler.sendMessage(handler.obtainMessage(100, name));
			} else {
				handler.sendEmptyMessage(101);
			}
		}
	};

	class DownloadRunnable implements Runnable {
		String url;

		public DownloadRunnable(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			downLoad(url);
		}

	}

	private AppHelper appHelper;

	private BannerLayout.ClickListener onClickListener = new BannerLayout.ClickListener() {
		public void onClick(int position) {
			// position indexes bannerGoods, whose order matches the images added in
			// initBannereLayout. offerid must be set before go2Activity so the privilege screen
			// opens on the chosen goods.
			PrivilegeActivity.offerid = bannerGoods.get(position).goodsid;
			groupManager.go2Activity("privilege", PrivilegeActivity.class);
		}
	};

	private BannerLayout.ScrollToChangeListener scrollToChangeListener = new BannerLayout.ScrollToChangeListener() {
		public void change(int position) {
			if (bannerGroup != null) {
				RadioButton rb = (RadioButton) bannerGroup.getChildAt(position);
				if (rb != null) {
					// Clearing first keeps only one dot checked; the null check above skips
					// positions that have no matching dot.
					bannerGroup.clearCheck();
					rb.setChecked(true);
				}
			}
		}
	};

	// new activity item click listener
	class DownLoad implements ItemClickListener {

		@Override
		public void onClick() {
			groupManager.go2Activity("download", AppDownloadActivity.class);
		}
	}

	class NewTask implements ItemClickListener {

		@Override
		public void onClick() {
			groupManager.go2Activity("newtask", NewTaskActivity.class);
		}
	}

	class LoveShare implements ItemClickListener {

		@Override
		public void onClick() {
			groupManager.go2Activity("loveshare", ShareActivity.class);
		}
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.home_new_activity_rbn:
				setContainerView(activityListView);
				break;
			case R.id.home_hot_privileges_rbn:
				setContainerView(privilegesListView);
				break;
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.home_firstpage_layout);
		group = (RadioGroup) findViewById(R.id.home_firstpage_radiogroup);
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		bannerGroup = (RadioGroup) findViewById(R.id.banner_radiogroup);
		bannerLayout = (BannerLayout) findViewById(R.id.banner_layout);
		containerLayout = (LinearLayout) findViewById(R.id.home_firstpage_container_layout);
		// Both lists are inflated without a parent so setContainerView can attach whichever one is
		// selected.
		activityListView = (ListView) getLayoutInflater().inflate(R.layout.main_listview_layout, null);
		privilegesListView = (ListView) getLayoutInflater().inflate(R.layout.main_listview_layout, null);
		setContainerView(activityListView);
		// The loader must exist before setListViewAdapter and initBannereLayout, which both use
		// it. initBannerData must run before initBannereLayout, which does nothing while
		// bannerGoods is null.
		loader = new ImageLoader(this);
		initBannerData();
		setListViewAdapter();
		initBannereLayout();
		checkVersion();
	}

	private void checkVersion() {
		Para para = new Para();
		// This version string matches the version in the file name used by downLoad.
		para.clientver = "V3.4";
		para.caller = getApp().getUserInfo().caller;

		getApp().request("00000", para, new ICallBack() {
			public void call(String result) {
				super.call(result);
				TotalResponse res = getApp().getObject(jsonStr, TotalResponse.class);
				if (res != null) {
					String Vinfo = getApp().decode(res.inf);
					VersionResponse vRes = getApp().getObject(Vinfo, VersionResponse.class);
					// The status string becomes the message code, so "0" routes the decoded
					// VersionResponse to showDialog. When the top-level response is null, nothing
					// is sent.
					handler.sendMessage(handler.obtainMessage(Integer.parseInt(res.res.st), vRes));
				}
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back is consumed and shows the exit prompt instead of leaving the screen; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;

	}

	private void initBannerData() {
		// Without user info bannerGoods stays null and the banner is left empty.
		if (((YCApp) getApplication()).getUserInfo() != null)
			bannerGoods = ((YCApp) getApplication()).getUserInfo().banner;
	}

	private void showDialog(final VersionResponse res) {
		// The prompt appears only for a non-empty clientprompt, so a reply without one offers no
		// update.
		if (res != null && res.clientprompt != null && res.clientprompt.length() > 0) {
			com.soldanix.view.ExitDialog.Builder builder = new com.soldanix.view.ExitDialog.Builder(this);
			builder.setMessage(res.clientprompt);
			builder.setNegativeText("取消");
			builder.setNegativeButton(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveText("更新版本");
			builder.setPositiveButton(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					download(res.url);
				}
			});
			com.soldanix.view.ExitDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void download(String url) {
		DownloadRunnable runnable = new DownloadRunnable(url);
		Thread thread = new Thread(runnable);
		// As a daemon thread it does not on its own keep the VM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void downLoad(String url) {
		appHelper = new AppHelper();
		appHelper.setDownloadFinish(downloadFinishListener);
		// The file is saved under a fixed name in the app directory; the result comes back through
		// downloadFinishListener.
		appHelper.download(url, new FileOperator().getAPPDIR(), "yichong_V3.4.apk");
	}

	@Override
	protected void recycle() {
		bannerGoods = null;
		// Stops the image loader's worker and drops the banner list reference.
		loader.stopThread();
	}

	@Override
	protected void resume() {
		// If either sharing screen still holds pending image names, the share screen is reopened
		// on resume.
		if (ShareInfoActivity.IMAGE_NAME.size() != 0 || ShareEditCommentActivity.IMAGE_NAME.size() != 0) {
			groupManager.go2Activity("loveshare", ShareActivity.class);
		}
	}

	private void initBannereLayout() {
		if (bannerGoods != null) {
			bannerGroup.removeAllViews();
			for (int i = 0; i < bannerGoods.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The target size is set before each display call, so banner images load at size
				// 500.
				loader.REQUIRED_SIZE = 500;
				loader.display(bannerGoods.get(i).pic, imageView);

				RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
				// Each dot is 8 dp square with 3 dp margins on both sides, converted to pixels for
				// the current screen density.
				RadioGroup.LayoutParams rbLayoutParams = new RadioGroup.LayoutParams((int) DensityUtil.dp2Px(this, 8),
						(int) DensityUtil.dp2Px(this, 8));
				rbLayoutParams.setMargins((int) DensityUtil.dp2Px(this, 3), 0, (int) DensityUtil.dp2Px(this, 3), 0);
				bannerGroup.addView(rb, rbLayoutParams);
				bannerLayout.addView(imageView);
			}
			// The first dot is checked to match the first banner image. With an empty list,
			// getChildAt returns null and no dot is checked.
			RadioButton first = (RadioButton) bannerGroup.getChildAt(0);
			if (first != null) {
				first.setChecked(true);
			}
			bannerLayout.setListener(scrollToChangeListener);
			bannerLayout.setOnClickListener(onClickListener);
		}
	}

	private List<Goods> getHotPrefer() {
		List<Goods> goods = ((YCApp) getApplication()).getUserInfo().topprefer;
		// An empty list stands in for null, so the offer adapter and go2Prefer always get a list.
		if (goods == null) {
			goods = new ArrayList<Goods>();
		}
		return goods;
	}

	public void go2Prefer(int position) {
		// position is an index into the same list the offer adapter was given.
		PrivilegeActivity.offerid = getHotPrefer().get(position).goodsid;
		groupManager.go2Activity("privilege", PrivilegeActivity.class);
	}

	/**
	 * Three fixed entries in display order: newbie task, sharing and downloads, each opening its
	 * own screen through its listener.
	 */
	private ArrayList<ListViewItem> createNewActivityList() {
		ArrayList<ListViewItem> mDisplayData = new ArrayList<ListViewItem>();
		ListViewItem listViewItem = new ListViewItem();
		listViewItem.setName(getString(R.string.newbie_task));
		listViewItem.setResourceId(R.drawable.pic1);
		listViewItem.setListener(new NewTask());
		mDisplayData.add(listViewItem);

		listViewItem = new ListViewItem();
		listViewItem.setName(getString(R.string.love_sharing));
		listViewItem.setResourceId(R.drawable.pic2);
		listViewItem.setListener(new LoveShare());
		mDisplayData.add(listViewItem);

		listViewItem = new ListViewItem();
		listViewItem.setName(getString(R.string.downloads_task));
		listViewItem.setResourceId(R.drawable.pic3);
		listViewItem.setListener(new DownLoad());
		mDisplayData.add(listViewItem);
		return mDisplayData;
	}

	private void setListViewAdapter() {

		ButtonListViewAdapter newActivityAdapter = new ButtonListViewAdapter(this, createNewActivityList());
		activityListView.setAdapter(newActivityAdapter);
		PreferListViewAdapter preferAdapter = new PreferListViewAdapter(this, loader, getHotPrefer());
		if (privilegesListView != null)
			privilegesListView.setAdapter(preferAdapter);
	}

	private void setContainerView(ListView listView) {
		// The shown list is detached first because a view can have only one parent, and adding a
		// list that is still attached would throw.
		containerLayout.removeAllViews();
		containerLayout.addView(listView);
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}
}
