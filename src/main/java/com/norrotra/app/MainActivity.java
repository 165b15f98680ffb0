/*
 * Runs the app's main screen: a header showing the selected day, weekday, the viewed person's
 * name, a tips line and an ad image, a bottom bar of four radio-style buttons, and two content
 * frames (one under the header, one without it) that hold one BaseLayout page at a time. setLayout
 * is the hub: it builds the page for a LAYOUT_ number, slides it in through showNextPage and
 * doAnimation, hands it the shared UserData and a callback, and records mCurrentLayout.
 * Sub-screens (concern, push, first setting, share chooser, image pickers) are started for result,
 * and onActivityResult routes their outcome back into setLayout or the current page. mData.mDate,
 * written as yyyy-MM-dd by setDate and read back by substring, is the selected day that every page
 * shares.
 */
package com.norrotra.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
	private static final boolean mDebug = false;

	/* radio button */
	public static final int CHECK_MAIN = 0;
	/**
	 * CHECK_ values pick the bottom button in setChecked and also arrive as the "type" extra in
	 * results from the concern and push screens; CHECK_PUSH has no button and only appears in push
	 * results.
	 */
	public static final int CHECK_CONCERN = 1;
	public static final int CHECK_SHARE = 2;
	public static final int CHECK_SETTING = 3;
	public static final int CHECK_PUSH = 4;

	/* layout number */
	public static final int LAYOUT_NONE = 0;
	/**
	 * setLayout maps each LAYOUT_ number to a page class; any number it does not match,
	 * LAYOUT_MAIN included, falls through to the main page, and -1 is stored in mCurrentLayout to
	 * force a rebuild.
	 */
	public static final int LAYOUT_MAIN = 1;
	public static final int LAYOUT_POSITION = 2;
	public static final int LAYOUT_POSTURE = 3;
	public static final int LAYOUT_MOTION = 4;
	public static final int LAYOUT_SLEEP = 5;
	public static final int LAYOUT_SCHEDULE = 6;
	public static final int LAYOUT_ALARM = 7;
	public static final int LAYOUT_MONTH = 8;
	public static final int LAYOUT_SETTING = 9;
	public static final int LAYOUT_SETTING_USER = 10;
	public static final int LAYOUT_SETTING_PASSWD = 11;
	public static final int LAYOUT_SETTING_REQUIRED = 12;
	public static final int LAYOUT_SETTING_OPTIONAL = 13;
	public static final int LAYOUT_CONTACT_LIST = 14;
	public static final int LAYOUT_CONTACT_EDIT = 15;
	public static final int LAYOUT_REMIND_LIST = 16;
	public static final int LAYOUT_REMIND_EDIT = 17;
	public static final int LAYOUT_POSITION_LIST = 18;
	public static final int LAYOUT_MAP = 19;
	public static final int LAYOUT_USER = 20;
	public static final int LAYOUT_CONCERN = 21;
	public static final int LAYOUT_MAX = 22;

	/* activity request code */
	public static final int REQUEST_HTTP_CODE = 0;
	/**
	 * onActivityResult branches on these codes; REQUEST_HTTP_CODE and REQUEST_COMMIT_CODE share
	 * one branch that hands the result to the current page.
	 */
	public static final int REQUEST_LOGOUT_CODE = 1;
	public static final int REQUEST_SEND_CODE = 2;
	public static final int REQUEST_CONCERN_CODE = 3;
	public static final int REQUEST_COMMIT_CODE = 4;
	public static final int REQUEST_CAMERA_CODE = 5;
	public static final int REQUEST_LOAD_CODE = 6;
	public static final int REQUEST_RESIZE_CODE = 7;
	public static final int REQUEST_FIRST_SETTING_CODE = 8;
	public static final int REQUEST_PUSH_CODE = 9;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so SUNDAY (1) maps to entry 0 and SATURDAY (7) to entry
	 * 6.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * The page on screen; the previous one is kept only so showNextPage can slide its view out.
	 */
	private BaseLayout mShowing = null;
	private BaseLayout mPrevShowing = null;
	/**
	 * A new page's view goes into one of these frames, chosen by mShowHeader.
	 */
	private FrameLayout mContentLayoutWithHeader = null;
	private FrameLayout mContentLayoutWithoutHeader = null;
	/**
	 * Outer containers of the two frames; their visibility flips when the header state changes
	 * between pages.
	 */
	private View mLayoutWithHeader = null;
	private View mLayoutWithoutHeader = null;
	/**
	 * LAYOUT_ number of the page on screen; -1 makes the next setLayout rebuild even the same
	 * layout and skip the slide animation.
	 */
	private int mCurrentLayout = LAYOUT_NONE;
	/**
	 * Shared with every page and passed in extras to the notify service and to each sub-screen.
	 */
	private UserData mData = null;

	private TextView mTxtDay = null;
	private TextView mTxtWeek = null;
	private TextView mTxtName = null;
	private TextView mTxtTips = null;

	private RadioButtonWidget btnSetting = null;
	private RadioButtonWidget btnShare = null;
	private RadioButtonWidget btnConcern = null;
	private RadioButtonWidget btnMain = null;

	private ImageView mImgAds = null;

	/**
	 * Both come from the launch extras: mUserInfo is the JSON parsed by parseInfo, and a mType of
	 * "warning" opens the push screen once the main page is up.
	 */
	private String mType = null;
	private String mUserInfo = null;

	public static String mAboutAddr = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Expects the launching intent to carry extras; the views are looked up before setDate and
		// parseInfo, which write to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();

		mAboutAddr = bl.getString("about_eban");
		mType = bl.getString("type");
		mUserInfo = bl.getString("user_info");

		// With no serialized data in the extras, a fresh UserData is built for this activity.
		mData = (UserData) bl.getSerializable("data");
		if (mData == null) {
			mData = new UserData(this);
		}

		mTxtDay = (TextView) findViewById(R.id.txt_day);
		mTxtWeek = (TextView) findViewById(R.id.txt_week);
		mTxtName = (TextView) findViewById(R.id.txt_name);
		mTxtTips = (TextView) findViewById(R.id.txt_tips);

		// The map SDK is initialized before parseInfo can create the first page, and so before any
		// map page exists.
		SDKInitializer.initialize(getApplicationContext());

		mTxtName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(LAYOUT_USER, null);
			}
		});

		mImgAds = (ImageView) findViewById(R.id.img_ads);
		mImgAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mAdUrl is set only when parseInfo read the "ad" object, so a tap does nothing
				// without it.
				if (mData == null || mData.mAdUrl == null) {
					return;
				}
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				it.setData(Uri.parse(mData.mAdUrl));
				startActivity(it);
			}
		});

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1); // default latest day
		// setDate stores the day in mData.mDate and fills the header; opening on a Tuesday shows
		// the previous day's number and Monday.
		setDate(cal);

		mContentLayoutWithHeader = (FrameLayout) findViewById(R.id.layout_content_with_header);
		mContentLayoutWithoutHeader = (FrameLayout) findViewById(R.id.layout_content_without_header);

		mLayoutWithHeader = findViewById(R.id.layout_with_header);
		mLayoutWithoutHeader = findViewById(R.id.layout_without_header);

		/* bottom radio buttons */
		btnMain = (RadioButtonWidget) findViewById(R.id.btn_main);
		btnMain.setImg(R.drawable.btn_main_normal, R.drawable.btn_main_clicked, R.drawable.btn_main_clicked);
		// The main button starts checked to match the main page that parseInfo shows first.
		btnMain.setChecked(true);
		btnMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(LAYOUT_MAIN, null);
				// setLayout returns early when main is already showing, but the check state is
				// still reset.
				setChecked(CHECK_MAIN);
			}
		});

		btnConcern = (RadioButtonWidget) findViewById(R.id.btn_concern);
		btnConcern.setImg(R.drawable.btn_concern_normal, R.drawable.btn_concern_focus, R.drawable.btn_concern_clicked);
		btnConcern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The concern button's check state is not changed here; the screen's result
				// decides which page or button follows.
				showConcern();
			}
		});

		btnShare = (RadioButtonWidget) findViewById(R.id.btn_share);
		btnShare.setImg(R.drawable.btn_share_normal, R.drawable.btn_share_clicked, R.drawable.btn_share_clicked);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share stays checked while the chooser is open; the REQUEST_SEND_CODE result puts
				// the check back on main.
				setChecked(CHECK_SHARE);
				doShare();
			}
		});

		btnSetting = (RadioButtonWidget) findViewById(R.id.btn_setting);
		btnSetting.setImg(R.drawable.btn_setting_normal, R.drawable.btn_setting_focus, R.drawable.btn_setting_clicked);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(CHECK_SETTING);
				setLayout(LAYOUT_SETTING, null);
			}
		});

		/* top headbutton */
		ImageView btnHeart = (ImageView) findViewById(R.id.btn_heart);
		btnHeart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(LAYOUT_REMIND_LIST, null);
			}
		});

		ImageView btnContact = (ImageView) findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(LAYOUT_CONTACT_LIST, null);
			}
		});

		LinearLayout btnDate = (LinearLayout) findViewById(R.id.layout_date);
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// Reads back the yyyy-MM-dd string from setDate: characters 0-4 are the year, 5-7
				// the month and 8-10 the day; the month is lowered by one because Calendar months
				// start at 0, so "03" becomes 2.
				cal.set(Calendar.YEAR, Integer.valueOf(mData.mDate.substring(0, 4)).intValue());
				cal.set(Calendar.MONTH, Integer.valueOf(mData.mDate.substring(5, 7)).intValue() - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mData.mDate.substring(8, 10)).intValue());

				DatePickerDialog dlg = new DatePickerDialog(MainActivity.this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
		});

		// Runs after the views and date are ready, since it writes the name and ad image and picks
		// the first page.
		parseInfo();

		Log.i(TAG, "start service");
		// The notify service receives mData as it stands after parseInfo.
		startNotify();
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
	}

	/**
	 * Validates the picked day before adopting it. Position and alarm pages accept any day up to
	 * now; other pages need a finished day, so the day is moved forward one and rejected if that
	 * is still in the future. For the sleep page, picking today gives tomorrow, which is rejected;
	 * picking yesterday gives today at the current clock time, which is accepted.
	 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			if (mCurrentLayout == LAYOUT_POSITION || mCurrentLayout == LAYOUT_ALARM) {
				if (cal.getTime().getTime() > System.currentTimeMillis()) {
					// On rejection the handler shows the toast, and mData.mDate and the header
					// keep the old day.
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATE));
					return;
				}
			} else {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				if (cal.getTime().getTime() > System.currentTimeMillis()) {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DATE));
					return;
				}
				// Undoes the test step so the picked day itself is stored.
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}

			setDate(cal);

			// Rebuilds the current page so it loads data for the new day.
			requestCurrent();
		}
	};

	private static final int MESSAGE_DATE = 0;

	/**
	 * Created on the activity's thread, so the toast is shown there; MESSAGE_DATE is the only
	 * message it handles.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DATE:
				Toast.makeText(MainActivity.this, "系统无法获取未来时间的数据,请重新选择", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Starts the Notify service with mData in its "data" extra.
	 */
	private void startNotify() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mData);
		intent.putExtras(bundle);
		intent.setClass(this, Notify.class);
		startService(intent);
	}

	private void doShare() {
		ScreenShots.shoot(this, Define.IMG_PATH);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, "share");
		Uri uri = Uri.parse("file://" + Define.IMG_PATH);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser runs for result under REQUEST_SEND_CODE, whose result restores the main
		// check.
		startActivityForResult(Intent.createChooser(intent, getTitle()), REQUEST_SEND_CODE);
	}

	/**
	 * Checks the button matching num and unchecks the other three; CHECK_PUSH or any other value
	 * leaves all four unchecked.
	 */
	private void setChecked(int num) {
		if (num == CHECK_MAIN) {
			btnMain.setChecked(true);
		} else {
			btnMain.setChecked(false);
		}

		if (num == CHECK_CONCERN) {
			btnConcern.setChecked(true);
		} else {
			btnConcern.setChecked(false);
		}

		if (num == CHECK_SHARE) {
			btnShare.setChecked(true);
		} else {
			btnShare.setChecked(false);
		}

		if (num == CHECK_SETTING) {
			btnSetting.setChecked(true);
		} else {
			btnSetting.setChecked(false);
		}
	}

	/**
	 * The yyyy-MM-dd format must stay, since the date picker and setLayout parse mData.mDate by
	 * fixed positions; the header shows the day without padding, so the fifth shows "5".
	 */
	private void setDate(Calendar cal) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatter.format(cal.getTime());
		mData.mDate = date;

		mTxtDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		mTxtWeek.setText(WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
	}

	/**
	 * 解析传入的用户信息
	 * 
	 **/
	private void parseInfo() {
		// Without user info it returns before any page is built, so mShowing stays null until the
		// back key or a button calls setLayout.
		String s = mUserInfo;
		if (s == null) {
			return;
		}

		// The logged-in account goes into static UserData fields; the current code and name start
		// as that account and change when another person is chosen on the concern screen.
		UserData.mToken = Tools.getJsonValue(s, "token");
		UserData.mCode = Tools.getJsonValue(s, "code");
		mData.mCurrentCode = UserData.mCode;
		UserData.mName = Tools.getJsonValue(s, "name");
		mData.mCurrentName = UserData.mName;
		mData.mCurrentImgPath = mData.mImgPath;
		// getInt and getString throw on a missing key, so the first absent field ends the block:
		// fields read earlier keep their new values and later ones, such as the ad, keep their old
		// ones.
		try {
			JSONObject inf = new JSONObject(s);

			mData.mAlert = inf.getInt("alert");
			mData.mRestPoint = inf.getInt("rest_point");
			mData.mActivityPoint = inf.getInt("activity_point");
			mData.mPosturePoint = inf.getInt("posture_point");
			mData.mSleepPoint = inf.getInt("sleep_point");
			mData.mPositionQueryCount = inf.getInt("positin_query_count");
			String avatar = inf.getString("avatar");
			if (avatar != null) {
				mData.mAvatar = Tools.getFileName(avatar);
			}
			int nu = inf.getInt("new_user");
			// Only the value 1 marks a new user; any other number means an existing one.
			if (nu == 1) {
				mData.mNewUser = true;
			} else {
				mData.mNewUser = false;
			}

			JSONObject data = inf.getJSONObject("ad");
			mData.mAdUrl = "http://" + data.getString("address");
			mData.mAdImg = data.getString("img");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTxtName.setText(mData.mCurrentName);

		// decodeFile returns null for a missing or unreadable file, which leaves the ad view with
		// its layout image.
		Bitmap adBmp = BitmapFactory.decodeFile(Define.getAdsImgPath());
		if (adBmp != null) {
			mImgAds.setImageBitmap(adBmp);
		}

		// An existing user sees the main page at once, with the push screen on top for a "warning"
		// launch; a new user gets the main page built but not shown, then the first-setting
		// screen, whose result calls requestCurrent to show it.
		if (!mData.mNewUser) {
			setLayout(LAYOUT_MAIN, null);
			if (mType != null) {
				if (mType.equals("warning")) {
					showPush();
				}
			}
		} else {
			setLayout(LAYOUT_MAIN, null, false);
			showFirstSetting();
		}
	}

	/**
	 * Setting -1 lets setLayout pass its same-layout check and makes showNextPage swap without
	 * animation; it also skips the date step-back in setLayout, which looks at mCurrentLayout.
	 */
	private void requestCurrent() {
		int layout = mCurrentLayout;
		mCurrentLayout = -1;
		setLayout(layout, null);
	}

	/**
	 * Default form that calls show() on the new page.
	 */
	private void setLayout(int layout, String param) {
		setLayout(layout, param, true);
	}

	/**
	 * Whether the new and the previous page sit in the header frame; setLayout sets both before
	 * showNextPage reads them.
	 */
	boolean mShowHeader = false;
	boolean mPrevShowHeader = false;

	/**
	 * Asking for the page already showing does nothing, not even a reload; requestCurrent is the
	 * way to rebuild it.
	 */
	private void setLayout(int layout, String param, boolean isShow) {
		if (mCurrentLayout == layout) {
			return;
		}

		// Leaving a position or alarm page, which accept today, with today selected steps the day
		// back so the next page gets a finished day, the same rule the picker applies to other
		// pages. With mDate today, one day ahead is in the future, so the date becomes yesterday.
		if (mCurrentLayout == LAYOUT_POSITION || mCurrentLayout == LAYOUT_ALARM) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.valueOf(mData.mDate.substring(0, 4)).intValue());
			cal.set(Calendar.MONTH, Integer.valueOf(mData.mDate.substring(5, 7)).intValue() - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(mData.mDate.substring(8, 10)).intValue());

			cal.add(Calendar.DAY_OF_MONTH, 1);
			if (cal.getTime().getTime() > System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH, -2); // day before the selected one
				setDate(cal);
			}
		}

		// The outgoing page and its header state are saved for the slide; the header defaults to
		// shown, and settings, remind and contact pages clear it.
		mPrevShowing = mShowing;
		mPrevShowHeader = mShowHeader;
		mShowHeader = true;

		if (layout == LAYOUT_POSITION) {
			mShowing = new PositionLayout(this);
		} else if (layout == LAYOUT_POSTURE) {
			mShowing = new PostureLayout(this);
		} else if (layout == LAYOUT_MOTION) {
			mShowing = new MotionLayout(this);
		} else if (layout == LAYOUT_SLEEP) {
			mShowing = new SleepLayout(this);
		} else if (layout == LAYOUT_SCHEDULE) {
			mShowing = new ScheduleLayout(this);
		} else if (layout == LAYOUT_ALARM) {
			mShowing = new AlarmLayout(this);
		} else if (layout == LAYOUT_MAP) {
			mShowing = new MapLayout(this);
		} else if (layout == LAYOUT_USER) {
			mShowing = new MainLayout(this, false);
		} else if (layout == LAYOUT_MONTH) {
			mShowing = new MonthLayout(this);
		} else if (layout == LAYOUT_SETTING) {
			mShowHeader = false;
			mShowing = new SettingLayout(this);
		} else if (layout == LAYOUT_SETTING_USER) {
			mShowHeader = false;
			mShowing = new SettingUserLayout(this);
		} else if (layout == LAYOUT_SETTING_PASSWD) {
			mShowHeader = false;
			mShowing = new SettingPasswdLayout(this);
		} else if (layout == LAYOUT_SETTING_REQUIRED) {
			mShowHeader = false;
			mShowing = new SettingRequiredLayout(this);
		} else if (layout == LAYOUT_SETTING_OPTIONAL) {
			mShowHeader = false;
			mShowing = new SettingOptionalLayout(this);
		} else if (layout == LAYOUT_REMIND_LIST) {
			mShowHeader = false;
			mShowing = new RemindListLayout(this);
		} else if (layout == LAYOUT_REMIND_EDIT) {
			mShowHeader = false;
			mShowing = new RemindEditLayout(this);
		} else if (layout == LAYOUT_CONTACT_LIST) {
			mShowHeader = false;
			mShowing = new ContactListLayout(this);
		} else if (layout == LAYOUT_POSITION_LIST) {
			mShowing = new PositionListLayout(this);
		} else if (layout == LAYOUT_CONTACT_EDIT) {
			mShowHeader = false;
			mShowing = new ContactEditLayout(this);
		} else if (layout == LAYOUT_CONCERN) {
			mShowing = new ConcernLayout(this);
		} else {
			// Reached for LAYOUT_MAIN and for every unmatched number; the user page uses the same
			// class with false.
			mShowing = new MainLayout(this, true);
			setChecked(CHECK_MAIN);
		}

		// isReturn picks the slide direction: true brings the new page in from the left. It holds
		// for going to main and for leaving an edit or settings sub-page (settings user only when
		// going back to settings), so contact edit to contact list slides from the left.
		boolean isReturn = false;
		if (layout == LAYOUT_MAIN) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_CONTACT_EDIT) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_REMIND_EDIT) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_SETTING_USER && layout == LAYOUT_SETTING) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_SETTING_PASSWD) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_SETTING_REQUIRED) {
			isReturn = true;
		} else if (mCurrentLayout == LAYOUT_SETTING_OPTIONAL) {
			isReturn = true;
		}

		// mCurrentLayout still holds the outgoing page here; the new page's view is added before
		// it receives data, and show() fills it later.
		showNextPage(isReturn);

		mShowing.setData(mData);
		// Pages switch pages through changeLayout, which takes this same path; resetName updates
		// the header only while the viewed account is the logged-in one.
		mShowing.setListener(new BaseLayout.SelectLayout() {
			@Override
			public void changeLayout(int layout, String param) {
				setLayout(layout, param);
			}

			@Override
			public void showTips(String tips) {
				mTxtTips.setText(tips);
			}

			@Override
			public void resetName() {
				if (mData.mCurrentCode.equals(UserData.mCode)) {
					mTxtName.setText(UserData.mName);
				}
			}
		});
		if (isShow) {
			mShowing.show();
		}

		// Parameters are applied after show(), or after construction when show() was skipped.
		if (param != null) {
			mShowing.setParams(param);
		}

		// Updated last so every step above could compare against the outgoing page.
		mCurrentLayout = layout;
	}

	/**
	 * The new view is added to the frame for mShowHeader, and that frame's previous child is
	 * captured first and removed at the end. When the header state is unchanged the two page views
	 * slide; otherwise both outer containers are made visible and slide as wholes, and resetLayout
	 * hides the unused one when the slide ends.
	 */
	private void showNextPage(boolean right) {
		FrameLayout layoutNext;
		FrameLayout layoutPrev;

		if (mShowHeader) {
			layoutNext = mContentLayoutWithHeader;
		} else {
			layoutNext = mContentLayoutWithoutHeader;
		}

		if (mPrevShowHeader) {
			layoutPrev = mContentLayoutWithHeader;
		} else {
			layoutPrev = mContentLayoutWithoutHeader;
		}

		View oldView = layoutNext.getChildAt(0);
		layoutNext.addView(mShowing.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		float start;
		float end;
		// With no previous page, or on a forced rebuild, the page appears without animation in the
		// container for its header state.
		if (mPrevShowing != null && mCurrentLayout != -1) {
			if (mPrevShowHeader != mShowHeader) {
				mLayoutWithHeader.setVisibility(View.VISIBLE);
				mLayoutWithoutHeader.setVisibility(View.VISIBLE);
			}

			// With right true, the new view moves from one width to the left into place and the
			// old view moves from place one width to the right; false mirrors this.
			if (right) {
				end = 1.0f;
				start = -1.0f;
			} else {
				start = 1.0f;
				end = -1.0f;
			}

			View prev, next;
			if (mPrevShowHeader == mShowHeader) {
				prev = mPrevShowing.getView();
				next = mShowing.getView();
			} else {
				if (mPrevShowHeader) {
					prev = mLayoutWithHeader;
					next = mLayoutWithoutHeader;
				} else {
					prev = mLayoutWithoutHeader;
					next = mLayoutWithHeader;
				}
			}

			// Only the incoming view's listener resets layout, so the container swap happens once
			// per change.
			doAnimation(next, start, 0.0f, true);
			doAnimation(prev, 0.0f, end, false);
		} else {
			mLayoutWithHeader.setVisibility(mShowHeader ? View.VISIBLE : View.GONE);
			mLayoutWithoutHeader.setVisibility(mShowHeader ? View.GONE : View.VISIBLE);
		}

		if (oldView != null) {
			layoutNext.removeView(oldView);
		}
	}

	/**
	 * Called when the incoming slide ends: when the header state changed, it leaves only the
	 * container for the new page visible.
	 */
	private void resetLayout() {
		if (mPrevShowHeader != mShowHeader) {
			if (mShowHeader) {
				mLayoutWithHeader.setVisibility(View.VISIBLE);
				mLayoutWithoutHeader.setVisibility(View.GONE);
			} else {
				mLayoutWithHeader.setVisibility(View.GONE);
				mLayoutWithoutHeader.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Moves the view horizontally by fractions of its own width over 500 ms with no delay; the
	 * vertical position stays at 0.
	 */
	private void doAnimation(View view, float start, float end, boolean reset) {
		TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ani.setDuration(500);
		ani.setStartOffset(0);
		ani.setAnimationListener(new MyAnimationListener(view, end, reset));
		view.startAnimation(ani);
	}

	/**
	 * Finishes one slide: for the incoming view it re-lays the view shifted by mEnd widths (0
	 * here, so in place), clears the animation and calls resetLayout.
	 */
	private class MyAnimationListener implements Animation.AnimationListener {
		private View mView;
		private float mEnd = 0.0f;
		private boolean mReset = true;

		public MyAnimationListener(View v, float end, boolean reset) {
			mView = v;
			mEnd = end;
			mReset = reset;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (mReset) {
				int l = mView.getLeft() + (int) (mEnd * mView.getWidth());
				int t = mView.getTop();
				int width = mView.getWidth();
				int height = mView.getHeight();

				mView.clearAnimation();
				mView.layout(l, t, l + width, t + height);

				resetLayout();
			} else if (mView.getParent() != null) {
				// A page already removed is left to its container, which stops drawing it only
				// when it sees the slide end; clearing the slide first would keep it drawn.
				mView.clearAnimation();
			}

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}

	/**
	 * Only the first back event of a press is handled: on main it ends the activity, elsewhere it
	 * goes to the page's return layout, or to main when no page exists; the event is then
	 * consumed, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			if (mCurrentLayout == LAYOUT_MAIN) {
				logout();
			} else {
				if (mShowing != null) {
					setLayout(mShowing.getReturnLayout(), null);
				} else {
					setLayout(LAYOUT_MAIN, null);
				}
			}

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void logout() {
		finish();
	}

	/**
	 * Routes sub-screen results by request code. Send results any outcome restore the main check;
	 * logout finishes; a concern result of CHECK_CONCERN switches the viewed person's code, name
	 * and image path and rebuilds the current page for them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SEND_CODE) {
			setChecked(CHECK_MAIN);
		} else if (requestCode == REQUEST_LOGOUT_CODE) {
			logout();
		} else if (requestCode == REQUEST_CONCERN_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle bl = data.getExtras();
				int res = bl.getInt("type");
				if (res == CHECK_CONCERN) {
					String code = bl.getString("code");
					mData.mCurrentCode = code;
					String name = bl.getString("name");
					mData.mCurrentName = name;
					mTxtName.setText(name);
					String path = bl.getString("path");
					mData.mCurrentImgPath = path;

					requestCurrent();
				} else if (res == CHECK_MAIN) {
					setLayout(LAYOUT_MAIN, null);
				} else if (res == CHECK_SHARE) {
					doShare();
				} else if (res == CHECK_SETTING) {
					setLayout(LAYOUT_SETTING, null);
				}
			}
		} else if (requestCode == REQUEST_COMMIT_CODE || requestCode == REQUEST_HTTP_CODE) {
			if (resultCode == RESULT_OK) {
				if (mShowing != null) {
					Bundle bl = data.getExtras();
					SendData.ResultData info = null;
					// A result without a result object leaves the page as it was.
					if (bl != null) {
						info = (SendData.ResultData) bl.getSerializable("resultdata");
					}
					if (info != null) {
						// The request code goes along so the page can tell which of its requests
						// this result answers.
						mShowing.parseAllInfo(requestCode, info);
					}
				}
			}
		} else if (requestCode == REQUEST_CAMERA_CODE || requestCode == REQUEST_LOAD_CODE || requestCode == REQUEST_RESIZE_CODE) {
			if (resultCode == RESULT_OK) {
				// Camera, load and resize results reach only the user and settings-user pages; on
				// other pages they are dropped.
				if (mCurrentLayout == LAYOUT_USER || mCurrentLayout == LAYOUT_SETTING_USER) {
					mShowing.setResultIntent(requestCode, data);
				}
			}
		} else if (requestCode == REQUEST_FIRST_SETTING_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle bl = data.getExtras();
				if (bl != null) {
					String name = bl.getString("name");
					// A name equal to the text "null" counts as no name, so the header keeps the
					// old one.
					if (name != null && !name.equals("null")) {
						UserData.mName = name;
						mData.mCurrentName = name;
						mTxtName.setText(name);
					}
				}
			}
			// Rebuilds the current page, which for a new user shows the main page built without
			// show() in parseInfo; when the user was elsewhere, the next call moves to main.
			requestCurrent();

			setLayout(LAYOUT_MAIN, null);
		} else if (requestCode == REQUEST_PUSH_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle bl = data.getExtras();
				int res = bl.getInt("type");
				if (res == CHECK_MAIN) {
					// -1 forces the main page to rebuild even though it is already current, and
					// swaps it in without animation.
					mCurrentLayout = -1;
					setLayout(LAYOUT_MAIN, null);
				} else if (res == CHECK_SHARE) {
					doShare();
				} else if (res == CHECK_SETTING) {
					setLayout(LAYOUT_SETTING, null);
				} else if (res == CHECK_CONCERN) {
					showConcern();
				} else if (res == CHECK_PUSH) {
					setLayout(LAYOUT_ALARM, null);
				}
			} else {
				// Any result other than RESULT_OK also rebuilds the main page.
				mCurrentLayout = -1;
				setLayout(LAYOUT_MAIN, null);
			}
		}
	}

	/**
	 * Opens the first-setting screen with mData; its result arrives under
	 * REQUEST_FIRST_SETTING_CODE.
	 */
	private void showFirstSetting() {
		Intent intent = new Intent();

		intent.setClass(this, FirstSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mData);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUEST_FIRST_SETTING_CODE);
	}

	/**
	 * Opens the push screen with mData; its "type" result picks the next page under
	 * REQUEST_PUSH_CODE.
	 */
	private void showPush() {
		Intent intent = new Intent();

		intent.setClass(this, PushActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mData);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUEST_PUSH_CODE);
	}

	/**
	 * Opens the concern screen with mData; its "type" result can switch the viewed person under
	 * REQUEST_CONCERN_CODE.
	 */
	private void showConcern() {
		Intent intent = new Intent();

		intent.setClass(this, ConcernActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", mData);
		intent.putExtras(bundle);

		startActivityForResult(intent, REQUEST_CONCERN_CODE);
	}

}
