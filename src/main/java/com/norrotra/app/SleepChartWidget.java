/*
 * Draws one sleep session as a row of bars, one per 10 minutes, with tick marks under each bar and
 * a time label every two hours. setRange sets the time window and setData sets the stage
 * intervals, and each call repaints. For each bar, onDraw turns the slot into a span of epoch
 * seconds from mTimeBase. getSleepType then returns the type of the first overlapping interval,
 * which picks the bar's color.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class SleepChartWidget extends View
{
	private static final String TAG = "SleepChartWidget";
	private static final int MARGIN_X = 20;
	private static final int MARGIN_Y = 5;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDebug = false;
	private Paint mPaintShape = new Paint();
	private int mFrom = 0;	// 睡眠从多少开始
	private int mTo = 0;	// 睡眠到多少结束
	/**
	 * Epoch milliseconds at minute mFrom, so the first bar begins exactly at this instant.
	 */
	private long mTimeBase = 0; // 时间基准
	/**
	 * getSleepType compares each entry's mStart and mEnd with seconds, so they are epoch seconds.
	 */
	private ArrayList<SleepLayout.SleepData> mList = new ArrayList<SleepLayout.SleepData>(); // 数据

	public SleepChartWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mPaintShape.setAntiAlias(true);
        mPaintShape.setStyle(Paint.Style.FILL);
    }
	
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * from is the start as minutes of the day and duration is the length in minutes. A start of
	 * 23:37 gives from 1417, mFrom 1410 and a base 7 minutes before start; duration 463 gives mTo
	 * 1880, past 1440 when the session crosses midnight.
	 */
	public void setRange(long start, int from, int duration)
	{
		// 开始的分钟数按10分钟取整
		mFrom = from / 10 * 10;
		// start是开始时间的毫秒，因为按10分钟取整了，所以要减去 (from-mFrom)*60*1000
		mTimeBase = start - (from - mFrom) * 60 * 1000;
		// to就是结束时间的分钟了
		mTo = from + duration;
		invalidate();
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (mDebug) {
			Log.d(TAG, "onDraw, mFrom " + mFrom + " to " + mTo);
		}
		
		// 10分钟为一个条形
		if (mTo-mFrom > 0)
		{
			// 睡眠的分钟数除以10，就是条形的个数了
			int maxCount = (mTo-mFrom) / 10 + 1; 
			
			// 我们把整个高度一共分成五块，上边三块都用在画矩形，下面2块用在画文字
			int height = (mHeight - MARGIN_Y*2) * 3 / 5;
			
			// 去掉左右两边的边距
			int width = (mWidth - MARGIN_X * 2);
			// 每一个条形所占的像素宽度
			double slotWidth = (double)width / maxCount;
			
			// 文字高度
			int txtHeight = height / 4;
			
			// 条形之间的间隔
			int interval = (int)(slotWidth / 5);
			
			// 刻度线的纵向间隔
			int tickGap = (mHeight - MARGIN_Y*2 - height - txtHeight) / 5;
			
			mPaintShape.setTextSize(txtHeight);
			
			int time = mFrom;
			for (int i = 0; i < maxCount; i++)
			{
				// 先画成底色的条形，这一步不能省略
				mPaintShape.setColor(Define.COLOR_DEEP_SLEEP);
				// 每一格的起始位置，从左边距开始
				int xStart = (int)(MARGIN_X + i*slotWidth);
							
				// 减去条形之间的间隔
				int xEnd = (int)(xStart + slotWidth - interval);
				// 画矩形，第一个参数是左上角的X坐标，第二个参数是左上角的Y坐标，第三个参数是右下角的X坐标，第四个参数是右下角的Y坐标
				canvas.drawRect(xStart, MARGIN_Y, xEnd, height + MARGIN_Y, mPaintShape);
				
				// 把刻度和文字的颜色设置成白的
				mPaintShape.setColor(Define.COLOR_WHITE);
				 
				if (mDebug) {
					Log.d(TAG, "i " + i + ", time is " + time + ", hour " + ((double)time / 60));
				}
				
				// Labels fall on even hours counted from midnight. In the example above, the first
				// label is at time 1440, where hour 24 wraps to "00:00". The text starts 1.25 text
				// heights left of the tick.
				if (time % 120 == 0)
				{
					int hour = time / 60;
					int min = time % 60;
					if (hour >= 24)
					{
						hour -= 24;
					}
					// 每两个小时画一条长刻度并标上时间
					canvas.drawLine(xStart, height + MARGIN_Y + tickGap, xStart, height + MARGIN_Y + tickGap*4, mPaintShape);
					canvas.drawText(String.format("%02d:%02d", hour, min), xStart-txtHeight*5/4, height + MARGIN_Y + tickGap*5+txtHeight, mPaintShape);
				}
				else
				{
					canvas.drawLine(xStart, height + MARGIN_Y + tickGap, xStart, height + MARGIN_Y + tickGap*3, mPaintShape);
				}
				
				// The argument is the slot's offset in minutes from mFrom; for example, the fourth
				// bar passes 30.
				int value = getSleepType(time - mFrom); // 返回睡眠阶段
				if (value != -1)
				{
					// Type 0 is drawn as wake, 1 as light sleep, and any other value as deep
					// sleep.
					if (value == 0)
					{
						mPaintShape.setColor(Define.COLOR_WAKE_UP);
					}
					else if (value == 1)
					{
						mPaintShape.setColor(Define.COLOR_LIGHT_SLEEP);
					}
					else
					{
						mPaintShape.setColor(Define.COLOR_DEEP_SLEEP);
					}
					// 按睡眠类型重新画上颜色
					canvas.drawRect(xStart, MARGIN_Y, xEnd, height + MARGIN_Y, mPaintShape);
				}
				// 每一格累计10分钟
				time = time + 10;
			}
		}
	}
	
	private boolean isCross(long start1, long end1, long start2, long end2)
	{
		// 判断两个区间是否有交叉
		return (start1 <= end2 || end1 <= end2) && (start1 >= start2 || end1 >= start2);
	}
	
	// 返回该时间段的睡眠类型，没有则返回-1
	private int getSleepType(int now)
	{
		// 换算成秒
		long start = (mTimeBase + now*60*1000) / 1000;
		long end = (mTimeBase + (now+10)*60*1000) / 1000;
		// The first matching entry wins, so list order decides which stage an overlapping slot
		// shows.
		for (int i = 0; i < mList.size(); i++)
		{
			if (mDebug) {
				Log.d(TAG, "range " + start + "-" + end + ", pos " + mList.get(i).mStart + "-" + mList.get(i).mEnd);
			}
			
			if (isCross(mList.get(i).mStart, mList.get(i).mEnd, start, end))
			{
				if (mDebug) {
					Log.d(TAG, "now return type " + mList.get(i).mType);
				}
				return mList.get(i).mType;
			}
		}
		return -1;
	}
	
	public void setData(ArrayList<SleepLayout.SleepData> list)
	{
		// Only the reference is kept, so SleepLayout's own list is shared and its later clear and
		// refill change what is drawn.
		mList = list;
		invalidate();
	}
}
