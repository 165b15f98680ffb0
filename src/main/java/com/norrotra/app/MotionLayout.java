/*
 * Shows one day's activity summary: a title, a value and a unit for whichever of six measures is
 * selected, above an hourly chart drawn by MotionWidget. show() requests the day's activity, and
 * parseInfo() reads the totals and the per-entry detail from the first response string. It then
 * refreshes the text through setContent() and hands the detail list to the widget. The six
 * RadioButtonWidgets act as one group: a click records the clicked index as mType, redraws the
 * text and unchecks every other button. mType and the total fields are shared state that
 * setContent() reads on every call, so either a click or a new response redraws the text.
 */
package com.norrotra.app;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MotionLayout extends BaseLayout {
	private static final String TAG = MotionLayout.class.getSimpleName();

	/**
	 * Index of the selected measure; starts on step count, matching the only button checked in the
	 * constructor.
	 */
	private int mType = TYPE_STEP_COUNT;
	private String mStepCount = null;
	private String mStepDistance = null;
	/**
	 * Times are kept as numbers because setContent() splits them into an hour part and a minute
	 * part; the other totals are shown as the strings the server sent.
	 */
	private double mSportTime = 0;
	private String mSportHeat = null;
	private double mActivityTime = 0;
	private String mActivityHeat = null;

	private TextView mTxtTitle = null;
	private TextView mTxtDesc = null;
	private TextView mTxtUnit = null;
	private TextView mTxtDesc2 = null;
	private TextView mTxtUnit2 = null;

	/**
	 * Indexed by the TYPE_ constants, so its length is TYPE_ACTIVITY_TIME + 1 = 6; every slot is
	 * filled in the constructor before listeners are attached, and the click loop relies on that.
	 */
	private RadioButtonWidget[] btnFunc = new RadioButtonWidget[TYPE_ACTIVITY_TIME + 1];	
	
	/**
	 * Consecutive values 0 to 5, used both as mType values and as btnFunc indexes.
	 */
	private static final int TYPE_STEP_COUNT = 0;
	private static final int TYPE_STEP_DISTANCE = TYPE_STEP_COUNT + 1;
	private static final int TYPE_ACTIVITY_HEAT = TYPE_STEP_DISTANCE + 1;
	private static final int TYPE_SPORT_TIME = TYPE_ACTIVITY_HEAT + 1;
	private static final int TYPE_SPORT_HEAT = TYPE_SPORT_TIME + 1;
	private static final int TYPE_ACTIVITY_TIME = TYPE_SPORT_HEAT + 1;

	/**
	 * The same ArrayList object is handed to MotionWidget.setData, so parseInfo refills the very
	 * list the widget draws.
	 */
	private ArrayList<MotionData> mList = new ArrayList<MotionData>();
	private MotionWidget mMotionWidget = null;
	
    public MotionLayout(MainActivity activity) {    	
    	super(activity);
    	mView = mActivity.getLayoutInflater().inflate(R.layout.layout_motion, null);
		mMotionWidget = (MotionWidget) mView.findViewById(R.id.motion_view);

    	mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
		mTxtDesc = (TextView) mView.findViewById(R.id.txt_desc);
		mTxtUnit = (TextView) mView.findViewById(R.id.txt_unit);
		mTxtDesc2 = (TextView) mView.findViewById(R.id.txt_desc2);
		mTxtUnit2 = (TextView) mView.findViewById(R.id.txt_unit2);
    	
    	btnFunc[TYPE_STEP_COUNT] = (RadioButtonWidget) mView.findViewById(R.id.img_step_count);
    	btnFunc[TYPE_STEP_COUNT].setImg(
    			R.drawable.btn_motion_opt1_normal, R.drawable.btn_motion_opt1_clicked,
    			R.drawable.btn_motion_opt1_clicked);
    	btnFunc[TYPE_STEP_COUNT].setChecked(true);
		btnFunc[TYPE_STEP_DISTANCE] = (RadioButtonWidget) mView.findViewById(R.id.img_step_distance);
		btnFunc[TYPE_STEP_DISTANCE].setImg(
				R.drawable.btn_motion_opt2_normal, R.drawable.btn_motion_opt2_clicked,
				R.drawable.btn_motion_opt2_clicked);
		btnFunc[TYPE_SPORT_TIME] = (RadioButtonWidget) mView.findViewById(R.id.img_sport_time);
		btnFunc[TYPE_SPORT_TIME].setImg(
				R.drawable.btn_motion_opt3_normal, R.drawable.btn_motion_opt3_clicked,
				R.drawable.btn_motion_opt3_clicked);
		btnFunc[TYPE_SPORT_HEAT] = (RadioButtonWidget) mView.findViewById(R.id.img_sport_heat);
		btnFunc[TYPE_SPORT_HEAT].setImg(
				R.drawable.btn_motion_opt4_normal, R.drawable.btn_motion_opt4_clicked,
				R.drawable.btn_motion_opt4_clicked);
		btnFunc[TYPE_ACTIVITY_TIME] = (RadioButtonWidget) mView.findViewById(R.id.img_activity_time);
		btnFunc[TYPE_ACTIVITY_TIME].setImg(
				R.drawable.btn_motion_opt5_normal, R.drawable.btn_motion_opt5_clicked,
				R.drawable.btn_motion_opt5_clicked);
		btnFunc[TYPE_ACTIVITY_HEAT] = (RadioButtonWidget) mView.findViewById(R.id.img_activity_heat);
		btnFunc[TYPE_ACTIVITY_HEAT].setImg(
				R.drawable.btn_motion_opt6_normal, R.drawable.btn_motion_opt6_clicked,
				R.drawable.btn_motion_opt6_clicked);
				
		// Each button gets the same listener body, which finds the array slot holding the clicked
		// view, so the slot index, not the view id, decides mType.
		for (int i = 0; i < btnFunc.length; i++) {
			btnFunc[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < btnFunc.length; i++) {						
						if (btnFunc[i] == v) {
							mType = i;
							// setContent runs with whatever totals the last response left, which
							// are null or 0 until the first response is parsed.
							setContent();
							btnFunc[i].setChecked(true);
						} else {
							btnFunc[i].setChecked(false);
						}						
					}
				}});
		}
    }
    
    
    @Override
    public void show () {
		// parseInfo below reads the reply, expecting its first entry to hold total_activity and
		// detail_activity.
		httpRequest("/day/activity", false);
    }
    
    @Override
    public void parseInfo (int requestCode, SendData.ResultData resdata) {
		String str = null;
		// Only the first string of the response is parsed; an empty response leaves all displayed
		// values and the chart unchanged.
		if (resdata.mList.size() < 1) return;
		str = resdata.mList.get(0);
		try {
			JSONObject object = new JSONObject(str);
			JSONObject total = object.getJSONObject("total_activity");
			// Any missing key or wrong type throws, is caught below, and leaves the later fields
			// with their previous values.
			mStepCount = total.getString("step_count");
			mStepDistance = total.getString("step_distance");
			mSportTime = total.getDouble("sport_time");
			mSportHeat = total.getString("sport_heat");
			mActivityTime = total.getDouble("activity_time");
			mActivityHeat = total.getString("activity_heat");
			// Text is refreshed before the detail array is read, so the totals show even when
			// detail_activity is missing or malformed.
			setContent();
			
			JSONArray motions = object.getJSONArray("detail_activity");
			// Old entries are dropped before refilling, so each response replaces the chart data
			// instead of appending to it.
			mList.clear();
			for (int i = 0; i < motions.length(); i++) {
				JSONObject each = motions.getJSONObject(i);
				int time = each.getInt("time");
				double heat = each.getDouble("heat");
				MotionData data = new MotionData(time, heat);
				mList.add(data);
			}
			mMotionWidget.setData(mList);			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void setContent () {
    	// Text size follows half the value view's current height, capped at 60; before layout the
    	// height is 0, so the size is 0. Example: a view 90 high gives 45, one 200 high is capped
    	// at 60.
    	int fontSize = mTxtDesc.getHeight() / 2;
    	if (fontSize > 60) fontSize = 60;
    	mTxtDesc.setTextSize(fontSize);
    	mTxtDesc2.setTextSize(fontSize);
    	// The second value/unit pair is only used by the two time measures, so it is blanked first
    	// for every measure.
    	mTxtDesc2.setText("");
    	mTxtUnit2.setText("");
    	
    	if (mType == TYPE_STEP_COUNT) {
    		mTxtTitle.setText("行走步数");
    		mTxtDesc.setText(String.valueOf(mStepCount));
    		mTxtUnit.setText("步");
    	} else if (mType == TYPE_STEP_DISTANCE) {
    		mTxtTitle.setText("行走距离");
    		mTxtDesc.setText(String.valueOf(mStepDistance));
    		mTxtUnit.setText("米");
    	} else if (mType == TYPE_SPORT_TIME) {
    		mTxtTitle.setText("运动时长");
    		// Time is split into whole hours and leftover minutes. Example: 135 gives 2 hours and
    		// 15 minutes; 120 gives 2 hours with the minute pair left blank; 45 gives an empty
    		// hour pair and 45 minutes.
    		if (mSportTime >= 60) {
    			mTxtDesc.setText(String.format("%d", (int)(mSportTime/60.0)));
    			mTxtUnit.setText("小时");
    		} else {
    			mTxtDesc.setText("");
    			mTxtUnit.setText("");
    		}
    		// Zero is let through so a total of 0 shows 0 minutes instead of two blank pairs.
    		if (mSportTime%60 != 0 || mSportTime == 0) {
        		mTxtDesc2.setText(String.valueOf((int)(mSportTime%60)));
        		mTxtUnit2.setText("分钟");    			
    		}
    	} else if (mType == TYPE_SPORT_HEAT) {
    		mTxtTitle.setText("运动消耗热量");
    		mTxtDesc.setText(String.valueOf(mSportHeat));
    		mTxtUnit.setText("千卡");
    	} else if (mType == TYPE_ACTIVITY_TIME) {
    		mTxtTitle.setText("活动时长");
    		// Same hour/minute split as the sport time branch above.
    		if (mActivityTime >= 60) {
    			mTxtDesc.setText(String.format("%d", (int)(mActivityTime/60.0)));
    			mTxtUnit.setText("小时");
    		} else {
    			mTxtDesc.setText("");
    			mTxtUnit.setText("");
    		}
    		if (mActivityTime%60 != 0 || mActivityTime == 0) {
        		mTxtDesc2.setText(String.valueOf((int)(mActivityTime%60)));
        		mTxtUnit2.setText("分钟");    			
    		}
		} else if (mType == TYPE_ACTIVITY_HEAT) {
    		mTxtTitle.setText("活动消耗热量");
    		mTxtDesc.setText(String.valueOf(mActivityHeat));
    		mTxtUnit.setText("千卡");
    	}
    }
        
	/**
	 * One chart entry: mTime decides which hour column is drawn and mHeat the column's height in
	 * MotionWidget.
	 */
	public static class MotionData {
		int mTime = 0;
		double mHeat = 0;
		
		public MotionData (int time, double heat) {
			try {
				mTime = time;
				mHeat = heat;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
