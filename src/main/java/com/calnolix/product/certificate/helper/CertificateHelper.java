package com.calnolix.product.certificate.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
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
	 * Starts the worker thread; the first check is requested once it is ready. Results are posted
	 * on the calling thread.
	 */
	public CertificateHelper(Context context, CertificateCallback callback) {
		this.context = context.getApplicationContext();
		packageName = context.getPackageName();
		// Brand and model until the certificate service reports its own (UpdateBrandInfo).
		secretKey = Build.BRAND;
		secretIv = Build.MODEL;
		handler = new Handler();
		this.callback = callback;
		oopassClient = new ProductService(this.context);
		recordStore = new CertificateStorage(this.context);
		startUptime = SystemClock.uptimeMillis();
		certService = new LooperThread();
		certService.helper = this;
		certService.start();
	}

	/**
	 * Checks the certificate; changeDay zeroes the stored offline count first.
	 */
	public final void check(boolean changeDay) {
		send(CertificateHandler.MSG_CHECK_CERTIFICATE, changeDay ? 1 : 0, null);
	}

	public final void submitLicense(String license) {
		send(CertificateHandler.MSG_SUBMIT_LICENSE, 0, license);
	}

	public final void clearCertificate() {
		send(CertificateHandler.MSG_CLEAR_CERTIFICATE, 0, null);
	}

	/**
	 * Does nothing before the worker is ready or after destroy.
	 */
	private void send(int what, int arg1, Object obj) {
		LooperThread thread = certService;
		if (thread != null && thread.handler != null) {
			thread.handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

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
