/*
 * Receives one LkErrorCode value for each payment attempt.
 */
package com.ixmevan.wulin.login;

public interface ILkPayListener 
{
	void payState(int payState);
}
