/*
 * Draws the day's activity chart as a custom View: a background panel, four horizontal grid lines
 * labelled 80 to 20, one column per MotionData entry, and time labels along the bottom. All
 * geometry is derived in onDraw from the size saved by onSizeChanged, so the drawing depends on
 * the view having been laid out. setData stores the caller's list by reference and invalidates,
 * which is how new data reaches onDraw.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MotionWidget extends View {
	private static final String TAG = MotionWidget.class.getSimpleName();
	private static final boolean mDebug = false;
	
	private Paint mPaintShape = new Paint();
	private int mWidth = 0;
	private int mHeight = 0;
	
	private static final int COLOR_BG = 0xFF126364;
	private static final int COLOR_LINE = 0xFF297374;
	private static final int COLOR_COLUMN = 0xFF06ACAC;
	private static final int COLOR_FONT = 0xFF7EA0A1;
	private static final int COLOR_FONT_GRAY = 0xFF707173;
	
	/**
	 * Column heights scale against this value: a heat equal to HEAT_MAX reaches the top of the
	 * panel.
	 */
	private static final int HEAT_MAX = 800;
	private static final int INTERVAL_X = 6;
	private static final int INTERVAL_Y = 3;
	private ArrayList<MotionLayout.MotionData> mList = null;
	
	public MotionWidget (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaintShape.setAntiAlias(true);
		mPaintShape.setStyle(Paint.Style.FILL);
	}
	
	@Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;

		super.onSizeChanged(w, h, oldw, oldh);
	}
	
    @Override
    protected void onDraw (Canvas canvas) {
    	// Worked example for a 700 x 300 view: fontBottom 15, fontLeft 20, bottom 282, left 50,
    	// right 700, step about 27.08.
    	int fontBottom = mHeight/20;
    	int fontLeft = mHeight/15;
    	
    	int top = 0;
    	int bottom = mHeight - fontBottom - 3;
    	int left = mHeight/6;
    	// 24*(mWidth - left)/24 equals mWidth - left exactly in integer arithmetic, so right is
    	// always mWidth.
    	int right = left + 24*(mWidth - left)/24; 
    	
    	// width of one hour column
    	double step = (mWidth - left)/24.0;
		mPaintShape.setColor(COLOR_BG);
    	// The first two arguments are both top (0), so the panel starts at the left edge, behind
    	// the value labels.
    	canvas.drawRect(top, top, right, bottom, mPaintShape);
    	
    	int interval = 5;
    	mPaintShape.setTextSize(fontLeft);
    	for (int i = 1; i < interval; i++) {
    		// Integer division happens first: with bottom 282 the lines sit at 56, 112, 168 and
    		// 224, labelled 80, 60, 40 and 20.
    		final int startY = bottom/interval*i;
    		mPaintShape.setColor(COLOR_LINE);
    		canvas.drawLine(top, startY, right, startY, mPaintShape);
    		mPaintShape.setColor(COLOR_FONT);
    		canvas.drawText(String.valueOf(100-i*20), top + INTERVAL_X, startY, mPaintShape);
    	}
    	
    	if (mList != null) {
        	mPaintShape.setColor(COLOR_COLUMN);
        	for (int i = 0; i < mList.size(); i++) {
        		// mTime/60 is integer division, and the column is placed one step to the left of
        		// that quotient. Example: mTime 120 gives startX 50 + 27.08 + 3 = 80 and endX 80 +
        		// 27.08 - 6 = 101; heat 400 gives height 400*282/800 = 141.
        		final int startX = (int)(left + (mList.get(i).mTime/60 - 1)*step + INTERVAL_Y);
        		final int height = (int)(mList.get(i).mHeat*bottom/HEAT_MAX);
        		final int endX = (int)(startX + step - INTERVAL_X);
        		canvas.drawRect(startX, bottom - height, endX, bottom, mPaintShape);
        	}    		
    	}    	

    	// The time labels' baseline, bottom + fontBottom + 3, works out to mHeight.
    	top = bottom + fontBottom + INTERVAL_Y;
    	mPaintShape.setTextSize(fontLeft);
    	mPaintShape.setColor(COLOR_FONT_GRAY);
    	canvas.drawText("00:00", left, top, mPaintShape);
    	// 12:00 is centred in the chart width less an estimated label width of 4*fontBottom; with
    	// the example sizes it starts at x = 345.
    	canvas.drawText("12:00", (mWidth - left - 4*fontBottom)/2 + left, top, mPaintShape);
    	canvas.drawText("24:00", right - 4*fontBottom, top, mPaintShape);
    }
    
    public void setData (ArrayList<MotionLayout.MotionData> list) {
    	mList = list;
		invalidate();
	}
}
