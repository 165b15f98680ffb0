/*
 * Shows contacts as a list with name, relation label and phone on each row, plus follow and delete
 * icons, and forwards icon taps to one listener. init must run before resetList, since resetList
 * notifies the adapter that init creates. resetList swaps in the data and chooses the scroll
 * position. The adapter reads mData directly, and each icon gets an ImgClickListener carrying the
 * tap type and row position. sort is a separate helper that orders map records by key and then by
 * type.
 */
package com.norrotra.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ContactList extends ListView {
	private final static String TAG = "ContactList";
	private final static boolean mDebug = false;
	
	public final class ViewHolder {
		public ImageView mImg = null;
		public ImageView mImgAlarm = null;
		public ImageView mImgConcern = null;
		public ImageView mImgDelete = null;
		public TextView mShowName = null;
		public TextView mShowType = null;
		public TextView mShowPhone = null;
	}
	
	public static interface OptListener {
		void onClicked(int type, int position);
	}
	
	private MyAdapter mAdapter = null;
	private String[] mSections = null;
	private Context mContext = null;
	private List<ContactListLayout.ContactInfo> mData = null;
	/**
	 * This field is static so the static ImgClickListener can reach it. It is shared by every
	 * ContactList, so the last setListener call receives taps from all of them.
	 */
	private static OptListener mListener = null;
	
	public ContactList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public void init(boolean search) {
		mAdapter = new MyAdapter(mContext);
		setAdapter(mAdapter);
	}
	
	/**
	 * The list is held by reference, so later changes to it appear after the next notify. The
	 * saved position is kept only when not clearing and still in range. For example, sel 5 with 3
	 * items, or any sel with bClear true, scrolls to 0. An empty list leaves the position alone.
	 */
	public void resetList(List<ContactListLayout.ContactInfo> data, boolean bClear, int sel) {
		mData = data;
		mAdapter.notifyDataSetChanged();
		if (mData.size() > 0) {
			if ((sel != -1) && !bClear && (sel < mData.size())) {
				setSelection(sel);
			}
			else {
				// 从第一个开始
				setSelection(0);
			}
		}
	}
	
	/**
	 * Two bubble passes sort the maps in place, first by the "key" string and then by the "type"
	 * integer. The second pass swaps only when strictly smaller, so records of equal type keep
	 * their key order. For example, (b,1),(a,2),(a,1) ends as (a,1),(b,1),(a,2).
	 */
	public void sort(List<Map<String, Object>> data) {
		if (data == null) {
			return;
		}
		
		for (int i=0; i<data.size(); i++) {
			for (int j=data.size()-1; j>i; j--) {
				String sn1 = (String)(data.get(j).get("key"));
				String sn2 = (String)(data.get(j-1).get("key"));
				// A pair involving a missing key is never swapped, so such a record stays in place
				// and others cannot pass it in this pass.
				if ((sn1 == null) || (sn2 == null)) {
					continue;
				}
				
				if (sn1.compareTo(sn2) < 0) {
					Map<String, Object> tmpmap = data.get(j);
					data.set(j, data.get(j-1));
					data.set(j-1, tmpmap);
				}
			}
		}
		
		// 再按 type 排序
		for (int i=0; i<data.size(); i++) {
			for (int j=data.size()-1; j>i; j--) {
				int x = ((Integer)(data.get(j).get("type"))).intValue();
				int y = ((Integer)(data.get(j-1).get("type"))).intValue();
				if (x < y) {
					Map<String, Object> tmpmap = data.get(j);
					data.set(j, data.get(j-1));
					data.set(j-1, tmpmap);
				}
			}
		}
	}
	
	public void setListener(OptListener lstn) {
		mListener = lstn;
	}
	
	public class MyAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (mData == null) {
				return convertView;
			}
			
			ViewHolder holder = null;
			// Rows are recycled through the ViewHolder tag, so the child views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.contact_item, null);
				holder.mImg = (ImageView)convertView.findViewById(R.id.img_icon);
				holder.mImgConcern = (ImageView)convertView.findViewById(R.id.img_concern);
				holder.mImgDelete = (ImageView)convertView.findViewById(R.id.img_delete);
				holder.mShowName = (TextView)convertView.findViewById(R.id.show_name);
				holder.mShowType = (TextView)convertView.findViewById(R.id.show_type);
				holder.mShowPhone = (TextView)convertView.findViewById(R.id.show_phone);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.mShowName.setText(mData.get(position).mName);
			holder.mShowType.setText(ContactEditLayout.getRelationStr(
					mData.get(position).mRelation));
			holder.mShowPhone.setText(mData.get(position).mMobile);
			
			// Listeners are rebuilt on every bind because a recycled row may now show a different
			// position. Type 0 is the follow icon and type 1 the delete icon.
			holder.mImgConcern.setOnClickListener(new ImgClickListener(0, position));
			// The follow image is set in both branches, so a recycled row never keeps the previous
			// contact's state.
			if (mData.get(position).mFollow) {
				holder.mImgConcern.setImageResource(R.drawable.item_concern_clicked);
			}
			else {
				holder.mImgConcern.setImageResource(R.drawable.item_concern_normal);
			}
			
			holder.mImgDelete.setOnClickListener(new ImgClickListener(1, position));
			return convertView;
		}

		public int getPositionForSection(int section) {
			int pos = (section-2>0) ? (section-2) : section;
			return pos;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return mSections;
		}
	}
	
	public static class ImgClickListener implements View.OnClickListener {
		int mType;
		int mPos;
		public ImgClickListener(int type, int pos) {
			mType = type;
			mPos = pos;
		}
		
		/**
		 * Taps made before any listener is set are ignored.
		 */
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClicked(mType, mPos);
			}
		}
	}
}
