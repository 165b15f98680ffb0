/*
 * Drives the contacts tab of the main screen against the stub server: listing, adding, validating,
 * editing and deleting contacts, following and unfollowing through confirmation dialogs, and the
 * first-time setup of a new user. Rows come from asking the adapter for a fresh view, so they show
 * the adapter's current data rather than what is drawn on screen. One test turns on real view
 * animations with native graphics and draws frames by hand, so that a slide moves forward only as
 * it would on a device.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

public class ContactTest extends AppTest {
	/**
	 * Every test starts logged in as the default user with the contacts tab open.
	 */
	private MainActivity contacts() {
		MainActivity main = login();
		main.findViewById(R.id.btn_contact).performClick();
		host.settle();
		return main;
	}

	private static ListView list(Activity main) {
		return (ListView) main.findViewById(R.id.contact_list);
	}

	/** Row i as the list draws it. */
	private static View row(Activity main, int i) {
		// A null convertView makes the adapter build a new row on each call, so each call returns
		// a different view for the same position.
		return list(main).getAdapter().getView(i, null, list(main));
	}

	private static boolean followed(View row) {
		ImageView mark = (ImageView) row.findViewById(R.id.img_concern);
		// The follow state is read from the resource the mark's drawable was created from, since
		// the view itself holds no flag.
		return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.item_concern_clicked;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void save(Activity main) {
		main.findViewById(R.id.btn_save).performClick();
		host.settle();
	}

	@Test
	public void listShowsContactsWithConcernMark() {
		MainActivity main = contacts();
		// The stub gives the default user three contacts: row 0 is not followed and row 1 is.
		assertEquals(3, list(main).getCount());
		assertEquals("王秀英", text(row(main, 0), R.id.show_name));
		assertEquals("亲属", text(row(main, 0), R.id.show_type));
		assertEquals("13900139003", text(row(main, 0), R.id.show_phone));
		assertEquals("朋友", text(row(main, 2), R.id.show_type));
		assertFalse(followed(row(main, 0)));
		assertTrue(followed(row(main, 1)));
	}

	@Test
	public void addedContactIsListed() {
		MainActivity main = contacts();
		main.findViewById(R.id.contact_add).performClick();
		host.settle();
		type(main, R.id.edit_name, "孙丽");
		type(main, R.id.edit_age, "40");
		((RadioButton) main.findViewById(R.id.radio_female)).setChecked(true);
		((RadioButton) main.findViewById(R.id.radio_friend)).setChecked(true);
		type(main, R.id.edit_mobile, "13512345678");
		type(main, R.id.edit_mail, "sunli@example.com");
		type(main, R.id.edit_addr, "北京市东城区和平里北街5号");
		((CheckBox) main.findViewById(R.id.check_alarm)).setChecked(false);
		save(main);
		// The new contact is appended at the end, as row 3 of 4.
		assertEquals(4, list(main).getCount());
		assertEquals("孙丽", text(row(main, 3), R.id.show_name));
		assertEquals("朋友", text(row(main, 3), R.id.show_type));
		assertEquals("13512345678", text(row(main, 3), R.id.show_phone));

		// Tapping the new row opens the edit form, which must hold back the fields the list does
		// not show: age, mail, address, gender, relation and the alarm box.
		list(main).performItemClick(row(main, 3), 3, 0);
		host.settle();
		assertEquals("40", text(main, R.id.edit_age));
		assertEquals("sunli@example.com", text(main, R.id.edit_mail));
		assertEquals("北京市东城区和平里北街5号", text(main, R.id.edit_addr));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_female)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_friend)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.check_alarm)).isChecked());
	}

	@Test
	public void badFormShowsDialogAndSendsNothing() {
		MainActivity main = contacts();
		main.findViewById(R.id.contact_add).performClick();
		host.settle();
		// Each case gives name, mobile and mail followed by the expected message, with one bad
		// field per case: an empty name, a 10-digit mobile, and a mail without '@'.
		String[][] cases = {{"", "13512345678", "", "联系人姓名不能为空，请重新输入"},
				{"孙丽", "1351234567", "", "手机号码不正确，请重新输入"},
				{"孙丽", "13512345678", "sunli.example.com", "邮箱地址不正确，请重新输入"}};
		for (String[] c : cases) {
			type(main, R.id.edit_name, c[0]);
			type(main, R.id.edit_mobile, c[1]);
			type(main, R.id.edit_mail, c[2]);
			main.findViewById(R.id.btn_save).performClick();
			assertEquals(c[3], dialogMessage());
			// No request screen was started, so nothing went to the server.
			assertNull(shadowOf(main).peekNextStartedActivityForResult());
			// The negative button only dismisses the dialog and leaves the form open for the next
			// case.
			clickDialog(DialogInterface.BUTTON_NEGATIVE);
		}
		// Leaving through the return button keeps the list at its original three.
		main.findViewById(R.id.contact_edit_return).performClick();
		host.settle();
		assertEquals(3, list(main).getCount());
	}

	@Test
	public void tappedContactIsEdited() {
		MainActivity main = contacts();
		list(main).performItemClick(row(main, 0), 0, 0);
		host.settle();
		assertEquals("编辑联系人", text(main, R.id.edit_title));
		assertEquals("王秀英", text(main, R.id.edit_name));
		assertEquals("84", text(main, R.id.edit_age));
		assertEquals("13900139003", text(main, R.id.edit_mobile));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_female)).isChecked());
		// Changes the mobile and clears the address; the reopened form must show the empty address
		// while the untouched age keeps its value.
		type(main, R.id.edit_mobile, "13900139009");
		type(main, R.id.edit_addr, "");
		save(main);
		assertEquals(3, list(main).getCount());
		assertEquals("13900139009", text(row(main, 0), R.id.show_phone));
		list(main).performItemClick(row(main, 0), 0, 0);
		host.settle();
		assertEquals("", text(main, R.id.edit_addr));
		assertEquals("84", text(main, R.id.edit_age));
	}

	/** Draws the screen as a device's frame at this time does: views slide only as they are drawn. */
	private static void frame(Activity activity) throws ReflectiveOperationException {
		View screen = activity.getWindow().getDecorView();
		// Animations advance from the attach info's drawing time, which draw reads but which
		// nothing updates in this setup, so it is set to the current uptime before each frame.
		Field info = View.class.getDeclaredField("mAttachInfo");
		info.setAccessible(true);
		Object attached = info.get(screen);
		Field time = attached.getClass().getDeclaredField("mDrawingTime");
		time.setAccessible(true);
		time.setLong(attached, SystemClock.uptimeMillis());
		// Draws onto a throwaway bitmap the size of the screen, which must already be laid out
		// because createBitmap rejects a width or height of 0.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Idling the main looper runs callbacks posted during the draw, such as the removal queued
		// at the end of a slide.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void formLeftMidSlideIsNoLongerDrawn() throws ReflectiveOperationException {
		MainActivity main = contacts();
		// The finally block switches real animations back off so the other tests run without them.
		ShadowView.setUseRealViewAnimations(true);
		try {
			main.findViewById(R.id.contact_add).performClick();
			View form = ((ViewGroup) main.findViewById(R.id.layout_content_without_header)).getChildAt(0);
			frame(main);
			// Back is pressed about 100 ms into the slide-in, so the form leaves while it is still
			// moving.
			SystemClock.sleep(100);
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// 40 frames 20 ms apart give about 800 ms of drawn time, enough for the slide-out to
			// end and the form to be detached.
			for (int i = 0; i < 40; i++) {
				frame(main);
				SystemClock.sleep(20);
			}
			assertFalse(form.isAttachedToWindow());
			assertTrue(list(main).isShown());
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void deleteButtonRemovesContact() {
		MainActivity main = contacts();
		row(main, 0).findViewById(R.id.img_delete).performClick();
		host.settle();
		// Deleting row 0 leaves two contacts, and the next one moves up to row 0.
		assertEquals(2, list(main).getCount());
		assertEquals("李娜", text(row(main, 0), R.id.show_name));
	}

	@Test
	public void concernMarkConfirmsFollowAndCancel() {
		MainActivity main = contacts();
		row(main, 0).findViewById(R.id.img_concern).performClick();
		// Following asks for confirmation first, and the positive button turns the mark on.
		assertEquals("对方将会获得您的所有信息，您确定让对方关注吗？", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(followed(row(main, 0)));

		row(main, 1).findViewById(R.id.img_concern).performClick();
		assertEquals("对方将无法获得您的信息，您确定取消关注吗？", dialogMessage());
		// The negative button leaves the follow in place; only the positive one removes it.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(followed(row(main, 1)));
		row(main, 1).findViewById(R.id.img_concern).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(followed(row(main, 1)));
	}

	/** Logs in as the new user 10002; returns the first-time setup screen on top of the main screen. */
	private Activity firstSetting() {
		// The stub treats 10002 as a new user, so login opens FirstSettingActivity on top of the
		// main screen.
		Activity first = signIn(new Intent(), "10002", "123456");
		assertTrue(first instanceof FirstSettingActivity);
		// The activity just below the top one must be the main screen.
		assertTrue(host.activities().get(host.activities().size() - 2) instanceof MainActivity);
		type(first, R.id.edit_name, "刘芳");
		type(first, R.id.edit_height, "160");
		type(first, R.id.edit_weight, "55");
		type(first, R.id.edit_mobile, "13311112222");
		type(first, R.id.edit_contact_name, "刘强");
		type(first, R.id.edit_contact_mobile, "13800138001");
		return first;
	}

	@Test
	public void firstSettingSavesProfileAndFollowingContact() {
		Activity first = firstSetting();
		// Choosing yes makes the contact saved with the profile followed, as the contacts row then
		// shows.
		first.findViewById(R.id.radio_yes).performClick();
		first.findViewById(R.id.btn_ok).performClick();
		host.settle();
		Activity main = host.top();
		assertTrue(main instanceof MainActivity);
		assertEquals("刘芳", text(main, R.id.txt_name));
		main.findViewById(R.id.btn_contact).performClick();
		host.settle();
		assertEquals("刘强", text(row(main, 0), R.id.show_name));
		assertEquals("13800138001", text(row(main, 0), R.id.show_phone));
		assertTrue(followed(row(main, 0)));
	}

	@Test
	public void firstSettingChecksFieldsAndCancelSavesNothing() {
		Activity first = firstSetting();
		// An empty weight must give the required-fields message; the next attempt fails on a
		// 10-digit contact mobile.
		type(first, R.id.edit_weight, "");
		first.findViewById(R.id.btn_ok).performClick();
		assertEquals("必填信息不能为空，请重新输入", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		type(first, R.id.edit_weight, "55");
		type(first, R.id.edit_contact_mobile, "1380013800");
		first.findViewById(R.id.btn_ok).performClick();
		assertEquals("手机号码不正确，请重新输入", dialogMessage());
		assertNull(shadowOf(first).peekNextStartedActivityForResult());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);

		// Cancel returns to main with nothing saved: the header falls back to the user's code and
		// the contact list is empty.
		first.findViewById(R.id.btn_cancel).performClick();
		host.settle();
		Activity main = host.top();
		assertTrue(main instanceof MainActivity);
		assertEquals("10002", text(main, R.id.txt_name));
		main.findViewById(R.id.btn_contact).performClick();
		host.settle();
		assertEquals(0, list(main).getCount());
	}
}
