/*
 * Checks the map pages reached from the main page: the day's track, the alarm list and the
 * position query list. Each of them opens a map whose markers are child views of the map view.
 * open signs in and stores the main activity that all helpers read. Laid-out rows and the timed
 * hide of the info line depend on moving the main looper's clock forward with idle.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class PositionTest extends AppTest {
	private static final String HOME = "北京市东城区和平里东街12号";
	private static final String MARKET = "北京市东城区和平里菜市场";

	private MainActivity main;

	/**
	 * Month and day as the list rows show them, offset from today, so -1 is yesterday.
	 */
	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("MM-dd"));
	}

	private void open(int button) {
		main = login();
		main.findViewById(button).performClick();
		host.settle();
	}

	private void idle(long ms) {
		// Moves the main looper's clock forward and runs whatever falls due, which row layout and
		// the hide of the info line wait on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ViewGroup map() {
		return (ViewGroup) main.findViewById(R.id.bmapView);
	}

	/** The list row at index, laid out. */
	private View row(int id, int index) {
		// The list lays out its rows only after time passes, so the clock is moved on first; the
		// index counts laid-out children.
		idle(100);
		return ((ListView) main.findViewById(id)).getChildAt(index);
	}

	private void back() {
		// Calls the key handler directly rather than dispatching the event.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	@Test
	public void trackMapShowsTenPointsAnEntryAndTheTappedPoint() {
		open(R.id.btn_position);
		pickDate(main, LocalDate.now().minusDays(2));
		Spinner spinner = (Spinner) main.findViewById(R.id.map_spinner);
		// Two days ago holds two tracks, each listed in the spinner with its time span and point
		// count; the first is drawn by default.
		assertEquals(2, spinner.getCount());
		assertEquals("08:15-21:00的10条记录", spinner.getItemAtPosition(0));
		assertEquals("06:53-07:28的2条记录", spinner.getItemAtPosition(1));
		assertEquals(10, map().getChildCount());

		spinner.setSelection(1);
		idle(100);
		assertEquals(2, map().getChildCount());
		// The track's oldest point, the second child, is centred on the map with zero translation,
		// and the newer point lies to its left.
		View oldest = map().getChildAt(1);
		assertEquals(0f, oldest.getTranslationX(), 0.01f);
		assertEquals(0f, oldest.getTranslationY(), 0.01f);
		assertTrue(map().getChildAt(0).getTranslationX() < 0);
		// The info line stays hidden until a marker is tapped.
		assertEquals(View.GONE, main.findViewById(R.id.txt_info).getVisibility());
		map().getChildAt(0).performClick();
		assertEquals(day(-2) + " 07:28, 北京市东城区地坛公园, GPS", text(main, R.id.txt_info));
		assertTrue(main.findViewById(R.id.txt_info).isShown());
		// Five seconds later the info line hides again.
		idle(5000);
		assertEquals(View.GONE, main.findViewById(R.id.txt_info).getVisibility());
	}

	@Test
	public void alarmListShowsTheDaysAlarmsAndOpensTheMap() {
		open(R.id.btn_alarm);
		assertEquals("2", text(main, R.id.title_times));
		// Rows run newest first, so row 0 is the later alarm at 22:39.
		View row = row(R.id.alerm_list, 1);
		assertEquals(day(-1), text(row, R.id.date));
		assertEquals("09:29", text(row, R.id.time));
		assertEquals("SOS求助", text(row, R.id.type));
		assertEquals("22:39", text(row(R.id.alerm_list, 0), R.id.time));

		// The row's map button opens a map with only that alarm's marker; back returns to the list
		// with its count intact.
		row.findViewById(R.id.map).performClick();
		host.settle();
		assertEquals(1, map().getChildCount());
		map().getChildAt(0).performClick();
		assertEquals(day(-1) + " 09:29, " + MARKET + ", SOS求助", text(main, R.id.txt_info));
		back();
		assertEquals("2", text(main, R.id.title_times));
	}

	@Test
	public void positionQueryListShowsTheDaysQueries() {
		open(R.id.btn_position);
		main.findViewById(R.id.btn_to_list).performClick();
		host.settle();
		assertEquals("2", text(main, R.id.title_times));
		// Query rows also run newest first.
		View row = row(R.id.search_pos_list, 0);
		assertEquals(day(-1), text(row, R.id.date));
		assertEquals("21:03", text(row, R.id.time));
		assertEquals("李娜", text(row, R.id.type));
		assertEquals("10:22", text(row(R.id.search_pos_list, 1), R.id.time));

		row.findViewById(R.id.map).performClick();
		host.settle();
		assertEquals(1, map().getChildCount());
	}

	@Test
	public void mapPageCentresTheMarkerAndShowsItsDescription() {
		open(R.id.btn_position);
		main.findViewById(R.id.btn_to_list).performClick();
		host.settle();
		row(R.id.search_pos_list, 1).findViewById(R.id.map).performClick();
		host.settle();
		// A single marker is centred on the map.
		View marker = map().getChildAt(0);
		assertEquals(0f, marker.getTranslationX(), 0.01f);
		assertEquals(0f, marker.getTranslationY(), 0.01f);
		assertEquals(View.GONE, main.findViewById(R.id.txt_info).getVisibility());
		marker.performClick();
		assertEquals(day(-1) + " 10:22, " + MARKET + ", 李娜", text(main, R.id.txt_info));
		assertTrue(main.findViewById(R.id.txt_info).isShown());
		back();
		assertEquals("2", text(main, R.id.title_times));
	}
}
