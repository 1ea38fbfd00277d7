/*
 * Checks the client side of the net service binder interface. Recorder extends
 * NetServiceManagerStub and logs each call it receives as text. Tests reach it in three ways:
 * installed as the NET_SERVICE app through NetServiceConnection, wrapped directly in
 * NetServiceClient, or through the proxy that NetServiceManagerStub.asInterface returns. They then
 * check the log, the values returned and NetServiceClient's result codes.
 */
package com.jaldetec.apps.netservice.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InstalledApps;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {

	/** Records each call with its arguments, as the service side sees them. */
	static final class Recorder extends NetServiceManagerStub {
		final List<String> calls = new ArrayList<String>();
		/**
		 * Sets what registerApplicationUser returns, so refusal can be tested.
		 */
		boolean registers = true;
		/**
		 * The last receiver, bytes and thumbnail seen by the service side. The tests read them to
		 * check that values crossed the binder intact.
		 */
		ResultReceiver receiver;
		byte[] data;
		Bitmap thumbnail;

		private void call(String call) {
			calls.add(call);
		}

		/**
		 * The stub is its own binder.
		 */
		@Override public IBinder asBinder() { return this; }
		@Override public String getName(int id) { call("getName " + id); return "name" + id; }
		@Override public void start() { call("start"); }
		@Override public void setParameters(int timeout, int size) { call("setParameters " + timeout + " " + size); }
		@Override public void setName(String name) { call("setName " + name); }
		@Override public void setUserInfo(String key, String value) { call("setUserInfo " + key + " " + value); }
		@Override public void uploadFile(String to, String name, String type, int length, byte[] bytes) { call("uploadFile " + to + " " + name + " " + type + " " + length); data = bytes; }
		@Override public void uploadData(String to, String type, byte[] bytes) { call("uploadData " + to + " " + type); data = bytes; }
		@Override public void setEnabled(boolean enabled) { call("setEnabled " + enabled); }
		@Override public boolean registerApplicationUser(String user, String email, ResultReceiver callback) { call("register " + user + " " + email); receiver = callback; return registers; }
		/**
		 * Returns null, so the test can check that a null string crosses the binder.
		 */
		@Override public String getDescription(int id) { call("getDescription " + id); return null; }
		@Override public void stop() { call("stop"); }
		@Override public Bitmap getThumbnail(int id) { call("getThumbnail " + id); return thumbnail; }
		@Override public void shutdown() { call("shutdown"); }
		@Override public int getCount() { call("getCount"); return 17; }
		@Override public void removeItem(int id) { call("removeItem " + id); }
		@Override public String getLabel() { call("getLabel"); return "label"; }
		@Override public boolean isReady() { call("isReady"); return true; }
	}

	@Test
	public void connectionBindsTheNetServiceAndRegistersTheUser() {
		Application app = RuntimeEnvironment.getApplication();
		Recorder service = new Recorder();
		InstalledApps.install(app, InstalledApps.NET_SERVICE, service);
		NetServiceConnection connection = new NetServiceConnection(app);
		assertTrue(connection.connect());
		// connect returns true once binding starts; the connection is only made after the main
		// looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		// When the service accepts the registration, the client returns -1.
		assertEquals(-1, connection.getManager().registerApplicationUser("com.calnolix.imageframe", "CertificateHelper"));
		// The first argument is logged as the user and the second as the email.
		assertEquals("register com.calnolix.imageframe CertificateHelper", service.calls.get(0));
		connection.disconnect();
		assertNull(connection.getManager());

		NetServiceConnection early = new NetServiceConnection(app);
		assertTrue(early.connect());
		early.disconnect();
		// Disconnecting before the looper runs still unbinds the connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(early));
	}

	@Test
	public void registrationResultCodes() {
		Recorder refusing = new Recorder();
		refusing.registers = false;
		// A refusal from the service gives -5, and a null binder gives -4's neighbour -3.
		assertEquals(-5, new NetServiceClient(refusing, null).registerApplicationUser("u", "e"));
		assertEquals(-3, new NetServiceClient(null, null).registerApplicationUser("u", "e"));
		// Every transaction on this binder throws RemoteException, which the client reports as -4.
		Binder failing = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				throw new RemoteException("gone");
			}
		};
		assertEquals(-4, new NetServiceClient(failing, null).registerApplicationUser("u", "e"));
	}

	@Test
	public void everyCallCrossesTheBinderWithItsArgumentsAndResult() throws Exception {
		Recorder service = new Recorder();
		NetServiceManager proxy = NetServiceManagerStub.asInterface(service);
		// asInterface returns the proxy even for a local binder, so every call below goes through
		// Parcel marshalling.
		assertTrue(proxy instanceof NetServiceManagerProxy);
		assertEquals(service, proxy.asBinder());

		assertEquals("name3", proxy.getName(3));
		proxy.start();
		proxy.setParameters(1000, 4096);
		proxy.setName("frame");
		proxy.setUserInfo("k", "v");
		proxy.uploadFile("/up", "a.jpg", "image/jpeg", 3, new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, service.data);
		proxy.uploadData("/up", "text/plain", null);
		// A null array arrives as null and replaces the earlier bytes.
		assertNull(service.data);
		proxy.setEnabled(true);
		assertTrue(proxy.registerApplicationUser("u", "e", null));
		// A null receiver stays null on the service side, while a real one arrives non-null.
		assertNull(service.receiver);
		assertTrue(proxy.registerApplicationUser("u", "e", new ResultReceiver(null)));
		assertNotNull(service.receiver);
		assertNull(proxy.getDescription(4));
		proxy.stop();
		// A null bitmap stays null, and a 6 by 4 bitmap keeps its size.
		assertNull(proxy.getThumbnail(5));
		service.thumbnail = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		Bitmap thumbnail = proxy.getThumbnail(6);
		assertEquals(6, thumbnail.getWidth());
		assertEquals(4, thumbnail.getHeight());
		proxy.shutdown();
		assertEquals(17, proxy.getCount());
		proxy.removeItem(8);
		assertEquals("label", proxy.getLabel());
		assertTrue(proxy.isReady());
		// One log entry per call, in call order, including both register calls.
		assertEquals("[getName 3, start, setParameters 1000 4096, setName frame, setUserInfo k v, "
				+ "uploadFile /up a.jpg image/jpeg 3, uploadData /up text/plain, setEnabled true, register u e, "
				+ "register u e, getDescription 4, stop, getThumbnail 5, getThumbnail 6, shutdown, getCount, "
				+ "removeItem 8, getLabel, isReady]", service.calls.toString());
	}
}
