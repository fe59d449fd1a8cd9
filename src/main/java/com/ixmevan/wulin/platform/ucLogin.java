/*
 * Adapts the UC game SDK to ILkLogin as a singleton. init parses the app ids, seeds LkLoginHelper
 * with the native sign code and schedules SDK setup on the main thread. login runs the SDK login
 * on the UI thread and, on success, turns the session id into account info through a server call,
 * then reports to the stored listener. pay needs that account info and exit needs role info from
 * onGotRoleInfo, so the calls must come in the order init, login, onGotRoleInfo, then pay or exit.
 * login and pay both replace the shared m_activity.
 */
package com.ixmevan.wulin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.ixmevan.wulin.jni.JavaUseCpp;
import com.ixmevan.wulin.login.ILkLogin;
import com.ixmevan.wulin.login.ILkLoginListener;
import com.ixmevan.wulin.login.ILkPayListener;
import com.ixmevan.wulin.login.LkAccountInfo;
import com.ixmevan.wulin.login.LkAppInfo;
import com.ixmevan.wulin.login.LkErrorCode;
import com.ixmevan.wulin.login.LkLoginHelper;
import com.ixmevan.wulin.login.LkPayInfo;
import com.ixmevan.wulin.login.LkRoleInfo;
import com.ixmevan.wulin.platform.model.Game;
import com.ixmevan.wulin.platform.model.SidInfoResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ucLogin implements ILkLogin
{
	private Activity m_ctx = null;
	/**
	 * Activity used for SDK calls; init sets it to ctx, and login and pay replace it with the
	 * activity they are given.
	 */
	private Activity m_activity = null;
	private LkAccountInfo m_accountInfo = null;
	/**
	 * Set by onGotRoleInfo; while it is null, exit returns false and does nothing.
	 */
	private LkRoleInfo m_roleInfo = null;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ucLogin m_instance = null;
	
	private ILkLoginListener m_loginListener;
	private ILkPayListener m_payListener;
	
	/**
	 * Parsed from LkAppInfo strings in init; reused for payment and for the session lookup
	 * request.
	 */
	private int m_gameid;
	private int m_cpid;
	private int m_serverId;
	
	protected ucLogin()
	{}
	
	public static ucLogin getInstance()
	{
		if (m_instance == null) {
			m_instance = new ucLogin();
		}
		return m_instance;
	}
	
	public void init(Activity ctx, LkAppInfo appInfo) 
	{
		m_ctx = ctx;
		m_activity = m_ctx;
		// Integer.valueOf throws NumberFormatException on a non-numeric id, which ends init before
		// the SDK is set up.
		m_gameid = Integer.valueOf(appInfo.appId);
		m_cpid = Integer.valueOf(appInfo.cpId);
		m_serverId = Integer.valueOf(appInfo.serverId);
		LkLoginHelper.getInstance().init(JavaUseCpp.getSignCode());
		
		final GameParamInfo gp  = new GameParamInfo();
        final boolean isDebugMode = false;
      
        gp.setFeatureSwitch(new FeatureSwitch(true, false ));// 设置SDK功能开关
        gp.setGameId(m_gameid);
        gp.setCpId(m_cpid);
        gp.setServerId(m_serverId);
		
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
		UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
		
		// SDK initialization is posted to the main looper, so it runs after init returns; the
		// float button is created only when the init callback reports status 0.
		Handler handler =  new Handler(Looper.getMainLooper()); 
		handler.post(new Runnable() { 
		  @Override 
		    public void run() { 
			  try { 
				  UCGameSDK.defaultSDK().initSDK(
						  ucLogin.this.m_ctx, UCLogLevel.DEBUG, isDebugMode,gp,new UCCallbackListener<String>() {
					  	@Override 
					  	public void callback(int statuscode, String msg) {
					  		switch (statuscode) { 
					  		case 0: 
					  			createFloatBtn();
					  			break;
					  		} 
					  	} 
					  }); 
		  		} catch (UCCallbackListenerNullException e) { 
		  			e.printStackTrace(); 
		  		} 
		    } 
		}); 		
	}
	
	public void login(final Activity instance,  final ILkLoginListener loginListener)
	{
		// The listener is kept in a field, so a later login replaces the listener that callbacks
		// report to.
		m_loginListener = loginListener;
		m_activity = instance;
		instance.runOnUiThread(new Runnable(){  
			@Override  
			public void run() {
				try {
					UCGameSDK.defaultSDK().login(m_activity, new UCCallbackListener<String>(){  
						@Override  
						public void callback(int statuscode, String data){
							// Status 0 triggers a server lookup of the session id; any other
							// status, or a null lookup result, reports LK_ERROR_LOGIN_FAILURE with
							// null account info.
							switch (statuscode) { 
					  		case 0: 
					  			String sid = UCGameSDK.defaultSDK().getSid();
					  			LkAccountInfo account_info = getAccountInfoBySessionId(sid);
					  			// This is stored even when null; pay then throws on
					  			// m_accountInfo.uid, logs the exception and never calls its
					  			// listener.
					  			m_accountInfo = account_info;
					  			if (account_info != null) {
					  				m_loginListener.loginState(LkErrorCode.LK_ERROR_SUCCESS, account_info);
					  				showFloatBtn();
					  			}else{
					  				m_loginListener.loginState(LkErrorCode.LK_ERROR_LOGIN_FAILURE, null);
					  			}
					  			break; 
					  		default: 
					  			m_loginListener.loginState(LkErrorCode.LK_ERROR_LOGIN_FAILURE, null);
					  			break;
					  		} 
						}	
					});  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}  
		});
	}
	
	public void pay(final Activity instance, final LkPayInfo payInfo, final ILkPayListener payListener) 
	{
		m_payListener = payListener;
		m_activity = instance;
		try {
			// Integer division: money 1000 gives 1000/10 = 100, and 15 gives 1.
			int money = payInfo.money / 10;
			// Joins orderId, serverNo and uid with commas, so order "A1", server 3 and uid 42 give
			// "A1,3,42"; m_accountInfo must come from a successful login.
			String extInfo = payInfo.orderId + "," + payInfo.serverNo + "," + m_accountInfo.uid;
			PaymentInfo pInfo = new PaymentInfo();
			pInfo.setAllowContinuousPay(false);
			pInfo.setCustomInfo(extInfo);
			pInfo.setServerId(m_serverId);
			pInfo.setAmount(money);
			try {
				UCGameSDK.defaultSDK().pay(m_activity.getApplicationContext(), pInfo, new UCCallbackListener<OrderInfo>() {

					@Override
					public void callback(int code, OrderInfo msg) {
						// Code 0 reports success and any other code reports LK_ERROR_PAY_FAILURE;
						// an exception before the SDK call leaves the listener uncalled.
						switch (code) {
						case 0:
							msg.getOrderId(); // 查看订单
							m_payListener.payState(LkErrorCode.LK_ERROR_SUCCESS);
							break;
						default:
							m_payListener.payState(LkErrorCode.LK_ERROR_PAY_FAILURE);
							break;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pause() 
	{}
	
	public void resume() 
	{}
	
	public void destory() 
	{
		UCGameSDK.defaultSDK().destoryFloatButton(m_activity);
	}
	
	public boolean exit() 
	{
		// Until role info arrives, returning false leaves exit handling to the caller.
		if (m_roleInfo == null)
			return false;
		
		UCGameSDK.defaultSDK().exitSDK(m_activity, new UCCallbackListener<String>() {
			@Override
			public void callback(int statuscode, String data) {
				// Only status -702 reaches the native exitGame; -703 and every other code do
				// nothing.
				if (-703 == statuscode){
				} else if (-702 == statuscode) {
					JavaUseCpp.exitGame();
				}
			}
		});
	    // true means the SDK exit flow was started, not that the game has exited.
	    return true;
		
	}

	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{}
	
	public void showFloatBtn(){
		m_activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					// Called only after a successful login, whereas the button itself is created
					// after SDK init.
					UCGameSDK.defaultSDK().showFloatButton(m_activity, 100, 80, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void createFloatBtn(){
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Both exceptions are printed and otherwise ignored.
					UCGameSDK.defaultSDK().createFloatButton(m_activity,new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							System.out.print("Received float menu operation: code=" + code + ", msg=" + msg);
						}
					});
				} catch (UCCallbackListenerNullException e) {
					System.out.print("createFloatButton UCCallbackListenerNullException");
					
				} catch (UCFloatButtonCreateException e) {
					System.out.print("UCFloatButtonCreateException");
				}
						
			}

		});
	}
	
	/**
	 * Runs synchronously. It builds a JSON request for service ucid.user.sidInfo, posts it, and
	 * maps the returned ucid to an internal uid through LkLoginHelper. It returns null when
	 * decoding throws, the response is null or the uid is 0.
	 */
	protected LkAccountInfo getAccountInfoBySessionId(String sid)
	{
		int cpId = m_cpid;
		int gameId = m_gameid;
		int serverId = m_serverId;
		String apiKey = JavaUseCpp.getSDKApiKey();
		
		String serverUrl = "http://sdk.g.uc.cn/ss/";
		
		Map<String, Object> params = new HashMap<String,Object>();
		// The current time in milliseconds serves as the request id.
		params.put("id",System.currentTimeMillis());
		params.put("service", "ucid.user.sidInfo");
		
		Game game = new Game();
		game.setCpId(cpId);
		game.setGameId(gameId);
		game.setServerId(serverId);
		
		params.put("game",game);
		
		Map<String,String> data = new HashMap<String,String>();
		data.put("sid", sid);
		params.put("data",data);
		
		params.put("encrypt", "md5");
		// Concatenates cpId, "sid=", sid and apiKey before MD5 hashing; cpId 20087, sid "abc" and
		// key "k" give "20087sid=abck".
		String signSource=new StringBuilder().append(cpId).append("sid=").append(sid).append(apiKey).toString();
		
		String sign=Util.getMD5Str(signSource);
		params.put("sign", sign);
		
		String body = null;
		try {
			// If encoding fails, body stays null and is still posted.
			body = Util.encodeJson(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String result = Util.doPost(serverUrl,body);
		
		LkAccountInfo info = null;
		SidInfoResponse rsp;
		try {
			rsp = (SidInfoResponse)Util.decodeJson(result, SidInfoResponse.class);
			if(rsp == null) return  null;
		} catch (Exception e1) {
			return info;
		}
		
		info = new LkAccountInfo();
		info.sessionId = sid;
		// The ucid becomes sdkOpenId, which, together with the SDK id and the selected server
		// number, yields the internal uid.
		info.sdkOpenId = String.valueOf(rsp.getData().getUcid());
		info.nickName = rsp.getData().getNickName();
		
		String sdkId = LkLoginHelper.getSdkId(m_activity);
		String serverNo = String.valueOf(JavaUseCpp.getSelectServerID());
		info.uid = LkLoginHelper.getInstance().getLkOpenId(sdkId, serverNo, info.sdkOpenId);
		if(info.uid == 0)
		{
			info = null;
		}
		
		return info;
	}
	@Override
	public void onGotRoleInfo(LkRoleInfo roleInfo)
	{
		// Stored before the JSON is built, so exit is enabled even when the submission fails.
		m_roleInfo = roleInfo;
		JSONObject jsonExData;
		try
		{
			jsonExData = new JSONObject();
			jsonExData.put("roleId", roleInfo.roleId);
			jsonExData.put("roleName", roleInfo.roleName );
			jsonExData.put("roleLevel", roleInfo.roleLevel);
			// Integer.valueOf throws on a non-numeric zoneId, and the empty catch then skips
			// submitExtendData without any output.
			jsonExData.put("zoneId", Integer.valueOf(roleInfo.zoneId));
			jsonExData.put("zoneName", roleInfo.zoneName);
			
			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);  
			System.out.print("submitExtendData");    
		}
		catch(Exception e)
		{
			
		}
	}
 
}
