/*
 * Shows one day's rest and activity breakdown: a ring chart of typed time periods, an animated
 * icon for the period under the pointer, and per-type totals. parseInfo reads the server's JSON
 * into Period objects and per-type minute totals, then resetTotal converts the totals to seconds,
 * adjustList merges neighbours of equal type, the list is sorted by start time and handed to
 * ScheduleWidget. The widget keeps the same ArrayList object, so later changes to mList here are
 * seen by the chart. The chart calls back through onAreaChanged, which fills the text views from
 * the chosen Period and mTotalLength. A Handler polls the container height so the icon can be
 * moved once layout has run.
 */
package com.norrotra.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleLayout extends BaseLayout{

	private static final String TAG = "ScheduleLayout";
    private static final boolean mDebug = false;
    
    public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CHARGE = 1;
	public static final int TYPE_SPORT = 2;
	public static final int TYPE_STATIC = 3;
	public static final int TYPE_SLEEP = 4;
	public static final int TYPE_MOTION = 5;
	public static final int TYPE_NONE = 6;
	public static final int TYPE_MAX = 7;
	
	/**
	 * Per-type totals in seconds, indexed by the value convertType returns (0 to TYPE_MAX-1).
	 */
	private int[] mTotalLength = new int[TYPE_MAX];
	/**
	 * These six totals hold the server's values in minutes; resetTotal multiplies them by 60.
	 */
	private int mTotalStatic = 0;
	private int mTotalSleep = 0;
	private int mTotalActivity = 0;
	private int mTotalSport = 0;
	private int mTotalCharge = 0;
	private int mTotalNoAdorn = 0;
	
	
	private ScheduleWidget mChart = null;
	/**
	 * The same list object is passed to ScheduleWidget.setData, so clearing or editing it here
	 * also changes what the chart holds.
	 */
	private ArrayList<Period> mList = new ArrayList<Period>();
	
	private TextView mTxtDesc = null;
	private TextView mTxtTotalInfo = null;
	private TextView mTxtTotalLength = null;
	private TextView mTxtInfo = null;
	private TextView mTxtStart = null;
	private TextView mTxtEnd = null;
	private ImageView mImgIcon = null;
	
	
	/**
	 * ANIM and TYPE_DESC are indexed by convertType's result; each has seven entries, one for each
	 * index 0 to 6.
	 */
	public static final int[] ANIM = new int[]{R.drawable.animation2,
			        R.drawable.animation1,R.drawable.animation3, R.drawable.animation4,R.drawable.animation5,
			        R.drawable.animation6, R.drawable.animation2};
	
	public static final String[] TYPE_DESC = new String[]{"未知", "充电", "运动", "静止", "睡眠", "活动", "未佩戴"};

	/**
	 * mHeight is the last container height seen by adjustIcon and starts at 0 so the first real
	 * height counts as a change; mSize is the icon's side in pixels.
	 */
	private int mHeight = 0;
	private int mSize = 0;
	
	private RelativeLayout mRelativeLayout = null;

	
	public ScheduleLayout(MainActivity activity) {
		super(activity);
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_schedule, null);
		
		mChart = (ScheduleWidget)mView.findViewById(R.id.schedule_view);
		mChart.setListener(new ScheduleWidget.AreaChangeListener(){

			@Override
			public void onAreaChanged(Period data) {
				// The listener is registered before the text views are looked up, but it only
				// reads them when the chart fires, after the constructor has finished.
				if(null != data){
					mTxtDesc.setText("mStart " + Tools.getTimeStr(data.mStart) + ", mEnd " + Tools.getTimeStr(data.mEnd) + ", mType " + data.mType);
					mTxtStart.setText(Tools.getTimeStr(data.mStart));
					mTxtEnd.setText(Tools.getTimeStr(data.mEnd));
					
					int type = convertType(data.mType);
					mTxtInfo.setText("本次" + TYPE_DESC[type] + "时长");
					mTxtTotalInfo.setText(TYPE_DESC[type] + "总时长");
					
					// The duration is counted in whole minutes by truncating both ends first, e.g.
					// mStart 3630 and mEnd 7290 give 60 and 121, so 61 minutes, 3660 seconds,
					// shown as 1 hour 1 minute.
					long start = data.mStart / 60;
					long end = data.mEnd /60;
					long seconds = (end - start) * 60;
					mTxtDesc.setText(getTimeChStr(seconds));
					
					mTxtTotalLength.setText(getTimeChStr(mTotalLength[convertType(data.mType)]));					
					
					// The resources in ANIM must be animation drawables, since getDrawable is cast
					// to AnimationDrawable and started.
					mImgIcon.setImageResource(ANIM[type]);
					AnimationDrawable anim = (AnimationDrawable) mImgIcon.getDrawable();
					anim.start();
				}
			}    		
    	});
		
		mTxtDesc = (TextView)mView.findViewById(R.id.txt_desc);
		mTxtTotalInfo = (TextView)mView.findViewById(R.id.txt_total_info);
		mTxtTotalLength = (TextView)mView.findViewById(R.id.txt_total_length);
		mTxtInfo = (TextView)mView.findViewById(R.id.txt_info);
		mTxtStart = (TextView)mView.findViewById(R.id.txt_start);
		mTxtEnd = (TextView)mView.findViewById(R.id.txt_end);
		
		WindowManager windowManager = mActivity.getWindowManager();
    	Display display = windowManager.getDefaultDisplay();
    	int w = display.getWidth();
    	int h = display.getHeight();
		
		mRelativeLayout = (RelativeLayout)mView.findViewById(R.id.relative_schedule);
		mImgIcon = new ImageView(mActivity);
		mImgIcon.setBackgroundResource(R.drawable.schedule_icon);
		mImgIcon.setImageResource(R.drawable.animation2);
		AnimationDrawable anim = (AnimationDrawable) mImgIcon.getDrawable();
		anim.start();
		
		// Icon side is 16% of the display width, e.g. a width of 1080 gives 172 px with padding 17
		// px.
		mSize = w * 16 / 100;
		RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(mSize, mSize);
		oParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		oParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		int padding = mSize/10;
		mImgIcon.setPadding(padding, padding, padding, padding);
		// Provisional top margin from the display height; adjustIcon replaces it once the
		// container has been measured.
		oParams.topMargin = h*42/100;
		oParams.leftMargin = w*8/100;
		mRelativeLayout.addView(mImgIcon, oParams);
		
		// poll until the layout has a height, then place the icon
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 100);
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case 1: {
					adjustIcon();
					break;

				}
			}
		}
	};

	/**
	 * While the container height still equals the stored value (0 before layout), it reposts
	 * itself every 100 ms; on the first different height it centres the icon at two thirds of that
	 * height and stops polling, e.g. height 900 and mSize 172 give a top margin of 600 - 86 = 514.
	 */
	private void adjustIcon(){
		int h = mRelativeLayout.getHeight();
		if (mHeight != h){
			mHeight = h;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImgIcon.getLayoutParams();
			layoutParams.topMargin = mHeight*2/3 - mSize/2;
			mImgIcon.setLayoutParams(layoutParams);
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 100);
		}
	}

	@Override
	public void show() {
		httpRequest("/day/rest", false);
	}

	@Override
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		
		// Cleared even when the response is empty, in which case the chart keeps this now-empty
		// list without setData being called again.
		mList.clear();
		// Only the first string of the result is parsed.
		if(resdata.mList.size() >= 1){
			String js = resdata.mList.get(0);
			
			try {
				JSONObject obj = new JSONObject(js);
								
				JSONObject objTotal = obj.getJSONObject("total_rest");
				mTotalStatic = objTotal.getInt("total_static");
				mTotalSleep = objTotal.getInt("total_sleep");
				mTotalActivity = objTotal.getInt("total_activity");
				mTotalSport = objTotal.getInt("total_sport");
				mTotalCharge = objTotal.getInt("total_charge");
				mTotalNoAdorn = objTotal.getInt("total_no_adorn");	
								
				JSONArray arr = obj.getJSONArray("detail_rest");
	    		for(int i=0; i<arr.length(); i++){
		    		JSONObject periodObj = arr.getJSONObject(i);
		    		// The value is not kept, but a missing "id" throws and ends parsing of the
		    		// remaining entries.
		    		periodObj.getString("id");
		    		String strStart = periodObj.getString("start_time");
		    		String strEnd = periodObj.getString("end_time");
		    		String strType = periodObj.getString("type");
		    		
		    		Period data = new Period(strStart, strEnd, strType);
		    		mList.add(data);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Totals are computed before merging and sorting, while mList still holds the entries
			// in server order.
			resetTotal();
			
			adjustList();
			
			ComparatorItem comparator = new ComparatorItem();
			Collections.sort(mList, comparator);
			
			mChart.setData(mList);
		}	
	}
	
	/**
	 * Merges neighbouring entries with the same raw type into the earlier one, spanning both, then
	 * restarts from the beginning, e.g. (100,200,3),(150,300,3),(300,400,4) becomes
	 * (100,300,3),(300,400,4). It runs before sorting, so only entries adjacent in server order
	 * are merged.
	 */
	private void adjustList(){
		for(int i=1; i<mList.size(); i++){
			if(mList.get(i-1).mType == mList.get(i).mType){
				if(mList.get(i-1).mEnd < mList.get(i).mEnd){
					mList.get(i-1).mEnd = mList.get(i).mEnd;
				}
				if(mList.get(i-1).mStart > mList.get(i).mStart){
					mList.get(i-1).mStart = mList.get(i).mStart;
				}
				mList.remove(i);
				adjustList();
				break;
			}			
		}
	}
	
	/**
	 * 统计该类型的时间长度
	 */
	private void resetTotal(){
		// The loop sums inclusive spans per converted type, but the six assignments below
		// overwrite every slot except TYPE_UNKNOWN with the server totals.
		for(int i=0; i<mTotalLength.length; i++){
			mTotalLength[i] = 0;
		}
		for(int i=0; i<mList.size(); i++){
			Period data = mList.get(i);
			int type = convertType(data.mType);
			mTotalLength[type] += data.mEnd - data.mStart + 1;					
		}
		
		// Server minutes become seconds for getTimeChStr, e.g. total_sleep 90 gives 5400.
		mTotalLength[TYPE_STATIC] = mTotalStatic*60;
		mTotalLength[TYPE_SLEEP] = mTotalSleep*60;
		mTotalLength[TYPE_CHARGE] = mTotalCharge*60;
		mTotalLength[TYPE_MOTION] = mTotalActivity*60;
		mTotalLength[TYPE_SPORT] = mTotalSport*60;
		mTotalLength[TYPE_NONE] = mTotalNoAdorn*60;
		
	}
	        
    public class ComparatorItem implements Comparator<Object> {
    	
    	@Override
    	public int compare(Object oL, Object oR){
    		Period vL = (Period)oL;
    		Period vR = (Period)oR;
    		// Orders periods by ascending start; the long difference is cast to int.
    		return (int) (vL.mStart - vR.mStart);
    	}
    }
    
    /**
     * 对数据进行变换，将手表上的不统一的数据映射为0到TYPE_MAX的值
     * @param type 手表上定义的类型
     * @return 0到TYPE_MAX-1的值
     */
    public static int convertType(int type){
    	// Raw types 1 and 2 both map to sleep; any raw value outside 0 to 6, such as 7 or -1,
    	// falls through to TYPE_UNKNOWN (0).
    	int ret = TYPE_UNKNOWN;
    	if(type == 0){
    		ret = TYPE_NONE;
    	}
    	else if(type == 1 || type == 2){
    		ret = TYPE_SLEEP;
    	}
    	else if(type == 3){
    		ret = TYPE_STATIC;
    	}
    	else if(type == 4){
    		ret = TYPE_MOTION;
    	}
    	else if(type == 5){
    		ret = TYPE_SPORT;
    	}
    	else if(type == 6){
    		ret = TYPE_CHARGE;
    	}
    	return ret;
    }
    
    /**
     * 将秒转换为小时和分钟
     * @param tm 秒钟
     * @return 本地化小时分钟
     */
    public static String getTimeChStr(long tm){    	
    	// Whole hours then leftover minutes, seconds dropped, e.g. 3660 gives 1 hour 1 minute,
    	// 3599 gives 59 minutes only, and 59 gives 0 minutes.
    	long sec = tm;
    	int h = (int)(sec / 60 / 60);
    	int m = (int)(sec / 60 % 60);
    	String str = "";
    	if(h > 0){
    		str += h + "小时";
    	}
    	str += m + "分钟";
    	return str; 
    }
    
    public static class Period{
    	
    	public Period(String start, String end, String type){
    		// If a value fails to parse, it and the fields after it keep their default 0, and raw
    		// type 0 later maps to TYPE_NONE.
    		try {
				mStart =  Long.valueOf(start);
				mEnd = Long.valueOf(end);
				mType = Integer.valueOf(type);
			} catch (Exception e) {
				e.printStackTrace();
			}    		
    	}
    	
    	long mStart = 0;
    	long mEnd = 0;
    	int mType = 0;
    }
}
