/*
 * Shows a list of alert records fetched from the server and lets each row open a map. show() sends
 * the request to "/position/alert", and the reply comes back through parseInfo. parseInfo turns
 * the "alert" array in the first result string into AlertData items, hands them to the AlarmList
 * and shows how many there are. Tapping a row's map icon calls the listener set here, which packs
 * the row's coordinates and text into JSON and switches to the map layout, naming this layout as
 * the one to return to.
 */
package com.norrotra.app;

import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmLayout extends BaseLayout{
	
	private static final String TAG = "AlertLayout";
    private boolean mDebug = false;
    /**
     * Reused across replies: it is cleared at the start of each non-empty reply and passed by
     * reference to the list view.
     */
    private List<AlertData> mDataList = new ArrayList<AlertData>();
    private AlarmList mListView = null;
    private TextView mTxtTimes = null;
    
    
    public AlarmLayout(MainActivity activity) {
    	super(activity);
        if (mDebug) {
            Log.d(TAG, "AlarmLayout");
        }
        mView = mActivity.getLayoutInflater().inflate(R.layout.layout_alarm, null);
        mListView = (AlarmList) mView.findViewById(R.id.alerm_list);
        mListView.init(true);
        // JSONObject.put throws for NaN or infinite doubles; the catch then leaves the later keys
        // out, and the map layout gets a partial object.
        mListView.setListener(new AlarmList.MapListener() {
			@Override
			public void showMap(double x, double y, String info, String desc) {
				JSONObject obj = new JSONObject();
		        try {
		            obj.put("x", x);
		            obj.put("y", y);
		            obj.put("info", info);
		            obj.put("desc", desc);
		            obj.put("returnid", MainActivity.LAYOUT_ALARM);
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        String data = obj.toString();
				setLayout(MainActivity.LAYOUT_MAP, data);
			}
        });	        
        mTxtTimes = (TextView) mView.findViewById(R.id.title_times);
    }
	
    public void show() {
    	// false makes the request carry mData.mCurrentCode rather than the static UserData.mCode.
    	httpRequest("/position/alert",false);
    }
    
    public void  parseInfo(int requestCode, SendData.ResultData resdata) {
        // An empty result leaves the list and the view as they were.
	    if(resdata.mList.size() >= 1 ) {
	        mDataList.clear();
	        String str = resdata.mList.get(0);
	        // A missing key or a bad value stops the loop but keeps the items already added, so
	        // the list and the count below show only the rows parsed before it.
	        try {
	            JSONObject object = new JSONObject(str);
	            JSONArray array = object.getJSONArray("alert");
                for (int i = 0; i < array.length(); i ++ ) {
                    JSONObject obj = array.getJSONObject(i);
                    String person = obj.getString("person");
                    String type = obj.getString("type");
                    String position = obj.getString("position");
                    int dateline = obj.getInt("dateline");
                    double x = obj.getDouble("longitude");
                    double y = obj.getDouble("latitude");
                    
                    AlertData data = new AlertData();
                    data.mPerson = person;
                    data.mType = type;
                    data.mPosition = position;
                    data.setDateline(dateline,x,y);
                    mDataList.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListView.resetList(mDataList,false,-1);
            mTxtTimes.setText(String.valueOf(mDataList.size()));
	    }
	}
    
    public static class AlertData {
        String mPerson;
        String mType;
        String mPosition;
        double mX;
        double mY;
        String mTime;
        String mDate;
        
        public void setDateline(long dateline,double x, double y) {
            // The server time is in seconds. The parameter is long, so multiplying by 1000 cannot
            // overflow an int. Both formats use the device's default time zone.
            dateline = dateline * 1000;
            // Time
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
            mTime = sdf.format(dateline); 
            // Date
            sdf = new SimpleDateFormat("MM-dd"); 
            mDate = sdf.format(dateline); 
            
            mX = x;
            mY = y;
        }
    }
}
