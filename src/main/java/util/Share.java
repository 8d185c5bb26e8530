/*
 * Computes a six-value goal from weight, height, birth year and gender, and keeps a per-id cache
 * of profile records. Both CalGoal overloads clamp their inputs to the MIN/MAX constants. They
 * then sum entries of the WeightAdd, HeightAdd and AgeAdd tables with linear corrections, scale
 * the total and split it into three pairs. The profile overload also stores the pairs in
 * IdeaWakerApplication.myGoalData. getProfileInfo_ToHash_Create shares the static hashTab_UserInfo
 * table across all callers.
 */
package util;

import com.core.AfProfileInfo;
import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;

import java.util.Hashtable;

public class Share {
public static final String SHARE_BRAND = "brand";


public static final int DEF_WEIGHT = 60;
public static final int DEF_HEIGHT = 170;
public static final int DEF_BIRTHDAY_YEAR = 1985;

public static final int MIN_WEIGHT = 25;
public static final int MAX_WEIGHT = 203;
public static final int MIN_HEIGHT = 60;
public static final int MAX_HEIGHT = 230;
public static final int MIN_BIRTHDAY_YEAR = 1930;
public static final int MAX_BIRTHDAY_YEAR = 2010;


static public UserInfo myUserInfo = new UserInfo();

public static void initVirualData()
{
}

/**
 * Summed from index 0 through Weight-26, so a heavier user sums a longer prefix; weight 60 adds
 * entries 0..34.
 */
static final int [] WeightAdd = {
	139,133,127,121,117,112,108,105,101,98,96,93,91,89,87,84,84,
	81,80,79,78,76,75,74,73,72,71,71,69,69,69,67,67,66,66,65,65,
	64,63,64,63,62,62,62,61,61,60,61,60,59,60,59,59,58,59,58,58,
	58,57,58,57,57,57,56,57,56,56,56,56,56,55,56,55,55,55,54,54,
	55,54,54,54,55,54,55,54,54,54,53,53,54,53,54,53,54,53,54,53,
	54,53,54,53,54,53,54,54,53,54,53,53,52,53,52,53,52,53,52,53,
	52,52,53,52,53,52,53,52,53,52,53,51,52,51,52,51,52,51,52,51,
	52,52,51,52,51,52,51,52,51,52,51,51,52,51,52,51,52,51,52,51,
	52,50,51,50,51,50,51,50,51,50,51,51,50,51,50,51,50,51,50,51,50};

/**
 * Holds 170 entries and is summed from index Height-60 through 168, so taller users sum a shorter
 * tail and heights of 229 or more add nothing.
 */
static final int [] HeightAdd = {
	2669,2543,2426,2314,2211,2092,2041,1934,1852,1775,1702,1633,1568,1506,1448,1392,
	1339,1290,1242,1196,1154,1113,1074,1036,1001,968,935,904,875,846,820,793,769,745,
	723,700,680,659,641,621,604,587,571,554,539,525,510,497,483,471,459,447,435,425,
	413,404,393,384,375,366,357,348,341,333,325,317,310,304,297,290,283,278,272,266,
	260,255,249,244,240,234,230,225,220,216,212,208,204,200,196,192,189,185,182,178,
	175,172,169,166,162,160,158,154,152,149,146,144,142,139,137,135,132,131,128,126,
	124,122,120,118,117,114,113,111,109,108,106,105,102,102,100,98,97,96,94,93,91,90,
	89,88,86,86,84,83,81,81,80,78,78,76,75,75,73,73,71,71,70,69,68,67,66,65,65,64,63,
	62,62,61,60,59,58,58};

/**
 * Summed from index 0 through birth-1931, one entry per year after 1930; the negative entries
 * lower the total for the years they cover.
 */
static final int [] AgeAdd = {50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,
	50,50,50,50,50,50,50,50,50,50,51,50,50,50,-1445,45,44,44,45,44,45,44,45,44,45,44,
	45,44,45,44,44,45,44,45,-1240,40,40,40,40,40,40,40,40,40,40,40,40,40,40,40,1391,
	45,44,45,-56,145,44,44,45,44,45,44};


