/*
 * Holds the app's shared helpers: lowercase hex MD5 of a string's UTF-8 bytes, JSON through a
 * single shared Gson, and a blocking HTTP POST of a JSON body. LkLoginHelper uses all three to
 * sign and send its account request. MD5 wraps any exception in IllegalStateException, while
 * doPost prints the exception and returns null.
 */
package com.ixmevan.wulin.platform;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Util {
	private static final Gson gson = new Gson();

	// 小写十六进制的md5
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops a negative byte from sign-extending, so each byte gives
				// exactly two digits and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encodeJson(Object obj) {
		return gson.toJson(obj);
	}

	public static Object decodeJson(String json, Class<?> clazz) {
		return gson.fromJson(json, clazz);
	}

	// 以POST方式发送json，返回应答的内容，失败时返回null
	public static String doPost(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Connecting and reading can each take up to 10 s; hitting either limit throws, and
			// the catch turns that into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 gives null, and the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies 1 KB at a time until read stops returning bytes, then decodes everything as
			// UTF-8 at once, so a multi-byte character split across two reads still comes out
			// whole.
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
