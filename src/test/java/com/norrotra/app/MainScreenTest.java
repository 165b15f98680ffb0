/*
 * Signs in as the seeded account and checks the main dashboard, and the pages its buttons open,
 * against the figures the server holds for set days before today. Each test goes through the
 * inherited login, then clicks, picks dates, or sends keys and touches, settling through Host
 * after each step that reloads. Figures that widgets only draw are read from their fields by name.
 * Dates are counted from today, so the expected values hold whatever day the tests run.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the day pages, against the stub server's readings of 10001. */
public class MainScreenTest extends AppTest {
	/**
	 * Toast text shown for a date the page refuses because it lies in the future.
	 */
	private static final String FUTURE = "系统无法获取未来时间的数据,请重新选择";

	/** A value a widget draws on its canvas (no view text to read). */
	private static Object drawn(View view, String name) throws Exception {
		return field(view, name);
	}

	/**
	 * A negative count gives a future day, so daysAgo(-1) is tomorrow.
	 */
	private static LocalDate daysAgo(int days) {
		return LocalDate.now().minusDays(days);
	}

	private void open(Activity main, int button) {
		main.findViewById(button).performClick();
		host.settle();
	}

	private void back(Activity main) {
		// Sends both the press and the release, as a real back key does; settle then lets any
		// finish or page change take effect.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	private static void touch(View view, int action, double x, double y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and no meta state is set; coordinates are in the
		// view's own space.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) x, (float) y, 0));
	}

