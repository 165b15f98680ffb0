/*
 * Shows one day's sleep: it requests /day/sleep and parses the totals and the per-stage intervals.
 * It then fills a percentage ring, hour and minute text, start and wake times, and the stage
 * chart. parseInfo stores the values in fields and hands the interval list to the chart, then
 * setContent renders them. The chart keeps a reference to that same list, which each reply clears
 * and refills.
 */
package com.norrotra.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norrotra.app.SendData.ResultData;

public class SleepLayout extends BaseLayout
{
	private static final String TAG = "SleepLayout";
	private CircleWidget mCircle = null;
	private SleepChartWidget mChart = null;
	
	/**
	 * The start and wake times are epoch seconds, and sleep_time is in minutes. valid_sleep over
	 * sleep_time gives the efficiency percentage.
	 */
	private int mValidSleep = 0;
	private int mWakeUpTime = 0;
	private int mSleepStartTime = 0;
	private int mSleepTime = 0;
	private TextView mTxtHour = null;
	private TextView mTxtMin = null;
	private TextView mTxtStart = null;
	private TextView mTxtEnd = null;
	private double mPercent = 0;
	private ArrayList<SleepData> mList = new ArrayList<SleepLayout.SleepData>();
	
	private static final boolean mDebug = false;

	public SleepLayout(MainActivity activity)
	{
		super(activity);

		// 首先加载这个layout
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mView = inflater.inflate(R.layout.layout_sleep, null);
		// 添加上圆圈
		mCircle = (CircleWidget) mView.findViewById(R.id.sleep_percent);
		mCircle.setParams(R.drawable.sleep_circle, -1, 0, 360);
		mCircle.setMargin(40, 4, 11);
		mCircle.setFontPercent(20);
		// 添加上睡眠质量图
		mChart = (SleepChartWidget) mView.findViewById(R.id.chart_quality);
		mTxtHour = (TextView) mView.findViewById(R.id.txt_sleep_hour);
		mTxtMin = (TextView) mView.findViewById(R.id.txt_sleep_min);
		// 这个是睡眠的开始时间和结束时间
		mTxtStart = (TextView) mView.findViewById(R.id.txt_sleep_start);
		mTxtEnd = (TextView) mView.findViewById(R.id.txt_sleep_end);
	}
	
	/**
	 * start and end are epoch seconds, and type follows the chart's colors: 0 wake, 1 light,
	 * others deep.
	 */
	public static class SleepData
	{
		int mStart = 0;
		int mEnd = 0;
		int mType = 0;
		public SleepData(int start, int end, int type)
		{
			mStart = start;
			mEnd = end;
			mType = type;
		}
	}
	
	public void show()
	{
		httpRequest("/day/sleep", false);
	}
	
	public void parseInfo(int requestCode, ResultData resdata)
	{
		if (resdata.mList.size() >= 1)
		{
			String str = resdata.mList.get(0);
			try
			{
				JSONObject json = new JSONObject(str);
				JSONObject total = json.getJSONObject("total_sleep");
				mSleepStartTime = total.getInt("start_sleep_time");
				mSleepTime = total.getInt("sleep_time");
				mWakeUpTime = total.getInt("wake_up_time");
				mValidSleep = total.getInt("valid_sleep");
				// This guard keeps the division off zero. Either value at zero or below gives 0%,
				// which hides the ring.
				if (mValidSleep <= 0 || mSleepTime <= 0)
				{
					mPercent = 0;
				}
				else
				{
					// For example, 360 valid of 480 minutes gives 75.0.
					mPercent = (double)100 * mValidSleep / mSleepTime;
				}
				
				JSONArray array = json.getJSONArray("detail_sleep");
				// If parsing throws after this point, the shared list stays partly filled and
				// setContent is not run.
				mList.clear();
				for (int i = 0; i < array.length(); i++)
				{
					json = array.getJSONObject(i);
					int start = json.getInt("start_time");
					int end = json.getInt("end_time");
					int type = json.getInt("type");
					
					SleepData data = new SleepData(start, end, type);
					mList.add(data);
				}
				
				mChart.setData(mList);
				setContent();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setContent()
	{
		// The cast to long comes before multiplying by 1000, because epoch seconds times 1000
		// overflow an int.
		long wakeUpTimeMS = ((long)mWakeUpTime) * 1000;
		long sleepStartTimeMS = ((long)mSleepStartTime) * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sleepStartTimeMS);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		
		mTxtStart.setText(format.format(calendar.getTime()));
		// DateFormat.format takes a Number as epoch milliseconds. Both times are shown in the
		// device's default time zone.
		mTxtEnd.setText(format.format(wakeUpTimeMS));
		
		if (mSleepTime == 0)
		{
			mCircle.setText("0", "%", "睡眠有效率");
			mCircle.setParams(R.drawable.sleep_circle, -1, 0, 360);
		}
		else
		{
			// The last argument is 360 minus the percentage's share of the circle; for example,
			// 75% gives 90.
			mCircle.setParams(R.drawable.sleep_circle, -1, 0, (int)(360 - 360 * mPercent / 100));
			// A whole percentage prints without decimals, so 75.0 shows "75" and 86.39 shows
			// "86.4".
			if (mPercent == (int)mPercent) {
				mCircle.setText(String.format("%d", (int)mPercent), "%", "睡眠有效率");
			} else {
				mCircle.setText(String.format("%.1f", mPercent), "%", "睡眠有效率");
			}
		}
		
		if (mPercent == 0)
		{
			mCircle.setVisibility(View.GONE);
		}
		else
		{
			mCircle.setVisibility(View.VISIBLE);
		}
		
		// For example, 463 minutes shows as 7 hours and 43 minutes.
		mTxtHour.setText(String.valueOf(mSleepTime / 60));
		mTxtMin.setText(String.valueOf(mSleepTime % 60));
		
		// calendar still holds the sleep start, so the chart gets its epoch milliseconds and its
		// minute of the local day.
		mChart.setRange(calendar.getTime().getTime(), calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE), mSleepTime);
	}
}
