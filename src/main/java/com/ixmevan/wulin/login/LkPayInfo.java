/*
 * Payment request read by ucLogin.pay, which divides money by 10 and joins orderId and serverNo
 * into the custom info.
 */
package com.ixmevan.wulin.login;

public class LkPayInfo 
{
	public String payDes;
	public String outTradeNo;
	public String orderId;
	public int serverNo;
	public int money;
	
	public LkPayInfo() 
	{
		orderId = "";
		serverNo = 0;
		payDes = "";
		outTradeNo = "";
		money = 0;
	}
}
