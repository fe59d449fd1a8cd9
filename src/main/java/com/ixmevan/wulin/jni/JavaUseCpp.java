/*
 * Native methods bound through JNI; the library implementing them must be loaded before any call,
 * or the VM throws UnsatisfiedLinkError.
 */
package com.ixmevan.wulin.jni;

public class JavaUseCpp {
	public native static void relogin(); 
	public native static void exitGame();
	public native static void lkLoginRes(final String username, final String token, final String realName);
	public native static void lkFailRes();
	public native static void titleVideoFinish();
	public native static String getSignCode();
	public native static int getSelectServerID();
	public native static String getSDKApiKey();

}
