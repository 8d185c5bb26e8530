/*
 * Holds the nested parts of a server reply that AfCore.friend fills: devInfo in place, devVer only
 * when sent, and planList by appending.
 */
package com.core;

import java.util.ArrayList;

// 设备列表、固件版本和计划；AfProfileInfo 继承它
public class AfFriendInfo {
	public AfDeviceInfo devInfo = new AfDeviceInfo();
	/**
	 * null until a reply contains devVer.
	 */
	public AfDeviceVer devVer;
	public ArrayList<AfPlanInfo> planList = new ArrayList<AfPlanInfo>();

	// 7 个设备槽：MAC 和 SN
	public static class AfDeviceInfo {
		public String bt1, bt2, bt3, bt4, bt5, bt6, bt7;
		public String bt1sn, bt2sn, bt3sn, bt4sn, bt5sn, bt6sn, bt7sn;
		public String extbt;
		public int num;
	}

	// 新固件 A/B 文件的地址和校验值（十六进制）
	public static class AfDeviceVer {
		public String a_url, b_url, a_crc, b_crc, a_checksum, b_checksum;
	}

	public static class AfPlanInfo {
		public String plan_id;
		public String plan_time;
		public String plan_status;
	}
}
