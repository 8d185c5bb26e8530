/*
 * Keeps a bare started service alive: start only sends the start intent, and the service itself
 * does no work.
 */
package com.renmero;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 首页初始化后启动的常驻服务。被系统回收后自动重启（START_STICKY），
 * 使进程在后台保持较高优先级，蓝牙连接和手机计步得以继续。
 */
public class AppStatusService extends Service {

	/**
	 * @param flag 首页是否已初始化（目前没有读取者）
	 */
	public static void start(Context ctx, boolean flag) {
		ctx.startService(new Intent(ctx, AppStatusService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only ever started.
		return null;
	}
}
