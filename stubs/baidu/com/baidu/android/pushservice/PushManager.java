/* Stand-in for the Baidu push SDK, which no registry serves: startWork registers nothing. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
