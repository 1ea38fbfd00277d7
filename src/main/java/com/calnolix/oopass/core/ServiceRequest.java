package com.calnolix.oopass.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to an OoPass web-service method: the parameters travel URL-encoded in the query
 * string, and the answer is read as a JSON object.
 */
public final class ServiceRequest {

	private final String url;

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public ServiceRequest(String url) {
		this.url = url;
	}

	/**
	 * A null value is left out of the request.
	 */
	public ServiceRequest put(String name, Object value) {
		if (value != null) {
			params.put(name, value);
		}
		return this;
	}

	public ServiceRequest addCommonParams(Map<String, Object> common) {
		if (common != null) {
			for (Map.Entry<String, Object> entry : common.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	private String buildQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			query.append(query.length() == 0 ? '?' : '&');
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * An HTTP error status becomes an OoPassException with that status, an answer that is not
	 * JSON error 300, and a failed connection error -1.
	 */
	public JSONObject execute() throws OoPassException {
		String body;
		int status;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url + buildQuery()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			status = connection.getResponseCode();
			if (status >= 400) {
				throw new OoPassException(status, "HTTP error " + status, null);
			}
			body = readAll(connection.getInputStream());
		} catch (IOException e) {
			throw new OoPassException(-1, "cannot reach the server", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new OoPassException(300, "server internal error", e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
