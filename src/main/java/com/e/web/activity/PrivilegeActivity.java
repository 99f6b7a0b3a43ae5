/*
 * Shows one offer at a time from a paged list fetched with request code "00009". The user can step
 * back and forth through the offers and pass the shown offer's text or id on to the recommend,
 * share and write-info screens. resume() starts an empty list, then getPrivilegeInfo either reuses
 * the offers cached on the app object or queries the server. The reply callback appends the page,
 * caches the whole list and posts message 1, so the handler closes the loading dialog and initView
 * shows the offer whose id is in offerid. getOfferInfo records that offer's index in select, which
 * go2Next and go2Pre step from.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.download.ImageLoader;
import com.e.web.model.Offer;
import com.e.web.model.Offers;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.weibo.ConfigUtil;
import com.soldanix.util.DateUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.view.AlignTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PrivilegeActivity extends BaseActivity {
	public static final String TAG="privilege";
	/**
	 * Id of the offer to show. It is static, so it is kept between instances; initView finds the
	 * offer by this id, and null lets the next server reply choose one.
	 */
	public static String offerid=null;
	private TextView titleView,timeView;
	private AlignTextView descView,detailView;
	private ImageView descimageView;
	private List<Offer> list;
	private ImageLoader loader;
	private Offer offer;
	/**
	 * 1-based index of the first record asked for; go2Next moves it past the loaded offers.
	 */
	private int stidx=1;
	/**
	 * Page size sent with each request.
	 */
	private int recs=10;
	/**
	 * Index in list of the shown offer, set by getOfferInfo and stepped by go2Next and go2Pre.
	 */
	private int select=0;
	Button recommendButton,preButton,nextButton,sendButton;
	/**
	 * Runs the request's outcome on the thread that created this activity, where views may be
	 * changed. Success and error both post 1, so the loading dialog is closed either way.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if (msg.what == 1) {
				initView();
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.privilege_info_layout);
		// Both title buttons share listener, which tells them apart by the ids title_left_btn and
		// title_right_btn.
		setTitle(R.drawable.title_back_btn, "返回", listener,
				R.drawable.refresh_btn, "参与", listener,
				getString(R.string.privilege_info));
		titleView = (TextView) findViewById(R.id.privilege_title_tv);
		descView = (AlignTextView) findViewById(R.id.privilege_iv);
		descimageView=(ImageView) findViewById(R.id.privilege_imageview);
		timeView = (TextView) findViewById(R.id.privilege_time_tv);
		detailView = (AlignTextView) findViewById(R.id.privilege_detail_tv);
		recommendButton=(Button) findViewById(R.id.privilege_recommend_btn);
		preButton=(Button) findViewById(R.id.privilege_pre_btn);
		nextButton=(Button) findViewById(R.id.privilege_next_btn);
		sendButton=(Button) findViewById(R.id.privilege_send_btn);
		recommendButton.setOnClickListener(listener);
		preButton.setOnClickListener(listener);
		nextButton.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);
		loader=new ImageLoader(this);
	}

	@Override
	protected void recycle() {
		list=null;
		offer=null;
		// The loader's thread is started in initialize and stopped here.
		loader.stopThread();
	}

	@Override
	protected void resume() {
		// Each resume starts from an empty list; getPrivilegeInfo then fills it from the app cache
		// or the server.
		list=new ArrayList<Offer>();
		getPrivilegeInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getPrivilegeInfo() {
		// A cached list is shown at once with no request, and stidx is left as it is.
		if (getApp().getOffers() != null) {
			list = getApp().getOffers();
			initView();
		} else {
			queryPrivilegeInfo();
			showLoadingDialog();
		}
	}

	private void queryPrivilegeInfo() {
		Para para = new Para();
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller = getApp().getUserInfo().caller;
		getApp().request("00009", para, stidx+"", recs+"", new ICallBack() {
			public void call(String strBack) {
				super.call(strBack);
				// jsonStr is filled by super.call; the inf field is decoded and then parsed as
				// Offers. A null at any step leaves list alone but still posts 1.
				TotalResponse res = getApp().getObject(jsonStr,
						TotalResponse.class);
				String info = res == null ? null : getApp().decode(res.inf);
				Offers offers = getApp().getObject(info, Offers.class);
				if (offers != null) {
					if(list==null){
						list=new ArrayList<Offer>();
					}
					// first is where the new page begins: with 10 loaded and 10 more received,
					// first is 10, so the offer at index 10 is chosen.
					int first=list.size();
					list.addAll(offers.offers);
					// The whole list is cached on the app, so the next resume shows it without a
					// request.
					getApp().setOffers(list);
					if(offerid==null&&list.size()>0){
						// With no offer chosen (first load, or 下一条 past the loaded ones) the first
						// offer of this page is shown, or the very first when the page is empty.
						offerid=list.get(first<list.size()?first:0).offerid;
					}
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void error() {
				handler.sendEmptyMessage(1);
			}
		});

	}

	private Offer getOfferInfo() {
		Offer info = null;
		// Linear search by id. A null offerid matches nothing, so the method returns null and
		// select keeps its value.
		for (int i = 0; i < list.size(); i++) {
			info = list.get(i);
			if (info.offerid.equals(offerid)) {
				select=i;
				return info;
			}
		}
		return null;
	}

	private void initView() {
		offer = getOfferInfo();
		// With no match the views keep whatever they showed before.
		if (offer != null) {
			titleView.setText(offer.offername);
			if(offer.offerintro!=null){
				// an intro wrapped in [ ] is an image address
				if(offer.offerintro.startsWith("[")&&offer.offerintro.endsWith("]")){
					descView.setVisibility(View.GONE);
					descimageView.setVisibility(View.VISIBLE);
					loader.REQUIRED_SIZE=500;
					// substring drops the first and last characters, so "[x]" loads "x";
					// REQUIRED_SIZE is set before display so this load uses 500.
					loader.display(offer.offerintro.substring(1,offer.offerintro.length()-1), descimageView);
				}else{
					descView.setVisibility(View.VISIBLE);
					descimageView.setVisibility(View.GONE);
					descView.setText(offer.offerintro+"        ");
				}
			}
			// Shows the date range as start-end, each formatted as yyyy-MM-dd.
			timeView.setText(DateUtil.getFormatDate(
					offer.offerstarttime, "yyyy-MM-dd")
					+ "-"
					+ DateUtil.getFormatDate(
							offer.offerdendtime, "yyyy-MM-dd"));
			detailView.setText(offer.offerdesc+"                    ");
		}
	}

	/**
	 * One listener serves the title bar and the four bottom buttons, choosing by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.title_right_btn:
				go2Detail();
				break;
			case R.id.privilege_pre_btn:
				go2Pre();
				break;
			case R.id.privilege_next_btn:
				go2Next();
				break;
			case R.id.privilege_recommend_btn:
				// The text is handed over in a static field before the recommend screen opens.
				if(offer!=null)
					RecomendActivity.message=offer.offerdesc;
				groupManager.go2Activity("recommend",
					RecomendActivity.class);
				break;
			case R.id.privilege_send_btn:
				showDialog();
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
	
	private String[] items = new String[] { "新浪微博", "腾讯微博" };

	private void showDialog(){
		new AlertDialog.Builder(this).setTitle("选择分享平台")
		.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,int which) {
						// which is the index into items: 0 is the first entry, 1 the second.
						switch (which) {
							case 0:
								ConfigUtil.getInstance().setCurWeibo(
										"sina");
								break;
							case 1:
								ConfigUtil.getInstance().setCurWeibo(
										"qq");
								break;
							case 2:
								ConfigUtil.getInstance().setCurWeibo(
										"wangyi");
								break;
							case 3:
								ConfigUtil.getInstance().setCurWeibo(
										"sohu");
								break;
							default:
								break;
							}
							// The share screen reads its text from a static field, so it is set
							// before navigating.
							if(offer!=null)
								SendWeiboActicity.content=offer.offerdesc;
							groupManager.go2Activity(
									"sendweibo",
									SendWeiboActicity.class);
						}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * 跳转到内容详细
	 */
	private void go2Detail(){
		if(offer!=null){
			// The detail screen reads the id from a static field.
			WriteInfoActivity.id=offer.offerid;
			Log.i(TAG,offerid );
		}
		groupManager.go2Activity("writeinfo",WriteInfoActivity.class);
	}
	
	/**
	 * 下一个
	 */
	private void go2Next(){
		select++;
		// With 10 loaded and select 3, select becomes 4 and the offer at index 4 is shown; from 9
		// it becomes 10 and falls to the else branch.
		if(select>=0&&select<list.size()){
			offerid=list.get(select).offerid;
			initView();
		}else{
			// Past the last loaded offer the next page is asked for; the reply picks the offer and
			// getOfferInfo sets select again.
			stidx=list.size()+1;
			offerid=null;
			queryPrivilegeInfo();
			showLoadingDialog();
		}
	}
	
	/**
	 * 上一个
	 */
	private void go2Pre(){
		select--;
		// Steps back; from index 0 select becomes -1 and wraps below.
		if(select>=0&&select<list.size()){
			offerid=list.get(select).offerid;
			initView();
		}else{
			// Wraps to the last loaded offer, e.g. index 9 of 10. With an empty list select is -1
			// and nothing changes.
			select=list.size()-1;
			if(select>=0){
				offerid=list.get(select).offerid;
				initView();
			}
		}
	}

}
