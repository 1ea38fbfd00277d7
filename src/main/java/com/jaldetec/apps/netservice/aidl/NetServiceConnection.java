/*
 * Manages the binding to the net service. connect binds with an explicit component,
 * onServiceConnected builds a NetServiceClient from the delivered binder and flushes queued
 * Runnables, and disconnect or onServiceDisconnected drop the client. The bound flag tracks
 * whether unbindService is still owed. The manager field is non-null only between a connection and
 * the next disconnect, so getManager returns null before connecting and after either disconnect
 * path.
 */
package com.jaldetec.apps.netservice.aidl;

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
 * This is a convenient wrapper around NetServiceManager.
 * Binds to the net service; once it is connected, pending tasks
 * are posted on the handler if one is set, or run directly.
 * Pending tasks are dropped when the service disconnects.
 */
public final class NetServiceConnection implements ServiceConnection {
    
	/**
	 * Raw list of Runnables that is its own lock; every method here that touches it synchronizes
	 * on it.
	 */
	protected ArrayList pendingTasks;
	
    protected Context context = null;
    protected NetServiceClient manager = null;
    protected Handler handler = null;
    protected boolean bound = false;
 
    public NetServiceConnection(Context context) {
        Log.i("NetServiceConnection", "-------------------------------------------------");
        Log.i("NetServiceConnection", "-- [nsif] Version 13  Release Date 2013-03-05  --");
        Log.i("NetServiceConnection", "-------------------------------------------------");

        this.context = context;
        this.handler = null;
        this.pendingTasks = new ArrayList();
    }
    
    public final void clearPending() {
    	synchronized(pendingTasks) {
    		pendingTasks.clear();
    	}
    }
    
    public final NetServiceClient getManager() {
		return manager;
	}

	public final boolean connect() {
        Log.i("NetServiceConnection", "[connect]: Connect to net service.");

        Intent intent = new Intent();
        intent.setClassName("com.jaldetec.apps.inc.stage.sharebox.netservice", "com.jaldetec.apps.inc.stage.sharebox.netservice.NetService");

        // bindService returns false when the service cannot be found or bound; bound then stays
        // false and disconnect does nothing.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        return bound;
    }

    public final void disconnect() {

        // Unbind while bound, also before the connection arrives and after the service died
        if(bound) {
            Log.i("NetServiceConnection","[disconnect]: Disconnect from net service.");
            context.unbindService(this);
            bound = false;
            manager = null;
        }
    }

    public final void onServiceConnected(ComponentName componentName, IBinder obj) {
        Log.i("NetServiceConnection","[onServiceConnected]: Net service is connected to" + componentName.toShortString());
        // The client captures the handler as it is at connection time, so assigning handler later
        // does not reach this client.
        manager = new NetServiceClient(obj, handler);
        
        synchronized(pendingTasks) {
	   	     Iterator it = pendingTasks.iterator();
	   	     while(it.hasNext()) {
	   	    	Runnable task = (Runnable)it.next();
	   	    	// Posted tasks run later on the handler's thread. Tasks run directly execute
	   	    	// inside the synchronized block while the list is being iterated, so such a task
	   	    	// must not add to or clear pendingTasks or the iterator fails.
	   	    	if(handler != null) {
	   	    		handler.post(task);
	   	    	}
	   	    	else {
	   	    		task.run();
	   	    	}
	   	     }
	   	     // Cleared only after every task has been posted or run, so each queued task is
	   	     // dispatched once per connection.
	   	     pendingTasks.clear();
	   	}
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        Log.i("NetServiceConnection","[onServiceDisconnected]: Net service is disconnected from " + componentName.toShortString());
        manager = null;
        
        synchronized(pendingTasks) {
   	    	pendingTasks.clear();
   	    }
    }
}
