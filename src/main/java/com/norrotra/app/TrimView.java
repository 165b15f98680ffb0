/*
 * An ImageView that shows a bitmap fit-centred with a square crop box over it, darkening
 * everything outside and outlining the box in green. reset computes where the image lands on
 * screen and centres a starting box, onTouchEvent moves the box or drags a corner, and regular
 * clamps the result to the displayed image. The getPercent methods turn the box edges into
 * fractions of the displayed image. reset does nothing until both a bitmap and a view size are
 * known, so setBitmap, onSizeChanged and rotate each call it. Each of these calls re-centres the
 * box.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TrimView extends ImageView {
	
	private static boolean mDebug = false;
	private static final String TAG = "TrimView";
    private Paint mPaintMask	= null;
    private Paint mPaintPen 	= null;
    /**
     * The bitmap as decoded or rotated; getBitmap hands back this same object.
     */
    private Bitmap mBaseBmp		= null;
    /**
     * Touch position carried between move events to compute deltas.
     */
    private PointF mStart		= null;
    /**
     * Crop box edges, in view pixels.
     */
    private int mTop 			= 0;
    private int mBottom 		= 0;
    private int mLeft			= 0;
    private int mRight			= 0;
    /**
     * View size, zero until the first layout.
     */
    private int mWidth			= 0;
    private int mHeight			= 0;
    /**
     * Bitmap pixel size, and the factor from bitmap pixels to screen pixels.
     */
    private int mImgBaseW		= 0;
    private int mImgBaseH		= 0;
    private double mScale		= 0;
    /**
     * Rectangle the image occupies under FIT_CENTER; every clamp uses it.
     */
    private int mImgX			= 0;
    private int mImgY			= 0;
    private int mImgW			= 0;
    private int mImgH			= 0;
    /**
     * Which handle the current gesture holds, one of the OPT values, set on ACTION_DOWN.
     */
    private int mOptIdx			= 0;
    private Path path			= null;
    
    /**
     * BORDER is the smallest box side and the margin left in reset; DISTANCE is the corner grab
     * radius, measured as |dx| + |dy|.
     */
    private static final int BORDER			= 30;
    private static final int DISTANCE		= 50;
    /**
     * Translucent black, so the image stays visible under the mask.
     */
    private static final int COLOR_MASK		= 0x88000000;
    private static final int OPT_NONE		= 0;
    private static final int OPT_LEFT_TOP	= 1;
    private static final int OPT_LEFT_BOTTOM= 2;
    private static final int OPT_RIGHT_TOP	= 3;
    private static final int OPT_RIGHT_BOTTOM	= 4;
    private static final int OPT_CENTER		= 5;
    
    public TrimView (Context context, AttributeSet attrs) {
        super (context, attrs);
        
        mPaintMask 	= new Paint ();
        mPaintPen 	= new Paint ();
        mStart		= new PointF ();
        path		= new Path ();

        mPaintMask.setAntiAlias(true);
        mPaintMask.setColor (COLOR_MASK);
        mPaintMask.setStyle(Paint.Style.FILL);
        
        mPaintPen.setColor(Define.COLOR_GREEN);
        mPaintPen.setStrokeWidth(3);
    }
    
    public void setBitmap (String path) {
    	
    	if (mDebug) {
    		Log.d (TAG, "set Bitmap " + path);
    	}
    	
    	// If decoding fails mBaseBmp is null and reset leaves the box as it was.
    	mBaseBmp = BitmapFactory.decodeFile (path);
    	
    	setImageBitmap (mBaseBmp);
        setScaleType (ScaleType.FIT_CENTER);
        
        reset ();
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
    	mWidth = w;
    	mHeight = h;
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	// Re-centring on every size change discards any crop the user has set.
    	reset ();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw (canvas);
        
        if (mDebug) {
	        Log.d (TAG, "top " + mTop + ", bottom " + mBottom + ", left " + mLeft + ", right " + mRight);
        }
        
        // The mask is two L-shaped polygons. The first covers everything above the box plus the
        // strip right of it; the second covers the strip left of it plus everything below. They do
        // not overlap, so no area is darkened twice.
        path.reset ();
        path.moveTo (0, 0);
        path.lineTo (0, mTop);
        path.lineTo (mRight, mTop);
        path.lineTo (mRight, mBottom);
        path.lineTo (mWidth, mBottom);
        path.lineTo (mWidth, 0);
        path.close ();
        
        canvas.drawPath (path, mPaintMask);
        
        path.reset ();
        path.moveTo (0, mTop);
        path.lineTo (mLeft, mTop);
        path.lineTo (mLeft, mBottom);
        path.lineTo (mWidth, mBottom);
        path.lineTo (mWidth, mHeight);
        path.lineTo (0, mHeight);
        path.close ();
        
        canvas.drawPath (path, mPaintMask);
        canvas.drawLine (mLeft, mTop, mRight, mTop, mPaintPen);
        canvas.drawLine (mLeft, mTop, mLeft, mBottom, mPaintPen);
        canvas.drawLine (mLeft, mBottom, mRight, mBottom, mPaintPen);
        canvas.drawLine (mRight, mTop, mRight, mBottom, mPaintPen);
    }
    
    public void reset () {

    	if (mWidth != 0 && mHeight != 0 && mBaseBmp != null) {
	    	mImgBaseW = mBaseBmp.getWidth();
	    	mImgBaseH = mBaseBmp.getHeight();
	    	
	    	// Matches FIT_CENTER: the side whose ratio limits the fit sets the scale. For a
	    	// 1000x800 view and a 2000x1000 image, 2 > 1.25, so the scale is 0.5, the image shows
	    	// 1000x500 at (0,150), and the box side is 500 - 60 = 440, giving top 180, bottom 620,
	    	// left 280, right 720.
	    	if ((float) mImgBaseW / mImgBaseH > (float) mWidth / mHeight) {
	    		mScale = (double) mWidth / mImgBaseW;
	    	}
	    	else {
	    		mScale = (double) mHeight / mImgBaseH;
	    	}
	    	
	    	mImgW = (int)(mImgBaseW * mScale);
	    	mImgH = (int)(mImgBaseH * mScale);
	    	
	    	if (mDebug) {
	    		Log.d (TAG, "reset, in trim view, scale " + mScale + ", img " + mImgW + ", " + mImgH);
	    	}
	    	
	    	mImgX = (mWidth - mImgW) / 2;
	    	mImgY = (mHeight - mImgH) / 2;
	    	
	    	int delta = mImgW > mImgH ? mImgH : mImgW;
	    	delta -= BORDER * 2;
	    	
	    	if (delta < BORDER) {
	    		delta = BORDER;
	    	}
	    	
	    	mTop = mHeight / 2 - delta / 2;
	    	mBottom = mHeight / 2 + delta / 2;
	    	mLeft = mWidth / 2 - delta / 2; 
	    	mRight = mWidth / 2 + delta / 2;
	    	
	        if (mDebug) {
		    	Log.d (TAG, "reset, x " + mImgX + ", y " + mImgY);
	    		Log.d (TAG, "after reset, top " + mTop + ", bottom " + mBottom + ", left " + mLeft + ", right " + mRight);
	        }
	    	
	        invalidate ();
    	}
    }
    
    private int whichPoint (float x, float y) {
    	if (mDebug) {
    		Log.d (TAG, "x " + x + ", " + y);
    	}
    	
    	// Nearest corner within DISTANCE wins, and ties go to the first checked, in the order
    	// left-top, right-top, left-bottom, right-bottom. With left 280 and top 180, a touch at
    	// (300,190) gives 30, so left-top.
    	float disLT = Math.abs(x - mLeft) + Math.abs(y - mTop);
    	float disRT = Math.abs(x - mRight) + Math.abs(y - mTop);
    	float disLB = Math.abs(x - mLeft) + Math.abs(y - mBottom);
    	float disRB = Math.abs(x - mRight) + Math.abs(y - mBottom);
    	
    	if (disLT < DISTANCE && disLT <= disRT && disLT <= disLB && disLT <= disRB) {
    		return OPT_LEFT_TOP;
    	}
    	
    	if (disRT < DISTANCE && disRT <= disRB && disRT <= disLB && disRT <= disLT) {
    		return OPT_RIGHT_TOP;
    	}
    	
    	if (disLB < DISTANCE && disLB <= disRT && disLB <= disLT && disLB <= disRB) {
    		return OPT_LEFT_BOTTOM;
    	}
    	
    	if (disRB < DISTANCE && disRB <= disRT && disRB <= disLB && disRB <= disLT) {
    		return OPT_RIGHT_BOTTOM;
    	}
    	
    	// Strictly inside the box means the whole box is dragged; a touch outside it and away from
    	// the corners grabs nothing.
    	if (x > mLeft && x < mRight && y > mTop && y < mBottom) {
    		return OPT_CENTER;
    	}
    	
    	return OPT_NONE;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// Touches are refused while hidden; otherwise the method returns true so the later move
    	// events of the gesture arrive.
    	if (getVisibility() == GONE) {
    		return false;
    	}

        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mOptIdx = whichPoint (x, y);
        	if (mOptIdx != OPT_NONE) {
	        	mStart.set(x,y);
	        	invalidate ();
        	}
        	break;
        case MotionEvent.ACTION_MOVE:
        	if (mDebug) {
        		Log.d (TAG, "now move, optidx " + mOptIdx + ", top + " + mTop + ", bottom " + mBottom + ", left " + mLeft + ", right " + mRight);
        	}
        	
        	if (mOptIdx != OPT_NONE) {
	        	// Whole pixels moved since mStart, which advances by the same amount on every move,
	        	// so a fraction carries over to the next event.
	        	int dstx = (int) (x - mStart.x);
	        	int dsty = (int) (y - mStart.y);
	        	
	        	if (mOptIdx == OPT_CENTER) {
	        		// The shift happens only if the whole box would stay inside the image;
	        		// otherwise the box stays put for that event.
	        		if (mBottom + dsty <= mImgY + mImgH && mTop + dsty >= mImgY
	        				&& mRight + dstx <= mImgX + mImgW && mLeft + dstx >= mImgX) {
	        			mTop += dsty;
	        			mBottom += dsty;
		        		mLeft += dstx;
		        		mRight += dstx;
	        		}
	        	}
	        	else if (mOptIdx == OPT_LEFT_TOP) {
	        		mTop = Math.max (mTop + dsty, mImgY);
	        		mLeft = Math.max (mLeft + dstx, mImgX);
	        		
	        		int tmp = mBottom - mTop;
	        		int tmp2 = mRight - mLeft;
	        		
	        		// The dragged edges stop at the image. The opposite corner stays fixed, and the
	        		// longer side is shortened to the shorter one to keep the box square. For
	        		// example, 100 wide and 80 tall becomes 80 by 80.
	        		int len = tmp > tmp2 ? tmp2 : tmp;
	        		mTop = mBottom - len;
	        		mLeft = mRight - len;
	        	}
	        	else if (mOptIdx == OPT_LEFT_BOTTOM) {
	        		// Same square rule as the left-top case, with the top-right corner fixed.
	        		mLeft = Math.max (mLeft + dstx, mImgX);
	        		mBottom = Math.min (mBottom + dsty, mImgY + mImgH);
	        		
	        		int tmp = mBottom - mTop;
	        		int tmp2 = mRight - mLeft;
	        		
	        		int len = tmp > tmp2 ? tmp2 : tmp;
	        		mLeft = mRight - len;
	        		mBottom = mTop + len;
	        	}
	        	else if (mOptIdx == OPT_RIGHT_TOP) {
	        		// Same square rule, with the bottom-left corner fixed.
	        		mTop = Math.max (mTop + dsty, mImgY);
	        		mRight = Math.min (mRight + dstx, mImgX + mImgW);
	        		
	        		int tmp = mBottom - mTop;
	        		int tmp2 = mRight - mLeft;
	        		
	        		int len = tmp > tmp2 ? tmp2 : tmp;
	        		mRight = mLeft + len;
	        		mTop = mBottom - len;
	        	}
	        	else if (mOptIdx == OPT_RIGHT_BOTTOM) {
	        		// Same square rule, with the top-left corner fixed.
	        		mBottom = Math.min (mBottom + dsty, mImgY + mImgH);
	        		mRight = Math.min (mRight + dstx, mImgX + mImgW);
	        		
	        		int tmp = mBottom - mTop;
	        		int tmp2 = mRight - mLeft;
	        		
	        		int len = tmp > tmp2 ? tmp2 : tmp;
	        		mRight = mLeft + len;
	        		mBottom = mTop + len;
	        	}
        	}
        	// Runs even when no handle is held, where it normally changes nothing.
        	regular ();
        	mStart.offset ((int) (x - mStart.x), (int) (y - mStart.y));
        	invalidate ();
        	break;
        case MotionEvent.ACTION_UP:
        	// mOptIdx is not cleared here; the next ACTION_DOWN overwrites it.
        	invalidate ();
        	break;
        }
        
        return true;
    }
    
    // Keeps the crop box inside the image and at least BORDER pixels in size.
    private void regular () {
    	// Minimum size is enforced first, against the opposite edge, then the edges are clamped to
    	// the image, then the far edges are kept at least BORDER inside the image so a box pushed
    	// against an image edge keeps its minimum size.
    	if (mTop > mBottom - BORDER) {
    		mTop = mBottom - BORDER;
    	}
    	if (mLeft > mRight - BORDER) {
    		mLeft = mRight - BORDER;
    	}
    	if (mTop < mImgY) {
    		mTop = mImgY;
    	}
    	if (mBottom > mImgY + mImgH) {
    		mBottom = mImgY + mImgH;
    	}
    	if (mLeft < mImgX) {
    		mLeft = mImgX;
    	}
    	if (mRight > mImgX + mImgW) {
    		mRight = mImgX + mImgW;
    	}
    	
    	if (mBottom < mImgY + BORDER) {
    		mBottom = mImgY + BORDER;
    	}
    	if (mTop > mImgY + mImgH - BORDER) {
    		mTop = mImgY + mImgH - BORDER;
    	}
    	if (mRight < mImgX + BORDER) {
    		mRight = mImgX + BORDER;
    	}
    	if (mLeft > mImgX + mImgW - BORDER) {
    		mLeft = mImgX + mImgW - BORDER;
    	}
    }
    
    /**
     * Fraction of the displayed image height: with the image at y 150 and 500 tall, mTop 180 gives
     * 0.06. Before reset has run, mImgH is 0 and the float division gives NaN or infinity rather
     * than throwing.
     */
    public float getPercentTop () {
    	return ((float) (mTop - mImgY)) / mImgH;
    }
    
    public float getPercentBottom () {
    	return ((float) (mBottom - mImgY)) / mImgH;
    }
    
    public float getPercentLeft () {
    	return ((float) (mLeft - mImgX)) / mImgW;
    }
    
    public float getPercentRight () {
    	return ((float) (mRight - mImgX)) / mImgW;
    }
    
    public void rotate (int degree) {
    	// rotateBitmap recycles the previous bitmap, so any reference a caller got from getBitmap
    	// earlier must not be reused; the box is then re-centred for the new shape.
    	mBaseBmp = Tools.rotateBitmap (mBaseBmp, degree);
    	setImageBitmap (mBaseBmp);
    	reset ();
    }
    
    /**
     * Returns the live bitmap that the view keeps and draws.
     */
    public Bitmap getBitmap () {
    	return mBaseBmp;
    }
}
