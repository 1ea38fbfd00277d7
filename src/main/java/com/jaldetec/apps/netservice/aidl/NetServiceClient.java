/*
 * Wraps the net service binder and turns its registerApplicationUser call into a status code: -1
 * when the service reports success, -5 when it reports failure, -4 on a RemoteException, -2 on any
 * other exception and -3 when no service interface was obtained. Every path overwrites the initial
 * 0.
 */
package com.jaldetec.apps.netservice.aidl;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class NetServiceClient {

	NetServiceManager service;
	Handler callbackHandler;
	
	public NetServiceClient(IBinder obj, Handler handler) {
		
		// asInterface returns null for a null binder, and registerApplicationUser then answers -3.
		service = NetServiceManagerStub.asInterface(obj);
		callbackHandler = handler;
	}
   
	public final int registerApplicationUser(String aUserName, String aEmail) {
        int result = 0;
        
        if(service != null) {
        
	        try {
	        	boolean success = service.registerApplicationUser(aUserName, aEmail, null);
	        	if(success) {
	        		result = -1;
	        	} else {
	        		result = -5;
	        	}
	        } catch(RemoteException ex) {
	        	Log.e("NetServiceManager", "[registerApplicationUser]" + ex.toString());
				result = -4;
				
	        } catch(Exception ex) {
	        	Log.e("NetServiceManager", "[registerApplicationUser]" + ex.toString());
				result = -2;
			}
        }
        else {
        	result = -3;
        }
        
        return result;
    }
}
