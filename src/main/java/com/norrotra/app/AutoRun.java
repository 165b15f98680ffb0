package com.norrotra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the Notify service whenever this receiver gets a broadcast, whatever the intent's action.
 */
public class AutoRun extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, Notify.class);
		context.startService(i);
	}
}
