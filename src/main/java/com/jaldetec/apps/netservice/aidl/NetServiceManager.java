/*
 * Declares the remote operations of the net service as a binder interface. NetServiceManagerProxy
 * implements it by parceling each call into a numbered transaction, and NetServiceManagerStub
 * dispatches those transactions back onto an implementation of it. Every method can throw
 * RemoteException when the call crosses processes.
 */
package com.jaldetec.apps.netservice.aidl;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface NetServiceManager extends IInterface {
    public String getName(int aItemID) throws RemoteException;

    public void start() throws RemoteException;

    public void setParameters(int aNetworkTimeout, int aUploadBufferSize) throws RemoteException;

    public void setName(String aName) throws RemoteException;

    public void setUserInfo(String aKey, String aValue) throws RemoteException;

    public void uploadFile(String aDestination, String aFilePath, String aMimeType, int aFileLength, byte[] aFileData) throws RemoteException;

    public void uploadData(String aDestination, String aMimeType, byte[] aData) throws RemoteException;

    public void setEnabled(boolean aEnabled) throws RemoteException;

    /**
     * The callback may be null; the proxy sends a presence flag so the stub knows whether a
     * ResultReceiver follows.
     */
    public boolean registerApplicationUser(String aUserName, String aEmail, ResultReceiver aCallback) throws RemoteException;

    public String getDescription(int aItemID) throws RemoteException;

    public void stop() throws RemoteException;

    public Bitmap getThumbnail(int aItemID) throws RemoteException;

    public void shutdown() throws RemoteException;

    public int getCount() throws RemoteException;

    public void removeItem(int aItemID) throws RemoteException;

    public String getLabel() throws RemoteException;

    public boolean isReady() throws RemoteException;
}
