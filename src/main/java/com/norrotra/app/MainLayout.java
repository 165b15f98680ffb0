/*
 * Drives the home screen in one of two modes fixed at construction: a month summary of health
 * scores, or the user's profile with an editable avatar. show() sends the HTTP request for the
 * active mode, and parseInfo routes each answer either to a parser that fills the text views and
 * buttons or to the avatar commit handler. Changing the avatar is a chain of activity results that
 * hands the picture from step to step through mThumbnail and the shared tmp.jpg file. The last
 * step uploads the picture and, on success, copies it to the user's image path.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.network.FileTools;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class MainLayout extends BaseLayout {
	private static final String TAG = "MotionLayout";

	private CircleWidget mCircle;
	
	private PressButtonWidget btnMotion;
	private PressButtonWidget btnPosition;
	private PressButtonWidget btnPosture;
	private PressButtonWidget btnSchedule;
	private PressButtonWidget btnAlarm;
	private PressButtonWidget btnSleep;
	
	private TextView mTxtYouth;
	private TextView mTxtIllness;
	private TextView mTxtDeclineIllness;
	private TextView mTxtWearLength;
	
	private TextView mTxtRealName;
	private TextView mTxtGender;
	private TextView mTxtHistory;
	private TextView mTxtAge;
	private TextView mTxtMobile;

	private HeadWidget mImgPicture;

	
	private ImageView mUserReturn;

	private View mLayoutMonth;
	private View mLayoutUser;

	/**
	 * Set by parseMonthInfo and read by setMonthContent. mPoint is the day score and is expected
	 * in 0..100, since it is scaled to degrees of the circle.
	 */
	private int mPoint = 0;
	private double mYouth = 0;
	private int mIllness = 0;
	private int mChronicIllness = 0;
	
	/**
	 * Chooses which panel is visible and which request show() sends. It is only set in the
	 * constructor.
	 */
	private boolean mMonthUI = false;

	
	/**
	 * Holds the avatar picture between the steps of the camera or gallery, resize and upload
	 * chain. setBitmap is the only place that replaces it.
	 */
	private Bitmap mThumbnail = null;
	private UserData.UserInfo mUserInfo = new UserData.UserInfo();
	
  private static final int COLOR_TEXT_NUM = 0xffe5710a;		
  private static final int COLOR_TEXT_DESC = 0xff006768;	
	
	
	/**
	 * The day wear value from the month reply. setMonthContent divides it by 60 for display.
	 */
	private double mAdorn = 0;
	
	private boolean mDebug = false;
	
	/**
	 * Each button below only switches the activity to another layout through setLayout. Values
	 * arrive later through setData and setMonthContent.
	 */
	public MainLayout(Activity activity, boolean monthUI) {
		super(activity);

		mMonthUI = monthUI;
		
		mView = mActivity.getLayoutInflater().inflate(
				R.layout.layout_main, null);

		mCircle = (CircleWidget) mView.findViewById(R.id.total_percent);
		// Starts with a full 0 to 360 arc until setMonthContent recomputes the range from the day
		// score.
		mCircle.setParams(R.drawable.main_circle, R.drawable.main_month_circle, 0, 360);
		mCircle.setMargin(33, 1, 3);
		mCircle.setColor(COLOR_TEXT_NUM, COLOR_TEXT_DESC);

		btnSleep = (PressButtonWidget) mView.findViewById(R.id.btn_sleep);
		btnSleep.setData(R.drawable.icon_sleep, "分", "睡眠");
		btnSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_SLEEP);
			}
		});
		
		btnAlarm = (PressButtonWidget) mView.findViewById(R.id.btn_alarm);
		btnAlarm.setData(R.drawable.icon_alarm, "次", "报警");
		btnAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_ALARM);
			}
		});
		
		btnMotion = (PressButtonWidget) mView.findViewById(R.id.btn_motion);
		btnMotion.setData(R.drawable.icon_activity, "分", "活动");
		btnMotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_MOTION);
			}
		});
		
		btnPosition = (PressButtonWidget) mView.findViewById(R.id.btn_position);
		btnPosition.setData(R.drawable.icon_position, "次", "位置");
		btnPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_POSITION);
			}
		});
		
		btnPosture = (PressButtonWidget) mView.findViewById(R.id.btn_posture);
		btnPosture.setData(R.drawable.icon_posture, "分", "体态");
		btnPosture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_POSTURE);
			}
		});
		
		btnSchedule = (PressButtonWidget) mView.findViewById(R.id.btn_schedule);
		btnSchedule.setData(R.drawable.icon_schedule, "分", "作息");
		btnSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_SCHEDULE);
			}
		});

		ImageView btnMonth = (ImageView) mView.findViewById(R.id.btn_month);
		btnMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_MONTH);
			}
		});
		

		mTxtYouth = (TextView) mView.findViewById(R.id.txt_youth);
		mTxtIllness = (TextView) mView.findViewById(R.id.txt_dec_illness);
		mTxtDeclineIllness = (TextView) mView.findViewById(R.id.txt_decline_illness);
		mTxtWearLength = (TextView) mView.findViewById(R.id.txt_wear_length);

		mTxtRealName = (TextView) mView.findViewById(R.id.txt_name);
		mTxtGender = (TextView) mView.findViewById(R.id.txt_gender);
		mTxtAge = (TextView) mView.findViewById(R.id.txt_age);
		mTxtMobile = (TextView) mView.findViewById(R.id.txt_mobile);
		mTxtHistory = (TextView) mView.findViewById(R.id.txt_illness);

		mImgPicture = (HeadWidget) mView.findViewById(R.id.img_picture);
    mImgPicture.setBg(R.drawable.login_picture_bg);

		// Returns from the profile panel to the main layout.
		mUserReturn = (ImageView) mView.findViewById(R.id.user_return);
		mUserReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_MAIN);
			}
		});
		
		mLayoutUser = mView.findViewById(R.id.layout_user);
		mLayoutMonth = mView.findViewById(R.id.layout_month);
		
		// Exactly one of the two panels stays visible for the life of this layout.
		if (mMonthUI) {
			mLayoutUser.setVisibility(View.GONE);
		} else {
			mLayoutMonth.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void show() {
		// Both month requests go out in one batch. parseInfo treats result 0 as the health grade
		// reply and result 1 as the point reply, so the order in which they are added must not
		// change.
		if (mMonthUI) {
			SendData.RequestData data = new SendData.RequestData();
			SendData.RequestItem item;
			
			item = new SendData.RequestItem();
			item.mUrl = Define.SERVER_ADDR + "/month/healthgrade";
			mData.setHeader(item);
			item.mParamsMap.put("code", mData.mCurrentCode);
			item.mParamsMap.put("date", mData.mDate);
			data.mList.add(item);

			item = new SendData.RequestItem();
			item.mUrl = Define.SERVER_ADDR + "/common/getPoint";
			mData.setHeader(item);
			
			item.mParamsMap.put("code", mData.mCurrentCode);
			item.mParamsMap.put("date", mData.mDate);
			data.mList.add(item);
			
			httpRequest(MainActivity.REQUEST_HTTP_CODE, data);
		} else {
			// The profile answer is handled by the non-month branch of parseInfo, which passes the
			// first result to parseUserInfo.
			httpRequest("/user/getuserinfo", false);
		}
	}
	
	@Override
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		if (mDebug) {
			Log.d(TAG, "pareInfo");
			resdata.dump();
		}

		// An empty result list is ignored, so the views keep their previous values.
		if (resdata.mList.size() < 1) {
			return;
		}

		String info = resdata.mList.get(0);
		
		// Any request code other than REQUEST_HTTP_CODE is handled as the answer to the avatar
		// upload sent by doUpload. In month mode, fewer than two results leave the screen
		// unchanged.
		if (requestCode == MainActivity.REQUEST_HTTP_CODE) {
			if (mMonthUI) {
				if (resdata.mList.size() >= 2) {
					parseMonthInfo(resdata.mList.get(0), resdata.mList.get(1));
				}
			} else {
				parseUserInfo(info);
			}
		} else {
			// The upload succeeded only when the reply's "success" value is the string "1". Any
			// other value leaves the old avatar file in place.
			String status = Tools.getJsonValue(info, "success");

			if (mDebug) {
				Log.d(TAG, "now parseCommitInfo, status " + status);
			}
			
			if (status.equals("1")) {
				if (mDebug) {
					Log.d(TAG, "copy file " + Define.getImgPath() + "tmp.jpg to " +
						mData.mCurrentImgPath);
				}
				// tmp.jpg at this point holds the IMG_W by IMG_H copy written by doUpload, so that
				// resized picture becomes the stored avatar.
				FileTools.copyFile(Define.getImgPath() + Define.TMP_JPG, mData.mCurrentImgPath);
				mImgPicture.setFg(mData.mCurrentImgPath);
				mImgPicture.setMask(R.drawable.icon_mask);
        mImgPicture.setBg(R.drawable.login_picture_bg);
        mImgPicture.invalidate();
			}
		}
    
  }
  
  /**
   * Every field is read inside one try block. If a key is missing, the fields after it keep their
   * earlier values. A failure in the grade reply also skips the whole point reply. The screen is
   * redrawn from whatever was read.
   */
  public void parseMonthInfo(String ret, String pointRet) {
    if (mDebug) {
      Log.d(TAG, "now str " + ret + ", " + pointRet);
    }

    try {
      JSONObject json = new JSONObject(ret);

      // The grade values are nested under "grade", while day_adorn and day_point sit at the top
      // level of the same reply.
      JSONObject ob = json.getJSONObject("grade");
      mYouth = ob.getDouble("youth");
      mIllness = ob.getInt("illness");
      mChronicIllness = ob.getInt("chronic_illness");
      mAdorn = json.getDouble("day_adorn");
      mPoint = json.getInt("day_point");

      // These counters go into the shared UserData, not into this layout's fields, so setData can
      // show them again later.
      JSONObject pointJson = new JSONObject(pointRet);
      mData.mAlert = pointJson.getInt("alert");  
      mData.mRestPoint = pointJson.getInt("rest_point"); 
      mData.mActivityPoint = pointJson.getInt("activity_point");
      mData.mPosturePoint = pointJson.getInt("posture_point"); 
      mData.mSleepPoint = pointJson.getInt("sleep_point"); 
      mData.mPositionQueryCount = pointJson.getInt("positin_query_count"); 
    } catch(Exception e) {
      e.printStackTrace();
    } 
    
    // This runs even after a parse failure, so the view shows the previous or default values
    // rather than staying blank.
    setMonthContent();
	}

  private void setMonthContent() {
    mTxtYouth.setText(String.valueOf(mYouth));
    mTxtIllness.setText(String.valueOf(mIllness));
    mTxtDeclineIllness.setText(String.valueOf(mChronicIllness));
    
    // the arc starts at the point's share of the circle and runs up to the top (270 degrees)
    int from = mPoint * 360 / 100 - 90;
    // Worked example: a score of 75 gives from = 270 - 90 = 180 and a sweep of 90. A score of 0
    // gives from = -90 and a sweep of 360. A score of 100 gives from = 270 and a sweep of 0.
    int to = 270;
    mCircle.setParams(R.drawable.main_circle, R.drawable.main_month_circle, from, to - from);
		mCircle.setText(String.valueOf(mPoint), "分", "本日健康");

    // Whole results print with no decimals, so a value of 120 shows "2". Other results print with
    // two decimals, so 90 shows "1.50".
    double len = (mAdorn / 60);
    if (len == (int)len) {
      mTxtWearLength.setText(String.format("%d", (int)len));
    } else {
      mTxtWearLength.setText(String.format("%.2f", mAdorn / 60));
    }

    // The buttons show the counters that parseMonthInfo just stored in mData.
    btnAlarm.setString(String.valueOf(mData.mAlert));
    btnMotion.setString(String.valueOf(mData.mActivityPoint));
    btnPosition.setString(String.valueOf(mData.mPositionQueryCount));
    btnPosture.setString(String.valueOf(mData.mPosturePoint));
    btnSchedule.setString(String.valueOf(mData.mRestPoint));
    btnSleep.setString(String.valueOf(mData.mSleepPoint));
  }

	public void parseUserInfo(String json) {
    mUserInfo.parseInfo(json);
    setUserContent();
  }

  private void setUserContent() {
    // A null field and the literal text "null" are both treated as missing.
    if (mUserInfo.mRealName == null || mUserInfo.mRealName.equals("null")) {
      mTxtRealName.setText("");
    } else {
      mTxtRealName.setText(mUserInfo.mRealName);
    }

    if (mUserInfo.mGender == null || mUserInfo.mGender.equals("null")) {
      mTxtGender.setText("性别：未设置");
    } else {
      mTxtGender.setText("性别：" + mUserInfo.mGender);
    }
   
    if (mUserInfo.mBirthday == null || mUserInfo.mBirthday.equals("null")) {
      mTxtAge.setText("年龄：未设置");
    } else {
      // Only the first four characters are read as the birth year. Date.getYear counts from 1900,
      // so the age is the calendar year minus the birth year, ignoring month and day. If the year
      // is missing or does not parse, the age text is left unchanged.
      try {
        String year = mUserInfo.mBirthday.substring(0, 4);
        int n = Integer.valueOf(year);
        Date date = new Date();
        int now = date.getYear();
        mTxtAge.setText("年龄：" + (now + 1900 - n));
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    if (mUserInfo.mMobile == null || mUserInfo.mMobile.equals("null")) {
      mTxtMobile.setText("手机号码：未设置");
    } else {
      mTxtMobile.setText("手机号码：" + mUserInfo.mMobile);
    }

    // For the history field, the value "0" also counts as having no history.
    if (mUserInfo.mHistory == null || mUserInfo.mHistory.equals("null") || mUserInfo.mHistory.equals("0")) {
      mTxtHistory.setText("病史：无");
    } else {
      mTxtHistory.setText("病史：" + mUserInfo.mHistory);
    }
  }
	
	@Override
	public void setData(UserData data) {
		mData = data;

    btnAlarm.setString(String.valueOf(data.mAlert));
    btnMotion.setString(String.valueOf(data.mActivityPoint));
    btnPosition.setString(String.valueOf(data.mPositionQueryCount));
    btnPosture.setString(String.valueOf(data.mPosturePoint));
    btnSchedule.setString(String.valueOf(data.mRestPoint));
    btnSleep.setString(String.valueOf(data.mSleepPoint));
  
		if (mData.mCurrentImgPath != null && !mData.mCurrentImgPath.equals("") &&
			FileTools.isExist(mData.mCurrentImgPath)) {

			mImgPicture.setFg(mData.mCurrentImgPath);
			mImgPicture.setMask(R.drawable.icon_mask);
      mImgPicture.setBg(R.drawable.login_picture_bg);
		} else {
      mImgPicture.setFg(R.drawable.concern_default);
      mImgPicture.setMask(R.drawable.concern_mask);
      mImgPicture.setBg(R.drawable.concern_shadow);
    }
	}

	private void doCamera() {
		// The custom extras are passed as they are. setResultIntent reads the picture from the
		// result's "data" extra.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("camerasensortype", 1);
		intent.putExtra("needuri",true);
		// These request codes must match the branches in setResultIntent.
		mActivity.startActivityForResult(intent, MainActivity.REQUEST_CAMERA_CODE);    
	}

	private void doLoad() {
		final String IMAGE_TYPE = "image/*";
		// Asks for any image type. The returned content Uri is decoded in setResultIntent.
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);

		mActivity.startActivityForResult(getAlbum, MainActivity.REQUEST_LOAD_CODE);
	}

	private void doResize() {
		Intent intent = new Intent();
		intent.setClass(mActivity, ImgEditActivity.class);

		Bundle bundle = new Bundle();

		// The editor receives the picture through tmp.jpg. The REQUEST_RESIZE_CODE answer decodes
		// that same file, so it must be written before the editor starts.
		Tools.saveBitmap(Define.getImgPath(), Define.TMP_JPG, mThumbnail);    
		bundle.putString("bmp", Define.getImgPath() + Define.TMP_JPG);
		intent.putExtras(bundle);

		mActivity.startActivityForResult(intent, MainActivity.REQUEST_RESIZE_CODE);
	}

	@Override
	public void setResultIntent(int requestCode, Intent intent) {
		if (requestCode == MainActivity.REQUEST_CAMERA_CODE) {
			try {
				// A null intent or a missing extra throws, and the catch only logs it, so the
				// chain stops there.
				Bitmap bmp = (Bitmap) intent.getExtras().get("data");
				setBitmap(bmp);
				doResize();
			} catch(Exception e) {
				Log.e(TAG, "get data failed");
			}
		} else if (requestCode == MainActivity.REQUEST_LOAD_CODE) {
			try {
				ContentResolver resolver = mActivity.getContentResolver();
				Uri originalUri = intent.getData(); 
				// Only IOException is caught here. Other failures while reading the Uri propagate
				// to the caller.
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				setBitmap(bm);
				doResize();
			} catch (IOException e) { 
          Log.e(TAG,e.toString());
      }
		} else if (requestCode == MainActivity.REQUEST_RESIZE_CODE) {
			// If decoding fails, setBitmap ignores the null, and mThumbnail keeps the picture it
			// already held.
			Bitmap bmp = BitmapFactory.decodeFile(Define.getImgPath() + Define.TMP_JPG);
			setBitmap(bmp);
			doUpload();
		}
	}

	/**
	 * A null bitmap changes nothing. Pictures larger than MAX_SIZE in either dimension are scaled
	 * down before being stored. The stored picture is shown at once as the avatar foreground,
	 * before any upload.
	 */
	public void setBitmap(Bitmap bmp) {
		if (bmp != null) {
			if (bmp.getWidth() > Define.MAX_SIZE || bmp.getHeight() > Define.MAX_SIZE) {
				mThumbnail = Tools.resizeBitmap(bmp, Define.MAX_SIZE, Define.MAX_SIZE, -1);
				System.gc();
			} else {
				mThumbnail = bmp;    
			}      

			mImgPicture.setFg(mThumbnail);
		}    
	}

	private void doUpload() {
		// tmp.jpg is overwritten with this smaller copy. That is the file the upload sends and
		// that parseInfo later copies into place.
		Bitmap newBmp = Tools.resizeBitmap(mThumbnail, Define.IMG_W, Define.IMG_H, -1);
		if (newBmp != null) {
			Tools.saveBitmap(Define.getImgPath(), Define.TMP_JPG, newBmp);
			
			SendData.RequestData data = new SendData.RequestData();
			SendData.RequestItem item;
			
			item = new SendData.RequestItem();
			item.mUrl = Define.SERVER_ADDR + "/user/avatar";
			mData.setHeader(item);
			// The parameter is a file path, which the request layer is expected to send as the
			// avatar.
			item.addParam("avatar", Define.getImgPath() + Define.TMP_JPG);
			
			data.mList.add(item);
			
			httpRequest(MainActivity.REQUEST_COMMIT_CODE, data);
		}    
	}
  
}
