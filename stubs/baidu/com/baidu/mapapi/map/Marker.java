/* Stand-in for the Baidu map SDK's marker, as added to a BaiduMap. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final MarkerOptions mOptions;

	Marker(MarkerOptions options) {
		mOptions = options;
	}

	public int getZIndex() {
		return mOptions.mZIndex;
	}

	LatLng getPosition() {
		return mOptions.mPosition;
	}
}
