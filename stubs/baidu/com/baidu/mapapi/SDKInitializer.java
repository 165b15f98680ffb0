/* Stand-in for the Baidu map SDK, which no registry serves: initialize starts nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
