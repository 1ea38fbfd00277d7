/*
 * Hosts the message loop for CertificateHandler. run prepares a looper, creates the handler on it,
 * records the time since the last check, posts a ready notice to helper.handler, and loops until
 * quit. helper must be set before start.
 */
package com.calnolix.product.certificate.helper;

import android.os.Looper;
import android.os.SystemClock;

/**
 * <p>
 * 功   能： 执行后台验证工作的线程。
 * </p>
 */
final class LooperThread extends Thread {

	/**
	 * 执行后台任务的代理
	 */
	volatile CertificateHandler handler;
	
	/**
	 * 所属的辅助类的指针
	 */
	CertificateHelper helper;
	
	/**
	 * 强迫handler终结
	 */
	final void quitHandler() {
		if (handler != null) {
			handler.requestQuit();
		}
	}
	
	/**
	 * 线程函数
	 */
	@Override
	public final void run() {
		Looper.prepare();									
		
		handler = new CertificateHandler(helper);
		
		// 计算距上次检查的时间
		helper.retryInterval = SystemClock.uptimeMillis() - helper.lastCheckTime;
		
		setPriority(Thread.NORM_PRIORITY);
		
		// 通知已经准备好
		helper.handler.post(new ReadyNotifier(this));							
		
		boolean catched = true;
		
		// 消息循环出现异常时重新进入
		do {
			try {
				// An exception thrown while handling a message re-enters the loop instead of
				// ending the thread. Only a normal return after quit stops it.
				Looper.loop();
				catched = false;
			} catch (Exception e) {
				catched = true;
			}
		} while (catched);
	}
}
