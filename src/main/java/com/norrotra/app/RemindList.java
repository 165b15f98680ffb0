/*
 * A ListView of reminders whose adapter reads rows straight from the list handed over by
 * resetList, and which reports taps on a row's delete icon through OptListener. init must run
 * before resetList, because resetList notifies the adapter that init creates. The adapter keeps no
 * copy: getCount and getView read the enclosing view's mData, so the caller's list is what gets
 * drawn. The listener sits in a static field, so every RemindList instance reports to the last one
 * set.
 */
package com.norrotra.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class RemindList extends ListView {
	private final static boolean mDebug = false;
	private final static String TAG = "RemindList";
	/**
	 * Static so the static ImgClickListener can reach it; setting it on one instance replaces it
	 * for all.
	 */
	private static OptListener mListener = null;
	
	private MyAdapter mAdapter = null;
	private String[] mSections = null;
	private Context mContext = null;
	private List<RemindListLayout.RemindInfo> mData = null;

	public RemindList(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mDebug)
			Log.e(TAG, "new relation");
		
		mContext = context;
	}
	
	/**
	 * Creates and attaches the adapter; must precede resetList, which calls notifyDataSetChanged
	 * on it.
	 */
	public void init(boolean add) {
		mAdapter = new MyAdapter(mContext);
		setAdapter(mAdapter);
	}
	
	/**
	 * Keeps the caller's list as the adapter's data. Selection falls back to the first row when
	 * selectedPos is -1, bClear is true, or the index is past the end (size 3, pos 5 -> 0). An empty
	 * list leaves the selection alone.
	 */
	public void resetList(List<RemindListLayout.RemindInfo> data, boolean bClear, int selectedPos) {
		mData = data;
		// Notifies before setSelection so the selection is applied against the new item count.
		mAdapter.notifyDataSetChanged();
		if (mData.size() > 0) {
			if (selectedPos == -1 || bClear || selectedPos >= mData.size())
				setSelection(0);
			else
				setSelection(selectedPos);
		}
	}
	
	public void setListener(OptListener listener) {
		mListener = listener;
	}
	
	public class MyAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mDebug)
				Log.d(TAG, "data size " + (mData == null ? 0 : mData.size()));
			// With no data yet, zero rows are reported and the list stays empty until resetList
			// runs.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (mData != null) {
				// Inflates a new row only when none is recycled, caching its child views in a
				// ViewHolder tag so reused rows skip the lookups.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.remind_item, null);
	
					holder.mDate = (TextView) convertView.findViewById(R.id.show_date);
					holder.mTime = (TextView) convertView.findViewById(R.id.show_time);
					holder.mContent = (TextView) convertView.findViewById(R.id.show_info);
					holder.mDelete = (ImageView) convertView.findViewById(R.id.img_delete);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.mDate.setText(Tools.getDateStr(mData.get(position).mDate, false));
				holder.mTime.setText(Tools.getTimeStr(mData.get(position).mTime));
				holder.mContent.setText(mData.get(position).mContent);
				// A fresh listener is set on every bind because a recycled row may now show
				// another position; it captures the current index.
				holder.mDelete.setOnClickListener(new ImgClickListener(position));
			}
			return convertView;
		}

		public int getPositionForSection(int section) {
			// Positions above 2 are shifted down by 2, others pass through: section 5 gives 3,
			// section 3 gives 1, section 2 gives 2.
			return section - 2 > 0 ? section - 2 : section;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return mSections;
		}
	}
	
	public static class ImgClickListener implements OnClickListener {
		int mPos;
		
		public ImgClickListener(int pos) {
			if (mDebug)
				Log.e(TAG, "pos " + pos);
			mPos = pos;
		}

		@Override
		public void onClick(View arg0) {
			if (mDebug)
				Log.e(TAG, "clicked pos " + mPos);
			// Taps made before a listener is set are dropped.
			if (mListener != null)
				mListener.onClicked(mPos);
		}
		
	}
	
	public interface OptListener {
		/**
		 * Called when the delete icon of an item is clicked
		 * @param pos index of the item
		 */
		public void onClicked(int pos);
	}
	
	public final class ViewHolder {
		public TextView mDate = null;
		public TextView mTime = null;
		public TextView mContent = null;
		public ImageView mDelete = null;
	}
}
