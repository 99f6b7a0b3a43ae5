/*
 * Shows the user's vitality ranking as two lists, one weekly and one quarterly, and both are
 * filled from a single request. initialize builds the views and calls getRanking. That sends
 * request "00008" and shows a loading dialog. The callback parses and decodes the reply, appends
 * both lists and masks each caller number, then posts GET_RANKINGS. The handler dismisses the
 * dialog and binds whichever list the radio group selects. The refresh button clears both lists
 * and repeats the request.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.Para;
import com.e.web.model.Ranking;
import com.e.web.model.RankingModel;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.XListView;
import com.soldanix.view.adapter.RankingAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class RankingActivity extends BaseActivity {

	public static final String TAG = "ranking";
	/**
	 * Filled only by the callback, emptied by refresh and set to null by recycle.
	 */
	private List<Ranking> weekList;
	private List<Ranking> quarterList;
	private YCApp app;
	private Button summaryButton;
	private XListView listView;
	private RadioGroup group;
	private RankingAdapter adapter;
	/**
	 * stidx and recs go out as the third and fourth request arguments, as the strings "1" and
	 * "10"; refresh puts stidx back to 1.
	 */
	private int stidx = 1;
	private int recs = 10;
	@Override
	public void setActivityGroup(HomeActivity group) {
		 this.groupManager = group;
		
	}

	/**
	 * One listener serves the back, refresh and summary buttons and tells them apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_btn:
				refresh();
				break;
			case R.id.ranking_summary_btn:
				groupManager.go2Activity("instroductio",IntroductionsActivity.class);
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(RankingActivity.TAG);
				break;
			default:
				break;
			}
		}
	};
	
	

	@Override
	protected void initialize() {
		this.setContentView(R.layout.ranking_layout);
		setTitle(R.drawable.title_back_btn, "返回",
				listener, R.drawable.refresh_btn, "刷新",
				listener, getString(R.string.vitality_ranking));
		summaryButton = (Button) findViewById(R.id.ranking_summary_btn);
		summaryButton.setOnClickListener(listener);
		listView = (XListView) findViewById(R.id.ranking_list1);
		// Both pull gestures are off, so new data arrives only from the first getRanking and from
		// the refresh button.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(xListViewListener);
		group = (RadioGroup) findViewById(R.id.ranking_radiogroup);
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		weekList = new ArrayList<Ranking>();
		quarterList = new ArrayList<Ranking>();
		app = (YCApp) getApplication();
		// The lists must exist before this call, because the callback appends to them.
		getRanking();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		     // Back is consumed (returns true) and closes the screen through the group manager;
		     // other keys go to the superclass.
		     boolean flag = true;
		    if(keyCode == KeyEvent.KEYCODE_BACK){
		    	groupManager.finishActivity(TAG);
		    }else{
		    	 flag = super.onKeyDown( keyCode, event);
		    }
			
			return flag;
		
	      
	}
	private void getRanking() {
		queryRanking();
		showLoadingDialog();
	}

	@Override
	protected void resume() {

	}

	private ICallBack callback = new ICallBack() {

		@Override
		public void call(String strBack) {
			super.call(strBack);
			// Reads the inherited jsonStr after super.call, decodes the inf payload and parses
			// that as a RankingModel.
			TotalResponse resp = app
					.getObject(jsonStr, TotalResponse.class);
			RankingModel rank = app.getObject(
					app.decode(resp.inf), RankingModel.class);
			if (rank != null) {
				// hide the digits after the first three of each phone number
				weekList.addAll(rank.week);
				for(Ranking r:weekList){
					// Only the first run of seven digits is rewritten, so "13812345678" becomes
					// "138****5678".
					r.caller=r.caller.replaceFirst("(\\d{3})(\\d{4})", "$1****");
				}
				quarterList.addAll(rank.quarter);
				for(Ranking r:quarterList){
					r.caller=r.caller.replaceFirst("(\\d{3})(\\d{4})", "$1****");
				}
			}
			// Posted even when rank is null, so the loading dialog is always dismissed and the
			// list rebound.
			handler.sendEmptyMessage(GET_RANKINGS);
		}
	};
	/**
	 * 001 is an octal literal equal to 1, and it is matched only against msg.what in this handler.
	 */
	private static final int GET_RANKINGS = 001;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			switch (msg.what) {
			case GET_RANKINGS:
				listView.stopLoadMore();
				initListView();
				break;
			default:
				break;
			}
		};
	};
	
	

	/**
	 * Compares the numeric ranking strings after Integer.parseInt, which throws
	 * NumberFormatException on non-digit text. It returns 1 when a's rank is larger ("5" vs "3")
	 * and 0 otherwise ("3" vs "5").
	 */
	class ComparatorRanking implements Comparator {

		@Override
		public int compare(Object a, Object b) {
			Ranking ranka = (Ranking)a;
			Ranking rankb = (Ranking)b;
			int temp = Integer.parseInt(ranka.ranking);
			int temp2 = Integer.parseInt(rankb.ranking);
			
			return temp > temp2 ? 1 : 0;
		}

	}

		@Override
	protected void recycle() {
		adapter = null;
		weekList = null;
		quarterList = null;
	}

	/**
	 * Switching between week and quarter rebuilds the adapter from lists already loaded and sends
	 * no new request.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			initListView();
		}
	};

	private void initListView() {
		
		if (((RadioButton) findViewById(R.id.week_ranking_rbn)).isChecked()) {
			
			String caller="";
			// caller stays "" unless the first userinfo entry has a non-null caller; it is passed
			// to RankingAdapter in both branches.
			if(getApp().getPerson() != null&&
					getApp().getPerson().userinfo != null&&getApp().getPerson().userinfo.size() > 0&&getApp().getPerson().userinfo.get(0).caller != null){
				caller = getApp().getPerson().userinfo.get(0).caller;
			}
			adapter = new RankingAdapter(this, weekList,caller);
			listView.setAdapter(adapter);
		} else {
			String caller="";
			if(getApp().getPerson() != null&&
					getApp().getPerson().userinfo != null&&getApp().getPerson().userinfo.size() > 0&&getApp().getPerson().userinfo.get(0).caller != null){
				caller = getApp().getPerson().userinfo.get(0).caller;
			}
			adapter = new RankingAdapter(this, quarterList,caller);
			listView.setAdapter(adapter);
		}
	}
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			
		}
	};

	private void refresh() {
		// The index is reset and both lists are cleared before the request, so the new reply
		// replaces the old rows instead of adding to them.
		stidx = 1;
		weekList.clear();
		quarterList.clear();
		getRanking();
	}

	private void queryRanking() {
		Para para = new Para();
		para.trainid = app.getUserInfo().Tranid;
		para.caller = app.getUserInfo().caller;
		app.request("00008", para, stidx + "", recs + "", callback);
	}


	
	}
