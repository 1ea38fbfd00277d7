package com.calnolix.oopass.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class ServiceUtils {

	private ServiceUtils() {
	}

	/**
	 * The URL of one method of the service at baseUrl.
	 */
	public static String buildUrl(String baseUrl, String method) {
		return baseUrl.endsWith("/") ? baseUrl + method : baseUrl + "/" + method;
	}

	/**
	 * Base64 of the identifier's UTF-8 bytes, without line wrapping; null stays null.
	 */
	public static String encodeIdentifier(String identifier) {
		if (identifier == null) {
			return null;
		}
		return Base64.encodeToString(identifier.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
