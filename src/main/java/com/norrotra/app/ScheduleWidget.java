/*
 * Custom View that draws a day's periods as a ring of coloured pie slices over a background image,
 * plus a rotatable pointer. setData stores the caller's list by reference and finds the overall
 * time span; drawCircle maps each period onto 360 degrees starting at the top. Touches near the
 * centre turn the pointer, and setAngle finds the period whose slice holds the pointer angle and
 * reports it through AreaChangeListener. Angles follow canvas convention: degrees clockwise from
 * the 3 o'clock direction, because screen y grows downward.
 */
package com.norrotra.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class ScheduleWidget extends View{
	
    private static final String TAG = "ScheduleWidget";
    private static final boolean mDebug = false;
    
	/**
	 * Slice colours indexed by ScheduleLayout.convertType, seven entries for indices 0 to 6.
	 */
	public static final int[] mColor = new int[]{Define.COLOR_BLACK, 0xFF7C8884, 0xFFFF8635, 0xFF8FEE90, 0xFF88E2D6, 0xFFD8E001, 0xFFD5CCCD};
	public static final int COLOR_MASK = 0x11000000;
	public static final int COLOR_CENTER = 0xFFF0F1E9;
	
    private static final int POINT_WIDTH = 6;
    private static final int POINT_COLOR = 0xFF381370;
    
    /**
     * Defaults only; onSizeChanged derives both radii from the view height.
     */
    private int mPointRadius = 140;
    private int mAreaRadius = 123;
    
	private Bitmap mBg = null; 
	private Bitmap mBgShow = null; 
	private Bitmap mCenter = null;
	private Paint mPaintBg = new Paint();
	private Paint mPaintShape = new Paint();
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	/**
	 * Pointer angle in canvas degrees, 0 to 360; 45 points down and to the right.
	 */
	private double mAngle = 45;
	private boolean mDrag = false;
	
	private ArrayList<ScheduleLayout.Period> mList = null;
	private AreaChangeListener mListener = null;
	/**
	 * Earliest start and latest end over the list; a period's slice is its share of this span.
	 */
	private long mStart = 0;
	private long mEnd = 0;
	
	/**
	 * Index of the period last reported to the listener; setData sets -1 so the next match is
	 * always reported.
	 */
	private int mIdx = 0;

	
	public ScheduleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_circle_bg);
		mCenter = BitmapFactory.decodeResource(getResources(), R.drawable.schedule_center);
		
		mPaintShape.setAntiAlias(true);
		mPaintShape.setStyle(Paint.Style.FILL);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		
		// The ring diameter is 63% of the height and the pointer is four thirds of the ring
		// radius, with integer division first, e.g. height 600 gives 189 and 189/3*4 = 252.
		mAreaRadius = mHeight * 63 / 100 / 2;
		mPointRadius = mAreaRadius / 3 * 4;
		mBgShow = null;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * atan covers only -90 to 90 degrees, so 180 is added for the left half and 360 for the
	 * upper-right quadrant, e.g. (-1,-1) gives 45+180 = 225 and (1,-1) gives -45+360 = 315; dx 0
	 * yields 90 or 270, and the exact centre gives 270.
	 */
	private double calcAngle(double dx, double dy) {
		double ret = 0;
		if(dx != 0){
			ret = Math.atan(dy / dx) * 180 / Math.PI;
			if(dx < 0){
				ret += 180;
			}
			if(dx > 0 && dy < 0){
				ret += 360;
			}
		}
		else{
			if(dy > 0){
				ret = 90;
			}
			else {
				ret = 270;
			}
		}
		return ret;
	}
	
	/**
	 * Always returns true so the view keeps receiving the move and up events of a gesture that
	 * began here.
	 */
	public boolean onTouchEvent(MotionEvent ev){
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			double dx = ev.getX() - mWidth/2;
			double dy = ev.getY() - mHeight/2;
			double angle = calcAngle(dx, dy);
			
			double len = dx*dx + dy*dy;
			// Squared distances are compared, so a drag starts only when the press lands within
			// mPointRadius of the centre.
			if(len < mPointRadius*mPointRadius){
				setAngle(angle);
				mDrag = true;
			}
		}
		else if(ev.getAction() == MotionEvent.ACTION_MOVE){
			double dx = ev.getX() - mWidth/2;
			double dy = ev.getY() - mHeight/2;
			double angle = calcAngle(dx, dy);
			if(mDrag){
				setAngle(angle);
			}
		}
		else if(ev.getAction() == MotionEvent.ACTION_UP){
			showDetail();
			
			mDrag = false;
		}
    	return true;
    }
	
	/**
	 * 将时间换算成角度
	 * @param time 需要换算成角度的坐标
	 * @return 角度
	 */
	private float getAngle(long time){
		// The span's start maps to the top, e.g. with a span of 0 to 86400, time 0 gives -90
		// wrapped to 270 and time 21600 gives 0; it divides by mEnd - mStart.
		float percent = (float)(100.0 * (time - mStart) / (mEnd - mStart));
		float angle = 360 * percent / 100 - 90;
		if(angle < 0){
			angle += 360;
		}					
		return angle; 
	}
	
	private void setAngle(double angle) {
		mAngle = angle;
		invalidate();
		
		// The pointer is still redrawn when there is no data; only the lookup is skipped.
		if(null == mList || mList.size() <= 0) return;
		
		for(int i=0; i<mList.size(); i++){
		
			float d1 = getAngle(mList.get(i).mStart);
			float d2 = getAngle(mList.get(i).mEnd); 
			// A slice crossing the 0 degree line has d2 < d1, e.g. 300 to 30; angles above 270
			// compare against 300 to 390, other angles against -60 to 30.
			if(d2 < d1){
				if(angle > 270){
					d2 += 360;
				}
				else{
					d1 -= 360;							
				}
			}		
			if((angle >= d1 && angle <= d2) || 
			   (d1 == 270 && d2 == 270 && mList.get(i).mEnd > mList.get(i).mStart) ){
				// The listener fires only when the matched index changes, except with a one-item
				// list, which fires on every move; the loop does not stop, so any later matching
				// slice is reported as well.
				if(i != mIdx || mList.size() == 1){
					mIdx = i;
					if(null != mListener){
						mListener.onAreaChanged(mList.get(i));
					}
				}
			}
		}	
	}
	
	private void showDetail(){

	}

	protected void onDraw(Canvas canvas){

		drawBg(canvas);
		drawCircle(canvas);
		drawPointer(canvas);
	}
	
	private void drawBg(Canvas canvas){
		if(mBgShow == null){
			// Scaled to the view height with the aspect ratio kept, again after each size change.
			// After that, mHeight becomes 82% of the scaled height, so the circle and pointer
			// center on the upper part. The radii are still based on the full height.
			int w = mHeight * mBg.getWidth() / mBg.getHeight();
			mBgShow = Tools.resizeBitmap(mBg, w, mHeight);
			
			mHeight = mBgShow.getHeight()*82/100;
		}
		canvas.drawBitmap(mBgShow, (mWidth-mBgShow.getWidth())/2, 0, mPaintBg);
	}
	
	private void drawCircle(Canvas canvas){
		RectF ovalRect = new RectF((mWidth - mAreaRadius*2) / 2, (mHeight - mAreaRadius*2) / 2, 
						           (mWidth + mAreaRadius*2) / 2, (mHeight + mAreaRadius*2) / 2);//矩形
		
		if(null != mList && mList.size() > 0 && mEnd > mStart){
		
			for(int i=0; i<mList.size(); i++){
				// Slice edges in degrees from the span start; drawArc subtracts 90 to begin at the
				// top and, with useCenter true, fills a pie wedge.
				float begin = (float) (360.0 * (mList.get(i).mStart - mStart) / (mEnd - mStart));
				float end = (float) (360.0 * (mList.get(i).mEnd - mStart) / (mEnd - mStart));
				
				mPaintShape.setColor(mColor[ScheduleLayout.convertType(mList.get(i).mType)]);
				canvas.drawArc(ovalRect, begin - 90, (end - begin), true, mPaintShape);
			}
		}
		
		// A translucent disk at four fifths of the radius and an opaque one at two fifths turn the
		// wedges into a ring.
		mPaintShape.setColor(COLOR_MASK);		
		canvas.drawCircle(mWidth/2, mHeight/2, 4*(mAreaRadius/5), mPaintShape);
		
		mPaintShape.setColor(COLOR_CENTER);	
		canvas.drawCircle(mWidth/2, mHeight/2, 2*(mAreaRadius/5), mPaintShape);
	}
	
	private void drawPointer(Canvas canvas){
		mPaintShape.setColor(POINT_COLOR);		

		double dAngle = mAngle * Math.PI / 180;
		double dAngleVertical = (mAngle - 90) * Math.PI / 180;	
		// A thick pointer from parallel lines shifted perpendicular by 0 to 2 px each way; with
		// POINT_WIDTH 6 that is three steps, the i = 0 line drawn twice.
		for(int i=0; i<POINT_WIDTH/2; i++){
			int j = (int) (mWidth / 2 + i*Math.cos(dAngleVertical));
			int k = (int) (mHeight / 2 + i*Math.sin(dAngleVertical));
			drawLine(canvas, j, k, dAngle); 
			
			j = (int) (mWidth / 2 - i*Math.cos(dAngleVertical));
			k = (int) (mHeight / 2 - i*Math.sin(dAngleVertical));
			drawLine(canvas, j, k, dAngle);
		}
		canvas.drawBitmap(mCenter, (mWidth-mCenter.getWidth())/2, 
					(mHeight-mCenter.getHeight())/2, mPaintBg);
	}
	
	private void drawLine(Canvas canvas, int pointX, int pointY, double dAngle){

		// The line reaches mPointRadius from the point along the angle and has a tail one fifth as
		// long on the other side.
		int offsetX = (int) (mPointRadius*Math.cos(dAngle));
		int offsetY = (int) (mPointRadius*Math.sin(dAngle));

		int endX1 = offsetX + pointX; 
		int endY1 = offsetY + pointY;
		int startX1 = pointX - offsetX/5;
		int startY1 = pointY - offsetY/5;
		canvas.drawLine(startX1, startY1, endX1, endY1, mPaintShape);
	}
	
	/**
	 * The list is kept by reference, so later changes by the caller show up on the next draw or
	 * touch.
	 */
	public void setData(ArrayList<ScheduleLayout.Period> list){
		mList = list;
		mStart = 0;
		mEnd = 0;
		if(null != mList && mList.size() > 0){
			mStart = mList.get(0).mStart;
			mEnd = mList.get(0).mEnd;
			
			for(int i=0; i<mList.size(); i++){
				if(mStart > mList.get(i).mStart){
					mStart = mList.get(i).mStart;
				}
				if(mEnd < mList.get(i).mEnd){
					mEnd = mList.get(i).mEnd;
				}
			}
		}		
		// With mIdx at -1 the call to setAngle reports the period under the default 45 degree
		// position, if any.
		mIdx = -1;
		setAngle(45);
		invalidate();
	}
	
	public void setListener(AreaChangeListener listener){
		mListener = listener;
	}
	
	public interface AreaChangeListener{
    	public void onAreaChanged(ScheduleLayout.Period data);
	}

}
