/*
 * Account data that ucLogin builds after login; a uid of 0 makes ucLogin discard the object.
 */
package com.ixmevan.wulin.login;

public class LkAccountInfo 
{
	public long uid;
	public String sessionId;
	public String nickName;
	public String sdkOpenId;
	
	public LkAccountInfo()
	{
		uid = 0;
		sessionId = "";
		nickName = "";
		sdkOpenId = "";
	}
}
