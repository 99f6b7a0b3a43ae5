/*
 * Hosts the app's tabbed screens: a bottom radio group picks one of five tabs, and the chosen
 * child activity is started through the LocalActivityManager with its window placed in container.
 * Each tab keeps its own stack of AppScene entries. Selecting a tab resets its stack to the root
 * screen, go2Activity pushes a screen on the current tab's stack, and finishActivity pops the top
 * and shows what lies below. Child pages call back into this class through the reference handed to
 * them in setContainerView, and the back key either pops the current tab or, at a tab's root,
 * offers to exit.
 */
package com.e.web.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.e.web.R;
import com.e.web.YCApp;
import com.e.web.model.AppScene;
import com.soldanix.view.ExitDialog;

import java.util.ArrayList;

/**
 * 应用主页签
 */
public class HomeActivity extends ActivityGroup{

	//activity 包容器
	private LinearLayout container = null;
	//底部标签容器
	public RadioGroup bottomGroup = null;

	//几个页面的后退列表
	private ArrayList<AppScene> firstpage = new ArrayList<AppScene>();	
	private ArrayList<AppScene> products = new ArrayList<AppScene>();	
	private ArrayList<AppScene> user = new ArrayList<AppScene>();	
	private ArrayList<AppScene> activity = new ArrayList<AppScene>();	
	private ArrayList<AppScene> more= new ArrayList<AppScene>();
	
	/**
	 * Switching tabs discards that tab's history: a stack holding two entries is cleared and
	 * refilled with only the root entry, and the root page is shown.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.home_firstpage_rbn:
				setContainerView("firstpage", FirstPageActivity.class);
				firstpage.clear();
				addFirstpageScene("firstpage", FirstPageActivity.class);
				break;
			case R.id.home_products_rbn:
				setContainerView("products", ProductsActivity.class);
				products.clear();
				addProductsScene("products", ProductsActivity.class);
				break;
			case R.id.home_users_rbn:
				setContainerView("user", UserCenterActivity.class);		
				user.clear();
				addUserScene("user", UserCenterActivity.class);
				break;
			case R.id.home_activity_rbn:
				setContainerView("activity", ActivityCenterActivity.class);
				activity.clear();
				addActivityScene("activity", ActivityCenterActivity.class);
				break;
			case R.id.home_more_rbn:
				setContainerView("more", MoreActivity.class);
				more.clear();
				addMoreScene("more", MoreActivity.class);
				break;
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);

		container = (LinearLayout)findViewById(R.id.home_container_view);
		bottomGroup = (RadioGroup)findViewById(R.id.home_buttom_group);
		bottomGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		
		addFirstpageScene("firstpage", FirstPageActivity.class);		
		setContainerView("firstpage", FirstPageActivity.class);
	}

	/**
	 * 展示Activity
	 * @param tag 
	 * @param c
	 */
	private void setContainerView(String tag, Class<?> c){
        container.removeAllViews();
        // With FLAG_ACTIVITY_SINGLE_TOP, a child already started under the same tag is reused by
        // LocalActivityManager rather than created again, and its decor view becomes the only
        // child of container.
        container.addView(getLocalActivityManager().startActivity(tag, 
        		new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).
        		getDecorView());

        // Every hosted class must extend BaseActivity, or this cast throws ClassCastException; the
        // child receives this group so its back buttons and links can call finishActivity and
        // go2Activity.
        BaseActivity activity = (BaseActivity) getLocalActivityManager().getActivity(tag);
		activity.setActivityGroup(this);
	}
	
