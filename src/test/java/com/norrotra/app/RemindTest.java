/*
 * Robolectric tests of the reminder screen, opened by logging in and tapping the heart button.
 * They cover the seeded list, adding a reminder through the date and time pickers, editing a
 * tapped row and deleting one. Rows are read through the list's adapter rather than from the drawn
 * screen. host.settle() is called after each click whose outcome is checked.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RemindTest extends AppTest {
	private MainActivity reminders() {
		MainActivity main = login();
		main.findViewById(R.id.btn_heart).performClick();
		host.settle();
		return main;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.remind_list);
	}

	/** Row i as the list draws it. */
	private static View rowView(MainActivity main, int i) {
		// Passing a null convertView makes the adapter build a fresh row for position i, so the
		// test does not depend on which rows the ListView has laid out.
		return list(main).getAdapter().getView(i, null, list(main));
	}

	/** Date, time and content of a row. */
	private static String row(MainActivity main, int i) {
		View row = rowView(main, i);
		return text(row, R.id.show_date) + " " + text(row, R.id.show_time) + " " + text(row, R.id.show_info);
	}

	private void save(MainActivity main) {
		main.findViewById(R.id.btn_save).performClick();
		host.settle();
	}

	@Test
	public void listShowsDateTimeAndContent() {
		MainActivity main = reminders();
		// Expected dates are counted from today because on reset the stub server turns each seeded
		// reminder's day offset into a date from its own today.
		LocalDate today = LocalDate.now();
		assertEquals(3, list(main).getCount());
		assertEquals(today + " 19:00 晚饭后散步30分钟", row(main, 0));
		assertEquals(today.plusDays(1) + " 08:00 服用降压药", row(main, 1));
		assertEquals(today.plusDays(5) + " 09:30 和平里医院复诊", row(main, 2));
	}

	@Test
	public void addedReminderShowsEnteredDateAndTime() {
		MainActivity main = reminders();
		main.findViewById(R.id.remind_add).performClick();
		host.settle();
		main.findViewById(R.id.btn_save).performClick();
		// This is read before any settle: the empty-content dialog is already up right after the
		// click, and no activity has been started.
		assertEquals("提醒内容不能为空，请重新输入", dialogMessage());
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);

		((EditText) main.findViewById(R.id.edit_content)).setText("测量血压");
		main.findViewById(R.id.txt_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so month 5 is June and the row shows 2035-06-18;
		// updateTime(7, 5) shows as 07:05.
		date.updateDate(2035, 5, 18);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		main.findViewById(R.id.txt_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(7, 5);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		main.findViewById(R.id.radio_repeat_month).performClick();
		save(main);
		assertEquals(4, list(main).getCount());
		// The 2035 date is later than every seeded reminder, so the new row is expected last, at
		// index 3.
		assertEquals("2035-06-18 07:05 测量血压", row(main, 3));

		list(main).performItemClick(rowView(main, 3), 3, 0);
		host.settle();
		// Tapping the new row reopens it for editing, and the month repeat chosen before saving
		// must come back checked.
		assertTrue(((RadioButton) main.findViewById(R.id.radio_repeat_month)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.radio_repeat_none)).isChecked());
	}

	@Test
	public void tappedReminderIsEdited() {
		MainActivity main = reminders();
		list(main).performItemClick(rowView(main, 1), 1, 0);
		host.settle();
		assertEquals("编辑提醒", text(main, R.id.edit_title));
		assertEquals("服用降压药", text(main, R.id.edit_content));
		assertEquals(LocalDate.now().plusDays(1).toString(), text(main, R.id.txt_date));
		assertEquals("08:00", text(main, R.id.txt_time));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_repeat_day)).isChecked());
		((EditText) main.findViewById(R.id.edit_content)).setText("服用降压药一片");
		save(main);
		// There are still three rows, because saving an edited reminder replaces it instead of
		// adding one.
		assertEquals(3, list(main).getCount());
		assertEquals(LocalDate.now().plusDays(1) + " 08:00 服用降压药一片", row(main, 1));
	}

	@Test
	public void deleteButtonLeavesTheRest() {
		MainActivity main = reminders();
		// The delete icon is clicked on a row freshly built by getView, not on one drawn on
		// screen.
		rowView(main, 0).findViewById(R.id.img_delete).performClick();
		host.settle();
		assertEquals(2, list(main).getCount());
		assertEquals(LocalDate.now().plusDays(1) + " 08:00 服用降压药", row(main, 0));
	}
}
