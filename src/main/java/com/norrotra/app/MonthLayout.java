/*
 * Builds a monthly health report screen from seven server sections: health grade, health trend,
 * rest schedule, wear time, activity, walking posture and sleep. show() packs one request per
 * REQUEST path and hands them to RunningActivity. parseInfo() then receives the responses and
 * passes each one, by its position, to a parse method. Each parse method reads JSON into fields
 * and day lists, then calls its matching set method, which pushes those fields into views looked
 * up once in the constructor. Day values are scaled to 0–100 before charting, and adjustList fills
 * skipped days with zero entries so the charts get one entry per day.
 */
package com.norrotra.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthLayout extends BaseLayout {
	private static final String TAG = "MonthLayout";
	private static final boolean mDebug = false;
	/**
	 * Heat that maps to a full column: parseMotion scales a day's heat as heat*100/MAX_HEAT and
	 * caps the result at 100.
	 */
	private static final int MAX_HEAT=4000;
	/**
	 * Minutes in a day. Daily wear and sleep minutes are divided by this to give a 0–100 share of
	 * the day, so 720 minutes becomes 50.
	 */
	private static final int MAX_SLEEP=24*60;
	private static final int COLOR_MOTION_BG=0xff68D7C6;


	/**
	 * The values 0 to 6 follow the same order as REQUEST and as the result indices used in
	 * parseInfo. STEP_MAX equals REQUEST.length.
	 */
	private int STEP_HEALTH_GRADE=0;
	private int STEP_HEALTH_TREND=1;
	private int STEP_SCHEDULE=2;
	private int STEP_ADORN=3;
	private int STEP_MOTION=4;
	private int STEP_STEP=5;
	private int STEP_SLEEP=6;
	private int STEP_MAX=7;	
	private int mStep=STEP_HEALTH_GRADE;	

	private double mAvgWear;	
		
	private List<RestData> mRestList=new ArrayList<RestData>();
		
	private List<MonthData> mPointList=new ArrayList<MonthData>();

	private List<MonthData> mActivityList=new ArrayList<MonthData>();

	private List<MonthData> mAdornList=new ArrayList<MonthData>();

	private List<MonthData> mSleepList=new ArrayList<MonthData>();

	/**
	 * The order matters: parseInfo reads result index i as the reply to REQUEST[i]. Reordering or
	 * adding a path must be matched there, and in the size check that compares against
	 * REQUEST.length.
	 */
	private String [] REQUEST={"/month/healthgrade","/month/healthtrend","/month/rest","/month/adorn","/month/activity","/month/posture","/month/sleep"};
			
	
	/**
	 * Inflates layout_month and resolves every view once. The set*Content methods then write
	 * straight into these fields, so each id and cast here must match the layout, or the lookup or
	 * cast fails before the screen can be used.
	 */
	public MonthLayout(MainActivity activity) {
		super(activity);
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_month, null);

		mHealthWidget=(MonthHealthWidget)mView.findViewById(R.id.month_health_widget);
		// The health trend chart gets its line widths. The sleep chart below uses the same widget
		// class, switched to TYPE_SLEEP instead.
		mHealthWidget.setLineWidth(8, 8);
		
		mActivityWidget=(MonthColumnWidget)mView.findViewById(R.id.month_motion_widget);
		// The activity chart draws white columns on the teal background constant. The wear chart
		// uses orange on the shared month background and is put into adorn mode.
		mActivityWidget.setFgColor(Color.WHITE);
		mActivityWidget.setBgColor(COLOR_MOTION_BG);
	
		mRestWidget=(MonthRestWidget)mView.findViewById(R.id.month_rest_widget);
		
		mAdornWidget=(MonthColumnWidget)mView.findViewById(R.id.month_wear_widget);
		mAdornWidget.setFgColor(Define.COLOR_ORANGE);
		mAdornWidget.setBgColor(Define.COLOR_MONTH_BG);
		mAdornWidget.setAdorn(true);
		
		mCurrentMan=(MonthManWidget)mView.findViewById(R.id.month_current_man);
		// The current-month figure and the previous-month figure share the green image, but each
		// has its own second image. setHealthGradeContent later gives each one a percent.
		mCurrentMan.setImg(R.drawable.month_body_green,R.drawable.month_body_red);
		mPrevMan=(MonthManWidget)mView.findViewById(R.id.month_prev_man);
		mPrevMan.setImg(R.drawable.month_body_green,R.drawable.month_body_blue);

		mTxtPoint=(TextView)mView.findViewById(R.id.txt_current_health);
		mTxtPrevPoint=(TextView)mView.findViewById(R.id.txt_prev_health);		
		mTxtYouth=(TextView)mView.findViewById(R.id.txt_health_young);
		mTxtIllness=(TextView)mView.findViewById(R.id.txt_health_redule);
		mTxtChronicIllness=(TextView)mView.findViewById(R.id.txt_health_ease);
		mTxtLevel=(TextView)mView.findViewById(R.id.txt_level);
		
		mTxtWearHour=(TextView)mView.findViewById(R.id.txt_wear_hour);
		mTxtWearMin=(TextView)mView.findViewById(R.id.txt_wear_min);

		mTxtRestStatusStr=(TextView)mView.findViewById(R.id.txt_schedule_summary);
		mTxtRestStatusDiff=(TextView)mView.findViewById(R.id.txt_schedule_percent);
		mTxtScheduleSummary2=(TextView)mView.findViewById(R.id.txt_schedule_summary_2);
		mScheduleStatusLayout=(LinearLayout)mView.findViewById(R.id.txt_schedule_status_layout);
		mImgScheduleTrend=(ImageView)mView.findViewById(R.id.img_schedule_trend);
		mTxtScheduleUnit=(TextView)mView.findViewById(R.id.txt_schedule_unit);
		
		mTxtHeatAverage=(TextView)mView.findViewById(R.id.txt_motion_current);
		mTxtHeatBase=(TextView)mView.findViewById(R.id.txt_motion_suggest);
		mTxtPrevMonthHeat=(TextView)mView.findViewById(R.id.txt_motion_prev);
		mTxtMotionSummary=(TextView)mView.findViewById(R.id.txt_motion_summary);
		mTxtMotionSummary2=(TextView)mView.findViewById(R.id.txt_motion_summary_2);
		mMotionStatusLayout=(LinearLayout)mView.findViewById(R.id.txt_motion_status_layout);
		mTxtMotionPercent=(TextView)mView.findViewById(R.id.txt_motion_percent);
		mImgMotionTrend=(ImageView)mView.findViewById(R.id.img_motion_trend);
		mTxtMotionUnit=(TextView)mView.findViewById(R.id.txt_motion_unit);
		mTxtMotionPrevUnit=(TextView)mView.findViewById(R.id.txt_motion_prev_unit);
		mTxtMotionCurrentUnit=(TextView)mView.findViewById(R.id.txt_motion_current_unit);
		mTxtMotionPrevDesc=(TextView)mView.findViewById(R.id.txt_motion_prev_desc);
		mTxtMotionCurrentDesc=(TextView)mView.findViewById(R.id.txt_motion_current_desc);
		
		mTxtPostureStepPrev=(MonthTextWidget)mView.findViewById(R.id.month_posture_step_prev);
		mTxtPostureRatePrev=(MonthTextWidget)mView.findViewById(R.id.month_posture_rate_prev);
		mTxtPostureFreqPrev=(MonthTextWidget)mView.findViewById(R.id.month_posture_freq_prev);
		mTxtPostureCountPrev=(MonthTextWidget)mView.findViewById(R.id.month_posture_count_prev);

		mTxtPostureStepCur=(MonthTextWidget)mView.findViewById(R.id.month_posture_step_cur);
		mTxtPostureRateCur=(MonthTextWidget)mView.findViewById(R.id.month_posture_rate_cur);
		mTxtPostureFreqCur=(MonthTextWidget)mView.findViewById(R.id.month_posture_freq_cur);
		mTxtPostureCountCur=(MonthTextWidget)mView.findViewById(R.id.month_posture_count_cur);

		mImgPostureStepTrend=(ImageView)mView.findViewById(R.id.img_posture_step_trend);
		mImgPostureRateTrend=(ImageView)mView.findViewById(R.id.img_posture_rate_trend);
		mImgPostureFreqTrend=(ImageView)mView.findViewById(R.id.img_posture_freq_trend);
		mImgPostureCountTrend=(ImageView)mView.findViewById(R.id.img_posture_count_trend);

		mTxtPostureStatus=(TextView)mView.findViewById(R.id.txt_posture_summary);
		mTxtPostureResult=(TextView)mView.findViewById(R.id.txt_posture_result);
		
		mPostureStepDesc=(TextView)mView.findViewById(R.id.txt_posture_step_desc);
		mPostureRateDesc=(TextView)mView.findViewById(R.id.txt_posture_rate_desc);
		mPostureFreqDesc=(TextView)mView.findViewById(R.id.txt_posture_freq_desc);
		mPostureCountDesc=(TextView)mView.findViewById(R.id.txt_posture_count_desc);
		
		mPostureStepUnit=(TextView)mView.findViewById(R.id.txt_posture_step_unit);
		mPostureRateUnit=(TextView)mView.findViewById(R.id.txt_posture_rate_unit);
		mPostureFreqUnit=(TextView)mView.findViewById(R.id.txt_posture_freq_unit);
		mPostureCountUnit=(TextView)mView.findViewById(R.id.txt_posture_count_unit);
		
		mPostureStepVal=(TextView)mView.findViewById(R.id.txt_posture_step_val);
		mPostureRateVal=(TextView)mView.findViewById(R.id.txt_posture_rate_val);
		mPostureFreqVal=(TextView)mView.findViewById(R.id.txt_posture_freq_val);
		mPostureCountVal=(TextView)mView.findViewById(R.id.txt_posture_count_val);
		
		mSleepWidget=(MonthHealthWidget)mView.findViewById(R.id.month_sleep_widget);
		mSleepWidget.setType(MonthHealthWidget.TYPE_SLEEP);
		
		mTxtSleepSummary=(TextView)mView.findViewById(R.id.txt_sleep_summary);
		mTxtSleepChange=(TextView)mView.findViewById(R.id.txt_sleep_change);
		mTxtSleepPrevMin=(TextView)mView.findViewById(R.id.txt_sleep_prev_min);
		mTxtSleepPrevHour=(TextView)mView.findViewById(R.id.txt_sleep_prev_hour);
		mTxtSleepCurMin=(TextView)mView.findViewById(R.id.txt_sleep_current_min);
		mTxtSleepCurHour=(TextView)mView.findViewById(R.id.txt_sleep_current_hour);
		mTxtSleepSuggestMin=(TextView)mView.findViewById(R.id.txt_sleep_suggest_min);
		mTxtSleepCurDesc=(TextView)mView.findViewById(R.id.sleep_current_desc);
		mTxtSleepPrevDesc=(TextView)mView.findViewById(R.id.sleep_prev_desc);
		mTxtSleepCurHourUnit=(TextView)mView.findViewById(R.id.sleep_current_hour_unit);
		mTxtSleepPrevHourUnit=(TextView)mView.findViewById(R.id.sleep_prev_hour_unit);
		mTxtSleepCurMinUnit=(TextView)mView.findViewById(R.id.sleep_current_min_unit);
		mTxtSleepPrevMinUnit=(TextView)mView.findViewById(R.id.sleep_prev_min_unit);
		mTxtSleepSuggestMinUnit=(TextView)mView.findViewById(R.id.sleep_suggest_min_unit);
		mImgSleepTrend=(ImageView)mView.findViewById(R.id.img_sleep_trend);
	}

	
	
	/**
	 * Builds a single batch with one item per REQUEST path. Each item gets the server address
	 * prefix, the headers from mData, and the same code and date parameters. The batch is then
	 * passed as a serializable extra to RunningActivity, which is started for a result under
	 * REQUEST_HTTP_CODE.
	 */
	@Override
	public void show() {

		SendData.RequestData requestdata=new SendData.RequestData();
	
		for(int i=0;i<REQUEST.length;i++){
			SendData.RequestItem item=new SendData.RequestItem();
			item.mUrl=Define.SERVER_ADDR+REQUEST[i];
			mData.setHeader(item);
			item.mParamsMap.put("code", mData.mCurrentCode);
			item.mParamsMap.put("date", mData.mDate);
			requestdata.mList.add(item);
		}

	
		Intent intent=new Intent();
		intent.setClass(mActivity, RunningActivity.class);
		Bundle b=new Bundle();
		b.putSerializable("requestdata", requestdata);
		intent.putExtras(b);
		mActivity.startActivityForResult(intent, MainActivity.REQUEST_HTTP_CODE);
	}

	/**
	 * The result list must hold exactly one reply per request. If its size differs, nothing is
	 * parsed and every view keeps what it showed before.
	 */
	@Override
	public void parseInfo(int requestCode,SendData.ResultData result) {
		if(result.mList.size()!=REQUEST.length)
			return;
		// All sections are of the month of mData.mDate, whose year sets the month lengths.
		int year=Integer.valueOf(mData.mDate.substring(0, 4));
		mHealthWidget.setYear(year);
		mAdornWidget.setYear(year);
		mActivityWidget.setYear(year);
		mSleepWidget.setYear(year);
		
		// Each parse method catches its own exceptions. A malformed or missing section only stops
		// that section's update, and the rest still run in this order.
		parseHealthGrade(result.mList.get(0));
		parseHealthTrend(result.mList.get(1));
		parseSchedule(result.mList.get(2));
		parseAdorn(result.mList.get(3));
		parseMotion(result.mList.get(4));
		parseStep(result.mList.get(5));
		parseSleep(result.mList.get(6));
	}
	
	/**
	 * Reads the grade object for point, youth, illness and chronic illness, plus the top-level
	 * pre_point and protect_level. If any key is missing, the exception skips
	 * setHealthGradeContent, so the fields read before it hold new values while the views keep
	 * their old text.
	 */
	private void parseHealthGrade(String content){
		try {
			JSONObject obj=new JSONObject(content);
			JSONObject gradeObj = obj.getJSONObject("grade");
			mPoint=gradeObj.getInt("point");
			mYouth=gradeObj.getDouble("youth");
			mIllness=gradeObj.getInt("illness");
			mChronicIllness=gradeObj.getInt("chronic_illness");
			mPrevPoint=obj.getInt("pre_point");
			mLevel=obj.getString("protect_level");
			
			setHealthGradeContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the grade fields into their text views. It also passes the current and previous
	 * points to the two figure widgets as their percent.
	 */
	private void setHealthGradeContent(){
		mTxtPoint.setText(String.valueOf(mPoint));
		mTxtYouth.setText(String.valueOf(mYouth));
		mTxtIllness.setText(String.valueOf(mIllness));
		mTxtChronicIllness.setText(String.valueOf(mChronicIllness));
		mTxtPrevPoint.setText(String.valueOf(mPrevPoint));
		mTxtLevel.setText(mLevel);
		mCurrentMan.setPercent(mPoint);
		mPrevMan.setPercent(mPrevPoint);
	}
	
	
	/**
	 * The list is cleared first, so a failed parse leaves it empty or partly filled, while the
	 * chart keeps its last list because setHealthTrendContent is skipped. Entries are sorted by
	 * day of month only, which adjustList needs because it looks for gaps between neighbouring
	 * days.
	 */
	private void parseHealthTrend(String content){
		mPointList.clear();
		try {
			JSONObject obj=new JSONObject(content);
			JSONObject trendObj = obj.getJSONObject("health_trend");
			mAvgWear=trendObj.getDouble("adorn_average");
			
			JSONArray array=obj.getJSONArray("point");
			for(int i=0;i<array.length();i++){
				JSONObject day = array.getJSONObject(i);
				// The second value is fixed at -1, because this chart has a single series.
				MonthData data=new MonthData(day.getInt("point"),-1,day.getInt("day"),day.getInt("month"));
				mPointList.add(data);						
			}
			ComparatorPoint comparator=new ComparatorPoint();
			Collections.sort(mPointList, comparator);

			adjustList(mPointList,-1);

			setHealthTrendContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * mAvgWear is treated as minutes. Casting truncates before the split, so 135.7 becomes 135,
	 * shown as 2 hours and 15 minutes.
	 */
	private void setHealthTrendContent(){
		mHealthWidget.setList(mPointList);
		int min=(int)mAvgWear;
		mTxtWearHour.setText(String.valueOf(min/60));
		mTxtWearMin.setText(String.valueOf(min%60));
	}
		
	/**
	 * Reads the regularity text and signed change from pre_month_rest, then one RestData per rest
	 * entry. Unlike the day charts, this list gets no gap filling.
	 */
	private void parseSchedule(String content){
		mRestList.clear();
		try {
			JSONObject obj=new JSONObject(content);
			JSONObject restObj = obj.getJSONObject("pre_month_rest");
			mRestStatusStr=restObj.getString("workrest_regularity_result");
			mRestStatusDiff=restObj.getDouble("workrest_regularity");
			
			JSONArray array=obj.getJSONArray("rest");
			for(int i=0;i<array.length();i++){
				JSONObject day = array.getJSONObject(i);
				RestData data=new RestData(day.getInt("start_time"),day.getInt("end_time"),day.getInt("day"),day.getInt("month"),day.getInt("type"));
				mRestList.add(data);						
		
				// The list is re-sorted by start time after every add, so it is ordered by mStart
				// when the loop ends. If the array is empty, no sort runs and the widget gets an
				// empty list.
				ComparatorRest comparator=new ComparatorRest();
				Collections.sort(mRestList, comparator);			
			}		
			setScheduleContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The sign of the regularity change picks the display. A change of exactly 0 hides the number
	 * row and shows the second summary instead. A nonzero change shows its absolute value with an
	 * arrow: -3.5 is shown as 3.5 in green with the down arrow, and +3.5 in orange with the up
	 * arrow.
	 */
	private void setScheduleContent(){
		mRestWidget.setList(mRestList);
		mTxtRestStatusStr.setText(mRestStatusStr);
		if(mRestStatusDiff==0){
			mScheduleStatusLayout.setVisibility(View.GONE);
			mTxtScheduleSummary2.setVisibility(View.VISIBLE);
		}
		else
		{
			mScheduleStatusLayout.setVisibility(View.VISIBLE);
			mTxtScheduleSummary2.setVisibility(View.GONE);
			if(mRestStatusDiff>0){
				mTxtRestStatusDiff.setText(String.valueOf(mRestStatusDiff));
				mTxtRestStatusDiff.setTextColor(Define.COLOR_ORANGE);
				mTxtScheduleUnit.setTextColor(Define.COLOR_ORANGE);
				mImgScheduleTrend.setImageResource(R.drawable.month_up);
			}
			else{
				mTxtRestStatusDiff.setText(String.valueOf(0-mRestStatusDiff));
				mTxtRestStatusDiff.setTextColor(Define.COLOR_GREEN);
				mTxtScheduleUnit.setTextColor(Define.COLOR_GREEN);
				mImgScheduleTrend.setImageResource(R.drawable.month_down);
			}

		}
	}
	
	/**
	 * Builds one wear entry per day, scaled to a share of the day. The entries keep server order,
	 * since no sort runs before adjustList compares neighbouring days.
	 */
	private void parseAdorn(String content){
		mAdornList.clear();		
		try {
			JSONObject obj=new JSONObject(content);

			JSONArray array=obj.getJSONArray("day_adorn");
			for(int i=0;i<array.length();i++){
				JSONObject day = array.getJSONObject(i);

				int month = day.getInt("month");
				int d = day.getInt("day");
				int adorn = day.getInt("adorn");
		
				// Integer math truncates: 600 minutes gives 60000/1440 = 41. A day worn for more
				// than 1440 minutes would give a value above 100, since no cap is applied here.
				MonthData item=new MonthData(adorn*100/MAX_SLEEP,-1,d,month);
				mAdornList.add(item);
				
			}			
			
			adjustList(mAdornList,-1);
		
			setAdornContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hands the wear list to its column chart.
	 */
	private void setAdornContent(){
		mAdornWidget.setList(mAdornList);
	}
	
	
	
	
	/**
	 * The day count, previous-month heat and month summary are all read before the day loop. A
	 * missing key in any of them skips the whole section, including the chart.
	 */
	private void parseMotion(String content){
		mActivityList.clear();
		try {
			JSONObject obj=new JSONObject(content);

			JSONArray array=obj.getJSONArray("day_activity");
			mMotionDayCount=obj.getInt("day_count");
			mPrevMonthHeat=obj.getDouble("pre_month_heat");

			JSONObject allObj=obj.getJSONObject("month_activity");
			mHeatAverage=allObj.getDouble("heat_average");
			mActiveRegularity=allObj.getDouble("active_regularity");
			mActiveRegularityResult=allObj.getString("active_regularity_result");
			
			for(int i=0;i<array.length();i++){
				JSONObject day = array.getJSONObject(i);
				int d = day.getInt("day");
				int month = day.getInt("month");
				// Scaling comes before the cap: 2000 heat gives 50, and 5000 gives 125, which is
				// cut to 100 so columns never exceed full height.
				int heat = day.getInt("heat")*100/MAX_HEAT;
				if(heat>100)
					heat=100;
				MonthData item=new MonthData(heat,-1,d,month);
				mActivityList.add(item);
			}			
			
			adjustList(mActivityList,-1);
			setMotionContent();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * setCount passes the day count to the chart before the list. It stays 30 if the activity
	 * section never parsed. Heat values are truncated to whole numbers for display.
	 */
	private void setMotionContent(){
		mActivityWidget.setCount(mMotionDayCount);
		mActivityWidget.setList(mActivityList);
		mTxtHeatAverage.setText(String.valueOf((int)mHeatAverage));
		mTxtHeatBase.setText(String.valueOf((int)mHeatBase));
		mTxtPrevMonthHeat.setText(String.valueOf((int)mPrevMonthHeat));
		// Current and previous heat are each compared against mHeatBase, which starts at 1800. A
		// value equal to the base counts as orange.
		if(mHeatAverage>=mHeatBase){
			mTxtHeatAverage.setTextColor(Define.COLOR_ORANGE);
			mTxtMotionCurrentDesc.setTextColor(Define.COLOR_ORANGE);
			mTxtMotionCurrentUnit.setTextColor(Define.COLOR_ORANGE);
		}
		else
		{
			mTxtHeatAverage.setTextColor(Define.COLOR_GREEN);
			mTxtMotionCurrentDesc.setTextColor(Define.COLOR_GREEN);
			mTxtMotionCurrentUnit.setTextColor(Define.COLOR_GREEN);
		}
		if(mPrevMonthHeat >= mHeatBase){
			mTxtPrevMonthHeat.setTextColor(Define.COLOR_ORANGE);
			mTxtMotionPrevDesc.setTextColor(Define.COLOR_ORANGE);
			mTxtMotionPrevUnit.setTextColor(Define.COLOR_ORANGE);
		}
		else
		{
			mTxtPrevMonthHeat.setTextColor(Define.COLOR_GREEN);
			mTxtMotionPrevDesc.setTextColor(Define.COLOR_GREEN);
			mTxtMotionPrevUnit.setTextColor(Define.COLOR_GREEN);
		}
		mTxtMotionSummary.setText(mActiveRegularityResult);
		// The same sign rule as the schedule section applies here. Zero shows the second summary,
		// positive shows orange with the up arrow, and negative shows its negated value in green
		// with the down arrow.
		if(mActiveRegularity==0){
			mMotionStatusLayout.setVisibility(View.GONE);
			mTxtMotionSummary2.setVisibility(View.VISIBLE);
		}
		else
		{
			mMotionStatusLayout.setVisibility(View.VISIBLE);
			mTxtMotionSummary2.setVisibility(View.GONE);
			if(mActiveRegularity>0){
				mTxtMotionPercent.setText(String.valueOf(mActiveRegularity));
				mTxtMotionPercent.setTextColor(Define.COLOR_ORANGE);
				mTxtMotionUnit.setTextColor(Define.COLOR_ORANGE);
				mImgMotionTrend.setImageResource(R.drawable.month_up);
			}
			else{
				mTxtMotionPercent.setText(String.valueOf(0-mActiveRegularity));
				mTxtMotionPercent.setTextColor(Define.COLOR_GREEN);
				mTxtMotionUnit.setTextColor(Define.COLOR_GREEN);
				mImgMotionTrend.setImageResource(R.drawable.month_down);
			}			
		}
	}
	
	
	
	
	/**
	 * Reads current and previous-month length, speed, frequency and count, then the max and min
	 * standards. All are required except posture_result.
	 */
	private void parseStep(String content){
		try {
			JSONObject obj=new JSONObject(content);
			
			JSONObject objCur = obj.getJSONObject("month_posture");
			mPostureStepCur=objCur.getDouble("step_length");
			mPostureRateCur=objCur.getDouble("step_speed");
			mPostureFreqCur=objCur.getDouble("step_frequency");
			mPostureCountCur=objCur.getDouble("step_count");
			mPostureStatus=objCur.getString("step_length_abnormal_result");
			
			JSONObject objPrev = obj.getJSONObject("pre_month_posture");			
			mPostureStepPrev=objPrev.getDouble("step_length");
			mPostureRatePrev=objPrev.getDouble("step_speed");
			mPostureFreqPrev=objPrev.getDouble("step_frequency");
			mPostureCountPrev=objPrev.getDouble("step_count");

			// When posture_result is absent, mPostureResult keeps its earlier value, which is null
			// before any section has set it. setStepContent then shows its fixed default text.
			if(obj.has("posture_result"))
				mPostureResult=obj.getString("posture_result");
			
			
			JSONObject objStandard = obj.getJSONObject("standard");
			mMaxLength=objStandard.getDouble("max_step_length");
			mMaxSpeed=objStandard.getDouble("max_step_speed");
			mMaxFreq=objStandard.getDouble("max_step_frequency");
			mMaxCount=objStandard.getInt("max_step_count");
			
			mMinLength=objStandard.getDouble("min_step_length");
			mMinSpeed=objStandard.getDouble("min_step_speed");
			mMinFreq=objStandard.getDouble("min_step_frequency");
			mMinCount=objStandard.getInt("min_step_count");

		
			setStepContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns val as a percent of max, capped at 100. For example, 0.6 against 0.8 gives 75. A max
	 * of zero or less returns 100. A negative val gives a negative percent, because there is no
	 * lower clamp.
	 */
	private int getPercent(double val,double max,double min){
		int percent=100;
		if(max>0){
			percent=(int)(val*100/max);
			if(percent>100)
				percent=100;
		}
		return percent;
	}

	/**
	 * Each of the four measures gets a current and a previous bar, both scaled against the same
	 * maximum. A text showing the difference between the two months, and a color and arrow chosen
	 * by which month is larger.
	 */
	private void setStepContent(){
		mTxtPostureStatus.setText(mPostureStatus);
		// A null or empty result falls back to the fixed default text.
		if(mPostureResult==null||mPostureResult.equals(""))
			mTxtPostureResult.setText("体态正常");
		else
			mTxtPostureResult.setText(mPostureResult);
		
		mTxtPostureStepCur.setKey("本月");
		mTxtPostureStepCur.setValue(String.valueOf(mPostureStepCur), getPercent(mPostureStepCur,mMaxLength,mMinLength));

		mTxtPostureRateCur.setKey("本月");
		mTxtPostureRateCur.setValue(String.valueOf(mPostureRateCur), getPercent(mPostureRateCur,mMaxSpeed,mMinSpeed));

		mTxtPostureFreqCur.setKey("本月");
		mTxtPostureFreqCur.setValue(String.valueOf(mPostureFreqCur), getPercent(mPostureFreqCur,mMaxFreq,mMinFreq));

		mTxtPostureCountCur.setKey("本月");
		mTxtPostureCountCur.setValue(String.valueOf(mPostureCountCur), getPercent(mPostureCountCur,mMaxCount,mMinCount));
		
		mTxtPostureStepPrev.setKey("上月");
		mTxtPostureStepPrev.setValue(String.valueOf(mPostureStepPrev), getPercent(mPostureStepPrev,mMaxLength,mMinLength));
		
		mTxtPostureRatePrev.setKey("上月");
		mTxtPostureRatePrev.setValue(String.valueOf(mPostureRatePrev), getPercent(mPostureRatePrev,mMaxSpeed,mMinSpeed));
		
		mTxtPostureFreqPrev.setKey("上月");
		mTxtPostureFreqPrev.setValue(String.valueOf(mPostureFreqPrev), getPercent(mPostureFreqPrev,mMaxFreq,mMinFreq));
		
		mTxtPostureCountPrev.setKey("上月");
		mTxtPostureCountPrev.setValue(String.valueOf(mPostureCountPrev), getPercent(mPostureCountPrev,mMaxCount,mMinCount));

		// Always shows the absolute difference to two decimals. For example, current 0.62 and
		// previous 0.65 both give "0.03".
		if(mPostureStepCur>=mPostureStepPrev)
			mPostureStepVal.setText(String.format("%.2f", mPostureStepCur-mPostureStepPrev));
		else
			mPostureStepVal.setText(String.format("%.2f", mPostureStepPrev-mPostureStepCur));
		
		if(mPostureRateCur>=mPostureRatePrev)
			mPostureRateVal.setText(String.format("%.2f", mPostureRateCur-mPostureRatePrev));
		else
			mPostureRateVal.setText(String.format("%.2f", mPostureRatePrev-mPostureRateCur));
		
		if(mPostureFreqCur>=mPostureFreqPrev)
			mPostureFreqVal.setText(String.format("%.2f", mPostureFreqCur-mPostureFreqPrev));
		else
			mPostureFreqVal.setText(String.format("%.2f", mPostureFreqPrev-mPostureFreqCur));
		
		if(mPostureCountCur>=mPostureCountPrev)
			mPostureCountVal.setText(String.format("%.2f", mPostureCountCur-mPostureCountPrev));
		else
			mPostureCountVal.setText(String.format("%.2f", mPostureCountPrev-mPostureCountCur));

		// The comparison is strict, so equal months take the green, down-arrow branch. This
		// matches the difference text of "0.00".
		if(mPostureStepCur>mPostureStepPrev){
			mTxtPostureStepCur.setColor(Define.COLOR_ORANGE);
			mTxtPostureStepPrev.setColor(Define.COLOR_ORANGE);
			mImgPostureStepTrend.setImageResource(R.drawable.month_up);
			mPostureStepUnit.setTextColor(Define.COLOR_ORANGE);
			mPostureStepDesc.setTextColor(Define.COLOR_ORANGE);
			mPostureStepVal.setTextColor(Define.COLOR_ORANGE);
		}
		else{
			mTxtPostureStepCur.setColor(Define.COLOR_GREEN);
			mTxtPostureStepPrev.setColor(Define.COLOR_GREEN);
			mImgPostureStepTrend.setImageResource(R.drawable.month_down);	
			mPostureStepUnit.setTextColor(Define.COLOR_GREEN);
			mPostureStepDesc.setTextColor(Define.COLOR_GREEN);
			mPostureStepVal.setTextColor(Define.COLOR_GREEN);
		}
		
		if(mPostureRateCur>mPostureRatePrev){
			mTxtPostureRateCur.setColor(Define.COLOR_ORANGE);
			mTxtPostureRatePrev.setColor(Define.COLOR_ORANGE);
			mImgPostureRateTrend.setImageResource(R.drawable.month_up);
			mPostureRateUnit.setTextColor(Define.COLOR_ORANGE);
			mPostureRateDesc.setTextColor(Define.COLOR_ORANGE);
			mPostureRateVal.setTextColor(Define.COLOR_ORANGE);
		}
		else{
			mTxtPostureRateCur.setColor(Define.COLOR_GREEN);
			mTxtPostureRatePrev.setColor(Define.COLOR_GREEN);
			mImgPostureRateTrend.setImageResource(R.drawable.month_down);
			mPostureRateUnit.setTextColor(Define.COLOR_GREEN);
			mPostureRateDesc.setTextColor(Define.COLOR_GREEN);
			mPostureRateVal.setTextColor(Define.COLOR_GREEN);
		}
		
		if(mPostureFreqCur>mPostureFreqPrev){
			mTxtPostureFreqCur.setColor(Define.COLOR_ORANGE);
			mTxtPostureFreqPrev.setColor(Define.COLOR_ORANGE);
			mImgPostureFreqTrend.setImageResource(R.drawable.month_up);
			mPostureFreqUnit.setTextColor(Define.COLOR_ORANGE);
			mPostureFreqDesc.setTextColor(Define.COLOR_ORANGE);
			mPostureFreqVal.setTextColor(Define.COLOR_ORANGE);			
		}
		else{
			mTxtPostureFreqCur.setColor(Define.COLOR_GREEN);
			mTxtPostureFreqPrev.setColor(Define.COLOR_GREEN);
			mImgPostureFreqTrend.setImageResource(R.drawable.month_down);
			mPostureFreqUnit.setTextColor(Define.COLOR_GREEN);
			mPostureFreqDesc.setTextColor(Define.COLOR_GREEN);
			mPostureFreqVal.setTextColor(Define.COLOR_GREEN);
		}
		
		if(mPostureCountCur>mPostureCountPrev){
			mTxtPostureCountCur.setColor(Define.COLOR_ORANGE);
			mTxtPostureCountPrev.setColor(Define.COLOR_ORANGE);
			mImgPostureCountTrend.setImageResource(R.drawable.month_up);
			mPostureCountUnit.setTextColor(Define.COLOR_ORANGE);
			mPostureCountDesc.setTextColor(Define.COLOR_ORANGE);
			mPostureCountVal.setTextColor(Define.COLOR_ORANGE);
		}
		else{
			mTxtPostureCountCur.setColor(Define.COLOR_GREEN);
			mTxtPostureCountPrev.setColor(Define.COLOR_GREEN);
			mImgPostureCountTrend.setImageResource(R.drawable.month_down);
			mPostureCountUnit.setTextColor(Define.COLOR_GREEN);
			mPostureCountDesc.setTextColor(Define.COLOR_GREEN);
			mPostureCountVal.setTextColor(Define.COLOR_GREEN);
		}
	}

	/**
	 * Daily total and valid sleep are both scaled to a share of the day. For example, 480 total
	 * minutes gives 48000/1440 = 33, and 420 valid minutes gives 29. The month summary and
	 * previous-month value are read after the loop.
	 */
	private void parseSleep(String content){
		mSleepList.clear();		
		try {
			JSONObject obj=new JSONObject(content);

			JSONArray array=obj.getJSONArray("day_sleep");
			for(int i=0;i<array.length();i++){
				JSONObject day = array.getJSONObject(i);

				int month = day.getInt("month");
				int d = day.getInt("day");
				int total_sleep = day.getInt("total_sleep");
				int valid_sleep = day.getInt("valid_sleep");
		
				MonthData item=new MonthData(total_sleep*100/MAX_SLEEP,valid_sleep*100/MAX_SLEEP,d,month);
				mSleepList.add(item);
				
			}			
			
			JSONObject objCur = obj.getJSONObject("month_sleep");
			mSleepValidAverage=objCur.getDouble("sleep_valid_average");
			mSleepRegularity=objCur.getDouble("sleep_regularity");
			mSleepRegularityResult=objCur.getString("sleep_regularity_result");			
			
			mPrevMonthSleep=obj.getDouble("pre_month_sleep");

			// val2 0 gives filled-in sleep days a second value of 0, where the other lists use -1.
			adjustList(mSleepList,0);
		
			setSleepContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Colors, arrow and hour/minute text all come from the valid-sleep average and the
	 * previous-month value. The current and previous colors are each chosen by comparing against
	 * mSleepRegularity. Strict comparisons send equal values to green.
	 */
	private void setSleepContent(){
		mSleepWidget.setList(mSleepList);
		if(mSleepValidAverage>mSleepRegularity){
			mTxtSleepCurMinUnit.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepCurHourUnit.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepCurMin.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepCurHour.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepCurDesc.setTextColor(Define.COLOR_ORANGE);
		}
		else
		{
			mTxtSleepCurMinUnit.setTextColor(Define.COLOR_GREEN);
			mTxtSleepCurHourUnit.setTextColor(Define.COLOR_GREEN);
			mTxtSleepCurMin.setTextColor(Define.COLOR_GREEN);
			mTxtSleepCurHour.setTextColor(Define.COLOR_GREEN);
			mTxtSleepCurDesc.setTextColor(Define.COLOR_GREEN);
		}
		if(mPrevMonthSleep>mSleepRegularity){
			mTxtSleepPrevMinUnit.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepPrevHourUnit.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepPrevMin.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepPrevHour.setTextColor(Define.COLOR_ORANGE);
			mTxtSleepPrevDesc.setTextColor(Define.COLOR_ORANGE);			
		}
		else{
			mTxtSleepPrevMinUnit.setTextColor(Define.COLOR_GREEN);
			mTxtSleepPrevHourUnit.setTextColor(Define.COLOR_GREEN);
			mTxtSleepPrevMin.setTextColor(Define.COLOR_GREEN);
			mTxtSleepPrevHour.setTextColor(Define.COLOR_GREEN);
			mTxtSleepPrevDesc.setTextColor(Define.COLOR_GREEN);
		}
		

		// The arrow and change color compare this month with the previous month. Equal values show
		// the down arrow.
		if(mSleepValidAverage>mPrevMonthSleep){
			mImgSleepTrend.setImageResource(R.drawable.month_up);
			mTxtSleepChange.setTextColor(Define.COLOR_ORANGE);			
		}
		else{
			mImgSleepTrend.setImageResource(R.drawable.month_down);
			mTxtSleepChange.setTextColor(Define.COLOR_GREEN);
		}
		
		// Values are minutes: 450.8 truncates to 450, shown as 7 hours and 30 minutes. When the
		// minutes come to 0, as with 420, the minute number and its unit are hidden, leaving the
		// hours alone.
		int hour=getHour(mSleepValidAverage);
		int min=getMin(mSleepValidAverage);
		mTxtSleepCurHour.setText(String.valueOf(hour));
		if(min==0)
		{
			mTxtSleepCurMin.setVisibility(View.GONE);
			mTxtSleepCurMinUnit.setVisibility(View.GONE);
		}
		else
		{
			mTxtSleepCurMin.setVisibility(View.VISIBLE);
			mTxtSleepCurMin.setText(String.valueOf(min));
			mTxtSleepCurMinUnit.setVisibility(View.VISIBLE);
		}
		
		hour=getHour(mPrevMonthSleep);
		min=getMin(mPrevMonthSleep);
		mTxtSleepPrevHour.setText(String.valueOf(hour));
		if(min==0)
		{
			mTxtSleepPrevMin.setVisibility(View.GONE);
			mTxtSleepPrevMinUnit.setVisibility(View.GONE);
		}
		else
		{
			mTxtSleepPrevMin.setVisibility(View.VISIBLE);
			mTxtSleepPrevMin.setText(String.valueOf(min));
			mTxtSleepPrevMinUnit.setVisibility(View.VISIBLE);
		}
		
		// The suggestion minute and its unit are hidden every time this runs.
		mTxtSleepSuggestMin.setVisibility(View.GONE);
		mTxtSleepSuggestMinUnit.setVisibility(View.GONE);
		// The change text is built from the absolute difference. getTimeDesc drops the sign, and
		// the arrow set above carries the direction.
		mTxtSleepChange.setText(getTimeDesc(mSleepValidAverage-mPrevMonthSleep));
		if(mSleepRegularityResult!=null){
			// The literal "0.00" is replaced by a fixed sentence, and any other text is shown as
			// it is. A null result clears the summary.
			if(mSleepRegularityResult.equals("0.00"))
				mTxtSleepSummary.setText("睡眠规律性基本保持不变");
			else
				mTxtSleepSummary.setText(mSleepRegularityResult);
		}
		else
		{
			mTxtSleepSummary.setText("");
		}
	}
	
	/**
	 * Truncates to whole minutes, takes the absolute value, and appends only the nonzero parts.
	 * For example, -95 gives 95, shown as 1 hour and 35 minutes. A value under one minute in size
	 * gives an empty string.
	 */
	private CharSequence getTimeDesc(double d)
	{
		String str="";
		int val=(int)d;
		if(val<0)
			val=0-val;
		int hour=val/60;
		int min=val%60;
		if(hour!=0)
			str+=hour+"小时";
		if(min!=0)
			str+=min+"分钟";
		return str;
	}
	/**
	 * Whole hours of a minute value after truncation. Java division rounds toward zero, so -95
	 * gives -1.
	 */
	private int getHour(double d)
	{
		int val=(int)d;
		return val/60;
	}
	
	/**
	 * The minutes left over after whole hours. Because the sign is kept, -95 gives -35.
	 */
	private int getMin(double d)
	{
		int val=(int)d;
		return val%60;
	}
	
	
	// Inserts placeholder entries for days missing between consecutive entries.
	private void adjustList(List<MonthData> list,int val2){
		for(int i=1;i<list.size();i++){
			if(list.get(i).mDay-list.get(i-1).mDay>1)
			{
				// The placeholder takes the earlier entry's month and a value of 0. Its second
				// value is set to val2: -1 for single-series lists, 0 for sleep.
				MonthData item=new MonthData(0,val2,list.get(i-1).mDay+1,list.get(i-1).mMonth);
				// Inserting shifts later indices. The recursive call rescans from the start and
				// the break ends this loop, so each pass handles one gap. Recursion depth grows by
				// one per missing day.
				list.add(i, item);
				adjustList(list,val2);
				break;
			}
		}
	}
	/**
	 * One chart point: a primary value, an optional second value, and the day and month it belongs
	 * to. The parse methods build the values as 0–100 shares, and filled-in gaps carry 0.
	 */
	public static class MonthData{
		int mVal=-1;
		int mVal2=-1;
		int mDay=0;
		int mMonth=0;
		
		public MonthData(int val,int val2,int day,int month){
			mVal=val;
			mVal2=val2;
			mDay=day;
			mMonth=month;
		}
	}
	
	/**
	 * One rest interval from the schedule section, with the start and end times exactly as the
	 * server sent them, its day, month and type. ComparatorRest orders these by mStart.
	 */
	public static class RestData{
		int mStart=0;
		int mDay=0;
		int mMonth=0;
		int mEnd=0;
		int mType=0;
		
		public RestData(int starttime,int endtime,int day,int month,int type){
			mStart=starttime;
			mEnd=endtime;
			mDay=day;
			mMonth=month;
			mType=type;
		}
	}
	
	/**
	 * Orders MonthData ascending by day of month alone, so entries from different months with the
	 * same day compare as equal. The subtraction cannot overflow at day-of-month sizes.
	 */
	public class ComparatorPoint implements Comparator<Object>{
		@Override
		public int compare(Object arg0, Object arg1) {
			MonthData item0 = (MonthData) arg0;
			MonthData item1 = (MonthData) arg1;

			return item0.mDay-item1.mDay;
		}			
	}
	
	/**
	 * Orders RestData ascending by start time, using the start values as the server sent them.
	 */
	public class ComparatorRest implements Comparator<Object>{
		@Override
		public int compare(Object arg0, Object arg1) {
			RestData item0 = (RestData) arg0;
			RestData item1 = (RestData) arg1;

			return item0.mStart-item1.mStart;
		}			
	}
	
	/**
	 * Charts resolved in the constructor. Each set*Content method hands its list to one of these.
	 */
	private MonthHealthWidget mHealthWidget=null;
	private MonthColumnWidget mActivityWidget=null;

	private MonthColumnWidget mAdornWidget=null;
	
	private MonthHealthWidget mSleepWidget=null;
	
	private MonthRestWidget mRestWidget=null;
	
		
	
	/**
	 * Health grade values from the grade section. The two points also drive the current and
	 * previous figure widgets.
	 */
	private int mPoint=0;
	private int mPrevPoint=0;
	private TextView mTxtPoint=null;
	private TextView mTxtPrevPoint=null;
	
	private double mYouth=0;
	private TextView mTxtYouth=null;
	
	
	private int mIllness=0;
	private TextView mTxtIllness=null;
	private int mChronicIllness=0;
	private TextView mTxtChronicIllness=null;
	
	private String mLevel=null;
	private TextView mTxtLevel=null;
	
	
	private MonthManWidget mCurrentMan=null;
	private MonthManWidget mPrevMan=null;
	
	
	private TextView mTxtWearHour=null;
	private TextView mTxtWearMin=null;


	/**
	 * The regularity change from the schedule section. Its sign picks between the hidden row, the
	 * orange up arrow and the green down arrow in setScheduleContent.
	 */
	private String mRestStatusStr=null;
	private double mRestStatusDiff=0;	
	private TextView mTxtRestStatusStr=null;
	private TextView mTxtRestStatusDiff=null;
	private ImageView mImgScheduleTrend=null;
	private TextView mTxtScheduleSummary2=null;	
	private TextView mTxtScheduleUnit=null;
	private LinearLayout mScheduleStatusLayout=null;
	

	/**
	 * The default day count used if the activity section has not parsed.
	 */
	private int mMotionDayCount=30;
	private double mHeatAverage=0;
	/**
	 * The baseline heat that colors current and previous heat orange or green. It starts at 1800,
	 * and parseMotion does not read it from the response.
	 */
	private double mHeatBase=1800;
	private double mPrevMonthHeat=0;
	private TextView mTxtHeatAverage=null;
	private TextView mTxtHeatBase=null;
	private TextView mTxtPrevMonthHeat=null;	
	private TextView mTxtMotionSummary=null;
	private TextView mTxtMotionSummary2=null;
	/**
	 * The signed activity regularity change. Zero hides mMotionStatusLayout and shows the second
	 * summary.
	 */
	private double mActiveRegularity=0;
	private String mActiveRegularityResult=null;
	private LinearLayout mMotionStatusLayout=null;
	private TextView mTxtMotionPercent=null;
	private ImageView mImgMotionTrend=null;
	private TextView mTxtMotionUnit=null;
	private TextView mTxtMotionPrevUnit=null;
	private TextView mTxtMotionPrevDesc=null;
	private TextView mTxtMotionCurrentUnit=null;
	private TextView mTxtMotionCurrentDesc=null;
	
	
	private double mPostureStepPrev=0;
	private String mPostureStatus=null;
	private String mPostureResult=null;
	private double mPostureStepCur=0;
	/**
	 * Maximum standards used as the 100% point in getPercent. The count bounds are read as ints.
	 */
	private double mMaxLength=0;
	private double mMaxSpeed=0;
	private double mMaxFreq=0;
	private int mMaxCount=0;
	/**
	 * Minimum standards, read from the same standard object and passed to getPercent alongside the
	 * maxima.
	 */
	private double mMinLength=0;
	private double mMinSpeed=0;
	private double mMinFreq=0;
	private int mMinCount=0;
	private double mPostureRateCur=0;
	private double mPostureRatePrev=0;
	private double mPostureFreqCur=0;
	private double mPostureFreqPrev=0;
	private double mPostureCountCur=0;
	private double mPostureCountPrev=0;

	private MonthTextWidget mTxtPostureStepPrev=null;
	private MonthTextWidget mTxtPostureRatePrev=null;
	private MonthTextWidget mTxtPostureFreqPrev=null;
	private MonthTextWidget mTxtPostureCountPrev=null;

	private MonthTextWidget mTxtPostureStepCur=null;
	private MonthTextWidget mTxtPostureRateCur=null;
	private MonthTextWidget mTxtPostureFreqCur=null;
	private MonthTextWidget mTxtPostureCountCur=null;	
	
	private ImageView mImgPostureStepTrend=null;
	private ImageView mImgPostureRateTrend=null;
	private ImageView mImgPostureFreqTrend=null;
	private ImageView mImgPostureCountTrend=null;
	
	private TextView mTxtPostureStatus=null;
	private TextView mTxtPostureResult=null;
	

	private TextView mPostureStepDesc=null;
	private TextView mPostureRateDesc=null;
	private TextView mPostureFreqDesc=null;
	private TextView mPostureCountDesc=null;
	
	private TextView mPostureStepUnit=null;
	private TextView mPostureRateUnit=null;
	private TextView mPostureFreqUnit=null;
	private TextView mPostureCountUnit=null;
	
	private TextView mPostureStepVal=null;
	private TextView mPostureRateVal=null;
	private TextView mPostureFreqVal=null;
	private TextView mPostureCountVal=null;
	
	/**
	 * Sleep minutes and the month's regularity values. mSleepValidAverage and mPrevMonthSleep are
	 * split into hours and minutes for display.
	 */
	private double mSleepValidAverage=0;
	private double mSleepRegularity=0;
	private String mSleepRegularityResult=null;

	private double mPrevMonthSleep=0;

	private ImageView mImgSleepTrend=null;
	private TextView mTxtSleepPrevMinUnit=null;
	private TextView mTxtSleepCurMinUnit=null;
	private TextView mTxtSleepSuggestMinUnit=null;
	private TextView mTxtSleepPrevHourUnit=null;
	private TextView mTxtSleepCurHourUnit=null;
	private TextView mTxtSleepPrevDesc=null;
	private TextView mTxtSleepCurDesc=null;

	
	/**
	 * Sleep number views. The minute views are hidden whenever their minute part is 0, and the
	 * suggestion view is always hidden.
	 */
	private TextView mTxtSleepSuggestMin=null;	
	private TextView mTxtSleepCurHour=null;
	private TextView mTxtSleepCurMin=null;
	private TextView mTxtSleepPrevHour=null;
	private TextView mTxtSleepPrevMin=null;
	private TextView mTxtSleepChange=null;
	private TextView mTxtSleepSummary=null;
}
