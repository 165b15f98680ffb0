/*
 * Draws a pill-shaped bar whose length follows a percentage, with a key label at the left and a
 * value label near the rounded right end. onSizeChanged scales both font sizes from the view
 * height. setValue sets the text and the percentage together and redraws. onDraw raises any
 * percentage below mMinPercent up to it.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MonthTextWidget extends View {
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDebug = false;
	private String TAG="MonthTextWidget";
	private Paint mPaint = new Paint();
	private int mKeyFontSize = 30;
	private int mValueFontSize = 50;
	private String mKey = "test";
	private String mValue = "12.34";
	private int mPercent = 60;
	/**
	 * This is the lowest percentage drawn, so a short value still leaves room for the text.
	 */
	private int mMinPercent = 50;
	private int mBorder = 10;
	private int mColor = Define.COLOR_GREEN;
	
	public MonthTextWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		
		// The key font is half the view height and the value font is 70 percent of it.
		mKeyFontSize = mHeight/2;
		
		mValueFontSize = mHeight*70/100;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int percent = mPercent;
		if(percent < mMinPercent)
			percent = mMinPercent;
		// x is the centre of the rounded end. Width 400, height 40 and percent 60 give 200 + 120 -
		// 20 = 300. The circle of radius 20 then ends the bar at 320, and at 100 percent it ends
		// at the view's right edge.
		int x = (mWidth/2)+(mWidth/2)*percent/100-mHeight/2;
		if (mDebug)
			Log.d(TAG,"onDraw");
		mPaint.setColor(mColor);
		canvas.drawRect(0, 0, x, mHeight, mPaint);
		canvas.drawCircle(x, mHeight/2, mHeight/2, mPaint);
		mPaint.setColor(Define.COLOR_WHITE);
		mPaint.setTextSize(mKeyFontSize);
		if(mKey != null)
			canvas.drawText(mKey, mBorder, mHeight-mBorder, mPaint);
		mPaint.setTextSize(mValueFontSize);
		if(mValue != null)
			canvas.drawText(mValue, x-mValueFontSize*5/2, mHeight-(mHeight-mValueFontSize)/2, mPaint);
	}
	
	public void setKey(String key) {
		mKey = key;
		invalidate();
	}
	
	public void setValue(String value, int percent) {
		mValue = value;
		mPercent = percent;
		invalidate();
	}
	
	/**
	 * The new colour shows on the next draw.
	 */
	public void setColor(int color) {
		mColor = color;
	}
}
