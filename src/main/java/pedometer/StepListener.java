/*
 * StepDetector calls onStep on each registered listener when its peak test fires.
 */
package pedometer;

public interface StepListener {
	
	public void onStep();
    
    void passValue();
}
