/*
 * Runs one certificate check on its own thread and reports the outcome by posting a runnable to
 * the helper's handler. run probes the network service first, and probes the certificate service
 * only when the network service is absent; connectOk comes from checkNetService or
 * checkCertificateService. It then loads the stored record and either spends one offline check or
 * asks the license server. It saves the record under the store's lock and picks the runnable from
 * the final result code. UpdateBrandInfo may overwrite the helper's secretKey and secretIv during
 * a binder call, and run reads those fields in its license requests.
 */
package com.calnolix.product.certificate.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;

import com.calnolix.oopass.core.OoPassException;
import com.calnolix.oopass.product.ProductService;
import com.calnolix.product.certificate.CertificateConnector;
import com.calnolix.product.certificate.CertificateQuery;
import com.jaldetec.apps.netservice.aidl.NetServiceClient;
import com.jaldetec.apps.netservice.aidl.NetServiceConnection;

import java.util.Calendar;
import java.util.Date;

final class CertificateCheckThread extends Thread {
	/**
	 * When true, run zeroes the loaded record's offline count, so the offline step cannot pass and
	 * the license server is asked instead.
	 */
	private boolean resetCount;
	CertificateHelper helper;

	/**
	 * Listener the certificate service calls back with the device's brand and model, which the
	 * threads send as secretKey and secretIv.
	 */
	static final class UpdateBrandInfo extends Binder {
		static final String DESCRIPTOR = "com.calnolix.product.certificate.IUpdateListener";

		final CertificateCheckThread owner;

		UpdateBrandInfo(CertificateCheckThread thread) {
			owner = thread;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			if (code != FIRST_CALL_TRANSACTION) {
				return false;
			}
			// The parcel must start with the DESCRIPTOR token, followed by the brand and then the
			// model.
			data.enforceInterface(DESCRIPTOR);
			String brand = data.readString();
			String model = data.readString();
			owner.helper.secretKey = brand;
			owner.helper.secretIv = model;
			CertificateHelper.logInfo("-- Brand:" + brand + " Module:" + model);
			if (reply != null) {
				reply.writeNoException();
			}
			return true;
		}
	}

	public CertificateCheckThread(CertificateHelper head,
			boolean updateProperties) {
		helper = head;
		resetCount = updateProperties;
		setName("CertificateHelper:CertificateCheckThread");
	}

