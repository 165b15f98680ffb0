/*
 * Activity that runs a batch of HTTP requests on a background thread behind a progress spinner and
 * returns the replies to its caller. onCreate reads the serialized RequestData from the
 * "requestdata" extra, hides the spinner when "type" is "hide", and starts ConnectThread. The
 * thread sends each item in order, appending each reply to mResultData and stopping at the first
 * failure. On success the latest reply is checked for a success flag and the images it names are
 * downloaded before returning with RESULT_OK; on failure mHandler shows an error dialog whose
 * button finishes the activity.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrotra.network.FileTools;
import com.norrotra.network.NetClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class RunningActivity extends Activity {	
	/**
	 * The what code for results posted to mHandler; arg1 of 0 marks an error whose text is in obj.
	 */
	protected final static int MESSAGE_GET_FINISHED = 0;

	protected boolean mDebug = false;
	protected String TAG = "RunningActivity";
	
	private ProgressBar mProgress = null;
	private ConnectThread mThread = null;
	/**
	 * Selects how each item is sent: 0 sends the item's full request string, any other value sends
	 * its URL with separate params.
	 */
	private int mType = 1;
	private Params mParams = null;
	private boolean mHide = false;
	private SendData.RequestData mRequestData = null;
	private SendData.ResultData mResultData = new SendData.ResultData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running);

		mParams = new Params(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry extras with a serializable "requestdata" entry.
		mRequestData = (SendData.RequestData) bundle.getSerializable("requestdata");
		String param = bundle.getString("type");
		if (param != null && param.equals("hide"))
			mHide = true;

		mProgress = (ProgressBar) findViewById(R.id.progressRunning);
		if (mHide) {
			mProgress.setVisibility(View.GONE);
		}

		mThread = new ConnectThread();
		mThread.start();
	}
	
	private void returnWithResult() {
		Intent resultIntent = new Intent();
		Bundle resultBundle = new Bundle();
		resultBundle.putSerializable("resultdata", mResultData);
		resultIntent.putExtras(resultBundle);
		this.setResult(RESULT_OK, resultIntent);
		this.finish();
	}
	
	class ConnectThread extends Thread {
		@Override
		public void run() {
			// Starts true, so null request data or an empty item list counts as success and goes
			// on to parseInfo.
			boolean done = true;
			try {
				if (mRequestData != null) {
					NetClient net = new NetClient(Define.CONNECT_TIME_OUT);
					if (mRequestData != null) {
						for (int i = 0; i < mRequestData.mList.size(); ++i) {
							SendData.RequestItem item = mRequestData.mList.get(i);
							if (mType == 0) {
								String request = item.getRequest();
								if (mDebug)
									Log.d(TAG, "now request " + request);
								done = net.doConnect(request, null, null, mType, Define.getTmpInfoFile());
							} else {
								if (mDebug)
									Log.d(TAG, "url " + item.mUrl + ", params " + item.getParams());
								done = net.doConnect(item.mUrl, item.getParams(), null, mType, Define.getTmpInfoFile());
							}
							// Every request writes to the same temp file, so it holds only the
							// latest reply; that reply is recorded even when the request failed,
							// before the loop stops.
							String result = Define.getFileContent(Define.getTmpInfoFile());
							mResultData.mList.add(result);
							if (mDebug)
								mResultData.dump();
							if (done == false) {
								if (mDebug)
									Log.e(TAG, "request " + i + " fail! return");
								break;
							}
						}
					}
					net.shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (done) {
				parseInfo();
			} else {
				// done is false on this branch, so arg1 is 0 and the handler shows the connection
				// error dialog.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_FINISHED, done ? 1 : 0, 0, getString(R.string.connect_error)));
			}
		}
	}
	
	private void showErrorDlg(String message) {
		mProgress.setVisibility(View.GONE);
		Tools.showDialog(RunningActivity.this, getString(R.string.info), message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});
	}

	protected void parseInfo() {
		// Reads the temp file, so success is judged only on the last request's reply.
		String jsonData = Define.getFileContent(Define.getTmpInfoFile());
		if (mDebug)
			Log.d(TAG, "parseInfo " + jsonData);
		String success = Tools.getJsonValue(jsonData, "success");
		if (success.equals("1")) {
			getImages(jsonData);
			returnWithResult();
		} else{
			String message = Tools.getJsonValue(jsonData, "message");
			if (message != null && !message.equals("")) {
				// A message equal to this one string is treated as a normal return instead of an
				// error.
				if (!message.equals("退出失败"))
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_FINISHED, 0, 0, message));
				else
					returnWithResult();
			} else {
				// With no message in the reply, a fixed fallback text is shown.
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_GET_FINISHED, 0, 0, "服务器错误，请稍后重试"));
			}
		}
	}
	
	private void getImages(String jsonStr) {
		if (mDebug)
			Log.e(TAG, "getImages data " + jsonStr);

		try {
			JSONObject mainJson = new JSONObject(jsonStr);
			if (mainJson.has("avatar")) {
				String imgUrl = mainJson.getString("avatar");
				if (!Tools.isEmpty(imgUrl)) {
					// Each download here is gated by the stored image-download setting.
					if (mParams.getDownloadImg()) {
						Define.downloadImg(Tools.getFileName(imgUrl), imgUrl);
					}
				}
			}
			
			if (mainJson.has("ad")) {
				JSONObject adJson = mainJson.getJSONObject("ad");
				if (adJson != null) {
					String adImage = adJson.getString("img");
					if (!Tools.isEmpty(adImage)) {
						if (mParams.getDownloadImg()) {
							adImage = "http://" + adImage;
							FileTools.deleteFile(Define.getAdsImgPath(), false);
							Define.downloadImg(Define.ADS_FILE, adImage);
						}
					}
				}
			}

			if (mainJson.has("myFollow")) {
				JSONArray followJson = mainJson.getJSONArray("myFollow");
				for (int i = 0; i < followJson.length(); ++i) {
					JSONObject jsonObj = followJson.getJSONObject(i);
					String followImg = jsonObj.getString("follow_avatar");
					if (!Tools.isEmpty(followImg)) {
						if (mParams.getDownloadImg()) {
							// A failed follower avatar download is only logged in debug; the loop
							// moves on to the next entry.
							if (!Define.downloadImg(Tools.getFileName(followImg), followImg)) {
								if (mDebug)
									Log.d(TAG, "download " + followImg
										+ " to " + Tools.getFileName(followImg));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A JSON error stops the remaining downloads, but parseInfo still returns the result
			// afterwards.
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so messages sent from ConnectThread are
	 * handled there, where the dialog can be shown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mDebug)
				Log.d(TAG, "msg " + msg.what + ", arg1 " + msg.arg1 + ", arg2 " + msg.arg2);

			switch (msg.what) {
			case MESSAGE_GET_FINISHED:
				String content = (String)msg.obj;
				// Messages with a nonzero arg1 are ignored.
				if (msg.arg1 == 0) {
					showErrorDlg(content);
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A first Back press is consumed with a wait toast so the screen stays while requests run;
		// repeats and other keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			flag = true;
			Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
