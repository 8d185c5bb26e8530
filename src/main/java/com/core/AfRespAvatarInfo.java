/*
 * The result object for AfHttpHeadUpload and AfHttpAvatarDownload, carrying the reply's serial.
 */
package com.core;

// 头像上传/下载的结果：头像序号
public class AfRespAvatarInfo {
	public String serial;
}
