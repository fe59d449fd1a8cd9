/*
 * Result codes: 1 is success, 0 is unknown, and negative values mark login or pay failure.
 */
package com.ixmevan.wulin.login;

public class LkErrorCode 
{
	public static final int LK_ERROR_UNKNOWN = 0;
	public static final int LK_ERROR_SUCCESS = 1;
	
	public static final int LK_ERROR_LOGIN_FAILURE = -1;
	public static final int LK_ERROR_PAY_FAILURE = -101;
}
