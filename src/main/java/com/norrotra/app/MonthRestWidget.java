/*
 * Draws a month of rest periods as stacked horizontal strips. Each day is a row, and each list
 * entry is a coloured span in its row, placed by the time of day of its start and end. onDraw
 * takes the year and month from the first entry's mStart. It then loops over the days and, for
 * each one, over all entries to find those whose mDay matches. drawSegment colours each span by
 * type through ScheduleWidget's colour table. drawText puts dates down the left side and the
 * labels 0, 12 and 24 along the bottom.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MonthRestWidget extends View {
	private List<MonthLayout.RestData> mRestList = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDebug = false;
	private String TAG="MonthRestWidget";
	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();
	private int mFontSize = 16;
	private int mBorder = 10;
	private int mFgColor = Define.COLOR_BLACK;
	
	public MonthRestWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaintText.setTextSize(mFontSize);
		mPaintText.setColor(Define.COLOR_LINE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void drawText(Canvas canvas, int month, int days, int x, int y, int width, int height) {
		String str = String.format("%02d/%02d", month, 1);
		canvas.drawText(str, mFontSize/2, y+height, mPaintText);
		
		str = String.format("%02d/%02d", month, 15);
		canvas.drawText(str, mFontSize/2, y+(mFontSize+height)/2, mPaintText);
		
		str = String.format("%02d/%02d", month, days);
		canvas.drawText(str, mFontSize/2, y+mFontSize, mPaintText);
		
		canvas.drawText("0", x, y+height+mFontSize, mPaintText);
		
		canvas.drawText("12", x+(width-mFontSize)/2, y+height+mFontSize, mPaintText);
		
		canvas.drawText("24", x+width-mFontSize, y+height+mFontSize, mPaintText);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG,"@@@@@@@@@@@@@@@@@@@@@@ onDraw");
		// The plot starts 3.5 font sizes from the left to leave room for the date labels. Font 16
		// gives x = 56.
		int x = mFontSize*7/2;
		int y = mBorder;
		int width = mWidth - mBorder - x;
		int height = mHeight - y - mFontSize;
		mPaint.setColor(Define.COLOR_MONTH_BG);
		canvas.drawRect(x, y, x + width, y + height, mPaint);
		
		mPaint.setColor(Define.COLOR_LINE);
		mPaint.setStrokeWidth(3f);
		canvas.drawLine(x, y, x, y + height, mPaint);
		canvas.drawLine(x + width, y, x + width, y + height, mPaint);
		canvas.drawLine(x, y, x + width, y, mPaint);
		canvas.drawLine(x + width, y + height, x, y + height, mPaint);
		
		mPaint.setStrokeWidth(1f);
		mPaint.setColor(mFgColor);
		if(mRestList != null && mRestList.size() > 0) {
			int year = getYear(mRestList.get(0).mStart);
			int month = getMonth(mRestList.get(0).mStart);
			int days = Tools.getDays(year, month);
			// Each day gets an equal slice of the height. Height 310 over 31 days gives 10 px per
			// row.
			float step = height/days;
			// one row per day, day 1 at the bottom
			for(int i=0; i<days; i++) {
				for(int j=0; j<mRestList.size(); j++) {
					MonthLayout.RestData data = mRestList.get(j);
					if(data.mDay == i+1) {
						// Row i runs from y + height - (i+1)*step to y + height - i*step. It is
						// inset 1 px vertically, and 1 px on each side horizontally, to stay
						// inside the frame.
						drawSegment(canvas, data.mStart, data.mEnd, data.mType, (int) (y+height-(i+1)*step+1f), (int) (y+height-i*step-1f), x+1, width-2);
					}
				}
			}
			// Labels appear only when there is at least one entry, because the month comes from
			// that entry.
			drawText(canvas, month, days, x, y, width, height);
		}
	}
	
	private void drawSegment(Canvas canvas, int start, int end, int type, int startY, int endY, int baseX, int width) {
		// ScheduleLayout.convertType turns the entry type into an index into
		// ScheduleWidget.mColor.
		mPaint.setColor(ScheduleWidget.mColor[ScheduleLayout.convertType(type)]);
		double startPercent = convertPercent(start);
		double endPercent = convertPercent(end);
		// Span ends are placed by fraction of the day. A start at 0.25 lands a quarter of the
		// width right of baseX.
		canvas.drawRect((int) (baseX+width*startPercent), startY, (int) (baseX+width*endPercent), endY, mPaint);
	}
	
	// fraction of the day elapsed at the given time in seconds
	private double convertPercent(long time) {
		Date date = new Date();
    	date.setTime(time*1000);
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	String timeStr = formatter.format(date);
    	double percent = 0;
    	try {
			percent = (time-formatter.parse(timeStr).getTime()/1000)/(24*3600.0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return percent;
	}
	
	public void setList(List<MonthLayout.RestData> pointList) {
		mRestList = pointList;
		invalidate();
	}
	/**
	 * Date.getMonth counts from 0, so 1 is added to get 1 to 12.
	 */
	private int getMonth(long time) {
    	Date date = new Date();
    	date.setTime(time*1000);
    	return date.getMonth()+1;
	}
	private int getYear(long time) {
    	Date date = new Date();
    	date.setTime(time*1000);
    	return date.getYear();
	}
}
