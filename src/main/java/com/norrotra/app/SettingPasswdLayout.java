/*
 * Changes the signed-in user's password. savePassword checks the two new-password entries locally,
 * then posts the old and new passwords to /user/modifypassword. parseInfo goes back to the
 * settings screen when the reply reports success "1". setData also shows the static UserData.mName
 * above the form.
 */
package com.norrotra.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingPasswdLayout extends BaseLayout {

	private static final String TAG = "SettingPasswdLayout";

	private EditText 		 mEditOld = null;
	private EditText 		 mEditNew = null;
	private EditText 		 mEditAgain = null;
	private TextView 		 mTxtName = null;
	private boolean			 mDebug = false;
	
	public SettingPasswdLayout(Activity activity) {
		super(activity);
		
		mReturnLayout = MainActivity.LAYOUT_SETTING;
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_setting_passwd, null);
        mTxtName = (TextView) mView.findViewById(R.id.txt_user);
        mEditOld = (EditText) mView.findViewById(R.id.edit_passwd_old);
        mEditNew = (EditText) mView.findViewById(R.id.edit_passwd_new);
        mEditAgain = (EditText) mView.findViewById(R.id.edit_passwd_again);
        
        ImageView btnReturn = (ImageView) mView.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(MainActivity.LAYOUT_SETTING);
            }
         });
        
        Button btnSave = (Button) mView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	savePassword();
            }
         });

	}

	protected void savePassword() {
		String strOld = mEditOld.getText().toString();
		String strNew = mEditNew.getText().toString();
		String strAgain = mEditAgain.getText().toString();
		
		// Rejects an empty new password before the match check, so two empty fields report
		// emptiness rather than a mismatch.
		if (strNew == null || strAgain == null || strNew.equals("")) {
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), "新密码不能为空，请重新输入", null);
			return;
		}
				
		// Exact, case-sensitive comparison: "abc" against "abc " is rejected, and no request is
		// sent.
		if (!strNew.equals(strAgain)) {
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), "两次输入的新密码不一致，请重新输入", null);
			return;
		}
		
		SendData.RequestData requestData = new SendData.RequestData();
		SendData.RequestItem requestItem = new SendData.RequestItem();
		requestItem.mUrl = Define.SERVER_ADDR + "/user/modifypassword";
		mData.setHeader(requestItem);
		requestItem.addParam("old_password", mEditOld.getText().toString());
		requestItem.addParam("new_password", strNew);
		requestData.mList.add(requestItem);
		httpRequest(MainActivity.REQUEST_COMMIT_CODE, requestData);
	}

	@Override
	public void setData(UserData data) {
		mData = data;
		mTxtName.setText(UserData.mName);
	}
	
	@Override
	public void parseInfo(int request, SendData.ResultData resdata) {
		if (resdata.mList.size() < 1) {
			return;
		}
		
		String result = resdata.mList.get(0);
		
		// mDebug is fixed false, so reply logging stays off.
		if (mDebug) {
			Log.d(TAG, "parseInfo " + result);
		}
		// Any reply without success "1" leaves the user on this screen with no message.
		if (Tools.getJsonValue(result, "success").equals("1")) {
			setLayout(mReturnLayout);
		}
	}
}
