/*
 * Draws a bar chart of one month's daily values in a custom View. onSizeChanged records the view
 * size, setList supplies the entries and takes the month from the first one, and onDraw paints a
 * filled plot area, a grid, a thick frame, one bar per column and the axis labels. findData links
 * each 0-based column to the entry whose 1-based mDay matches it. mVal sets bar height as a
 * percentage of the plot. The last date label comes from Tools.getDays with the stored year and
 * month, so setYear affects it.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class MonthColumnWidget extends View {
	private List<MonthLayout.MonthData> mPointList = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDebug = false;
	private String TAG="MonthColumnWidget";
	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();
	private int mFontSize = 20;
	private int mBorder = 10;
	private int mBgColor = Define.COLOR_MONTH_BG;
	private int mFgColor = Define.COLOR_BLACK;
	private int mCount = 30;
	private int mMonth = 0;
	private int mYear = 0;
	private boolean mIsAdorn = false;
	
	public MonthColumnWidget(Context context, AttributeSet attrs) {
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
	
	public void setAdorn(boolean isAdorn) {
		mIsAdorn = isAdorn;
	}
	
	public void setCount(int count) {
		mCount = count;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG,"onDraw");
		int x = mBorder;
		int y = mBorder;
		int width = mWidth - mBorder*2;
		// The plot keeps mBorder at the top and 1.5 font sizes at the bottom for the date labels.
		// A 200 px tall view with font 20 gives 200 - 10 - 30 = 160.
		int height = mHeight - mBorder - 3*mFontSize/2;
		mPaint.setColor(mBgColor);
		canvas.drawRect(x, y, x + width, y + height, mPaint);
		
		mPaint.setColor(Define.COLOR_LINE);
		mPaint.setStrokeWidth(1f);
		
		// There are eight vertical cells, and i <= xNum draws nine lines, counting both edges. A
		// float step spaces them evenly even when the width is not a multiple of 8.
		float xNum = 8.0f;
		float step = width/xNum;
		for(int i=0; i<=xNum; i++) {
			canvas.drawLine(x+i*step, y, x+i*step, y+height, mPaint);
		}
		
		float yNum = 7.0f;
		// In adorn mode the grid has two horizontal bands instead of seven, to go with the single
		// "12" label that drawText draws in that mode.
		if(mIsAdorn)
			yNum = 2f;
		step = height/yNum;
		for(int i=0; i<=yNum; i++) {
			canvas.drawLine(x, y+i*step, x+width, y+i*step, mPaint);
		}
		
		mPaint.setStrokeWidth(3f);
		canvas.drawLine(x, y, x, y + height, mPaint);
		canvas.drawLine(x + width, y, x + width, y + height, mPaint);
		canvas.drawLine(x, y, x + width, y, mPaint);
		canvas.drawLine(x + width, y + height, x, y + height, mPaint);
		
		mPaint.setStrokeWidth(10f);
		mPaint.setColor(mFgColor);
		float days = mCount;
		// The first bar starts 1.5 font sizes in from the plot's left edge.
		int led_width = mFontSize*3/2; 
		if(mPointList != null && mPointList.size() > 0 && days > 0) {
			// The column count comes from mCount, not from the month length. With width 320,
			// led_width 30 and 30 days, the step is 290 / 30 ≈ 9.67 px.
			step = (width-led_width)/days;
			for(int i=0; i<days; i++) {
				MonthLayout.MonthData curData = findData(i);
				if(curData != null) {
					// mVal 0 maps to the bottom and 100 to the top. With y 10 and height 160, mVal
					// 50 gives 10 + 160 - 80 = 90.
					int val = y + height - curData.mVal*height/100;
					// Each bar stops one pixel above the bottom line and leaves a 5 px gap before
					// the next column.
					canvas.drawRect(x+led_width+i*step, val, x+led_width+(i+1)*step-5.0f, y + height-1, mPaint);
				}
			}
		}
		drawText(canvas, mMonth, Tools.getDays(mYear, mMonth), x, y, width, height);
	}
	
	private void drawText(Canvas canvas, int month, int days, int x, int y, int width, int height) {
		if(mIsAdorn == true)
			canvas.drawText("12", mFontSize/2, y+height/2, mPaintText);
		else {
			canvas.drawText("2K", mFontSize/2, y+(mFontSize+height)/2, mPaintText);
			canvas.drawText("4K", mFontSize/2, y+mFontSize, mPaintText);
		}
		
		// Dates are drawn for day 1, day 15 and the month's last day. The last label is inset by
		// 7/3 of the font size from the right edge, and the middle one is shifted left by half
		// that.
		String str = String.format("%02d/%02d", month, 1);
		canvas.drawText(str, x, y+height+mFontSize, mPaintText);
		
		str = String.format("%02d/%02d", month, 15);
		canvas.drawText(str, x+(width-mFontSize*7/3)/2, y+height+mFontSize, mPaintText);
		
		str = String.format("%02d/%02d", month, days);
		canvas.drawText(str, x+width-mFontSize*7/3, y+height+mFontSize, mPaintText);
	}
	
	public void setYear(int year) {
		mYear = year;
	}
	
	public void setList(List<MonthLayout.MonthData> pointList) {
		mPointList = pointList;
		// An empty list keeps the month from the previous list.
		if (mPointList.size() > 0)
			mMonth = mPointList.get(0).mMonth;
		invalidate();
	}
	
	public void setFgColor(int fg) {
		mFgColor = fg;
	}
	
	public void setBgColor(int bg) {
		mBgColor = bg;
	}
	
	// mDay is 1-based, the column index is 0-based
	private MonthLayout.MonthData findData(int day) {
		// This is a linear scan that returns the first match. Later duplicates for the same day
		// are ignored, and null makes onDraw leave that column empty.
		for(int i=0; i<mPointList.size(); i++) {
			if(mPointList.get(i).mDay-1 == day) {
				return mPointList.get(i);
			}
		}
		return null;
	}
}
