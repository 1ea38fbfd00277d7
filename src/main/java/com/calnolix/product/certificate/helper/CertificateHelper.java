package com.calnolix.product.certificate.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calnolix.oopass.product.ProductService;

/**
 * Holds the state a CertificateCheckThread reads: context, keys, handler, callback, storage and
 * timing.
 */
public final class CertificateHelper {
	/**
	 * The logging helpers below print only while debug is true.
	 */
	static boolean debug = false;

	static final void logInfo(String info) {
		if (debug) {
			Log.i("CertificateHelper", info);
		}
	}

	static final void logWarning(String warning) {
		if (debug) {
			Log.w("CertificateHelper", warning);
		}		
	}

	static final void logError(String error) {
		if (debug) {
			Log.e("CertificateHelper", error);
		}
	}

	Context context;
	LooperThread certService;
	String packageName;
	String appId;
	String secretIv;
	String secretKey;
	BroadcastReceiver networkReceiver;
	long retryInterval;
	long timeoutMillis;
	long startUptime;
	long elapsedMillis;
	Handler handler;
	CertificateCallback callback;
	ProductService oopassClient;
	CertificateStorage recordStore;
	long lastCheckTime;
	long expireTime;

	/**
	 * A second call does nothing, since certService is set to null.
	 */
	public final void destroy() {
		if (certService != null) {
			certService.quitHandler();
			certService = null;
		}
		CertificateHelper.logInfo("-- Destroy Certificate Helper");
	}
}
