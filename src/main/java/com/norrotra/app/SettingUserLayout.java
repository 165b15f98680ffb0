/*
 * Shows the user's settings screen, with three on/off flags and a head picture. show() asks the
 * server for the stored flags, and parseInfo writes them into the check boxes through setValue.
 * From then on every box toggle posts all three flags through commitInfo. For the picture, a tap
 * or long press starts the gallery or camera. setResultIntent caps the result and sends it to
 * ImgEditActivity through tmp.jpg, then shows and uploads the edited copy. A successful upload
 * reply in parseInfo copies tmp.jpg to the user's image file.
 */
package com.norrotra.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrotra.app.SendData.RequestData;
import com.norrotra.app.SendData.RequestItem;
import com.norrotra.app.SendData.ResultData;
import com.norrotra.network.FileTools;

import org.json.JSONObject;

public class SettingUserLayout extends BaseLayout
{
	/**
	 * These three fields mirror the check boxes: 1 means checked and -1 means unchecked. A value
	 * read from the server that is not exactly 1 shows as unchecked.
	 */
	private int mImage = -1;
	private int mTrack = -1;
	private int mAlert = -1;
	private CheckBox mCheckImage = null;
	private CheckBox mCheckAlert = null;
	private CheckBox mCheckTrack = null;
	/**
	 * It is false until setValue first finishes, so toggles made before the first server load send
	 * nothing.
	 */
	private boolean mInited = false;
	private HeadWidget mImgPicture = null;
	/**
	 * This holds the latest picked or edited picture, capped at MAX_SIZE by setBitmap. doResize
	 * saves it for the editor, and doUpload scales it down again.
	 */
	private Bitmap mThumbnail = null;
	
	private boolean mDebug = false;

