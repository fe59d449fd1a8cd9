/*
 * Application ids given to ucLogin.init, which parses appId, cpId and serverId as integers; every
 * field defaults to an empty string.
 */
package com.ixmevan.wulin.login;

public class LkAppInfo {
	public String appId;
	public String appKey;
	public String serverId;
	public String cpId;
	public String notifyUrl;
	
	public LkAppInfo() 
	{
		appId = "";
		appKey = "";
		serverId = "";
		cpId = "";
		notifyUrl = "";
	}
}
