/*
 * Runs start-up as a chain of activity results: a first launch shows GuideActivity and asks the
 * server only when it returns, while later launches ask at once. The request goes through
 * RunningActivity with the app's version name, and the first string of its reply becomes the tips
 * passed to LoginActivity. A failed request goes straight to login without tips; a successful one
 * waits for Update's verdict first.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norrotra.network.Update;

/**
 * The launcher: shows the guide on the first run, fetches the start-up reply, lets Update offer a
 * new version, then opens the login screen with the reply as its tips; an outdated app goes no further.
 */
public class WelcomeActivity extends Activity {
	/**
	 * The request codes let onActivityResult tell which screen returned.
	 */
	private static final int GUIDE_REQUEST_CODE = 0;
	private static final int WELCOME_REQUEST_CODE = 1;

	private String mTips = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		Params params = new Params(this);
		if (params.getFirstTime()) {
			// The flag is cleared before the guide opens, so a launch ended during the guide does
			// not show it again.
			params.setFirstTime(false);
			startActivityForResult(new Intent(this, GuideActivity.class), GUIDE_REQUEST_CODE);
		} else {
			requestWelcome();
		}
	}

	private void requestWelcome() {
		SendData.RequestData data = new SendData.RequestData();
		SendData.RequestItem item = new SendData.RequestItem();
		item.mUrl = Define.SERVER_ADDR + "/common/welcome";
		try {
			// If the package lookup fails, the request is sent without a version param.
			item.mParamsMap.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		data.mList.add(item);
		Intent intent = new Intent(this, RunningActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("requestdata", data);
		bundle.putString("type", "hide");
		intent.putExtras(bundle);
		startActivityForResult(intent, WELCOME_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GUIDE_REQUEST_CODE) {
			// Any return from the guide, whatever its result code, moves on to the request.
			requestWelcome();
		} else if (requestCode == WELCOME_REQUEST_CODE) {
			// A failed or cancelled request skips the update check; mTips stays null, so login
			// gets no tips.
			if (resultCode != RESULT_OK) {
				showLogin();
				return;
			}
			SendData.ResultData result = (SendData.ResultData) data.getExtras().getSerializable("resultdata");
			mTips = result.mList.get(0);
			Update update = new Update(this);
			update.setUpdateListener(new Update.OnUpdateListener() {
				public void updateStatus(int status, boolean useAds, boolean showDownloadDlg, boolean wall) {
					if (status == Update.STATUS_OUTDATE) {
						// An outdated app closes here and never opens the login screen.
						finish();
					} else {
						showLogin();
					}
				}
			});
			update.checkInfo();
		}
	}

	private void showLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		if (mTips != null) {
			intent.putExtra("tips", mTips);
		}
		// Passes on the launching intent's type extra unchanged, or null when it had none.
		intent.putExtra("type", getIntent().getStringExtra("type"));
		startActivity(intent);
		// Finishing here means back from the login screen does not return to this screen.
		finish();
	}
}
