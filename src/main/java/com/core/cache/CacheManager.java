/*
 * An eagerly created singleton holding one AfProfileInfo; AfCore.AfCoreSwitchAccount clears it by
 * setting null.
 */
package com.core.cache;

import com.core.AfProfileInfo;

// 当前登录用户资料的缓存
public class CacheManager {
	private static final CacheManager instance = new CacheManager();
	private AfProfileInfo myProfile;

	public static CacheManager getInstance() {
		return instance;
	}

	public void setMyProfile(AfProfileInfo profile) {
		myProfile = profile;
	}
}
