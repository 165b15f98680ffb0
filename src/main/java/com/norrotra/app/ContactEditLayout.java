/*
 * A form for adding a new contact or editing an existing one, which sends the fields to the server
 * and returns to the contact list on success. The constructor inflates the form and sets defaults.
 * setParams, when called, switches to edit mode and fills the fields from a JSON record. The save
 * button runs commit, which validates the input, builds one request item for the add or edit URL
 * and sends it with REQUEST_COMMIT_CODE. parseInfo then checks the server's success flag.
 */
package com.norrotra.app;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;

public class ContactEditLayout extends BaseLayout {
	private final static String TAG = "ContactEditLayout";
	private boolean mDebug = false;
	
	private EditText mEditName = null;
	private EditText mEditAge = null;
	private EditText mEditMobile = null;
	private EditText mEditAddress = null;
	private EditText mEditEmail = null;
	
	private CheckBox mCheckAlarm = null;
	private RadioButton mRadioMale = null;
	private RadioButton mRadioFemale = null;
	private RadioButton mRadioRelation = null;
	private RadioButton mRadioFriend = null;
	
	/**
	 * mEdit chooses the edit URL in commit and is set only by setParams. mId is the record id sent
	 * along with an edit.
	 */
	private boolean mEdit = false;
	private int mId = 0;
	
	private TextView mTxtTitle = null;
	private String mImgPath = null;
	
	public ContactEditLayout(MainActivity activity) {
		super(activity);
		mReturnLayout = MainActivity.LAYOUT_CONTACT_LIST;
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_contact_new, null);
		mTxtTitle = (TextView)mView.findViewById(R.id.edit_title);
		
