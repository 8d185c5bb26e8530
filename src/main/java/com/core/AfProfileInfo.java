/*
 * Filled by reflection from reply keys of the same names; the birth helpers parse the yyyy-MM-dd
 * string again on every call.
 */
package com.core;

// 用户资料；password、attr1/attr2、isChange/isPhoneChange 只在手机上使用
public class AfProfileInfo extends AfFriendInfo {
	public String afId;
	public String name;
	public byte sex; // 0 男，1 女
	public String birth; // yyyy-MM-dd
	public int weight;
	public int height;
	public String city;
	public String email;
	public String password;
	public String fdsn;
	public String gpsn;
	public int avg_steps; // 每日目标步数
	public String head; // 头像序号，没有头像为空
	public String attr1;
	public String attr2; // AfHttpUpdateInfo_psw 的新密码
	public boolean isChange;
	public boolean isPhoneChange;
	public boolean is_bind_email;
	public boolean is_bind_wechat;
	public boolean is_bind_sina;
	public boolean is_bind_qq;

	/**
	 * Never returns null.
	 */
	public String getSerialFromHead() {
		return head == null ? "" : head;
	}

	public int getYear() {
		return birthPart(0, 1985);
	}

	public int getMonth() {
		return birthPart(1, 1);
	}

	public int getDay() {
		return birthPart(2, 1);
	}

	// 生日缺失或格式不对时用 1985-1-1
	private int birthPart(int i, int def) {
		// "1990-07-15" gives year 1990, month 7 and day 15. "1990" gives month 1 because index 1
		// is out of range. A null birth throws inside the try and also falls back to the default.
		try {
			return Integer.parseInt(birth.split("-")[i]);
		} catch (Exception e) {
			return def;
		}
	}
}
