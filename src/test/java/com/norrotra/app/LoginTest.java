/*
 * Plays the app's launch and sign-in flows end to end through Host: the welcome screen, the
 * first-run guide, the update dialogs and the login form. Each test checks which activity ends up
 * on top, which intents leave for other apps, and what the local files and UserData hold
 * afterwards. Stored preferences are set through Params before launch to choose the path, and the
 * server's version and account data drive the rest.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;

public class LoginTest extends AppTest {
	private Activity launch() {
		return host.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * A down at fromX and an up at toX with the same time and y, fed to the activity's own touch
	 * handler; 300 to 50 is a leftward swipe.
	 */
	private static void swipe(Activity activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void loginScreenOpens() {
		Activity login = host.start(LoginActivity.class, new Intent());
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertEquals("", text(login, R.id.editUser));
	}

	@Test
	public void firstRunShowsGuideThenLogin() {
		launch();
		Activity guide = host.top();
		assertTrue(guide instanceof GuideActivity);
		View start = guide.findViewById(R.id.btn_start);
		// Two swipes forward and one back leave the guide one page in, where the start button
		// stays hidden; two more forward reach the page that shows it.
		swipe(guide, 300, 50);
		swipe(guide, 300, 50);
		swipe(guide, 50, 300);
		assertEquals(View.GONE, start.getVisibility());
		swipe(guide, 300, 50);
		swipe(guide, 300, 50);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		host.settle();

		Activity login = host.top();
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.findViewById(R.id.layout_tips).isShown());
		assertTrue(text(login, R.id.txt_tips).length() > 0);
		login.findViewById(R.id.txt_register).performClick();
		login.findViewById(R.id.txt_find_passwd).performClick();
		login.findViewById(R.id.txt_contact).performClick();
		// The links come back newest first, so the clicks in the order register, find password,
		// contact are read as about, find_password, register.
		for (String page : new String[] {"about", "find_password", "register"}) {
			Intent link = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(SERVER.address() + "/page/" + page, link.getDataString());
		}

		// A second launch skips the guide and goes straight to login.
		launch();
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void newVersionIsDownloadedAndInstalled() {
		// Marking the first run as done makes the launch skip the guide.
		new Params(org.robolectric.RuntimeEnvironment.getApplication()).setFirstTime(false);
		SERVER.setApp("1.20", "1.00");
		launch();
		assertTrue(host.top() instanceof WelcomeActivity);
		assertTrue(dialogMessage().contains("1.20"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The download may outlast a single settle, so waitFor keeps settling until login is on
		// top.
		host.waitFor(() -> host.top() instanceof LoginActivity);
		// The installer request is the first intent handed to another app, typed as an Android
		// package.
		Intent install = host.external.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(Define.getTmpApkFile()).length() > 0);
	}

	@Test
	public void cancelledUpdateGoesOnToLogin() {
		new Params(org.robolectric.RuntimeEnvironment.getApplication()).setFirstTime(false);
		SERVER.setApp("1.20", "1.00");
		launch();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void outdatedAppGoesNoFurther() {
		new Params(org.robolectric.RuntimeEnvironment.getApplication()).setFirstTime(false);
		SERVER.setApp("1.30", "1.20");
		launch();
		assertTrue(dialogMessage().startsWith("当前版本已过期，请更新后使用"));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Declining the required update closes the app and leaves the stack empty.
		assertNull(host.top());

		launch();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Accepting also leaves the app closed, once the download has handed an intent to another
		// app.
		host.waitFor(() -> !host.external.isEmpty());
		assertNull(host.top());
	}

	@Test
	public void seededAccountLogsIn() throws java.io.IOException {
		// A one-byte file sits where the ad image goes, so a length matching the server's file
		// shows that the login replaced it.
		java.nio.file.Files.write(new File(Define.getAdsImgPath()).toPath(), new byte[] {1});
		MainActivity main = login();
		assertEquals(UserData.mName, text(main, R.id.txt_name));
		assertNotNull(UserData.mToken);
		assertEquals(new File("stubs/server/files/ad.png").length(), new File(Define.getAdsImgPath()).length());

		// Finishing main empties the stack; starting login again then moves straight on to main,
		// with the account code already filled in.
		main.finish();
		host.settle();
		assertTrue(host.top() == null);
		Activity again = host.start(LoginActivity.class, new Intent());
		host.settle();
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("10001", text(again, R.id.editUser));
	}

	@Test
	public void savedAccountsListFillsTheForm() {
		new Params(org.robolectric.RuntimeEnvironment.getApplication()).setLoginInfo(
				"[{code:'10003',name:'王秀英',passwd:'123456',img:''},{code:'10001',name:'张伟',passwd:'old',img:''}]");
		Activity login = host.start(LoginActivity.class, new Intent());
		// Starting with saved accounts triggers a sign-in that the server rejects with this
		// password message.
		assertEquals("密码错误", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		View list = login.findViewById(R.id.view_group);
		assertEquals(View.GONE, list.getVisibility());
		login.findViewById(R.id.img_user).performClick();
		host.settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		// The second child of the account list shows the first saved account; tapping it copies
		// that account's code and password into the form.
		android.view.ViewGroup entry = (android.view.ViewGroup) ((android.view.ViewGroup) list).getChildAt(1);
		assertEquals("王秀英", ((android.widget.TextView) entry.getChildAt(1)).getText().toString());
		entry.performClick();
		assertEquals("10003", text(login, R.id.editUser));
		assertEquals("123456", text(login, R.id.editPasswd));
		login.findViewById(R.id.img_user).performClick();
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		signIn(new Intent(), "10001", "wrong");
		assertEquals("密码错误", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof LoginActivity);
		// A failed sign-in leaves no user code set.
		assertNull(UserData.mCode);
	}

	@Test
	public void failedRequestShowsConnectErrorAndIsLogged() {
		// A request list of one item, pointing at a path the server does not serve, so it answers
		// 404.
		SendData.RequestData data = new SendData.RequestData();
		SendData.RequestItem item = new SendData.RequestItem();
		item.mUrl = Define.SERVER_ADDR + "/nope";
		data.mList.add(item);
		Intent intent = new Intent();
		intent.putExtra("requestdata", data);
		Activity running = host.start(RunningActivity.class, intent);
		assertEquals(running.getString(R.string.connect_error), dialogMessage());
		String log = Define.getFileContent(com.norrotra.network.LogFile.getLogFile());
		assertTrue(log.contains("NetClient http returned code: 404"));
	}

	@Test
	public void emptyFieldsAreNotSentOnStart() {
		host.start(LoginActivity.class, new Intent());
		assertTrue(host.top() instanceof LoginActivity);
		// With no saved account, opening login starts nothing further, so login is the only
		// activity.
		assertEquals(1, host.activities().size());
	}
}
