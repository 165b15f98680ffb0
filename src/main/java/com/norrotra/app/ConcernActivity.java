/*
 * Shows the followed-users screen as a child activity and reports the user's choice back through
 * its result. onCreate reads the UserData passed as the "data" extra, hands it to a ConcernLayout,
 * places that layout's view in the content frame and calls show(). The server's answer arrives in
 * onActivityResult under REQUEST_HTTP_CODE and is passed on to parseAllInfo. Tab buttons and user
 * taps leave through doFinish, which packs the chosen tab type and, for a tapped user, that user's
 * code, name and image path.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ConcernActivity extends Activity {
	private ConcernLayout mShowing = null;
	private FrameLayout mContentLayout = null;
	private UserData mData = null;
	
	// 开关按钮
	private RadioButtonWidget btnSetting = null;
	private RadioButtonWidget btnShare = null;
	private RadioButtonWidget btnConcern = null;
	private RadioButtonWidget btnMain = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply extras, because getExtras() returns null when there are none and
		// this line would then throw.
		mData = (UserData) bundle.getSerializable("data");
		
		// 布局
		mContentLayout = (FrameLayout)findViewById(R.id.layout_content);
		// Tapping the frame itself closes the screen without setResult, so the caller receives the
		// default cancelled result.
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mShowing = new ConcernLayout(this);
		mShowing.setData(mData);
		mContentLayout.addView(mShowing.getView(),  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// doFinish reads the reported index as a position in ConcernLayout's list, where position
		// 0 holds the current user.
		mShowing.getUserGroup().setListener(new UserGroup.Listener() {
			public void onClicked(int idx) {
				doFinish(MainActivity.CHECK_CONCERN, idx);
			}
		});
		mShowing.show();
		
		// 按钮
		btnShare = (RadioButtonWidget)findViewById(R.id.btn_share);
		btnShare.setImg(R.drawable.btn_share_normal, R.drawable.btn_share_clicked, 
				R.drawable.btn_share_clicked);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				doFinish(MainActivity.CHECK_SHARE, -1);
			}
		});
		
		btnMain = (RadioButtonWidget)findViewById(R.id.btn_main);
		btnMain.setImg(R.drawable.btn_main_normal, R.drawable.btn_main_clicked, 
				R.drawable.btn_main_clicked);
		btnMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				doFinish(MainActivity.CHECK_MAIN, -1);
			}
		});
		
		btnConcern = (RadioButtonWidget)findViewById(R.id.btn_concern);
		btnConcern.setImg(R.drawable.btn_concern_normal, R.drawable.btn_concern_focus, 
				R.drawable.btn_concern_clicked);
		// This screen is the concern tab, so its button starts checked and gets no click listener.
		btnConcern.setChecked(true);
		
		btnSetting = (RadioButtonWidget)findViewById(R.id.btn_setting);
		btnSetting.setImg(R.drawable.btn_setting_normal, R.drawable.btn_setting_focus, 
				R.drawable.btn_setting_clicked);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_SETTING, -1);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MainActivity.REQUEST_HTTP_CODE) {
			if (resultCode == RESULT_OK) {
				// 已关注好友
				if (mShowing != null) {
					Bundle bl = data.getExtras();
					SendData.ResultData resdata = null;
					if (bl != null) {
						// resdata stays null when the returned intent has no extras, and it is
						// passed on as null.
						resdata = (SendData.ResultData)bl.getSerializable("resultdata");
					}
					
					mShowing.parseAllInfo(requestCode, resdata);
				}
			}
			else {
				// 返回
				finish();
			}
		}
	}
	
	/**
	 * type is one of MainActivity's CHECK_ constants. An idx of -1 means a tab button was tapped
	 * rather than a user, so only type is sent. A null code, name or path is left out of the
	 * bundle rather than stored as null.
	 */
	private void doFinish(int type, int idx) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		if (idx != -1) {
			String code = mShowing.getCode(idx);
			if (code != null) {
				bundle.putString("code", code);
			}
			
			String name = mShowing.getName(idx);
			if (name != null) {
				bundle.putString("name", name);
			}
			
			String path = mShowing.getImgPath(idx);
			if (path != null) {
				bundle.putString("path", path);
			}
		}
		
		intent.putExtras(bundle);
		// RESULT_OK is always used, so the caller tells the cases apart by the type extra.
		setResult(ConcernActivity.RESULT_OK, intent);
		finish();
	}
}
