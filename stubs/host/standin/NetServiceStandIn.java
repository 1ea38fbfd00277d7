/*
 * STAND-IN for the companion NetService, another app that cannot be had here
 * (com.jaldetec.apps.inc.stage.sharebox.netservice / .NetService). It answers the binder protocol
 * through NetServiceManagerStub: registerApplicationUser records the user and answers true; its
 * other calls are plain.
 */
package standin;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.jaldetec.apps.netservice.aidl.NetServiceManagerStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetServiceStandIn extends NetServiceManagerStub {

	/** "user email" for each registration, oldest first. */
	public final List<String> users = Collections.synchronizedList(new ArrayList<String>());

	@Override
	public boolean registerApplicationUser(String userName, String email, ResultReceiver callback) {
		users.add(userName + " " + email);
		return true;
	}

	@Override public IBinder asBinder() { return this; }
	@Override public String getName(int itemId) { return null; }
	@Override public void start() { }
	@Override public void setParameters(int networkTimeout, int uploadBufferSize) { }
	@Override public void setName(String name) { }
	@Override public void setUserInfo(String key, String value) { }
	@Override public void uploadFile(String destination, String filePath, String mimeType, int fileLength, byte[] fileData) { }
	@Override public void uploadData(String destination, String mimeType, byte[] data) { }
	@Override public void setEnabled(boolean enabled) { }
	@Override public String getDescription(int itemId) { return null; }
	@Override public void stop() { }
	@Override public Bitmap getThumbnail(int itemId) { return null; }
	@Override public void shutdown() { }
	@Override public int getCount() { return 0; }
	@Override public void removeItem(int itemId) { }
	@Override public String getLabel() { return "NetService"; }
	@Override public boolean isReady() { return true; }
}
