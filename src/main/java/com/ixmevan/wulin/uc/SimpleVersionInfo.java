/*
 * Version strings plus APK and version-file entries, created eagerly so none start null.
 */
package com.ixmevan.wulin.uc;

class SimpleVersionInfo
{
	String updateVersion;
	String apkVersionCode;
	String apkVersionName;
	ApkFileInfo apkFileInfo = new ApkFileInfo();
	VerFileInfo fullVerFileInfo = new VerFileInfo();
	VerFileInfo apkVerFileInfo = new VerFileInfo();
}
