/*
 * Checks the records page, which totals steps and calories per week, per run of weeks, or per
 * month, and draws them as a chart. phone() builds a DeviceInfo with days added oldest first, each
 * day's steps given by steps(back, back) and fixed calories. records() launches home with that
 * device and opens the page from menu entry 1. Drawn is a Canvas that keeps what the chart draws
 * inside its own width: texts, and the centres of square bitmaps, taken as the nodes that stroke()
 * taps. Expected totals are sums from steps(from, to).
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Looper;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.renmero.R;

import testutil.Backend;
import util.DayData;
import util.DeviceInfo;

/** Data centre from the left menu, over days the phone kept: on each day d days back 1000 + 10·d steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080 x 1920 screen
public class RecordsActivityTest extends LoggedInPages {

	/** what the chart draws on the page in view: its texts and the centres of its nodes (the box's arrow is not square) */
	static class Drawn extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<PointF> nodes = new ArrayList<>();
		/**
		 * Texts and nodes count only when their x lies in 0 to width.
		 */
		final int width;

		Drawn(ViewRecords chart) {
			// The chart must already be laid out: a zero width or height makes createBitmap throw.
			super(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
			width = chart.getWidth();
			chart.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			if (x >= 0 && x < width)
				texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
			// Only square bitmaps count as nodes. Example: a 30 x 30 bitmap drawn at left 100, top
			// 50 gives the node (115, 65).
			float x = left + b.getWidth() / 2f;
			if (b.getWidth() == b.getHeight() && x >= 0 && x < width)
				nodes.add(new PointF(x, top + b.getHeight() / 2f));
		}
	}

	static DeviceInfo phone(int days, int kcal) {
		DeviceInfo phone = new DeviceInfo("00", "00");
		// Counting back from days - 1 to 0 adds the days oldest first, ending with today.
		for (int back = days - 1; back >= 0; back--) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -back);
			DayData d = new DayData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
			d.setTodaySteps(0, steps(back, back), 0, 0, 0, steps(back, back));
			// Calories are passed times 1000: a day given 200 shows as 200 on the page.
			d.setTodayCalorie(kcal * 1000, 0, 0, 0, kcal * 1000);
			phone.addOneDayData(d);
		}
		return phone;
	}

	/** steps of the days from..to days back */
	static int steps(int from, int to) {
		// Example: steps(0, 2) = 1000 + 1010 + 1020 = 3030.
		int sum = 0;
		for (int back = from; back <= to; back++)
			sum += 1000 + 10 * back;
		return sum;
	}

	private RecordsActivity records(DeviceInfo phone) {
		launch(phone);
		pick(home, 1);
		return open(RecordsActivity.class);
	}

	@Test
	public void weekPagesWeeksAndMonthsShowTheirTotalsAndATappedPointShowsItsValue() {
		RecordsActivity records = records(phone(60, 200));
		ViewRecords chart = (ViewRecords) records.findViewById(R.id.record_View);
		// DAY_OF_WEEK is 1 on Sunday, so today is 0 to 6, also the number of days back to Sunday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // 0: Sunday
		// this week, Sunday to today; the newest day is picked
		assertEquals(String.valueOf(steps(0, today)), text(records, R.id.record_big_textView_steps));
		// 200 kcal on each day from Sunday to today, today + 1 days in all.
		assertEquals(String.valueOf(200 * (today + 1)), text(records, R.id.record_bigtext_textView_calories));
		Drawn page = new Drawn(chart);
		assertEquals(today + 1, page.nodes.size());
		assertTrue(page.texts.contains(steps(0, 0) + "步"));

		// a fling to the right: the week before
		stroke(records, chart, chart.getWidth() / 3f, chart.getHeight() / 2f, 400);
		// The week before covers days today + 1 to today + 7 back; the page changes
		// asynchronously, so wait for its total.
		Backend.waitFor(() -> text(records, R.id.record_big_textView_steps).equals(String.valueOf(steps(today + 1, today + 7))));
		assertEquals(String.valueOf(steps(today + 1, today + 7)), text(records, R.id.record_big_textView_steps));
		page = new Drawn(chart);
		assertEquals(7, page.nodes.size());
		// Index 3 is Wednesday since weeks start on Sunday; last week's Sunday is today + 7 days
		// back, so Wednesday is today + 4.
		PointF wednesday = page.nodes.get(3);
		stroke(records, chart, wednesday.x, wednesday.y, 0);
		assertTrue(new Drawn(chart).texts.contains(steps(today + 4, today + 4) + "步"));

		// weeks: this one from Sunday and the 6 before it
		records.findViewById(R.id.record_bottom_period_textview2).performClick();
		// This week's today + 1 days plus 6 full weeks of 42 give days 0 to today + 42 back.
		assertEquals(String.valueOf(steps(0, today + 42)), text(records, R.id.record_big_textView_steps));
		assertTrue(new Drawn(chart).texts.contains(steps(0, today) + "步"));

		// months: this one from the 1st and 30-day blocks before it, all on one page
		records.findViewById(R.id.record_bottom_period_textview3).performClick();
		// All 60 days are counted; the current month's node shows the days since the 1st, 0 to
		// dayOfMonth - 1 back.
		assertEquals(String.valueOf(steps(0, 59)), text(records, R.id.record_big_textView_steps));
		assertEquals(String.valueOf(200 * 60), text(records, R.id.record_bigtext_textView_calories));
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		page = new Drawn(chart);
		assertTrue(page.texts.containsAll(List.of((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", steps(0, dayOfMonth - 1) + "步")));
	}

	@Test
	public void monthOfLargeCaloriesDrawsEachPointAtItsHeight() {
		int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// this month and the 30 days before it, 200 kcal a day: 6000 kcal in the older bucket
		RecordsActivity records = records(phone(dayOfMonth + 30, 200));
		ViewRecords chart = (ViewRecords) records.findViewById(R.id.record_View);
		((Spinner) records.findViewById(R.id.record_spinner)).setSelection(1); // 总卡路里
		records.findViewById(R.id.record_bottom_period_textview3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(200 * (dayOfMonth + 30)), text(records, R.id.record_bigtext_textView_calories));

		Drawn page = new Drawn(chart);
		assertTrue(page.texts.contains(200 * dayOfMonth + "千卡"));
		assertEquals("the 30 days before, then this month", 2, page.nodes.size());
		PointF before = page.nodes.get(0), now = page.nodes.get(1);
		for (PointF p : page.nodes)
			assertTrue(p.y > 0 && p.y < chart.getHeight());
		// the larger value is drawn higher
		assertEquals(Math.signum(dayOfMonth - 30), Math.signum(before.y - now.y), 0);
	}
}
