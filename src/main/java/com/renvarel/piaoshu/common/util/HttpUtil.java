/*
 * Sends form-encoded POST requests with HttpURLConnection and returns the body as UTF-8 text, or
 * "" on any exception or non-200 status. Every public request method builds its parameter string
 * with encode and calls post, which first rewrites the url through toServer. One static cookie
 * string is shared by all instances. The cookie variant sends it and replaces it from the
 * Set-Cookie headers of a 200 reply, and clearCookie resets it.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络请求：表单POST，返回响应内容，失败时返回""
 */
public class HttpUtil {

	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;

	/** 教务系统登录需要保持的会话cookie */
	private static String cookies = null;

	public HttpUtil() {
	}

	public HttpUtil(Context context) {
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Null means no active network at all; a network can also be present but not yet
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 设置了piaoshu.server时，把请求发往该地址，保留原url的路径
	 */
	public static String toServer(String url) {
		String base = System.getProperty("piaoshu.server");
		int start = url.indexOf("://");
		// With no property, an empty one, or a url without "://", the url is returned unchanged.
		if (base == null || base.length() == 0 || start < 0) {
			return url;
		}
		int path = url.indexOf('/', start + 3);
		return base + (path < 0 ? "/" : url.substring(path));
	}

	public static void clearCookie() {
		cookies = null;
	}

	public String requestByPost(String url) {
		// Sends an empty body, so no form fields reach the server.
		return post(url, "", false);
	}

	public String requestByPost(String[] names, String[] values, String url) {
		return post(url, encode(names, values), false);
	}

	public String requestByPostEncode(String[] names, String[] values, String url) {
		// Encodes and sends exactly as requestByPost with names and values.
		return post(url, encode(names, values), false);
	}

	public String requestByPostCookiesEncoder(String[] names, String[] values, String url) {
		return post(url, encode(names, values), true);
	}

	/**
	 * 以一个字段发送json数组
	 */
	public String sendJsonArrByPost(String name, String jsonArr, String url) {
		return post(url, encode(new String[] { name }, new String[] { jsonArr }), false);
	}

	private String encode(String[] names, String[] values) {
		StringBuilder params = new StringBuilder();
		try {
			// Names and values are paired by index, so values must be at least as long as names; a
			// null value is sent as empty.
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					params.append('&');
				}
				// For names {a, b} and values {"x y", null} the result is a=x+y&b=.
				params.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	private String post(String url, String params, boolean keepCookies) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (keepCookies && cookies != null) {
				conn.setRequestProperty("Cookie", cookies);
			}
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// Checked before cookies or body are read, so a non-200 reply never changes the stored
			// cookies.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			if (keepCookies) {
				List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
				if (setCookies != null && !setCookies.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (String c : setCookies) {
						if (sb.length() > 0) {
							sb.append("; ");
						}
						// Only the part before the first ";" of each header is kept, so "sid=1;
						// Path=/" contributes "sid=1", and two headers are joined as "sid=1; t=2".
						sb.append(c.split(";")[0]);
					}
					cookies = sb.toString();
				}
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including the early "" returns, so the connection is
				// released each time.
				conn.disconnect();
			}
		}
	}
}
