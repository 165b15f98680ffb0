/* Stand-in for the Baidu map SDK's map status change: the new centre. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng mCenter;

	MapStatusUpdate(LatLng center) {
		mCenter = center;
	}
}
