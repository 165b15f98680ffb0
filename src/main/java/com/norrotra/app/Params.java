/*
 * Wraps the app's default SharedPreferences for a first-run flag and a saved list of logins kept
 * as a JSON array string. Reads go through mPreference and writes through one editor made in the
 * constructor, each committed at once. setUserImg rewrites that stored array to change the image
 * path of one account.
 */
package com.norrotra.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Params {
	private static final String TAG = Params.class.getSimpleName();
	private static final boolean mDebug = false;

	public static final String FIRST_TIME = "first_time";
	public static final String LOGIN_INFO = "login_info";
	public static final String DOWNLOAD_IMG = "download_img";
	
	private SharedPreferences mPreference;
	private SharedPreferences.Editor mPEdit;
	
	public Params (Context context) {
		mPreference = PreferenceManager.getDefaultSharedPreferences(context);
		mPEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
	}
	
	public boolean getDownloadImg () {
		return true;
	}
    	
	public boolean getFirstTime () {
        // Defaults to true when the flag has never been stored, so a fresh install counts as the
        // first run.
        return mPreference.getBoolean(FIRST_TIME, true);
    }
	
	public void setFirstTime (boolean val) {
		mPEdit.putBoolean(FIRST_TIME, val);
		// commit writes synchronously, so the value is persisted before the call returns.
		mPEdit.commit();
	}
	
	public void setLoginInfo (String info) {
		mPEdit.putString(LOGIN_INFO, info);
		mPEdit.commit();
	}
	
	public String getLoginInfo () {
		// Null when no login list has been saved; setUserImg treats null and empty alike.
		return mPreference.getString(LOGIN_INFO, null);
	}
	
	/**
	 * Does nothing when either argument is null. Every stored entry is re-read and written back in
	 * order, and only those whose code matches get imgPath. Example: two stored entries with codes
	 * "a" and "b", called with "a" and "p", save the same two entries with a's img now "p". With
	 * nothing stored, an empty array is saved.
	 */
	public void setUserImg (String code, String imgPath) {
		if (code == null || imgPath == null) return;
		ArrayList<LoginActivity.PersonInfo> userList = new ArrayList<LoginActivity.PersonInfo>();
		JSONArray jsonitems = null;

		String loginInfo = getLoginInfo();
		if (loginInfo != null && loginInfo.length() > 0) {
			try {
				jsonitems = new JSONArray(loginInfo);
				for ( int i = 0; i < jsonitems.length(); i++) {
					JSONObject object = jsonitems.getJSONObject(i);
					
					LoginActivity.PersonInfo item = new LoginActivity.PersonInfo();
					// getString throws if any of the four keys is missing, which ends the loop;
					// only entries read before that are saved back.
					item.code = object.getString("code");
					item.name = object.getString("name");
					item.passwd = object.getString("passwd");
					item.img = object.getString("img");
					
					// Every entry with a matching code is changed, so duplicate codes all get the
					// new path.
					if(code.equals(item.code)) {
						Log.d(TAG, "now set img from " + item.img + ", to " + imgPath);
						item.img = imgPath;
					}
					
					userList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		
		jsonitems = new JSONArray();
		for (int i = 0; i < userList.size(); i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("code", userList.get(i).code);
				object.put("name", userList.get(i).name);
				object.put("passwd", userList.get(i).passwd);
				object.put("img", userList.get(i).img);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			jsonitems.put(object);
		}
		// The rebuilt array replaces the stored string in full.
		setLoginInfo(jsonitems.toString());
	}
}
