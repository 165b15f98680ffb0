/*
 * Screen that lists reminders from the server and lets the user open, add or delete them. show()
 * requests the list path; the reply reaches parseInfo(int, ResultData), which parses the first
 * response string into mList and hands that same list to RemindList. Tapping a row turns that
 * reminder into JSON and opens the edit layout with it; tapping a delete icon sends a delete
 * request keyed by the reminder's id. mList is both the parsed store and the adapter's data, so it
 * is rebuilt and passed back through resetList after each parse.
 */
package com.norrotra.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindListLayout extends BaseLayout {
	private final static boolean mDebug = false;
	private final static String TAG = "RemindListLayout";
	private RemindList mListView = null;
	/**
	 * Shared by reference with the list view's adapter, so row positions are indexes into this
	 * list.
	 */
	private ArrayList<RemindInfo> mList = new ArrayList<RemindInfo>();

	public RemindListLayout(Activity activity) {
		super(activity);
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_remind_list, null);
		
		ImageView btnReturn = (ImageView) mView.findViewById(R.id.remind_list_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLayout(MainActivity.LAYOUT_MAIN);
			}
		});
		
		View btnNew = mView.findViewById(R.id.remind_add);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLayout(MainActivity.LAYOUT_REMIND_EDIT);
			}
		});
		
		mListView = (RemindList) mView.findViewById(R.id.remind_list);
		// Must come before resetList is ever called, since it creates the adapter that resetList
		// notifies.
		mListView.init(true);
		mListView.setListener(new RemindList.OptListener() {
			@Override
			public void onClicked(int pos) {
				// pos indexes mList directly because the adapter draws this same list.
				int id = mList.get(pos).mId;
				SendData.RequestData request = new SendData.RequestData();
				SendData.RequestItem item = new SendData.RequestItem();
				item.mUrl = Define.SERVER_ADDR + "/remind/del";
				mData.setHeader(item);
				item.mParamsMap.put("id", String.valueOf(id));
				item.mParamsMap.put("code", mData.mCurrentCode);
				request.mList.add(item);
				// If the reply comes back under REQUEST_HTTP_CODE, parseInfo parses it without the
				// success check and rebuilds the list from its "list" array.
				httpRequest(MainActivity.REQUEST_HTTP_CODE, request);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				RemindInfo info = mList.get(position);
				// If a put throws, the remaining keys are left out, but the partial JSON string is
				// still passed to the edit layout.
				JSONObject json = new JSONObject();
				try {
					json.put("id", info.mId);
					json.put("content", info.mContent);
					json.put("date", info.mDate);
					json.put("time", info.mTime);
					json.put("type", info.mType);
					json.put("repeat", info.mRepeat);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLayout(MainActivity.LAYOUT_REMIND_EDIT, json.toString());
			}
		});
	}

	@Override
	public void show() {
		httpRequest("/remind/list", false);
	}

	@Override
	public void parseInfo(int requestCode, SendData.ResultData result) {
		// Only the first response string is read; an empty result list leaves the screen
		// unchanged.
		if (result.mList.size() >= 1) {
			String jsonData = result.mList.get(0);
			// REQUEST_HTTP_CODE responses are parsed as is; any other request is parsed only when
			// success is "1".
			if (requestCode == MainActivity.REQUEST_HTTP_CODE) {
				parseInfo(jsonData);
			} else {
				String success = Tools.getJsonValue(jsonData, "success");
				if (success.equals("1")) {
					parseInfo(jsonData);
				}
			}
		}
	}
	
	private void parseInfo(String content) {
		// Cleared before parsing, so a failure midway leaves only the items parsed so far.
		mList.clear();
		try {
			JSONObject mainJson = new JSONObject(content);
			JSONArray markJson = mainJson.getJSONArray("list");
			for (int i = 0; i < markJson.length(); ++i) {
				JSONObject jsonObj = markJson.getJSONObject(i);

				int id = Tools.getIntValue(jsonObj, "id");
				// getString throws when "content" is missing, ending the loop at that entry;
				// earlier entries are kept.
				String text = jsonObj.getString("content");
				int date = Tools.getIntValue(jsonObj, "date");
				int time = Tools.getIntValue(jsonObj, "time");
				int type = Tools.getIntValue(jsonObj, "type");
				int repeat = Tools.getIntValue(jsonObj, "repeat");
				
				RemindInfo info = new RemindInfo(id, text, date, time, type, repeat);
				
				mList.add(info);
				
				if (mDebug)
					Log.d(TAG, "id " + info.mId + ", content " + info.mContent + ", date " + info.mDate + ", time " + info.mTime + ", type " + info.mType + ", repeat " + info.mRepeat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the list always shows what mList holds, possibly
		// empty.
		mListView.resetList(mList, false, -1);
	}

	/**
	 * Non-static inner class; its package-visible fields are read directly by RemindList's
	 * adapter.
	 */
	class RemindInfo {
		int mId;
		String mContent;
		int mDate;
		int mTime;
		int mType;
		int mRepeat;
		
		public RemindInfo(int id, String content, int date, int time, int type, int repeat) {
			mId = id;
			mContent = content;
			mDate = date;
			mTime = time;
			mType = type;
			mRepeat = repeat;
		}
	}
}
