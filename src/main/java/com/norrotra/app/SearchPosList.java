/*
 * ListView of position search results, each row showing date, time and person with a map button.
 * init must run before resetList, because it creates the adapter that resetList notifies. The
 * adapter reads mData, the caller's list held by reference, and each map button gets an
 * XClickListener holding its row position. A click passes that row's coordinates, person and a
 * summary text to the registered MapListener.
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

public class SearchPosList extends ListView{

	private static final String TAG = "SearchPosList";
	private static final boolean mDebug = false;
	
	private MyAdapter mAdapter = null;
	private String[] mSections = null;
	private Context mContext = null;
    /**
     * Set by resetList and read by the adapter on every bind; null until then, which the adapter
     * treats as zero rows.
     */
    private List<PositionListLayout.SearchPosData> mData = null;
    private MapListener mListener = null;
    
	/**
	 * The flag is not read; the adapter uses the context saved by the constructor.
	 */
	public void init(boolean trip){
		mAdapter = new MyAdapter(mContext);
    	setAdapter(mAdapter);
    }
	
    public void resetList(List<PositionListLayout.SearchPosData> list, boolean page1, int selectIdx){
    	mData = list;
    	mAdapter.notifyDataSetChanged();
    	
    	// The given index is restored only when not on the first page and within range; otherwise
    	// the list scrolls to the top, and an empty list keeps its position.
    	if ( mData.size() > 0){
    		if (selectIdx != -1 && !page1 && selectIdx<mData.size()){
    			setSelection(selectIdx);
    		} else {
    			setSelection(0);
    		}
    	}
    }
	
    public class MyAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater mInflater = null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
        	return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Rows are never requested while mData is null, since getCount then returns 0.
            if ( mData == null ) return convertView;
        	
        	ViewHolder holder = null;
        	if (convertView == null) {
        		holder = new ViewHolder();
        		
        		convertView = mInflater.inflate(R.layout.search_item, null);
                holder.date = (TextView)convertView.findViewById(R.id.date);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.person = (TextView)convertView.findViewById(R.id.type);
                holder.map = (ImageView)convertView.findViewById(R.id.map);
                
                convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder)convertView.getTag();
        	}
        	// Rows alternate backgrounds by position: even rows use the first, odd rows the
        	// second.
        	if (position%2 == 0){
    			convertView.setBackgroundResource(R.drawable.search_list_bg1);
    		} else {
    			convertView.setBackgroundResource(R.drawable.search_list_bg2);
    		}
        	
        	String time = mData.get(position).mTime;
        	String date = mData.get(position).mDate;
        	String person = mData.get(position).mPerson;
        	
        	holder.date.setText(date);
        	holder.time.setText(time);
        	holder.person.setText(person);
			// A new listener is attached on every bind, so a recycled row opens the map for the
			// position it now shows.
			holder.map.setOnClickListener(new XClickListener(position));
        	
            return convertView;
        }

        public Object[] getSections() {
            return mSections;
        }

        /**
         * Sections above 2 map to position section - 2, others to themselves, e.g. 5 gives 3 and 2
         * gives 2.
         */
        public int getPositionForSection(int section) {
            if (section - 2  > 0) {
                return section - 2;
            } else {
                return section;
            }
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView date = null;
        public TextView time = null;
        public TextView person = null;
        public ImageView map = null;
    }	

    class XClickListener implements OnClickListener {
        int mId = -1;

        public XClickListener(int id) {
            mId = id;
        }

        @Override
        public void onClick(View v) {
            showMap(mId);
        }
    }

    private void showMap(int id){
        if (mListener != null){
            PositionListLayout.SearchPosData data = mData.get(id);
            // Summary text is "date time, position, person"; the log line below is written whether
            // or not a listener is set.
            String info = data.mDate + " " + data.mTime + ", " + data.mPosition + ", " + data.mPerson;
            mListener.showMap(data.mX, data.mY, data.mPerson, info);
        }
        Log.d("SearchPosList", "now show map, select " + id);
    }

    public interface MapListener {
        public void showMap(double x, double y, String person, String info);
    }

    public void setListener(MapListener listener) {
        mListener = listener;
    }

	/**
	 * The context is kept because init builds the adapter's inflater from it.
	 */
	public SearchPosList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}
	

}
