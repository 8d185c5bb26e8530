/*
 * Checks three util classes under Robolectric: DayData's split of calories by walking style,
 * UserInfo.resetVector filling the missing days between recorded ones, and where CycleProgressView
 * places its arc.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parts of util alone: a day's calorie shares, the days filled in for the records, the ring button. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void styleStepsOfADayWithoutATotalShowNoShareOfItsCalories() {
		DayData d = new DayData(2026, 3, 1);
		// As the test's name says, the total is left at 0 while the style counts are not, so every
		// share must come out 0.0 rather than the result of dividing by that zero.
		d.setTodaySteps(0, 300, 200, 100, 0, 0);
		d.setTodayCalorie(0, 0, 0, 0, 1000);
		assertEquals("0.0 0.0 0.0", d.getWalkCalorie() + " " + d.getQuickWalkCalorie() + " " + d.getRunCalorie());
	}

	private static String days(int... dates) throws InterruptedException {
		UserInfo u = new UserInfo();
		for (int d : dates)
			u.addOneDayData(new DayData(2026, 10, d));
		// resetVector runs on its own thread, so a loop that never ends fails the test after 5 s
		// instead of hanging it.
		Thread filling = new Thread(u::resetVector);
		filling.setDaemon(true); // left behind if it never ends
		filling.start();
		filling.join(5000);
		assertFalse("the filling never ends", filling.isAlive());
		StringBuilder s = new StringBuilder();
		// A filled gap from the 24th to the 27th reads "10.24 10.25 10.26 10.27".
		for (DayData d : u.getVecDayData())
			s.append(d.mm).append('.').append(d.dd).append(' ');
		return s.toString().trim();
	}

	@Test
	public void daysAcrossTheAutumnClockChangeAreFilledOnce() throws InterruptedException {
		TimeZone zone = TimeZone.getDefault();
		try {
			// 25 October 2026: 03:00 summer time becomes 02:00 in Berlin, a day of 25 hours
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
			assertEquals("10.25 10.26", days(25, 26));
			// A gap that spans the 25-hour day must still give each date exactly once.
			assertEquals("10.24 10.25 10.26 10.27", days(24, 27));
		} finally {
			// The default zone is JVM-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theRingIsDrawnInsideTheButton() {
		CycleProgressView ring = new CycleProgressView(RuntimeEnvironment.getApplication());
		// The button is wider than it is tall, so the ring has to fit within the 100-pixel height.
		ring.layout(0, 0, 200, 100);
		RectF[] oval = new RectF[1];
		// The Canvas subclass records the oval of the last arc instead of drawing it.
		ring.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF o, float start, float sweep, boolean useCenter, Paint paint) {
				oval[0] = new RectF(o);
			}
		});
		assertTrue(oval[0].toString(), oval[0].top > 0 && oval[0].bottom < 100);
	}
}
