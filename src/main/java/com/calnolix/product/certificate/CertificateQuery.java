package com.calnolix.product.certificate;

import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client side of the certificate service's binder protocol.
 */
public final class CertificateQuery {

	public static final String DESCRIPTOR = "com.calnolix.product.certificate.ICertificateService";

	/** queryPackage(String): int, 1 certified and 0 not. */
	public static final int TRANSACTION_QUERY_PACKAGE = 1;

	/** setUpdateListener(IBinder): the service calls the listener back with brand and model. */
	public static final int TRANSACTION_SET_UPDATE_LISTENER = 2;

	IBinder remote;
	Handler callbackHandler;

	public CertificateQuery(IBinder obj, Handler handler) {
		remote = obj;
		callbackHandler = handler;
	}

	/**
	 * Returns the service's answer (1 certified, 0 not), -4 when the binder call fails and -2 on
	 * any other exception.
	 */
	public final int queryPackage(String packageName) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(packageName);
			remote.transact(TRANSACTION_QUERY_PACKAGE, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} catch (RemoteException ex) {
			Log.e("CertificateQuery", "[queryPackage]" + ex.toString());
			return -4;
		} catch (Exception ex) {
			Log.e("CertificateQuery", "[queryPackage]" + ex.toString());
			return -2;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Hands the listener's binder to the service.
	 */
	public final void setUpdateListener(IBinder listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStrongBinder(listener);
			remote.transact(TRANSACTION_SET_UPDATE_LISTENER, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
