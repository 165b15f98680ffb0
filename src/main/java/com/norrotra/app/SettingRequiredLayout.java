/*
 * Edits the mandatory profile fields: real name, gender, birthday, height, weight and mobile
 * number. show fetches the current user info, and parseInfo with request code 0 loads it into
 * mUserInfo and the widgets. The save button runs commit, which reads the widgets back, validates
 * them and posts them to /user/supplyUserMajor. On a success reply the entered real name becomes
 * the static UserData.mName before the screen returns to the user settings layout.
 */
package com.norrotra.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingRequiredLayout extends BaseLayout {
	private String 			 TAG = "SettingRequireLayout";
	private UserData.UserInfo mUserInfo = new UserData.UserInfo();
	private TextView 		 mTxtName = null;
	private EditText 		 mEditRealName = null;
	private EditText 		 mEditBirthday = null;
	private EditText 		 mEditHeight = null;
	private EditText 		 mEditWeight = null;
	private EditText 		 mEditMobile = null;
	private RadioButton 	 mRadioMale = null;
	private RadioButton 	 mRadioFemale = null;
	public SettingRequiredLayout(Activity activity) {
		super(activity);
		
		mReturnLayout = MainActivity.LAYOUT_SETTING_USER;
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_setting_required, null);
		
        ImageView btnReturn = (ImageView) mView.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(mReturnLayout);
            }
         });
        
        mTxtName = (TextView) mView.findViewById(R.id.txt_name);
        mEditRealName = (EditText) mView.findViewById(R.id.edit_real_name);
        mEditBirthday = (EditText) mView.findViewById(R.id.edit_birthday);
        mEditHeight = (EditText) mView.findViewById(R.id.edit_height);
        mEditWeight = (EditText) mView.findViewById(R.id.edit_weight);
        mEditMobile = (EditText) mView.findViewById(R.id.edit_mobile);
        mRadioMale = (RadioButton) mView.findViewById(R.id.radio_male);
        mRadioFemale = (RadioButton) mView.findViewById(R.id.radio_female);
        
        Button btnSave = (Button) mView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	commit();
            }
         });
	}

	protected void commit() {
		mUserInfo.mRealName = mEditRealName.getText().toString();
    	// Gender is overwritten only when a radio is checked; with neither checked, the value from
    	// the last fetch is kept. If both were checked, the female value would win because it is
    	// assigned last.
    	if (mRadioMale.isChecked()) {
    		mUserInfo.mGender = "男";
    	}
        
        if (mRadioFemale.isChecked()) {
        	mUserInfo.mGender = "女";
        }
        
        mUserInfo.mMobile = mEditMobile.getText().toString();
        mUserInfo.mHeight = mEditHeight.getText().toString();
        mUserInfo.mWeight = mEditWeight.getText().toString();
        mUserInfo.mBirthday = mEditBirthday.getText().toString();
        // All five text fields must be non-empty before any request is built; gender is not part
        // of this check.
        if ((mUserInfo.mRealName == null || mUserInfo.mRealName.equals("")) ||
        	(mUserInfo.mMobile == null || mUserInfo.mMobile.equals(""))     ||
        	(mUserInfo.mHeight == null || mUserInfo.mHeight.equals(""))     ||
        	(mUserInfo.mWeight == null || mUserInfo.mWeight.equals(""))     ||
        	(mUserInfo.mBirthday == null || mUserInfo.mBirthday.equals("")))     {
        	Tools.showDialog(mActivity, mActivity.getString(R.string.info), "必填信息不能为空，请重新输入", null);
        	return;
        }
        
        // Runs after the emptiness check and requires a length of exactly 11 characters; a
        // 10-character entry gets the error dialog and nothing is sent.
        if (mUserInfo.mMobile.length() != 11) {
        	Tools.showDialog(mActivity, mActivity.getString(R.string.info), "手机号码不正确，请重新输入", null);
        	return;
        }
    	
    	SendData.RequestData requestData = new SendData.RequestData();
    	SendData.RequestItem requestItem = new SendData.RequestItem();
    	requestItem.mUrl = Define.SERVER_ADDR + "/user/supplyUserMajor";
    	mData.setHeader(requestItem);
    	mUserInfo.setRequiredUserCommit(requestItem);
    	requestData.mList.add(requestItem);
    	httpRequest(MainActivity.REQUEST_COMMIT_CODE, requestData);    	
	}

	@Override
	public void show()
	{
		httpRequest("/user/getuserinfo", true);
	}

	@Override
	public void parseInfo(int request, SendData.ResultData resdata) {
		if (resdata.mList.size() < 1) {
			return;
		}
		
		String result = resdata.mList.get(0);
		
		// Request code 0 is treated as the user-info load; any other code is treated as the save
		// reply.
		if (request == 0) {
			mUserInfo.parseInfo(result);
			setContent();
		}
		else {
			if (Tools.getJsonValue(result, "success").equals("1")) {
				// The new name is taken from the edit field rather than the reply, and it is
				// stored before resetName and the layout switch run.
				UserData.mName = mEditRealName.getText().toString();
				resetName();
				setLayout(mReturnLayout);
			}
		}
	}

	private void setContent() 
	{
		// Unlike the other fields, mName also excludes the empty string, so the label keeps its
		// layout text when no user name is returned.
		if (mUserInfo.mName != null && !mUserInfo.mName.equals("") && !mUserInfo.mName.equals("null")) {
			mTxtName.setText(mUserInfo.mName);
		}
		
		if (mUserInfo.mRealName != null && !mUserInfo.mRealName.equals("null")) {
			mEditRealName.setText(mUserInfo.mRealName);
		}
		
		// Any non-null gender other than "女" selects the male radio.
		if (mUserInfo.mGender != null) {
			if (mUserInfo.mGender.equals("女")) {
				mRadioFemale.setChecked(true);
			}
			else {
				mRadioMale.setChecked(true);
			}
		}
		
		if (mUserInfo.mBirthday != null && !mUserInfo.mBirthday.equals("null")) {
			mEditBirthday.setText(mUserInfo.mBirthday);
		}
		
		if (mUserInfo.mHeight != null && !mUserInfo.mHeight.equals("null")) {
			// The stored value is parsed as a float and truncated toward zero for display, so
			// "170.9" shows as "170".
			mEditHeight.setText(String.valueOf ((int)(Float.parseFloat (mUserInfo.mHeight))));
		}
		
		if (mUserInfo.mWeight!= null && !mUserInfo.mWeight.equals("null")) {
			mEditWeight.setText(String.valueOf ((int)(Float.parseFloat (mUserInfo.mWeight))));
		}
		
		if (mUserInfo.mMobile != null && !mUserInfo.mMobile.equals("null")) {
			mEditMobile.setText(mUserInfo.mMobile);
		}
	}

}
