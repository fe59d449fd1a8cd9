/*
 * Stand-in for UC's game SDK (cn.uc.gamesdk), a sign-in and payment service that is not
 * rebuilt here: only the members that the game calls. Each call is reported through
 * android.util.Log under the tag "UCGameSDK". Login answers the session id that the system
 * property "ucsdk.sid" names (a failure code when none is set); payment answers unpaid unless a
 * test's own call to setPaid says otherwise; exit answers -702 (the player chose to leave).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class UCGameSDK {
	public static final String TAG = "UCGameSDK";
	public static final int SUCCESS = 0;
	public static final int LOGIN_FAIL = -10;
	public static final int PAY_FAIL = -500;
	public static final int EXIT_LEAVE = -702;

	private static final UCGameSDK sdk = new UCGameSDK();
	private String sid;
	private boolean paid = false;
	private int orderCount = 0;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	/** For tests only: whether the next payments succeed. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setOrientation(UCOrientation orientation) {
		Log.i(TAG, "setOrientation " + orientation);
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		Log.i(TAG, "setLoginUISwitch " + faceType);
	}

	public void initSDK(Context ctx, UCLogLevel level, boolean debugMode, GameParamInfo gameParams,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "initSDK " + gameParams);
		listener.callback(SUCCESS, "init success");
	}

	public void login(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		sid = System.getProperty("ucsdk.sid");
		Log.i(TAG, "login sid=" + sid);
		if (sid == null || sid.length() == 0) {
			listener.callback(LOGIN_FAIL, "no account");
		} else {
			listener.callback(SUCCESS, sid);
		}
	}

	public String getSid() {
		return sid;
	}

	public void pay(Context ctx, PaymentInfo payment, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		Log.i(TAG, "pay " + payment + " paid=" + paid);
		if (paid) {
			listener.callback(SUCCESS, new OrderInfo("order" + (++orderCount)));
		} else {
			listener.callback(PAY_FAIL, null);
		}
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		Log.i(TAG, "exitSDK");
		listener.callback(EXIT_LEAVE, "exit");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		Log.i(TAG, "createFloatButton");
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible)
			throws UCCallbackListenerNullException {
		Log.i(TAG, "showFloatButton " + x + "," + y + " " + visible);
	}

	public void destoryFloatButton(Activity activity) {
		Log.i(TAG, "destoryFloatButton");
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("listener is null");
		}
	}
}
