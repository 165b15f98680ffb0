/*
 * Shows the push message screen under a row of four tab buttons, with the Main tab checked. It
 * reads a UserData from the "data" extra and hands it to a PushLayout, whose view fills the
 * content frame, then calls show() to request the push content. A tap on any tab, or on the push
 * view, ends the activity through doFinish, which returns RESULT_OK with a "type" code for the
 * caller to act on. Results for REQUEST_HTTP_CODE are handed back to the layout through parseInfo.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PushActivity extends Activity {

	private PushLayout mShowing = null;
	private FrameLayout mContentLayout = null;

	private UserData mData = null;
	
	private RadioButtonWidget btnSetting = null;
	private RadioButtonWidget btnShare = null;
	private RadioButtonWidget btnConcern = null;
	private RadioButtonWidget btnMain = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);

		Intent intent = getIntent();
		// The starting intent must carry a Serializable UserData under "data"; without extras
		// getExtras() returns null and this line throws.
		mData = (UserData) intent.getExtras().getSerializable("data");

		mContentLayout = (FrameLayout)findViewById(R.id.layout_content);

		mShowing = new PushLayout(this);

		// The layout receives the user data before show(), which is when its request is made.
		mShowing.setData(mData);

		mContentLayout.addView(mShowing.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// CHECK_PUSH is reserved for the push view; the tabs use the other CHECK_ values.
		mShowing.mViewPush.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_PUSH, -1);
			}
		});
		
		// show() issues the "/common/push" request; its answer is handled in onActivityResult
		// below.
		mShowing.show();

		btnShare = (RadioButtonWidget)findViewById(R.id.btn_share);
		btnShare.setImg(R.drawable.btn_share_normal, R.drawable.btn_share_clicked, R.drawable.btn_share_clicked);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_SHARE, -1);
			}
		});
		
		btnMain =(RadioButtonWidget)findViewById(R.id.btn_main);
		btnMain.setImg(R.drawable.btn_main_normal, R.drawable.btn_main_clicked, R.drawable.btn_main_clicked);
		// Main is the checked tab here, so RadioButtonWidget draws its clicked image.
		btnMain.setChecked(true);
		btnMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_MAIN, -1);
			}
		});
		btnConcern = (RadioButtonWidget)findViewById(R.id.btn_concern);
		btnConcern.setImg(R.drawable.btn_concern_normal, R.drawable.btn_concern_focus, R.drawable.btn_concern_clicked);
		btnConcern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_CONCERN, -1);
			}
		});
		btnSetting = (RadioButtonWidget)findViewById(R.id.btn_setting);
		btnSetting.setImg(R.drawable.btn_setting_normal, R.drawable.btn_setting_focus, R.drawable.btn_setting_clicked);
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish(MainActivity.CHECK_SETTING, -1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUEST_HTTP_CODE reach the layout. resdata stays null when the result carries
		// no extras.
		if(requestCode == MainActivity.REQUEST_HTTP_CODE && resultCode == RESULT_OK)
		{
			if(mShowing != null)
			{
				SendData.ResultData resdata = null;	
				Bundle bl = data.getExtras();
				if(bl != null)
					resdata = (SendData.ResultData) bl.getSerializable("resultdata");		
				mShowing.parseInfo(requestCode, resdata);
			}		
		}
	}

	/**
	 * Puts the chosen CHECK_ code under "type" and finishes, so the caller's onActivityResult
	 * decides which screen to open next.
	 */
	private void doFinish(int type,int idx)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}	

}
