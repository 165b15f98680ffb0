/*
 * Shows a recorded position track on a map, ten points at a time. show requests the track
 * endpoint, and parseInfo fills mPosList from the reply's "track" array. It then calls setData,
 * which splits the list into groups of ten and gives the spinner one entry per group, before
 * drawing the first group. Choosing a spinner entry calls showMap for that group's index range.
 * showMap converts each GPS point to map coordinates, adds a marker whose z-index is the point's
 * list index, and sets a click listener that shows the point's details for five seconds through
 * mHandler.
 */
package com.norrotra.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionLayout extends BaseLayout
{
	/**
	 * The message code that mHandler handles by hiding mTxtInfo; the marker click listener posts
	 * it with a delay.
	 */
	protected static final int MESSAGE_HIDE_INFO = 0;
    /**
     * Gates the log calls wrapped in "if (mDebug)"; several other Log.d calls in this class run
     * regardless of it.
     */
    protected boolean mDebug = true;
    protected static final String TAG = "PositionLayout";
    private MapView mMapView = null;
    /**
     * setData replaces this reference with the list it is given, and parseInfo clears and refills
     * it in place. Because parseInfo passes this same list back to setData, both methods work on
     * one object.
     */
    private ArrayList<PosData> mPosList = new ArrayList<PosData>();
    private Spinner mMapSpinner = null;
    private ArrayAdapter<String> mAdapter = null;
    /**
     * These are parallel arrays indexed by spinner position, holding the inclusive first and last
     * mPosList index of each group of ten. They stay null until setData sees a nonempty list, and
     * an empty list leaves the previous arrays in place.
     */
    private int[] mStart, mEnd;
    private TextView mTxtInfo = null;
    /**
     * Holds the marker most recently added by showMap; each loop pass overwrites it.
     */
    private Marker marker;
    /**
     * One icon descriptor is shared by every marker that showMap adds.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);

    /**
     * A Handler built with the no-argument constructor is bound to the looper of the thread that
     * constructs the layout. Its only job here is to hide the info text when MESSAGE_HIDE_INFO
     * arrives.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_HIDE_INFO:
                    mTxtInfo.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };
    private BaiduMap mBaiduMap;
	/**
	 * Inflates the map layout and keeps references to the map, the spinner and the info text. The
	 * back button switches to the position list layout, and the info text starts hidden until a
	 * marker is clicked.
	 */
	public PositionLayout(MainActivity activity) {
		super(activity);
        mView = mActivity.getLayoutInflater().inflate(R.layout.layout_positiontemp, null);
        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        ImageView btnBack = (ImageView)mView.findViewById(R.id.btn_to_list);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setLayout(MainActivity.LAYOUT_POSITION_LIST);
            }

        });
        mMapSpinner = (Spinner) mView.findViewById(R.id.map_spinner);
        mTxtInfo = (TextView) mView.findViewById(R.id.txt_info);
        mTxtInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the spinner entries. count is the number of groups of ten, rounded up. One pass over
	 * the list opens a group at every index divisible by 10 and closes it at every index ending in
	 * 9. Any partial last group is closed after the loop.
	 */
	public void setData(ArrayList<PosData> list) {
	    mPosList = list;
	    String items[] = null;
	    int itemcount = 0;
	    if (mPosList.size() > 0) {
	        // one spinner entry per group of 10 positions
	        int count;
	        // Rounds up: 20 positions give 2 groups, and 23 give 23 / 10 + 1 = 3.
	        if ((mPosList.size() % 10) == 0) {
	            count = mPosList.size() / 10;
	        } else {
	            count = (mPosList.size() / 10) + 1;
	        }
	        items = new String[count];
	        mStart = new int[count];
	        mEnd = new int[count];
	        int starttime = 0, endtime = 0;
	        if (mDebug) Log.d(TAG, "has items " + items);
	        for (int i = 0; i < mPosList.size(); i++) {
	            if ((i % 10 ) == 0) {
	                // Recording starttime here lets the partial last group after the loop reuse
	                // the start time of its first point.
	                mStart[itemcount] = i;
	                starttime = mPosList.get(i).mTime;
	            }
	            // Only full groups close here. For 23 points, indexes 9 and 19 close groups 0 and
	            // 1, so itemcount ends at 2.
	            if (((i + 1) % 10) == 0) {
	                mEnd[itemcount] = i;
                    endtime = mPosList.get(i).mTime;
                    items[itemcount] = getDescString(starttime, endtime, mEnd[itemcount] - mStart[itemcount] + 1);
	                itemcount++;
	            }
	        }
	        // With 23 points, itemcount is 2, which equals count - 1, so group 2 gets mStart 20,
	        // mEnd 22 and a total of 3. With 20 points, itemcount reaches 2 while count - 1 is 1,
	        // so nothing is added.
	        if (itemcount == (count - 1)) {
	            mEnd[itemcount] = mPosList.size() - 1;
	            endtime = mPosList.get(mPosList.size() - 1).mTime;
	            if (mDebug) Log.d(TAG, mEnd[itemcount] + ", " + mStart[itemcount] );
	            items[itemcount] = getDescString(starttime, endtime, mEnd[itemcount] - mStart[itemcount] + 1);
	        }
	    } else {
            // An empty list still gives the spinner a single blank entry so the adapter has
            // something to show. The selection listener then skips drawing because mPosList is
            // empty.
            items = new String[1];
            items[0] = "";
        }
	    
	    mAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_header, items);
	    mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mMapSpinner.setAdapter(mAdapter);
	    // arg2 is the selected spinner position, which is also the group index into mStart and
	    // mEnd.
	    mMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mPosList.size() > 0) {
                    // Keeps the selected position inside the group arrays, since mStart.length
                    // equals the number of groups built for a nonempty list.
                    if (mStart.length > arg2) {
                        showMap(mStart[arg2], mEnd[arg2]);
                        
                        if (mDebug) Log.d(TAG, "arg2 " + arg2);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }
	    });
	}
	

	
	/**
	 * Draws the positions with list indexes from through to, both inclusive. It clears the map,
	 * adds one marker per point and records the bounding box of the raw coordinates. The callers
	 * pass ranges from mStart and mEnd, so both indexes are valid for mPosList.
	 */
	private void showMap(int from, int to) {
	    // Clearing first removes the markers of the previously shown group, so only one group is
	    // visible at a time.
	    mBaiduMap.clear();
        if (mDebug) Log.d(TAG, "=========== now from " + from + " to " + to);
        if (mPosList.size() > 0) {
            double east = mPosList.get(from).mPosX;
            double south = mPosList.get(from).mPosY;
            double west = mPosList.get(from).mPosX;
            double north = mPosList.get(from).mPosY;
            for (int i = from; i <= to; i++) {
     
                if (mDebug) Log.d(TAG, "now draw " + mPosList.get(i).mPosX + ", " + mPosList.get(i).mPosY);
                MarkerOptions option = new MarkerOptions();
                // convert the GPS coordinate to the map's coordinate system
                LatLng llA = new LatLng(mPosList.get(i).mPosY,mPosList.get(i).mPosX);
                CoordinateConverter converter = new CoordinateConverter(); 
                converter.from(CoordinateConverter.CoordType.GPS); 
                converter.coord(llA); 
                LatLng desLatLng = converter.convert(); 
                // 构建MarkerOption，用于在地图上添加Marker  
                OverlayOptions ooA = new MarkerOptions().position(desLatLng).icon(bdA).zIndex(i);
                // 在地图上添加Marker，并显示  
                marker = (Marker) mBaiduMap.addOverlay(ooA);
                // The map is recentred on every marker in turn, so it ends up centred on the last
                // point of the range.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);
                Log.d(TAG,"latlng"+desLatLng.latitude + "-" + desLatLng.longitude);
                mBaiduMap.setMapStatus(mapStatusUpdate);
                // Despite their names, west ends up holding the largest longitude and east the
                // smallest; likewise north holds the largest latitude and south the smallest.
                if (mPosList.get(i).mPosX > west)
                    west = mPosList.get(i).mPosX;
                if (mPosList.get(i).mPosX < east)
                    east = mPosList.get(i).mPosX;
                
                if (mPosList.get(i).mPosY > north)
                    north = mPosList.get(i).mPosY;
                if (mPosList.get(i).mPosY < south)
                    south = mPosList.get(i).mPosY;
            }
            // Each showMap call installs a new listener that replaces the previous one. It reads
            // the clicked marker's z-index back as an mPosList index, because the loop above set
            // each marker's zIndex to i.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // the marker's z-index is its position in the list
                    int i = marker.getZIndex();
                    Log.d(TAG, "getZIndex " + i);
                    PosData data = mPosList.get(i);
                    mTxtInfo.setText(Tools.getDateStr(data.mTime, true) + " " + Tools.getTimeStr(data.mTime) + ", " + data.mPosition + ", " + data.mType);
                    mTxtInfo.setVisibility(View.VISIBLE);
                    // Hides the text 5000 ms after the last click.
                    mHandler.removeMessages(MESSAGE_HIDE_INFO);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_HIDE_INFO), 5000);
                    return false;
                }
            });
            double x = (west + east) / 2;
            double y = (north + south) / 2;
            double dis;
            // dis is the larger of the longitude span and the latitude span. For spans of 0.02 and
            // 0.05 it is 0.05.
            if ((west - east) > (north - south)) {
                dis = west - east;
            } else {
                dis = north - south;
            }
            Log.d(TAG, "dis is " + dis);
            LatLng target = new LatLng(y, x);
            
        }
	}

    

    /**
     * Builds a spinner label from the two times, formatted by Tools.getTimeStr, and the record
     * count. The value for the to argument appears first in the text.
     */
    public String getDescString (int from, int to, int total) {
        return String.format("%s-%s的%d条记录", Tools.getTimeStr(to), Tools.getTimeStr(from), total);
    }
    
    @Override
    public void show() {
        // Asks for the track data; the reply is handled by parseInfo.
        httpRequest("/position/track", false);
    }
    
    /**
     * A single track point. mPosX holds longitude and mPosY latitude, in the GPS coordinates that
     * showMap converts. mTime comes from the reply's dateline field.
     */
    public static class PosData {
        public int mTime = 0;
        public String mType = null;
        public String mPosition = null;
        public String mPrecision = null;
        public double mPosX = -1;
        public double mPosY = -1;
    }
    
    @Override
    public void parseInfo(int requestCode, SendData.ResultData resdata) {
        // Handles only the first string of the reply. Each entry of the "track" array becomes one
        // PosData. After that, setData regroups the list and the first group is drawn right away.
        if (resdata.mList.size() >= 1) {
            mPosList.clear();
            String str = resdata.mList.get(0);
            try {
                JSONObject job = new JSONObject(str);
                JSONArray array = job.getJSONArray("track");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject content = array.getJSONObject(i);
                    PosData data = new PosData();
                    data.mPosX = content.getDouble("longitude");
                    data.mPosY = content.getDouble("latitude");
                    data.mType = content.getString("type");
                    data.mPosition = content.getString("position");
                    data.mPrecision = content.getString("precision");
                    data.mTime = content.getInt("dateline");
                    mPosList.add(data);
                    Log.d(TAG,"data"+data.mPosX + "-"+data.mPosY + "-"+data.mType);
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mDebug) Log.d(TAG, "recv " + mPosList.size() + " items");
            setData(mPosList);
            // mStart is null until some nonempty list has been grouped. With an empty reply it may
            // still hold an older grouping, but showMap then only clears the map because its size
            // check fails.
            if (mStart != null && mStart.length > 0)
                showMap(mStart[0], mEnd[0]);
            
        }
    }

}
