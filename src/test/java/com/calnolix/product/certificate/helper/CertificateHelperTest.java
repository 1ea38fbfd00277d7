/*
 * Checks CertificateHelper, which on construction starts a worker LooperThread, certService, and
 * runs a first licence check on it. Each test starts with no network. It steers the helper through
 * its fields and checks certificate.ocf and its backup through CertificateStorage. The companion
 * apps and the OoPass server are installed only where a test needs them. A check counts as
 * finished once elapsedMillis is positive and the handler's worker is null.
 */
package com.calnolix.product.certificate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.calnolix.imageframe.TestHost;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CertificateServiceStandIn;
import standin.InstalledApps;
import standin.NetServiceStandIn;
import standin.OoPassServer;

@RunWith(RobolectricTestRunner.class)
public class CertificateHelperTest {

	/**
	 * The helper and the server stay null in tests that never create them, so tearDown checks
	 * both.
	 */
	private Application app;
	private CertificateStorage storage;
	private File record;
	private OoPassServer server;
	private CertificateHelper helper;

	@Before
	public void setUp() {
		TestHost.device();
		app = RuntimeEnvironment.getApplication();
		storage = new CertificateStorage(app);
		record = new File(app.getFilesDir(), "certificate.ocf");
	}

	@After
	public void tearDown() {
		if (helper != null) {
			// Quits the worker; a test that destroys the helper itself sets the field to null so
			// it is not destroyed twice.
			helper.destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the helper as the app does; its first check runs once it is ready. */
	private void startAndAwaitFirstCheck() throws Exception {
		helper = new CertificateHelper(app, new CertificateCallback() {
		});
		// A positive elapsedMillis shows a check has run, and a null worker shows no job is still
		// running.
		TestHost.until(() -> helper.elapsedMillis > 0 && helper.certService.handler.worker == null);
	}

	/**
	 * Saves and then backs up, so restore has a copy. The count is cast to short, so only values
	 * that fit a short are kept.
	 */
	private void storeRecord(String license, int offlineCount) {
		CertificateRecord stored = new CertificateRecord(license);
		stored.offlineCount = (short) offlineCount;
		storage.saveToFile(stored);
		storage.backup();
	}

	/**
	 * Runs the step on the test thread, then idles the worker's looper so anything the step posts
	 * runs before the asserts.
	 */
	private void onWorker(Runnable step) {
		step.run();
		shadowOf(helper.certService.handler.getLooper()).idle();
	}

	@Test
	public void startFindsAndSavesTheIdentifierAndDestroyQuitsTheWorker() throws Exception {
		helper = new CertificateHelper(app, new CertificateCallback() {
		});
		// The identifier is saved asynchronously, so the test waits for it.
		TestHost.until(() -> storage.getIdentifier() != null);
		assertEquals(helper.appId, storage.getIdentifier());
		LooperThread worker = helper.certService;
		helper.destroy();
		helper = null;
		// Waits up to 5 s for the worker thread to end.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void checkWithoutCompanionServiceOrRecordCreatesNoRecord() throws Exception {
		startAndAwaitFirstCheck();
		assertFalse(record.exists());
		assertFalse(storage.restore());
	}

	@Test
	public void checkThroughTheCertificateServiceTakesItsBrandAndModel() throws Exception {
		InstalledApps.install(app, InstalledApps.CERTIFICATE_SERVICE, new CertificateServiceStandIn());
		helper = new CertificateHelper(app, new CertificateCallback() {
		});
		// Set beforehand, so the asserts show that the check replaces them with Build.BRAND and
		// Build.MODEL.
		helper.secretKey = "old brand";
		helper.secretIv = "old model";
		TestHost.until(() -> helper.elapsedMillis > 0 && helper.certService.handler.worker == null);
		assertEquals(Build.BRAND, helper.secretKey);
		assertEquals(Build.MODEL, helper.secretIv);
		assertFalse(record.exists());
	}

	@Test
	public void checkThroughNetServiceCreatesARecordThatTheRefusingServerDeletes() throws Exception {
		NetServiceStandIn netService = new NetServiceStandIn();
		InstalledApps.install(app, InstalledApps.NET_SERVICE, netService);
		TestHost.wifi();
		server = new OoPassServer(app);
		startAndAwaitFirstCheck();
		assertEquals("com.calnolix.imageframe CertificateHelper", netService.users.get(0));
		// The first record carries the package name as its licence; the server refuses it.
		assertTrue(server.requests.toString(), server.requests.stream().anyMatch(
				r -> r.startsWith("ValidateLicence ") && r.contains("lid=com.calnolix.imageframe")));
		// The refused record is gone from both the file and the backup.
		assertFalse(record.exists());
		assertFalse(storage.restore());
	}

	@Test
	public void checkWithoutNetworkSpendsOneOfflineCredit() throws Exception {
		storeRecord("LICENCE-1", 5);
		startAndAwaitFirstCheck();
		// One offline check takes the count from 5 to 4.
		assertEquals(4, storage.loadFromFile().offlineCount);
		record.delete();
		assertTrue(storage.restore());
		// The backup also holds 4, so the spent credit is saved to both copies.
		assertEquals(4, storage.loadFromFile().offlineCount);
	}

	@Test
	public void offlineShortcutOnlyWithinSevenDaysAfterTheLastCheck() throws Exception {
		// 86,400,000 ms.
		long day = 24L * 3600 * 1000;
		TestHost.wifi();
		server = new OoPassServer(app);
		storeRecord("LICENCE-1", 5);
		long now = Calendar.getInstance().getTimeInMillis();
		// The last check was two days ago, inside seven days. The check then spends a credit
		// offline and sends no request, even with Wi-Fi and a server.
		app.getSharedPreferences("Certificate Params", 0).edit().putLong("Check Time", now - 2 * day).commit();
		startAndAwaitFirstCheck();
		assertEquals(4, storage.loadFromFile().offlineCount);
		assertTrue(server.requests.isEmpty());

		// A check time two days ahead does not count as within the seven days, so the next check
		// goes to the server.
		app.getSharedPreferences("Certificate Params", 0).edit().putLong("Check Time", now + 2 * day).commit();
		// Reset so the wait below matches this check and not the first one.
		helper.elapsedMillis = 0;
		helper.check(false);
		TestHost.until(() -> helper.elapsedMillis > 0 && helper.certService.handler.worker == null);
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("ValidateLicence ") && r.contains("lid=LICENCE-1")));
		assertFalse(record.exists());
	}

