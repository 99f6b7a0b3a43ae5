/*
 * Lets the user recommend the app by text message. A number is typed or picked from the contacts,
 * and a message is written. The contacts button starts a pick, and onActivityResult copies the
 * contact's phone number into the number field. The resume flag then stops resume() from blanking
 * that field once. On submit, isValid checks the number and the text, and sendSMS hands both to
 * the messaging app through an ACTION_SENDTO intent.
 */
package com.e.web.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.e.web.R;
import com.soldanix.util.Validator;

public class RecomendActivity extends BaseActivity {
	public static final String TAG = "recommend";

	private EditText numText;

	private EditText recMsgText;

	private Button recBtn, getNumBtn;

	/**
	 * Read on every resume; when non-null it replaces the text in the message field.
	 */
	public static String message;

	private String usernumber;
	/**
	 * Set to false only by a successful contact pick; resume() sets it back to true after skipping
	 * one clear.
	 */
	private boolean resume = true;

	@Override
	public void setActivityGroup(HomeActivity group) {
		this.groupManager = group;

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_submit_btn:
				String recUser = numText.getText().toString();
				String recMsg = recMsgText.getText().toString();
				// Nothing is sent unless both checks pass; a failed check shows a single toast.
				if (isValid(recUser, recMsg)) {
					sendSMS(recUser, recMsg);
				}
				break;
			case R.id.title_left_btn:
				groupManager.finishActivity(RecomendActivity.TAG);
				break;
			case R.id.linkman_btn:
				click();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initialize() {
		setContentView(R.layout.friend_recommend_layout);
		setTitle(R.drawable.title_back_btn, "返回", listener,
				0, "", null, getString(R.string.friends_recommend));
		recMsgText = (EditText) findViewById(R.id.friend_recommend_content_et);
		numText = (EditText) findViewById(R.id.friend_recommend_phone_et);
		recBtn = (Button) findViewById(R.id.recommend_submit_btn);
		getNumBtn = (Button) findViewById(R.id.linkman_btn);
		recBtn.setOnClickListener(listener);
		getNumBtn.setOnClickListener(listener);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			 boolean flag = true;
			if(keyCode == KeyEvent.KEYCODE_BACK){
				groupManager.finishActivity(RecomendActivity.TAG);
			}else{
				 flag = super.onKeyDown( keyCode, event);
			}
			return flag;
	}

	@Override
	protected void recycle() {

	}

	@Override
	protected void resume() {
		// keep the number just picked from the contacts
		if (resume) {
			numText.setText("");
		}
		if (message != null) {
			recMsgText.setText(message);
		}
		// Reset so that a later resume without a pick clears the number again.
		resume = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result is handled; the one request, code 0, comes from click().
		if (resultCode == RESULT_OK) {
			resume = false;
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor.getString(cursor
					.getColumnIndex("_id"));
			// Looks up that contact's phone rows by CONTACT_ID. Each row overwrites the field, so
			// the last number wins when there are several. With no rows the field is left as it
			// was.
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				numText.setText(usernumber);
			}
		}
	}

	private void click() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 0);

	}

	public void sendSMS(String phonenumber, String msg) {
		// The smsto URI with the sms_body extra opens a message draft with the recipient and text
		// filled in; the user sends it from the messaging app.
		Uri smsToUri = Uri.parse("smsto:" + phonenumber);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", msg);
		startActivity(mIntent);
	}

	private boolean isValid(String phoneNumber, String content) {
		// The number format is checked before the content is checked for emptiness, so a bad
		// number is reported first.
		if (!Validator.isMobileNO(phoneNumber)) {
			showToast("请输入正确的手机号码");
			return false;
		}
		if ( Validator.isEmpty(content)) {
			showToast("请输入推荐内容");
			return false;
		}
		return true;
	}
}