	/**
	 * Cache of profiles keyed by afId, for ids other than the current user's.
	 */
	private static Hashtable<String,AfProfileInfo> hashTab_UserInfo = new Hashtable<String,AfProfileInfo>();

/**
 * Inputs are clamped before the loops, so every table index stays in range: weight 25..203 gives
 * WeightAdd indices 0..177, and birth 1930..2010 gives AgeAdd indices 0..79.
 */
public static int[] CalGoal(int Weight, int Height, int birth, int Gender)
{
	
	// A zero height also discards the given birth year, so both fall back to the defaults of 170
	// and 1985.
	if(Height==0||Height==0){
		Height = DEF_HEIGHT;
		birth = DEF_BIRTHDAY_YEAR;
	}	
	
	//Weight(KG)=25~203 Height(Cm)=60~230 Birth(西元年)=1930~2010
	float Coeffi, MinusValue=0, Goal=0;
	int i;
	// Clamping runs after the zero-height check, so a weight of 0 becomes 25 and the weight loop
	// then runs zero times.
	if(Weight<MIN_WEIGHT)	Weight = MIN_WEIGHT;
	if(Weight>MAX_WEIGHT)	Weight = MAX_WEIGHT;
	if(Height<MIN_HEIGHT)	Height = MIN_HEIGHT;
	if(Height>MAX_HEIGHT)	Height = MAX_HEIGHT;
	if(birth<MIN_BIRTHDAY_YEAR)	birth = MIN_BIRTHDAY_YEAR;
	if(birth>MAX_BIRTHDAY_YEAR)	birth = MAX_BIRTHDAY_YEAR;
	// Gender 0 scales the final total by 1.2; any other value leaves it unscaled.
	Coeffi = (Gender==0)?1.2f:1;
	MinusValue=(Weight>55)?(Weight-55):(55-Weight);//與55公斤的差距
	float MinusValue2=(Height>172)?(Height-172):(172-Height);//與172公分的差距
	// Example: weight 60 and height 170 run this 35 times, and because height is 2 below 172 each
	// step adds WeightAdd[i] plus 0.2.
	for(i=0;i<Weight-25;i++){
		if(Height>172)
			Goal=Goal+WeightAdd[i]-MinusValue2*0.1f;
		else
			Goal=Goal+WeightAdd[i]+MinusValue2*0.1f;
	}

	
	// With height 170 this runs i=110..168, 59 steps; weight 60 is 5 over 55, so each step adds
	// HeightAdd[i] plus 3.5, while a lighter user loses 0.75 per unit under 55.
	for(i=Height-60;i<169;i++){
		if(Weight>55)
			Goal=Goal+HeightAdd[i]+0.7f*MinusValue;
		else
			Goal=Goal+HeightAdd[i]-0.75f*MinusValue;
	}

	for(i=0;i<birth-1930;i++){//歲數加成
		Goal=Goal+(float)AgeAdd[i];
	}

	// A raw total of 10000 with gender 0 becomes 10000*0.95*1.2 = 11400.
	Goal=Goal*95.0f/100.0f*Coeffi;//取95%
	int [] _goal=new int[6];
	// Pairs are built at half, full and one-and-a-half times the goal, each followed by that level
	// times 2/70, 3/100 and 4/150, truncated; for Goal 1000 the result is
	// {500,14,1000,30,1500,40}.
	float tmpGoal = Goal*0.5f;
	_goal[0] = (int)tmpGoal;
	_goal[1] = (int)(2*tmpGoal/70);
	_goal[2] = (int)Goal;
	_goal[3] = (int)(3*Goal/100);
	tmpGoal = Goal*1.5f;
	_goal[4] = (int)tmpGoal;
	_goal[5] = (int)(4*tmpGoal/150);
	
	return _goal;
}

//--------------------Only Change GoalData---------------------
public static int CalGoal(AfProfileInfo myUserInfo)
{
	//Weight(KG)=25~203 Height(Cm)=60~230 Birth(西元年)=1930~2010
	int Weight = myUserInfo.weight;
	// Same formula as the four-argument overload, with inputs read from the given profile; the
	// parameter hides the static myUserInfo field.
	int Height = myUserInfo.height;
	int birth = myUserInfo.getYear();
	if(Height==0||Height==0){
		Height = DEF_HEIGHT;
		birth = DEF_BIRTHDAY_YEAR;
	}	
	int Gender = myUserInfo.sex;
	float Coeffi, MinusValue=0, Goal=0;
	int i;
	if(Weight<MIN_WEIGHT)	Weight = MIN_WEIGHT;
	if(Weight>MAX_WEIGHT)	Weight = MAX_WEIGHT;
	if(Height<MIN_HEIGHT)	Height = MIN_HEIGHT;
	if(Height>MAX_HEIGHT)	Height = MAX_HEIGHT;
	if(birth<MIN_BIRTHDAY_YEAR)	birth = MIN_BIRTHDAY_YEAR;
	if(birth>MAX_BIRTHDAY_YEAR)	birth = MAX_BIRTHDAY_YEAR;
	Coeffi = (Gender==0)?1.2f:1;
	MinusValue=(Weight>55)?(Weight-55):(55-Weight);//與55公斤的差距
	float MinusValue2=(Height>172)?(Height-172):(172-Height);//與172公分的差距
	for(i=0;i<Weight-25;i++){
		if(Height>172)
			Goal=Goal+WeightAdd[i]-MinusValue2*0.1f;
		else
			Goal=Goal+WeightAdd[i]+MinusValue2*0.1f;
	}

	
	for(i=Height-60;i<169;i++){
		if(Weight>55)
			Goal=Goal+HeightAdd[i]+0.7f*MinusValue;
		else
			Goal=Goal+HeightAdd[i]-0.75f*MinusValue;
	}

	for(i=0;i<birth-1930;i++){//歲數加成
		Goal=Goal+(float)AgeAdd[i];
	}

	Goal=Goal*95.0f/100.0f*Coeffi;//取95%
	int [] _goal=new int[6];
	float tmpGoal = Goal*0.5f;
	_goal[0] = (int)tmpGoal;
	tmpGoal = 2*tmpGoal/70;
	_goal[1] = (int)tmpGoal;
	_goal[2] = (int)Goal;
	tmpGoal = 3*Goal/100;
	_goal[3] = (int)tmpGoal; 
	tmpGoal = Goal*1.5f;
	_goal[4] = (int)tmpGoal;
	tmpGoal = 4*tmpGoal/150;
	_goal[5] = (int)tmpGoal; 
	
	// setGoal gets the three levels first (indices 0,2,4) and then their second values (1,3,5);
	// only _goal[3] is returned.
	IdeaWakerApplication.myGoalData.setGoal(_goal[0],_goal[2],_goal[4],_goal[1],_goal[3],_goal[5]);
	return _goal[3];
}

public static AfProfileInfo getProfileInfo_ToHash_Create(String _aid)
{
	AfProfileInfo _u;
	// _aid must be non-null because equals is called on it; the current user's profile is returned
	// directly and never enters the cache.
	if(_aid.equals(BaseActivity.myUserInfo.afId))
		_u = BaseActivity.myUserInfo;
	else{
		_u = hashTab_UserInfo.get(_aid);
		// On a miss, a blank profile with only afId set is cached, so later calls with the same id
		// return that same object.
		if(_u==null){
			_u = new AfProfileInfo();
			_u.afId = _aid;
			hashTab_UserInfo.put(_aid,_u);
		}
	}
	return _u;				
}
}
