/*
 * Each public call builds one request to serviceUrl plus a fixed path. Searches and notification
 * requests go through post, which form-encodes name and value pairs; geocoding and messages open a
 * plain connection. Both routes end in read, which accepts only HTTP 200, returns the body as
 * UTF-8 text and always disconnects.
 */
package com.fendafen.onetrack.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the tracking web service: form-encoded POSTs for searches and notification requests,
 * plain GETs for geocoding and the server's messages. Each call returns the response text and
 * throws on a failed call.
 */
public class HTTPPostHandler {

	/**
	 * Base address of the web service, ending in "/". OneTrack sets it at start from the
	 * serviceUrl setting.
	 */
	public static String serviceUrl = "";

	public static String getXmlForSingleSearch(String refValue) throws IOException {
		return post("SingleSearch", "refValue", refValue);
	}

	public static String getXmlForSearch(String agent, String refValue) throws IOException {
		return post("Search", "agent", agent, "refValue", refValue);
	}

	public static String requestCommissionSearch(String xml) throws IOException {
		return post("CommissionSearch", "requestData", xml);
	}

	public static String requestCancelSearch(String xml) throws IOException {
		return post("CancelSearch", "requestData", xml);
	}

	public static String requestListOpenSearches(String xml) throws IOException {
		return post("ListOpenSearches", "requestData", xml);
	}

	public static String getXmlForGeocoding(String place) throws IOException {
		// The place is URL-encoded into the query, so a place with a space, such as "Bad Homburg",
		// is sent as Bad+Homburg.
		return read(open("geocode/xml?address=" + URLEncoder.encode(place, "UTF-8")));
	}

	public static String getXmlForMessages() throws IOException {
		return read(open("messages.xml"));
	}

	/**
	 * fields holds name and value in turn.
	 */
	private static String post(String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		// Example: post("Search", "agent", "X", "refValue", "A 1") builds agent=X&refValue=A+1.
		// Only the values are encoded; the names are written as given. The fields must come in
		// pairs, since an odd count reads past the end of the array and throws.
		for (int i = 0; i < fields.length; i += 2) {
			if (i > 0)
				body.append('&');
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection con = open(path);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		// The charset in this header matches the UTF-8 bytes written below.
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = con.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			// The stream is closed even if the write fails, and the response is read only after
			// the whole body has been sent.
			out.close();
		}
		return read(con);
	}

	private static HttpURLConnection open(String path) throws IOException {
		// No separator is added here, so a path such as messages.xml is appended to serviceUrl as
		// it stands.
		return (HttpURLConnection) new URL(serviceUrl + path).openConnection();
	}

	private static String read(HttpURLConnection con) throws IOException {
		try {
			int code = con.getResponseCode();
			// Any status other than 200 becomes an IOException that names the code and the
			// address, so callers see a single kind of failure.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " for " + con.getURL());
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(chunk)) != -1;)
				buffer.write(chunk, 0, n);
			in.close();
			// The body is decoded as UTF-8, whatever charset the response declares.
			return buffer.toString("UTF-8");
		} finally {
			// disconnect runs on success and on every failure, including the non-200 throw above.
			con.disconnect();
		}
	}
}
