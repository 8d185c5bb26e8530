/*
 * AfCore.request reads the static context set by the AfCore constructor, so an AfCore must exist
 * first. Otherwise the exception is caught and -1 is delivered.
 */
package com.core;

/**
 * 取服务器时间：构造时在后台线程上 GET 服务器的 /api/time，把 epoch 毫秒交给监听者，失败时交 -1。
 * 回调在该后台线程上。
 */
public class AfTimeNtp {
	public interface Ntp_TimeListener {
		void AfTime(long timeData);
	}

	public AfTimeNtp(final Ntp_TimeListener listener) {
		Thread t = new Thread(() -> {
			long time = -1;
			try {
				time = AfCore.request("/api/time", null, null).getLong("time");
			} catch (Exception e) {
				e.printStackTrace();
			}
			listener.AfTime(time);
		});
		t.setDaemon(true);
		t.start();
	}
}
