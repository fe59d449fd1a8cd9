/*
 * Stand-in for UC's sign-in server (the session check "ucid.user.sidInfo"), reached through the
 * JVM's http.proxyHost/http.proxyPort. It checks the request's service and its sign (MD5 of cpId +
 * "sid=" + sid + apiKey, the apiKey that the core stand-in gives) and answers state code 1 with the
 * ucid and nickName of a session of its table (stubs/uc/sessions.properties: sid=ucid,nickName),
 * otherwise an error state with no data.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class UcSignInServer extends StubServer {
	public static final String API_KEY = "game-uc-apikey";
	private final Properties sessions = new Properties();

	public UcSignInServer(File sessionTable) throws IOException {
		try (Reader reader = new FileReader(sessionTable)) {
			sessions.load(reader);
		}
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
		String sid = request.getAsJsonObject("data").get("sid").getAsString();
		String cpId = request.getAsJsonObject("game").get("cpId").getAsString();
		String sign = md5(cpId + "sid=" + sid + API_KEY);

		JsonObject answer = new JsonObject();
		answer.add("id", request.get("id"));
		JsonObject state = new JsonObject();
		String session = sessions.getProperty(sid);
		if (!"ucid.user.sidInfo".equals(request.get("service").getAsString())) {
			state.addProperty("code", 10);
			state.addProperty("msg", "unknown service");
		} else if (!sign.equals(request.get("sign").getAsString())) {
			state.addProperty("code", 11);
			state.addProperty("msg", "bad sign");
		} else if (session == null) {
			state.addProperty("code", 99);
			state.addProperty("msg", "unknown session");
		} else {
			state.addProperty("code", 1);
			state.addProperty("msg", "ok");
			String[] account = session.split(",", 2);
			JsonObject data = new JsonObject();
			data.addProperty("ucid", Long.parseLong(account[0]));
			data.addProperty("nickName", account[1]);
			answer.add("data", data);
		}
		answer.add("state", state);
		reply(exchange, 200, answer.toString());
	}
}
