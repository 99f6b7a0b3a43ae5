/*
 * Shows a read-only summary of an order, taken from static fields of WriteInfoActivity, and lets
 * the user submit a verification code with one of two buttons. Each button checks that the code is
 * not empty. It then calls confirm, which sends request "10001" with the user's ids, the static
 * orderno and the code. The reply is decoded into a VcodeResponse and posted to the handler under
 * the button's message code. The handler shows the server's prompt in a dialog, and confirming it
 * either dials the returned number or opens an SMS composer. initView runs from resume() and
 * rebuilds the extra-parameter rows each time.
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.web.R;
import com.e.web.model.GoodEtc;
import com.e.web.model.GoodOption;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.e.web.model.VcodeResponse;
import com.soldanix.util.DensityUtil;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;
import com.soldanix.view.ExitDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak") 
public class InfoConfirmActivity extends BaseActivity{

	/**
	 * Key passed to groupManager.finishActivity to close this screen within the HomeActivity
	 * group.
	 */
	public static final String TAG = "confirminfo";
	
	private TextView nameView;
	private TextView priceView;
	private TextView payNumView;
	private TextView qqView;
	private TextView summaryView;
	private TextView tipView;
	private Button btn1;
	private Button btn2;
	private EditText codeView;
	private LinearLayout etcLayout;
	/**
	 * Static order number assigned from outside this class and read when confirm builds the
	 * request, so it must be set before either button is pressed.
	 */
	public static String orderno;
	
	/**
	 * Every message first dismisses the loading dialog. Message code 0 toasts the string in obj, 1
	 * leads to the call prompt and 2 leads to the SMS prompt.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		dimissLoadingDialog();
    		if(msg.what == 0){
    			showToast((String)msg.obj);
    		}else{
    			// For codes 1 and 2, obj is the parsed VcodeResponse; when it is null, nothing is
    			// shown beyond the dismissed loading dialog.
    			final VcodeResponse response = (VcodeResponse)msg.obj;
    			if(msg.what == 1){
    				if(response != null){
    					String prompt = response.calledprompt;
        				showDialog(prompt, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								call(response);
							}
						});
    				}
    			}else if(msg.what == 2){
    				if(response != null){
    					String prompt = response.smsprompt;
        				showDialog(prompt, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								send(response);
							}
						});
    				}
    			}
    		}
    	}
    };
    
    private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.product_shengxun_recharge_btn:
				if(isValid()){
					shengxun();
				}
				break;
			case R.id.product_duanxin_rechange_btn:
				if(isValid()){
					duanxin();
				}
				break;
			default:
				break;
			}
		}
	};
		/**
		 * The what argument is echoed back as the message code, so the button pressed decides the
		 * follow-up: 1 for a phone call, 2 for an SMS.
		 */
		private void confirm(final int what){
			Para para = new Para();
	    	para.trainid = getApp().getUserInfo().Tranid;
	    	para.caller = getApp().getUserInfo().caller;
	    	para.orderno = orderno;
	    	para.vcode = codeView.getText().toString();
			
			getApp().request("10001", para, new ICallBack(){
	    		
	    		@Override
    			public void call(String strBack) {
    				super.call(strBack);
    				TotalResponse response = getApp().getObject(jsonStr, TotalResponse.class);
    				if(response != null){
    					// A status of "1" means success; inf must go through decode before it can
    					// be parsed as JSON.
    					if(response.res.st.equals("1")){
    						String decoded = getApp().decode(response.inf);
    						VcodeResponse res = getApp().getObject(decoded, VcodeResponse.class);
    						handler.sendMessage(handler.obtainMessage(what, res));
    					}else{
    						// On any other status the server's own message is forwarded to be
    						// toasted.
    						handler.sendMessage(handler.obtainMessage(0,response.res.msg));
    					}
    				}
    				handler.sendEmptyMessage(0);
    			}

	    		@Override
    			public void error() {
    				handler.sendEmptyMessage(0);
    			}
	    	});
		}
	
	private void call(VcodeResponse response){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// ACTION_CALL starts the call directly instead of only opening the dialer, which requires
		// the call-phone permission.
		intent.setData(Uri.parse("tel:"+response.called));
		startActivity(intent);
	}
	
	private void send(VcodeResponse response){
		Uri smsToUri = Uri.parse("smsto:"+response.smsport); 
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		// The "sms_body" extra pre-fills the message text in the messaging app; the user still has
		// to send it.
		mIntent.putExtra("sms_body", response.sms); 
		startActivity(mIntent);
	}
	
	private void initView(){
		// Each field is copied only when it is non-null, so a missing value leaves the layout's
		// default text in place.
		if(WriteInfoActivity.goodName != null){
			nameView.setText(WriteInfoActivity.goodName);
		}
		if(WriteInfoActivity.goodPrice != null){
			priceView.setText(WriteInfoActivity.goodPrice + " 元");
		}
		if(WriteInfoActivity.payNum != null){
			payNumView.setText(WriteInfoActivity.payNum);
		}
		if(WriteInfoActivity.qqacc != null){
			qqView.setText(WriteInfoActivity.qqacc);
		}
		if(WriteInfoActivity.goodSummary != null){
			summaryView.setText(WriteInfoActivity.goodSummary);
		}
		if(WriteInfoActivity.classid.equals("2")){
			tipView.setText("电子钱包");
		}else{
			tipView.setText(getString(R.string.product_qq_num));
		}
		// Rows are cleared first because initView runs on every resume; without this, returning to
		// the screen would append a second copy of each row.
		etcLayout.removeAllViews();
		if(WriteInfoActivity.paraMap != null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Iterator<Map.Entry<String, GoodEtc>> it = WriteInfoActivity.paraMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, GoodEtc> entry = it.next();
				// Each row pairs an 80×37 dp, right-aligned title cell with a left-aligned value
				// cell, so the labels line up in one column.
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int)DensityUtil.dp2Px(this, 80),(int)DensityUtil.dp2Px(this, 37));
				LinearLayout layout = new LinearLayout(this);
				TextView tView = new TextView(this);
				tView.setTextColor(getResources().getColor(R.color.white));
				tView.setTextSize(16);
				titleParams.setMargins( (int)DensityUtil.dp2Px(this, 10), 0, 0, (int)DensityUtil.dp2Px(this, 15));
				tView.setPadding(0, 0, (int)DensityUtil.dp2Px(this, 10), 0);
				tView.setGravity(Gravity.RIGHT);
				tView.setText(entry.getValue().title);
				layout.addView(tView,titleParams);
				
				LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)DensityUtil.dp2Px(this, 37));
				TextView val = new TextView(this);
				val.setTextColor(getResources().getColor(R.color.white));
				val.setTextSize(16);
				val.setPadding(0, 0, (int)DensityUtil.dp2Px(this, 20), 0);
				val.setGravity(Gravity.LEFT);
				
				GoodEtc etc = entry.getValue();
				// For "option" entries the stored value is a code that is mapped to its display
				// title. For example, value "2" with options (A,"1") and (B,"2") shows "B". If no
				// option matches, the text stays empty; if several match, the last one wins.
				if(etc.type.equals("option")){
					List<GoodOption> options = etc.option;
					for(int i=0; i<options.size(); i++){
						String title = options.get(i).title;
						String value = options.get(i).value;
						if(etc.value.equals(value)){
							val.setText(title);
						}
					}
				}else{
					val.setText(etc.value);
				}
				layout.addView(val,valueParams);
				etcLayout.addView(layout,params);
			}
		}
	}
	
	@Override
	protected void initialize() {
		setContentView(R.layout.write_info_confirm_layout);
		
		// Only the left back button is wired; the right title slot is left empty.
		setTitle(R.drawable.title_back_btn, "返回", listener, 0, "", null, getString(R.string.product_write_info_comfirm));
		
		etcLayout = (LinearLayout)findViewById(R.id.product_confirm_layout);
		nameView = (TextView)findViewById(R.id.product_name_confirm_tv);
		priceView = (TextView)findViewById(R.id.product_price_tv);
		payNumView = (TextView)findViewById(R.id.product_pay_num_tv);
		qqView = (TextView)findViewById(R.id.product_qq_num_tv);
		summaryView = (TextView)findViewById(R.id.product_summary_ev);
		codeView = (EditText)findViewById(R.id.product_experience_ev);
		tipView = (TextView)findViewById(R.id.product_pay_qq_tag);
		btn1 = (Button)findViewById(R.id.product_shengxun_recharge_btn);
		btn2 = (Button)findViewById(R.id.product_duanxin_rechange_btn);
		
		btn1.setOnClickListener(listener);
		btn2.setOnClickListener(listener);
	}

	@Override
	protected void resume() {
		initView();
	}
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			groupManager.finishActivity(TAG);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void recycle() {
		
	}
	
	private boolean isValid(){
		boolean passed = true;
		if(Validator.isEmpty(codeView.getText().toString())){
			showToast("请输入验证码");
			passed = false;
		}
		return passed;
	}
	
	private void shengxun(){
		// The request is sent before the loading dialog opens; the handler closes the dialog when
		// the reply or the error arrives.
		confirm(1);
		showLoadingDialog();
	}
	
	private void duanxin(){
		confirm(2);
		showLoadingDialog();
	}
	
	/**
	 * The dialog has a single positive button that runs l, so the same helper serves both the call
	 * prompt and the SMS prompt.
	 */
	private void showDialog(String msg,DialogInterface.OnClickListener l){
		ExitDialog.Builder builder = new ExitDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveText("确定");
		builder.setPositiveButton(l);
		ExitDialog dialog = builder.create();
		dialog.show();
	}
}
