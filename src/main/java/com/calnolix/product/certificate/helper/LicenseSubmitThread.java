/*
 * Carries out one license submission away from the handler thread. It checks connectivity,
 * validates the license with the product service, fetches the activation time and license
 * attributes, stores a new certificate record, and posts a result task to helper.handler.
 * certStage carries the outcome between steps: 1 network up, 2 license valid, 100 stored, -1
 * license rejected, -2 network or service error. The finally block always clears
 * helper.certService.handler.worker under that handler's lock.
 */
package com.calnolix.product.certificate.helper;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.calnolix.oopass.core.OoPassException;
import com.calnolix.oopass.product.ProductService;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * <p>
 * 功 能： 发送证书申请请求
 * </p>
 */
final class LicenseSubmitThread extends Thread {

	/**
	 * 辅助类
	 */
	private CertificateHelper helper;
	
	/**
	 * 许可证
	 */
	private String license;
	
	/**
	 * 构造函数
	 * 
	 * @param certHelper
	 *            宿主辅助类
	 * @param license
	 *            许可证
	 */
	public LicenseSubmitThread(CertificateHelper certHelper, String license) {
		helper = certHelper;
		this.license = license;
		this.setName("CertificateHelper:LicenseSubmitThread");
	}

	/**
	 * 线程函数：校验许可证并创建证书。
	 */
	@Override
	public void run() {
		int certStage = -2;
		CertificateRecord certRecord = null;
		
		try {
			CertificateCallback appCallback = helper.callback;
			CertificateStorage certStorage = helper.recordStore;
			Context appContext = helper.context;
			Handler appHandler = helper.handler;
			ProductService oopassService = helper.oopassClient;
			String appId = helper.appId;
			String packageName = helper.packageName;
			long dateBirth = 0;

			// 检查网络连接
			certStage = CertificateUtils.isNetworkConnected(appContext) ? 1 : -2;

			// With no network, certStage stays -2 and both service steps are skipped.
			if (certStage == 1) {
				try {
					// 校验许可证
					CertificateHelper.logInfo("-- id:" + appId);
					CertificateHelper.logInfo("-- package:" + packageName);
					CertificateHelper.logInfo("-- License:" + license);
					CertificateHelper.logInfo("-- Brand:" + helper.secretKey);
					CertificateHelper.logInfo("-- Module:" + helper.secretIv);
					boolean rightKey = oopassService.validateLicence(appId, packageName, license, helper.secretKey,
							helper.secretIv);

					if (rightKey) {
						CertificateHelper.logInfo("-- Submited license is OK.");

						// Reached only for a valid license. The activation time becomes the
						// record's birthTime and later seeds the substitution table.
						dateBirth = oopassService.getActivateDateByMacAndLicence(license, appId);
						
						CertificateHelper.logInfo("-- Birth time is " + new Date(dateBirth).toString());

						certStage = 2;
					} else {
						CertificateHelper.logWarning("-- Submited license is wrong!");

						certStage = -1;
					}
				} catch (OoPassException e) {
					if (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						CertificateHelper.logWarning("-- HTTP Error 404!!");
					} else if (e.getErrorCode() == 300) {
						CertificateHelper.logWarning("-- Server Internal Error!!");
					}

					// Every service error maps to -2 whatever its code; the code only chooses the
					// log line.
					certStage = -2;
				}
			}

			// 创建证书
			if (certStage == 2) {
				try {
					CertificateHelper.logInfo("-- Try to create a new certificate!");

					certRecord = new CertificateRecord(license);
					certRecord.birthTime = dateBirth;

					CertificateHelper.logInfo("-- Downlaod Properties!");

					// 获取许可证的所有属性字符串
					String propString = oopassService.getLicenceAttribute(appId, certRecord.license);

					certRecord.properties.clear();

					if (propString != null)
						certRecord.parseProperties(propString);

					CertificateHelper.logInfo("-- Reset offline count!");

					// A new certificate starts with an offline count of 1200.
					certRecord.offlineCount = 1200;

					// 保存到文件
					synchronized (certStorage) {
						// Written under the storage lock. backup runs last, so it copies the file
						// that was just saved.
						certStorage.saveCheckTime();
						certStorage.saveToFile(certRecord);
						certStorage.backup();
						certStage = 100;
					}
				} catch (OoPassException e) {
					if (e.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						CertificateHelper.logWarning("-- HTTP Error 404!!");
					} else if (e.getErrorCode() == 300) {
						CertificateHelper.logWarning("-- Server Internal Error!!");
					}

					certStage = -2;
				}
			}

			// Each outcome sets expireTime to the current uptime minus timeoutMillis before
			// posting its task.
			if (certStage == -1) {
				helper.expireTime = SystemClock.uptimeMillis() - helper.timeoutMillis;
				appHandler.post(new SubmitFailedTask(this, appCallback));
			}

			if (certStage == -2) {
				helper.expireTime = SystemClock.uptimeMillis() - helper.timeoutMillis;
				appHandler.post(new SubmitErrorTask(this, appCallback));
			}

			if (certStage == 100) {
				// The caller gets a new record that holds only the properties, each character
				// passed through a table built from birthTime. The stored record keeps the
				// untranslated text.
				CertificateRecord crAPP = new CertificateRecord();

				// 以出生时间生成字符替换表
				CharSubstitutor charSub = new CharSubstitutor(certRecord.birthTime);

				// 转换后的值，传回去
				String props = certRecord.propertiesString();
				String pdd = charSub.translate(props);
				crAPP.parseProperties(pdd);

				helper.expireTime = SystemClock.uptimeMillis() - helper.timeoutMillis;
				appHandler.post(new SubmitSuccessTask(this, appCallback, crAPP));
			}
		} catch (Exception e) {
			// Any other exception ends the run without posting a result task.
			e.printStackTrace();
		} finally {
			try {
				synchronized (helper.certService.handler) {
					helper.certService.handler.worker = null;
				}
			} catch (Exception e) {
			}
		}
	}
}