	/**
	 * 跳转页面
	 * @param tag
	 * @param c
	 */
	public void go2Activity(String tag, Class<?> c){
		// The scene is pushed on the stack of the tab that is checked now; if no tab is checked,
		// getCheckId returns -1, no stack changes, and the page is still shown.
		switch (getCheckId()) {
		case R.id.home_firstpage_rbn:
			addFirstpageScene(tag, c);
			break;
		case R.id.home_products_rbn:
			addProductsScene(tag, c);
			break;
		case R.id.home_users_rbn:
			addUserScene(tag, c);
			break;
		case R.id.home_activity_rbn:
			addActivityScene(tag, c);
			break;
		case R.id.home_more_rbn:
			addMoreScene(tag, c);
			break;
		}
		setContainerView(tag, c);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishScene();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 显示退出
	 */
	protected void showExitDialog(){
		// Only the positive button ends the app, through YCApp.exit; the negative one just closes
		// the dialog.
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(getString(R.string.message_exit));
		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				YCApp app = (YCApp)getApplication();
				app.exit();
			}
		});
		ExitDialog dialog = builder.create(); 
		dialog.show();
	}
		
	/**
	 * 去掉当前页面，回到上一层activity
	 */
	public void finishActivity(String tag){
		// Pops the current tab's stack and shows the new top; an empty stack shows the tab's root
		// page instead. After the removal at least one entry must remain, because the getter reads
		// the last element and get on an empty list throws IndexOutOfBoundsException.
		switch (getCheckId()) {
		case R.id.home_firstpage_rbn:
			if(firstpage.size() == 0){
				setContainerView("firstpage", FirstPageActivity.class);
			}else{		
				firstpage.remove(firstpage.size() -1);
				setContainerView(getFirstpageScene().getTag(), getFirstpageScene().getActivityClass());
			}
			break;
		
		case R.id.home_products_rbn:
			if(products.size() == 0){
				setContainerView("products", ProductsActivity.class);
			}else{		
				products.remove(products.size() -1);
				setContainerView(getProductsScene().getTag(), getProductsScene().getActivityClass());
			}
			break;
		
		case R.id.home_users_rbn:
			if(user.size() == 0){
				setContainerView("user", UserCenterActivity.class);
			}else{		
				user.remove(user.size() -1);
				setContainerView(getUserScene().getTag(), getUserScene().getActivityClass());
			}
			break;
		
		case R.id.home_activity_rbn:
			if(activity.size() == 0){
				setContainerView("activity", ActivityCenterActivity.class);
			}else{		
				activity.remove(activity.size() -1);
				setContainerView(getActivityScene().getTag(), getActivityScene().getActivityClass());
			}
			break;
		
		case R.id.home_more_rbn:
			if(more.size() == 0){
				setContainerView("more", MoreActivity.class);
			}else{		
				more.remove(more.size() -1);
				setContainerView(getMoreScene().getTag(), getMoreScene().getActivityClass());
			}
			break;
		}
	}

	
	/**
	 * 获取当前被选中的主页签
	 * @return
	 */
	public int getCheckId(){
		// Returns -1 when no bottom tab is checked, which matches none of the switch cases in this
		// class.
		return bottomGroup.getCheckedRadioButtonId();
	}

	/**
	 * 结束当前页面
	 */
	private void finishScene(){
		// A stack of exactly one entry means the tab's root is showing, so back offers to exit
		// instead of popping: [firstpage, gifelists] pops back to firstpage, while [firstpage]
		// opens the exit dialog.
		switch (getCheckId()) {
		case R.id.home_firstpage_rbn:
			if(firstpage.size() == 1){
				showExitDialog();
				return;
			}
			break;
		case R.id.home_products_rbn:
			if(products.size() == 1){
				showExitDialog();
				return;
			}
			break;
		case R.id.home_users_rbn:
			if(user.size() == 1){
				showExitDialog();
				return;
			}
			break;
		case R.id.home_activity_rbn:
			if(activity.size() == 1){
				showExitDialog();
				return;
			}
			break;

		case R.id.home_more_rbn:
			if(more.size() == 1){
				showExitDialog();
				return;
			}
			break;
		}

		finishActivity("");
	}

	/**
	 * 获取首页页面
	 * @return
	 */
	public AppScene getFirstpageScene(){
		// The top of the stack is the last element; the list must not be empty.
		return firstpage.get(firstpage.size() - 1);
	}

	/**
	 * 保存首页页面
	 * @param tag
	 * @param c
	 */
	public void addFirstpageScene(String tag, Class<?> c){
		// Appends to the top of the first-page stack without checking for a repeated tag.
		firstpage.add(new AppScene(tag,c));
	}

	/**
	 * 获取产品页面
	 * @return
	 */
	public AppScene getProductsScene(){
		return products.get(products.size() - 1);
	}

	/**
	 * 保存产品页面
	 * @param tag
	 * @param c
	 */
	public void addProductsScene(String tag, Class<?> c){
		products.add(new AppScene(tag,c));
	}		

	/**
	 * 获取用户中心页面
	 * @return
	 */
	public AppScene getUserScene(){
		return user.get(user.size() - 1);
	}

	/**
	 * 保存用户页面
	 * @param tag
	 * @param c
	 */
	public void addUserScene(String tag, Class<?> c){
		user.add(new AppScene(tag,c));
	}		

	/**
	 * 获取活动中心页面
	 * @return
	 */
	public AppScene getActivityScene(){
		return activity.get(activity.size() - 1);
	}

	/**
	 * 保存活动页面
	 * @param tag
	 * @param c
	 */
	public void addActivityScene(String tag, Class<?> c){
		activity.add(new AppScene(tag,c));
	}	

	/**
	 * 获取更多信息页面
	 * @return
	 */
	public AppScene getMoreScene(){
		return more.get(more.size() - 1);
	}

	/**
	 * 保存更多信息页面
	 * @param tag
	 * @param c
	 */
	public void addMoreScene(String tag, Class<?> c){
		more.add(new AppScene(tag,c));
	}

}
