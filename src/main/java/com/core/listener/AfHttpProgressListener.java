/*
 * AfCore calls it only once per successful request, with progress 100, just before the result.
 */
package com.core.listener;

// 上传进度回调，progress 为百分比 0..100
public interface AfHttpProgressListener {
	void AfOnProgress(int httpHandle, int flag, int progress, Object user_data);
}
