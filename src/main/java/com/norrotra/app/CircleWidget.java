/*
 * Draws a square gauge image toward the right of the view: a foreground bitmap with a pie wedge
 * cut out, over an optional background, with a value, unit and description written on it. onDraw
 * recomputes the square's size and position on every pass, from the view size and the percentage
 * margins. It then builds the cut foreground lazily and caches it in mShowFg. setParams, setRange
 * and onSizeChanged clear that cache, so the next onDraw rebuilds it with the new images, angles
 * or size. The text, color, margin and font setters only store values; they take effect on the
 * next redraw.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleWidget extends View {
    private static final String TAG = "CircleWidget";
    private static final boolean mDebug = false;

    private Bitmap mBg = null;
    private Bitmap mShowBg = null;
    private Bitmap mFg = null;
    private Bitmap mShowFg = null;
    private Paint mPaintBg = new Paint();// 画笔
    private Paint mPaintShape = new Paint();
    private int mWidthAll = 0;
    private int mWidth = 0;
    private int mLeft = 0;
    private int mHeightAll = 0;
    private int mHeight = 0;
    private int mTop = 0;
    /**
     * Arc angles are in degrees as Canvas.drawArc uses them: 0 points right and the sweep runs
     * clockwise, so the default 135/135 cuts from the lower left round to the top.
     */
    private int mStart = 135;
    private int mDur = 135;
    private String mString = null;
    private String mUnit = null;
    private String mDesc = null;
    private Context mContext = null;
    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    private int mColor1 = Color.WHITE;
    private int mColor2 = Color.WHITE;
    private int mFontPercent = 33;
    
    public CircleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaintShape.setAntiAlias(true);
        mPaintShape.setStyle(Paint.Style.FILL);
    }

    public void setFontPercent(int percent) {
        mFontPercent = percent;
    }
    
    public void setMargin(int right, int top, int bottom) {
        mMarginRight = right;
        mMarginTop = top;
        mMarginBottom = bottom;
    }
    
    public void setParams(int fg, int bg, int start, int dur) {

        mShowFg = null;
        mFg = BitmapFactory.decodeResource(getResources(), fg);

        mShowBg = null;
        // -1 means no background bitmap.
        if (bg != -1) {
            mBg = BitmapFactory.decodeResource(getResources(), bg);
        } else {
            mBg = null;
        }

        mStart = start;
        mDur = dur;
        invalidate();
    }
    
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidthAll = w;
        mHeightAll = h;
        mShowFg = null;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Depends on mWidth and mHeight, which onDraw computes before calling this. It resizes the
     * images to the square and centers the foreground. DST_OUT with useCenter true then clears the
     * pie wedge from mStart over mDur degrees, leaving it transparent.
     */
    private void createShowBitmap() {

        if (mFg == null) {
            return;
        }
        if (mWidthAll == 0 || mHeightAll == 0) {
            return;
        }
        if (mBg != null) {
            mShowBg = Tools.resizeBitmap(mBg, mWidth, mHeight);
        }
        Bitmap tempFg = Tools.resizeBitmap(mFg, mWidth, mHeight);    
        mShowFg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(mShowFg);
        int left = (mWidth - tempFg.getWidth()) / 2;
        int top = (mHeight - tempFg.getHeight()) / 2;
        c.drawBitmap(tempFg, left, top, mPaintBg);

        // Cut the arc out of the foreground
        Paint paintBack = new Paint();
        paintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawArc(new RectF(left, top, left + tempFg.getWidth(), top + tempFg.getHeight()), mStart, mDur,
                true, paintBack);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Margins are percentages. With a 400x200 view, top and bottom margins of 10 and a right
        // margin of 5, height and width are 160, mMarginLeft is 100 - 40 - 5 = 55, mLeft is 220
        // and mTop is 20, leaving 20 px (5%) on the right.
        mHeight = mHeightAll * (100 - mMarginTop - mMarginBottom) / 100;
        mWidth = mHeight;
        mMarginLeft = 100 - (mWidth * 100 / mWidthAll) - mMarginRight;
        mLeft = mWidthAll * mMarginLeft / 100;
        mTop = mHeightAll * mMarginTop / 100;
        // If the square would start within 10 px of the left edge, it is moved to 10 and shrunk by
        // the same amount so it stays square.
        if (mLeft <= 10) {
            int dis = 10 - mLeft;
            mLeft = 10;
            mWidth -= dis;
            mHeight = mWidth;
        }
    
      
        if (mShowFg == null) {
            createShowBitmap();
        }
        if (mShowBg != null) {
            canvas.drawBitmap(mShowBg, mLeft, mTop, mPaintBg);
        }
        if (mShowFg != null) {
            canvas.drawBitmap(mShowFg, mLeft, mTop, mPaintBg);
        }

        if (mString != null) {
            drawText(canvas);
        }

    }

    private void drawText(Canvas canvas) {
        // Sizes follow the square. A width of 160 at 33 percent gives 52 px text and a 10 px unit
        // size. The shift (160-52-10)/2 = 49 puts the baseline 101 px below mTop, and the value
        // starts 49 px in from mLeft.
        int textSize = mWidth * mFontPercent / 100;
        int textSizeSmall = textSize / 5;
        int interval = 5;

        int left = 0;
        mPaintBg.setColor(mColor1);
        mPaintBg.setTextSize(textSize);

        int bottom;
        int shift = (mHeight - textSize - textSizeSmall) / 2;
        bottom = mTop + shift + textSize;

        if (mFontPercent > 30) {
            left = mLeft + (mWidth - textSize - textSizeSmall) / 2;
        } else {
            left = mLeft + (mWidth - textSize * 2 - textSizeSmall) / 2;
        }
        // An empty value is drawn as "0" rather than left blank.
        if (Tools.isEmpty(mString)) {
            canvas.drawText("0",left, bottom, mPaintBg); 
        } else {
            canvas.drawText(mString,left, bottom, mPaintBg); 
        }

        mPaintBg.setColor(mColor2);
        mPaintBg.setTextSize(textSizeSmall);
        if (mUnit != null) {
            if (mFontPercent > 30) {
                canvas.drawText(mUnit, left + textSize + 10, bottom, mPaintBg);
            } else {
                canvas.drawText(mUnit, left + textSize * 2, bottom, mPaintBg);
            }
        }
        if (mDesc != null) {
            // Centers the description on the assumption that each character is about textSizeSmall
            // wide, one line below the value's baseline.
            left = mLeft + (mWidth - mDesc.length() * textSizeSmall) / 2;
            canvas.drawText(mDesc, left, bottom + textSizeSmall + interval, mPaintBg);
        }
    }

    public void setRange(int start, int dur) {
        mShowFg = null;
        mStart = start;
        mDur = dur;
        invalidate();
    }


    public void setText(String text, String unit, String desc) {
        mString = text;
        mDesc = desc;
        mUnit = unit;
    }
    
    public void setColor(int color1, int color2) {
        mColor1 = color1;
        mColor2 = color2;
    }
}
