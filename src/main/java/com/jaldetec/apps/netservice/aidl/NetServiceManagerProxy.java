/*
 * Client-side proxy that turns each NetServiceManager call into a synchronous binder transaction
 * on the wrapped IBinder. Every method obtains a request and a reply Parcel, writes the interface
 * descriptor and then its arguments, and calls transact with a method-specific code. readException
 * then rethrows any exception the remote side reported, and the method reads its return value.
 * Both parcels are recycled in finally even when the call throws. The codes and the order of
 * written and read values must match NetServiceManagerStub.onTransact exactly, since parcels carry
 * no field names.
 */
package com.jaldetec.apps.netservice.aidl;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

final class NetServiceManagerProxy implements NetServiceManager {
	
    private IBinder remote;

    NetServiceManagerProxy(IBinder binder){
        remote = binder;
    }

    public IBinder asBinder() {
        return remote;
    }
    
    public final String getName(int aItemId) throws RemoteException {
    	
    	// Parcels come from a shared pool, so each one is handed back with recycle and must not be
    	// used after the finally block.
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	// The stub checks this descriptor with enforceInterface before reading any argument,
        	// so it must be the first value written.
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeInt(aItemId);
        	
            // Code 9 selects the getName case in the stub; flags 0 make this a two-way call that
            // blocks until the reply parcel is filled.
            remote.transact(9, _data, _reply, 0);
			// If the remote implementation reported an exception, it is rethrown here and no
			// return value is read.
			_reply.readException();

			return _reply.readString();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final void start() throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            
            // Code 1 maps to start in the stub; the reply holds only the exception header.
            remote.transact(1, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final void setParameters(int aNetworkTimeout, int aUploadBufferSize) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	// Timeout is written before buffer size, matching the read order of stub case 17.
        	_data.writeInt(aNetworkTimeout);
        	_data.writeInt(aUploadBufferSize);
            
            remote.transact(17, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final void setName(String aName) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeString(aName);
            
            remote.transact(13, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }
    
    public final void setUserInfo(String aKey, String aValue) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	// Key then value, read in the same order by stub case 5.
        	_data.writeString(aKey);
        	_data.writeString(aValue);
            
            remote.transact(5, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }
    
    /**
     * Sends three strings, then the integer length, then the byte array; the stub reads them under
     * code 7 in this order and passes them to uploadFile by position.
     */
    public final void uploadFile(String aDestination, String aFileName, String aFilePath, int aFileLength, byte[] aFileData) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeString(aDestination);
        	_data.writeString(aFileName);
        	_data.writeString(aFilePath);
        	_data.writeInt(aFileLength);
        	// A null array travels as a marker that createByteArray turns back into null on the
        	// stub side.
        	_data.writeByteArray(aFileData);
            
            remote.transact(7, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }
    
    public final void uploadData(String aDestination, String aMimeType, byte[] aData) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeString(aDestination);
        	_data.writeString(aMimeType);
        	_data.writeByteArray(aData);
            
            remote.transact(6, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }
    
    public final void setEnabled(boolean aEnabled) throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	// The flag travels as an int, 1 or 0, and stub case 14 treats any non-zero value as
        	// true.
        	_data.writeInt(aEnabled? 1:0);
            
            remote.transact(14, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }
    
    public final boolean registerApplicationUser(String aUserName, String aEmail, ResultReceiver aCallback) throws RemoteException {
        
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();

        try {
	        _data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
	        _data.writeString(aUserName);
	        _data.writeString(aEmail);
	        
	        // A presence flag comes before the optional ResultReceiver: 1 followed by the
	        // receiver, or just 0 when it is null, which the stub mirrors when reading.
	        if(aCallback != null) {
	        	_data.writeInt(1);
	        	aCallback.writeToParcel(_data, 0);
	        } else {
	        	_data.writeInt(0);
	        }
	        
	        remote.transact(4, _data, _reply, 0);
	        _reply.readException();
	        
	        // Any non-zero int counts as success; the stub writes 1 for true and 0 for false.
	        boolean result = (_reply.readInt() == 0)? false:true;
	        
	        return result;
         } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    public final String getDescription(int aItemId) throws RemoteException {

    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeInt(aItemId);
        	
            remote.transact(10, _data, _reply, 0);
			_reply.readException();

			return _reply.readString();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final void stop()throws RemoteException {
   	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            
            // Code 2 for stop, like code 3 for shutdown, carries no arguments beyond the
            // descriptor.
            remote.transact(2, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final Bitmap getThumbnail(int aItemId) throws RemoteException {

    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	_data.writeInt(aItemId);
        	
            remote.transact(11, _data, _reply, 0);
			_reply.readException();
			
			Bitmap thumb = null;
			// The stub writes 0 for a null Bitmap and 1 followed by the bitmap otherwise, so a
			// null result needs no data beyond the flag.
			if(_reply.readInt() != 0) {
				thumb = Bitmap.CREATOR.createFromParcel(_reply);
			}

			return thumb;
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
    }

    public final void shutdown()throws RemoteException {
    	
    	Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            
            remote.transact(3, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
          	_data.recycle();
        }
    }

	public final int getCount() throws RemoteException {
		
		Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            
            remote.transact(8, _data, _reply, 0);
			_reply.readException();
			
			return _reply.readInt();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
	}

	public final void removeItem(int aItemId) throws RemoteException {
		
		Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            _data.writeInt(aItemId);
            
            // Code 16 reaches removeItem in the stub.
            remote.transact(16, _data, _reply, 0);
			_reply.readException();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
	}

	public final String getLabel() throws RemoteException {

		Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	
            // Code 12; readString yields null when the stub wrote a null label.
            remote.transact(12, _data, _reply, 0);
			_reply.readException();
			
			return _reply.readString();
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
	}

	public final boolean isReady() throws RemoteException {

		Parcel _data = Parcel.obtain();
    	Parcel _reply = Parcel.obtain();
    	
        try {
        	_data.writeInterfaceToken("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
        	
            // Code 15; the stub writes 1 or 0, and any non-zero value becomes true.
            remote.transact(15, _data, _reply, 0);
			_reply.readException();
			
			return (_reply.readInt() != 0);
        } finally {
			_reply.recycle();
        	_data.recycle();
        }
	}
}
