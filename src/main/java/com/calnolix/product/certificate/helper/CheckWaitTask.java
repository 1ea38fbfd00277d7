package com.calnolix.product.certificate.helper;

/**
 * <p>
 * 功   能： 尚未获取身份标识，不能执行检查操作。
 * </p>
 */
final class CheckWaitTask implements Runnable {

	/**
	 * 线程任务宿主
	 */
	final CertificateHandler owner;
	
	/**
	 * 构造函数
	 * 
	 * @param handler Handler 宿主
	 */
	CheckWaitTask(CertificateHandler handler) {
		owner = handler;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 尚未获取身份标识
		CertificateCallback callback = owner.helper.callback;
	}
}
