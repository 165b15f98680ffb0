/*
 * Runs as a Service that polls a push endpoint once a minute on a background thread and posts a
 * notification for each non-empty message. onStartCommand takes a UserData from the start intent
 * or builds one, prepares one Notification template and a PendingIntent that opens
 * WelcomeActivity, then starts MessageThread. Each loop calls getServerMessage, which fills the
 * shared mTitle and mContent fields that the thread then reads. onDestroy and each restart stop
 * the thread by clearing its flag and interrupting its sleep.
 */
package com.norrotra.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.norrotra.network.NetClient;

public class Notify extends Service {
	private static final String TAG = Notify.class.getSimpleName();
	private String mTitle, mContent;
	private IBinder binder = new LocalBinder();	
	
    /**
     * Lets a component bound through onBind reach this service instance directly.
     */
    public class LocalBinder extends Binder {
    	Notify getService () {
            return Notify.this;
        }
    }
    
	private UserData mData = null;
	private MessageThread messageThread = null;
	
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Incremented after each post so every message gets its own id and none replaces an earlier
	 * notification.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	
	@Override
    public IBinder onBind (Intent intent) {
        return binder;
    }
	
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	Log.i(TAG, "started");
    	Bundle extras = intent == null ? null : intent.getExtras();
    	// Falls back to a fresh UserData when the service starts without an intent or without a
    	// serialised "data" extra.
    	mData = extras == null ? null : (UserData) extras.getSerializable("data");
    	if (mData == null) {
    		mData = new UserData(this);
    	}

		// One Notification object is reused for every message; only its event info changes per
		// post.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.ic_launcher;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;

		messageNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent (Notify.this, WelcomeActivity.class);
		messageIntent.putExtra("type", "warning");
		// Tapping any notification opens WelcomeActivity with "type" set to "warning"; the same
		// PendingIntent serves every message.
		messagePendingIntent = PendingIntent.getActivity (Notify.this, 0, messageIntent, 0);
				
		// A new start replaces the polling thread.
		stopMessageThread();
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
    	return super.onStartCommand(intent, flags, startId);
    }		

    @Override
    public void onDestroy () {
    	stopMessageThread();
    	super.onDestroy();
    }

    /** The thread ends at its next wait. */
    private void stopMessageThread () {
    	if (messageThread != null) {
    		messageThread.isRunning = false;
    		messageThread.interrupt();
    	}
    }

	/**
	 * Sends the push request with the user's headers and code, writes the reply to the temporary
	 * info file, then reads it back. Returns true only when the connection succeeds and the
	 * reply's success value is "1", and only then are mTitle and mContent replaced.
	 */
	public boolean getServerMessage 	() {
   		SendData.RequestItem item = new SendData.RequestItem();
		item.mUrl = Define.SERVER_ADDR + "/common/push";
		mData.setHeader(item);
		item.mParamsMap.put("code", UserData.mCode);
		boolean ret = false;
		try {
			NetClient client = new NetClient(Define.CONNECT_TIME_OUT);
			ret = client.doConnect(item.mUrl, item.getParams(), null, 1, Define.getTmpInfoFile());
			client.shutdown();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (!ret) {
        	return ret;
        }
		
        String content = Define.getFileContent(Define.getTmpInfoFile());
        if (Tools.getJsonValue(content, "success").equals("1")) {
        	mTitle = Tools.getJsonValue(content, "message");
        	mContent = Tools.getJsonValue(content, "content");
        	return true;
        }
		return false;
   	}
    
	class MessageThread extends Thread {
		public boolean isRunning = true;
		
		@Override
		public void run () {
			Log.i(TAG, "running");
			while (isRunning) {	
				try {
					if (getServerMessage()) {
						// An empty title or content counts as no message, so nothing is posted.
						if (mTitle.length() > 0 && mContent.length() > 0) {
							messageNotification.setLatestEventInfo(Notify.this, mTitle, 
									mContent, messagePendingIntent);
							messageNotificationManager.notify(messageNotificationID, messageNotification);
							messageNotificationID++;
							Log.i(TAG, "message");
						}
					}
					// One poll per minute; an interrupt from stopMessageThread lands in this
					// sleep, and the loop then exits because isRunning has been cleared.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
		}
	}
}
