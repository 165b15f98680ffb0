/*
 * Draws a vertical bar filled from the bottom up to a percentage, with rounded ends drawn as
 * ovals, a caption near the bottom and an optional warning icon above the fill. Each setter stores
 * its value and calls invalidate. onDraw recomputes everything from the size saved in
 * onSizeChanged.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ColumnWidget extends View {

    private static final String TAG = "ColumnWidget";
    private boolean mDebug = false;
    /**
     * Pixel height reserved at the bottom and at the top; the fill spans the view height minus
     * twice this.
     */
    private static final int TOP_HEIGHT = 30; //px
    private Bitmap mWarning = null;
    
    private Paint mPaint = new Paint();
    private int mWidth = 0;//parent_width 
    private int mHeight = 0;//parent_height
    private double mPercent = 0;
    private String mString = "步速";
    private int mColorTop = Color.WHITE;
    private int mColorFront = Define.COLOR_ORANGE;
    private int mColorFont = Color.WHITE;
    private boolean mShowWarning = false;
    
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    public ColumnWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mWarning = BitmapFactory.decodeResource(getResources(), R.drawable.warn_white_icon);
    }

    @Override
    protected void onSizeChanged(int w,int h,int oldw,int oldh){
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas){
        if (mDebug) {
            Log.d(TAG, "onDraw");
        }
        // At zero percent nothing is drawn at all, the caption and icon included.
        if (mPercent == 0) {
            return;
        }
        
        mPaint.setColor(mColorFront);
        // mPercent is a double, so the fraction is not truncated. With a height of 300 and 50
        // percent, the top is 300 - 30 - 240*0.5 = 150, so the bar runs from 150 to 270; 100
        // percent reaches 30.
        int topHeight =(int)(mHeight - TOP_HEIGHT - (mHeight - 2*TOP_HEIGHT) * mPercent / 100);
        canvas.drawRect(0, topHeight, mWidth, mHeight - TOP_HEIGHT, mPaint);
        //draw the bottom round
        mRect1.set(0, mHeight - TOP_HEIGHT - TOP_HEIGHT/2,
                mWidth, mHeight - TOP_HEIGHT + TOP_HEIGHT/2);
        canvas.drawArc (mRect1, 0, 360, true, mPaint);  

        //draw the top round
        mPaint.setColor(mColorTop);
        mRect2.set(0, topHeight - TOP_HEIGHT/2,
                mWidth, topHeight + TOP_HEIGHT/2);
        canvas.drawArc (mRect2, 0, 360, true, mPaint); 
        
        mPaint.setColor(mColorFont);
        mPaint.setTextSize(24);
        // The caption's x position assumes three glyphs of about 16 px each; its baseline sits 32
        // px above the bottom.
        canvas.drawText(mString, (mWidth - 3*16)/2, mHeight - 32,mPaint);
        // Lowest position of the warning icon, above the text
        int low = mHeight - 32 - 24 - 5 - mWarning.getHeight();
        // The icon sits one reserved height below the fill top, but never below the point 24 px of
        // text size plus 5 px above the caption baseline. With a 20 px icon and a height of 300,
        // it stops at 219.
        int flagTop = topHeight + TOP_HEIGHT;
        if (flagTop > low) {
            flagTop = low;
        }
        if (mShowWarning) {
            canvas.drawBitmap(mWarning, (mWidth - mWarning.getWidth()) / 2, flagTop, mPaint);
        }
    }
    public void setText(String text) {
        mString = text;
        invalidate();
    }

    public void setFrontColor(int colorFront) {
        mColorFront = colorFront;
        invalidate();
    }

    public void setTopColor(int colorTop) {
        mColorTop = colorTop;
        invalidate();
    }
    public void setPercent(int percent) {
        mPercent = percent;
        invalidate();
    }
    public void setWarning(boolean bNeed) {
        mShowWarning = bNeed;
        invalidate();
    }
}
