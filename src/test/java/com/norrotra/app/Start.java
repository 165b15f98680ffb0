/*
 * start() drives one pass through the screens and calls show() on each activity that comes to the
 * top. show() walks the view tree with print() and draws the decor view into a bitmap. The
 * bitmap's file name takes the running mShots number, so the shots sort in the order they were
 * taken.
 */
package com.norrotra.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher against the stub backend, going through the
 * guide, the login screen (with -Dnorrotra.login=code:password it logs in) and the main screen,
 * printing each screen's texts and saving a screenshot of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	/**
	 * Numbers the screenshots from 01, as in 01-WelcomeActivity.png.
	 */
	private int mShots = 0;

	@Test
	public void start() throws Exception {
		System.out.println("stub server at " + SERVER.address());
		host.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		Activity guide = host.top();
		show(guide);
		// Three leftward swipes page through the guide before it is shown a second time.
		for (int i = 0; i < 3; i++) {
			swipe(guide);
		}
		show(guide);
		guide.findViewById(R.id.btn_start).performClick();
		host.settle();
		Activity login = host.top();
		show(login);
		// The value is split at ':' into account and password, for example 10001:123456. Without a
		// colon, the [1] lookup throws ArrayIndexOutOfBoundsException.
		String account = System.getProperty("norrotra.login");
		if (account != null) {
			((EditText) login.findViewById(R.id.editUser)).setText(account.split(":")[0]);
			((EditText) login.findViewById(R.id.editPasswd)).setText(account.split(":")[1]);
			login.findViewById(R.id.btn_login).performClick();
			host.settle();
			show(host.top());
		}
	}

	private static void swipe(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// A quick 250-pixel move to the left, from x 300 to 50 at the same moment, sent straight
		// to the activity's onTouchEvent.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		// The decor view must already have a size, since a width or height of 0 makes createBitmap
		// throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File file = new File(dir, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot " + file);
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their text is printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
