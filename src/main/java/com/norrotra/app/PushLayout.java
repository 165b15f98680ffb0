/*
 * Inflates the push screen, made of a message text area, a clickable push view and an alarm list.
 * show() requests "/common/push". parseInfo places the "content" field of the first returned entry
 * into the text view and then resets the list with an empty list. A tap on a list entry's map
 * action builds a JSON string of position and info and switches to the map layout with it.
 */
package com.norrotra.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLayout extends BaseLayout {
	private static final String TAG = "AlertLayout";
	private boolean mDebug = false;

	private List<AlarmLayout.AlertData> mDataList = new ArrayList<AlarmLayout.AlertData>();
	private AlarmList mListView = null;
	
	/**
	 * Public so PushActivity can attach its own click listener to this view.
	 */
	public View mViewPush = null;
	private TextView mTxtContent = null;
	
	public PushLayout(Activity activity) {
		super(activity);
		if (mDebug)
			Log.d(TAG, "PushLayout");
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_push,
				null);
		mListView = (AlarmList)mView.findViewById(R.id.alerm_list);
		// The list is set up with init(true) before its listener is set.
		mListView.init(true);
		mListView.setListener(new AlarmList.MapListener() {
			
			@Override
			public void showMap(double x, double y,String info, String desc) {

				// The map layout receives its arguments as a JSON string: x, y, info and a
				// returnid.
				JSONObject obj = new JSONObject();

				try {
					obj.put("x", x);
					obj.put("y", y);
					obj.put("info", info);
					
					obj.put("returnid", MainActivity.LAYOUT_ALARM);
				} catch (JSONException e) {
					// On a JSONException the keys put before the failure stay, and the map layout
					// is still opened with that partial object.
					e.printStackTrace();
				}
				
				String data = obj.toString();
				setLayout(MainActivity.LAYOUT_MAP, data);		
			}
		});
		mTxtContent = (TextView)mView.findViewById(R.id.txt_content);	
		mViewPush = mView.findViewById(R.id.view_push);
	}

	@Override
	public void show() {
		httpRequest("/common/push", true);
	}

	@Override
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		// The list is emptied first and nothing is added, so the later resetList always shows no
		// entries.
		mDataList.clear();

		if (resdata.mList.size() >= 1) {
			
			String str = resdata.mList.get(0);
			try {
				// Any parse failure, including a missing "content" key, is caught below and leaves
				// the text view unchanged.
				String content = new JSONObject(str).getString("content");
				if(content != null)
				{
					mTxtContent.setText(content);
				}
									
				Log.d(TAG, "str is " + content);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs only when the result has at least one entry; an empty result leaves the list as
			// it was.
			mListView.resetList(mDataList, false, -1);
		}		
	}

}
