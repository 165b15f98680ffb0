/*
 * Edits the optional part of a user profile: contact fields, hobby, hometown, a free-text note and
 * ten illness check boxes. show requests the current user info, and parseInfo loads the reply into
 * mUserInfo and pushes it into the widgets through setContent. The save button runs commit, which
 * copies the widgets back into the same mUserInfo, checks the email and posts the result to
 * /user/supplyUserExtension. A reply with success equal to "1" returns to mReturnLayout, the user
 * settings layout.
 */
package com.norrotra.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

public class SettingOptionalLayout extends BaseLayout {
	private String 			 TAG = "SettingRequireLayout";
	private EditText 		 mEditTelephone = null;
	private EditText 		 mEditEmail = null;
	private EditText 		 mEditAddress = null;
	private EditText 		 mEditHobby = null;
	private EditText 		 mEditHomeTown = null;
	private EditText 		 mEditOther = null;
	/**
	 * Filled from the fetched reply and overwritten field by field on save; fields this screen
	 * does not edit keep their fetched values.
	 */
	private UserData.UserInfo mUserInfo = new UserData.UserInfo();
	/**
	 * Index i holds radio_illness_(i+1). The loops in setContent and commit assume exactly ten
	 * boxes, all present in the layout.
	 */
	private CheckBox[] 	 mCheckIllness = new CheckBox[10];
	
	public SettingOptionalLayout(Activity activity) {
		super(activity);
		
		mReturnLayout = MainActivity.LAYOUT_SETTING_USER;
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_setting_optional, null);
		
        ImageView btnReturn = (ImageView) mView.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(mReturnLayout);
            }
         });
        
        mEditTelephone = (EditText) mView.findViewById(R.id.edit_telephone);
        mEditEmail = (EditText) mView.findViewById(R.id.edit_email);
        mEditAddress = (EditText) mView.findViewById(R.id.edit_address);
        mEditHobby = (EditText) mView.findViewById(R.id.edit_hobby);
        mEditOther = (EditText) mView.findViewById(R.id.edit_other);
        mEditHomeTown = (EditText) mView.findViewById(R.id.edit_hometown);
        mCheckIllness[0] = (CheckBox) mView.findViewById(R.id.radio_illness_1);
        mCheckIllness[1] = (CheckBox) mView.findViewById(R.id.radio_illness_2);
        mCheckIllness[2] = (CheckBox) mView.findViewById(R.id.radio_illness_3);
        mCheckIllness[3] = (CheckBox) mView.findViewById(R.id.radio_illness_4);
        mCheckIllness[4] = (CheckBox) mView.findViewById(R.id.radio_illness_5);
        mCheckIllness[5] = (CheckBox) mView.findViewById(R.id.radio_illness_6);
        mCheckIllness[6] = (CheckBox) mView.findViewById(R.id.radio_illness_7);
        mCheckIllness[7] = (CheckBox) mView.findViewById(R.id.radio_illness_8);
        mCheckIllness[8] = (CheckBox) mView.findViewById(R.id.radio_illness_9);
        mCheckIllness[9] = (CheckBox) mView.findViewById(R.id.radio_illness_10);
        
        Button btnSave = (Button) mView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	commit();
            }
         });
	}

	@Override
	public void show()
	{
		httpRequest("/user/getuserinfo", true);
	}

	@Override
	public void parseInfo(int request, SendData.ResultData resdata) {
		// An empty reply is ignored, leaving the form as it was.
		if (resdata.mList.size() < 1) {
			return;
		}
		
		String result = resdata.mList.get(0);
		
		// Request code 0 is handled as the user-info load; any other code, such as the commit
		// code, is handled as a save reply.
		if (request == 0) {
			mUserInfo.parseInfo(result);
			setContent();
		}
		else {
			if (Tools.getJsonValue(result, "success").equals("1")) {
				setLayout(mReturnLayout);
			}
		}
	}
	
	private void setContent() 
	{
		// The server's literal text "null" is treated like a missing value, so the field keeps its
		// current text instead of showing "null".
		if (mUserInfo.mTelephone != null && !mUserInfo.mTelephone.equals("null")) {
			mEditTelephone.setText(mUserInfo.mTelephone);
		}
		
		if (mUserInfo.mEmail != null && !mUserInfo.mEmail.equals("null")) {
			mEditEmail.setText(mUserInfo.mEmail);
		}
		
		if (mUserInfo.mAddress != null && !mUserInfo.mAddress.equals("null")) {
			mEditAddress.setText(mUserInfo.mAddress);
		}
		
		if (mUserInfo.mHobby != null && !mUserInfo.mHobby.equals("null")) {
			mEditHobby.setText(mUserInfo.mHobby);
		}
		
		if (mUserInfo.mOther!= null && !mUserInfo.mOther.equals("null")) {
			mEditOther.setText(mUserInfo.mOther);
		}
		
		if (mUserInfo.mHomeTown!= null && !mUserInfo.mHomeTown.equals("null")) {
			mEditHomeTown.setText(mUserInfo.mHomeTown);
		}
		
		// A box is checked when its label occurs anywhere in mHistory, so separators and order
		// don't matter. A null or empty history leaves every box as it was.
		if (mUserInfo.mHistory != null && !mUserInfo.mHistory.equals("")) {
	        for (int i = 0; i < 10; i++) {
	        	if (mUserInfo.mHistory.indexOf(mCheckIllness[i].getText().toString()) != -1) {
	        		mCheckIllness[i].setChecked(true);
	        	}
	        	else {
	        		mCheckIllness[i].setChecked(false);
	        	}		
	        }
		}
	}
	
	protected void commit() {
		mUserInfo.mTelephone = mEditTelephone.getText().toString();
		mUserInfo.mEmail = mEditEmail.getText().toString();
    	mUserInfo.mAddress = mEditAddress.getText().toString();
    	mUserInfo.mHobby = mEditHobby.getText().toString();
    	mUserInfo.mHomeTown = mEditHomeTown.getText().toString();
    	mUserInfo.mOther = mEditOther.getText().toString();
    	
    	// History is the comma-separated labels of the checked illness boxes
    	mUserInfo.mHistory = "";
        for (int i = 0; i < 10; i++) {
        	if (mCheckIllness[i].isChecked()) {
        		if (!mUserInfo.mHistory.equals("")) {
        			mUserInfo.mHistory += ",";
        		}
        		
        		mUserInfo.mHistory += mCheckIllness[i].getText().toString();
        	}		
        }
        
        // An empty email is allowed because the field is optional. A non-empty one only needs an
        // "@" somewhere: "a@b" passes, while "ab" gets the error dialog and no request is sent.
        if (mUserInfo.mEmail == null || mUserInfo.mEmail.length() <= 0 || mUserInfo.mEmail.indexOf("@") != -1) {
        	SendData.RequestData requestData = new SendData.RequestData();
        	SendData.RequestItem requestItem = new SendData.RequestItem();
        	requestItem.mUrl = Define.SERVER_ADDR + "/user/supplyUserExtension";
        	// mData.setHeader fills the item before the profile parameters are added and the item
        	// is queued.
        	mData.setHeader(requestItem);
        	mUserInfo.setOptionalUserCommit(requestItem);
        	requestData.mList.add(requestItem);
        	httpRequest(MainActivity.REQUEST_COMMIT_CODE, requestData);
        }
        else {
        	Tools.showDialog(mActivity, mActivity.getString(R.string.info), "邮箱地址不正确，请重新输入", null);
        }
	}
}
