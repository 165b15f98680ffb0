/*
 * Base class for Robolectric app tests. It starts one stub server for the JVM, publishes its
 * address as a system property, and before each test resets that server and UserData's static
 * login. Subclasses drive screens through host, reach the main screen with signIn or login, and
 * read dialogs, texts and private fields through small helpers.
 */
package com.norrotra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrotra.stub.StubServer;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the stub backend once for the test JVM, before the app reads its address. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so every subclass and every test shares this one server.
	 */
	protected static final StubServer SERVER = StubServer.start(0);

	static {
		// Static initialisers run in order, so the property is set after SERVER exists and before
		// any test can start the app.
		System.setProperty("norrotra.server", SERVER.address());
	}

	protected final Host host = new Host();

	@Before
	public void resetState() {
		SERVER.reset();
		// These statics outlive activities, so a login from one test would otherwise carry into
		// the next.
		UserData.mCode = null;
		UserData.mName = null;
		UserData.mToken = null;
	}

	/** Lets requests still on the wire end before the next test shares their files. */
	@After
	public void awaitRequests() throws InterruptedException {
		// Joins each live thread whose class lies in the app's packages, waiting up to 30 s for
		// each; plain Thread instances do not match.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.norrotra.")) {
				thread.join(30000);
			}
		}
	}

	/** Logs in through the login screen as a user would; returns the screen on top then. */
	protected Activity signIn(Intent intent, String code, String password) {
		Activity login = host.start(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.editUser)).setText(code);
		((EditText) login.findViewById(R.id.editPasswd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// settle lets the login request and the screens it opens finish before top is read.
		host.settle();
		return host.top();
	}

	protected MainActivity login(String code, String password) {
		return (MainActivity) signIn(new Intent(), code, password);
	}

	protected MainActivity login() {
		// The default user, whose contacts and follows the stub serves.
		return login("10001", "123456");
	}

	/** Picks a date in the main screen's header date dialog. */
	protected void pickDate(Activity main, LocalDate date) {
		main.findViewById(R.id.layout_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so a LocalDate in March (month 3) is passed as 2.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Clicks the button of the dialog on top. */
	protected void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.settle();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Gives null when there is no dialog or it has been dismissed, so callers can check that
		// none is showing.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	/** A private field of a view or page that only draws what it holds on a canvas. */
	protected static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
