/*
 * Paged offer list. initialize sets up an XListView with load more switched off and fetches the
 * first page with request 00009, passing stidx as the start index and recs as the page size. Each
 * reply's decoded offers are appended to list, then handler rebuilds the adapter and uses the item
 * count to decide whether load more is enabled. Load more advances stidx by recs, and the refresh
 * button resets it to 1 and clears the list. Tapping an item passes its offer id and a copy of the
 * list to PrivilegeActivity through the application and groupManager.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.e.web.R;
import com.e.web.model.Offer;
import com.e.web.model.Offers;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.FavorAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FavorActivity extends BaseActivity{
	public static final String TAG = "favor";
	private XListView listView;
	/**
	 * Paging state: stidx starts at 1 and grows by recs on each load more (1, 11, 21), with recs
	 * as the page size of 10.
	 */
	private int stidx = 1, recs = 10;
	private List<Offer> list;
	private FavorAdapter adapter;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.title_right_btn:
				refresh();
				break;
			}
		}
	};
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;
	}

	@Override
	protected void initialize() {
		setContentView(R.layout.product_reg_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener, R.drawable.refresh_btn, "刷新", listener, getString(R.string.privilege_info));
		listView = (XListView) findViewById(R.id.product_reg_list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(xlListener);
		listView.setOnItemClickListener(onItemClickListener);
        list = new ArrayList<Offer>();
		getPrivilegeInfo();
	}
	
	/**
	 * ListView Item选择监听器
	 */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is shifted down by one before the adapter is asked, so position 1 maps
			// to the adapter's first offer.
			PrivilegeActivity.offerid = adapter.getOfferid(position-1);
			// A new ArrayList goes to the application, so clearing or dropping this activity's
			// list in refresh or recycle does not empty it.
			getApp().setOffers(new ArrayList<Offer>(list));
			groupManager.go2Activity("privilege", PrivilegeActivity.class);
		}
	};
    
    /**
	 * ListView加载监听器
	 */
	private XListView.IXListViewListener xlListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			stidx = stidx + recs;
			queryPrivilegeInfo();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)  { 
			groupManager.finishActivity(TAG);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void getPrivilegeInfo() {
		queryPrivilegeInfo();
		showLoadingDialog();
	}
	
	private void queryPrivilegeInfo() {
		Para req = new Para();
		req.trainid = getApp().getUserInfo().Tranid;
		req.caller = getApp().getUserInfo().caller;
		getApp().request("00009", req, stidx+"", recs+"", new ICallBack() {
			
			@Override
			public void call(String str) {
				super.call(str);
				TotalResponse res = getApp().getObject(jsonStr, TotalResponse.class);
				// res.inf is decoded by the application before it is parsed as Offers; a null
				// response leaves privileges null and nothing is added.
				Offers privileges = res == null ? null : getApp().getObject(getApp().decode(res.inf), Offers.class);
				if (privileges != null && privileges.offers != null ) {
					if(list == null) {
						list = new ArrayList<Offer>();
					}
					list.addAll(privileges.offers);
				}
				// Message 1 is sent on success and on error alike, so the dialog closes and the
				// adapter is rebuilt either way.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void error() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				setPrivilegeListViewAdapter();
			}
		}
	};
	
	private void setPrivilegeListViewAdapter() {
		adapter = new FavorAdapter(this, list);
		listView.stopLoadMore();
		listView.setAdapter(adapter);
		setListViewFooter(list, adapter);
	}
	
	private void setListViewFooter(List<Offer> list, FavorAdapter adapter) {
		// Load more stays enabled only when the count is a nonzero multiple of recs: 20 items
		// enable it, while 15 or 0 disable it, because a short page means no more data.
		if (list.size() == 0 || adapter.getCount() % recs != 0)
			listView.setPullLoadEnable(false);
		else 
			listView.setPullLoadEnable(true);
	}

	@Override
	protected void recycle() {
		// Cleared on destroy; the query callback recreates list if a reply still arrives
		// afterwards.
		list = null;
		adapter = null;
	}

	@Override
	protected void resume() {
		
	}
	
	private void refresh() {
		stidx = 1;
		// The list is cleared in place and paging restarts at 1 before the request, so new results
		// replace the old ones instead of being appended.
		list.clear();
		queryPrivilegeInfo();
		showLoadingDialog();
	}

}
