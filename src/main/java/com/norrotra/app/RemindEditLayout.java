/*
 * Edits one reminder: content text, a date, a time, a repeat mode and a type. Each choice is
 * stored as an index into the repeat and type radio arrays. The constructor fills in defaults of
 * now, type "other" and repeat none, and hides the type row. setParams switches to edit mode and
 * loads an existing reminder from JSON. commit checks the content and posts every field to
 * "/remind/add" or "/remind/edit". parseInfo goes back to mReturnLayout when the reply's "success"
 * is "1". Date and time are kept as epoch seconds in two ints and shown through Tools. The shown
 * strings, not the seconds, are what commit sends.
 */
package com.norrotra.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class RemindEditLayout extends BaseLayout {

	private static final String TAG = "RemindEditLayout";

	private static final boolean mDebug = false;

	/**
	 * Values equal the indexes of mRadioRepeat; commit sends the checked index as "repeat".
	 */
	private static final int REPEAT_NONE = 0;
	private static final int REPEAT_DAY = 1;
	private static final int REPEAT_WEEK = 2;
	private static final int REPEAT_MONTH = 3;
	private static final int REPEAT_YEAR = 4;
	
	/**
	 * Values equal the indexes of mRadioType as filled in the constructor (eat 0, medication 1,
	 * sport 2, other 3).
	 */
	private static final int TYPE_EAT = 0;
	private static final int TYPE_MEDICATION = 1;
	private static final int TYPE_SPORT = 2;
	private static final int TYPE_OTHER = 3;
	
	private RadioButton[] mRadioType = new RadioButton[4];
	private RadioButton[] mRadioRepeat = new RadioButton[5];
	private EditText mEditContent = null;
	private TextView mTxtDate = null;
	private TextView mTxtTime = null;

	private TextView mTxtTitle = null;
	
	private View mLayoutType = null;
	
	/**
	 * setParams sets this, and commit then posts to "/remind/edit" with mId.
	 */
	private boolean mEdit = false;
	private int mId = 0;
	
	/**
	 * Epoch seconds. The pickers multiply by 1000 in long before building a Date, so the int
	 * product cannot overflow.
	 */
	private int mDateVal = 0;
	private int mTimeVal = 0;
	
	public RemindEditLayout(Activity activity) {
		super(activity);
		// Both the return button and a successful save go back to the reminder list.
		mReturnLayout = MainActivity.LAYOUT_REMIND_LIST;		
		mView = mActivity.getLayoutInflater().inflate(
				R.layout.layout_remind_edit, null);
		ImageView btnReturn = (ImageView) mView
				.findViewById(R.id.remind_edit_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLayout(mReturnLayout);
			}
		});
		mRadioType[0] = (RadioButton)mView.findViewById(R.id.radio_eat);
		mRadioType[2] = (RadioButton)mView.findViewById(R.id.radio_sport);
		mRadioType[1] = (RadioButton)mView.findViewById(R.id.radio_medication);
		mRadioType[3] = (RadioButton)mView.findViewById(R.id.radio_other);
		
		mRadioRepeat[0] = (RadioButton)mView.findViewById(R.id.radio_repeat_none);
		mRadioRepeat[1] = (RadioButton)mView.findViewById(R.id.radio_repeat_day);
		mRadioRepeat[2] = (RadioButton)mView.findViewById(R.id.radio_repeat_week);
		mRadioRepeat[3] = (RadioButton)mView.findViewById(R.id.radio_repeat_month);
		mRadioRepeat[4] = (RadioButton)mView.findViewById(R.id.radio_repeat_year);
		
		for(int i = 0;i < 4;i ++)
		{
			mRadioType[i].setOnClickListener(new TypeClickListener());
		}
		
		for(int i = 0;i < 5;i ++)
		{
			mRadioRepeat[i].setOnClickListener(new RepeatClickListener());
		}
		
		mEditContent = (EditText)mView.findViewById(R.id.edit_content);
		mTxtDate = (TextView)mView.findViewById(R.id.txt_date);
		mTxtDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date();
				date.setTime((long)mDateVal * 1000);
				// Date.getYear counts from 1900, so 1900 is added back. getMonth is zero-based, as
				// DatePickerDialog expects.
				DatePickerDialog dia = new DatePickerDialog(mActivity, dateListener,date.getYear() + 1900,date.getMonth(),date.getDate());
				dia.show();
			}
		});
		mTxtTime = (TextView)mView.findViewById(R.id.txt_time);
		mTxtTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Date date = new Date();
				date.setTime((long)mTimeVal * 1000);
				TimePickerDialog dia = new TimePickerDialog(mActivity, timeListener,date.getHours(),date.getMinutes(),true);
				dia.show();
			}
		});		
		
		mTxtTitle = (TextView)mView.findViewById(R.id.edit_title);
		
		Button btnSave = (Button)mView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		
		// Both fields start at the current time, and setDateTime shows them at once.
		mDateVal = (int)(new Date().getTime() / 1000);
		mTimeVal = (int)(new Date().getTime() / 1000);
		setDateTime();

		// Defaults are "other" and no repeat. The type row is hidden below, so a new reminder
		// stays "other".
		mRadioType[3].setChecked(true);
		mRadioRepeat[0].setChecked(true);
		
		mLayoutType = mView.findViewById(R.id.layout_type);
		mLayoutType.setVisibility(View.GONE);
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
	{   
	    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)   
	    {   
	    	// Only year, month and day are set, so mDateVal keeps the current time of day.
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.YEAR, year);
	    	cal.set(Calendar.MONTH, month);
	    	cal.set(Calendar.DATE, dayOfMonth);
	    	mDateVal = (int)(cal.getTime().getTime() / 1000); 
	        setDateTime();
	    }   
	};
		
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    	// Only hour and minute are set, so the date part of mTimeVal is the day the time was
	    	// picked.
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
	    	cal.set(Calendar.MINUTE,minute);
		    mTimeVal = (int)(cal.getTime().getTime() / 1000);
		    setDateTime();
		}
	};
	
	/**
	 * commit reads these two TextViews back, so they must always match mDateVal and mTimeVal.
	 */
	private void setDateTime()
	{
		mTxtDate.setText(Tools.getDateStr(mDateVal, false));
		mTxtTime.setText(Tools.getTimeStr(mTimeVal));
	}
	
	private void commit()
	{
		SendData.RequestData data = new SendData.RequestData();
		SendData.RequestItem item = new SendData.RequestItem();
		mData.setHeader(item);
		item.addParam("code", mData.mCurrentCode);
		
		if(mEdit)
		{
			item.mUrl = Define.SERVER_ADDR + "/remind/edit";
			item.addParam("id", String.valueOf(mId));
		} else {
			item.mUrl = Define.SERVER_ADDR + "/remind/add";
		}
		
		String content = mEditContent.getText().toString();
		// toString never returns null, so only the empty check matters. Empty content shows a
		// dialog and returns without a request.
		if(content != null && !content.equals(""))
		{
			item.addParam("content", content);
		}
		else
		{
			Tools.showDialog(mActivity, mActivity.getString(R.string.info), "提醒内容不能为空，请重新输入", null);
			return;
		}
		
		item.addParam("date", mTxtDate.getText().toString());
		item.addParam("time", mTxtTime.getText().toString());
		// Only the first checked index is sent. If none is checked, "repeat" is left out, and the
		// type loop below does the same.
		for(int i = 0;i < 5;i ++)
		{
			if(mRadioRepeat[i].isChecked())
			{
				item.addParam("repeat", String.valueOf(i));
				break;
			}
		}
		
		for(int i = 0;i < 4;i ++)
		{
			if(mRadioType[i].isChecked())
			{
				item.addParam("type", String.valueOf(i));
				break;
			}
		}
		
		data.mList.add(item);
		// The server reply comes back through parseInfo.
		httpRequest(MainActivity.REQUEST_COMMIT_CODE, data);
	}
	
	@Override
	public void setParams(String para) {
		// Edit mode is turned on even when para is null, in which case the fields keep their
		// defaults.
		mEdit = true;
		if(para != null)
		{
			try {
				JSONObject object = new JSONObject(para);
				// Steps run in order and any exception stops them. A missing "type" leaves every
				// type button unchecked, because they are cleared just before.
				mId = object.getInt("id");
				String tmp = object.getString("content");
				if(tmp != null)
				{
					mEditContent.setText(tmp);
				}
							
				mDateVal = object.getInt("date");
				mTimeVal = object.getInt("time");
				setDateTime();

				for(int i = 0;i < 4;i ++) {
					mRadioType[i].setChecked(false);
				}
				// The stored type is used directly as an array index; a value outside 0..3 throws,
				// is caught, and skips repeat and the title.
				mRadioType[object.getInt("type")].setChecked(true);
				
				for(int i = 0;i < 5;i ++) {
					mRadioRepeat[i].setChecked(false);
				}				
				mRadioRepeat[object.getInt("repeat")].setChecked(true);
				
				// The title changes only when the whole parse succeeded.
				mTxtTitle.setText("编辑提醒");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		if(resdata.mList.size() >= 1)
		{
			String str = resdata.mList.get(0);
			String status = Tools.getJsonValue(str, "success");
			// Any status other than "1" keeps the form open so it can be saved again.
			if (status.equals("1")) {
				setLayout(mReturnLayout);
			}			
		}		
	}
	
	/**
	 * Unchecks every repeat button except the clicked one, so exactly one stays selected;
	 * TypeClickListener does the same for the type buttons.
	 */
	class RepeatClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			for(int i = 0;i < 5;i ++)
			{
				if(mRadioRepeat[i] != v){
					mRadioRepeat[i].setChecked(false);
				}				
			}
		}		
	}
	
	class TypeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			for(int i = 0;i < 4;i ++)
			{
				if(mRadioType[i] != v){
					mRadioType[i].setChecked(false);
				}				
			}
		}		
	}		
}
