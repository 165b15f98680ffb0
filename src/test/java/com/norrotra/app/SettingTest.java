/*
 * Robolectric tests of the settings pages reached through the main screen's settings button. They
 * cover the menu and about dialog, quitting, the switches, the head picture from gallery and
 * camera with its crop editor, and the profile and password forms. The page on screen is always
 * taken as the last child of layout_content_without_header. open() clicks ids one after another on
 * whichever page is on top at each moment. Refused input must leave the same form on screen.
 * Gallery and camera requests are read from host.external and answered through host.reply.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTest {
	/** The settings page on screen (these pages show without the header). */
	private static View page(MainActivity main) {
		ViewGroup content = main.findViewById(R.id.layout_content_without_header);
		// The newest page is expected to be the last child. An empty container gives index -1, for
		// which ViewGroup.getChildAt returns null.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private View open(MainActivity main, int... items) {
		// The page is looked up again before every click, so a list such as btn_return,
		// item_passwd first goes back and then opens the password page from the menu.
		for (int id : items) {
			page(main).findViewById(id).performClick();
			host.settle();
		}
		return page(main);
	}

	private MainActivity settings() {
		MainActivity main = login();
		main.findViewById(R.id.btn_setting).performClick();
		host.settle();
		return main;
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static boolean checked(View page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	private static void passwords(View form, String old, String newPasswd, String again) {
		type(form, R.id.edit_passwd_old, old);
		type(form, R.id.edit_passwd_new, newPasswd);
		type(form, R.id.edit_passwd_again, again);
	}

	/** Saving shows the message over the form itself: no request went out. */
	private void assertRefused(MainActivity main, String message) {
		View form = page(main);
		open(main, R.id.btn_save);
		assertEquals(message, dialogMessage());
		// The same activity and the very same page object must remain, meaning saving neither
		// navigated away nor replaced the form.
		assertTrue(host.top() == main && page(main) == form);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
	}

	private static Bitmap savedPicture(Activity activity) throws Exception {
		// The first entry of the stored login info carries, under img, the local path of the saved
		// head picture.
		return BitmapFactory.decodeFile(new JSONArray(new Params(activity).getLoginInfo()).getJSONObject(0).getString("img"));
	}

	/** The head picture on the page (the widget draws it itself). */
	private static Bitmap shown(MainActivity main) throws Exception {
		// Reads the bitmap held in the widget's mFg field.
		return (Bitmap) field(page(main).findViewById(R.id.img_picture), "mFg");
	}

	private static void assertSquare120(Bitmap bmp) {
		assertEquals(120, bmp.getWidth());
		assertEquals(120, bmp.getHeight());
	}

	/** Uploaded pictures of 10001 downloaded from the server. */
	private static int avatars() {
		// File.list gives null when the image directory does not exist, which is counted as 0. The
		// prefix matches the stub server's upload names, avatar_<code>_<n>.
		String[] names = new File(Define.getImgPath()).list((dir, name) -> name.startsWith("avatar_10001_"));
		return names == null ? 0 : names.length;
	}

	@Test
	public void settingsMenuOpensPagesAndAbout() {
		MainActivity main = settings();
		assertTrue(open(main, R.id.item_user).findViewById(R.id.check_image).isShown());
		open(main, R.id.btn_return, R.id.item_passwd);
		assertEquals("张伟", text(page(main), R.id.txt_user));
		open(main, R.id.btn_return, R.id.item_about);
		assertEquals("版本号：1.10", dialogMessage());
	}

	@Test
	public void quitConfirmsThenForgetsAccount() {
		MainActivity main = settings();
		// The head picture cached at login as 10001.png must exist before quitting and be gone
		// after.
		assertTrue(new File(Define.getImgPath() + "10001.png").exists());
		open(main, R.id.btn_quit);
		assertEquals("请确认是否退出当前用户", dialogMessage());
		// Declining keeps the user logged in on the main screen.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() == main);
		open(main, R.id.btn_quit);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity login = host.top();
		assertTrue(login instanceof LoginActivity);
		assertEquals("", text(login, R.id.editUser));
		assertEquals("", text(login, R.id.editPasswd));
		// An empty JSON array means no account is remembered after quitting.
		assertEquals("[]", new Params(login).getLoginInfo());
		assertFalse(new File(Define.getImgPath() + "10001.png").exists());
	}

	@Test
	public void switchesLoadAndEachToggleIsSaved() {
		MainActivity main = settings();
		View user = open(main, R.id.item_user);
		// The seeded switches are picture and alert on, track off.
		assertTrue(checked(user, R.id.check_image));
		assertTrue(checked(user, R.id.check_alert));
		assertFalse(checked(user, R.id.check_track));
		// Both clicks land on the user page. Returning and reopening it shows what was saved, not
		// what the widgets still held.
		open(main, R.id.check_track, R.id.check_image);
		user = open(main, R.id.btn_return, R.id.item_user);
		assertFalse(checked(user, R.id.check_image));
		assertTrue(checked(user, R.id.check_alert));
		assertTrue(checked(user, R.id.check_track));
	}

	@Test
	public void galleryPictureIsEditedAndUploaded() throws Exception {
		MainActivity main = settings();
		open(main, R.id.item_user, R.id.img_picture);
		// The first intent sent outside the app is the gallery request. It is answered with a
		// content URI as the picked picture.
		Intent gallery = host.external.get(0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		int served = avatars();
		host.reply(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Activity edit = host.top();
		assertTrue(edit instanceof ImgEditActivity);
		// A quarter turn each way, 90 then 270 degrees, brings the picture back to its first
		// orientation.
		edit.findViewById(R.id.imgScale90).performClick();
		edit.findViewById(R.id.imgScale270).performClick();
		TrimView trim = edit.findViewById(R.id.trim_view);
		float left = trim.getPercentLeft();
		long t = SystemClock.uptimeMillis();
		// A 20-pixel drag to the right, from x 160 to 180 at y 200, is expected to move the
		// frame's left edge right.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 160}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_UP, 180}})
			trim.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 200, 0));
		assertTrue(trim.getPercentLeft() > left);
		// the top left corner dragged far past the image stops at it and stays square
		int x = (Integer) field(trim, "mLeft"), y = (Integer) field(trim, "mTop");
		// The corner at mLeft, mTop is pulled 500 left and 300 up. The frame must stop at the
		// image's top left, at percentages of at least 0, and keep equal width and height.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, x, y}, {MotionEvent.ACTION_MOVE, x - 500, y - 300}, {MotionEvent.ACTION_UP, 0, 0}})
			trim.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
		assertTrue(trim.getPercentLeft() >= 0 && trim.getPercentTop() >= 0);
		assertEquals((Integer) field(trim, "mRight") - (Integer) field(trim, "mLeft"),
				(Integer) field(trim, "mBottom") - (Integer) field(trim, "mTop"));
		edit.findViewById(R.id.btnResizeResize).performClick();
		// btnResizeResize puts the frame back where it was before the drags, within 0.001.
		assertEquals(left, trim.getPercentLeft(), 0.001);
		edit.findViewById(R.id.btnResizeOk).performClick();
		host.settle();
		assertTrue(host.top() == main);
		// Both the file saved for the login and the widget's bitmap come out 120 by 120.
		assertSquare120(savedPicture(main));
		assertSquare120(shown(main));
		// the reply's avatar URL is served back by the server and downloaded
		assertEquals(served + 1, avatars());
	}

	@Test
	public void cameraThumbnailIsRotatedAndCroppedToTheFrame() throws Exception {
		MainActivity main = settings();
		open(main, R.id.item_user);
		int served = avatars();
		// The first round cancels the editor and the second confirms it, so only the second
		// uploads.
		for (int button : new int[] {R.id.btnResizeCancel, R.id.btnResizeOk}) {
			page(main).findViewById(R.id.img_picture).performLongClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			host.settle();
			// The newest intent is taken, because the list also holds those of the earlier round.
			Intent camera = host.external.get(host.external.size() - 1);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The camera answers with a 160 by 120 thumbnail in the data extra. After a quarter
			// turn the bitmap is 120 wide and 160 high.
			host.reply(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
			TrimView trim = host.top().findViewById(R.id.trim_view);
			host.top().findViewById(R.id.imgScale90).performClick();
			assertEquals(160, trim.getBitmap().getHeight());
			host.top().findViewById(button).performClick();
			host.settle();
			assertTrue(host.top() == main);
			// Post-increment: with served at 2, the cancel round expects 2 avatars and the OK
			// round expects 3.
			assertEquals(served++, avatars());
		}
		// a 4:3 thumbnail gives a square picture only when cropped to the frame
		assertSquare120(savedPicture(main));
	}

	/** Releasing a long press leaves the choice on screen; no gallery opens underneath it. */
	@Test
	public void longPressOnPictureOnlyOffersTheChoice() {
		MainActivity main = settings();
		View picture = open(main, R.id.item_user).findViewById(R.id.img_picture);
		long down = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling the main looper past the long-press timeout, plus 200 ms, lets the long press
		// fire before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		host.settle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		assertEquals("拍照", choose.getListView().getAdapter().getItem(0));
		assertEquals("从图片库中选择", choose.getListView().getAdapter().getItem(1));
		// The release after the long press must not count as a click that opens the gallery.
		assertTrue(host.external.isEmpty());
	}

	@Test
	public void requiredProfileLoadsAndSaves() {
		MainActivity main = settings();
		View form = open(main, R.id.item_user, R.id.item_required);
		assertEquals("10001", text(form, R.id.txt_name));
		assertEquals("张伟", text(form, R.id.edit_real_name));
		assertTrue(checked(form, R.id.radio_male));
		assertEquals("1961-05-12", text(form, R.id.edit_birthday));
		assertEquals("172", text(form, R.id.edit_height));
		assertEquals("68", text(form, R.id.edit_weight));
		assertEquals("13800138001", text(form, R.id.edit_mobile));
		type(form, R.id.edit_real_name, "张伟明");
		type(form, R.id.edit_weight, "70");
		open(main, R.id.btn_save);
		// Saving returns to the user page, and the header name takes the new real name.
		assertTrue(page(main).findViewById(R.id.item_required).isShown());
		assertEquals("张伟明", text(main, R.id.txt_name));
		form = open(main, R.id.item_required);
		assertEquals("张伟明", text(form, R.id.edit_real_name));
		assertEquals("70", text(form, R.id.edit_weight));
	}

	@Test
	public void optionalProfileLoadsAndSaves() {
		MainActivity main = settings();
		View form = open(main, R.id.item_user, R.id.item_optional);
		assertEquals("010-64561234", text(form, R.id.edit_telephone));
		assertEquals("zhangwei@example.com", text(form, R.id.edit_email));
		assertEquals("山东济南", text(form, R.id.edit_hometown));
		assertEquals("青霉素过敏", text(form, R.id.edit_other));
		assertTrue(checked(form, R.id.radio_illness_1));
		assertFalse(checked(form, R.id.radio_illness_2));
		assertTrue(checked(form, R.id.radio_illness_5));
		type(form, R.id.edit_hobby, "书法");
		form.findViewById(R.id.radio_illness_1).performClick();
		form.findViewById(R.id.radio_illness_2).performClick();
		open(main, R.id.btn_save);
		form = open(main, R.id.item_optional);
		assertEquals("书法", text(form, R.id.edit_hobby));
		assertFalse(checked(form, R.id.radio_illness_1));
		assertTrue(checked(form, R.id.radio_illness_2));
		// Three returns lead back to the main screen. Tapping the name there shows the history
		// summary built from the saved illness choices.
		open(main, R.id.btn_return, R.id.btn_return, R.id.btn_return);
		main.findViewById(R.id.txt_name).performClick();
		host.settle();
		assertEquals("病史：糖尿病,高血脂", text(main, R.id.txt_illness));
	}

	/** Each refusal shows its dialog over the form and sends nothing. */
	@Test
	public void profileFormsRefuseEmptyFieldBadMobileAndBadEmail() {
		MainActivity main = settings();
		View form = open(main, R.id.item_user, R.id.item_required);
		type(form, R.id.edit_height, "");
		assertRefused(main, "必填信息不能为空，请重新输入");
		type(form, R.id.edit_height, "175");
		// 1380013800 has 10 digits, one short of a mobile number.
		type(form, R.id.edit_mobile, "1380013800");
		assertRefused(main, "手机号码不正确，请重新输入");
		form = open(main, R.id.btn_return, R.id.item_optional);
		// Without an @ sign the address is refused.
		type(form, R.id.edit_email, "zhangwei.example.com");
		assertRefused(main, "邮箱地址不正确，请重新输入");
	}

	@Test
	public void passwordChangeNeedsTheNewPasswordToLogIn() {
		MainActivity main = settings();
		passwords(open(main, R.id.item_passwd), "123456", "654321", "654321");
		open(main, R.id.btn_save);
		// A saved password change returns to the settings menu, where the quit button is shown.
		assertTrue(page(main).findViewById(R.id.btn_quit).isShown());
		open(main, R.id.btn_quit);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The login activity's decor view serves as the page for typing and clicking.
		View login = host.top().getWindow().getDecorView();
		type(login, R.id.editUser, "10001");
		type(login, R.id.editPasswd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		host.settle();
		// The old password no longer logs in.
		assertEquals("密码错误", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		type(login, R.id.editPasswd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		host.settle();
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void passwordMismatchEmptyOrWrongOldIsRefused() {
		MainActivity main = settings();
		View form = open(main, R.id.item_passwd);
		// The two new passwords differ only in their last digit.
		passwords(form, "123456", "654321", "654320");
		assertRefused(main, "两次输入的新密码不一致，请重新输入");
		passwords(form, "123456", "", "");
		assertRefused(main, "新密码不能为空，请重新输入");
		passwords(form, "000000", "654321", "654321");
		// The message matches the stub server's reply to a wrong old password. The form must still
		// be on top once the dialog is dismissed.
		open(main, R.id.btn_save);
		assertEquals("原密码错误", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page(main) == form);
	}
}