	@Test
	public void dashboardShowsYesterday() throws Exception {
		MainActivity main = login();
		LocalDate day = LocalDate.now().minusDays(1);
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
		// The tip is picked by the day's epoch-day number modulo 10, with floorMod keeping the
		// index in 0..9; a day whose number ends in 7 takes tip 7.
		assertEquals(seed.getJSONArray("tips").getString(Math.floorMod(day.toEpochDay(), 10)), text(main, R.id.txt_tips));
		assertEquals(String.valueOf(day.getDayOfMonth()), text(main, R.id.txt_day));
		assertEquals("85", drawn(main.findViewById(R.id.total_percent), "mString"));
		// the month figures of the seed: this month's, or last month's on the 1st
		boolean thisMonth = day.getMonth() == LocalDate.now().getMonth();
		assertEquals(thisMonth ? "3.5" : "3.0", text(main, R.id.txt_youth));
		assertEquals(thisMonth ? "12" : "10", text(main, R.id.txt_dec_illness));
		assertEquals(thisMonth ? "6" : "5", text(main, R.id.txt_decline_illness));
		assertEquals("22.73", text(main, R.id.txt_wear_length));
		// Buttons and expected counts pair up by index.
		int[] buttons = {R.id.btn_alarm, R.id.btn_schedule, R.id.btn_motion, R.id.btn_posture, R.id.btn_sleep, R.id.btn_position};
		String[] counts = {"2", "75", "70", "100", "94", "2"};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(counts[i], drawn(main.findViewById(buttons[i]), "mString"));
		}
	}

	@Test
	public void headerDateReloadsThePage() throws Exception {
		MainActivity main = login();
		main.findViewById(R.id.layout_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on yesterday, the page's default day.
		assertEquals(daysAgo(1).getDayOfMonth(), dialog.getDatePicker().getDayOfMonth());
		dialog.dismiss();

		pickDate(main, daysAgo(3));
		assertEquals(String.valueOf(daysAgo(3).getDayOfMonth()), text(main, R.id.txt_day));
		assertEquals("86", drawn(main.findViewById(R.id.total_percent), "mString"));
		assertEquals("22.62", text(main, R.id.txt_wear_length));

		// Picking today is refused with a toast, and the page keeps the figures for three days
		// ago.
		pickDate(main, daysAgo(0));
		assertEquals(FUTURE, ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(daysAgo(3).getDayOfMonth()), text(main, R.id.txt_day));
		assertEquals("86", drawn(main.findViewById(R.id.total_percent), "mString"));
	}

	@Test
	public void alarmPageTakesTodayUntilLeft() {
		MainActivity main = login();
		open(main, R.id.btn_alarm);
		// The alarm page accepts today, so no toast appears, while tomorrow is still refused.
		pickDate(main, daysAgo(0));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(daysAgo(0).getDayOfMonth()), text(main, R.id.txt_day));
		pickDate(main, daysAgo(-1));
		assertEquals(FUTURE, ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(daysAgo(0).getDayOfMonth()), text(main, R.id.txt_day));

		// other pages show at most yesterday
		back(main);
		assertEquals(String.valueOf(daysAgo(1).getDayOfMonth()), text(main, R.id.txt_day));
	}

	@Test
	public void nameOpensTheProfile() {
		MainActivity main = login();
		main.findViewById(R.id.txt_name).performClick();
		host.settle();
		View user = main.findViewById(R.id.layout_user);
		assertTrue(user.isShown());
		assertEquals("张伟", text(user, R.id.txt_name));
		assertEquals("性别：男", text(user, R.id.txt_gender));
		// The age is the current year less 1961, so the expected text changes with the year the
		// test runs.
		assertEquals("年龄：" + (Calendar.getInstance().get(Calendar.YEAR) - 1961), text(user, R.id.txt_age));
		assertEquals("手机号码：13800138001", text(user, R.id.txt_mobile));
		assertEquals("病史：高血压,高血脂", text(user, R.id.txt_illness));
		user.findViewById(R.id.user_return).performClick();
		host.settle();
		assertTrue(main.findViewById(R.id.layout_month).isShown());
	}

	@Test
	public void unsetProfileShowsNotSet() {
		// Account 10002 first lands on a screen with a cancel button that leads on to main; none
		// of its profile fields are set.
		signIn(new Intent(), "10002", "123456").findViewById(R.id.btn_cancel).performClick();
		host.settle();
		Activity main = host.top();
		main.findViewById(R.id.txt_name).performClick();
		host.settle();
		View user = main.findViewById(R.id.layout_user);
		assertEquals("", text(user, R.id.txt_name));
		assertEquals("性别：未设置", text(user, R.id.txt_gender));
		assertEquals("年龄：未设置", text(user, R.id.txt_age));
		assertEquals("手机号码：未设置", text(user, R.id.txt_mobile));
		assertEquals("病史：无", text(user, R.id.txt_illness));
	}

	@Test
	public void sleepPageShowsTheNight() throws Exception {
		MainActivity main = login();
		open(main, R.id.btn_sleep);
		// 422 of 444 minutes were valid sleep
		assertEquals("95.0", drawn(main.findViewById(R.id.sleep_percent), "mString"));
		assertEquals("7", text(main, R.id.txt_sleep_hour));
		assertEquals("24", text(main, R.id.txt_sleep_min));
		assertEquals("23:35", text(main, R.id.txt_sleep_start));
		assertEquals("06:59", text(main, R.id.txt_sleep_end));
		// The quality chart holds six entries.
		assertEquals(6, ((List<?>) drawn(main.findViewById(R.id.chart_quality), "mList")).size());
	}

	@Test
	public void dayWithoutReadingsShowsZeros() throws Exception {
		MainActivity main = login();
		pickDate(main, daysAgo(100));
		// A day without readings raises no error dialog and shows zeros throughout.
		assertNull(dialogMessage());
		assertEquals("0", drawn(main.findViewById(R.id.total_percent), "mString"));
		assertEquals("0", text(main, R.id.txt_wear_length));
		open(main, R.id.btn_sleep);
		assertEquals("0", text(main, R.id.txt_sleep_hour));
		// With no sleep recorded, the sleep percentage widget is not shown.
		assertFalse(main.findViewById(R.id.sleep_percent).isShown());
	}

	@Test
	public void sleepChartLabelsEachSlotWithItsOwnTime() {
		MainActivity main = login();
		open(main, R.id.btn_sleep);
		pickDate(main, daysAgo(4));
		assertEquals("23:09 05:56", text(main, R.id.txt_sleep_start) + " " + text(main, R.id.txt_sleep_end));
		View chart = main.findViewById(R.id.chart_quality);
		// Drawing onto a bitmap canvas of the chart's size lets the canvas shadow record every
		// text drawn, in draw order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		// ten-minute slots from 23:00 to 05:50: the labelled ones start at 00:00, 02:00 and 04:00
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			labels.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		// From 23:00 to 05:50 there are 42 ten-minute slots; only the three two-hourly ones are
		// labelled, each with its own slot's time.
		assertEquals(Arrays.asList("00:00", "02:00", "04:00"), labels);
	}

	@Test
	public void activityMetricsSwitchTheTexts() throws Exception {
		MainActivity main = login();
		open(main, R.id.btn_motion);
		// The motion chart holds nine points.
		assertEquals(9, ((List<?>) drawn(main.findViewById(R.id.motion_view), "mList")).size());
		int[] metrics = {R.id.img_step_distance, R.id.img_sport_time, R.id.img_sport_heat, R.id.img_activity_time,
				R.id.img_activity_heat, R.id.img_step_count};
		String[] shown = {"行走距离 6702米", "运动时长 0分钟", "运动消耗热量 0千卡", "活动时长 4小时41分钟", "活动消耗热量 1771千卡",
				"行走步数 10202步"};
		for (int i = 0; i < metrics.length; i++) {
			main.findViewById(metrics[i]).performClick();
			// Title, a space, then the value and unit and the second value and unit run together,
			// so a figure in hours and minutes comes from both pairs.
			assertEquals(shown[i], text(main, R.id.txt_title) + " " + text(main, R.id.txt_desc) + text(main, R.id.txt_unit)
					+ text(main, R.id.txt_desc2) + text(main, R.id.txt_unit2));
		}
	}

	@Test
	public void postureWarnsOutsideTheStandard() throws Exception {
		MainActivity main = login();
		open(main, R.id.btn_posture);
		// Yesterday's figures, with the stride row shown by default together with its reference
		// range and status.
		assertEquals("2", text(main, R.id.txt_alarm_times));
		assertEquals("613", text(main, R.id.txt_sit_length));
		assertEquals("5", text(main, R.id.txt_sit_times));
		assertEquals("步长（厘米） 65.7 50.0cm-75.0cm 正常", text(main, R.id.txt_title) + " " + text(main, R.id.txt_val_today)
				+ " " + text(main, R.id.txt_val_ref) + " " + text(main, R.id.txt_val_status));

		// two days ago: 15561 steps, above the standard's 15000
		pickDate(main, daysAgo(2));
		int[] columns = {R.id.draw_step, R.id.draw_rate, R.id.draw_freq, R.id.draw_num};
		for (int i = 0; i < columns.length; i++) {
			// Only the fourth column, the step count, is flagged.
			assertEquals(i == 3, drawn(main.findViewById(columns[i]), "mShowWarning"));
		}
		main.findViewById(R.id.draw_num).performClick();
		assertEquals("步数（步） 15561 3000-15000 异常", text(main, R.id.txt_title) + " " + text(main, R.id.txt_val_today)
				+ " " + text(main, R.id.txt_val_ref) + " " + text(main, R.id.txt_val_status));
		// Two days ago has no posture alarms.
		assertEquals("0", text(main, R.id.txt_alarm_times));
	}

	@Test
	public void scheduleDragSelectsASegment() {
		MainActivity main = login();
		open(main, R.id.btn_schedule);
		// the pointer starts at 09:00, in the static records 08:02-09:10 and 09:10-10:30, merged
		assertEquals("08:02-10:30 本次静止时长 2小时28分钟 静止总时长 10小时13分钟", schedule(main));

		// drag to about 19:20
		View chart = main.findViewById(R.id.schedule_view);
		// Down 20 px right of the centre, then a move and an up at radius 100 and 200 degrees; in
		// screen coordinates that lies left of the centre and slightly above it (about −94, −34).
		double cx = chart.getWidth() / 2.0, cy = chart.getHeight() / 2.0, angle = Math.toRadians(200);
		touch(chart, MotionEvent.ACTION_DOWN, cx + 20, cy);
		touch(chart, MotionEvent.ACTION_MOVE, cx + 100 * Math.cos(angle), cy + 100 * Math.sin(angle));
		touch(chart, MotionEvent.ACTION_UP, cx + 100 * Math.cos(angle), cy + 100 * Math.sin(angle));
		// The selected segment changes, but the day's total stays the same.
		assertEquals("18:45-23:09 本次静止时长 4小时24分钟 静止总时长 10小时13分钟", schedule(main));
	}

	private static String schedule(Activity main) {
		// Start, end and the two labelled durations, joined into one line so a single compare
		// checks them all.
		return text(main, R.id.txt_start) + "-" + text(main, R.id.txt_end) + " " + text(main, R.id.txt_info) + " "
				+ text(main, R.id.txt_desc) + " " + text(main, R.id.txt_total_info) + " " + text(main, R.id.txt_total_length);
	}

	@Test
	public void backGoesToMainThenEnds() {
		MainActivity main = login();
		open(main, R.id.btn_sleep);
		assertTrue(main.findViewById(R.id.sleep_percent).isShown());
		back(main);
		// The first back removes the sleep page's views and returns to the month summary without
		// finishing main.
		assertNull(main.findViewById(R.id.sleep_percent));
		assertTrue(main.findViewById(R.id.layout_month).isShown());
		assertFalse(main.isFinishing());
		back(main);
		// The second back finishes main, and after settle the stack is empty.
		assertTrue(main.isFinishing());
		assertNull(host.top());
	}
}
