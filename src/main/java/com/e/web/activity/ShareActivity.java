/*
 * Shows the love-sharing list inside a HomeActivity group and lets the user switch between newest,
 * recommended, a chosen category and a search form, all drawn into one container. List data comes
 * from the app's cache when it is present; otherwise queryShareInfo sends request 00014 with a
 * start index and page size, and its callback posts the parsed reply to handler. The handler
 * converts the reply, caches the first list per mode and appends it to shares for the adapter.
 * Searching goes through searchShareInfo, which leaves the reply in ShareResultActivity's static
 * fields and opens that page through message 1000. The fields stidx, type and optype carry paging
 * and mode between these paths, and isClick stops the radio listener from reloading while the code
 * itself changes the checked button.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.download.ImageLoader;
import com.e.web.model.JsonResponse;
import com.e.web.model.Para;
import com.e.web.model.Share;
import com.e.web.model.ShareInfo;
import com.e.web.model.ShareResponse;
import com.e.web.model.ShareType;
import com.e.web.model.TotalResponse;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.util.SyncImageLoader;
import com.soldanix.util.Validator;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.ShareListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱心分享页面：按最新、推荐、分类浏览分享信息，或按地点名称、分类和距离搜索。
 */
@SuppressLint("HandlerLeak")
public class ShareActivity extends BaseActivity {

	/**
	 * layout1 holds the list and the info and summary buttons, layout3 the search form; each is
	 * inflated once by createLayout1 or createLayout3 and then swapped into container.
	 */
	private RelativeLayout layout1, layout3;
	/**
	 * win is the category menu under choseTypeBtn, win1 the search category menu and win2 the
	 * distance menu; each is built on first use and then reused.
	 */
	private PopupWindow win, win1, win2;
	private Button shareInfoBtn, shareSummaryBtn, refreshBtn;
	private Button choseTypeBtn, searchBtn;

	private EditText searchTypeText;// 所选分类的爱心活动
	private EditText seachAddrText;// 爱心活动地点名称
	private EditText searchDistanceText;// 距离

	private RadioButton newRbn, hotRbn;// 最新与推荐
	private RadioGroup group;
	private LinearLayout container;
	private LinearLayout listviewLayout;// listview布局

	/**
	 * Read from the app once in initialize; each category menu gets one button per entry after a
	 * leading 全部 button with typeid 0.
	 */
	private List<ShareType> shareTypes;// 获得分享的分类
	/**
	 * Rows shown by the adapter. Pages are appended to it, so every path that starts over clears
	 * it first.
	 */
	private List<ShareInfo> shares;// 获得这分享信息
	private XListView listView;
	private ShareListViewAdapter adapter;
	private SyncImageLoader loader;
	/**
	 * Measured widths of searchTypeText and choseTypeBtn, taken once by pre-draw listeners; both
	 * stay 0 until those views are first drawn, and they size the popups.
	 */
	private int width1, width2;// 宽度
	private ImageLoader imageLoader;
	/**
	 * Set from the count in each list reply; setFooter compares it with the number of rows to
	 * decide whether more can be loaded.
	 */
	private int totalCount = 0;// 分享总数
	/**
	 * 0 for newest, 1 for recommended, 2 for search, as set by the radio listener and sent with
	 * each list request.
	 */
	private String optype = "0";
	/**
	 * Category id of the list, where 0 is the 全部 entry. It must parse as an int, since it also
	 * becomes the handler message code.
	 */
	private String type = "0";
	/**
	 * Category id picked in the search form and sent by searchShareInfo; set to 0 when the form is
	 * first built.
	 */
	private String searchType = "0";
	private String dis = "1000";// 默认距离为1000M 内
	/**
	 * One-based index of the first record of the next page; it grows by recs on each load-more and
	 * returns to 1 whenever the list starts over.
	 */
	private int stidx = 1;
	/**
	 * Page size for list requests, also used by setFooter to tell a full page from a short last
	 * one.
	 */
	private int recs = 15;
	public static final String TAG = "loveshare";

