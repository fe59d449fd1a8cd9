/*
 * Stand-in for the game's account server: gives each platform account on each server one game
 * uid (the same one at its next login) when the request is signed with the sign code (MD5 of
 * sdkId + serverNo + sdkOpenId + sign code), and refuses a bad sign.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AccountServer extends StubServer {
	/** The sign code that the core stand-in gives. */
	public static final String SIGN_CODE = "game-sign-code";
	private final String signCode;
	private final Map<String, Long> uids = new HashMap<>();

	public AccountServer(String signCode) {
		this.signCode = signCode;
	}

	@Override
	protected synchronized void serve(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
		String sdkId = request.get("sdkId").getAsString();
		String serverNo = request.get("serverNo").getAsString();
		String sdkOpenId = request.get("sdkOpenId").getAsString();
		if (!md5(sdkId + serverNo + sdkOpenId + signCode).equals(request.get("sign").getAsString())) {
			reply(exchange, 403, "bad sign");
			return;
		}
		String account = sdkId + "|" + serverNo + "|" + sdkOpenId;
		Long uid = uids.get(account);
		if (uid == null) {
			uid = 10000001L + uids.size();
			uids.put(account, uid);
		}
		reply(exchange, 200, String.valueOf(uid));
	}
}
