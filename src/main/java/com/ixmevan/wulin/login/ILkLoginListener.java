/*
 * Receives an LkErrorCode result with account info, which is null on failure.
 */
package com.ixmevan.wulin.login;

public interface ILkLoginListener 
{
	void loginState(int loginState, LkAccountInfo accoutInfo);
}
