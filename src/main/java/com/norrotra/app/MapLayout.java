/*
 * Shows one position as a marker on a Baidu map. setParams receives a JSON string holding the
 * coordinates, a description and the layout to return to, then calls setData. setData converts the
 * GPS coordinates to map coordinates, adds the marker and centres the map on it. Tapping a marker
 * shows the description for five seconds, and the hide is delayed through mHandler.
 */
package com.norrotra.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import org.json.JSONObject;

public class MapLayout extends BaseLayout {
  protected static final String TAG = "MapLayout";

  protected boolean mDebug = true;

  protected static final int MESSAGE_HIDE_INFO = 0;

  private MapView mMapView = null;
  private TextView mTxtInfo = null;
  private String mDesc = null;
  private BaiduMap mBaiduMap;
  /**
   * One icon descriptor is shared by every marker this layout adds.
   */
  BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
  private Marker marker;
  /**
   * The no-argument Handler is bound to the looper of the thread that builds this layout. Its only
   * job is hiding the info text.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
      case MESSAGE_HIDE_INFO:
        mTxtInfo.setVisibility(View.GONE);
        break;
      }
    }
  };
  
	public MapLayout(MainActivity activity) {
		super(activity);
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_map1, null);
		
		mMapView = (MapView) mView.findViewById(R.id.bmapView);  
		
		mBaiduMap = mMapView.getMap();

    mTxtInfo = (TextView) mView.findViewById(R.id.txt_info);
    mTxtInfo.setVisibility(View.GONE);

	} 
  
  @Override
  public void setParams(String data) {
    if (mDebug) {
      Log.d(TAG, "=================== " + data);
    }
    
    if (data == null) {
      Log.d(TAG, "setData NULL");
    } else {
      try {
        // Keys are read in order. If one is missing, the exception is logged and the values after
        // it are not set, including mDesc and mReturnLayout.
        JSONObject json = new JSONObject(data);
        double x = json.getDouble("x");
        double y = json.getDouble("y");
        String info = json.getString("info");
				mDesc = json.getString("desc");
				mReturnLayout = json.getInt("returnid");
        setData(x, y, info);
        Log.d(TAG, "setData" + x + " " + y);
      } catch(Exception e) {
        Log.d(TAG, "setData err");
        e.printStackTrace();
      }  
    }
  }
	
	public void setData(double x, double y, String info) {
    // x is the longitude, y the latitude, both in GPS coordinates
    LatLng latlngShowTemp = new LatLng(y, x);
    // The converter turns a GPS position into Baidu map coordinates before the marker is placed.
    CoordinateConverter converter = new CoordinateConverter();
    converter.from(CoordinateConverter.CoordType.GPS);
    converter.coord(latlngShowTemp);
    LatLng latlngShow = converter.convert();

    OverlayOptions ooA = new MarkerOptions().position(latlngShow)
      .icon(bdA).zIndex(9); 
    // Each call adds a new overlay, and earlier markers stay on the map. The field keeps only the
    // latest one.
    marker = (Marker) (mBaiduMap.addOverlay(ooA));

  	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlngShow);
  	Log.d(TAG, "latlng" + latlngShow.latitude + "-" + latlngShow.longitude);
  	mBaiduMap.setMapStatus(u);
  	// Each call replaces the listener. Any marker that is tapped shows the current mDesc.
  	mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker arg0) {
        mTxtInfo.setText(mDesc);
        mTxtInfo.setVisibility(View.VISIBLE);
        // Each tap drops the hide queued by an earlier one, so the text stays five seconds.
        mHandler.removeMessages(MESSAGE_HIDE_INFO);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_HIDE_INFO), 5000);
        
        return false;
      }
    });
	}
	
	@Override
	public void parseInfo(int requestCode, SendData.ResultData result) {}
}