	// 上拉加载更多
	private XListView.IXListViewListener xlListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// Load-more runs only once the current mode has a cached first list, which
			// saveShareList stores when the first reply arrives; recommended mode checks the hot
			// cache, the others the cache for type.
			boolean flag = hotRbn.isChecked() ? getApp().getHotShares() != null
					: getApp().getShares(type) != null;
			if (flag) {
				// Moves to the next page, e.g. from 1 to 16 with 15 per page; a failed reply moves
				// it back in the handler.
				stidx += recs;
				queryShareInfo(type, optype);
			}
		}
	};

	/**
	 * Runs on the thread that created the activity and closes the loading dialog before anything
	 * else. Code 1000 means the search reply is ready, 101 means any failure, and any other code
	 * is a list reply whose code is the category id of its request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1000) {
				groupManager.go2Activity("shareresult",
						ShareResultActivity.class);
			} else if (msg.what == 101) {
				// A failed page is asked for again on the next load-more, and the footer stops.
				if (stidx > 1) {
					stidx -= recs;
				}
				listView.stopLoadMore();
				showToast("获取数据错误");
			} else {
				// A null reply or one without shares still reaches setListViewAdapter with an
				// empty list, so load-more is stopped and the footer recomputed.
				ShareResponse res = (ShareResponse) msg.obj;
				List<Share> list = new ArrayList<Share>();
				if (res != null && res.shares != null) {
					list = res.shares;
					// count must be a numeric string, or parseInt throws here.
					totalCount = Integer.parseInt(res.count);
					// msg.what is the request's category id, so the converted list is cached under
					// that key, though only if nothing is cached there yet.
					saveShareList(msg.what, trans(list));
				}
				setListViewAdapter(trans(list));
			}
		}
	};

	/**
	 * Copies each server Share into a new ShareInfo in the same order; an empty list gives an
	 * empty list.
	 */
	private List<ShareInfo> trans(List<Share> list) {
		List<ShareInfo> ls = new ArrayList<ShareInfo>();
		for (int i = 0; i < list.size(); i++) {
			ShareInfo data = new ShareInfo();
			data.setB(list.get(i).avatar);
			data.setAddr(list.get(i).addr);
			data.setD(list.get(i).title);
			data.setDis(list.get(i).distance);
			data.setN(list.get(i).username);
			data.setT(list.get(i).timestamp);
			data.setShareid(list.get(i).shareid);
			data.setSmallavatar(list.get(i).smallavatar);
			ls.add(data);
		}
		return ls;
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		// When setActivityGroup is called, a non-empty static IMAGE_NAME list on ShareInfoActivity
		// or on ShareEditCommentActivity sends the user straight on to the share info page or the
		// comment page.
		groupManager = group;

		if (ShareInfoActivity.IMAGE_NAME.size() != 0) {
			groupManager.go2Activity("shareinfo", ShareInfoActivity.class);
		}

		if (ShareEditCommentActivity.IMAGE_NAME.size() != 0) {
			groupManager.go2Activity("sharecomment",
					ShareCommentActivity.class);
		}
	}

	/**
	 * Opens ImageActivity on the single image of the row at index, only when that row's B value is
	 * non-empty; the static bitmap list is cleared and refilled so the viewer starts at its first
	 * and only bitmap.
	 */
	public void go2ImageActivity(int index) {
		if (shares.get(index).getB() != null
				&& shares.get(index).getB().length() > 0) {
			ImageActivity.index = 0;
			ImageActivity.bitmaps.clear();
			ImageActivity.bitmaps.add(imageLoader.getBitmap(shares.get(index)
					.getB()));
			groupManager.go2Activity("imageui", ImageActivity.class);
		}
	}

	// 触摸分类或距离输入框时弹出下拉选择
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Both search fields open a menu on touch; returning false leaves the touch to the
			// field itself.
			if (view.getId() == R.id.share_type_spinner1) {
				dropWindow(1, win1, view);
			} else if (view.getId() == R.id.share_type_spinner2) {
				dropWindow(2, win2, view);
			}
			return false;
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity("loveshare");
				break;
			case R.id.title_right_btn:
				refresh();
				break;
			case R.id.share_chose_type_btn:
				// The category menu is built once with width2, so its width is whatever
				// choseTypeBtn measured before the first tap.
				if (null == win) {
					win = createPopupWindow(width2);
				}
				// Shown under the button and moved up by 10dp converted to pixels.
				win.showAsDropDown(choseTypeBtn, 0,
						-(int) DensityUtil.dp2Px(ShareActivity.this, 10));
				break;
			case R.id.share_info_btn:
				groupManager.go2Activity("shareinfo", ShareInfoActivity.class);
				break;
			case R.id.share_summary_btn:
				groupManager
						.go2Activity("shareshows", ShareShowsActivity.class);
				break;
			case R.id.share_search_btn:
				// The loading dialog is closed again by the handler, on success with code 1000 or
				// on failure with 101.
				if (isValid()) {
					searchShareInfo();
					showLoadingDialog();
				}
				break;
			}
		}
	};

	/**
	 * True while the code itself changes the radio group, so onCheckedChanged skips its reload;
	 * resume and setChoseDrowListener set it around their changes.
	 */
	private boolean isClick = false;

	/*
	 * 切换浏览模式：
	 * 1)最新：显示最新的爱心分享；
	 * 2)推荐：显示推荐的爱心分享；
	 * 3)搜索：显示搜索条件页面。
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.share_new_rbn:
				// Newest and recommended both start over at page 1 with the 全部 category and differ
				// only in optype; getShareInfo then picks the hot cache or the per-type cache by
				// which button is checked.
				if (!isClick) {
					stidx = 1;
					type = "0";
					optype = "0";
					shares.clear();
					choseTypeBtn.setBackgroundResource(R.drawable.button16_off);
					setContainerView(createLayout1());
					if (refreshBtn.getVisibility() == View.GONE) {
						refreshBtn.setVisibility(View.VISIBLE);
					}
					getShareInfo(Integer.parseInt(type));
				}
				break;
			case R.id.share_hot_rbn:
				if (!isClick) {
					stidx = 1;
					type = "0";
					optype = "1";
					shares.clear();
					choseTypeBtn.setBackgroundResource(R.drawable.button16_off);
					setContainerView(createLayout1());
					if (refreshBtn.getVisibility() == View.GONE) {
						refreshBtn.setVisibility(View.VISIBLE);
					}
					getShareInfo(Integer.parseInt(type));
				}
				break;
			case R.id.share_search_rbn:
				if (!isClick) {
					// Search only swaps in the form; nothing loads until the search button is
					// pressed, and the refresh button is hidden because refresh reloads the list.
					optype = "2";
					choseTypeBtn.setBackgroundResource(R.drawable.button16_off);
					setContainerView(createLayout3());
					refreshBtn.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.share_type_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				listener, R.drawable.refresh_btn, "刷新",
				listener, getString(R.string.love_sharing));
		container = (LinearLayout) findViewById(R.id.share_type_list_container_layout);
		group = (RadioGroup) findViewById(R.id.share_radiogroup);
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		newRbn = (RadioButton) findViewById(R.id.share_new_rbn);
		hotRbn = (RadioButton) findViewById(R.id.share_hot_rbn);
		refreshBtn = (Button) findViewById(R.id.title_right_btn);
		choseTypeBtn = (Button) findViewById(R.id.share_chose_type_btn);
		choseTypeBtn.setOnClickListener(listener);
		// The list layout must be built before the list view below, because createLayout1 sets
		// listviewLayout; without it the list view would never be added.
		setContainerView(createLayout1());

		shareTypes = getApp().getShareTypes();
		loader = new SyncImageLoader();
		imageLoader = new ImageLoader(ShareActivity.this);
		shares = new ArrayList<ShareInfo>();
		// Registers the pre-draw listener that fills width2 for the category menu.
		getWinWidth();
		if (listviewLayout != null) {
			listView = (XListView) getLayoutInflater().inflate(
					R.layout.xlistview_layout, null);
			listView.setOnScrollListener(onScrollListener);
			// A transparent selector, so pressed rows show no highlight.
			listView.setSelector(new ColorDrawable(0));
			// Load-more stays off until setFooter finds a full page and a server total that
			// differs from the row count.
			listView.setPullLoadEnable(false);// 上拉
			listView.setPullRefreshEnable(false);// 下拉
			listView.setXListViewListener(xlListener);
			listView.setOnItemClickListener(onItemClickListener);

			listviewLayout.addView(listView);
		}
		optype = "0";
		type = "0";
	}

	/**
	 * Shows the cached list for the current mode without a request when one exists; otherwise it
	 * requests page stidx and shows the loading dialog, which the handler closes.
	 */
	private void getShareInfo(int res) {
		if (hotRbn.isChecked()) {
			if (getApp().getHotShares() != null) {
				setListViewAdapter(getApp().getHotShares());
			} else {
				queryShareInfo(type, optype);
				showLoadingDialog();
			}
		} else {
			if (getApp().getShares(type) != null) {
				setListViewAdapter(getApp().getShares(type));
			} else {
				queryShareInfo(type, optype);
				showLoadingDialog();
			}
		}
	}

	// 按返回键时关闭当前页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes this page through the group under the same key as TAG, instead of
			// passing the key on.
			groupManager.finishActivity("loveshare");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 列表查询网络获得各项数据
	private void queryShareInfo(final String type, String optype) {
		// Builds a list request with no address or title and distance 0, at the current position,
		// for page stidx of size recs. type is final, so the callback posts the category of this
		// request even if the field changes before the reply.
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		para.type = type;
		para.optype = optype;
		para.addr = "";
		para.title = "";
		para.dis = "0";
		para.lon = YCApp.getLon();
		para.lat = YCApp.getLat();
		getApp().request("00014", para, String.valueOf(stidx),
				String.valueOf(recs), new ICallBack() {
					@Override
					public void call(String jsonStr) {
						super.call(jsonStr);
						JsonResponse resp = getApp().getResponse(this.jsonStr);
						String json = resp.getInf();
						// A reply without inf, or with inf that does not parse, is reported as
						// failure 101.
						if (json != null) {
							ShareResponse res = getApp().getObject(json,
									ShareResponse.class);
							if (res != null) {
								handler.sendMessage(handler.obtainMessage(
										Integer.parseInt(type), res));
							} else {
								handler.sendEmptyMessage(101);
							}
						} else {
							handler.sendEmptyMessage(101);
						}
					}

					@Override
					public void error() {
						handler.sendEmptyMessage(101);
					}
				});

	}

	/**
	 * Appends ls to shares and shows it; the adapter is made once with shares, and later changes
	 * are announced with notifyDataSetChanged.
	 */
	private void setListViewAdapter(List<ShareInfo> ls) {
		shares.addAll(ls);
		if (adapter == null) {
			adapter = new ShareListViewAdapter(this, shares, loader, listView);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Ends any load-more in progress before the footer state is recomputed.
		listView.stopLoadMore();
		setFooter(shares);
	}

	/**
	 * Load-more is on only while the row count differs from the server total, the list is not
	 * empty and the row count is a whole number of pages. E.g. with a total of 40 it is on after
	 * 15 rows and off after 40; a short page of 10 giving 25 rows turns it off, since 25 % 15 is
	 * 10.
	 */
	private void setFooter(List<ShareInfo> list) {
		if (totalCount != list.size() && list.size() != 0
				&& adapter.getCount() % recs == 0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	/**
	 * Caches only the first list to arrive for a mode: recommended uses the single hot cache, the
	 * other modes a cache keyed by category id, e.g. type 3 under "3". Later pages are not cached
	 * because the key is already filled.
	 */
	private void saveShareList(int type, List<ShareInfo> list) {
		if (hotRbn.isChecked()) {
			if (getApp().getHotShares() == null) {
				getApp().setHotShares(list);
			}
		} else {
			if (getApp().getShares(String.valueOf(type)) == null) {
				getApp().setShareList(String.valueOf(type), list);
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is one more than the adapter index, so position 1 reads the first row; the
			// share id goes to ShareCommentActivity through its static field.
			ShareCommentActivity.shareid = ((ShareInfo) adapter
					.getItem(position - 1)).getShareid();
			groupManager.go2Activity("sharecomment", ShareCommentActivity.class);
		}

	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Images load only while the list is idle; touch scrolling and flinging lock the
			// loader, and loadImage unlocks it for the visible rows.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				loader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				loader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void recycle() {
		// Stops the ImageLoader's thread when the page is recycled.
		imageLoader.stopThread();
	}

	@Override
	protected void resume() {
		// Returns to the newest list on every resume: state is reset, and isClick is held true
		// while the newest button is checked so the radio listener does not load as well; the
		// single load comes from getShareInfo at the end.
		setContainerView(createLayout1());
		optype = "0";
		type = "0";
		stidx = 1;
		isClick = true;
		if (shares != null) {
			shares.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		newRbn.setChecked(true);
		isClick = false;
		refreshBtn.setVisibility(View.VISIBLE);
		choseTypeBtn.setBackgroundResource(R.drawable.button16_off);
		getShareInfo(Integer.parseInt(type));
	}

	/**
	 * Make the pre-draw listeners record each width only once.
	 */
	private boolean hasMeasured1 = false;
	private boolean hasMeasured2 = false;

	/**
	 * Inflated once; every later call returns the same view with its listeners already set.
	 */
	private View createLayout1() {
		if (null == layout1) {
			layout1 = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.share_type_layout1, null);
			listviewLayout = (LinearLayout) layout1
					.findViewById(R.id.share_type_list_container_layout);
			shareInfoBtn = (Button) layout1.findViewById(R.id.share_info_btn);
			shareSummaryBtn = (Button) layout1
					.findViewById(R.id.share_summary_btn);
			shareInfoBtn.setOnClickListener(listener);
			shareSummaryBtn.setOnClickListener(listener);

		}
		return layout1;
	}

	/**
	 * Builds the search form once; its type and distance fields start at 全部 and 1000米内, matching
	 * searchType 0 and dis 1000.
	 */
	private View createLayout3() {
		if (null == layout3) {
			layout3 = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.share_type_layout2, null);
			searchBtn = (Button) layout3.findViewById(R.id.share_search_btn);
			searchBtn.setOnClickListener(listener);
			searchTypeText = (EditText) layout3
					.findViewById(R.id.share_type_spinner1);
			seachAddrText = (EditText) layout3.findViewById(R.id.share_type_ev);
			searchDistanceText = (EditText) layout3
					.findViewById(R.id.share_type_spinner2);
			searchTypeText.setOnTouchListener(onTouchListener);
			searchDistanceText.setOnTouchListener(onTouchListener);
			getViewWidth();
			searchType = "0";
			searchTypeText.setText("全部");
			searchDistanceText.setText("1000米内");
		}
		return layout3;
	}

	/**
	 * Widths are only known after layout, so each is read in the first pre-draw pass and its flag
	 * keeps later passes from changing it; returning true lets drawing go on.
	 */
	private void getViewWidth() {
		ViewTreeObserver vto1 = searchTypeText.getViewTreeObserver();
		vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured1) {
					width1 = searchTypeText.getMeasuredWidth();
					hasMeasured1 = true;
				}
				return true;
			}
		});
		ViewTreeObserver vto2 = choseTypeBtn.getViewTreeObserver();
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured2) {
					width2 = choseTypeBtn.getMeasuredWidth();
					hasMeasured2 = true;
				}
				return true;
			}
		});
	}

	/**
	 * Same width2 listener as in getViewWidth, registered in initialize so the category menu can
	 * be sized before the search form is ever built.
	 */
	private void getWinWidth() {
		ViewTreeObserver vto2 = choseTypeBtn.getViewTreeObserver();
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured2) {
					width2 = choseTypeBtn.getMeasuredWidth();
					hasMeasured2 = true;
				}
				return true;
			}
		});
	}

	/**
	 * Keeps only one of the two layouts in container at a time.
	 */
	private void setContainerView(View view) {
		container.removeAllViews();
		container.addView(view);
	}

	/**
	 * Builds the requested menu on first use; the create methods store it in win1 or win2
	 * themselves, so the next touch reuses it. Both menus take width1, the search category field's
	 * width.
	 */
	private void dropWindow(int type, PopupWindow win, View view) {
		if (win == null) {
			if (type == 1) {
				win = createPopupWindow1(width1);
			} else {
				win = createPopupWindow2(width1);
			}
		}
		win.showAsDropDown(view, 0, -3);
	}

	/**
	 * Applies a category picked from the top menu: the radio check is cleared so getShareInfo uses
	 * the per-type cache, paging restarts, load-more is off until the first reply, and the new
	 * category's list is loaded. typeid must parse as an int.
	 */
	private void setChoseDrowListener(final ShareType res) {
		isClick = true;
		group.clearCheck();
		optype = "0";
		choseTypeBtn.setBackgroundResource(R.drawable.button16_on);
		setContainerView(createLayout1());
		type = res.typeid;
		choseTypeBtn.setText(res.typename);
		stidx = 1;
		win.dismiss();
		shares.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.setPullLoadEnable(false);
		isClick = false;
		getShareInfo(Integer.parseInt(type));
	}

	/**
	 * A search needs a non-empty place name; the category and distance fields always hold a value.
	 */
	private boolean isValid() {
		boolean flag = true;
		if (Validator.isEmpty(seachAddrText.getText().toString())) {
			showToast("请输入地点名称");
			flag = false;
		}
		return flag;
	}

	// 搜索爱心活动信息
	private void searchShareInfo() {
		// Sends a one-off search for page 1 with 10 records, using the place name as title, the
		// chosen category and distance and the current position.
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		para.type = searchType;
		para.optype = "2";
		para.addr = "";
		para.title = seachAddrText.getText().toString();
		// The 3000米以上 choice stores 4000, which is sent as 0, while e.g. 2000 is sent as is. Once
		// turned into 0, dis stays 0 until another distance is chosen.
		if (Integer.parseInt(dis) > 3000) {
			dis = "0";
		}
		para.dis = dis;
		para.lon = YCApp.getLon();
		para.lat = YCApp.getLat();
		getApp().request("00014", para, String.valueOf(1), String.valueOf(10),
				new ICallBack() {
					@Override
					public void call(String jsonStr) {
						super.call(jsonStr);
						TotalResponse res = getApp().getObject(this.jsonStr,
								TotalResponse.class);
						ShareResponse shares = res == null || res.inf == null ? null
								: getApp().getObject(getApp().decode(res.inf),
										ShareResponse.class);
						// A failed or unreadable reply closes the loading dialog and reports
						// the error instead of opening the results.
						if (shares == null) {
							handler.sendEmptyMessage(101);
							return;
						}
						// The results page reads the reply and the search terms from these static
						// fields, so they are set before message 1000 opens it.
						ShareResultActivity.shares = shares;
						ShareResultActivity.type = searchType;
						ShareResultActivity.addr = seachAddrText.getText()
								.toString();
						ShareResultActivity.dis = dis;
						handler.sendEmptyMessage(1000);
					}

					@Override
					public void error() {
						handler.sendEmptyMessage(101);
					}
				});

	}

	/**
	 * Reloads the current list from page 1 after clearing the app's share cache, so the reply is
	 * cached again as the new first list.
	 */
	private void refresh() {
		stidx = 1;
		shares.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getApp().cleanShare();
		queryShareInfo(type, optype);
		showLoadingDialog();
	}

	// Pull down for All info !
	private PopupWindow createPopupWindow(int widht) {

		// Menu of 全部 plus every share type, 1000 px high and focusable; picking an entry calls
		// setChoseDrowListener, which also dismisses win.
		LinearLayout menuView = null;
		menuView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.share_type_down_layout, null);
		win = new PopupWindow(menuView, widht, 1000, true);
		win.setBackgroundDrawable(new BitmapDrawable());
		// Empties the inflated layout so it holds only the buttons added below.
		menuView.removeAllViews();
		final ShareType res = new ShareType();
		res.typeid = "0";
		res.typename = "全部";
		Button upBtn = (Button) getLayoutInflater().inflate(
				R.layout.share_pull_down_layout_bottom_item, null);
		upBtn.setBackgroundResource(R.drawable.share_type_top_btn);
		upBtn.setText(res.typename);
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setChoseDrowListener(res);
			}
		});
		menuView.addView(upBtn);

		for (int i = 0; i < shareTypes.size(); i++) {
			final int index = i;
			Button typeBtn = (Button) getLayoutInflater().inflate(
					R.layout.share_pull_down_layout_bottom_item, null);
			// The last type gets the bottom background, the others the middle one.
			if (i == shareTypes.size() - 1) {
				typeBtn.setBackgroundResource(R.drawable.share_type_bottom_btn);
			} else {
				typeBtn.setBackgroundResource(R.drawable.share_type_middle_btn);
			}
			typeBtn.setText(shareTypes.get(i).typename);
			typeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setChoseDrowListener(shareTypes.get(index));
				}
			});
			menuView.addView(typeBtn);
		}
		return win;
	}

	// Pull down for : 爱心分类
	private PopupWindow createPopupWindow1(int widht) {
		// Search category menu: choosing an entry sets searchType and the field's text and closes
		// win1 without loading anything.
		LinearLayout menuView = null;
		menuView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.product_pull_down_layout, null);
		win1 = new PopupWindow(menuView, widht, 500, true);
		win1.setBackgroundDrawable(new BitmapDrawable());
		menuView.removeAllViews();
		final ShareType res = new ShareType();
		res.typeid = "0";
		res.typename = "全部";
		Button upBtn = (Button) getLayoutInflater().inflate(
				R.layout.product_pull_down_layout_item, null);
		upBtn.setBackgroundResource(R.drawable.pull_down_bottom_btn);
		upBtn.setText(res.typename);
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchType = res.typeid;
				setView(searchTypeText, "全部");
				win1.dismiss();
			}
		});
		menuView.addView(upBtn);

		for (int i = 0; i < shareTypes.size(); i++) {
			final int index = i;
			Button typeBtn = (Button) getLayoutInflater().inflate(
					R.layout.product_pull_down_layout_item, null);
			if (i == shareTypes.size() - 1) {
				typeBtn.setBackgroundResource(R.drawable.pull_down_bottom_btn);
			} else {
				typeBtn.setBackgroundResource(R.drawable.pull_down_normal_btn);
			}
			typeBtn.setText(shareTypes.get(i).typename);
			typeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchType = shareTypes.get(index).typeid;
					setView(searchTypeText, shareTypes.get(index).typename);
					win1.dismiss();
				}
			});
			menuView.addView(typeBtn);
		}
		return win1;
	}

	// Pull down for : 活动距离
	private PopupWindow createPopupWindow2(int widht) {

		// Distance menu with four entries: indexes 0 to 2 set dis to 1000, 2000 and 3000, and
		// index 3, shown as 3000米以上, sets dis to 4000.
		LinearLayout menuView = null;
		menuView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.product_pull_down_layout, null);
		win2 = new PopupWindow(menuView, widht, 300, true);
		win2.setBackgroundDrawable(new BitmapDrawable());
		menuView.removeAllViews();
		for (int i = 0; i < 4; i++) {
			final int index = i;
			Button typeBtn = (Button) getLayoutInflater().inflate(
					R.layout.product_pull_down_layout_item, null);
			// 前三项为“N000米内”，最后一项为“3000米以上”
			if (index < 3) {
				typeBtn.setText((i + 1) + "000米内");
				typeBtn.setBackgroundResource(R.drawable.pull_down_normal_btn);
			} else {
				typeBtn.setText(i + "000米以上");
				typeBtn.setBackgroundResource(R.drawable.pull_down_bottom_btn);
			}
			typeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// E.g. index 3 gives 4000, which searchShareInfo sends as 0.
					dis = (index + 1) + "000";
					if (index < 3) {
						setView(searchDistanceText, (index + 1) + "000米内");
					} else {
						setView(searchDistanceText, index + "000米以上");
					}
					win2.dismiss();
				}
			});
			menuView.addView(typeBtn);
		}
		return win2;
	}

	// 设置输入框文字
	private void setView(EditText tv, String text) {
		tv.setText(text);
	}

	/**
	 * Limits image loading to the rows now on screen and lets the loader run again after a scroll.
	 */
	public void loadImage() {
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		// Keeps the load range inside the adapter. With 15 items and a last visible position of
		// 15, end becomes 14.
		if (end >= adapter.getCount()) {
			end = adapter.getCount() - 1;
		}
		loader.setLoadLimit(start, end);
		loader.unlock();
	}
}