	@Test
	public void submittedLicenceThatTheServerRefusesMakesNoRecord() throws Exception {
		TestHost.wifi();
		server = new OoPassServer(app);
		startAndAwaitFirstCheck();
		helper.submitLicense("ABCD-1234");
		// A nonzero expireTime marks that the submitted licence has been handled.
		TestHost.until(() -> helper.expireTime != 0 && helper.certService.handler.worker == null);
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("ValidateLicence ") && r.contains("lid=ABCD-1234")));
		assertFalse(record.exists());
	}

	@Test
	public void clearDeletesRecordAndBackupOnlyWhenIdentifiedAndIdle() throws Exception {
		storeRecord("LICENCE-1", 5);
		startAndAwaitFirstCheck();
		CertificateHandler handler = helper.certService.handler;

		String identifier = helper.appId;
		onWorker(() -> {
			helper.appId = null;
			// With no identifier, clearing leaves the record in place.
			helper.clearCertificate();
		});
		assertTrue(record.exists());

		helper.appId = identifier;
		onWorker(() -> {
			// A non-null worker, even a Thread that was never started, marks the handler busy, so
			// clearing is skipped.
			handler.worker = new Thread();
			helper.clearCertificate();
		});
		assertTrue(record.exists());

		onWorker(() -> {
			handler.worker = null;
			// Identified and idle: the record and its backup are both deleted.
			helper.clearCertificate();
		});
		assertFalse(record.exists());
		assertFalse(storage.restore());
	}
}
