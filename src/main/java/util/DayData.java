/*
 * Holds one day's walk, quick-walk, run and climb step counts and calories, plus distance, keyed
 * by a year stored as an offset from 2000, a month and a day. A record is filled from an
 * AfStatisticData, from a binary stream through load, or one step at a time through setPedometer
 * and setPedometerCal. It goes out through save, getGrade and getJsonData. changeSameDay merges
 * two records of one day by keeping the larger value of each counter, while period_polyData adds
 * days into a period total. The float accumulators pedometercalC and pedometer_Distance keep
 * fractions, and their truncated values are copied into the integer totals.
 */
package util;

import com.core.AfData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DayData {
	/**
	 * Thresholds on the timec argument of setPedometer: 550 or more counts as walk, 450 to 549 as
	 * quick walk, and below 450 as run.
	 */
	public static final int STEP_STYLE_QUICKW = 450;
	public static final int STEP_STYLE_WALK = 550;
	private static final int FILE_VER_01 = 1;
	/**
	 * Written into every record by save, and checked by load to decide which fields are present.
	 */
	private static int fileVer = 1;
	
	static Random rand = new Random();
	public int[] achment = new int[10];
	Date date;
	String dateString;
	/**
	 * Holds the year minus 2000 when the given year exceeds 2000, e.g. 2024 becomes 24; a year of
	 * 2000 or less is stored as given.
	 */
	private int yy;
	int mm;
	int dd;
	String fileName;

	int walkStepCalorie;
	int walkStep;
	int quickStepCalorie;
	int quickStep;
	int runStepCalorie;
	int runStep;
	int allStep;
	int allStepCalorie;
	int distance;
	int climbStep;
	int climbStepCalorie;
	/**
	 * Three slots filled by setGoal in parameter order and read back by index 0 to 2.
	 */
	int[] goal_steps = new int[3];
	int[] goal_calorie = new int[3];
	private int pedometer_walkStep;
	private int pedometer_quickStep;
	private int pedometer_RunStep;
	private int pedometer_AllStep;
	private int pedometer_AllCal;
	private float pedometer_Distance;
	private float pedometercalC;
	private boolean isUploaded;
	public boolean isEmpty;
	public boolean isReadyToUpload;
	
	public int getYear(){
		return yy;
	}
	
	public int getYearAdd2000(){
		return yy+2000;
	}
	
	/**
	 * Compares year, then month, then day; Calendar.MONTH counts from zero, so one is added.
	 * Example: stored 24/3/5 against 2024-03-06 returns true, and the same day returns false.
	 */
	public boolean isNeedAddNewDay(Calendar cal){
		int _y,_m,_d;
		_y = cal.get(Calendar.YEAR);
		_m = cal.get(Calendar.MONTH)+1;
		_d = cal.get(Calendar.DAY_OF_MONTH);
		if(_y > getYearAdd2000() || (_y==getYearAdd2000() && _m>mm) || (_y==getYearAdd2000() && _m==mm && _d>dd) )
			return true;
		return false;
	}
	public DayData() {
	}

	public DayData(int _y, int _m, int _d) {
		if (_y > 2000) {
			yy = _y - 2000;
		} else
			yy = _y;

		mm = _m;
		dd = _d;
		// The parts are joined without padding, so 2024-3-5 gives "2435".
		fileName = (yy) + "" + (mm) + "" + (dd);
	}
	
	public DayData(AfData.AfStatisticData _d) {
		// date format: yyyy-MM-dd
		try{
			// Expects "yyyy-MM-dd" and cuts fixed offsets; if any parse fails, the fields set so
			// far stay and isUploaded remains false.
			yy = Integer.parseInt(_d.date.substring(0, 4))-2000;
			mm = Integer.parseInt(_d.date.substring(5, 7));
			dd = Integer.parseInt(_d.date.substring(8, 10));

			walkStepCalorie = Integer.parseInt(_d.walk_cals);
			walkStep= Integer.parseInt(_d.walk_steps);
			quickStepCalorie= Integer.parseInt(_d.jogging_cals);
			quickStep= Integer.parseInt(_d.jogging_steps);
			runStepCalorie= Integer.parseInt(_d.run_cals);
			runStep= Integer.parseInt(_d.run_steps);
			// The totals are summed from the three categories rather than read, and climb values
			// stay zero.
			allStep = walkStep+quickStep+runStep;
			allStepCalorie = walkStepCalorie+quickStepCalorie+runStepCalorie;
			distance= Integer.parseInt(_d.walk_fuel);
			pedometercalC = allStepCalorie;
			pedometer_Distance = distance;
			
			isUploaded = true;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isSameDay(DayData _d) {
		if (yy == _d.yy && mm == _d.mm && dd == _d.dd)
			return true;
		return false;
	}

	/**
	 * Any zero part counts as invalid, so an instance from the no-argument constructor reports
	 * invalid until setDay, copyData or load sets a date.
	 */
	public boolean isInVailed() {
		if (yy == 0 || dd == 0 || mm == 0)
			return true;
		return false;
	}

	/**
	 * Each counter takes the larger of the two values, and the method returns true if any grew.
	 * Example: walkStep 100 against 120 becomes 120 and returns true. The float accumulators are
	 * resynced only when their totals grow.
	 */
	public boolean changeSameDay(DayData _d) {
		boolean isChanged = false;
		if (walkStep < _d.walkStep) {
			walkStep = _d.walkStep;
			isChanged = true;
		}
		if (walkStepCalorie < _d.walkStepCalorie) {
			walkStepCalorie = _d.walkStepCalorie;
			isChanged = true;
		}
		if (quickStep < _d.quickStep) {
			quickStep = _d.quickStep;
			isChanged = true;
		}
		if (quickStepCalorie < _d.quickStepCalorie) {
			quickStepCalorie = _d.quickStepCalorie;
			isChanged = true;
		}
		if (runStep < _d.runStep) {
			runStep = _d.runStep;
			isChanged = true;
		}
		if (runStepCalorie < _d.runStepCalorie) {
			runStepCalorie = _d.runStepCalorie;
			isChanged = true;
		}
		if (climbStep < _d.climbStep) {
			climbStep = _d.climbStep;
			isChanged = true;
		}
		if (climbStepCalorie < _d.climbStepCalorie) {
			climbStepCalorie = _d.climbStepCalorie;
			isChanged = true;
		}

		if (allStep < _d.allStep) {
			allStep = _d.allStep;
			isChanged = true;
		}
		if (allStepCalorie < _d.allStepCalorie) {
			allStepCalorie = _d.allStepCalorie;
			pedometercalC = allStepCalorie;
			isChanged = true;
		}
		if (distance < _d.distance) {
			distance = _d.distance;
			isChanged = true;
			pedometer_Distance = distance;
		}
		return isChanged;
	}

	public void setDay(int _y, int _m, int _d) {
		if (_y > 2000) {
			yy = _y - 2000;
		} else
			yy = _y;
		mm = _m;
		dd = _d;
	}

	public String getMM_DD(){
		return (mm)+"月"+ (dd) +"日";
	}
	
	/**
	 * A stored year below 100 is treated as an offset, and month and day are padded: 24, 3, 5
	 * gives "2024-03-05".
	 */
	public String getDate() {
		int _yy = yy;
		if (yy < 100) {
			_yy = yy + 2000;
		}
		String _mm = mm < 10 ? "0" + (mm):(mm)+"";
		String _dd = dd < 10 ? "0" + (dd):(dd)+"";
		return _yy + "-" + _mm + "-" + _dd;
	}

	public String period_date_start;
	public String period_date_end;

	public void period_setDateStart(DayData _day) {
		period_date_start = _day.mm + "/" + _day.dd;
	}

	public void period_setDateEnd(DayData _day) {
		period_date_end = _day.mm + "/" + _day.dd;
	}

	/**
	 * Adds every counter of the given day into this one; the date, upload flag and float
	 * accumulators are left as they are.
	 */
	public void period_polyData(DayData _day) {
		walkStep += _day.walkStep;
		walkStepCalorie += _day.walkStepCalorie;
		quickStep += _day.quickStep;
		quickStepCalorie += _day.quickStepCalorie;
		runStep += _day.runStep;
		runStepCalorie += _day.runStepCalorie;
		climbStep += _day.climbStep;
		climbStepCalorie += _day.climbStepCalorie;
		allStep += _day.allStep;
		allStepCalorie += _day.allStepCalorie;
		distance += _day.distance;
	}

	/**
	 * The write order must match load field for field: date, six category values, version, upload
	 * flag, climb pair, then the three totals. An IOException is printed and swallowed, so the
	 * stream may hold a partial record.
	 */
	public void save(DataOutputStream dos) {
		try {
			dos.writeInt(yy);
			dos.writeInt(mm);
			dos.writeInt(dd);
			dos.writeInt(walkStep);
			dos.writeInt(walkStepCalorie);
			dos.writeInt(quickStep);
			dos.writeInt(quickStepCalorie);
			dos.writeInt(runStep);
			dos.writeInt(runStepCalorie);
			dos.writeInt(fileVer);
			dos.writeBoolean(isUploaded);
			dos.writeInt(climbStep);
			dos.writeInt(climbStepCalorie);
			
			dos.writeInt(allStep);
			dos.writeInt(allStepCalorie);
			dos.writeInt(distance);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isUpload() {
		return isUploaded;
	}

	public void setUploaded() {
		isUploaded = true;
	}

	public void load(DataInputStream dis) throws IOException {
		try {
			yy = dis.readInt();
			mm = dis.readInt();
			dd = dis.readInt();
			walkStep = dis.readInt();
			walkStepCalorie = dis.readInt();
			quickStep = dis.readInt();
			quickStepCalorie = dis.readInt();
			runStep = dis.readInt();
			runStepCalorie = dis.readInt();
			// The upload flag and climbStep are read only when the stored version is at least 1;
			// all other fields are read regardless.
			int _ver = dis.readInt();
			if(_ver>=FILE_VER_01){
				isUploaded = dis.readBoolean();
				climbStep = dis.readInt();
			}
			climbStepCalorie = dis.readInt();
			
			allStep = dis.readInt();
			allStepCalorie = dis.readInt();
			distance = dis.readInt();
			// Resyncs the accumulators so later setPedometer and setPedometerCal calls continue
			// from the loaded totals.
			pedometercalC = allStepCalorie;
			pedometer_Distance = distance;
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after printing, so the caller sees the failure while this object keeps
			// whatever fields were read.
			throw e;
		}
	}

	/**
	 * Resets counters and accumulators but keeps the date, upload flag and goals.
	 */
	public void clearData() {
		walkStep = 0;
		walkStepCalorie = 0;
		quickStep = 0;
		quickStepCalorie = 0;
		runStep = 0;
		runStepCalorie = 0;
		climbStep = 0;
		climbStepCalorie = 0;

		allStep = 0;
		allStepCalorie = 0;
		distance = 0;
		pedometercalC = allStepCalorie;
		pedometer_Distance = distance;
	}

	/**
	 * Copies date, counters and upload flag; fileName, goals and period labels are not copied.
	 */
	public void copyData(DayData _data) {
		yy = _data.yy;
		mm = _data.mm;
		dd = _data.dd;
		walkStep = _data.walkStep;
		walkStepCalorie = _data.walkStepCalorie;
		quickStep = _data.quickStep;
		quickStepCalorie = _data.quickStepCalorie;
		runStep = _data.runStep;
		runStepCalorie = _data.runStepCalorie;
		isUploaded = _data.isUploaded;
		climbStep = _data.climbStep;
		climbStepCalorie = _data.climbStepCalorie;

		allStep = _data.allStep;
		allStepCalorie = _data.allStepCalorie;
		distance = _data.distance;
		pedometercalC = allStepCalorie;
		pedometer_Distance = distance;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getFileNameToByteArr() {
		// Each date part is cast to a byte, so only values up to 127 survive unchanged.
		byte[] _banme = { (byte) (yy), (byte) (mm), (byte) (dd) };
		return _banme;
	}

	private static int getRandNum(int s, int e) {
		// Returns a value from s up to but not including e, e.g. s 3 and e 7 gives 3 to 6; e must
		// be greater than s.
		return Math.abs(rand.nextInt()) % (e - s) + s;
	}

	public void changeToPhone() {
	}

	public void changeToDevice() {
		
	}

	public void setPedometer_StepStyle(int walk,int quick,int run,int mass){
		walkStep+=walk;
		quickStep+=quick;
		runStep+=run;
		
		// The float product is truncated by the compound assignment: 10 walk steps at mass 60 add
		// 300.
		walkStepCalorie+=walk * mass * 0.5f;
		quickStepCalorie+=quick * mass * 0.5f;
		runStepCalorie+=run * mass * 0.5f;
	}
	/**
	 * Classifies one step by timec against the thresholds and adds one step and mass times 0.5 to
	 * that category, while allStep is set to s instead of incremented. It returns 0 for walk, 1
	 * for quick walk and 2 for run.
	 */
	public int setPedometer(int s,int timec,int height,int mass) {
		allStep = s;
		int _walkStyle = 0;
		System.out.println("timec="+timec);
		if (timec >= STEP_STYLE_WALK) {
			walkStep++;
			walkStepCalorie += mass * 0.5f;
		} else if (timec >= STEP_STYLE_QUICKW && timec < STEP_STYLE_WALK) {
			quickStep++;
			quickStepCalorie += mass * 0.5f;
			_walkStyle = 1;
		} else{
			runStep++;
			runStepCalorie += mass * 0.5f;
			_walkStyle = 2;
		}
		// Integer division, with timec below 1 clamped to 1 so it never divides by zero. Example:
		// timec 500 gives 4 and timec 300 gives 6.
		int stepsPer2Seconds = 2000/(timec<1? 1:timec);
		
		// stride length estimated from height and step cadence
		if(stepsPer2Seconds >= 8){
			// Example: height 170 at 8 or more adds 2.04.
			pedometer_Distance += (height/100.0f)*1.2f;
		}else if(stepsPer2Seconds >= 6){
			pedometer_Distance += (height/100.0f);
		}else if(stepsPer2Seconds >= 5){
			pedometer_Distance += (height/100.0f)/1.2f;
		}else if(stepsPer2Seconds >= 4){
			// Example: height 170 at 4 steps per two seconds adds 0.85 to the running distance.
			pedometer_Distance +=  (height/100.0f)/2f;
		}else if(stepsPer2Seconds >= 3){
			pedometer_Distance += (height/100.0f)/3f;
		}else if(stepsPer2Seconds >= 2){
			pedometer_Distance += (height/100.0f)/4f;
		}else{
			pedometer_Distance += (height/100.0f)/5f;
		}
		// Truncates the float sum, so fractions carry over between steps instead of being lost on
		// each one.
		distance = (int)pedometer_Distance;
		return _walkStyle;
	}
	public void setPedometerCal(int mass) {
		// Each call adds mass times 0.5, e.g. 30 for mass 60, and the total is truncated from the
		// float.
		pedometercalC += (mass * 0.5f);
		allStepCalorie = (int) pedometercalC;
	}

	/**
	 * Type codes 0 to 4 select total steps, total calories, walk, quick walk and run; any other
	 * code returns 0.
	 */
	public int getValueInt(int type){
		if(type==0){
			return allStep;
		}else if(type==1){
			return allStepCalorie;
		}else if(type==2){
			return walkStep;
		}else if(type==3){
			return quickStep;
		}else if(type==4){
			return runStep;
		}
		return 0;
	}
	public String getTotalSteps() {
		return String.valueOf(allStep);
	}
	public String getQuickWalkSteps() {
		return String.valueOf(quickStep);
	}
	public String getWalkSteps() {
		return String.valueOf(walkStep);
	}
	public String getDistance(){
		return String.valueOf(distance);
	}
	public int getDistanceInt(){
		return distance;
	}
	
	public String getRunSteps() {
		return String.valueOf(runStep);
	}

	public String getDistance_point1(){
		// Cuts after one decimal digit without rounding: 1567 becomes "1.567" and then "1.5".
		String _sv =  String.valueOf(distance/1000f);
		int _inx = _sv.indexOf(".");
		if(_inx>=0){
			_sv = _sv.substring(0, _inx+2);
		}
		return _sv;
	}
	public String getTotalCalorie() {
		return getCalString(allStepCalorie);
	}

	public String getCalString(float v) {
		// The same truncation as getDistance_point1: 12345 gives "12.3".
		float _v = v / 1000.0f;
		String _sv = String.valueOf(_v);
		int _inx = _sv.indexOf(".");
		if(_inx>=0){
			_sv = _sv.substring(0, _inx+2);
		}
		return _sv;
	}

	public int getTotalCalorie_int() {
		return allStepCalorie;
	}

	public String getQuickWalkCalorie() {
		// A missing category value is apportioned by step share, e.g. total 900 with 30 of 90
		// steps gives 300. The result is stored in the field, so later calls reuse it.
		if (quickStepCalorie == 0 && quickStep > 0 && allStep > 0) {
			quickStepCalorie = (allStepCalorie * quickStep) / allStep;
		}
		return getCalString(quickStepCalorie);
	}

	public String getWalkCalorie() {
		if (walkStepCalorie == 0 && walkStep > 0 && allStep > 0) {
			walkStepCalorie = (allStepCalorie * walkStep) / allStep;
		}
		return getCalString(walkStepCalorie);
	}

	public String getRunCalorie() {
		if (runStepCalorie == 0 && runStep > 0 && allStep > 0) {
			runStepCalorie = (allStepCalorie * runStep) / allStep;
		}
		return getCalString(runStepCalorie);
	}

	public void setTodayCalorie(int _cWalk, int _cWalkQuick, int _cRun, int _cClimb, int _cTotal) {
		// Only the integer fields are set; pedometercalC keeps its old value, so a later
		// setPedometerCal adds to that, not to _cTotal.
		walkStepCalorie = _cWalk;
		quickStepCalorie = _cWalkQuick;
		runStepCalorie = _cRun;
		climbStepCalorie = _cClimb;
		allStepCalorie = _cTotal;
	}

	public void setTodaySteps(int _km,int _cWalk, int _cWalkQuick, int _cRun, int _cClimb, int _cTotal) {
		if (quickStep != _cWalkQuick || runStep == _cRun) {
		}
		walkStep = _cWalk;
		quickStep = _cWalkQuick;
		runStep = _cRun;
		climbStep = _cClimb;
		allStep = _cTotal;
		distance = _km;
	}

	public int getGoalCal_For3Type(int type) {
		// type must be 0 to 2, or the array access throws.
		return goal_calorie[type];
	}

	public int getGoalCalNow() {
		// Reads the shared static DeviceInfo.goalValue, not this record's goal arrays.
		return DeviceInfo.goalValue;
	}

	public int getGoalSteps_For3Type(int type) {
		return goal_steps[type];
	}

	public void setGoal(int _smin, int _sd, int _smax, int _cmin, int _cd, int _cmax) {
		goal_steps[0] = _smin;
		goal_steps[1] = _sd;
		goal_steps[2] = _smax;
		goal_calorie[0] = _cmin;
		goal_calorie[1] = _cd;
		goal_calorie[2] = _cmax;
		for(int i=0;i<3;i++){
			System.out.println("goal_steps------"+goal_steps[i]);
			System.out.println("goal_calorie------"+goal_calorie[i]);
		}
	}

	public void getGrade(AfData.AfStatisticData _asd) {
		// Uses the same field mapping as the AfStatisticData constructor, walk_fuel for distance
		// and jogging for quick walk, and grade receives the total step count.
		_asd.grade = getTotalSteps();
		_asd.walk_fuel = String.valueOf(this.distance);
		_asd.walk_cals = String.valueOf(this.walkStepCalorie);
		_asd.walk_steps = String.valueOf(this.walkStep);
		_asd.jogging_cals = String.valueOf(this.quickStepCalorie);
		_asd.jogging_steps = String.valueOf(this.quickStep);
		_asd.run_cals = String.valueOf(this.runStepCalorie);
		_asd.run_steps = String.valueOf(this.runStep);
	}

	/**
	 * One object per instance: each call overwrites the same keys and returns that same object, so
	 * a result held from an earlier call changes too.
	 */
	JSONObject _json = new JSONObject();
	public JSONObject getJsonData(){
		try {
			// The keys match the fields read by the AfStatisticData constructor, with the date
			// formatted by getDate.
			_json.put("date", getDate());
			_json.put("walk_fuel", this.distance);
			_json.put("walk_cals", this.walkStepCalorie);
			_json.put("walk_steps", this.walkStep);
			_json.put("jogging_cals", this.quickStepCalorie);
			_json.put("jogging_steps", this.quickStep);
			_json.put("run_cals", this.runStepCalorie);
			_json.put("run_steps", this.runStep);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return _json;
	}
}
