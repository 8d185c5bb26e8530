/*
 * Holds a user's per-day records in a Vector and can pad it so consecutive entries fall one day
 * apart. resetVector walks the list in order, compares each day's 01:00 UTC time with the last day
 * it kept, and inserts missing days in place.
 */
package util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import mainscreen.IdeaWalk_Log;

public class UserInfo {
		
		
		private Vector<DayData> vecDayData;
		private final int time24Hour = 1000*60*60*24;
		
		public UserInfo(){
			vecDayData = new Vector<DayData>();
		}
		public void addOneDayData(DayData _data)
		{
			vecDayData.add(_data);
		}
		public Vector<DayData> getVecDayData ()
		{
			return vecDayData;
		}

		// Fills gaps between consecutive days with empty DayData entries.
		public void resetVector() {
			// UTC has no clock changes, so each day is exactly time24Hour long.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long	preDayTime=0;
			int _count=0;
			int i=0;
			try{
				for(;i<vecDayData.size();i++)
				{
					DayData _day = vecDayData.get(i);
					c.set(_day.getYearAdd2000(),_day.mm-1,_day.dd,1,0,0);
					// preDayTime>0 skips the first day. Example: Jan 1 then Jan 4 inserts Jan 2,
					// which is exactly 24h later and kept, then inserts Jan 3, leaving Jan 1..4.
					if(preDayTime>0 && c.getTimeInMillis()-preDayTime>time24Hour)
					{
						Calendar _addc = Calendar.getInstance(TimeZone.getTimeZone("UTC")); 
						_addc.setTimeInMillis(preDayTime+time24Hour);
						DayData _addDay = new DayData(_addc.get(Calendar.YEAR),
								_addc.get(Calendar.MONTH)+1,_addc.get(Calendar.DAY_OF_MONTH));
						if(i<0 || i>= vecDayData.size())
						{
							IdeaWalk_Log.println("error   i="+i+" size="+vecDayData.size());
							return;
						}
						vecDayData.insertElementAt(_addDay,i);
						// Stepping back makes the inserted day the current one, so it becomes
						// preDayTime before the later day is checked again.
						i--; //need to do again.
						_count++;
						if(_count>100)
						{
							_count =0;
							i++;
						}
					}
					else
					{
						preDayTime =c.getTimeInMillis();
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				IdeaWalk_Log.println("UserInfo resetVector="+ex.toString());
			}
		}
}