		// 返回
		ImageView btnReturn = (ImageView)mView.findViewById(R.id.contact_edit_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setLayout(mReturnLayout);
			}
		});
		
		// 设置默认值
		mEditName = (EditText)mView.findViewById(R.id.edit_name);
		mEditAge = (EditText)mView.findViewById(R.id.edit_age);
		mEditMobile = (EditText)mView.findViewById(R.id.edit_mobile);
		mEditAddress = (EditText)mView.findViewById(R.id.edit_addr);
		mEditEmail = (EditText)mView.findViewById(R.id.edit_mail);
		
		mRadioMale = (RadioButton)mView.findViewById(R.id.radio_male);
		mRadioFemale = (RadioButton)mView.findViewById(R.id.radio_female);
		mRadioRelation = (RadioButton)mView.findViewById(R.id.radio_relation);
		mRadioFriend = (RadioButton)mView.findViewById(R.id.radio_friend);
		
		mCheckAlarm = (CheckBox)mView.findViewById(R.id.check_alarm);
		// These defaults apply to a new contact; setParams overrides them when the record has the
		// matching fields.
		mCheckAlarm.setChecked(true);
		
		mRadioMale.setChecked(true);
		mRadioRelation.setChecked(true);
		
		Button btnSave = (Button)mView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commit();
			}
		});
	}
	
	private void commit() {
		SendData.RequestData reqdata = new SendData.RequestData();
		SendData.RequestItem item = new SendData.RequestItem();
		// The header from mData is added before any field, so every request carries it together
		// with the current code.
		mData.setHeader(item);
		item.addParam("code", mData.mCurrentCode);
		
		if (mEdit) {
			item.mUrl = Define.SERVER_ADDR + "/relation/edit";
			item.addParam("id", String.valueOf(mId));
		}
		else {
			item.mUrl = Define.SERVER_ADDR + "/relation/add";
		}
		
		// name
		String str = mEditName.getText().toString();
		// Checks run in form order, and the first failure shows a dialog and returns so nothing is
		// sent. For example, an empty name is reported even when the mobile number is also wrong.
		if ((str == null) || str.equals("")) {
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), 
					"联系人姓名不能为空，请重新输入", null);
			return;
		}
		
		item.addParam("name", str);
		
		// age
		str = mEditAge.getText().toString();
		if ((str != null) && !str.equals("")) {
			item.addParam("age", str);
		}
		
		// Gender is always sent: the female value only when the female button is checked, and the
		// male value otherwise.
		if (mRadioFemale.isChecked()) {
			item.addParam("gender", "女");
		}
		else {
			item.addParam("gender", "男");
		}
		
		// relation is sent as 0 for the relation button and 1 otherwise, the same codes that
		// getRelationStr turns back into labels.
		if (mRadioRelation.isChecked()) {
			item.addParam("relation", "0");
		}
		else {
			item.addParam("relation", "1");
		}
		
		// mobile
		str = mEditMobile.getText().toString();
		// Mobile is required and checked only for length. It must be exactly 11 characters, so 10
		// or 12 digits are rejected while any 11 characters pass.
		if ((str != null) && !str.equals("")) {
			if (str.length() != 11) {
				Tools.showDialog(mActivity, mActivity.getString(R.string.info), 
						"手机号码不正确，请重新输入", null);
				return;
			}
			
			item.addParam("mobile", str);
		}
		
		else {
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), 
					"联系人手机号码不能为空，请重新输入", null);
			return;
		}
		
		// email
		str = mEditEmail.getText().toString();
		// Email is optional; when one is given, the only check is that it contains an @.
		if ((str != null) && (str.length() > 0) 
				&& (str.indexOf("@") == -1)) {
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), 
					"邮箱地址不正确，请重新输入", null);
			return;
		}
		
		if ((str != null) && !str.equals("")) {
			item.addParam("email", str);
		}
		
		// address
		str = mEditAddress.getText().toString();
		if ((str != null) && !str.equals("")) {
			item.addParam("address", str);
		}
		
		// alarm is always sent, as 1 or 0.
		if (mCheckAlarm.isChecked()) {
			item.addParam("alarm", "1");
		}
		else {
			item.addParam("alarm", "0");
		}
		
		reqdata.mList.add(item);
		httpRequest(MainActivity.REQUEST_COMMIT_CODE, reqdata);
	}
	
	public void setParams(String data) {
		// Edit mode is turned on before the null check. A null record therefore still makes commit
		// use the edit URL, with mId left at its current value.
		mEdit = true;
		if (data == null) {
			return;
		}
		
		try {
			String str = null;
			JSONObject json = new JSONObject(data);
			// A missing or non-numeric id throws here, and the catch then skips every field and
			// the title change.
			mId = json.getInt("id");
			if (json.has("name")) {
				str = json.getString("name");
				// A field is filled only when present and not the literal text null. Server nulls
				// therefore leave the box at its default or previous text.
				if ((str != null) && (!str.equals("null"))) {
					mEditName.setText(str);
				}
			}
			
			if (json.has("mobile")) {
				str = json.getString("mobile");
				if ((str != null) && (!str.equals("null"))) {
					mEditMobile.setText(str);
				}
			}
			
			if (json.has("address")) {
				str = json.getString("address");
				if ((str != null) && (!str.equals("null"))) {
					mEditAddress.setText(str);
				}
			}
			
			if (json.has("email")) {
				str = json.getString("email");
				if ((str != null) && (!str.equals("null"))) {
					mEditEmail.setText(str);
				}
			}
			
			if (json.has("gender")) {
				str = json.getString("gender");
				// A present gender other than the female value selects male.
				if ((str != null) && (str.equals("女"))) {
					mRadioFemale.setChecked(true);
				}
				else {
					mRadioMale.setChecked(true);
				}
			}
			
			if (json.has("age")) {
				str = json.getString("age");
				if ((str != null) && (!str.equals("null"))) {
					mEditAge.setText(str);
				}
			}
			
			if (json.has("relation")) {
				// A relation of 0 selects the relation button, and any other number selects the
				// friend button.
				int x = json.getInt("relation");
				if (x == 0) {
					mRadioRelation.setChecked(true);
				}
				else {
					mRadioFriend.setChecked(true);
				}
			}
			
			if (json.has("alarm")) {
				int x = json.getInt("alarm");
				if (x == 1) {
					mCheckAlarm.setChecked(true);
				}
				
				else {
					mCheckAlarm.setChecked(false);
				}
			}
			
			if (json.has("avatar")) {
				mImgPath = json.getString("avatar");
				if (mDebug) {
					Log.d(TAG, "imgpath "+mImgPath);
				}
			}
			
			// The title changes only when parsing reached this point without an exception.
			mTxtTitle.setText("编辑联系人");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the relation code used in requests to a label. 0 and 1 have their own labels, and any
	 * other value falls back to the third one.
	 */
	public static String getRelationStr(int id) {
		if (id == 0) {
			return "亲属";
		}
		
		if (id == 1) {
			return "朋友";
		}
		
		return "其它";
	}
	
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		if (resdata.mList.size() < 1) {
			return;
		}
		
		String str = resdata.mList.get(0);
		// Only the success value of the first response string is read. A 1 returns to the contact
		// list, and any other value keeps the form open with its input.
		str = Tools.getJsonValue(str, "success");
		if (str.equals("1")) {
			setLayout(mReturnLayout);
		}
	}
}
