/*
 * A ListView that shows AlertData rows (date, time and type) and reports clicks on each row's map
 * icon. init must run before resetList, because it creates the adapter that resetList notifies;
 * resetList then stores the list the adapter reads from. Each map icon gets an XClickListener
 * holding its row position. Its click goes through showMap to the MapListener with the row's
 * coordinates and a text line built from its date, time, position and type. The sort method works
 * on key/type maps, not on the alert rows.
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

import com.norrotra.app.AlarmLayout.AlertData;

import java.util.List;
import java.util.Map;

public class AlarmList extends ListView {
    private static final String TAG = "AlarmList";
    private boolean mDebug = false;
    private MyAdapter mAdapter = null;
    private String[] mSections = null;
    private Context mContext = null;
    /**
     * Shared with the adapter: getCount and getView read it directly, so it stays null, and the
     * list stays empty, until resetList is called.
     */
    private List<AlertData> mData = null;
    private MapListener mListener = null;

    public AlarmList(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mDebug) {
            Log.d(TAG, "AlarmLisit");
        }
        mContext = context;
    }

    public void init(boolean bNeedType) {
        mAdapter = new MyAdapter(mContext);
        this.setAdapter(mAdapter);
    }

    /**
     * selectedPos is the row to select. -1, bClear or an index past the end selects row 0, so
     * with 3 rows a selectedPos of 5 selects row 0. An empty list leaves the selection alone.
     */
    public void resetList(List<AlertData> data, boolean bClear, int selectedPos) {
        mData = data;
        mAdapter.notifyDataSetChanged();
        if (mData.size() > 0) {
            if (selectedPos == -1 || bClear || selectedPos >= mData.size()) {
                this.setSelection(0);
            } else {
                this.setSelection(selectedPos);
            }
        }
    }

    /**
     * select is the row position captured when the row view was bound. desc reads like "MM-dd
     * HH:mm, position, type", and the type is also passed as the info argument.
     */
    private void showMap(int select) {
        if (mListener != null) {
            AlertData alert = mData.get(select);
            String desc = alert.mDate + " " + alert.mTime + ", " +alert.mPosition + ", " + alert.mType;
            mListener.showMap(mData.get(select).mX, mData.get(select).mY, mData.get(select).mType, desc);
        }
        if (mDebug) {
            Log.d(TAG, "now show map, select " + select);
        }
    }
    
    @SuppressWarnings("unchecked")
    public void sort(List<Map<String, Object>> data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            for (int j = data.size() - 1; j > i; j--) {

                String one = (String) data.get(j).get("key");
                String two = (String) data.get((j - 1)).get("key");
                if (one != null && two != null) {
                    if (one.compareTo(two) < 0) {
                        Map<String, Object> temp = data.get(j);
                        data.set(j, data.get(j - 1));
                        data.set((j - 1), temp);
                    }
                }
            }
        }
        // Sort on type
        for (int i = 0; i < data.size(); i++) {
            for (int j = data.size() - 1; j > i; j--) {
                int one = ((Integer) data.get(j).get("type")).intValue();
                int two = ((Integer) data.get((j - 1)).get("type")).intValue();
                if (one < two) {
                    Map<String, Object> temp = data.get(j);
                    data.set(j, data.get(j - 1));
                    data.set((j - 1), temp);
                }
            }
        }
    }

    public class MyAdapter extends BaseAdapter implements SectionIndexer {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // 如果已经init 了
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (mData != null) {
                ViewHolder holder =null;
                // 如果缓存convertView为空，则需要创建View
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.alarm_item, null);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.type = (TextView) convertView.findViewById(R.id.type);
                    holder.map = (ImageView) convertView.findViewById(R.id.map);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Set on every bind, because a recycled view may have shown a row of the other
                // parity.
                if(position%2==0){
                    convertView.setBackgroundResource(R.drawable.alarm_list_bg1);
                }else{
                    convertView.setBackgroundResource(R.drawable.alarm_list_bg2);
                }
                 
                // Rows are read straight from mData by position; getItem and getItemId play no
                // part in filling them.
                String time = mData.get(position).mTime;
                String date = mData.get(position).mDate;
                String type = mData.get(position).mType;
                holder.date.setText(date);
                holder.time.setText(time);
                holder.type.setText(type);
                if (mDebug) {
                	Log.d(TAG, "now set " + position);
                }
                // A new listener is made on each bind, so a recycled view's icon opens the row it
                // now shows.
                holder.map.setOnClickListener(new XClickListener(position));
            }
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            // Sections above 2 map to the position two earlier, so section 5 gives position 3,
            // while sections 0 to 2 map to themselves.
            return section - 2 > 0 ? section - 2 : section;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return mSections;
        }
    }

    public final class ViewHolder {
        public TextView date = null;
        public TextView time = null;
        public TextView type = null;
        public ImageView map = null;
    }

    class XClickListener implements OnClickListener {
        int mId = 0;

        public XClickListener(int id) {
            mId = id;
        }
        @Override
        public void onClick(View view) {
            showMap(mId);
        }
    }
    
    public interface MapListener {
        public void showMap(double x, double y, String info, String desc);
    }
    
    public void setListener(MapListener l) {
        mListener = l;
    }
}
