/*
 * Loads the list of followed users from the server and shows them in a UserGroup view, with the
 * current user first. show() starts the request. parseInfo rebuilds mList from the JSON response
 * and hands it to the group. The getters then read entries by the same positions the group reports
 * on a click.
 */
package com.norrotra.app;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConcernLayout extends BaseLayout {
	private boolean mDebug = false;
	private UserGroup mGroupView = null;
	private ArrayList<UserGroup.UserShowData> mList = new ArrayList<UserGroup.UserShowData>();
	
	public ConcernLayout(Activity activity) {
		super(activity);
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_concern, null);
		mGroupView = (UserGroup)mView.findViewById(R.id.view_group);
	}
	
	public void show() {
		httpRequest("/userfollow/myfollow", true);
	}
	
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		mList.clear();
		// With no response strings the list is left empty and the group view is not updated.
		if (resdata.mList.size() < 1) {
			return;
		}
		
		String str = resdata.mList.get(0);
		if (mDebug) {
			Log.d("BaseLayout", "now str "+str);
		}

		UserGroup.UserShowData show_data = new UserGroup.UserShowData();
		// add self
		show_data.mRealName = UserData.mName;
		show_data.mCode = UserData.mCode;
		if (mData.mImgPath != null) {
			show_data.mImgPath = mData.mImgPath;
		}
		
		mList.add(show_data);

		// A malformed response or a missing field stops the loop, but entries already added are
		// kept and still shown.
		try {
			JSONObject json = new JSONObject(str);
			JSONArray array = json.getJSONArray("myFollow");
			for (int i=0; i<array.length(); i++) {
				json = array.getJSONObject(i);
				show_data = new UserGroup.UserShowData();
				show_data.mRealName = json.getString("follow_real_name");
				show_data.mCode = json.getString("follow_name");
				if (json.has("follow_avatar")) {
					String url = json.getString("follow_avatar");
					if (!Tools.isEmpty(url)) {
						// Only the file name taken from the avatar URL is kept, joined to the
						// local image directory.
						show_data.mImgPath = Define.getImgPath()+Tools.getFileName(url);
					}
				}
				mList.add(show_data);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		setContent();
	}
	
	private void setContent() {
		mGroupView.setList(mList);
	}
	
	public UserGroup getUserGroup() {
		return mGroupView;
	}
	
	public String getCode(int idx) {
		return mList.get(idx).mCode;
	}
	
	public String getName(int idx) {
		return mList.get(idx).mRealName;
	}
	
	public String getImgPath(int idx) {
		return mList.get(idx).mImgPath;
	}
}
