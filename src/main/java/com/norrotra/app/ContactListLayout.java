/*
 * Shows the user's contacts and lets the user open one for editing, add one, delete one, or switch
 * whether that contact follows them. show() asks the server for the list, and parseInfo(int,
 * ResultData) routes each reply. A list reply under REQUEST_HTTP_CODE is parsed into mList and
 * pushed to the ContactList view. Delete, follow and cancel-follow all send under
 * REQUEST_COMMIT_CODE, and a reply with success "1" calls show() again, so the screen reloads
 * after every change. mOptPos carries the tapped row from the option listener to the dialog
 * callbacks.
 */
package com.norrotra.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListLayout extends BaseLayout {
	private static final String TAG = "ContactListLayout";
	
	private static final boolean mDebug = false;
	
	/**
	 * Rows in the same order as the view, so positions from both listeners index straight into it;
	 * parseInfo is the only place it is refilled, and it resets the view at the same time.
	 */
	private ArrayList<ContactInfo> mList = new ArrayList<ContactInfo>();
	private ContactList mListView = null;
	
	/**
	 * Row index saved when an option is tapped and read later by requestFollow and
	 * requestCancelFollow, after the user confirms the dialog.
	 */
	private int mOptPos = 0;
	
	public ContactListLayout(MainActivity mainActivity) {
		super(mainActivity);
		
		mView = mActivity.getLayoutInflater().inflate(R.layout.layout_contact_list, null);
		
		ImageView btnReturn = (ImageView)mView.findViewById(R.id.contact_list_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_MAIN);
			}
		});
		
		View btnNew = mView.findViewById(R.id.contact_add);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLayout(MainActivity.LAYOUT_CONTACT_EDIT);
			}
		});
		
		mListView = (ContactList)mView.findViewById(R.id.contact_list);
		mListView.init(true);
		mListView.setListener(new ContactList.OptListener() {

			@Override
			public void onClicked(int type, int pos) {
				// Saved before a dialog opens because the confirm callback runs later and gets no
				// position of its own.
				mOptPos = pos;
				// Type 0 is the follow switch and type 1 is delete; other values do nothing. The
				// row's current mFollow decides which confirmation and which request are used.
				if (type == 0) {
					// 关注
					if (mList.get(pos).mFollow) {
						Tools.showConfirmDialog(mActivity, mActivity.getString(R.string.info), 
								"对方将无法获得您的信息，您确定取消关注吗？", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										requestCancelFollow();
									}
								});
					}
					else {
						Tools.showConfirmDialog(mActivity, mActivity.getString(R.string.info), 
								"对方将会获得您的所有信息，您确定让对方关注吗？", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										requestFollow();
									}
								});
					}
				}
				else if (type == 1) {
					// 删除
					
					int id = mList.get(pos).mId;
					// Delete is sent at once with no confirmation; its reply arrives as a commit
					// reply and reloads the list on success.
					SendData.RequestData postData = new SendData.RequestData();
					SendData.RequestItem rItem = new SendData.RequestItem();
					rItem.mUrl = Define.SERVER_ADDR + "/relation/del";
					
					mData.setHeader(rItem);
					
					rItem.mParamsMap.put("code", mData.mCurrentCode);
					rItem.mParamsMap.put("id", String.valueOf(id));
					
					postData.mList.add(rItem);
					
					httpRequest(MainActivity.REQUEST_COMMIT_CODE, postData);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Packs the tapped row into JSON with the list keys except dateline and follow,
				// and hands it to the edit layout. Age, relation and alarm go as the parsed ints,
				// so a value that could not be parsed shows as 0.
				ContactInfo info = mList.get(position);
				 
				JSONObject object = new JSONObject();
				try {
					object.put("id", info.mId);
					object.put("name", info.mName);
					object.put("age", info.mAge);
					object.put("gender", info.mGender);
					object.put("relation", info.mRelation);
					object.put("alarm", info.mAlarm);
					object.put("mobile", info.mMobile);
					object.put("email", info.mEmail);
					object.put("address", info.mAddress);
					object.put("avatar", info.mAvatar);
					object.put("remark", info.mRemark);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				setLayout(MainActivity.LAYOUT_CONTACT_EDIT, object.toString());
			}
			
		});
	}
	
	/**
	 * Sends the contact id at mOptPos both as relation_id and follow_id, with the static member
	 * code as user_id.
	 */
	private void requestCancelFollow() {
		int id = mList.get(mOptPos).mId;
		SendData.RequestData postData = new SendData.RequestData();
		SendData.RequestItem rItem = new SendData.RequestItem();
		
		mData.setHeader(rItem);
		rItem.mUrl = Define.SERVER_ADDR + "/userfollow/cancelfollow";
		rItem.mParamsMap.put("code", mData.mCurrentCode);
		rItem.mParamsMap.put("user_id", UserData.mCode);
		rItem.mParamsMap.put("relation_id", String.valueOf(id));
		rItem.mParamsMap.put("follow_id", String.valueOf(id));
		
		postData.mList.add(rItem);
		
		httpRequest(MainActivity.REQUEST_COMMIT_CODE, postData);
	}
	
	/**
	 * Asks to add the follow for the contact at mOptPos, with a fixed apply_remark naming the
	 * client.
	 */
	private void requestFollow() {
		int id = mList.get(mOptPos).mId;
		SendData.RequestData postData = new SendData.RequestData();
		SendData.RequestItem rItem = new SendData.RequestItem();
		
		mData.setHeader(rItem);
		
		rItem.mUrl = Define.SERVER_ADDR + "/userfollow/addfollow";
		rItem.mParamsMap.put("code", mData.mCurrentCode);
		rItem.mParamsMap.put("relation_id", String.valueOf(id));
		rItem.mParamsMap.put("apply_remark", "android_app");
		
		
		postData.mList.add(rItem);
		
		httpRequest(MainActivity.REQUEST_COMMIT_CODE, postData);
	}

	@Override
	public void show() {
		// Fetches the contact list; it also runs after every successful change so the screen
		// matches the server.
		String sUrl = "/relation/list";
		httpRequest(sUrl, false);
	}

	@Override
	public void parseInfo(int requestCode, SendData.ResultData resdata) {
		// An empty result is ignored, leaving the current list on screen; only the first response
		// string is read.
		if (resdata.mList.size() < 1) {
			return;
		}

		String str = resdata.mList.get(0);
		if (requestCode == MainActivity.REQUEST_HTTP_CODE) {
			// 获取联系人列表
			parseInfo(str);
		}
		else {
			// Any code other than the list request counts as a change; a "success" of exactly "1"
			// reloads the list, and any other value leaves it unchanged.
			String result = Tools.getJsonValue(str, "success");
			if (result.equals("1")) {
				show();
			}
		}
	}
	
	public void parseInfo(String str) {
		
		// The list is cleared first and the loop stops at the first bad entry, so the view gets
		// only the rows parsed before it. For example, if the third entry lacks "remark", two rows
		// show, and a body that is not JSON shows none.
		mList.clear();
		try {
			JSONObject object = new JSONObject(str);
			JSONArray array = object.getJSONArray("list");
			for (int i = 0; i < array.length(); ++i) {
				object = array.getJSONObject(i);
				int id = object.getInt("id");
				String name = object.getString("name");
				String age = object.getString("age");
				String gender = object.getString("gender");
				String relation = object.getString("relation");
				String alarm = object.getString("alarm");
				String mobile = object.getString("mobile");
				String email = object.getString("email");
				String address = object.getString("address");
				String avatar = object.getString("avatar");
				String remark = object.getString("remark");
				int dateline = object.getInt("dateline");
				int follow = object.getInt("follow");

				ContactInfo data = new ContactInfo(id, name, age, gender, relation, alarm, 
							mobile, email, address, avatar, dateline, remark, follow);
				mList.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mListView.resetList(mList, false, -1);
	}
	
	/**
	 * One contact row from the list reply; age, relation and alarm arrive as text and are stored
	 * as int.
	 */
	class ContactInfo {
		int mId;
		String mName;
		int mAge;
		String mGender;
		int mRelation;
		int mAlarm;
		String mMobile;
		String mEmail;
		String mAddress;
		String mAvatar;
		String mRemark;
		int mDateline;
		boolean mFollow;
		
		public ContactInfo(int id, String name, String age, String gender,
				String relation, String alarm, String mobile, String email,
				String address, String avatar, int dateline, String remark, int follow) {
			super();
			this.mId = id;
			this.mName = name;
			
			this.mGender = gender;
			try {
				// Text that is not numeric, or null, becomes 0: age "" gives 0 and relation "2"
				// gives 2.
				this.mAge = Integer.valueOf(age);
			} catch (Exception e) {
				this.mAge = 0;
			}
			
			
			try {
				this.mRelation = Integer.valueOf(relation);
			} catch (Exception e) {
				this.mRelation = 0;
			}
			
			try {
				this.mAlarm = Integer.valueOf(alarm);
			} catch (Exception e) {
				this.mAlarm = 0;
			}
			
			this.mMobile = mobile;
			this.mEmail = email;
			this.mAddress = address;
			this.mAvatar = avatar;
			this.mRemark = remark;
			this.mDateline = dateline;
			
			// Only exactly 1 counts as followed; 0, 2 or any other number means not followed.
			if (follow == 1) {
				mFollow = true;
			}
			else {
				mFollow = false;
			}
		}
		
	
	}
}
