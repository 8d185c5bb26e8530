/*
 * Holds one activity record, filled either from an AfData.AfActivityData or from a stream, and
 * saves or loads it in a fixed binary layout. save and load walk the same order: a status byte,
 * the isLiked boolean, then twenty-four strings in modified UTF-8. Any change to the field list
 * must be made in both methods, or records written earlier read back shifted.
 */
package util;

import com.core.AfData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BlogStatus {
	/**
	 * status and isLiked are not set by the AfActivityData constructor; they stay 0 and false
	 * until assigned or loaded.
	 */
	public byte status;
	public boolean isLiked;
	public String action_id;//活动id
	public String sponsor_id;//发起人的afid
	public String sponser_type;
	public String action_status;
	public String action_type;//活动类别
	public String action_limit;
	public String longitude;//活动发布坐标位置经度
	public String latitude;//活动发布坐标位置纬度
	public String title;
	public String publish_time;//活动发布时间
	public String start_time;//活动开始时间
	public String end_time;//活动结束时间
	public String country;
	public String province;
	public String city;
	public String gather_site;//集合地点
	public String start_site;//起点
	public String end_site;//终点
	public String action_img;
	public String action_rule;
	public String action_credit;
	public String action_coin;
	public String join_total;
	public String like_total;
	public BlogStatus(){
		
	}
	/**
	 * Copies every string by reference from the source; _data must not be null.
	 */
	public BlogStatus(AfData.AfActivityData _data){
		action_id = _data.action_id;
		sponsor_id = _data.sponsor_id;
		sponser_type = _data.sponser_type;
		action_status = _data.action_status;
		action_type = _data.action_type;
		action_limit = _data.action_limit;
		longitude = _data.longitude;
		latitude = _data.latitude;
		title = _data.title;
		publish_time = _data.publish_time;
		start_time  = _data.start_time;
		end_time = _data.end_time;
		country = _data.country;
		province  = _data.province;
		city = _data.city;
		gather_site = _data.gather_site;
		start_site = _data.start_site;
		end_site = _data.end_site;
		action_img = _data.action_img;
		action_rule = _data.action_rule;
		action_credit = _data.action_credit;
		action_coin = _data.action_coin;
		join_total = _data.join_total;
		like_total = _data.like_total;
	
	}
	/**
	 * writeUTF throws NullPointerException on a null field. It throws UTFDataFormatException, an
	 * IOException, when a string encodes to more than 65535 bytes, and that is logged and rethrown
	 * here. Fields written before the failure stay in the stream.
	 */
	public void save(DataOutputStream dos) throws IOException{
		try {
			dos.writeByte(status);
			dos.writeBoolean(isLiked);
			dos.writeUTF(action_id);
			dos.writeUTF(sponsor_id);
			dos.writeUTF(sponser_type);
			dos.writeUTF(action_status);
			dos.writeUTF(action_type);
			dos.writeUTF(action_limit);
			dos.writeUTF(longitude);
			dos.writeUTF(latitude);
			dos.writeUTF(title);
			dos.writeUTF(publish_time);
			dos.writeUTF(start_time);
			dos.writeUTF(end_time);
			dos.writeUTF(country);
			dos.writeUTF(province);
			dos.writeUTF(city);
			dos.writeUTF(gather_site);
			dos.writeUTF(start_site);
			dos.writeUTF(end_site);
			dos.writeUTF(action_img);
			dos.writeUTF(action_rule);
			dos.writeUTF(action_credit);
			dos.writeUTF(action_coin);
			dos.writeUTF(join_total);
			dos.writeUTF(like_total);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	
	}
	/**
	 * Reads in exactly the order save wrote. A truncated stream throws EOFException, which is
	 * logged and rethrown, and fields read before it keep their new values.
	 */
	public void load(DataInputStream dis) throws IOException{
		try {
			status = dis.readByte();
			isLiked = dis.readBoolean();
			action_id = dis.readUTF();
			sponsor_id = dis.readUTF();
			sponser_type = dis.readUTF();
			action_status = dis.readUTF();
			action_type = dis.readUTF();
			action_limit = dis.readUTF();
			longitude = dis.readUTF();
			latitude = dis.readUTF();
			title = dis.readUTF();
			publish_time = dis.readUTF();
			start_time = dis.readUTF();
			end_time = dis.readUTF();
			country = dis.readUTF();
			province = dis.readUTF();
			city = dis.readUTF();
			gather_site = dis.readUTF();
			start_site = dis.readUTF();
			end_site = dis.readUTF();
			action_img = dis.readUTF();
			action_rule = dis.readUTF();
			action_credit = dis.readUTF();
			action_coin = dis.readUTF();
			join_total = dis.readUTF();
			like_total = dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
