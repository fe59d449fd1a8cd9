/*
 * Contract for a login and payment provider; LkLoginBuilder returns ucLogin as its implementation,
 * which needs init before login and pay.
 */
package com.ixmevan.wulin.login;

import android.app.Activity;
import android.content.Intent;

public interface ILkLogin 
{
	// 初始化
	void init(Activity ctx, LkAppInfo appInfo);
	//	登陆
	void login(Activity instance,  ILkLoginListener loginListener);
	//	暂停
	void pause();
	//	恢复
	void resume();
	//	销毁
	void destory();
	//	支付
	void pay(Activity ctx, LkPayInfo payment, ILkPayListener paymentListener);
	//	退出
	boolean exit();
	//	获取角色信息
	void onGotRoleInfo(LkRoleInfo roleInfo);
	//	返回结果
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
