/* Stand-in for the Baidu map SDK's marker icon: the drawable resource it shows. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
