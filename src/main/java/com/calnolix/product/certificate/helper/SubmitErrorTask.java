package com.calnolix.product.certificate.helper;

/**
 * <p>
 * 功   能： 提交许可证出错时回调的任务。
 * </p>
 */
final class SubmitErrorTask implements Runnable {

	/**
	 * 线程任务宿主
	 */
	final LicenseSubmitThread owner;
	
	/**
	 * 应用程序的回调接口
	 */
	private final CertificateCallback callback;
	
	/**
	 * 构造函数
	 * 
	 * @param thread 代理线程（用作标识）
	 * @param appCallback 用户的回调函数
	 */
	SubmitErrorTask(LicenseSubmitThread thread, CertificateCallback appCallback) {
		owner = thread;
		callback = appCallback;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		CertificateCallback appCallback = callback;
	}
}
