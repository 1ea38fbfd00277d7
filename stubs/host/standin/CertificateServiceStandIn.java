/*
 * STAND-IN for the product certificate service, another app that cannot be had here
 * (com.calnolix.product.certificate / .CertificateService). It answers CertificateQuery's two
 * transactions: queryPackage is 0, it certifies nothing; setUpdateListener calls the listener
 * back with the device's brand and model.
 */
package standin;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.calnolix.product.certificate.CertificateQuery;

public final class CertificateServiceStandIn extends Binder {

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == CertificateQuery.TRANSACTION_QUERY_PACKAGE) {
			data.enforceInterface(CertificateQuery.DESCRIPTOR);
			data.readString();
			reply.writeNoException();
			reply.writeInt(0);
			return true;
		}
		if (code == CertificateQuery.TRANSACTION_SET_UPDATE_LISTENER) {
			data.enforceInterface(CertificateQuery.DESCRIPTOR);
			IBinder listener = data.readStrongBinder();
			Parcel call = Parcel.obtain();
			Parcel answer = Parcel.obtain();
			try {
				call.writeInterfaceToken("com.calnolix.product.certificate.IUpdateListener");
				call.writeString(Build.BRAND);
				call.writeString(Build.MODEL);
				listener.transact(IBinder.FIRST_CALL_TRANSACTION, call, answer, 0);
			} finally {
				answer.recycle();
				call.recycle();
			}
			reply.writeNoException();
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
