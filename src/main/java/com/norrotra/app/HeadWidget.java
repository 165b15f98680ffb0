/*
 * Draws a background picture stretched to the view and, on top, a foreground picture that is
 * sized, centred and then cut by a mask image. The setters only swap the source bitmaps and drop
 * the cached display copies. onDraw rebuilds those copies lazily at the current size, so callers
 * set a picture and then call invalidate. A size change drops both caches for the same reason.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HeadWidget extends View {

	private final static String TAG = "HeadWidget";
	private boolean mDebug = false;
	private Paint mPaint = new Paint();
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Source bitmaps as set by the setters; mShowFg and mShowBg are the sized copies actually
	 * drawn, and null there means the copy is rebuilt on the next draw.
	 */
	private Bitmap mFg = null;
	private Bitmap mBg = null;
	private Bitmap mShowFg = null;
	private Bitmap mShowBg = null;
	private Context mContext = null;
	/**
	 * setMask does not clear mShowFg, so a new mask only shows once the foreground copy is next
	 * rebuilt, after a setFg call or a size change.
	 */
	private int mMaskId = R.drawable.icon_mask;
	
	public HeadWidget(Context context) {
		super(context);
		init(context);
	}
	
	public HeadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mDebug)
			Log.d(TAG, "HeadWidget");
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		setBg(R.drawable.login_picture_bg);
	}
	
	public void setMask(int resid) {
		mMaskId = resid;
	}
	public void setFg(String file) {
		mShowFg = null;
		mFg = BitmapFactory.decodeFile(file);
	}
	
	public void setFg(Bitmap bmp) {
		mShowFg = null;
		mFg = bmp;
	}
	
	public void setFg(int resid) {
		mShowFg = null;
		mFg = BitmapFactory.decodeResource(mContext.getResources(), resid);
	}
	
	public void setBg(int resid) {
		mShowBg = null;
		mBg = BitmapFactory.decodeResource(mContext.getResources(), resid);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		mShowFg = null;
		mShowBg = null;
		super.onSizeChanged(w, h, oldw, oldh);
	}


	@Override
	public void onDraw(Canvas canvas) {		
			if (mDebug)
				Log.d(TAG, "now header on draw\n");
			if (mShowBg == null && mBg != null) {
				mShowBg = Tools.resizeBitmap(mBg, mWidth, mHeight);
			}
			if (mShowBg != null) {
				canvas.drawBitmap(mShowBg, 0, 0, mPaint);
			}
			// While there is no foreground or the view has no size yet, createShowBitmap leaves
			// mShowFg null, so the build is retried on every draw.
			if (mShowFg == null) {
				createShowBitmap();
			}
			if (mShowFg !=  null)
				canvas.drawBitmap(mShowFg, 0, 0, mPaint);
			
	}

	private void createShowBitmap() {
		if (mFg != null) {
			if (mWidth != 0 && mHeight != 0) {
				Bitmap tmp = Tools.resizeBitmap(mFg, mWidth, mHeight);
				mShowFg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(mShowFg);
				// These offsets centre the sized picture, e.g. a 100x100 view and an 80x60 result
				// give l1 = 10, t1 = 20.
				int l1 = (mWidth - tmp.getWidth())/2;
				int t1 = (mHeight - tmp.getHeight())/2;
				canvas.drawBitmap(tmp, l1, t1, mPaint);
				Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(), mMaskId);
				mask = Tools.resizeBitmap(mask, mWidth, mHeight);
				// cut the mask shape out of the centered foreground
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				// DST_OUT keeps the foreground only where the mask is transparent, so opaque mask
				// pixels let the background show through.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				canvas.drawBitmap(mask, 0, 0, paint);
			}
		}
	}

}
