/*
 * Shows the image file named by the "bmp" extra in a TrimView and lets the user rotate it or reset
 * the trim. On OK it writes the trimmed region back over the same file, then returns RESULT_OK
 * with an empty intent, so the caller has to reload the file itself. Cancel finishes without
 * setting a result, which Android reports to the caller as RESULT_CANCELED.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class ImgEditActivity extends Activity {

	private static final String TAG = "ResizeActivity";
	private static final boolean mDebug = false;
	private TrimView mTrim = null;
	private String mPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_edit);
		
		mTrim = (TrimView)findViewById(R.id.trim_view);
		
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		if (bl != null) {
			mPath = bl.getString("bmp");
			if (mPath != null) {
				mTrim.setBitmap(mPath);
			}
		}
		Button btnResize = (Button) findViewById(R.id.btnResizeResize);
		btnResize.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mTrim.reset();
			}
		});
		Button btnOk = (Button) findViewById(R.id.btnResizeOk);
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				saveBitmap();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnResizeCancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ImgEditActivity.this.finish();
			}
		});
		
		ImageButton btnRotate270 = (ImageButton) findViewById(R.id.imgScale270);
		btnRotate270.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mTrim.rotate(270);
			}
		});
		ImageButton btnRotate90 = (ImageButton) findViewById(R.id.imgScale90);
		btnRotate90.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				mTrim.rotate(90);
			}
		});
	}

	private void saveBitmap() {
		if (mPath == null)
			return;
		System.gc();
		Bitmap bmp = mTrim.getBitmap();
		if (bmp != null) {
			// The region is passed as left, top, width and height, with width and height taken as
			// differences of the TrimView's getPercent values; e.g. left 10 and right 70 give a
			// width of 60.
			Bitmap tmpBmp = Tools.resizeBitmap(bmp, mTrim.getPercentLeft(), mTrim.getPercentTop(),
					mTrim.getPercentRight() - mTrim.getPercentLeft(), mTrim.getPercentBottom() - mTrim.getPercentTop());
			Tools.saveBitmap(mPath, tmpBmp);
			System.gc();
		}
	}

}
