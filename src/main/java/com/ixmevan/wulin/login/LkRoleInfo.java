/*
 * Role data for ucLogin.onGotRoleInfo; zoneId must parse as an integer there, or nothing is
 * submitted.
 */
package com.ixmevan.wulin.login;

public class LkRoleInfo {
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String zoneId;
	public String zoneName;
	
	public LkRoleInfo()
	{
		roleId = "";
		roleName = "";
		roleLevel = "";
		zoneId = "";
		zoneName = "";
	}
}
