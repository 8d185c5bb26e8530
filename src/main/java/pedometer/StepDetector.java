/*
 * Counts steps from linear-acceleration events with two separate tests. Each event becomes a MyAcc
 * that is kept in the static vecAcc history and in the vecCheck window. When a falling,
 * high-enough sum appears near the end of that window, stepsValue is incremented, the interval
 * since the last step is recorded and the window is cleared. The event's scaled average also
 * drives a peak-and-valley test that calls onStep on every listener. ViewRecord reads the static
 * data, and events are handled under a lock on this.
 */
package pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class StepDetector implements SensorEventListener {

	/**
	 * Minimum scaled gap between consecutive peak and valley before the second test considers a
	 * step; replaced by setSensitivity.
	 */
	private float mLimit = 10;
	private float[] mLastValues = new float[3 * 2];
	private float[] mScale = new float[2];
	private float mYOffset;

	private float mLastDirections[] = new float[3 * 2];
	private float mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
	private float mLastDiff[] = new float[3 * 2];
	private int mLastMatch = -1;
	
	public static Vector<MyAcc>	vecAcc=new Vector<MyAcc>();
	
	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();
	
	
	private int STARTTEST=0;
	private static final String TAG = "StepDetector";
	
	public static final int MINSPOINT=20;
	private float pointCheckValue;
	public static Vector<MyAcc>	vecCheck=new Vector<MyAcc>();

	public static Vector<Integer>	vecStepTimes=new Vector<Integer>();
	
	public static int stepsValue;
	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity;
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	public StepDetector() {
		int h = 480;
		mYOffset = h * 0.5f;
		mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
		// With h = 480, mYOffset is 240 and mScale[1] is -240/60 = -4, so each linear-acceleration
		// axis maps to 240 - 4·value.
		mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
        	if(sensor.getType()==Sensor.TYPE_ORIENTATION) {
        		return;
        	}

			int j = (sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) ? 1 : 0;
			if (j == 1) {
				float vSum = 0;
				float vSun2=0;
				for (int i = 0; i < 3; i++) {
					final float v = mYOffset + event.values[i] * mScale[j];
					vSum += v;
					vSun2+=event.values[i];
				}
				
				MyAcc _ma=new MyAcc();
				_ma.x=event.values[0];
				_ma.y=event.values[1];
				_ma.z=event.values[2];
				// total is the raw signed sum of the three axes, not a magnitude, so it can be
				// negative.
				_ma.total=vSun2;
				vecAcc.add(_ma);
				vecCheck.add(_ma);
	        	int i;
				if(vecCheck.size()>MINSPOINT) {
					int _si=STARTTEST;
					// Past 50 samples the scan covers only the last 20 and the oldest sample is
					// dropped.
					if(vecCheck.size()>50) {
						_si=vecCheck.size()-MINSPOINT;
						vecCheck.remove(0);
					}
					// a step is a falling sample near the end of the window that is still high enough
		        	for(i=_si;i<vecCheck.size();i++) {
							if(pointCheckValue>vecCheck.get(i).total) {
								// Only the last five samples (MINSPOINT/4) qualify, and their
								// total must exceed 0.5, because total*40 must exceed 20.
								if(vecCheck.size()-i<(MINSPOINT/4)) {
									if((vecCheck.get(i).total*40)>MINSPOINT) {
										
										// timeStepPoint is 0 until the first step, so no interval
										// is recorded then; at most ten intervals are kept.
										if(timeStepPoint>0) {
											if(vecStepTimes.size()>9) {
												vecStepTimes.remove(0);
											}
											vecStepTimes.add((int)(System.currentTimeMillis()-timeStepPoint));
										}
										timeStepPoint=System.currentTimeMillis();
										stepsValue++;
										STARTTEST=MINSPOINT;
										System.out.println(stepsValue+"=vecCheck remove ="+vecCheck.size()+"_v0="+vecCheck.get(i).total+"  v="+vecCheck.get(i).total*40);
										
										// The same object also sits in vecAcc, which is how
										// ViewRecord finds this marker.
										vecCheck.get(i).isSteps=true;
										vecCheck.removeAllElements();
										pointCheckValue=0;
										pointCheckIndex=0;
										break;
									}
								}
							}
							pointCheckValue=vecCheck.get(i).total;
							pointCheckIndex=i;
		        	}
				}
				if(vecAcc.size()>1000) {
					vecAcc.remove(0);
				}
				int k = 0;
				final float v = vSum / 3;

				float direction = (v > mLastValues[k] ? 1
						: (v < mLastValues[k] ? -1 : 0));
				// A reversal means the previous value was an extreme: extType 0 stores minima and
				// 1 stores maxima, and diff is the swing to the opposite extreme.
				if (direction == -mLastDirections[k]) {
					int extType = (direction > 0 ? 0 : 1);
					mLastExtremes[extType][k] = mLastValues[k];
					float diff = Math.abs(mLastExtremes[extType][k]
							- mLastExtremes[1 - extType][k]);
					if (diff > mLimit) {
						// Example: a diff of 30 after 40 passes, since 30 > 26.7 and 40 > 10;
						// isNotContra rejects a step if the last one counted was at the opposite
						// extreme type.
						boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
						boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
						boolean isNotContra = (mLastMatch != 1 - extType);

						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough
								&& isNotContra) {
							Log.i(TAG, "step"); 

							for (StepListener stepListener : mStepListeners) {
								stepListener.onStep();
							}
							mLastMatch = extType;
						} else {
							mLastMatch = -1;
						}
					}
					mLastDiff[k] = diff;
				}
				mLastDirections[k] = direction;
				mLastValues[k] = v;
			}
        }
	}	
	
	long timeStepPoint;
	
	private int pointCheckIndex;
}
