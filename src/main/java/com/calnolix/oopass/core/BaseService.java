package com.calnolix.oopass.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the OoPass web-service clients. The server root is the application's meta-data
 * "oopass.server"; the service path is appended to it.
 */
public abstract class BaseService {

	protected final Context context;

	protected final String baseUrl;

	/**
	 * Parameters that every request of this service carries.
	 */
	protected final Map<String, Object> commonParams = new HashMap<String, Object>();

	protected BaseService(Context context, String servicePath) {
		this.context = context;
		String root;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			root = info.metaData.getString("oopass.server");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		this.baseUrl = root + servicePath;
	}
}
