/*
 * Keeps user state in two scopes: the login's code, name and token are statics shared by the whole
 * process, while the instance fields describe the shown person and travel between activities by
 * serialization. setHeader stamps the static token onto a request. UserInfo fills its fields from
 * a profile reply and copies them back into request params, split into a required group and an
 * optional group.
 */
package com.norrotra.app;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user and the person whose data is shown. Handed between activities as the
 * "data" extra; the statics hold the login itself.
 */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Statics are not part of the serialized form, so they live only as long as the process;
	 * AppTest clears them before each test for this reason.
	 */
	public static String mCode = null;
	public static String mName = null;
	public static String mToken = null;

	public String mCurrentCode = null;
	public String mCurrentName = null;
	public String mCurrentImgPath = null;
	public String mImgPath = null;
	public String mDate = null;
	public String mAdUrl = null;
	public String mAdImg = null;
	public String mAvatar = null;
	public int mAlert = 0;
	public int mRestPoint = 0;
	public int mActivityPoint = 0;
	public int mPosturePoint = 0;
	public int mSleepPoint = 0;
	public int mPositionQueryCount = 0;
	public boolean mNewUser = false;

	public UserData(Context context) {
	}

	/** Adds the login token to the request's params. */
	public void setHeader(SendData.RequestItem item) {
		// A missing token is sent as an empty string rather than left out, so every request
		// carries the key.
		item.mParamsMap.put("token", mToken == null ? "" : mToken);
	}

	public static class UserInfo {
		public String mName = null;
		public String mRealName = null;
		public String mGender = null;
		public String mBirthday = null;
		public String mHeight = null;
		public String mWeight = null;
		public String mMobile = null;
		public String mTelephone = null;
		public String mEmail = null;
		public String mAddress = null;
		public String mHobby = null;
		public String mOther = null;
		public String mHomeTown = null;
		public String mHistory = null;

		/** Reads the /user/getuserinfo reply; a JSON null stays the text "null". */
		public void parseInfo(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				// With null as the fallback, a key absent from the reply leaves the field null, so
				// callers can tell an absent value from an empty one.
				mName = obj.optString("name", null);
				mRealName = obj.optString("real_name", null);
				mGender = obj.optString("gender", null);
				mBirthday = obj.optString("birthday", null);
				mHeight = obj.optString("height", null);
				mWeight = obj.optString("weight", null);
				mMobile = obj.optString("mobile", null);
				mTelephone = obj.optString("telephone", null);
				mEmail = obj.optString("email", null);
				mAddress = obj.optString("address", null);
				mHobby = obj.optString("hobby", null);
				mHomeTown = obj.optString("hometown", null);
				mOther = obj.optString("other", null);
				mHistory = obj.optString("history", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies the six fields a profile commit always needs; a field never parsed or set is put
		 * in as null.
		 */
		public void setRequiredUserCommit(SendData.RequestItem item) {
			item.mParamsMap.put("real_name", mRealName);
			item.mParamsMap.put("gender", mGender);
			item.mParamsMap.put("birthday", mBirthday);
			item.mParamsMap.put("height", mHeight);
			item.mParamsMap.put("weight", mWeight);
			item.mParamsMap.put("mobile", mMobile);
		}

		/**
		 * Together with setRequiredUserCommit this covers every field except mName, which neither
		 * method sends.
		 */
		public void setOptionalUserCommit(SendData.RequestItem item) {
			item.mParamsMap.put("telephone", mTelephone);
			item.mParamsMap.put("email", mEmail);
			item.mParamsMap.put("address", mAddress);
			item.mParamsMap.put("hobby", mHobby);
			item.mParamsMap.put("hometown", mHomeTown);
			item.mParamsMap.put("other", mOther);
			item.mParamsMap.put("history", mHistory);
		}
	}
}
