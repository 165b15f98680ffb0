/*
 * Draws a monthly line chart with two series in a View. setList supplies the daily entries and
 * sets the month. setType picks the health or sleep layout and swaps the two series colours.
 * onDraw paints the background, the horizontal grid, the frame, the joined points and the labels.
 * Two neighbouring days are joined only when both have an entry, and mVal and mVal2 are read as
 * percentages of the plot height. The number of horizontal steps comes from Tools.getDays with
 * mYear and mMonth, so setYear and setList together set the x scale.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class MonthHealthWidget extends View {
	private List<MonthLayout.MonthData> mPointList = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDebug = false;
	private String TAG="MonthHealthWidget";
	private Paint mPaint = new Paint();
	private Paint mPaint1 = new Paint();
	private Paint mPaint2 = new Paint();
	private int mFontSize = 20;
	private int mBorder = 10;
	private Paint mPaintText = new Paint();
	/**
	 * The type picks the number of grid rows, the y labels and which paint gets which colour.
	 */
	public static final int TYPE_SLEEP=0;
	public static final int TYPE_HEALTH=1;
	private int mType = TYPE_HEALTH;
	private int mLineWidth = 2;
	private int mRadius = 4;
	private int mMonth = 0;
	private int mYear = 0;
	private static final int COLOR_BG = 0xFFECEAEB;
	
	public MonthHealthWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaintText.setTextSize(mFontSize);
		mPaintText.setColor(Define.COLOR_LINE);
		
		mPaint1.setAntiAlias(true);
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setColor(Define.COLOR_LINE);
		mPaint1.setStrokeWidth(mLineWidth);
		
		mPaint2.setAntiAlias(true);
		mPaint2.setStyle(Paint.Style.FILL);
		mPaint2.setColor(Define.COLOR_ORANGE);
		mPaint2.setStrokeWidth(mLineWidth);
	}
	
	public void setType(int type) {
		mType = type;
		// For health, the first series (mPaint1) uses the line colour and the second uses orange.
		// Any other type reverses them.
		if(mType == TYPE_HEALTH) {
			mPaint1.setColor(Define.COLOR_LINE);
			mPaint2.setColor(Define.COLOR_ORANGE);
		} else {
			mPaint2.setColor(Define.COLOR_LINE);
			mPaint1.setColor(Define.COLOR_ORANGE);
		}
	}
	
	/**
	 * The stroke width goes onto both series paints at once. The radius is read by drawItem on the
	 * next draw.
	 */
	public void setLineWidth(int lineWidth, int radius) {
		mLineWidth = lineWidth;
		mRadius = radius;
		mPaint1.setStrokeWidth(mLineWidth);
		mPaint2.setStrokeWidth(mLineWidth);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Draws a dot of mRadius at each end and joins the two dots with a line in the same paint.
	 */
	private void drawItem(Canvas canvas, int x1, int y1, int x2, int y2, Paint p, int index) {
		canvas.drawCircle(x1, y1, mRadius, p);
		canvas.drawLine(x1, y1, x2, y2, p);
		canvas.drawCircle(x2, y2, mRadius, p);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG,"onDraw");
		int x = mBorder;
		int y = mBorder;
		int width = mWidth - mBorder*2;
		int height = mHeight - mBorder - 3*mFontSize/2;
		mPaint.setColor(COLOR_BG);
		canvas.drawRect(x, y, x + width, y + height, mPaint);
		
		mPaint.setColor(Define.COLOR_LINE);
		mPaint.setStrokeWidth(1f);
		// Health gets six horizontal bands. Any other type gets two.
		float yNum = 6;
		if(mType != TYPE_HEALTH)
			yNum = 2;
		double step = height/yNum;
		for(int i=0; i<=yNum; i++) {
			canvas.drawLine(x, (int) (y+i*step), x+width, (int) (y+i*step), mPaint);
		}
		
		mPaint.setStrokeWidth(3f);
		canvas.drawLine(x, y, x, y + height, mPaint);
		canvas.drawLine(x + width, y, x + width, y + height, mPaint);
		canvas.drawLine(x, y, x + width, y, mPaint);
		canvas.drawLine(x + width, y + height, x, y + height, mPaint);
		
		// days is one less than the month length, which is the number of gaps between day points.
		// In a 30-day month that gives 29 steps, so the first day sits on the left edge and the
		// last on the right; width 300 gives a step of about 10.34.
		float days = Tools.getDays(mYear,mMonth)-1;
		if(mPointList != null && mPointList.size() > 0) {
			step = width/days;
			// Each iteration joins day index i-1 to day index i, so the loop starts at 1.
			for(int i=1; i<=days; i++) {
				MonthLayout.MonthData curData = findData(i);
				MonthLayout.MonthData prevData = findData(i-1);
				if(curData != null && prevData != null) {
					// Height uses integer math. With y 10 and height 180, mVal 50 maps to 10 + 180
					// - 90 = 100.
					drawItem(canvas, (int) (x+(i-1)*step), y+height-prevData.mVal*height/100, (int) (x+i*step), y+height-curData.mVal*height/100, mPaint1, i);
				}
				// mPaint is set back to 1 px before each vertical day line. These lines are drawn
				// only when the list is non-empty.
				mPaint.setStrokeWidth(1f);
				canvas.drawLine((int)(x+i*step), y, (int)(x+i*step), y+height, mPaint);
			}
			// A second pass runs after the first series so that mVal2 is painted on top. A value of
			// -1 on either day skips that segment.
			for(int i=1; i<=days; i++) {
				MonthLayout.MonthData curData = findData(i);
				MonthLayout.MonthData prevData = findData(i-1);
				if(curData != null && prevData != null) {
					if(curData.mVal2 != -1 && prevData.mVal2 != -1)
						drawItem(canvas, (int) (x+(i-1)*step), y+height-prevData.mVal2*height/100, (int) (x+i*step), y+height-curData.mVal2*height/100, mPaint2, i);
				}
			}
		}
		// Labels are drawn even when the list is empty or null.
		drawText(canvas, mMonth, Tools.getDays(mYear, mMonth), x, y, width, height);
	}
	
	// mDay is 1-based, the point index is 0-based
	private MonthLayout.MonthData findData(int day) {
		for(int i=0; i<mPointList.size(); i++) {
			if(mPointList.get(i).mDay-1 == day) {
				return mPointList.get(i);
			}
		}
		return null;
	}
	
	private void drawText(Canvas canvas, int month, int days, int x, int y, int width, int height) {
		// Sleep gets a single "12" label at mid-height. Health gets "50" at mid-height and "100"
		// near the top.
		if(mType == TYPE_SLEEP)
			canvas.drawText("12", mFontSize/2, y+mFontSize+height/2, mPaintText);
		else {
			canvas.drawText("50", mFontSize/2, y+mFontSize+height/2, mPaintText);
			canvas.drawText("100", mFontSize/2, y+mFontSize, mPaintText);
		}
		
		// Date labels follow the same layout as the bar chart: day 1 at the left, day 15 in the
		// middle, and the last day inset by 7/3 of the font size.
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
	
	public void setList(List<MonthLayout.MonthData> sleepList) {
		mPointList = sleepList;
		// An empty list keeps the month from the previous list.
		if (mPointList.size() > 0)
			mMonth = mPointList.get(0).mMonth;
		invalidate();
	}
}
