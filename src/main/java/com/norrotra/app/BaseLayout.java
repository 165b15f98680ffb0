/*
 * Common base for the app's screens. A subclass inflates mView, and the host sets the user data
 * and a SelectLayout listener that handles layout switches, tips and name resets; without a
 * listener those calls do nothing. Server requests go out by starting RunningActivity for a
 * result, with the request wrapped in a Bundle. Replies passed to parseAllInfo first have any
 * server message shown as a tip, then go to the subclass's parseInfo.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrotra.app.SendData.RequestData;
import com.norrotra.app.SendData.RequestItem;
import com.norrotra.app.SendData.ResultData;

public abstract class BaseLayout {
    protected static final String TAG = "BaseLayout";
    private static final boolean mDebug = false;
    private static final String DEFAULT_TIPS = "暂无爱心小贴士";
    private SelectLayout mListener = null;
    
    protected Activity mActivity = null;    
    protected UserData mData = null;    
    protected View mView = null;
    /**
     * Layout number to go back to, LAYOUT_MAIN unless a subclass changes it.
     */
    protected int mReturnLayout = MainActivity.LAYOUT_MAIN;
    
    public BaseLayout(Activity activity) {
        mActivity = activity;
    }
    
    public int getReturnLayout() {
        return mReturnLayout;
    }
    
    public View getView(){
        return mView;
    }
    
    public void setData(UserData data) {
        mData = data;
    }
    
    public void setListener(SelectLayout l) {
        mListener = l;
    }

    
    protected void setLayout(int layout) {
        if (mListener != null) {
            mListener.changeLayout(layout, null);
        }
    }
    
    protected void setLayout(int layout,String params) {
        if (mListener != null) {
            mListener.changeLayout(layout, params);
        }
    }
    
    protected void httpRequest(int requestCode,RequestData requestData) {
        Intent intent = new Intent();
        intent.setClass(mActivity, RunningActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("requestdata", requestData);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Builds one request item for SERVER_ADDR plus url, with the user's headers and the "code" and
     * "date" parameters. setData must have been called first, since mData is read here. bCurrent
     * true sends the static UserData.mCode; false sends the per-instance mCurrentCode.
     */
    protected void httpRequest(String url, boolean bCurrent) {
        RequestData requestData = new RequestData();
        RequestItem item = new RequestItem();
        item.mUrl =  Define.SERVER_ADDR + url;
        mData.setHeader(item);
        
        if (bCurrent) {
            item.mParamsMap.put("code", UserData.mCode);
        } else {
            item.mParamsMap.put("code", mData.mCurrentCode);
        }
        item.mParamsMap.put("date", mData.mDate);
        requestData.mList.add(item);
        
        httpRequest(MainActivity.REQUEST_HTTP_CODE, requestData);
    }
    
    public void parseAllInfo(int requestCode, ResultData resData) {
        if (requestCode == MainActivity.REQUEST_HTTP_CODE) {
            // Only the first result string is checked for a tip. parseInfo below runs for every
            // request code, whether or not the result is empty.
            if (resData.mList.size() > 0) {
                setTips(resData.mList.get(0));
            }
        }
        parseInfo(requestCode, resData);
    }
    
    public void showTips(String info) {
        if (mListener != null) {
            mListener.showTips(info);
        }
    }
    
    public void resetName() {
        if (mListener != null) {
            mListener.resetName();
        }
    }
    
    /**
     * A tip appears only when "success" is exactly "1". Then a non-empty "message" is shown,
     * otherwise DEFAULT_TIPS. Any other success value, or none, shows nothing.
     */
    public void setTips(String data) {
        boolean status = false;
        String success = Tools.getJsonValue(data, "success");
        if (success != null && success.equals("1")) {
            status = true;
        }
        
        if (status) {
            String message = Tools.getJsonValue(data, "message");
            if (message != null && !message.equals("")) {
                showTips(message);
            } else {
                showTips(DEFAULT_TIPS);
            }
        }
    
    }
    
    /**
     * These hooks have empty bodies; subclasses override only the ones they need.
     */
    public void show() {
    }
    
    public void setParams(String params) {
        
    }
    
    public void setResultIntent(int requestCode, Intent data) {
    }
    
    public interface SelectLayout {
        public void changeLayout(int type, String params);
        public void showTips(String message);
        public void resetName();
    }
    
    public abstract void parseInfo(int requestCode, ResultData resData);
}
