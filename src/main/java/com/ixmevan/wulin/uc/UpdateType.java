package com.ixmevan.wulin.uc;

/**
 * Result of comparing versions: nothing to do, replace some files, or install a new APK.
 */
enum UpdateType {

	Nothing,	//无需更新
	SomeFile,	//更新部分文件
	WholeApk	//直接更新APK

}
