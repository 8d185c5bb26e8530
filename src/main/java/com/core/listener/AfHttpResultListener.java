/*
 * code is the server's value, -6 after a re-login attempt, or 4096; http_code is 200 or 0.
 */
package com.core.listener;

// 请求结果回调：在 UI 线程上、请求调用返回之后调用一次
public interface AfHttpResultListener {
	void AfOnResult(int httpHandle, int flag, int code, int http_code, Object result, Object user_data);
}
