/*
 * Keeps in-memory lists of sport statistics, activities, per-gender grades and activity members,
 * with every value stored as a string. Each list has a clear method and an add method. The add
 * method packs its arguments into a new inner-class object and appends it without checking for
 * existing entries, so adding the same data twice gives duplicates unless the list is cleared
 * first. The grade methods pick the male list when mType is 0 and the female list for any other
 * value. Activity records can also be written to a data stream and read back from it, field by
 * field, in one fixed order.
 */
package com.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.FileUtils;

public class AfData {
  /**
   * Each list starts empty and is filled only by its matching add method. Callers can also read or
   * change the lists directly, because the fields are public.
   */
  public  ArrayList<AfStatisticData>  sport_List            =new ArrayList<AfStatisticData>();
  public  ArrayList<AfActivityData>  activity_List                =new ArrayList<AfActivityData>();
  public  ArrayList<AfActivityGradeInfo>  male_GradeList                = new ArrayList<AfActivityGradeInfo>();
  public  ArrayList<AfActivityGradeInfo>  female_GradeList                =new ArrayList<AfActivityGradeInfo>();
  public  ArrayList<AfActivityMembers>  activity_Members                =new ArrayList<AfActivityMembers>();


    /**
     * Empties the member list so that the add_ActivityMembers calls that follow rebuild it from
     * nothing.
     */
    public void clear_ActivityMembers() {
      activity_Members.clear();
   }

   /**
    * Appends one member record. Calling this twice with the same aaid gives two entries, because
    * nothing looks for an existing one.
    */
   public void add_ActivityMembers(
      String aaid,
      boolean signed
      ) {
      AfActivityMembers sd = new AfActivityMembers();
      sd.aaid = aaid;
      sd.signed = signed;
      activity_Members.add(sd);
   }

   /**
    * Only mType 0 clears the male list. Every other value, for example 1 or -1, clears the female
    * list instead.
    */
   public void clear_ActivityGrade(int mType) {
      if (mType ==0) {
      male_GradeList.clear();
      } else {
      female_GradeList.clear();
      }
   }

      /**
       * Follows the same mType rule as clear_ActivityGrade. With ("a1", "B", 0) the record lands
       * in male_GradeList, and with ("a1", "B", 2) it lands in female_GradeList.
       */
      public void add_ActivityGrade(
      String aaid,
      String grade,
      int mType
      ) {
      AfActivityGradeInfo sd  = new AfActivityGradeInfo();
      sd.aaid = aaid;
      sd.grade = grade;
      if(mType==0) {
      male_GradeList.add(sd);
      } else {
      female_GradeList.add(sd);
      }
   }

   public void clear_StatisticData() {
      sport_List.clear();
   }

   /**
    * Copies the 25 strings one to one into a new AfStatisticData and appends it to sport_List. The
    * record's grade field is not among the arguments, so it stays null.
    */
   public void add_StatisticData(
      String servertime,

      String date,
      String walk_fuel,
      String walk_cals,
      String walk_steps,
      String jogging_fuel,
      String jogging_cals,
      String jogging_steps,
      String run_fuel,
      String run_cals,
      String run_steps,
      String stair_fuel,
      String stair_cals,
      String stair_steps,
      String climb_fuel,
      String climb_cals,
      String climb_steps,
      String bike_fuel,
      String bike_cals,
      String bike_steps,
      String swim_fuel,
      String swim_cals,
      String swim_steps,
      String btmac,
      String sn
      ) {
         AfStatisticData sd  = new AfStatisticData();

         sd.servertime=servertime;
         sd.date= date;
         sd.walk_fuel= walk_fuel;
         sd.walk_cals= walk_cals;
         sd.walk_steps= walk_steps;
         sd.jogging_fuel= jogging_fuel;
         sd.jogging_cals= jogging_cals;
         sd.jogging_steps= jogging_steps;
         sd.run_fuel= run_fuel;
         sd.run_cals= run_cals;
         sd.run_steps= run_steps;
         sd.stair_fuel= stair_fuel;
         sd.stair_cals= stair_cals;
         sd.stair_steps= stair_steps;
         sd.climb_fuel= climb_fuel;
         sd.climb_cals= climb_cals;
         sd.climb_steps= climb_steps;
         sd.bike_fuel= bike_fuel;
         sd.bike_cals= bike_cals;
         sd.bike_steps= bike_steps;
         sd.swim_fuel= swim_fuel;
         sd.swim_cals= swim_cals;
         sd.swim_steps= swim_steps;
         sd.btmac= btmac;
         sd.sn= sn;
         sport_List.add(sd);
         }

   public void clear_ActivityData() {
      activity_List.clear();
   }

   /**
    * Copies all 24 strings into a new AfActivityData and appends it to activity_List. status and
    * isLiked are not arguments, so they keep their defaults of 0 and false until a caller or load
    * sets them.
    */
   public void add_ActivityData(
         String action_id,
         String sponsor_id,
         String sponser_type,
         String action_status,
         String action_type,
         String action_limit,
         String longitude,
         String latitude,
         String title,
         String publish_time,
         String start_time,
         String end_time,
         String country,
         String province,
         String city,
         String gather_site,
         String start_site,
         String end_site,
         String action_img,
         String action_rule,
         String action_credit,
         String action_coin,
         String join_total,
         String like_total)
         {
               AfActivityData sd  = new AfActivityData();
               sd.action_id=action_id;
               sd.sponsor_id=sponsor_id;
               sd.sponser_type=sponser_type;
               sd.action_status=action_status;
               sd.action_type=action_type;
               sd.action_limit=action_limit;
               sd.longitude=longitude;
               sd.latitude=latitude;
               sd.title=title;
               sd.publish_time=publish_time;
               sd.start_time=start_time;
               sd.end_time=end_time;
               sd.country=country;
               sd.province=province;
               sd.city=city;
               sd.gather_site=gather_site;
               sd.start_site=start_site;
               sd.end_site=end_site;
               sd.action_img=action_img;
               sd.action_rule=action_rule;
               sd.action_credit=action_credit;
               sd.action_coin=action_coin;
               sd.join_total=join_total;
               sd.like_total=like_total;
               activity_List.add(sd);
            }

