/*
 * Draws a tab-style button from three bitmaps scaled to the view: a checked image, a
 * pressed-while-touched image and a normal image. setImg loads the sources, onSizeChanged clears
 * the scaled copies and onDraw rebuilds them lazily. The checked state wins over the touched
 * state. Unlike PressButtonWidget, every ACTION_UP triggers performClick, with no time limit.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RadioButtonWidget extends View {

	private Bitmap mNormalBmp = null;
	private Bitmap mFocusBmp = null;
	private Bitmap mPressedBmp = null;

	private Bitmap mShowNormalBmp = null;
	private Bitmap mShowFocusBmp = null;
	private Bitmap mShowPressedBmp = null;

	private Context mContext = null;

	/**
	 * Set only through setChecked; the widget never changes it itself, so a caller that wants one
	 * tab checked must clear the others.
	 */
	private boolean mChecked = false;
	
	private int mWidth = 0;
	private int mHeight = 0;

	private boolean mDebug = false;
	private String TAG = "RadioButtonWidget";
	/**
	 * True only between ACTION_DOWN and the following ACTION_UP or ACTION_CANCEL.
	 */
	private boolean mPressed = false;

	private Paint mPaint = new Paint();

	public RadioButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		// Clearing the copies forces onDraw to rescale them to the new size.
		mShowNormalBmp = null;
		mShowFocusBmp = null;
		mShowPressedBmp = null;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Call this before the first draw. The scaled copies are made in onDraw, and again only after
	 * a size change.
	 */
	public void setImg(int normal,int focus,int pressed)
	{
		mNormalBmp = BitmapFactory.decodeResource(mContext.getResources(),
				normal);
		mFocusBmp = BitmapFactory.decodeResource(mContext.getResources(),
				focus);
		mPressedBmp = BitmapFactory.decodeResource(mContext.getResources(),
				pressed);		
	}
	
	public void setChecked(boolean check)
	{
		mChecked = check;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDebug)
			Log.d(TAG, "onTouchEvent");
		// Each state change invalidates so onDraw shows the focus image while touched.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPressed = true;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPressed = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mPressed = false;
			invalidate();
			// A click fires on every release, however long the press lasted.
			performClick();
		}
		
		// Consuming every event keeps the ACTION_UP coming to this view.
		return true;
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG, "onDraw");


		// The size comes from onSizeChanged; a later size change makes these copies again.
		if (mShowNormalBmp == null)
			mShowNormalBmp = Tools.resizeBitmap(
					mNormalBmp, mWidth, mHeight);
	
		if (mShowPressedBmp == null)
			mShowPressedBmp = Tools.resizeBitmap(
					mPressedBmp, mWidth, mHeight);
		
		if(mShowFocusBmp == null)
			mShowFocusBmp = Tools.resizeBitmap(
					mFocusBmp, mWidth, mHeight);
		
		// Checked is tested first, so a checked button keeps its pressed image even while it is
		// being touched.
		if(mChecked)
		{
			if(mShowPressedBmp != null)
			{
				canvas.drawBitmap(mShowPressedBmp, 0, 0, mPaint);
				if(mDebug)Log.d(TAG, "now draw pressed");
			}				
		}
		else if(mPressed)
		{
			if(mShowFocusBmp != null)
			{
				canvas.drawBitmap(mShowFocusBmp, 0, 0, mPaint);
				if(mDebug)Log.d(TAG, "now draw focus");
			}				
		}
		else
		{
			if (mShowNormalBmp != null)
			{
				canvas.drawBitmap(mShowNormalBmp, 0, 0, mPaint);
				if(mDebug)Log.d(TAG, "now draw normal");
			}				
		}
	}

}
