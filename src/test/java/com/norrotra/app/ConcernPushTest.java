/*
 * Covers the flows around followed persons, push messages, sharing and the ad banner, each
 * starting from a fresh login against the stub server. The Notify tests build the service by hand
 * from the intent the app started, call onStartCommand, and then inspect the poll thread or the
 * notifications it posts. One test replays the notification's intent through WelcomeActivity to
 * reach the push screen.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class ConcernPushTest extends AppTest {
	/**
	 * Reads the toggle state from the private mChecked field of the view with that id.
	 */
	private static boolean checked(Activity activity, int id) {
		return (Boolean) field(activity.findViewById(id), "mChecked");
	}

	@Test
	public void concernPickerShowsFollowedPersonsData() {
		MainActivity main = login();
		main.findViewById(R.id.btn_concern).performClick();
		host.settle();
		ViewGroup group = host.top().findViewById(R.id.view_group);
		// Child 1 is the followed person picked below; the avatar check expects that person's
		// picture file to have been saved by the time the picker is shown.
		assertEquals(2, group.getChildCount());
		ViewGroup person = (ViewGroup) group.getChildAt(1);
		assertEquals("王秀英", ((TextView) person.getChildAt(1)).getText().toString());
		assertTrue(new File(Define.getImgPath("avatar_10003.png")).length() > 0);

		person.performClick();
		host.settle();
		// Picking a person closes the picker and returns to the main screen, which now shows that
		// person's name.
		assertEquals(main, host.top());
		assertEquals("王秀英", text(main, R.id.txt_name));
		main.findViewById(R.id.txt_name).performClick();
		host.settle();
		assertEquals("王秀英", text(main.findViewById(R.id.layout_user), R.id.txt_name));
	}

	@Test
	public void personPickedOnSettingsKeepsSettingsShown() {
		MainActivity main = login();
		main.findViewById(R.id.btn_setting).performClick();
		host.settle();
		// The picker is opened this time while the settings tab is shown.
		main.findViewById(R.id.btn_concern).performClick();
		host.settle();
		((ViewGroup) host.top().findViewById(R.id.view_group)).getChildAt(1).performClick();
		host.settle();
		assertEquals("王秀英", text(main, R.id.txt_name));
		// btn_quit being visible shows the settings tab is still in front after the pick.
		assertTrue(main.findViewById(R.id.btn_quit).isShown());
	}

	@Test
	public void concernTabsCloseItAndSwitch() {
		MainActivity main = login();
		main.findViewById(R.id.btn_concern).performClick();
		host.settle();
		// A tab tapped inside the picker closes it and switches main to that tab.
		host.top().findViewById(R.id.btn_setting).performClick();
		host.settle();
		assertEquals(main, host.top());
		assertTrue(main.findViewById(R.id.btn_quit).isShown());
	}

	@Test
	public void warningLoginShowsPushAndOpensAlarms() {
		Intent intent = new Intent();
		intent.putExtra("type", "warning");
		// The warning type, passed from the login intent, makes login open PushActivity instead of
		// the main screen.
		Activity push = signIn(intent, "10001", "123456");
		assertTrue(push instanceof PushActivity);
		assertEquals("您上月的健康月报已生成，请在“月报”页面查看。", text(push, R.id.txt_content));

		push.findViewById(R.id.view_push).performClick();
		host.settle();
		MainActivity main = (MainActivity) host.top();
		// Tapping the push opens main with the alarm list shown.
		assertTrue(main.findViewById(R.id.alerm_list).isShown());
	}

	@Test
	public void shareWritesScreenshotAndReturnsToMainTab() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.btn_share).performClick();
		host.settle();
		assertTrue(checked(main, R.id.btn_share));
		FileInputStream in = new FileInputStream(Define.IMG_PATH);
		// 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the screenshot was written
		// as a JPEG.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
		// The share goes out as a chooser wrapping an ACTION_SEND whose stream is the screenshot's
		// file URI.
		Intent chooser = host.external.get(0);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + Define.IMG_PATH), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A result from the chooser moves the checked tab back from share to main.
		host.reply(chooser, Activity.RESULT_OK, null);
		assertTrue(checked(main, R.id.btn_main));
		assertFalse(checked(main, R.id.btn_share));
	}

	@Test
	public void adBannerShowsImageAndOpensAddress() {
		MainActivity main = login();
		ImageView ad = main.findViewById(R.id.img_ads);
		assertTrue(ad.getDrawable() instanceof BitmapDrawable);
		ad.performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The banner's address points at the stub server.
		assertTrue(view.getDataString().startsWith(SERVER.address()));
	}

	@Test
	public void notifyPostsPushMessagesForLoggedInUser() throws Exception {
		MainActivity main = login();
		// Logging in starts the Notify service; the test builds it from that same intent.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(Notify.class.getName(), start.getComponent().getClassName());
		Notify notify = Robolectric.buildService(Notify.class, start).create().get();
		notify.onStartCommand(start, 0, 1);
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Waits until the poll posts something; onDestroy in finally stops the poll even when
			// waiting fails.
			host.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		} finally {
			notify.onDestroy();
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("健康日报", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		// Marks the guide as seen, so WelcomeActivity goes straight to its request instead of
		// opening GuideActivity.
		new Params(main).setFirstTime(false);
		host.start(WelcomeActivity.class, open);
		host.settle();
		assertTrue(host.top() instanceof PushActivity);
		assertEquals("您上月的健康月报已生成，请在“月报”页面查看。", text(host.top(), R.id.txt_content));
	}

	@Test
	public void notifyStartedOnBootRunsWithoutExtras() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The boot broadcast starts Notify with only an action and none of the extras a login
		// adds.
		new AutoRun().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(start);
		Notify notify = Robolectric.buildService(Notify.class, start).create().get();
		notify.onStartCommand(start, 0, 1);
		Thread poll = (Thread) field(notify, "messageThread");
		// Half a second later the poll thread must still be running, so missing extras do not end
		// it.
		Thread.sleep(500);
		assertTrue(poll.isAlive());
		notify.onDestroy();
	}

	@Test
	public void notifyRestartReplacesThePollAndDestroyEndsIt() throws Exception {
		MainActivity main = login();
		Intent start = shadowOf(main).getNextStartedService();
		ServiceController<Notify> service = Robolectric.buildService(Notify.class, start).create();
		service.get().onStartCommand(start, 0, 1);
		Thread first = (Thread) field(service.get(), "messageThread");
		// A second start must replace the poll: the first thread ends within 5 s while the new one
		// runs, and destroying the service then ends the new one too.
		service.get().onStartCommand(start, 0, 2);
		first.join(5000);
		assertFalse(first.isAlive());
		Thread second = (Thread) field(service.get(), "messageThread");
		assertTrue(second.isAlive());
		service.destroy();
		second.join(5000);
		assertFalse(second.isAlive());
	}
}