	/**
	 * Registers this package with the network service; only code -1 counts as success. The manager
	 * is polled every 100 ms up to 100 times, about ten seconds.
	 */
	private boolean checkNetService(Context context) {
		boolean success = false;
		int count = 100;
		NetServiceConnection connection = new NetServiceConnection(context);
		connection.clearPending();
		connection.connect();

		try {
			while (true) {
				NetServiceClient netService = connection.getManager();
				if (netService != null) {
					int result = netService.registerApplicationUser(
							helper.packageName, "CertificateHelper");
					// Any other code skips these branches and reaches the final break with success
					// false.
					if (result == -1) {
						CertificateHelper.logInfo("NetService:Success!");
						success = true;
						break;
					} else if (result == -5) {
						CertificateHelper.logError("NetService:Failed!");
						success = false;
						break;
					} else if (result == -2) {
						CertificateHelper.logError("NetService:Interface error!");
						success = false;
						break;
					} else if (result == -4) {
						CertificateHelper.logError("NetService:Service error!");
						success = false;
						break;
					}
				} else {
					Thread.sleep(100);
					if (--count > 0)
						continue;
				}
				success = false;
				break;
			}
			// count reaches 0 only through the polling timeout, because every other exit breaks
			// before decrementing it.
			if (count == 0) {
				CertificateHelper.logError("Operation to connect NetService is timeout!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		connection.disconnect();

		return success;
	}

	/**
	 * Asks the certificate service about this package; only code 1 counts as success. The query is
	 * polled every 100 ms with no attempt limit, and the brand listener is registered after the
	 * answer.
	 */
	private boolean checkCertificateService(Context context) {
		boolean success = false;
		CertificateConnector connector = new CertificateConnector(context);
		connector.clearPending();
		connector.prepare();
		connector.connect();
		CertificateQuery query = null;

		try {
			while (true) {
				query = connector.getQuery();
				if (query != null) {
					int result = query.queryPackage(helper.packageName);
					if (result == 1) {
						CertificateHelper
								.logInfo("ProductCertificateService:Success!");
						success = true;
						break;
					} else if (result == 0) {
						CertificateHelper
								.logError("ProductCertificateService:Failed!");
						break;
					} else if (result == -2) {
						CertificateHelper
								.logError("ProductCertificateService:Interface error!");
						break;
					} else if (result == -4) {
						CertificateHelper
								.logError("ProductCertificateService:Service error!");
						break;
					}
					break;
				} else {
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
			// An exception returns here and skips the listener, so the brand and model keep their
			// current values.
			e.printStackTrace();
			connector.disconnect();
			return success;
		}

		try {
			UpdateBrandInfo ubi = new UpdateBrandInfo(this);
			query.setUpdateListener(ubi);
		} catch (Exception e) {
		}
		connector.disconnect();
		return success;
	}

	@Override
	public final void run() {
		CertificateCallback callback;
		CertificateStorage recordStore;
		Context context;
		Handler handler;
		ProductService oopassClient;
		CertificateRecord record = null;
		String productAppKey;
		String productPackageName;
		// Result codes: 1 means keep checking, 7 means the server accepted the license and
		// properties are needed, and 100 means the record is saved and usable. -1 means no record
		// or a rejected license, and -2 means a network or server failure with an offline
		// fallback.
		int result = 0;
		// Set to 1 only when the server rejects a license, which tells that case apart from a
		// missing record.
		int licenseError = 0;

		try {
			boolean connectOk;
			callback = helper.callback;
			recordStore = helper.recordStore;
			context = helper.context;
			handler = helper.handler;
			oopassClient = helper.oopassClient;
			productAppKey = helper.appId;
			productPackageName = helper.packageName;
			PackageManager pkgMan = context.getPackageManager();
			connectOk = false;

			// The do-while(false) lets a found service break out, so the certificate service is
			// probed only when the network service is not installed; with neither installed,
			// connectOk stays false.
			do {
				// check net service
				ComponentName component = new ComponentName(
						"com.jaldetec.apps.inc.stage.sharebox.netservice",
						"com.jaldetec.apps.inc.stage.sharebox.netservice.NetService");

				try {
					pkgMan.getServiceInfo(component, 0);
					CertificateHelper.logWarning("NetService is found!");

					connectOk = checkNetService(context);
					break;
				} catch (PackageManager.NameNotFoundException e) {
					CertificateHelper.logWarning("NetService is not found!");
				}

				// check product certificate service.
				component = new ComponentName("com.calnolix.product.certificate",
						"com.calnolix.product.certificate.CertificateService");

				try {
					pkgMan.getServiceInfo(component, 0);
					CertificateHelper
							.logWarning("ProductCertificateService is found!");

					connectOk = checkCertificateService(context);
					break;
				} catch (PackageManager.NameNotFoundException e) {
					CertificateHelper
							.logWarning("ProductCertificateService is not found!");
				}
			} while (false);

			// With no restorable record and an accepting service, the store is seeded with a
			// record whose license field holds the package name and whose counts are zero.
			if (recordStore.restore()==false && connectOk) {
				CertificateRecord rec = new CertificateRecord(
						productPackageName);
				synchronized (recordStore) {
					recordStore.saveToFile(rec);
				}
			}

			result = 1;
			// restore is called again under the lock; if it fails, the run goes to the -1 cleanup.
			synchronized (recordStore) {
				if (recordStore.restore() == false)
					result = -1;
			}

			if (result == 1) {
				synchronized (recordStore) {
					record = recordStore.loadFromFile();
				}
				if (record == null) {
					result = -1;
				} else {
					if (resetCount) {
						record.offlineCount = 0;
						result = 1;
					} else
						result = 1;
				}
			}

			if (result == 1) {
				// Without a connection the server is skipped, and -2 spends an offline check if
				// one remains.
				if (CertificateUtils.isNetworkConnected(context)) {
					result = 1;
				} else {
					result = -2;
				}
			}

			if(result == 1) {
			/* 
			 * Compare the last check time with the current time
			 * (at most 7 days after it, at most 12 hours before it)
			 * and check the offline count
			 */
			Calendar calendar = Calendar.getInstance(java.util.Locale.UK);
				long checkTime;
				synchronized (recordStore) {
					checkTime = recordStore.getCheckTime();
				}
				// diff is now minus checkTime. 604800000 ms is 7 days and -43200000 ms is 12
				// hours, so a check made 3 hours ago gives 10800000 and passes.
				long diff = calendar.getTimeInMillis()-checkTime;
				// Passing all three tests spends one offline check and ends with 100 without
				// contacting the server; a count of 5 is saved as 4.
				if (diff<=604800000L &&
						diff>=-43200000L && 
						record.offlineCount>0) {
					result = 1;
					/*
					 * decrease offline count and
					 * save to record and exit
					 */
					record.offlineCount--;
					synchronized (recordStore) {
						recordStore.saveToFile(record);
						recordStore.backup();
						result = 100;
					}
				}
			}
			
			/*
			 * check license from server
			 * detect license error and server error
			 * if license error, quit
			 * if server error try offline validating 
			 */
			if (result == 1) {
				// With a companion service a fresh key is requested, using the activation date
				// looked up from brand and model; without one, only the stored license is
				// validated.
				try {
					boolean success = false;
					long birthTime = -1;

					if (connectOk) {
						String newLicense = oopassClient.getLicenceKey(
								productAppKey, productPackageName, oopassClient
										.getActivateDateByDeviceInfo(
												productAppKey,
												helper.secretKey,
												helper.secretIv),
								helper.secretKey, helper.secretIv);
						// Without a new key, the stored license must still validate and the
						// server's activation time must equal the stored birthTime; otherwise the
						// run counts it as a license error.
						if (newLicense == null) {
							CertificateHelper
									.logWarning("-- Cannot get license key of application!");

							success = oopassClient
									.validateLicence(productAppKey, productPackageName,
											record.license, helper.secretKey,
											helper.secretIv);
							if (success) {
								CertificateHelper.logInfo("-- (3)License OK!");
								birthTime = oopassClient
										.getActivateDateByMacAndLicence(
												record.license, productAppKey);
								CertificateHelper.logInfo("-- Birth time is "
										+ birthTime + ":"
										+ new Date(birthTime).toString());
								if (record.birthTime == birthTime) {
									result = 7;
								} else {
									licenseError = 1;
									result = -1;
								}
							} else {
								licenseError = 1;
								result = -1;
							}
						} else {
							CertificateHelper
									.logInfo("-- Update certificate license and time!");
							// The new key replaces the stored license in memory, and its
							// activation time becomes birthTime once validation succeeds.
							record.license = newLicense;
							success = oopassClient
									.validateLicence(productAppKey,
											productPackageName, record.license,
											helper.secretKey, helper.secretIv);
							if (success) {
								CertificateHelper.logInfo("-- (2)License OK!");
								birthTime = oopassClient
										.getActivateDateByMacAndLicence(
												newLicense, productAppKey);
								CertificateHelper.logInfo("-- Birth time is "
										+ birthTime + ":"
										+ new Date(birthTime).toString());
								record.birthTime = birthTime;
								result = 7;
							} else {
								CertificateHelper
										.logWarning("-- (2)License Error!");
								licenseError = 1;
								result = -1;
							}
						}
					} else {
						success = oopassClient.validateLicence(productAppKey,
								productPackageName, record.license,
								helper.secretKey, helper.secretIv);
						if (success) {
							CertificateHelper.logInfo("-- License OK!");
							birthTime = oopassClient
									.getActivateDateByMacAndLicence(
											record.license, productAppKey);
							CertificateHelper.logInfo("-- Birth time is "
									+ birthTime + ":"
									+ new Date(birthTime).toString());
							result = 7;
							record.birthTime = birthTime;
						} else {
							CertificateHelper.logWarning("-- License Error!");
							licenseError = 1;
							result = -1;
						}
					}
				} catch (OoPassException e) {
					CertificateHelper.logError(e.toString());
					int errorCode = e.getErrorCode();
					CertificateHelper.logError("Error Number:" + errorCode);
					if (errorCode == 404) {
						CertificateHelper.logWarning("-- HTTP Error 404!!");
					} else if (errorCode == 300) {
						CertificateHelper.logWarning("-- Server Internal Error!!");
					}
					// Any OoPassException becomes -2, and codes 404 and 300 only change the log.
					// Other exception types reach the outer catch, so no runnable is posted.
					result = -2;
				}
			}

			/*
			 * Update product properties
			 */
			if (result == 7) {
				// Replaces the properties with the downloaded string and restores the offline
				// allowance to 1200 checks. It then saves the check time, the record and the
				// backup under one lock.
				try {
					CertificateHelper.logInfo("-- Download Properties!");
					String pr = oopassClient.getLicenceAttribute(productAppKey,
							record.license);
					CertificateHelper.logInfo("Properties:\n" + pr);

					record.properties.clear();
					if (pr != null)
						record.parseProperties(pr);

					CertificateHelper.logInfo("-- Reset offline count!");
					record.offlineCount = 1200;

					synchronized (recordStore) {
						recordStore.saveCheckTime();

						recordStore.saveToFile(record);
						recordStore.backup();
						result = 100;
					}
				} catch (OoPassException e) {
					int errorCode = e.getErrorCode();
					if (errorCode == 404) {
						CertificateHelper.logWarning("-- HTTP Error 404!!");
					} else if (errorCode == 300) {
						CertificateHelper.logWarning("-- Server Internal Error!!");
					}

					// The record keeps the new license and birthTime in memory; they are saved
					// only if the offline fallback has a check left.
					result = -2;
				}
			}

			/* Error is occurred */
			if (result == -1) {
				synchronized (recordStore) {
					recordStore.deleteAll();
				}
				helper.elapsedMillis = SystemClock.uptimeMillis()
						- helper.startUptime;
				// With a companion service, SuccessCallbackRunnable carries licenseError as its
				// status. Without one, OkRunnable reports a missing record and FailureRunnable a
				// rejected license.
				if (connectOk)
					handler.post(new SuccessCallbackRunnable(this, callback, licenseError));
				else if (licenseError == 0)
					handler.post(new OkRunnable(this, callback));
				else
					handler.post(new FailureRunnable(this, callback));
			}

			/* Server or network error */
			if (result == -2) {
				/*
				 * detect cached record and validate
				 */
				if (record.offlineCount > 0) {
					// A failure with checks left still succeeds from the cached record: the count
					// drops by one and is saved, giving 100.
					record.offlineCount--;
					synchronized (recordStore) {
						recordStore.saveToFile(record);
						recordStore.backup();
						result = 100;
					}
				} else {
					// ServiceErrorRunnable is posted when a companion service accepted the
					// package, and NoServiceRunnable otherwise.
					helper.elapsedMillis = SystemClock.uptimeMillis()
							- helper.startUptime;
					if (connectOk)
						handler.post(new ServiceErrorRunnable(this, callback));
					else
						handler.post(new NoServiceRunnable(this, callback));
				}
			}

			if (result == 100) {
				// The callback gets a fresh record with only properties, an empty license and zero
				// counts. The properties come from the "name:value:" text passed through a
				// CharSubstitutor keyed by birthTime.
				CertificateRecord retRec = new CertificateRecord();
				CharSubstitutor translator = new CharSubstitutor(
						record.birthTime);
				String prs = translator.translate(record.propertiesString());
				retRec.parseProperties(prs);

				helper.elapsedMillis = SystemClock.uptimeMillis()
						- helper.startUptime;

				handler.post(new CertificateResultRunnable(this, callback,
						retRec));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If destroy already set certService to null, the resulting NullPointerException is
			// swallowed below.
			try {
				// Clears worker under the handler's lock on every exit, success or not.
				synchronized (helper.certService.handler) {
					helper.certService.handler.worker = null;
				}
			} catch (Exception e) {
			}
		}
	}
}
