/*
 * Stand-in for the Baidu map SDK's converter. The stand-in map draws in GPS coordinates, so a
 * GPS point is already in the map's own coordinates and convert() hands it back unchanged.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType { GPS }

	private LatLng mPoint = null;

	/**
	 * Ignores the type, whereas the Baidu SDK converts from it.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		mPoint = point;
		return this;
	}

	public LatLng convert() {
		return mPoint;
	}
}
