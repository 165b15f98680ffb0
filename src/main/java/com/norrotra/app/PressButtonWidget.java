/*
 * Draws a button from two background bitmaps, one for resting and one for pressed, scaled to the
 * view's size. The resting state adds an icon and a description, and the pressed state adds a
 * value string and a unit. setData and setString supply the content. onSizeChanged drops the
 * scaled copies so that onDraw rebuilds them at the new size. onTouchEvent toggles mPressed for
 * the redraw and calls performClick only when the time from press to release is under PRESS_DELAY
 * milliseconds.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class PressButtonWidget extends View {

	private Bitmap mIconBmp = null;
	private Bitmap mNormalBmp = null;
	private Bitmap mPressedBmp = null;

	/**
	 * Scaled copies that onDraw builds lazily from the three source bitmaps; null means they must
	 * be rebuilt.
	 */
	private Bitmap mShowIconBmp = null;
	private Bitmap mShowNormalBmp = null;
	private Bitmap mShowPressedBmp = null;


	private Context mContext = null;

	private String mString = null;

	private boolean mDebug = false;
	private String TAG = "PressButtonWidget";
	private boolean mPressed = false;

	private int mWidth = 0;
	private int mHeight = 0;

	private Paint mPaint = new Paint();
	private int mTextSize = 60;

	private int mFontBorder = 20;

	/**
	 * Wall-clock milliseconds of the last ACTION_DOWN, compared against the ACTION_UP time.
	 */
	private long mPressedTime = 0;
	private int PRESS_DELAY = 1000;

	private String mDesc = null;
	private String mUnit = null;
	private float mFontSize = 28;
	private float mFontSizeSmall = 20;
	
	public PressButtonWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mPaint.setColor(Color.WHITE);

		// Both backgrounds come from fixed drawables; only the icon changes per instance, through
		// setData.
		mNormalBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.main_btn_normal);
		mPressedBmp = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.main_btn_clicked);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		// Clearing the copies here forces onDraw to rescale them to w x h on the next draw.
		mShowIconBmp = null;
		mShowNormalBmp = null;
		mShowPressedBmp = null;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The icon is scaled on the first draw, and again only after a size change, so a call made
	 * after the first draw shows only then.
	 */
	public void setData(int icon,String unit,String desc)
	{
		mIconBmp = BitmapFactory.decodeResource(mContext.getResources(),
				icon);
		mDesc = desc;
		mUnit = unit;
	}
	
	public void setString(String str) {
		mString = str;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDebug)
			Log.d(TAG, "onTouchEvent");
		// Each state change invalidates so onDraw switches between the pressed and the resting
		// layout.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPressed = true;
			invalidate();
			mPressedTime = new Date().getTime();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPressed = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mPressed = false;
			invalidate();
			long releasedTime = new Date().getTime();
			// only a short press counts as a click
			if (releasedTime - mPressedTime < PRESS_DELAY) {
				if (mDebug)
					Log.d(TAG, "now return false");
				performClick();
			}
		}

		// Returning true for every event keeps this view receiving the later ACTION_UP of the same
		// gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG, "onDraw");

		
		// Scaled copies use the size from onSizeChanged and are made again after it. The icon is a
		// square two thirds of the height: at a height of 90 it is 60x60, drawn at 15,15, which
		// leaves 15 pixels above and below.
		if (mShowIconBmp == null)
			mShowIconBmp = Tools
					.resizeBitmap(mIconBmp, mHeight * 2 / 3,mHeight * 2 / 3);
		
		if (mShowNormalBmp == null)
			mShowNormalBmp = Tools
					.resizeBitmap(mNormalBmp, mWidth, mHeight);

		if (mShowPressedBmp == null)
			mShowPressedBmp = Tools
					.resizeBitmap(mPressedBmp, mWidth, mHeight);

		if (mPressed) {
			if (mShowNormalBmp != null) {
				canvas.drawBitmap(mShowPressedBmp, 0, 0, mPaint);
				if (mDebug)
					Log.d(TAG, "now draw pressed");
				if (mString != null) {
					if (mDebug)
						Log.d(TAG, "now draw " + mString);
					mPaint.setTextSize(mTextSize);
					// The value's baseline sits at 80 pixels: a text size of 60 plus the 20-pixel
					// border.
					canvas.drawText(mString, mFontBorder, mTextSize
							+ mFontBorder, mPaint);
					mPaint.setTextSize(mFontSizeSmall);
					mPaint.setColor(Color.WHITE);
					// The unit follows the value using an estimate of three fifths of the text
					// size per character, in integer math; for a two-character value it starts at
					// 20 + 2*60*3/5 = 92.
					if(mUnit != null)
						canvas.drawText(mUnit, mFontBorder + mString.length() * mTextSize * 3 / 5, mTextSize
								+ mFontBorder, mPaint);					
				}
			}
		} else {
			if (mShowNormalBmp != null) {
				canvas.drawBitmap(mShowNormalBmp, 0, 0, mPaint);
				if (mDebug)
					Log.d(TAG, "now draw normal");
			}
			
			if (mShowIconBmp != null)
			{
				canvas.drawBitmap(mShowIconBmp, mHeight / 6, mHeight/6, mPaint);
			}
				
			// The desc baseline is fixed from the corner: at a size of 28 it starts 70 pixels left
			// of the right edge and sits 14 pixels above the bottom.
			mPaint.setTextSize(mFontSize);
			mPaint.setColor(Color.WHITE);
			if(mDesc != null)
				canvas.drawText(mDesc, mWidth - mFontSize * 5 / 2, mHeight - mFontSize / 2, mPaint);
		}
	}

}
