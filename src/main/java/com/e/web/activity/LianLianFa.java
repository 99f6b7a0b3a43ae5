/*
 * Screen for recommending the service to a friend by SMS. The user can pick a number from the
 * contacts, and onActivityResult fills the field and sets resume to false so that resume() keeps
 * the picked number. The recommend button validates the number and message and opens the SMS
 * composer. The code button sends request "10010", and its callback posts the reply under code 1
 * so the handler can toast the server message. The right title button opens WriteInfoActivity with
 * id "101".
 */
package com.e.web.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.soldanix.util.ICallBack;
import com.soldanix.util.Validator;

@SuppressLint("HandlerLeak") 
public class LianLianFa extends BaseActivity {

	public static final String TAG = "LianLianFa";
	private EditText numEditText;
	private EditText msgEditText;
	private Button getCodeBtn;
	private Button summaryBtn;
	private Button recmBtn;
	private Button linkBtn;
	/**
	 * Set to false only between onActivityResult and the following resume(), so the number field
	 * is cleared on every other return to this screen.
	 */
	private boolean resume = true;
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llf_linkman_btn:
				click();
				break;
			case R.id.llf_getnum_btn:
				getRecommendCode();
				break;
			case R.id.llf_recommend_btn:{
				String num = numEditText.getText().toString();
				String msg = msgEditText.getText().toString();
				if(isValid(num,msg)){
					sendSMS(num, msg);
				}
			}break;
			case R.id.llf_summary_btn:
				groupManager.go2Activity(LianLianFaShow.TAG, LianLianFaShow.class);
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(TAG);
				break;
			case R.id.title_right_btn:
				go2Products();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by every "10010" request. An error posts code 1 with no object, which only dismisses
	 * the loading dialog, because the handler skips null responses.
	 */
	private ICallBack callback = new ICallBack() {
    	@Override
    	public void call(String strBack) {
    		super.call(strBack);
    		TotalResponse response = getApp().getObject(jsonStr, TotalResponse.class);
    		handler.sendMessage(handler.obtainMessage(1, response));
    	}
    	@Override
    	public void error() {
    		handler.sendEmptyMessage(1);
    	}
    };
    
    private Handler handler = new Handler(){
    	@Override
		public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		dimissLoadingDialog();
    		if(msg.what == 1){
    			TotalResponse re = (TotalResponse)msg.obj;
        		if(re != null ){
        			showToast(re.res.msg);
        		}
    		}
    		
    	}
    };
	
	@Override
	public void setActivityGroup(HomeActivity group) {
		groupManager = group;
	}
	
	@Override
	protected void initialize() {
		setContentView(R.layout.lianlianfa_layout);
		// The right title button is wired to the same listener and leads to go2Products.
		setTitle(R.drawable.title_back_btn, "返回", listener, R.drawable.refresh_btn, "参与", listener, "易充连连发");
		summaryBtn = (Button)findViewById(R.id.llf_summary_btn);
		summaryBtn.setOnClickListener(listener);
		getCodeBtn = (Button)findViewById(R.id.llf_getnum_btn);
		getCodeBtn.setOnClickListener(listener);
		recmBtn = (Button)findViewById(R.id.llf_recommend_btn);
		recmBtn.setOnClickListener(listener);
		linkBtn = (Button)findViewById(R.id.llf_linkman_btn);
		linkBtn.setOnClickListener(listener);
		numEditText = (EditText)findViewById(R.id.llf_recommend_phone_et);
		msgEditText = (EditText)findViewById(R.id.llf_recommend_content_et);
		
		// The message is pre-filled with the combosms text from the user info and stays editable.
		msgEditText.setText(getApp().getUserInfo().combosms);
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
	
	@Override
	protected void resume() {
		// Keep the number just picked from the contacts when returning from the picker
		if(resume){
			numEditText.setText("");
		}
		resume = true;
	}
	
	private boolean isValid(String number, String msg) {
		boolean success = false;
		// The number is checked before the message, so only the first problem is reported. An
		// empty number and a malformed number get the same prompt.
		if (Validator.isEmpty(number)) {
			showToast("请输入正确的手机号码");
		} else if (!Validator.isMobileNO(number)) {
			showToast("请输入正确的手机号码");
		}else if(Validator.isEmpty(msg)){
			showToast("请输入推荐内容");
		}  else {
			success = true;
		}
		return success;
	}
	
	private void go2Products(){
		// The static id is assigned before navigating, so it is already in place when the form
		// screen opens.
		WriteInfoActivity.id = "101";
		groupManager.go2Activity("writeinfo", WriteInfoActivity.class);
	}
	
	public void sendSMS(String phonenumber,String msg){
        Uri smsToUri = Uri.parse("smsto:"+phonenumber); 
        Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", msg); 
        startActivity(mIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the field and the resume flag unchanged.
		if(resultCode == RESULT_OK){
			resume = false;
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();	
			// managedQuery ties this cursor to the activity's lifecycle, which is why only the
			// phone cursor is closed here.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();	
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// Fetches every phone row that belongs to the chosen contact's id.
			Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,	null,	ContactsContract.CommonDataKinds.Phone.CONTACT_ID	+ " = ?",	new String[]{contactId},	null);			
			// Each row overwrites the field, so a contact with several numbers ends up showing the
			// last one returned. A contact with none leaves the field as it was.
			while(phone.moveToNext()){
				String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				numEditText.setText(usernumber);
			}
			phone.close();
		}
	}
	
	private void click(){
		 // Request code 0. onActivityResult does not check the request code and handles any result
		 // by resultCode alone.
		 startActivityForResult(new  
	                Intent(Intent.ACTION_PICK,  
	                        ContactsContract.Contacts.CONTENT_URI), 0);
	}
	
	private void getRecommendCode(){
		Para para = new Para();
    	para.trainid = getApp().getUserInfo().Tranid;
    	para.caller = getApp().getUserInfo().caller;
    	getApp().request("10010", para, callback);
    	showLoadingDialog();
	}
}
