/*
 * AfHttpRegister sends only cc, phone_or_email, password, sms_code, name, sex (as an int), birth
 * and city from these fields.
 */
package com.core.param;

// 注册参数
public class AfRegInfoParam {
	public String cc;
	public String imei;
	public String imsi;
	public String region;
	public String birth;
	public String name;
	public String country;
	public String city;
	public String password;
	public String user_ip;
	public String voip;
	public String phone_or_email;
	public String sms_code;
	public byte sex;
}