	public SettingUserLayout(Activity activity)
	{
		super(activity);
		
		// 设置这个界面的返回值
		mReturnLayout = MainActivity.LAYOUT_SETTING;
		
		// 首先加载这个layout
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mView = inflater.inflate(R.layout.layout_setting_user, null);
		
		// setImg looks up the head widget inside mView, so it can only run after the inflate.
		setImg();
		
		// 返回按钮
		ImageView btnReturn = (ImageView)mView.findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setLayout(mReturnLayout);
			}
		});
		
		LinearLayout btnRequired = (LinearLayout) mView.findViewById(R.id.item_required);
		btnRequired.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				setLayout(MainActivity.LAYOUT_SETTING_REQUIRED);
			}
		});
		LinearLayout btnOptional = (LinearLayout) mView.findViewById(R.id.item_optional);
		btnOptional.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	setLayout(MainActivity.LAYOUT_SETTING_OPTIONAL);
            }
        });
        
        mCheckImage = (CheckBox) mView.findViewById(R.id.check_image);
        // Each box gets its own listener, but they all call commitInfo, which always sends all
        // three flags, not just the one that changed.
        mCheckImage.setOnCheckedChangeListener(new CheckChange());
        mCheckAlert = (CheckBox) mView.findViewById(R.id.check_alert);
        mCheckAlert.setOnCheckedChangeListener(new CheckChange());
        mCheckTrack = (CheckBox) mView.findViewById(R.id.check_track);
        mCheckTrack.setOnCheckedChangeListener(new CheckChange());
	}
	
	private void setValue()
	{
		if (mDebug) {
			Log.d("BaseLayout", "setValue " + mImage + " , " + mAlert + ", " + mTrack);
		}
		// Cleared so that loading values into the boxes never saves them.
		mInited = false;
		
		if (mImage == 1)
		{
			mCheckImage.setChecked(true);
		}
		else
		{
			mCheckImage.setChecked(false);
		}
		
		if (mAlert == 1)
		{
			mCheckAlert.setChecked(true);
		}
		else
		{
			mCheckAlert.setChecked(false);
		}
		
		if (mTrack == 1)
		{
			mCheckTrack.setChecked(true);
		}
		else
		{
			mCheckTrack.setChecked(false);
		}
		
		// Set only after the three setChecked calls; moving it earlier would turn the load into a
		// save request.
		mInited = true;
	}

	private class CheckChange implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (mInited)
				commitInfo();
		}
	}
	
	/**
	 * It rebuilds the three flags from the boxes and posts them together to /setting/set. The
	 * request is tagged REQUEST_HTTP_CODE, the same code whose replies parseInfo parses as
	 * settings JSON.
	 */
	public void commitInfo()
	{
		if (mCheckImage.isChecked())
		{
			mImage = 1;
		}
		else
		{
			mImage = -1;
		}
		
		if (mCheckAlert.isChecked())
		{
			mAlert = 1;
		}
		else
		{
			mAlert = -1;
		}
		
		if (mCheckTrack.isChecked())
		{
			mTrack = 1;
		}
		else
		{
			mTrack = -1;
		}
		
		RequestData data;
		RequestItem item;
		data = new RequestData();
		item = new RequestItem();
		item.mUrl = Define.SERVER_ADDR + "/setting/set";
		// The header is taken from mData, which this class assigns in setData.
		mData.setHeader(item);
		
		item.addParam("image", String.valueOf(mImage));
		item.addParam("alert", String.valueOf(mAlert));
		item.addParam("track", String.valueOf(mTrack));

		data.mList.add(item);
		
		httpRequest(MainActivity.REQUEST_HTTP_CODE, data);
	}
	
	public void show()
	{
		httpRequest("/setting/get", true);
	}
	
	/**
	 * Only the first string of the result is read. Under REQUEST_HTTP_CODE it must be a JSON
	 * object with integer image, track and alert keys. A missing or non-numeric key is printed and
	 * the boxes keep their state. Any other request code is handled as the avatar upload reply.
	 */
	public void parseInfo(int requestCode, ResultData resdata)
	{
		if (resdata.mList.size() >= 1)
		{
			String str = resdata.mList.get(0);
			if (mDebug) {
				Log.d("BaseLayout", "now str " + str);
			}
			
			if (requestCode == MainActivity.REQUEST_HTTP_CODE)
			{
				try
				{
					JSONObject json = new JSONObject(str);
					mImage = json.getInt("image");
					mTrack = json.getInt("track");
					mAlert = json.getInt("alert");
					setValue();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				String status = Tools.getJsonValue(str, "success");
				if (mDebug) {
					Log.d("BaseLayout", "now parseCommitInfo, status " + status);
				}
				// On success "1", the uploaded copy in tmp.jpg becomes the user's image file. The
				// file is named after UserData.mCode when no path exists yet. The head widget and
				// the stored Params are then pointed at that file.
				if (status.equals("1"))
				{
					if (mData.mImgPath == null)
						mData.mImgPath = Define.getImgPath() + UserData.mCode + ".jpg";
					
					if (mDebug) {
						Log.d("BaseLayout", "copy file " + Define.getImgPath() + "tmp.jpg to " + mData.mImgPath);
					}
					FileTools.copyFile(Define.getImgPath() + Define.TMP_JPG, mData.mImgPath);
					mImgPicture.setFg(mData.mImgPath);
					mImgPicture.setMask(R.drawable.icon_mask);
					mImgPicture.setBg(R.drawable.login_picture_bg);
					mImgPicture.invalidate();
					
					Params param = new Params(mActivity);
					param.setUserImg(UserData.mCode, mData.mImgPath);
				}
			}
		}
	}
	
	private void setImg()
	{
		mImgPicture = (HeadWidget) mView.findViewById(R.id.img_picture);
		mImgPicture.setBg(R.drawable.login_picture_bg);
		// A short tap goes straight to the gallery, and a long press offers a choice.
		mImgPicture.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				doLoad();
			}
		});
		
		mImgPicture.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				new AlertDialog.Builder(mActivity)
				.setTitle("选择")
				.setItems(new String[] {"拍照", "从图片库中选择"}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Index 0 is the first dialog item, which starts the camera; any other
						// index opens the gallery.
						if (which == 0)
						{
							doCamera();
						}
						else
						{
							doLoad();
						}
					}
				})
				.setNegativeButton("取消",null).show();
				
				// Returning true consumes the long press, so the click listener does not also open
				// the gallery.
				return true;
			}
		});
	}
	
	private void doLoad()
	{
		String IMAGE_TYPE = "image/*";
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType(IMAGE_TYPE);
		// The chosen image comes back to setResultIntent under REQUEST_LOAD_CODE.
		mActivity.startActivityForResult(getAlbum, MainActivity.REQUEST_LOAD_CODE);
	}
	
	private void doCamera()
	{
		// No output URI is given, so the camera returns a small bitmap in the "data" extra, which
		// setResultIntent reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 1);
		intent.putExtra("needuri", true);
		mActivity.startActivityForResult(intent, MainActivity.REQUEST_CAMERA_CODE);
	}
	
	private void doResize()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, ImgEditActivity.class);
		Bundle bundle = new Bundle();
		// The editor gets a file path rather than the bitmap; the edited result is read back from
		// the same tmp.jpg under REQUEST_RESIZE_CODE.
		Tools.saveBitmap(Define.getImgPath(), Define.TMP_JPG, mThumbnail);
		bundle.putString("bmp", Define.getImgPath() + Define.TMP_JPG);
		intent.putExtras(bundle);
		
		mActivity.startActivityForResult(intent, MainActivity.REQUEST_RESIZE_CODE);
	}
	
	/**
	 * Camera or gallery results are capped and sent to the editor, and the editor's result is
	 * shown and uploaded. If reading the intent or the image throws, the error is only logged and
	 * the chain stops there. The resize branch reads tmp.jpg, not the intent.
	 */
	public void setResultIntent(int requestCode, Intent data)
	{
		if (requestCode == MainActivity.REQUEST_CAMERA_CODE)
		{
			try
			{
				// The flag is false here, so the head widget only ever shows the edited picture.
				setBitmap((Bitmap)data.getExtras().get("data"), false);
				doResize();
			}
			catch (Exception e)
			{
				Log.e("BaseLayout", "get data failed");
			}
		}
		else if (requestCode == MainActivity.REQUEST_LOAD_CODE)
		{
			try
			{
				ContentResolver resolver = mActivity.getContentResolver();
				Uri originalUri = data.getData();
				setBitmap(MediaStore.Images.Media.getBitmap(resolver, originalUri), false);
				doResize();
			}
			catch (Exception e)
			{
				Log.e("BaseLayout", e.toString());
			}
		}
		else if (requestCode == MainActivity.REQUEST_RESIZE_CODE)
		{
			Bitmap bmp = BitmapFactory.decodeFile(Define.getImgPath() + Define.TMP_JPG);
			setBitmap(bmp, true);
			doUpload();
		}
	}

	/**
	 * A bitmap wider or taller than MAX_SIZE is scaled with Tools.resizeBitmap; otherwise the same
	 * object is kept. A null bitmap leaves mThumbnail unchanged. When flag is true, the head
	 * widget also shows the result.
	 */
	public void setBitmap(Bitmap bitmap, boolean flag)
	{
		if (bitmap != null)
		{
			if (bitmap.getWidth() > Define.MAX_SIZE || bitmap.getHeight() > Define.MAX_SIZE)
			{
				mThumbnail = Tools.resizeBitmap(bitmap, Define.MAX_SIZE, Define.MAX_SIZE, -1);
				System.gc();
			}
			else
			{
				mThumbnail = bitmap;
			}
			
			if (flag)
			{
				mImgPicture.setFg(mThumbnail);
			}
		}
	}
	
	private void doUpload()
	{
		// Overwrites tmp.jpg with this 120x120 copy; the request carries the local file path, and
		// its reply comes back to parseInfo on REQUEST_COMMIT_CODE.
		Bitmap bmp = Tools.resizeBitmap(mThumbnail, Define.IMG_W, Define.IMG_H, -1);
		// If scaling gives null, nothing is saved or sent.
		if (bmp != null)
		{
			Tools.saveBitmap(Define.getImgPath(), Define.TMP_JPG, bmp);
			
			RequestData data = new RequestData();
			RequestItem item = new RequestItem();
			item.mUrl = Define.SERVER_ADDR + "/user/avatar";
			mData.setHeader(item);
			item.addParam("avatar", Define.getImgPath() + Define.TMP_JPG);
			data.mList.add(item);
			httpRequest(MainActivity.REQUEST_COMMIT_CODE, data);
		}
	}
	
	/**
	 * It stores the user record and chooses the head picture. The saved image file is used only
	 * when its path is non-empty and the file exists; otherwise the default drawables with their
	 * own mask and shadow are shown.
	 */
	public void setData(UserData data)
	{
		mData = data;
		if (mData.mImgPath == null || mData.mImgPath.equals("") || !FileTools.isExist(mData.mImgPath))
		{
			mImgPicture.setFg(R.drawable.concern_default);
			mImgPicture.setMask(R.drawable.concern_mask);
			mImgPicture.setBg(R.drawable.concern_shadow);
		}
		else
		{
			mImgPicture.setFg(mData.mImgPath);
			mImgPicture.setMask(R.drawable.icon_mask);
			mImgPicture.setBg(R.drawable.login_picture_bg);
		}
	}
}
