/*
 * Read by AfCore.renew: type 2 logs in with afid, and any other type with third_account.
 */
package com.core;

// AfLoadAccount 记下的账号，会话失效时用它重新登录
public class AfLoginInfo {
	public String afid;
	public String password;
	public String cc;
	public String fdsn;
	public String gpsn;
	public String third_account;
	public int type;
}
