/*
 * Collects the first-time profile (name, gender, mobile, height, weight) and one emergency
 * contact, then sends them through RunningActivity in two steps. Step one posts the profile and
 * adds the contact in one batch. On a successful reply it keeps that reply in mResultAdd; if the
 * user chose to be followed, step two finds the new contact's id there by name and sends a follow
 * request. RESULT_OK with the typed name is returned only after the chain succeeds; cancel
 * finishes with no result.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstSettingActivity extends Activity {
	private String TAG = "FirstSettingActivity";
	private EditText mEditName = null;
	private EditText mEditHeight = null;
	private EditText mEditWeight = null;
	private EditText mEditMobile = null;
	private EditText mEditContactName = null;
	private EditText mEditContactMobile = null;
	
	private TextView mTxtCode = null;
	
	private RadioButton mRadioMale = null;
	private RadioButton mRadioFemale = null;
	private RadioButton mRadioYes = null;
	private RadioButton mRadioNo = null;
	
	private Button mBtnOk = null;
	private Button mBtnCancel = null;
	
	private UserData mData = null;
	private String mResultAdd = null;
	
	/**
	 * These codes tell onActivityResult which step a RunningActivity result belongs to.
	 */
	private static final int REQUEST_ADD_CODE = 0;
	private static final int REQUEST_FOLLOW_CODE = 1;
		
	private boolean mDebug = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_setting);
		
		Intent intent = getIntent();	
		// Expects a serializable UserData under "data"; when it is null no view is looked up and
		// no button gets a handler.
		mData = (UserData)intent.getExtras().getSerializable("data");
		if (mData != null) {
			mTxtCode = (TextView)findViewById(R.id.txt_code);
			mEditName = (EditText)findViewById(R.id.edit_name);
			mEditHeight = (EditText)findViewById(R.id.edit_height);
			mEditWeight = (EditText)findViewById(R.id.edit_weight);
			mEditMobile = (EditText)findViewById(R.id.edit_mobile);
			mEditContactName = (EditText)findViewById(R.id.edit_contact_name);
			mEditContactMobile = (EditText)findViewById(R.id.edit_contact_mobile);
			mRadioMale = (RadioButton)findViewById(R.id.radio_male);
			mRadioFemale = (RadioButton)findViewById(R.id.radio_female);
			// Defaults are male and no follow.
			mRadioMale.setChecked(true);
			mRadioYes = (RadioButton)findViewById(R.id.radio_yes);
			mRadioNo = (RadioButton)findViewById(R.id.radio_no);
			mRadioNo.setChecked(true);
			
			mTxtCode.setText("会员号：" + UserData.mCode);
			
			mBtnOk = (Button)findViewById(R.id.btn_ok);
			mBtnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commitAdd();
				}
			});
			
			mBtnCancel = (Button)findViewById(R.id.btn_cancel);
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doFinish(false);
				}
			});
		}
	}
	
	private void commitAdd() {
		String name = mEditName.getText().toString();
		// Male is the default; female is used only when its button is checked.
		String sex = "男";
		if (mRadioMale.isChecked()) {
			sex = "男";
		}
		if (mRadioFemale.isChecked()) {
			sex = "女";
		}
		
		String mobile = mEditMobile.getText().toString();
		String height = mEditHeight.getText().toString();
		String weight = mEditWeight.getText().toString();
		
		String cname = mEditContactName.getText().toString();
		String cmobile = mEditContactMobile.getText().toString();
		// All six fields are required; text made only of spaces counts as filled.
		if (name == null || name.equals("") 
				|| mobile == null || mobile.equals("") 
				|| height == null || height.equals("") 
				|| weight == null || weight.equals("") 
				|| cname == null || cname.equals("") 
				|| cmobile == null || cmobile.equals("")) {
			Tools.showDialog(this, getString(R.string.info), "必填信息不能为空，请重新输入", null);
		}
		else if (mobile.length() != 11 || cmobile.length() != 11) {
			Tools.showDialog(this, getString(R.string.info), "手机号码不正确，请重新输入", null);
		}
		else {
			// The profile item goes first and the contact item second; onActivityResult depends on
			// this order and reads the contact reply at index 1.
			SendData.RequestData postData = new SendData.RequestData();
			SendData.RequestItem rItem = new SendData.RequestItem();
			rItem.mUrl = Define.SERVER_ADDR + "/user/supplyuserinfo";
			mData.setHeader(rItem);
			rItem.addParam("real_name", name);
			rItem.addParam("gender", sex);
			rItem.addParam("mobile", mobile);
			rItem.addParam("height", height);
			rItem.addParam("weight", weight);
			
			postData.mList.add(rItem);
			
			rItem = new SendData.RequestItem();
			rItem.mUrl = Define.SERVER_ADDR + "/relation/add";
			mData.setHeader(rItem);
			rItem.addParam("code", UserData.mCode);
			rItem.addParam("name", cname);
			rItem.addParam("mobile", cmobile);
			
			postData.mList.add(rItem);
			
			Intent intent = new Intent();
			intent.setClass(this, RunningActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("requestdata", postData);
			intent.putExtras(bundle);
			
			if (mDebug) Log.d(TAG, "intent is " + intent + "mActivity + " + this);
			
			startActivityForResult(intent, REQUEST_ADD_CODE);
		}
	}
	
	/**
	 * Goes on to the follow step only when the add reply has success "1"; otherwise the form stays
	 * open for another try.
	 */
	public void parseAddInfo(String result) {
		String sResult = Tools.getJsonValue(result, "success");
		if (sResult.equals("1")) {
			commitFollow();
		}
	}
	
	public void parseFollowInfo(String result) {
		String sResult = Tools.getJsonValue(result, "success");
		if (sResult.equals("1")) {
			doFinish(true);
		}
	}
	
	/**
	 * Returns, as text, the id of the first entry in the reply's "list" whose name equals the
	 * typed contact name. If two contacts share that name, the earlier one wins. Returns null when
	 * there is no reply, no match, or the JSON is malformed.
	 */
	private String getFollowId() {		
		String id = null;
		if (mResultAdd != null) {
			try {
				JSONObject object = new JSONObject(mResultAdd);
				JSONArray array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); ++i) {
					object = array.getJSONObject(i);
					String iId = object.getString("id");
					String name = object.getString("name");
					if (name != null && name.equals(mEditContactName.getText().toString())) {
						id = iId;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return id;
	}
	
	/**
	 * Follow stays 1 unless "no" is checked; with "no" the activity finishes successfully without
	 * a second request.
	 */
	private void commitFollow() {
		int follow = 1;
		if (mRadioYes.isChecked()) {
			follow = 1;
		}
		if (mRadioNo.isChecked()) {
			follow = 0;
		}
		
		if (follow == 1) {
			String id = getFollowId();
			if (mDebug) Log.d(TAG, "id is " + id);
			
			SendData.RequestData postData = new SendData.RequestData();
			SendData.RequestItem rItem = new SendData.RequestItem();
			rItem.mUrl = Define.SERVER_ADDR + "/userfollow/addfollow";
			mData.setHeader(rItem);
			rItem.addParam("code", UserData.mCode);
			rItem.addParam("relation_id", id);
			rItem.addParam("apply_remark", "android_app");
			
			postData.mList.add(rItem);
			Intent intent = new Intent();
			intent.setClass(this, RunningActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("requestdata", postData);
			intent.putExtras(bundle);

			if (mDebug) Log.d(TAG, "intent is " + intent + "mActivity + " + this);
			
			startActivityForResult(intent, REQUEST_FOLLOW_CODE);
		}
		else {
			doFinish(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ADD_CODE) {
				SendData.ResultData resData = (SendData.ResultData)data.getExtras().getSerializable("resultdata");
				if (resData != null) {
					if (mDebug) resData.dump();
					// Only a two-item result is used, matching the two requests commitAdd sends.
					if (resData != null && resData.mList.size() == 2) {
						mResultAdd = resData.mList.get(1);
						parseAddInfo(resData.mList.get(1));
					}
				}
				parseAddInfo(null);
			}
			else if (requestCode == REQUEST_FOLLOW_CODE) {
				SendData.ResultData resData = (SendData.ResultData)data.getExtras().getSerializable("resultdata");
				if (resData != null) {
					if (mDebug) resData.dump();
					// The follow batch holds one request, so its reply is the first item.
					if (resData != null && resData.mList.size() > 0) {
						parseFollowInfo(resData.mList.get(0));
					}
				}
			}
		}
	}

	/**
	 * On success the typed name goes back to the caller; on cancel finish() runs with no result
	 * set.
	 */
	private void doFinish(boolean bResult) {
		if (bResult) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", mEditName.getText().toString());
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
}
