/*
 * Lists position alert records fetched from the query endpoint. parseInfo turns each entry of the
 * reply's "alert" array into a SearchPosData, which formats its time and date from the dateline.
 * It then hands the list to the SearchPosList view and shows the record count in the title. When
 * the list view asks for a map, the coordinates and texts are packed into a JSON string and passed
 * to the map layout.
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

public class PositionListLayout extends BaseLayout {

    private static final String TAG = "PositionListLayout";
    
    private List<SearchPosData> mDataList = new ArrayList<SearchPosData>();
    
    private SearchPosList mListView = null;
    
    private TextView mTxtTimes = null;
    
    private boolean mDebug = false;

    public PositionListLayout(MainActivity activity) {
        super(activity);
        if (mDebug) Log.d(TAG, "PositionListLayout");
        mView = mActivity.getLayoutInflater().inflate(R.layout.layout_position_list, null);
        mListView = (SearchPosList) mView.findViewById(R.id.search_pos_list);
        mListView.init(true);
        // Packs the chosen point into a JSON string and passes it as the extra argument when
        // switching to the map layout. returnid carries this layout's id.
        mListView.setListener(new SearchPosList.MapListener() {

            @Override
            public void showMap(double x, double y, String info, String desc) {
                JSONObject job = new JSONObject();
                try {
                    job.put("x", x);
                    job.put("y", y);
                    job.put("info", info);
                    job.put("desc", desc);
                    job.put("returnid", MainActivity.LAYOUT_POSITION_LIST);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                String extra = job.toString();
                setLayout(MainActivity.LAYOUT_MAP, extra);
            }
            
        });

        mTxtTimes = (TextView) mView.findViewById(R.id.title_times);

    }
    
    @Override
    public void show() {
        httpRequest("/position/query", false);
    }
    
    /**
     * One alert row. mX holds longitude and mY latitude. mDate and mTime are display strings
     * derived from a dateline in seconds.
     */
    public static class SearchPosData {
        String mPerson;
        String mType;
        String mPosition;
        String mDate;
        String mTime;
        double mX;
        double mY;
        /**
         * The parameter is a long, so the multiplication by 1000 is done in long arithmetic. A
         * value such as 2,000,000,000 seconds would overflow an int but fits here. Both formatters
         * use the device's default time zone and locale.
         */
        public void setDateline(long dateline) {
            // dateline is in seconds
            dateline = dateline * 1000;
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            mTime = formatter.format(dateline);
            formatter = new SimpleDateFormat("MM-dd");
            mDate = formatter.format(dateline);
        }
    }
    
    @Override
    public void parseInfo(int requestCode, SendData.ResultData resdata) {
        if (resdata.mList.size() >= 1) {
            mDataList.clear();
            String str = resdata.mList.get(0);
            try {
                JSONObject job = new JSONObject(str);
                JSONArray array = job.getJSONArray("alert");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject content = array.getJSONObject(i);
                    String person = content.getString("person");
                    String type = content.getString("type");
                    String position = content.getString("position");
                    int dateline = content.getInt("dateline");
                    SearchPosData data = new SearchPosData();
                    data.mPerson = person;
                    data.mType = type;
                    data.mPosition = position;
                    data.setDateline(dateline);
                    data.mX = content.getDouble("longitude");
                    data.mY = content.getDouble("latitude");
                    mDataList.add(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mListView.resetList(mDataList, false, -1);
            // The title shows the number of rows actually parsed, not the length of the JSON
            // array.
            mTxtTimes.setText(String.valueOf(mDataList.size()));
        }
    }

}
