/*
 * Builds a vertical list of tappable entries, each a square HeadWidget beside a name, and rebuilds
 * all of them whenever setList is called. setList copies the caller's list, so later changes to
 * that list show only after another setList. The listener is looked up when a tap happens, so it
 * may be set before or after the list.
 */
package com.norrotra.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrotra.network.FileTools;

import java.util.ArrayList;

/**
 * A list of users, each shown with its head picture and name; a tap on entry i calls the
 * listener with i, the index into the list given to setList.
 */
public class UserGroup extends LinearLayout {
	/**
	 * In dp: resetWidgets scales it by screen density, e.g. 48 × 2.0 = 96 pixels on a screen of
	 * density 2.0.
	 */
	private static final int HEAD_SIZE = 48;

	public static class UserShowData {
		public String mRealName = null;
		public String mCode = null;
		public String mImgPath = null;
	}

	public interface Listener {
		void onClicked(int id);
	}

	private ArrayList<UserShowData> mList = new ArrayList<UserShowData>();
	private Listener mListener = null;

	public UserGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setList(ArrayList<UserShowData> list) {
		mList = new ArrayList<UserShowData>(list);
		resetWidgets();
	}

	/** Builds one entry widget per user. */
	public void resetWidgets() {
		// Without this each rebuild would append a second copy of every entry.
		removeAllViews();
		int size = (int) (HEAD_SIZE * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mList.size(); i++) {
			// A final copy of the loop index, captured by the click handler so each entry reports
			// its own position.
			final int id = i;
			UserShowData data = mList.get(i);
			LinearLayout entry = new LinearLayout(getContext());
			entry.setGravity(Gravity.CENTER_VERTICAL);
			HeadWidget head = new HeadWidget(getContext());
			// A path that is set but whose file is missing falls back to the default picture, its
			// mask and a shadow background.
			if (data.mImgPath != null && FileTools.isExist(data.mImgPath)) {
				head.setFg(data.mImgPath);
				head.setMask(R.drawable.icon_mask);
			} else {
				head.setFg(R.drawable.concern_default);
				head.setMask(R.drawable.concern_mask);
				head.setBg(R.drawable.concern_shadow);
			}
			entry.addView(head, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(getContext());
			name.setText(data.mRealName);
			// The gap between picture and name is a quarter of the head size, 24 px in the 96 px
			// example.
			name.setPadding(size / 4, 0, 0, 0);
			entry.addView(name);
			entry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClicked(id);
					}
				}
			});
			// Entries fill the width and are exactly one head size tall.
			addView(entry, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, size));
		}
	}
}
