/*
 * Stand-in for the Baidu map SDK's map: keeps its markers, centre and marker-click listener.
 * Each marker is an ImageView child of the MapView, offset from the centre by its distance in
 * degrees; a click on it hands that Marker to the listener.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	/**
	 * One fixed scale at every zoom; the Baidu SDK's scale follows the map's zoom level.
	 */
	private static final float PIXELS_PER_DEGREE = 2000f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCenter = null;
	private OnMarkerClickListener mListener = null;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void clear() {
		mMarkers.clear();
		mView.removeAllViews();
	}

	/**
	 * Other OverlayOptions kinds fail the cast here, while the Baidu SDK also draws lines,
	 * polygons and text.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		final Marker marker = new Marker((MarkerOptions) options);
		mMarkers.add(marker);
		ImageView image = new ImageView(mView.getContext());
		MarkerOptions markerOptions = (MarkerOptions) options;
		if (markerOptions.mIcon != null) {
			image.setImageResource(markerOptions.mIcon.mResId);
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onMarkerClick(marker);
				}
			}
		});
		mView.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		place(image, marker);
		return marker;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mCenter = update.mCenter;
		for (int i = 0; i < mMarkers.size(); i++) {
			place(mView.getChildAt(i), mMarkers.get(i));
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mListener = listener;
	}

	private void place(View child, Marker marker) {
		LatLng point = marker.getPosition();
		if (mCenter == null || point == null) {
			return;
		}
		child.setTranslationX((float) (point.longitude - mCenter.longitude) * PIXELS_PER_DEGREE);
		child.setTranslationY((float) (mCenter.latitude - point.latitude) * PIXELS_PER_DEGREE);
	}
}
