/*
 * Holds one update offered by the server: its version name, URL, description and length, each set
 * once by the constructor.
 */
package com.calnolix.oopass.product;

/**
 * A newer version offered by the server.
 */
public final class UpdateInfo {

	public final String versionName;

	public final String url;

	public final String description;

	public final long length;

	public UpdateInfo(String versionName, String url, String description, long length) {
		this.versionName = versionName;
		this.url = url;
		this.description = description;
		this.length = length;
	}
}
