package com.calnolix.product.certificate.helper;

import java.util.ArrayList;

/**
 * <p>
 * 功   能： 提交许可证成功时回调的任务。
 * </p>
 */
final class SubmitSuccessTask implements Runnable {
	
	/**
	 * 线程任务宿主
	 */
	final LicenseSubmitThread owner;
	
	/**
	 * 应用程序的回调接口
	 */
	private final CertificateCallback callback;
	
	/**
	 * 应用程序的证书实例
	 */
	private final CertificateRecord certificate;
	
	/**
	 * 构造函数
	 * 
	 * @param thread 代理线程（用作标识）
	 * @param appCallback 调用者回调函数
	 * @param certRecord 证书记录
	 */
	SubmitSuccessTask(LicenseSubmitThread thread, CertificateCallback appCallback, CertificateRecord certRecord) {
		owner = thread;
		callback = appCallback;
		certificate = certRecord;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		CertificateCallback appCallback = callback;
		ArrayList properties = certificate.properties;
	}
}
