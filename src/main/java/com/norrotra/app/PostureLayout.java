/*
 * Shows one day's walking metrics, which are step length, speed, frequency and count, as four
 * column widgets with a detail panel. show requests the day step endpoint, and parseInfo reads the
 * reply's "step", "standard" and "average" objects into fields. setContent then flags each of
 * today's values as normal or not against the standard range, sets each column's fill percentage,
 * and calls refreshDesc. Tapping a column stores its type in mType and calls refreshDesc, which
 * fills the title, today, average, reference and status texts for that metric only.
 */
package com.norrotra.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class PostureLayout extends BaseLayout {
    private static final String TAG = "PostureLayout";
    private static final boolean mDebug = false;
    

    /**
     * Each column gets a front and a top color, in pairs for step length, speed, frequency and
     * count.
     */
    private static final int COLOR_STEP_FRONT = 0xFFE06D34;
    private static final int COLOR_STEP_TOP = 0xFFE88858;
    private static final int COLOR_SPEED_FRONT = 0xFFFE625E;
    private static final int COLOR_SPEED_TOP = 0xFFDD9191;
    private static final int COLOR_FREQ_FRONT = 0xFF7D4D75;
    private static final int COLOR_FREQ_TOP = 0xFF917492;
    private static final int COLOR_COUNT_FRONT = 0xFF7CA69C;
    private static final int COLOR_COUNT_TOP = 0xFFAAC1AF;
    

    /**
     * Selectors for the metric shown in the detail panel. mType holds one of these and starts on
     * step length.
     */
    private static final int TYPE_STEP = 0;
    private static final int TYPE_RATE = 1;
    private static final int TYPE_FREQ = 2;
    private static final int TYPE_NUM = 3;
    private int mType = TYPE_STEP;
    
    /**
     * These counters are kept as strings straight from the JSON and put into their text views
     * without any conversion.
     */
    String mFallCount = null;
    String mStaticTime = null;
    String mStaticCount = null;
    String mAlarmCount = null;
    double mStepLength = 0;
    double mStepSpeed = 0;
    double mStepFrequency = 0;
    int mStepCount = 0;
    private double mMaxLength = 0;
    private double mMaxSpeed = 0;
    private double mMaxFrequency = 0;
    private int mMaxCount = 0;
    private double mMinLength = 0;
    private double mMinSpeed = 0;
    private double mMinFrequency = 0;
    private int mMinCount = 0;
    private double mAvgLength = 0;
    private double mAvgSpeed = 0;
    private double mAvgFrequency = 0;
    private int mAvgCount = 0;
    /**
     * Each flag is true when today's value lies within its min to max range, with both ends
     * included. They start true, so tapping a column before any data arrives shows a normal status
     * for zeros.
     */
    boolean mLenNormal = true;
    boolean mSpeedNormal = true;
    boolean mFreqNormal = true;
    boolean mCountNormal = true;
    TextView mTxtTitle = null;
    TextView mTxtValToday = null;
    TextView mTxtValAvg = null;
    TextView mTxtValRef = null;
    TextView mTxtValStatus = null;
    TextView mTxtAlarmTimes = null;
    TextView mTxtSitTimes = null;
    TextView mTxtSitLength = null;
    ColumnWidget mDrawRate = null;
    ColumnWidget mDrawFreq = null;
    ColumnWidget mDrawStep = null;
    ColumnWidget mDrawNum = null;
    
    /**
     * Binds the text views and sets up the four columns. Each column gets a label, its color pair,
     * and a click listener that switches mType and refreshes the panel.
     */
    public PostureLayout(Activity activity) {
        super(activity);
        mView = mActivity.getLayoutInflater().inflate(R.layout.layout_posture, null);
        mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
        mTxtValToday = (TextView) mView.findViewById(R.id.txt_val_today);
        mTxtValAvg = (TextView) mView.findViewById(R.id.txt_val_avg);
        mTxtValRef = (TextView) mView.findViewById(R.id.txt_val_ref);
        mTxtValStatus = (TextView) mView.findViewById(R.id.txt_val_status);
        mTxtAlarmTimes = (TextView) mView.findViewById(R.id.txt_alarm_times);
        mTxtSitLength = (TextView) mView.findViewById(R.id.txt_sit_length);
        mTxtSitTimes = (TextView) mView.findViewById(R.id.txt_sit_times);
        
        mDrawStep = (ColumnWidget) mView.findViewById(R.id.draw_step);
        mDrawStep.setText("步长");
        mDrawStep.setFrontColor(COLOR_STEP_FRONT);
        mDrawStep.setTopColor(COLOR_STEP_TOP);
        mDrawStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = TYPE_STEP;
                refreshDesc();
            }
        });
        
        mDrawRate = (ColumnWidget) mView.findViewById(R.id.draw_rate);
        mDrawRate.setText("步速");
        mDrawRate.setFrontColor(COLOR_SPEED_FRONT);
        mDrawRate.setTopColor(COLOR_SPEED_TOP);
        mDrawRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = TYPE_RATE;
                refreshDesc();
            }
        });
        
        mDrawFreq = (ColumnWidget) mView.findViewById(R.id.draw_freq);
        mDrawFreq.setText("步频");
        mDrawFreq.setFrontColor(COLOR_FREQ_FRONT);
        mDrawFreq.setTopColor(COLOR_FREQ_TOP);
        mDrawFreq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = TYPE_FREQ;
                refreshDesc();
            }
        });
        
        mDrawNum = (ColumnWidget) mView.findViewById(R.id.draw_num);
        mDrawNum.setText("步数");
        mDrawNum.setFrontColor(COLOR_COUNT_FRONT);
        mDrawNum.setTopColor(COLOR_COUNT_TOP);
        mDrawNum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = TYPE_NUM;
                refreshDesc();
            }
        });
    }
    
    @Override
    public void show() {
        httpRequest("/day/step", false);
    }

    @Override
    public void parseInfo(int requestCode, SendData.ResultData resdata) {
        
        if (resdata.mList.size() >= 1) {
            String str = resdata.mList.get(0);
            try {
                JSONObject job = new JSONObject(str);
                JSONObject curObj = job.getJSONObject("step");
                mFallCount = curObj.getString("fall_count");
                mStaticTime = curObj.getString("static_time");
                mStaticCount = curObj.getString("static_count");
                mAlarmCount = curObj.getString("alarm_count");
                mStepLength = curObj.getDouble("step_length");
                mStepSpeed = curObj.getDouble("step_speed");
                mStepFrequency = curObj.getDouble("step_frequency");
                mStepCount = curObj.getInt("step_count");
                
                JSONObject standardObj = job.getJSONObject("standard");
                mMaxLength = standardObj.getDouble("max_step_length");
                mMaxSpeed = standardObj.getDouble("max_step_speed");
                mMaxFrequency = standardObj.getDouble("max_step_frequency");
                mMaxCount = standardObj.getInt("max_step_count");
                mMinLength = standardObj.getDouble("min_step_length");
                mMinSpeed = standardObj.getDouble("min_step_speed");
                mMinFrequency = standardObj.getDouble("min_step_frequency");
                mMinCount = standardObj.getInt("min_step_count");
                
                JSONObject aveObj = job.getJSONObject("average");
                mAvgLength = aveObj.getDouble("step_length");
                mAvgSpeed = aveObj.getDouble("step_speed");
                mAvgFrequency = aveObj.getDouble("step_frequency");
                mAvgCount = aveObj.getInt("step_count");
                
                setContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
    }

    /**
     * Sets the four normal flags and the column fills. Each fill is today's value as a percentage
     * of the standard maximum, truncated and capped at 100. When the maximum is not positive, the
     * fill is 100.
     */
    public void setContent() {
        int percent;
        // The check is inclusive: with a range of 50 to 70, a length of exactly 70 counts as
        // normal and 70.5 does not.
        if ((mStepLength < mMinLength) || (mStepLength > mMaxLength)) {
            mLenNormal = false;
        } else {
            mLenNormal = true;
        }
        if ((mStepSpeed < mMinSpeed) || (mStepSpeed > mMaxSpeed)) {
            mSpeedNormal = false;
        } else {
            mSpeedNormal = true;
        }
        
        if ((mStepFrequency < mMinFrequency) || (mStepFrequency > mMaxFrequency)) {
            mFreqNormal = false;
        } else {
            mFreqNormal = true;
        }
        
        if ((mStepCount < mMinCount) || (mStepCount > mMaxCount)) {
            mCountNormal = false;
        } else {
            mCountNormal = true;
        }
        
        mTxtAlarmTimes.setText(mAlarmCount);
        mTxtSitTimes.setText(mStaticCount);
        mTxtSitLength.setText(mStaticTime);
        
        if (mMaxLength > 0) {
            // With a step length of 55 and a maximum of 70, val is 78.57 and percent is 78. A
            // length of 80 gives 114, which is capped to 100.
            double val = mStepLength * 100 / mMaxLength;
            percent = (int) val;
            if (percent > 100)
                percent = 100;
            
        } else {
            percent = 100;
        }
        mDrawStep.setPercent(percent);
        // The warning state follows the range check, not the percentage. A value below the minimum
        // is flagged even though its column is only partly filled.
        mDrawStep.setWarning(!mLenNormal);
        
        if (mMaxSpeed > 0) {
            double val = mStepSpeed * 100 / mMaxSpeed;
            percent = (int) val;
            if (percent > 100)
                percent = 100;
            
        } else {
            percent = 100;
        }
        mDrawRate.setPercent(percent);
        mDrawRate.setWarning(!mSpeedNormal);
        
        if (mMaxFrequency > 0) {
            double val = mStepFrequency * 100 / mMaxFrequency;
            percent = (int) val;
            if (percent > 100)
                percent = 100;
            
        } else {
            percent = 100;
        }
        mDrawFreq.setPercent(percent);
        mDrawFreq.setWarning(!mFreqNormal);
        
        if (mMaxCount > 0) {
            // Both operands are ints, so the division is integer division before the widening. For
            // example, 4500 * 100 / 6000 gives exactly 75.
            double val = mStepCount * 100 / mMaxCount;
            percent = (int) val;
            if (percent > 100)
                percent = 100;
            
        } else {
            percent = 100;
        }
        mDrawNum.setPercent(percent);
        mDrawNum.setWarning(!mCountNormal);
        // Refreshes the panel for whichever metric is currently selected, so new data also updates
        // the detail texts.
        refreshDesc();
    }
    
    /**
     * Fills the panel for the metric in mType. Today's status comes from the flag set in
     * setContent, while the average's status is recomputed here against the same inclusive range.
     * Today's value and the status text share one color, and the average is colored on its own.
     */
    public void refreshDesc() {
        boolean todayStatus = false, avgStatus = false;
        if (mType == TYPE_STEP) {
            mTxtTitle.setText("步长（厘米）");
            mTxtValToday.setText(String.valueOf(mStepLength));
            mTxtValAvg.setText(String.valueOf(mAvgLength));
            // Only the step-length reference range gets a "cm" suffix on both ends; the other
            // metrics show their bare numbers.
            mTxtValRef.setText(mMinLength + "cm" + "-" + mMaxLength + "cm");
            todayStatus = mLenNormal;
            if ((mAvgLength < mMinLength) || (mAvgLength > mMaxLength)) {
                avgStatus = false;
            } else {
                avgStatus = true;
            }
        } else if (mType == TYPE_RATE) {
            mTxtTitle.setText("步速（米/秒）");
            mTxtValToday.setText(String.valueOf(mStepSpeed));
            mTxtValAvg.setText(String.valueOf(mAvgSpeed));
            mTxtValRef.setText(mMinSpeed + "-" + mMaxSpeed);
            todayStatus = mSpeedNormal;
            if ((mAvgSpeed < mMinSpeed) || (mAvgSpeed > mMaxSpeed)) {
                avgStatus = false;
            } else {
                avgStatus = true;
            }
        } else if (mType == TYPE_NUM) {
            mTxtTitle.setText("步数（步）");
            mTxtValToday.setText(String.valueOf(mStepCount));
            mTxtValAvg.setText(String.valueOf(mAvgCount));
            mTxtValRef.setText(mMinCount + "-" + mMaxCount);
            todayStatus = mCountNormal;
            if ((mAvgCount < mMinCount) || (mAvgCount > mMaxCount)) {
                avgStatus = false;
            } else {
                avgStatus = true;
            }
        } else if (mType == TYPE_FREQ) {
            mTxtTitle.setText("步频（步/秒）");
            mTxtValToday.setText(String.valueOf(mStepFrequency));
            mTxtValAvg.setText(String.valueOf(mAvgFrequency));
            mTxtValRef.setText(mMinFrequency + "-" + mMaxFrequency);
            todayStatus = mFreqNormal;
            if ((mAvgFrequency < mMinFrequency) || (mAvgFrequency > mMaxFrequency)) {
                avgStatus = false;
            } else {
                avgStatus = true;
            }
        }
        
        // Green marks a value inside the range and orange one outside it; the status text switches
        // between the two labels to match.
        if (todayStatus) {
            mTxtValStatus.setText("正常");
            mTxtValToday.setTextColor(Define.COLOR_GREEN);
            mTxtValStatus.setTextColor(Define.COLOR_GREEN);
        } else {
            mTxtValStatus.setText("异常");
            mTxtValToday.setTextColor(Define.COLOR_ORANGE);
            mTxtValStatus.setTextColor(Define.COLOR_ORANGE);
        }
        
        if (avgStatus) {
            mTxtValAvg.setTextColor(Define.COLOR_GREEN);
        } else {
            mTxtValAvg.setTextColor(Define.COLOR_ORANGE);
        }
    }
}
