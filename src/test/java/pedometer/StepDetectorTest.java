/*
 * Feeds StepDetector 300 zero-acceleration samples and checks that its static vecCheck buffer
 * stays bounded. It then sends a jolt of 10 and then 5 on the x axis and expects exactly one more
 * step in the static stepsValue counter.
 */
package pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The step detector fed with linear acceleration: a phone held still from the start, then a jolt. */
@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

	@Test
	public void aStepAfterALongStillStartIsCountedAndTheStillSamplesAreNotKept() {
		StepDetector detector = new StepDetector();
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		// vecCheck and stepsValue are static and outlive a test, so the buffer is emptied and the
		// count is taken as a baseline rather than assumed to be zero.
		StepDetector.vecCheck.clear();
		int steps = StepDetector.stepsValue;
		for (int i = 0; i < 300; i++)
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 0 }).build());
		assertTrue(StepDetector.vecCheck.size() + " samples kept", StepDetector.vecCheck.size() <= 51);
		for (float v : new float[] { 10, 5 })
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { v, 0, 0 }).build());
		assertEquals(steps + 1, StepDetector.stepsValue);
	}
}
