package com.selnezo.gcs.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Server addresses and blocking requests. Each request returns the reply body, or null when the
 * network fails.
 */
public class HttpTool {
	/** Server root, no trailing slash; set with the system property gcs.server. */
	public static String IP = System.getProperty("gcs.server", "http://127.0.0.1:18080");
	/**
	 * These addresses are built once when the class loads, so a later change to IP does not reach
	 * them.
	 */
	public static String URL = IP + "/gcs";
	/** Base of the static pages. */
	public static String HTTPURL = URL + "/html/";
	/** Prefix of the server's relative image paths. */
	public static String ImagePath = URL + "/upload/";

	private static final String UTF8 = "UTF-8";

	/**
	 * GET of a url: characters that are illegal in a URL (non-ASCII, spaces) are percent-encoded,
	 * the rest (an already encoded query included) is sent as is.
	 */
	public static String GetJsonObjectByGet(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			// Works on each UTF-8 byte, so "é" becomes "%C3%A9" and a space becomes "%20". '%' is
			// kept, so existing escapes pass through unchanged.
			for (byte b : url.getBytes(UTF8)) {
				int c = b & 0xff;
				// Bytes up to 0x20 are controls and space. Bytes from 0x7f up are DEL and every
				// byte of a multi-byte character.
				if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
					sb.append(String.format("%%%02X", c));
				} else {
					sb.append((char) c);
				}
			}
			return read(open(sb.toString()));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST as application/x-www-form-urlencoded, or as multipart/form-data when the parameter
	 * has files (file parts named by addFile, file name = the file's base name, image/png).
	 */
	public static String GetJsonObjectByPost(String url, HttpParameter parameter) {
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			// Only the presence of files decides between the multipart and the form body.
			if (parameter.getFiles().isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> map : parameter.getList()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// URLEncoder turns a space into '+', as the form encoding expects.
					sb.append(URLEncoder.encode(map.get("name"), UTF8)).append('=')
							.append(URLEncoder.encode(value(map), UTF8));
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes(UTF8));
				out.close();
			} else {
				String boundary = "----gcs" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				for (Map<String, String> map : parameter.getList()) {
					// Field values go in raw UTF-8, without any escaping.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + map.get("name")
							+ "\"\r\n\r\n" + value(map) + "\r\n").getBytes(UTF8));
				}
				for (Map<String, String> map : parameter.getFiles()) {
					File file = new File(map.get("value"));
					// Every file part is labelled image/png, whatever the file holds.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + map.get("name")
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(UTF8));
					copy(new FileInputStream(file), out);
					out.write("\r\n".getBytes(UTF8));
				}
				// The closing delimiter ends with two extra dashes, which mark the end of the
				// body.
				out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
				out.close();
			}
			// An HTTP error status also makes getInputStream throw, so that case also returns
			// null.
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST of form fields given as MyAsyncTask.makeMap maps.
	 */
	public static String GetJsonObjectByPost(String url, List<Map<String, String>> list) {
		HttpParameter parameter = new HttpParameter();
		for (Map<String, String> map : list) {
			parameter.add(map.get("name"), map.get("value"));
		}
		return GetJsonObjectByPost(url, parameter);
	}

	private static String value(Map<String, String> map) {
		// A missing or null value becomes "", so no field is sent as "null".
		return map.get("value") == null ? "" : map.get("value");
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		// The limits are 10 s to connect and 30 s per read. A timeout is an IOException, so the
		// caller gets null.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(conn.getInputStream(), out);
		conn.disconnect();
		// The body is always decoded as UTF-8, whatever charset the reply declares.
		return out.toString(UTF8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Closes only the input. Callers close their own output.
		in.close();
	}
}
