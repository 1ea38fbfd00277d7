package com.calnolix.product.certificate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Binds to the product certificate service; once it is connected, pending tasks
 * are posted on the handler if one is set, or run directly.
 * Pending tasks are dropped when the service disconnects.
 */
public final class CertificateConnector implements ServiceConnection {

	/**
	 * Every method that touches this list synchronizes on the list itself.
	 */
	protected ArrayList pendingTasks;

	protected Context context = null;
	protected CertificateQuery query = null;
	protected Handler handler = null;
	protected boolean bound = false;

	public CertificateConnector(Context context) {
		this.context = context;
		this.handler = null;
		this.pendingTasks = new ArrayList();
	}

	public final void clearPending() {
		synchronized (pendingTasks) {
			pendingTasks.clear();
		}
	}

	/**
	 * Forgets a query left from an earlier bind, so getQuery answers only for the next one.
	 */
	public final void prepare() {
		query = null;
	}

	/**
	 * Null until the service is connected.
	 */
	public final CertificateQuery getQuery() {
		return query;
	}

	/**
	 * Binds by explicit package and class name. A false result means the bind was not started.
	 */
	public final boolean connect() {
		Log.i("CertificateConnector", "[connect]: Connect to certificate service.");

		Intent intent = new Intent();
		intent.setClassName("com.calnolix.product.certificate",
				"com.calnolix.product.certificate.CertificateService");

		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		return bound;
	}

	/**
	 * Unbinds while bound, also before the connection arrives and after the service died.
	 */
	public final void disconnect() {
		if (bound) {
			Log.i("CertificateConnector", "[disconnect]: Disconnect from certificate service.");
			context.unbindService(this);
			bound = false;
			query = null;
		}
	}

	public final void onServiceConnected(ComponentName componentName, IBinder obj) {
		Log.i("CertificateConnector", "[onServiceConnected]: " + componentName.toShortString());
		query = new CertificateQuery(obj, handler);

		synchronized (pendingTasks) {
			Iterator it = pendingTasks.iterator();
			while (it.hasNext()) {
				Runnable task = (Runnable) it.next();
				if (handler != null) {
					handler.post(task);
				} else {
					task.run();
				}
			}
			pendingTasks.clear();
		}
	}

	public final void onServiceDisconnected(ComponentName componentName) {
		Log.i("CertificateConnector", "[onServiceDisconnected]: " + componentName.toShortString());
		query = null;

		synchronized (pendingTasks) {
			pendingTasks.clear();
		}
	}
}
