package com.calnolix.product.certificate.helper;

/**
 * <p>
 * 功   能： 工作线程正忙，不能执行清除操作。
 * </p>
 */
final class ClearBusyTask implements Runnable {

	/**
	 * 线程任务宿主
	 */
	final CertificateHandler owner;
	
	/**
	 * 构造函数
	 * 
	 * @param handler Handler 宿主
	 */
	ClearBusyTask(CertificateHandler handler) {
		owner = handler;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 工作线程正在执行
		CertificateCallback callback = owner.helper.callback;
	}
}
