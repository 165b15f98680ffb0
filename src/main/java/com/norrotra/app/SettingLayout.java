/*
 * Builds the main settings screen from layout_setting and wires its entries to navigation. Return
 * goes to the main layout, and the user and password items switch to their own settings layouts
 * through setLayout. About shows a fixed info dialog, and quit asks for confirmation before ending
 * the hosting activity. All behaviour lives in click listeners attached in the constructor, and
 * this class issues no requests of its own.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SettingLayout extends BaseLayout {

	public SettingLayout(Activity activity) {
		super(activity);
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_setting, null);
		
        ImageView btnReturn = (ImageView) mView.findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(MainActivity.LAYOUT_MAIN);
            }
         });
        
        LinearLayout btnUser = (LinearLayout) mView.findViewById(R.id.item_user);
        btnUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(MainActivity.LAYOUT_SETTING_USER);
            }
         });
        
        LinearLayout btnPasswd = (LinearLayout) mView.findViewById(R.id.item_passwd);
        btnPasswd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setLayout(MainActivity.LAYOUT_SETTING_PASSWD);
            }
         });
        
        LinearLayout btnAbout = (LinearLayout) mView.findViewById(R.id.item_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Shows the dialog with no title and no click handler, so nothing follows its
            	// dismissal.
            	Tools.showDialog(mActivity, null, "版本号：1.10", null);
            }
         });
        
        Button btnQuit = (Button) mView.findViewById(R.id.btn_quit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Tools.showConfirmDialog(mActivity,
            					mActivity.getString(R.string.info), 
            					"请确认是否退出当前用户",
            					new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									// Confirming quit reports RESULT_OK with an empty intent and
									// finishes the hosting activity, so the activity that started
									// it decides what happens next.
									Intent it = new Intent();
									mActivity.setResult(Activity.RESULT_OK,it);
									mActivity.finish();
								}});
            }
         });
	}

	/**
	 * Left empty because no request is issued from this screen, so there is no reply to handle.
	 */
	@Override
	public void parseInfo(int request, SendData.ResultData resdata) {
		
	}
}
