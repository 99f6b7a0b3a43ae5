/*
 * Shows a two-tab list screen inside a HomeActivity group, where a radio group switches one
 * ListView between a fixed task list and a list of privilege offers fetched from the server. The
 * task tab installs taskAdapter, which resume builds with createTaskList. The privilege tab calls
 * getPrivilegeInfo, which either reuses the cached offers or requests them and shows a loading
 * dialog; the handler then rebuilds the adapter once the request callback posts message 1. Rows
 * carry small ItemClickListener classes that navigate through groupManager.go2Activity. recycle
 * clears the cached offers and the task adapter.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.e.web.R;
import com.e.web.model.ItemClickListener;
import com.e.web.model.ListViewItem;
import com.e.web.model.Offer;
import com.e.web.model.Offers;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.view.adapter.ButtonListViewAdapter;
import com.soldanix.view.adapter.OffersListViewAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class ActivityCenterActivity extends BaseActivity{

	public static final String TAG = "activity";
	
	private ListView listView;
	
	private Button button; 
	
	private List<Offer> list;
	
	/** 任务列表适配器 */
	private ButtonListViewAdapter taskAdapter;
	
	
	private RadioGroup group = null;
	
	/**
	 * Both the success and error callbacks send message 1, so the dialog is always dismissed and
	 * the offers adapter is rebuilt either way; after an error it shows whatever list already
	 * holds, possibly nothing.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dimissLoadingDialog();
			if(msg.what == 1){
				setPrivilegeListViewAdapter();
			}
		};
	};

	/**
	 * Only the more-privileges button is registered with this listener; it opens FavorActivity
	 * inside the group.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) { 
            switch (v.getId()) {  
            case R.id.more_privilege_btn:
            	groupManager.go2Activity("favor", FavorActivity.class);
            	break;
            }  
        }  
    };
    
    /**
     * The task tab shows the adapter created by setListViewAdapter and hides the more-privileges
     * button. The privilege tab loads offers and shows the button.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {  
        @Override  
        public void onCheckedChanged(RadioGroup group, int checkedId) {  
            switch (checkedId) {  
            case R.id.activity_center_task_rbn:
            	listView.setAdapter(taskAdapter);
            	button.setVisibility(View.GONE);
            	break;
            case R.id.activity_center_privileges_rbn:
            	getPrivilegeInfo();
            	button.setVisibility(View.VISIBLE);
            	break;
            }  
        }  
    };
	
	class Task implements ItemClickListener {

		public void onClick() {
			groupManager.go2Activity("newtask", NewTaskActivity.class);
		}
		
	}
	
	class LoveShare implements ItemClickListener {

		public void onClick() {
			groupManager.go2Activity("loveshare", ShareActivity.class);
		}
		
	}
	
	class Answer implements ItemClickListener {
		
		public void onClick() {
			groupManager.go2Activity("round", RoundActivity.class);
		}
		
	}
	
	class ILuckDraw implements ItemClickListener {

		public void onClick() {
			groupManager.go2Activity("luckdraw", LuckDrawActivity.class);
		}
		
	}
	
	/**
	 * The offer id reaches the target screen through the static PrivilegeActivity.offerid, which
	 * is assigned just before navigating, not through an intent.
	 */
	class Privilege implements ItemClickListener {
		
		private String offerid;
		
		public Privilege(String offerid){
			this.offerid = offerid;
		}

		public void onClick() {
			PrivilegeActivity.offerid = offerid;
			groupManager.go2Activity("privilege", PrivilegeActivity.class);
		}
		
	}
	
	class LLF implements ItemClickListener {

		public void onClick() {
			groupManager.go2Activity("LianLianFa", LianLianFa.class);
		}
		
	}
	
	class Download implements ItemClickListener {

		public void onClick() {
			groupManager.go2Activity(AppDownloadActivity.TAG, AppDownloadActivity.class);
		}
		
	}
	
	/**
	 * list starts empty here, so the first time the privilege tab is selected getPrivilegeInfo
	 * sends a server query.
	 */
	@Override
	protected void initialize() {
		setContentView(R.layout.activity_center_layout);
		setTitle(0, "",null, 0,"", null, getString(R.string.activity_center));
		
		group = (RadioGroup) findViewById(R.id.activity_center_radiogroup);
		group.setOnCheckedChangeListener(onCheckedChangeListener);
		button = (Button)findViewById(R.id.more_privilege_btn);
		button.setOnClickListener(listener);
		
		list = new ArrayList<Offer>();
		listView = (ListView) findViewById(R.id.activity_center_listview);
	}
	
	private void getPrivilegeInfo(){
		// A null or empty cache triggers a query. For example, after recycle sets list to null,
		// the next privilege selection queries again, while a filled list is shown with no network
		// call.
		if(list == null || list.size() == 0){
			queryPrivilegeInfo();
			/** 显示LoadingDialog */
			showLoadingDialog();
		}else{
			setPrivilegeListViewAdapter();
		}
	}
	
	private void queryPrivilegeInfo(){
		Para para = new Para();
		// Both request parameters come from the current user info held by the app.
		para.trainid = getApp().getUserInfo().Tranid;
		para.caller  = getApp().getUserInfo().caller;
		getApp().request("00009", para, new ICallBack(){

			@Override
			public void call(String strBack) {
				super.call(strBack);
				TotalResponse obj = getApp().getObject(jsonStr, TotalResponse.class);
				
				// The inf field is decoded and then parsed into Offers. If either step yields
				// null, list keeps its previous value and only the dialog is dismissed.
				Offers offers = obj == null ? null : getApp().getObject(getApp().decode(obj.inf), Offers.class);
				if(offers != null)
					list = offers.offers;
				handler.sendEmptyMessage(1);
			}
			
			@Override
			public void error() {
				handler.sendEmptyMessage(1);
			}
			
		});
	}
	
	/**
	 * Shows at most the first five offers. With 8 offers, indexes 0 to 4 are copied and 5 to 7 are
	 * dropped.
	 */
	private void setPrivilegeListViewAdapter(){
		List<Offer> list2 = new ArrayList<Offer>();
		if (list == null)
			list = new ArrayList<Offer>();
		for(int i = 0; i < list.size(); i++){
			if(i < 5){
				list2.add(list.get(i));
				// list2.get(i) lines up with list.get(i) because i is below 5 and every earlier
				// index was added. setListener changes the Offer objects that list also holds.
				list2.get(i).setListener(new Privilege(list2.get(i).offerid));
			}
		}
		listView.setAdapter(new OffersListViewAdapter(this, list2));
	}

	/**
	 * 回收资源
	 */
	@Override
	protected void recycle() {
		list = null;
		taskAdapter = null;
	}

	/**
	 * 恢复状态
	 */
	@Override
	protected void resume() {
		// Re-applies whichever tab is checked. The task branch rebuilds taskAdapter each time
		// because recycle sets it to null.
		int checkid = group.getCheckedRadioButtonId();
		switch (checkid) {  
        case R.id.activity_center_task_rbn:  
        	setListViewAdapter();
        	listView.setAdapter(taskAdapter);
        	button.setVisibility(View.GONE);
        	break;
        case R.id.activity_center_privileges_rbn:  
        	getPrivilegeInfo();
        	button.setVisibility(View.VISIBLE);
        	break;
        }  
        
        // If either share screen still has entries in its static IMAGE_NAME collection, the user
        // is sent straight to ShareActivity.
        if (ShareInfoActivity.IMAGE_NAME.size() != 0 || ShareEditCommentActivity.IMAGE_NAME.size() != 0 )
    		groupManager.go2Activity("loveshare", ShareActivity.class);
	}
	
	/**
	 * 创建ListViewItem列表
	 */
	private ArrayList<ListViewItem> createTaskList(){
		// Builds six fixed entries in display order, each with its own icon and a listener that
		// opens one screen.
		ArrayList<ListViewItem> list = new ArrayList<ListViewItem>();
		
		ListViewItem item = new ListViewItem();
		item.setName(getString(R.string.newbie_task));
		item.setResourceId(R.drawable.pic1);
		item.setListener(new Task());
		list.add(item);
		
		item = new ListViewItem();
		item.setName(getString(R.string.love_sharing));
		item.setResourceId(R.drawable.pic2);
		item.setListener(new LoveShare());
		list.add(item);
		
		item = new ListViewItem();
		item.setName(getString(R.string.programe_downloads_task));
		item.setResourceId(R.drawable.pic5);
		item.setListener(new Download());
		list.add(item);
		
		item = new ListViewItem();
		item.setName(getString(R.string.answer_for_qbi));
		item.setResourceId(R.drawable.pic3);
		item.setListener(new Answer());
		list.add(item);
		
		item = new ListViewItem();
		item.setName(getString(R.string.luck_draw));
		item.setResourceId(R.drawable.pic6);
		item.setListener(new ILuckDraw());
		list.add(item);
		
		item = new ListViewItem();
		item.setName("易充连连发");
		item.setResourceId(R.drawable.pic7);
		item.setListener(new LLF());
		list.add(item);
		
		return list;
	}
	
	/**
	 * 创建任务列表适配器
	 */
	private void setListViewAdapter(){
		taskAdapter = new ButtonListViewAdapter(this, createTaskList());
	}
	
	@Override
	public void setActivityGroup(HomeActivity activityGroupHome) {
		this.groupManager = activityGroupHome;
	}

}
