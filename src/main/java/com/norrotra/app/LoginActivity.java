/*
 * Login screen that keeps the accounts used before, fills in the most recent one and logs in on
 * its own when both fields are filled. A login goes through RunningActivity with a request to
 * /user/login. On success the returned user JSON fills the static UserData fields and mData, the
 * account moves to the end of the saved list, and MainActivity starts. The saved list is a JSON
 * array kept in Params: mUserList holds it oldest first, while mList holds the same entries newest
 * first for the UserGroup picker.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.network.FileTools;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private final static String TAG = "LoginActivity";
	private static final boolean mDebug = false;

	private static final int LOGIN_REQUEST_CODE = 0;
	private static final int MAIN_REQUEST_CODE = 1;
	
	private EditText mEditCode = null;
	private EditText mEditPasswd = null;
	private HeadWidget mImage = null;
	private UserData mData = null;
	private ArrayList<PersonInfo> mUserList = 
			new ArrayList<PersonInfo>();
	private Params mParams = null;
	
	private String mKnowledge = null;
	private String mRegister = null;
	private String mFindPasswd = null;
	private String mAbout = null;
	
	private UserGroup mGroupView = null;
	/**
	 * Display copy of mUserList in reverse order, rebuilt by loadList and handed to mGroupView.
	 */
	private ArrayList<UserGroup.UserShowData> mList = new ArrayList<UserGroup.UserShowData>();
	private ImageView mBtnSwitch = null;
	
	/**
	 * mShowList flips on every doSwitch. onCreate calls doSwitch once, so the picker starts hidden
	 * with mShowList false. mShowFirstTime limits the resetWidgets request to the first time the
	 * picker is shown.
	 */
	private boolean mShowList = true;
	private boolean mShowFirstTime = true;
	
	private String mType = null;
	private TextView mTxtTips = null;
	private View mViewTips = null;
	
	protected static final int MSG_RESET_WIDGETS = 0;
	protected static final int MSG_AUTO_CONNECT = 1;

	private String mTipsResult = null;
	private String mUserInfoResult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mParams = new Params(this);
		mData = new UserData(this);
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		if (bl != null) {
			mType = bl.getString("type");
			mTipsResult = bl.getString("tips");
		}
		
		mEditCode = (EditText) findViewById(R.id.editUser);
		mEditPasswd = (EditText) findViewById(R.id.editPasswd);
		mImage = (HeadWidget) findViewById(R.id.image_picture);
		mImage.setBg(R.drawable.login_picture_bg);
		Button loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				doConnect();
			}
		});
		
		TextView txtRegister = (TextView) findViewById(R.id.txt_register);
		txtRegister.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// An empty register link falls back to the contact link, and the fallback is kept
				// for later taps.
				if (mRegister == null || mRegister.equals("")) {
					mRegister = mAbout;
				}
				if (mRegister != null && !mRegister.equals("")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(mRegister));
					startActivity(intent);
				}
			}
		});
		
		TextView txtFindPasswd = (TextView) findViewById(R.id.txt_find_passwd);
		txtFindPasswd.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (mFindPasswd != null && !mFindPasswd.equals("")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(mFindPasswd));
					startActivity(intent);
				}
			}
		});
		
		TextView txtContact = (TextView) findViewById(R.id.txt_contact);
		txtContact.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (mAbout != null && !mAbout.equals("")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(mAbout));
					startActivity(intent);
				}
			}
		});
		
		mGroupView = (UserGroup) findViewById(R.id.view_group);
		mGroupView.setListener(new UserGroup.Listener() {	
			// With three saved accounts, tapping shown item 0 selects mUserList index 2, the most
			// recently used one.
			public void onClicked(int id) {
				// the shown list is in reverse order of mUserList
				setValue(mList.size() - 1 - id);
			}
		});
		
		loadList();
		// Selects the last, most recently used account; with no saved accounts the index is -1,
		// which clears the fields and shows the default logo.
		setValue(mUserList.size() - 1);
		mBtnSwitch = (ImageView) findViewById(R.id.img_user);
		mBtnSwitch.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				doSwitch();
			}
		});
		
		mTxtTips = (TextView) findViewById(R.id.txt_tips);
		mViewTips = findViewById(R.id.layout_tips);
		
		parseTipsInfo();
		
		// Hides the picker and leaves mShowList false, so the next tap on mBtnSwitch shows it.
		doSwitch();
		
		// Posted rather than called, so the automatic login runs after onCreate returns; it
		// connects only if setValue filled both code and password.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTO_CONNECT));
	}
	private void doSwitch() {
		if (mShowList) {
			mBtnSwitch.setImageResource(R.drawable.login_btn_down);
			mGroupView.setVisibility(View.GONE);
		}
		else {
			mBtnSwitch.setImageResource(R.drawable.login_btn_up);
			mGroupView.setVisibility(View.VISIBLE);
			if (mShowFirstTime) {
				// Posted so resetWidgets runs after this handler returns rather than during the
				// visibility change.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RESET_WIDGETS));
				mShowFirstTime = false;
			}
		}
		mShowList = !mShowList;
	}
	/**
	 * Builds a one-item request with the typed code and password plus the headers from mData and
	 * hands it to RunningActivity. The answer comes back to onActivityResult under
	 * LOGIN_REQUEST_CODE.
	 */
	private void doConnect() {
		String sName = mEditCode.getText().toString();
		String sPasswd = mEditPasswd.getText().toString();
		SendData.RequestData data = new SendData.RequestData();
		SendData.RequestItem item = new SendData.RequestItem();
		item.mUrl = Define.SERVER_ADDR + "/user/login";
		mData.setHeader(item);
		item.mParamsMap.put("name", sName);
		item.mParamsMap.put("password", sPasswd);
		data.mList.add(item);
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RunningActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("requestdata", data);
		intent.putExtras(bundle);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MAIN_REQUEST_CODE) {
			// Any result from MainActivity other than RESULT_OK finishes this screen too.
			// RESULT_OK removes the current account's saved entry and pictures, reloads the picker
			// and clears the fields. The removals read mEditCode, so they must run before
			// setValue(-1) empties it.
			if (resultCode != Activity.RESULT_OK) {
				this.finish();
			}
			else {
				removeInfo(mEditCode.getText().toString());
				removePics(mEditCode.getText().toString());
				loadList();
				setValue(-1);
			}
		}
		else if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bl = data.getExtras();
				SendData.ResultData rData = (SendData.ResultData) bl.getSerializable("resultdata");
				// Only the first result string is used, as the user info JSON; a login result
				// other than RESULT_OK leaves the screen as it is.
				if (rData != null && rData.mList.size() > 0) {
					mUserInfoResult = rData.mList.get(0);
				}
				// Must run before showMain, which saves UserData.mName and passes mData on.
				parseLoginInfo();
				showMain();
			}
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_RESET_WIDGETS) {
				mGroupView.resetWidgets();
			}
			else if (msg.what == MSG_AUTO_CONNECT) {
				String sName = mEditCode.getText().toString();
				String sPasswd = mEditPasswd.getText().toString();
				if (sName != null && !sName.equals("") && sPasswd != null && !sPasswd.equals("")) {
					doConnect();
				}
			}
		}
	};
	
	private void removeInfo(String code) {
		for (int i = 0; i < mUserList.size(); i++) {
			if (mUserList.get(i).code.equals(code)) {
				mUserList.remove(i);
				break;
			}
		}
		saveList();
	}
	
	/**
	 * Replaces any entry with the same code and appends the new one, so the account becomes last
	 * and is the one selected on the next start; e.g. logging in as B with [A, B, C] saved gives
	 * [A, C, B].
	 */
	private void saveInfo(String code, String name, String passwd) {
		for (int i = 0; i < mUserList.size(); i++) {
			if (mUserList.get(i).code.equals(code)) {
				mUserList.remove(i);
				break;
			}
		}
		PersonInfo user = new PersonInfo();
		user.code = code;
		user.name = name;
		user.passwd = passwd;
		user.img = getUserImg(code);
		mUserList.add(user);
		saveList();	
	}
	
	/**
	 * Deletes every file in the image directory whose name starts with the code and a dot, so code
	 * 12 removes 12.jpg but not 123.jpg. If the directory can't be listed, nothing is deleted.
	 */
	private void removePics(String code) {
		String basename = code + ".";
		File[] allFiles = new File(Define.getImgPath()).listFiles();
		if (allFiles == null)
			return;
		for (int i = 0; i < allFiles.length; i++) {
			String filename = allFiles[i].getName();
			if (filename.indexOf(basename) == 0) {
				FileTools.deleteFile(allFiles[i].getAbsolutePath(), true);
			}
		}
	}
	
	/**
	 * Same prefix rule as removePics; returns the first match in listing order, or an empty
	 * string.
	 */
	private String getUserImg(String code) {
		String basename = code + ".";
		File[] allFiles = new File(Define.getImgPath()).listFiles();
		if (allFiles != null) {
			for (int i = 0; i < allFiles.length; i++) {
				String filename = allFiles[i].getName();
				if (filename.indexOf(basename) == 0) {
					return allFiles[i].getAbsolutePath();
				}
			}
		}
		return "";
	}
	
	private void showMain() {
		// Saved under the typed code and password but with the name from the server response.
		saveInfo(mEditCode.getText().toString(), UserData.mName, mEditPasswd.getText().toString());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("about_eban", mAbout);
		bundle.putSerializable("data", mData);
		bundle.putString("user_info", mUserInfoResult);
		if (mType != null) {
			bundle.putString("type", mType);
		}
		intent.putExtras(bundle);
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivityForResult(intent, MAIN_REQUEST_CODE);
		
	}
	
	/**
	 * Each stored entry is appended to mUserList and inserted at the front of mList. A
	 * JSONException, such as a missing key, ends the loop before setList, with the entries read so
	 * far left in mUserList.
	 */
	private void loadList() {
		mUserList.clear();
		String value = mParams.getLoginInfo();
		if (value != null && value.length() > 0) {
			try {
				mList.clear();
				JSONArray jar = new JSONArray(value);
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					PersonInfo info = new PersonInfo();
					info.code = json.getString("code");
					info.name = json.getString("name");
					info.passwd = json.getString("passwd");
					info.img = json.getString("img");
					mUserList.add(info);
					//复制
					UserGroup.UserShowData data = new UserGroup.UserShowData();
					data.mRealName = info.name;
					data.mCode = info.code;
					if (info.img != null)
						data.mImgPath = info.img;
					mList.add(0, data);
				}
				mGroupView.setList(mList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void saveList() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mUserList.size(); i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("code", mUserList.get(i).code);
				json.put("name", mUserList.get(i).name);
				json.put("passwd", mUserList.get(i).passwd);
				json.put("img", mUserList.get(i).img);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(json);
		}
		// The whole list is written each time, replacing the previous value.
		mParams.setLoginInfo(jsonArray.toString());
	}
	
	/**
	 * Reads the tips JSON passed in by the launching intent; an empty knowledge value hides the
	 * tips area. The other three values are the links used by the text click handlers, and mAbout
	 * is also passed to MainActivity.
	 */
	private void parseTipsInfo() {
		String json = mTipsResult;
		mKnowledge = Tools.getJsonValue(json, "knowledge");
		if (mKnowledge == null || mKnowledge.equals("")) {
			mViewTips.setVisibility(View.GONE);
		}
		else {
			mViewTips.setVisibility(View.VISIBLE);
			mTxtTips.setText(mKnowledge);
		}
		mRegister = Tools.getJsonValue(json, "register");
		mFindPasswd = Tools.getJsonValue(json, "find_password");
		mAbout = Tools.getJsonValue(json, "about_eban");
	}
	
	/**
	 * Sets the static UserData code and name and builds mData.mImgPath from the image directory,
	 * the code and an extension. If the avatar's file already exists there, it is copied to that
	 * path with its own extension; e.g. code 42 and an existing a.png give 42.png. Otherwise the
	 * path gets a jpg extension and no file is made. Any exception, such as a missing key, drops
	 * the rest of the parsing.
	 */
	private void parseLoginInfo() {
		String data = mUserInfoResult;
		if (data != null) {
			try {
				JSONObject jobj = new JSONObject(data);
				String avatar = jobj.getString("avatar");
				UserData.mCode = jobj.getString("code");
				UserData.mName = jobj.getString("name");
				if (avatar != null) {
					mData.mAvatar = Tools.getFileName(avatar);
					if (mData.mAvatar != null && !mData.mAvatar.equals("")) {
						String file = Define.getImgPath()+mData.mAvatar;
						if (FileTools.isExist(file)) {
							String ext = FileTools.getExt(mData.mAvatar);
							String dstPath = Define.getImgPath()+UserData.mCode+"."+ext;
							mData.mImgPath = dstPath;
							FileTools.copyFile(file, dstPath);
						}
						else {
							mData.mImgPath = Define.getImgPath()+UserData.mCode+"."+"jpg";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index -1 clears both fields and shows the default logo; any other index must be valid in
	 * mUserList. A picture path that FileTools.isExist rejects also falls back to the logo.
	 * invalidate is needed because HeadWidget rebuilds its picture only when it draws.
	 */
	private void setValue(int id) {
		if (id == -1) {
			mEditCode.setText("");
			mEditPasswd.setText("");
			mImage.setFg(R.drawable.logo_1);
			mImage.invalidate();
			return;
		}
		PersonInfo info = mUserList.get(id);
		mEditCode.setText(info.code);
		mEditPasswd.setText(info.passwd);
		if (FileTools.isExist(info.img)) {
			mImage.setFg(info.img);
		}
		else {
			mImage.setFg(R.drawable.logo_1);
		}
		mImage.invalidate();
	}
	/**
	 * One saved account as stored in the Params JSON; img is a local picture path or an empty
	 * string.
	 */
	public static class PersonInfo {
		String code;
		String name;
		String passwd;
		String img;
	}
}
