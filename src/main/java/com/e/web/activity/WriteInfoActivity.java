/*
 * Fills in a product order form from a two-level catalogue: categories (GoodList), each holding
 * product details (GoodDetail), kept in app-wide state. The static id selects a detail.
 * setGoodsDate looks up its category, index and classid, or requests the catalogue; that reply is
 * handled by callback, which stores the list and posts message 1 so the Handler fills the form
 * through initView. Touching the name fields drops popup lists, and typeclick and click switch the
 * category or detail and refresh the fields. The recharge button validates the form, encodes the
 * extra parameters as JSON in getExtPara and sends request "10000". Message 3 carries the reply:
 * success opens the confirm screen, otherwise a toast shows. Selection and entered values are also
 * kept in static fields that outlive this instance.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.GoodDetail;
import com.e.web.model.GoodEtc;
import com.e.web.model.GoodList;
import com.e.web.model.Para;
import com.e.web.model.RechargeResponse;
import com.e.web.model.TotalResponse;
import com.e.web.model.UserInfo;
import com.soldanix.util.DateUtil;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;
import com.soldanix.view.adapter.ProductAdapter;
import com.soldanix.view.adapter.ProductListAdapter;

import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class WriteInfoActivity extends BaseActivity{

	public  static final String TAG="writeinfo";
	/**
	 * Category id of the selected detail, assigned in setGoodsDate. The value "2" switches the
	 * label to the wallet text and skips the QQ check; initView and isValid call equals on it, so
	 * it must be non-null there.
	 */
	public static String classid=null;
	/**
	 * Id of the selected detail; while it is null, setGoodsDate does nothing and isValid fails.
	 */
	public static String id=null;
	
	public static String goodName;
	public static String goodPrice;
	public static String goodSummary;
	public static String payNum;
	public static String qqacc;
	/**
	 * Rebuilt on each getExtPara call: maps each extra parameter name to its GoodEtc, with value
	 * filled in from the form.
	 */
	public static HashMap<String, GoodEtc> paraMap;
	private LinearLayout etcLayout;
	private Button rechargeButton;
	private EditText nameEditText,subnameEditText,payNumEditText,qqEditText,summaryEditText;
	private TextView priceView,tipView;
	private GoodList goodlist;
	private PopupWindow win1,win2;
	/**
	 * Index of the selected detail within goodlist.gooddetail.
	 */
	private int position;
	/**
	 * Width of the name field, measured once before its first draw and used as the popup width; it
	 * stays 0 until then.
	 */
	private int width = 0;
	/**
	 * Chosen values of option-type extras, keyed by parameter name and filled by the radio groups'
	 * listeners.
	 */
	private HashMap<String, String> etcMap;
	/**
	 * Decodes TotalResponse, then its encoded inf as UserInfo, and stores the catalogue only if
	 * the app has none. Message 1 is posted on success and on error alike, so the loading dialog
	 * always closes.
	 */
	private ICallBack callback=new ICallBack(){
		public void call(String result) {
			super.call(result);
			TotalResponse res= getApp().getObject(this.jsonStr, TotalResponse.class);
			UserInfo infomation= res==null?null:getApp().getObject(getApp().decode(res.inf), UserInfo.class);
			setGoodList(infomation);
			handler.sendEmptyMessage(1);

		};
		@Override
		public void error() {
			handler.sendEmptyMessage(1);
		}
	};
	/**
	 * Message 1 follows a catalogue reply, message 2 shows the first entry, and message 3 carries
	 * the recharge TotalResponse in obj, which is null on error.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				// A reply without a product list starts no further query and leaves the form as it is.
				if(getApp().getGoodLists()!=null){
					setGoodsDate();
				}
				if(goodlist!=null){
					initView(goodlist,position);
				}
				dimissLoadingDialog();
			}else if(msg.what==2){
				dimissLoadingDialog();
				if(goodlist!=null){
					initView(goodlist,0);
				}else if(getApp().getGoodLists()!=null&&getApp().getGoodLists().size()>0
						&&getApp().getGoodLists().get(0).gooddetail!=null&&getApp().getGoodLists().get(0).gooddetail.size()>0){
					List<GoodList> lists = getApp().getGoodLists();
					goodlist=lists.get(0);
					initView(goodlist,0);
				}
			}else if(msg.what==3){
				dimissLoadingDialog();
				TotalResponse response = (TotalResponse) msg.obj;
				if(response!=null){
					// Status "1" means success; the reply's encoded inf holds the order number,
					// which is handed to the confirm screen through its static field before
					// switching to it.
					if(response.res.st.equals("1")){
						RechargeResponse res= getApp().getObject(getApp().decode(response.inf), RechargeResponse.class);
						InfoConfirmActivity.orderno=res.orderno;
						groupManager.go2Activity("confirminfo",InfoConfirmActivity.class);
					}else {
						showToast(response.res.msg);
					}
				}
			}
		};
	};
	/**
	 * Builds each popup lazily on the first touch and reuses it afterwards. Returning false lets
	 * the field still handle the touch. The detail popup needs goodlist to be non-null.
	 */
	private android.view.View.OnTouchListener onTouchListener=new android.view.View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId()==R.id.product_name_spiner){
				if(win1==null){
					win1=createPopupWindow(width, new ProductListAdapter(WriteInfoActivity.this,getApp().getGoodLists()));
				}
				dropWindow(win1,nameEditText);
			}else if(v.getId()==R.id.product_subname_spiner){
				if(win2==null){
					win2=createPopupWindow(width, new ProductAdapter(WriteInfoActivity.this,goodlist.gooddetail));
				}
				dropWindow(win2,subnameEditText);
			}
			return false;
		}
	};
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.product_rechange_btn:
				if(isValid()){
					// Reset before rechange because getExtPara clears it on a badly formatted
					// date. In that case no request is sent and no loading dialog is shown.
					isVaild=true;
					rechange();
					if(isVaild){
						showLoadingDialog();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Cleared by getExtPara when a date extra fails its format check; rechange sends the request
	 * only while it is true.
	 */
	private boolean isVaild=true;
	@Override
	protected void initialize() {
		setContentView(R.layout.write_info_layout);
		setTitle(R.drawable.title_back_btn, "返回",listener, 0, "", null, getString(R.string.product_write_info));
		etcLayout=(LinearLayout) findViewById(R.id.info_param_layout);
		rechargeButton=(Button) findViewById(R.id.product_rechange_btn);
		rechargeButton.setOnClickListener(listener);
		nameEditText=(EditText) findViewById(R.id.product_name_spiner);
		subnameEditText=(EditText) findViewById(R.id.product_subname_spiner);
		nameEditText.setOnTouchListener(onTouchListener);
		subnameEditText.setOnTouchListener(onTouchListener);
		priceView=(TextView) findViewById(R.id.product_price_tv);
		payNumEditText=(EditText) findViewById(R.id.product_pay_num_ev);
		qqEditText=(EditText) findViewById(R.id.product_qq_num_ev);
		summaryEditText=(EditText) findViewById(R.id.product_summary_ev);
		tipView=(TextView) findViewById(R.id.product_pay_qq_tag);
		getViewWidth();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state=false;
		// Back closes this screen through the group, and returning true skips the default back
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			groupManager.finishActivity(TAG);
			state=true;
		}else{
			state=super.onKeyDown(keyCode, event);
		}
		return state;
		
	}
	/**
	 * Shows detail index of list in the form. If index is out of range, only goodName changes. The
	 * pay number defaults to the user's caller value, and the extras area is rebuilt for the
	 * detail.
	 */
	private void initView(GoodList list,int index){
		if(list.classname!=null){
			goodName=list.classname;
		}
		if(list.gooddetail!=null&&list.gooddetail.size()>index){
			goodPrice=list.gooddetail.get(index).price;
			goodSummary=list.gooddetail.get(index).desc;
			nameEditText.setText(list.classname);
			subnameEditText.setText(list.gooddetail.get(index).name);
			priceView.setText(list.gooddetail.get(index).price+" 元");
			summaryEditText.setText(list.gooddetail.get(index).desc);
			payNumEditText.setText(getApp().getUserInfo().caller);
			if(classid.equals("2")){
				tipView.setText("电子钱包");
			}else{
				tipView.setText(getString(R.string.product_qq_num));
			}
			setEtcLayout(list.gooddetail.get(index));
		}
	}
	/**
	 * Adds one row per extra parameter: an 80dp right-aligned title, then an input by type. Type
	 * "date" gets a text field prefilled with today as yyyy-MM-dd, "option" gets a radio group,
	 * and any other type gets an optional text field. Text fields are tagged with the parameter
	 * name so getExtPara can find them.
	 */
	private void setEtcLayout(GoodDetail good){
		etcLayout.removeAllViews();
		if(good.etc!=null){
			// Created only when the detail has extras, so choices from an earlier detail are
			// dropped here.
			etcMap=new HashMap<String, String>();
			final List<GoodEtc> etcs=good.etc;
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<etcs.size();i++){

				LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams((int)DensityUtil.dp2Px(this, 80),(int) DensityUtil.dp2Px(this, 37));
				final LinearLayout layout=new LinearLayout(this);
				final GoodEtc etc=etcs.get(i);
				TextView tView=new TextView(this);
				tView.setTextColor(getResources().getColor(R.color.white));
				tView.setTextSize(16);
				titleParams.setMargins((int) DensityUtil.dp2Px(this, 10), 0, 0,(int) DensityUtil.dp2Px(this, 15));
				tView.setPadding(0, 0,(int) DensityUtil.dp2Px(this, 10), 0);
				tView.setGravity(Gravity.RIGHT);
				tView.setText(etc.title);
				layout.addView(tView, titleParams);
				if(etc.type.equals("date")){
					LinearLayout.LayoutParams valueParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) DensityUtil.dp2Px(this, 37));
					final EditText editText=new EditText(this);
					editText.setBackgroundResource(R.drawable.text2);
					editText.setPadding((int) DensityUtil.dp2Px(this, 5),0, (int) DensityUtil.dp2Px(this, 5), 0);
					editText.setTag(etc.name);
					editText.setText(DateUtil.getNowDate("yyyy-MM-dd"));
					valueParams.rightMargin=(int) DensityUtil.dp2Px(this, 20);
					layout.addView(editText, valueParams);
				}else if(etc.type.equals("option")){
					RadioGroup group=(RadioGroup) LayoutInflater.from(this).inflate(R.layout.radiogroup,null);
					// On displays 480 px wide or narrower, the options stack vertically.
					if(getWindowManager().getDefaultDisplay().getWidth()<=480){
						group.setOrientation(RadioGroup.VERTICAL);
					}
					// A value is recorded only when an option is checked; an untouched group gives
					// an empty string in getExtPara.
					group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// button ids are the option indexes
							int check=group.getCheckedRadioButtonId();
							setEtc(etc.name,etc.option.get(check).value);
						}
					});
					RadioGroup.LayoutParams groupparams=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
					for(int j=0;j<etc.option.size();j++){
						RadioButton button=(RadioButton) LayoutInflater.from(this).inflate(R.layout.anser_radiobutton,null);
						button.setId(j);
						button.setText(" "+etc.option.get(j).title);
						groupparams.rightMargin=(int) DensityUtil.dp2Px(this, 15);
						group.addView(button, groupparams);
					}
					layout.addView(group,groupparams);
				}else{
					LinearLayout.LayoutParams valueParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) DensityUtil.dp2Px(this, 37));
					final EditText editText=new EditText(this);
					editText.setBackgroundResource(R.drawable.text2);
					editText.setHint("选填");
					editText.setPadding((int)DensityUtil.dp2Px(this, 5), 0,(int) DensityUtil.dp2Px(this, 5), 0);
					editText.setTag(etc.name);
					valueParams.rightMargin=(int) DensityUtil.dp2Px(this, 20);
					layout.addView(editText, valueParams);
				}
				etcLayout.addView(layout, params);
			}
		}
	}
	private void setEtc(String key,String value){
		etcMap.put(key, value);
	}
	/**
	 * Finds the category that holds detail id and records its index, category and classid. It does
	 * nothing when id is null. If the app has no list yet, it queries the server, and a reply that
	 * brings a list runs this again through message 1.
	 */
	private void setGoodsDate(){
		if(id!=null){
			List<GoodList> lists=getApp().getGoodLists();
			if(lists!=null){
				for(int i=0;i<lists.size();i++){
					GoodList list=lists.get(i);
					for(int j=0;j<list.gooddetail.size();j++){
						GoodDetail detail=list.gooddetail.get(j);
						if(detail.id.equals(id)){
							position=j;
							classid=list.classid;
							goodlist=list;
							return;
						}
					}
				}
				// When id matches no detail and no category is selected yet, the first category is
				// used; position keeps its earlier value.
				if(goodlist==null&&lists.size()>0){
					goodlist=lists.get(0);
					classid=goodlist.classid;
				}
			}else{
				queryGoodList();
			}
		}
	}
	/**
	 * Requests the catalogue with code "00004" and an empty search string; callback handles the
	 * reply.
	 */
	private void queryGoodList(){
		Para para=new Para();
		para.trainid=getApp().getUserInfo().Tranid;
		para.caller=getApp().getUserInfo().caller;
		para.searchcontent="";
		getApp().request("00004", para, callback);
		showLoadingDialog();
	}
	/**
	 * Stores the catalogue only when the app has none yet, so an existing list is never replaced.
	 */
	private void setGoodList(UserInfo infomation){
		if(infomation!=null){
			if(getApp().getGoodLists()==null){
				getApp().setGoodList(infomation.goodlist);
			}
		}
	}
	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {
		// Recomputes the selection from the static id each time the screen resumes. The detail
		// popup is rebuilt only if it already existed, so that its adapter lists the current
		// category.
		setGoodsDate();
		if(goodlist!=null){
			initView(goodlist, position);
			if(win2!=null){
				win2=createPopupWindow(width, new ProductAdapter(this,goodlist.gooddetail));
			}
		}
	}

	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager=group;

	}
	private void dropWindow(PopupWindow win,View view){
		// The -3 px vertical offset makes the list slightly overlap the bottom of the field.
		win.showAsDropDown(view, 0, -3);
	}
	/**
	 * Requires a pay number, and also a QQ number unless classid is "2"; a toast names the first
	 * missing field.
	 */
	private boolean isValid(){
		boolean state=false;
		// With no detail or no category (a catalogue that failed to load) selected, validation
		// fails without a message.
		if(id!=null&&goodlist!=null){
			if(Validator.isEmpty(payNumEditText.getText().toString())){
				showToast("请输入支付号码");
			}else{
				if(classid.equals("2")){
					state=true;
				}else{
					if(Validator.isEmpty(qqEditText.getText().toString())){
						showToast("请输入QQ号码");
					}else{
						state=true;
					}
				}
			}
		}
			
		return state;
	}
	/**
	 * Copies the pay number and QQ account into static fields before sending. The request goes out
	 * only if getExtPara left isVaild true, and either outcome posts message 3.
	 */
	private void rechange(){
		Para para=new Para();
		para.trainid=getApp().getUserInfo().Tranid;
		para.caller=payNumEditText.getText().toString();
		para.qqacc=qqEditText.getText().toString();
		para.goodsid=id;
		para.etc=getExtPara(goodlist.gooddetail.get(position));
		payNum=para.caller;
		qqacc=para.qqacc;
		if(isVaild){
			getApp().request("10000", para, new ICallBack(){
				public void call(String result) {
					super.call(result);
					TotalResponse response= getApp().getObject(this.jsonStr, TotalResponse.class);
					handler.sendMessage(handler.obtainMessage(3,response));
				};
				@Override
				public void error() {
					handler.sendEmptyMessage(3);
				}
			});
		}
	}
	// builds a JSON object string from the extra parameters of the good
	private String getExtPara(GoodDetail good){
		// Example: extra a with option "x" chosen and extra b holding say "hi" give
		// {"a":"x","b":"say \"hi\""}. The trailing comma is then cut, and a detail without extras
		// gives {}. Backslashes are escaped before quotes, so the backslashes added for quotes are
		// not doubled.
		String para="{";
		if(good.etc!=null){
			paraMap=new HashMap<String, GoodEtc>();
			for(int i=0;i<good.etc.size();i++){
				GoodEtc etc=good.etc.get(i);
				String val="";
				if(etc.type.equals("option")){
					if(etcMap.containsKey(etc.name)){
						val=etcMap.get(etc.name);
					}
					etc.value=val;
				}else{
					// Relies on setEtcLayout having built a tagged EditText for this same detail.
					val=((EditText)etcLayout.findViewWithTag(etc.name)).getText().toString();
					etc.value=val;
				}
				if(etc.type.equals("date")){
					// The loop carries on after a bad date, so each bad date field gets its own
					// toast.
					if(!Validator.isTime(etc.value)){
						showToast(etc.title+"格式不正确");
						isVaild=false;
					}
				}
				paraMap.put(etc.name, etc);
				para+="\""+etc.name+"\":\""+String.valueOf(val).replace("\\", "\\\\").replace("\"", "\\\"")+"\",";
			}
		}
		if(para.endsWith(",")){
			para=para.substring(0,para.length()-1);
		}
		para+="}";
		return para;
	}
	/**
	 * The popup is focusable and its height is the display height minus 300 px. The background
	 * drawable lets a touch outside close it.
	 */
	private PopupWindow createPopupWindow(int widht,BaseAdapter adapter){
		
		LinearLayout layout=(LinearLayout) getLayoutInflater().inflate(R.layout.product_pull_down_layout, null);
		ListView listView=(ListView) layout.findViewById(R.id.product_item_listview);
		int height=getWindowManager().getDefaultDisplay().getHeight()-300;
		PopupWindow win=new PopupWindow(layout,widht,height,true);
		win.setBackgroundDrawable(new BitmapDrawable());
		listView.setAdapter(adapter);
		return win;
	}
	private void getViewWidth(){
		ViewTreeObserver vto=nameEditText.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Measures only once; returning true lets every draw go ahead.
				if(!hasMeasured){
					width=nameEditText.getMeasuredWidth();
					hasMeasured=true;
				}
				return true;
			}
		});
	}
	private boolean hasMeasured=false;
	/**
	 * Selects detail index in the current category, records its id, refreshes the form and closes
	 * the detail popup, which must already exist.
	 */
	public void click(int index){
		position=index;
		id=goodlist.gooddetail.get(index).id;
		setGoodsDate();
		initView(goodlist, index);
		win2.dismiss();
	}
	/**
	 * Switches category. For a category with no details, the category, id and the fields stay
	 * unchanged, but the popup is still dismissed.
	 */
	public void typeclick(GoodList list){
		if(list.gooddetail.size()>0){
			goodlist=list;
			id=list.gooddetail.get(0).id;
			setGoodsDate();
			initView(list, 0);
			// Rebuilt so the detail popup lists the new category's details.
			win2=createPopupWindow(width, new ProductAdapter(this,goodlist.gooddetail));
		}
		win1.dismiss();
	}
}