   /**
    * These records are non-static inner classes, so every instance belongs to an AfData object.
    * The add methods create them through this; code outside the class needs an AfData instance to
    * create one.
    */
   public class AfActivityGradeInfo {
         public String aaid;
         public String grade;
   }

   public class AfActivityMembers {
         public String aaid;
         public boolean signed;
   }

   /**
    * Each value is kept as text, so callers must parse it to use it as a number. grade is the only
    * field that add_StatisticData leaves unset.
    */
   public class AfStatisticData{
          public String servertime;
          public String date;
          public String walk_fuel;
          public String walk_cals;
          public String walk_steps;
          public String jogging_fuel;
          public String jogging_cals;
          public String jogging_steps;
          public String run_fuel;
          public String run_cals;
          public String run_steps;
          public String stair_fuel;
          public String stair_cals;
          public String stair_steps;
          public String climb_fuel;
          public String climb_cals;
          public String climb_steps;
          public String bike_fuel;
          public String bike_cals;
          public String bike_steps;
          public String swim_fuel;
          public String swim_cals;
          public String swim_steps;
          public String btmac;
          public String sn;
          public String grade;
   }

   /**
    * save and load must handle the fields in exactly the same order. The stream holds no field
    * names, so adding, removing or reordering one field shifts every field after it.
    */
   public class AfActivityData {
      public byte status;//活动状态
      public boolean isLiked;
      public String action_id;
      public String sponsor_id;
      public String sponser_type;
      public String action_status;
      public String action_type;
      public String action_limit;
      public String longitude;
      public String latitude;
      public String title;
      public String publish_time;
      public String start_time;
      public String end_time;
      public String country;
      public String province;
      public String city;
      public String gather_site;
      public String start_site;
      public String end_site;
      public String action_img;
      public String action_rule;
      public String action_credit;
      public String action_coin;
      public String join_total;
      public String like_total;

      /**
       * Writes status as one byte and isLiked as one boolean, then the 24 strings through
       * FileUtils.writeMyUtf. load reads the strings back with readUTF, so a record only
       * round-trips while writeMyUtf writes the format that readUTF expects.
       */
      public void save(DataOutputStream dos) throws IOException {
      try {
                dos.writeByte(status);
                dos.writeBoolean(isLiked);
         FileUtils.writeMyUtf(dos, action_id);
         FileUtils.writeMyUtf(dos, sponsor_id);
         FileUtils.writeMyUtf(dos, sponser_type);
         FileUtils.writeMyUtf(dos, action_status);
         FileUtils.writeMyUtf(dos, action_type);
         FileUtils.writeMyUtf(dos, action_limit);
         FileUtils.writeMyUtf(dos, longitude);
         FileUtils.writeMyUtf(dos, latitude);
         FileUtils.writeMyUtf(dos, title);
         FileUtils.writeMyUtf(dos, publish_time);
         FileUtils.writeMyUtf(dos, start_time);
         FileUtils.writeMyUtf(dos, end_time);
         FileUtils.writeMyUtf(dos, country);
         FileUtils.writeMyUtf(dos, province);
         FileUtils.writeMyUtf(dos, city);
         FileUtils.writeMyUtf(dos, gather_site);
         FileUtils.writeMyUtf(dos, start_site);
         FileUtils.writeMyUtf(dos, end_site);
         FileUtils.writeMyUtf(dos, action_img);
         FileUtils.writeMyUtf(dos, action_rule);
         FileUtils.writeMyUtf(dos, action_credit);
         FileUtils.writeMyUtf(dos, action_coin);
         FileUtils.writeMyUtf(dos, join_total);
         FileUtils.writeMyUtf(dos, like_total);
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      }
   }
         public void load(DataInputStream dis) throws IOException
         {
            try{
                     // Reads follow the order that save writes in. A stream written in any other
                     // order would put values into the wrong fields without any error.
                     status=dis.readByte();
                     isLiked=dis.readBoolean();
                          action_id =dis.readUTF();
                          sponsor_id =dis.readUTF();
                          sponser_type =dis.readUTF();
                          action_status =dis.readUTF();
                          action_type =dis.readUTF();
                          action_limit =dis.readUTF();
                          longitude =dis.readUTF();
                          latitude =dis.readUTF();
                          title =dis.readUTF();
                          publish_time =dis.readUTF();
                          start_time =dis.readUTF();
                          end_time =dis.readUTF();
                          country =dis.readUTF();
                          province =dis.readUTF();
                          city =dis.readUTF();
                          gather_site =dis.readUTF();
                          start_site =dis.readUTF();
                          end_site =dis.readUTF();
                          action_img =dis.readUTF();
                          action_rule =dis.readUTF();
                          action_credit =dis.readUTF();
                          action_coin =dis.readUTF();
                          join_total =dis.readUTF();
                          like_total =dis.readUTF();
               } catch (IOException e){
               e.printStackTrace();
               throw e;
               }
         }
      }
}
