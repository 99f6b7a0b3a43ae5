/*
 * Shows the share search result on a page hosted by HomeActivity, reading the static shares
 * response, type, addr and dis that are set before the page is shown. On resume it either shows
 * the empty-result layout or fills an XListView from shares.shares and decides whether
 * pull-to-load-more is offered. Loading more calls searchShareInfo, whose network callback posts
 * the next page to the handler, which appends it to the same list the adapter holds. Tapping a row
 * stores its shareid in ShareCommentActivity and switches the group to that page.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.Share;
import com.e.web.model.ShareResponse;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.ShareResultAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareResultActivity extends BaseActivity {
	public static final String TAG = "shareresult";
	
	private LinearLayout layout1, layout2;
	private TextView titleView;
	private XListView listView;
	
	/**
	 * One-based index of the first record to request; onLoadMore sets it from the current list
	 * size.
	 */
	private int stidx = 1;
	/**
	 * Page size sent with each request as a string.
	 */
	private int recs = 20;

	/**
	 * Shared by the adapter and the handler: the handler appends in place, so the adapter sees new
	 * rows without being rebuilt.
	 */
	private List<Share> list;
	private ShareResultAdapter adapter;
	
	/**
	 * Static so another page can place the first result and search terms here before this one
	 * resumes.
	 */
	public static ShareResponse shares = null;
	public static String type, addr; 
	public static String dis;
	
	@Override
	public void setActivityGroup(HomeActivity activityGroup) {
		this.groupManager = activityGroup;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.share_resutl_layout);
		this.setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.love_sharing));
		layout1 = (LinearLayout) findViewById(R.id.share_result_layout1);
		layout2 = (LinearLayout) findViewById(R.id.share_result_layout2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			groupManager.finishActivity(TAG);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the two list headers (the XListView's own plus the one added in resume) so
			// the position maps to an adapter index; tapping a header gives a negative index.
			ShareCommentActivity.shareid = ((Share)adapter.getItem(position-2)).shareid;
			groupManager.go2Activity("sharecomment", ShareCommentActivity.class);
		}
	};
	
	/**
	 * Repeats the search with the static terms: addr goes into the title field while addr itself
	 * is sent empty, and the current location is added.
	 */
	private void searchShareInfo() {
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		para.type = ShareResultActivity.type;
		para.optype = "2";
		para.addr = "";
		para.title = ShareResultActivity.addr;
		para.dis = ShareResultActivity.dis;
		para.lon = YCApp.getLon();
		para.lat = YCApp.getLat();
		// Service "00014", asking for recs records starting at stidx.
		getApp().request("00014", para, 
				stidx+"", recs+"", new ICallBack() {
					
					@Override
					public void call(String jsonStr) {
						super.call(jsonStr);
						TotalResponse tRes = getApp().getObject(this.jsonStr, TotalResponse.class);
						// The payload sits encoded in inf, so a missing envelope or field leaves
						// jStr null rather than failing before the handler is reached.
						String jStr = tRes == null || tRes.inf == null ? null : getApp().decode(tRes.inf);
						ShareResponse sResp = getApp().getObject(jStr, ShareResponse.class);
						
						List<Share> ret = new ArrayList<Share>();

						// The handler appends the results to the list the adapter holds, on the UI
						// thread, and then calls notifyDataSetChanged.
						if(sResp != null && sResp.shares != null){
							ret = sResp.shares;
						}
						
						// Always sends a list, possibly empty, so the load-more footer is stopped
						// even when nothing came back.
						handler.sendMessage(handler.obtainMessage(1, ret));
					}

					@Override
					public void error() {
						// An empty list on failure still lets the handler run stopLoadMore.
						handler.sendMessage(handler.obtainMessage(1, new ArrayList<Share>()));
					}
				});
	}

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
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the UI thread, where changing the adapter's list is allowed.
			list.addAll((List<Share>) msg.obj);
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
		}
	};
	
	private void setAdapter(){
		adapter = new ShareResultAdapter(ShareResultActivity.this, list);
		listView.setAdapter(adapter);
		// Load-more is offered only if some rows exist, the row count is a multiple of 10 and the
		// server count is larger: 20 rows with count "35" enables it, 15 rows or count "20"
		// disables it.
		if(adapter.getCount() == 0 || (adapter.getCount()%10) != 0 || Integer.parseInt(shares.count) <= adapter.getCount())
			listView.setPullLoadEnable(false);
		else{
			listView.setPullLoadEnable(true);
		}
	}
	
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
		}
		
		@Override
		public void onLoadMore() {
			// Starts after the rows already shown: with 10 shown, stidx is 11.
			stidx = list.size() + 1;
			searchShareInfo();
		}
	};
	@Override
	protected void recycle() {
		// Drops the list and adapter; resume rebuilds both from shares.
		list = null;
		adapter = null;
	}

	@Override
	protected void resume() {
		// A null or "0" count shows layout2, the no-result view.
		if(shares != null && shares.count != null && !shares.count.equals("0")){
			String count = shares.count;
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
	
				titleView = (TextView) findViewById(R.id.share_result_title);
				titleView.setText("有" + count + "条匹配结果");
				
				listView = (XListView) findViewById(R.id.share_result_listview);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
				listView.setXListViewListener(xListViewListener);
				listView.setOnItemClickListener(onItemClickListener);
				// Adds the column header only once, as the XListView starts with its own single
				// header view and repeated resumes would otherwise stack copies.
				if(listView.getHeaderViewsCount() == 1)
					listView.addHeaderView(getLayoutInflater().inflate(R.layout.share_result_item_layout, null));
				if(shares.shares != null)
					list = shares.shares;
				else
					list = new ArrayList<Share>();
				setAdapter();
			}else{
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}
	}
}
