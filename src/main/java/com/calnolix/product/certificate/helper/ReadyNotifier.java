package com.calnolix.product.certificate.helper;

/**
 * <p>
 * 功   能： 告知程序，已经准备好
 * </p>
 */
final class ReadyNotifier implements Runnable {

	/**
	 * 线程由它运行
	 */
	final LooperThread owner;
	
	/**
	 * 构造函数
	 * 
	 * @param looper HandlerThread 运行宿主
	 */
	ReadyNotifier(LooperThread looper) {
		owner = looper;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		CertificateHelper.logInfo("-- Ready");
		
		CertificateCallback callback = owner.helper.callback;
		owner.helper.check(false);
	}
}
