/*
 * Shows a body image filled to a percentage. Two bitmaps are decoded from resources and scaled to
 * the view size when needed. The background is drawn whole, and the top slice of the foreground is
 * laid over it. setImg swaps both images and setPercent sets how much of the background stays
 * uncovered; both redraw. onSizeChanged drops the scaled copies so they are rebuilt for the new
 * size.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class MonthManWidget extends View {
	private static final String TAG="MonthManWidget";
	private Paint mPaint = new Paint();
	private int mWidth = 0;
	private int mHeight = 0;
	private Bitmap mBg = null;
	private Bitmap mFg = null;
	/**
	 * The scaled copies of mBg and mFg are kept so each draw does not rescale. Null means they
	 * must be rebuilt.
	 */
	private Bitmap mBgShow = null;
	private Bitmap mFgShow = null;
	private Context mContext = null;
	private boolean mDebug = false;
	private int mPercent = 100;
	private Rect mRect1 = new Rect();
	private Rect mRect2 = new Rect();
	
	public MonthManWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mContext = context;
		mBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.month_body_green);
		mFg = BitmapFactory.decodeResource(context.getResources(), R.drawable.month_body_red);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		mBgShow = null;
		mFgShow = null;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setImg(int bgId, int fgId) {
		mBg = BitmapFactory.decodeResource(mContext.getResources(), bgId);
		mFg = BitmapFactory.decodeResource(mContext.getResources(), fgId);
		mBgShow = null;
		mFgShow = null;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mDebug)
			Log.d(TAG,"onDraw");
		// The scaled copies are made on the first draw after a size change or setImg.
		if(mBgShow == null)
			mBgShow = Tools.resizeBitmap(mBg, mWidth, mHeight);
		if(mFgShow == null)
			mFgShow = Tools.resizeBitmap(mFg, mWidth, mHeight);
		// The null checks skip drawing when resizing produced no bitmap.
		if(mBgShow != null)
			canvas.drawBitmap(mBgShow, 0, 0, mPaint);
		// foreground covers the top (100 - percent) part of the body
		mRect1.set(0, 0, mWidth, mHeight*(100-mPercent)/100);
		// Source and destination use the same rectangle, so the slice is drawn unscaled in place.
		// With height 300 and percent 70, the top 90 px show the foreground.
		mRect2.set(0, 0, mWidth, mHeight*(100-mPercent)/100);
		if(mFgShow != null)
			canvas.drawBitmap(mFgShow, mRect1, mRect2, mPaint);
	}
	
	public void setPercent(int percent) {
		mPercent = percent;
		invalidate();
	}
}
