/*
 * Shows four guide images one at a time, moved by horizontal swipes; the start button appears only
 * on the last image and closes the activity.
 */
package com.norrotra.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class GuideActivity extends Activity {
	private static final String TAG = "GuideActivity";
	/**
	 * Least horizontal travel, in pixels, between touch down and up that counts as a swipe;
	 * shorter moves do nothing.
	 */
	private static final int DRAG_MIN = 100;

	private static final int[] PICS = {
		R.drawable.guide_1,
		R.drawable.guide_2,
		R.drawable.guide_3,
	    R.drawable.guide_4,
	};
	
	private boolean mDebug = false;
	/**
	 * X position of the last ACTION_DOWN, compared with the position at ACTION_UP.
	 */
	private float mDragBegin = -1;
	private ImageView mImage = null;
	private Button mStart = null;
	
	private int mCurrent = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		mImage = (ImageView)findViewById(R.id.img_guide);
		mStart = (Button)findViewById(R.id.btn_start);
		mStart.setVisibility(View.GONE);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    // 触摸消息响应
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (mDebug) Log.d(TAG, "on touch event");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	mDragBegin = event.getX();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 判断是否切换引导图片
			if (mDebug) Log.d(TAG, "now " + event.getX() + ", " + mDragBegin);
			// A swipe to the right goes back and a swipe to the left goes forward; for example,
			// down at 300 and up at 150 is 150 to the left, so doNext runs.
			if (event.getX() - mDragBegin > DRAG_MIN) {
				doPrev();
			} 
			else if (mDragBegin - event.getX() > DRAG_MIN) {
				doNext();
			}
        }
        return super.onTouchEvent(event);
    }
    
    private void doNext() {
		if (mDebug) Log.d(TAG, "now doNext, current " + mCurrent);
		// The index stays within 0..3, the bounds of PICS; at the last image a further swipe
		// changes nothing but keeps the start button shown.
		if (mCurrent < 3) {
			++mCurrent;
			mImage.setImageResource(PICS[mCurrent]);
		}
		if (mCurrent == 3) {
			mStart.setVisibility(View.VISIBLE);
		}
		else {
			mStart.setVisibility(View.GONE);
		}
    }
    
    private void doPrev() {
    	if (mDebug) Log.d(TAG, "now doPrev, current " + mCurrent);
		if (mCurrent > 0) {
			--mCurrent;
			mImage.setImageResource(PICS[mCurrent]);
		}
		// The index never reaches 3 here, since it only goes down, so going back always hides the
		// start button.
		if (mCurrent == 3) {
			mStart.setVisibility(View.VISIBLE);
		}
		else {
			mStart.setVisibility(View.GONE);
		}
    }
}
