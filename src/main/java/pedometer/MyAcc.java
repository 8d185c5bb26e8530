/*
 * One linear-acceleration sample: three axis values, their sum and a step-marker flag.
 */
package pedometer;

public class MyAcc {
	
	public float x;
	public float y;
	public float z;
	public float total;
	public boolean isSteps;
	
	public void copy(MyAcc _c) {
		x=_c.x;
		y=_c.y;
		z=_c.z;
		total=_c.total;
	}
	public boolean isSteps(float moreV,float valueLine) {
		return true;
	}
}
