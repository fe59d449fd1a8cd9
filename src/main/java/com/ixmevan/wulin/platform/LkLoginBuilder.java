/*
 * Chooses the login provider and supplies fixed application ids.
 */
package com.ixmevan.wulin.platform;

import com.ixmevan.wulin.login.ILkLogin;
import com.ixmevan.wulin.login.LkAppInfo;

public class LkLoginBuilder 
{
	/**
	 * loginType is ignored; this always returns the ucLogin singleton.
	 */
	public static ILkLogin build(final int loginType)
	{
		return  ucLogin.getInstance();
	}
	
	public static LkAppInfo getAppInfo()
	{
		// appKey and notifyUrl keep their empty defaults.
		LkAppInfo appInfo = new LkAppInfo();
		appInfo.appId = "550123";
		appInfo.cpId = "20087";
		appInfo.serverId = "0";
		return appInfo;
	}
}
