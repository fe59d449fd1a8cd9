/*
 * Gets the game uid for a platform account by posting the account's sdk id, server number and
 * platform open id, with an MD5 sign, to the account server. The sign mixes in the code that init
 * stores, so init has to run before getLkOpenId. getChannelSetting reads the channel properties
 * resource again on each call and supplies both the sdk id and the server address. Any failure
 * along the way comes back as uid 0.
 */
package com.ixmevan.wulin.login;

import android.content.Context;

import com.ixmevan.wulin.platform.Util;
import com.ixmevan.wulin.uc.MainActivity;
import com.ixmevan.wulin.uc.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Asks the game's account server for the game uid of a platform account; the channel settings
 * (raw/cooperation) give this build's sdk id and the account server's address.
 */
public class LkLoginHelper {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static LkLoginHelper m_instance = null;
	private String m_signCode = "";

	public static LkLoginHelper getInstance() {
		if (m_instance == null) {
			m_instance = new LkLoginHelper();
		}
		return m_instance;
	}

	/**
	 * getLkOpenId signs with whatever code this call last stored.
	 */
	public void init(String signCode) {
		m_signCode = signCode;
	}

	public static String getSdkId(Context ctx) {
		return getChannelSetting(ctx, "sdkid");
	}

	// 向账号服务器取得游戏uid，失败时返回0
	public long getLkOpenId(String sdkId, String serverNo, String sdkOpenId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sdkId", sdkId);
		params.put("serverNo", serverNo);
		params.put("sdkOpenId", sdkOpenId);
		// The sign is the lowercase hex MD5 of sdkId, serverNo, sdkOpenId and the sign code joined
		// in exactly this order, so the server has to join them the same way.
		params.put("sign", Util.getMD5Str(sdkId + serverNo + sdkOpenId + m_signCode));

		String url = getChannelSetting(MainActivity.getInstance(), "accountUrl");
		String result = Util.doPost(url, Util.encodeJson(params));
		try {
			// If doPost fails it returns null, and null.trim() throws here as well, so a failed
			// post and a non-numeric reply both end in the catch and give 0.
			return Long.parseLong(result.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Loads the whole properties resource on each call; a key it lacks gives null.
	 */
	private static String getChannelSetting(Context ctx, String name) {
		InputStream is = ctx.getResources().openRawResource(R.raw.cooperation);
		Properties pro = new Properties();
		try {
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pro.getProperty(name);
	}
}
