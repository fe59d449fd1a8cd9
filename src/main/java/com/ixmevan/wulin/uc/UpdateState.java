package com.ixmevan.wulin.uc;

/**
 * Marks which step of the update the code is in, from no update through fetching version data,
 * patch files and the APK.
 */
enum UpdateState {
	UpdateNone,
	DownloadSimpleVer,				//下载精简版本文件
	DownloadFullVer,				//下载全部的文件
	DownloadApkVer,					//下载APK版本号
	DownloadUpdateFile,				//下载补丁文件
	DownloadApkFile					//下载APK文件
	
}
