/*
 * Shared extra keys that let the sending and receiving activities agree; the value type differs by
 * key.
 */
package com.renmero.constant;

/**
 * Intent extra 的键名
 */
public class JsonConstant {
	/** 界面来源/动作，多数路线为 int，手机注册路线为 String */
	public static final String KEY_ACTION = "action";
	public static final String KEY_AFID = "afid";
	public static final String KEY_PASS = "pass";
	public static final String KEY_SEX = "sex";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_AVATAR_URL = "avatar_url";
}
