/*
 * Opens the month report from the main page and checks it against the server's own replies for the
 * same month, so most expectations are computed from the server's JSON rather than fixed.
 * openMonth must run first in each test: it signs in, stores the main activity that every helper
 * reads, opens the report and picks the date. The helpers read text views, arrow drawables, and
 * fields of the widgets that draw the charts.
 */
package com.norrotra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class MonthTest extends AppTest {
	/**
	 * Set by openMonth; every helper dereferences it, so none of them works before openMonth has
	 * run.
	 */
	private MainActivity main;

	/** Opens the month report from the main page and picks the given date on it. */
	private void openMonth(LocalDate date) {
		main = login();
		main.findViewById(R.id.btn_month).performClick();
		host.settle();
		pickDate(main, date);
	}

	/** The stub server's reply to a month request, as the page asked for it. */
	private static JSONObject reply(String path, LocalDate date) throws Exception {
		// Posts the token, the account code and the ISO date (LocalDate prints as yyyy-MM-dd) as a
		// form body, using the token the sign-in stored.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.address() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("token=" + UserData.mToken + "&code=10001&date=" + date).getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A field of a widget that draws on its canvas only. */
	private Object drawn(int id, String field) throws Exception {
		return field(main.findViewById(id), field);
	}

	private boolean up(int id) {
		int res = shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
		// An arrow that is neither up nor down fails here, instead of reading as down.
		assertTrue(res == R.drawable.month_up || res == R.drawable.month_down);
		return res == R.drawable.month_up;
	}

	private int size(int id) throws Exception {
		return ((List<?>) drawn(id, "mPointList")).size();
	}

	private String texts(int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(text(main, id));
		return sb.toString();
	}

	private boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void monthReportShowsTheMonthAgainstTheMonthBefore() throws Exception {
		// The 15th of last month lies wholly in the past, and both that month and the one before
		// it have readings.
		LocalDate date = LocalDate.now().minusMonths(1).withDayOfMonth(15);
		openMonth(date);
		assertEquals("79 75 3.0 10 5 良好", texts(R.id.txt_current_health, R.id.txt_prev_health, R.id.txt_health_young,
				R.id.txt_health_redule, R.id.txt_health_ease, R.id.txt_level));
		assertEquals(79, drawn(R.id.month_current_man, "mPercent"));
		assertEquals(75, drawn(R.id.month_prev_man, "mPercent"));
		assertEquals(15, size(R.id.month_health_widget));

		int wear = (int) reply("/month/healthtrend", date).getJSONObject("health_trend").getDouble("adorn_average");
		// Average wear minutes are shown as hours and minutes, so 135 becomes "2 15".
		assertEquals(wear / 60 + " " + wear % 60, texts(R.id.txt_wear_hour, R.id.txt_wear_min));
		assertEquals(15, size(R.id.month_wear_widget));

		double rest = reply("/month/rest", date).getJSONObject("pre_month_rest").getDouble("workrest_regularity");
		assertTrue(text(main, R.id.txt_schedule_summary).startsWith("作息较规律，作息评分较上月"));
		// The change line shows only when the score changed; the size of the change is shown
		// unsigned, and its sign picks the arrow.
		assertEquals(rest != 0, shown(R.id.txt_schedule_status_layout));
		if (rest != 0) {
			assertEquals(String.valueOf(Math.abs(rest)), text(main, R.id.txt_schedule_percent));
			assertEquals(rest > 0, up(R.id.img_schedule_trend));
		}

		JSONObject activity = reply("/month/activity", date);
		assertEquals(15, size(R.id.month_motion_widget));
		// The chart has one slot per day of the month, so a 31-day month gives 31.
		assertEquals(date.lengthOfMonth(), drawn(R.id.month_motion_widget, "mCount"));
		// Heat averages are cut to whole numbers, not rounded.
		assertEquals(String.valueOf((int) activity.getJSONObject("month_activity").getDouble("heat_average")),
				text(main, R.id.txt_motion_current));
		assertEquals(String.valueOf((int) activity.getDouble("pre_month_heat")), text(main, R.id.txt_motion_prev));
		assertTrue(text(main, R.id.txt_motion_summary).startsWith("运动量基本充足，"));

		int[] gait = {R.id.month_posture_step_cur, R.id.month_posture_step_prev, R.id.img_posture_step_trend, R.id.txt_posture_step_val,
				R.id.month_posture_rate_cur, R.id.month_posture_rate_prev, R.id.img_posture_rate_trend, R.id.txt_posture_rate_val,
				R.id.month_posture_freq_cur, R.id.month_posture_freq_prev, R.id.img_posture_freq_trend, R.id.txt_posture_freq_val,
				R.id.month_posture_count_cur, R.id.month_posture_count_prev, R.id.img_posture_count_trend, R.id.txt_posture_count_val};
		// Each group of four ids is the current bar, the previous bar, the arrow and the
		// difference text; 65.7 against 64.2 shows "1.50" with an up arrow.
		for (int i = 0; i < gait.length; i += 4) {
			double cur = Double.parseDouble((String) drawn(gait[i], "mValue"));
			double prev = Double.parseDouble((String) drawn(gait[i + 1], "mValue"));
			assertTrue(cur > 0 && prev > 0);
			assertEquals(cur > prev, up(gait[i + 2]));
			assertEquals(String.format("%.2f", Math.abs(cur - prev)), text(main, gait[i + 3]));
		}
		String posture = reply("/month/posture", date).getString("posture_result");
		// An empty posture result from the server shows the default text.
		assertEquals(posture.isEmpty() ? "体态正常" : posture, text(main, R.id.txt_posture_result));
		assertEquals("步长正常", text(main, R.id.txt_posture_summary));

		JSONObject sleep = reply("/month/sleep", date);
		double cur = sleep.getJSONObject("month_sleep").getDouble("sleep_valid_average"), prev = sleep.getDouble("pre_month_sleep");
		assertEquals(15, size(R.id.month_sleep_widget));
		// Hours are the whole minutes divided by 60.
		assertEquals((int) cur / 60 + "", text(main, R.id.txt_sleep_current_hour));
		assertEquals((int) prev / 60 + "", text(main, R.id.txt_sleep_prev_hour));
		assertEquals(cur > prev, up(R.id.img_sleep_trend));
		int change = Math.abs((int) (cur - prev));
		// The change in whole minutes is split into hours and minutes, leaving out a zero part: 75
		// gives "1小时15分钟", 60 gives "1小时", and 45 gives "45分钟".
		assertEquals((change >= 60 ? change / 60 + "小时" : "") + (change % 60 != 0 ? change % 60 + "分钟" : ""), text(main, R.id.txt_sleep_change));
		assertTrue(text(main, R.id.txt_sleep_summary).startsWith("睡眠较规律，"));
	}

	@Test
	public void monthWithoutReadingsShowsNoData() throws Exception {
		// Four months back has no readings.
		openMonth(LocalDate.now().minusMonths(4).withDayOfMonth(15));
		// The level text is empty, hence the double space.
		assertEquals("0 0  0 0", texts(R.id.txt_current_health, R.id.txt_prev_health, R.id.txt_level, R.id.txt_wear_hour, R.id.txt_wear_min));
		assertEquals(0, size(R.id.month_health_widget));
		assertEquals("本月暂无数据", text(main, R.id.txt_schedule_summary));
		assertTrue(!shown(R.id.txt_schedule_status_layout) && shown(R.id.txt_schedule_summary_2));
		assertEquals("本月暂无数据", text(main, R.id.txt_motion_summary));
		assertTrue(!shown(R.id.txt_motion_status_layout) && shown(R.id.txt_motion_summary_2));
		assertEquals("0", text(main, R.id.txt_motion_current));
		assertEquals("暂无数据", text(main, R.id.txt_posture_summary));
		assertEquals("体态正常", text(main, R.id.txt_posture_result));
		assertEquals("本月暂无数据", text(main, R.id.txt_sleep_summary));
		assertEquals("0", text(main, R.id.txt_sleep_current_hour));
		assertTrue(!shown(R.id.txt_sleep_current_min));
		assertEquals("", text(main, R.id.txt_sleep_change));
	}
}
