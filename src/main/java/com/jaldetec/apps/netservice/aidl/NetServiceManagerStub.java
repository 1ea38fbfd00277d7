/*
 * Server-side base for the net service: a concrete subclass supplies the NetServiceManager
 * methods. onTransact decodes each incoming transaction code, reads the arguments in the order
 * NetServiceManagerProxy wrote them, calls the matching method on this object and writes the reply
 * header and result. asInterface is the client entry point that picks between a same-process
 * object and a proxy for a given binder. Codes without a case, apart from the interface query, go
 * to the Binder default handling.
 */
package com.jaldetec.apps.netservice.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;

public abstract class NetServiceManagerStub extends Binder implements NetServiceManager {

    /**
     * A null binder yields null, which NetServiceClient later reports as -3 from
     * registerApplicationUser.
     */
    public static NetServiceManager asInterface(IBinder binder) {
    	if(binder == null)
    	   return null;
    	
    	// queryLocalInterface returns an object only when one was attached to this binder under
    	// the same descriptor. Using it directly skips parceling, while any other binder is
    	// wrapped in a proxy that transacts across processes.
    	IInterface local = binder.queryLocalInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
    	if((local != null) && (local instanceof NetServiceManager))
    	   return ( (NetServiceManager) local);
    	else
    	   return new NetServiceManagerProxy(binder);
    }

    /**
     * Returns true for every handled code once the reply is complete; if an implementation method
     * throws, writeNoException is never reached and the exception leaves this method.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    	
        switch(code) {
        	
	        case 1: {
	        	// enforceInterface rejects the transaction when the caller's first value is a
	        	// different descriptor; every case except the interface query calls it before
	        	// reading arguments.
	        	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
	        	this.start();
	        	reply.writeNoException();
                return true;
            }
	        
	        case 2: {
	        	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
	        	this.stop();
	        	reply.writeNoException();
	        	return true;
	        }
	        
	        case 3: {
	        	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
	        	this.shutdown();
	        	reply.writeNoException();
	        	return true;
	        }
	        
            case 4: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	String username = data.readString();
            	String email = data.readString();
            	
            	// Mirrors the proxy's presence flag: 0 means no receiver follows and handler stays
            	// null.
            	boolean isCallbackPresent = data.readInt()!=0;
                ResultReceiver handler = null;
                if(isCallbackPresent) {
                    // The receiver is rebuilt from the parcel, and its send calls reach the
                    // caller's receiver through binder.
                    handler = ResultReceiver.CREATOR.createFromParcel(data);
                }
                
                boolean result = this.registerApplicationUser(username, email, handler);
                
                reply.writeNoException();
                // The boolean is returned as 1 or 0 after the exception header, the layout the
                // proxy reads.
                reply.writeInt(result? 1:0);
                
                return true;
            }
            
            case 5: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	String key = data.readString();
            	String value = data.readString();
            	
                this.setUserInfo(key, value);
                
                reply.writeNoException();
                return true;
            }
            
            case 6: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	String path = data.readString();
            	String type = data.readString();
            	// createByteArray returns null when the proxy sent a null array.
            	byte[] content = data.createByteArray();
            	
                this.uploadData(path, type, content);
                
                reply.writeNoException();
                return true;
            }
            
            case 7: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	String path = data.readString();
            	String name = data.readString();
            	String type = data.readString();
            	// The declared length arrives as its own int and is passed on as sent, independent
            	// of the array's length.
            	int length = data.readInt();
            	byte[] content = data.createByteArray();
            	
                this.uploadFile(path, name, type, length, content);
                
                reply.writeNoException();
                return true;
            }
            
            case 8: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	int result = this.getCount();
				
				reply.writeNoException();
				reply.writeInt(result);
            	return true;
            }
            
            case 9: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	int id = data.readInt();
            	String name = this.getName(id);
            	
            	reply.writeNoException();
            	// writeString accepts null, so a null name reaches the proxy as null.
            	reply.writeString(name);
            	return true;
            }
            
            case 10: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	int id = data.readInt();
            	String desc = this.getDescription(id);
            	
            	reply.writeNoException();
            	reply.writeString(desc);
            	return true;
            }
            
            case 11: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	int id = data.readInt();
            	Bitmap thumb = this.getThumbnail(id);
            	
            	reply.writeNoException();
            	if(thumb != null) {
            		reply.writeInt(1);
            		// PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value, which lets
            		// it release resources it no longer needs once written.
            		thumb.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            	} else {
            		reply.writeInt(0);
            	}
            	
            	return true;
            }
            
            // Cases match by value, so placing 16 before 12 to 15 does not change dispatch.
            case 16: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	int id = data.readInt();
            	this.removeItem(id);
            	reply.writeNoException();
            	return true;
            }
            
            case 13: {
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	
            	String name = data.readString();
            	
            	this.setName(name);
            	reply.writeNoException();
            	return true;
            }
            
            case 12: {
            	
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	String label = this.getLabel();
            	
            	reply.writeNoException();
            	reply.writeString(label);
            	return true;
            }

            case 14: {
            	
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	// Any non-zero int is read as true, matching the 1 or 0 the proxy writes.
            	boolean param = data.readInt()!=0;
            	this.setEnabled(param);
            	
            	reply.writeNoException();
            	return true;
            }
            
            case 15: {
            	
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	boolean result = this.isReady();
            	
            	reply.writeNoException();
            	reply.writeInt(result?1:0);
            	return true;
            }
            
            case 17: {
            	
            	data.enforceInterface("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
            	int timeout = data.readInt();
            	int buffersize = data.readInt();
            	this.setParameters(timeout, buffersize);
            	
            	reply.writeNoException();
            	return true;
            }
            
            // Answers the framework's interface query with the descriptor, without
            // enforceInterface and without an exception header.
            case IBinder.INTERFACE_TRANSACTION: {
            	
                reply.writeString("com.jaldetec.apps.inc.stage.sharebox.netservice.INetServiceManager");
                return true;
            }
        }
        
        // Unknown codes go to Binder.onTransact, which handles the remaining framework codes and
        // returns false for the rest.
        return super.onTransact(code, data, reply, flags);
    }
}
