/*
 * Runs on a looper thread and turns certificate work into queued messages: getting a device
 * identifier, starting a check or license-submit worker thread, clearing the stored records, and
 * quitting. The constructor queues an identifier request first. Check, submit and clear each wait
 * until helper.appId is set, and post a wait task to helper.handler until then. At most one worker
 * thread is started at a time: while the worker field is set, a new request posts a busy task
 * instead. This handler's monitor guards appId, worker and the network receiver, while recordStore
 * is locked on its own.
 */
package com.calnolix.product.certificate.helper;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <p>
 * 功   能： 证书服务辅助类的主逻辑类
 * </p>
 */
final class CertificateHandler extends Handler {
	/**
	 * 消息：退出
	 */
	static final int MSG_REQUEST_QUIT = -1;

	/**
	 * 消息：检查证书
	 */
	static final int MSG_CHECK_CERTIFICATE = 0;

	/**
	 * 消息：提交许可证
	 */
	static final int MSG_SUBMIT_LICENSE = 1;

	/**
	 * 消息：获取身份标识
	 */
	static final int MSG_GET_IDENTIFIER = 2;

	/**
	 * 消息：清除证书
	 */
	static final int MSG_CLEAR_CERTIFICATE = 3;

	/**
	 * 辅助类
	 */
	CertificateHelper helper = null;

	/**
	 * 代理线程
	 */
	Thread worker = null;

	/**
	 * 构造函数
	 * 
	 * @param certHelper
	 */
	public CertificateHandler(CertificateHelper certHelper) {
		helper = certHelper;
		// Queued instead of run inline, so the identifier lookup runs on this handler's looper
		// once its loop starts.
		this.sendEmptyMessage(MSG_GET_IDENTIFIER);
	}

	/*
	 * 程序终止
	 */
	final void requestQuit() {
		this.sendEmptyMessage(MSG_REQUEST_QUIT);
	}

	/*
	 * 消息处理函数
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_GET_IDENTIFIER:
			String identifier = null;

			CertificateHelper.logInfo("MSG_GET_IDENTIFIER");

			synchronized (this) {
				// A known identifier ends this case, because the break inside the synchronized
				// block leaves the switch.
				if (helper.appId != null)
					break;
			}

			// The MAC address is tried first; the identifier saved in preferences is only the
			// fallback.
			identifier = CertificateUtils.getMacAddress(helper.context);
			if (identifier == null) {
				// 看看之前有没有存储过
				synchronized (helper.recordStore) {
					identifier = helper.recordStore.getIdentifier();
				}
			}

			if (identifier == null) {
				// This case retries every 500 ms until some identifier is found, and check, submit
				// and clear keep posting wait tasks in the meantime.
				CertificateHelper
						.logInfo("-- Schedule next get process of identifier!");
				// 暂时获取不到，延时再试
				this.sendEmptyMessageDelayed(MSG_GET_IDENTIFIER, 500);
			} else {
				CertificateHelper.logInfo("-- Get identifier! " + identifier);

				synchronized (this) {
					helper.appId = identifier;

					// 保存一下，以后就可以直接读取
					synchronized (helper.recordStore) {
						helper.recordStore.saveIdentifier(identifier);
					}
					// The receiver is registered only once, for Wi-Fi state changes. On connect,
					// NetworkReceiver clears appId and queues this message again, so the
					// identifier is refreshed.
					IntentFilter i = new IntentFilter();
					i.addAction("android.net.wifi.STATE_CHANGE");
					// 如果原来没有，就创建一个
					if (helper.networkReceiver == null) {
						helper.networkReceiver = new NetworkReceiver(this);
						helper.context.registerReceiver(helper.networkReceiver,
								i);
					}
				}
			}

			break;

		case MSG_CHECK_CERTIFICATE:
			CertificateHelper.logInfo("MSG_CHECK_CERTIFICATE");

			synchronized (this) {
				if (helper.appId == null) {
					helper.handler.post(new CheckWaitTask(this));
					break;
				}

				if (worker == null) {
					boolean changeDay = false;
					
					// Any nonzero arg1 marks a day change for the check thread, which is logged as
					// zeroing the offline count.
					if (msg.arg1 != 0) {
						changeDay = true;
					}
					
					if (changeDay) {
						CertificateHelper.logInfo("-- Zero offline count!");
					}
					
					worker = new CertificateCheckThread(helper, changeDay);

					worker.start();
				}
				else {
					helper.handler.post(new CheckBusyTask(this));
				}
			}
			break;

		case MSG_SUBMIT_LICENSE:
			CertificateHelper.logInfo("MSG_SUBMIT_LICENSE");

			// A message without a String in obj is ignored. The String, held as iccid, is handed
			// to the submit thread as its license.
			if (msg.obj != null && (msg.obj instanceof String)) {
				String iccid = (String) msg.obj;

				synchronized (this) {
					if (helper.appId == null) {
						helper.handler.post(new SubmitWaitTask(this));
						break;
					}

					if (worker == null) {
						// 达到可以与服务器连接的条件，可以开始下一步
						worker = new LicenseSubmitThread(helper, iccid);
						worker.start();
					}
					else {
						helper.handler.post(new SubmitBusyTask(this));
					}
				}
			}

			break;

		case MSG_CLEAR_CERTIFICATE:
			CertificateHelper.logInfo("MSG_CLEAR_CERTIFICATE");

			synchronized (this) {
				if (helper.appId == null) {
					helper.handler.post(new ClearWaitTask(this));
					break;
				}

				if (worker == null) {
					// Records are deleted only while no worker is active, so the delete cannot run
					// alongside a worker's file writes.
					synchronized (helper.recordStore) {
						helper.recordStore.deleteAll();
					}
				}
				else {
					helper.handler.post(new ClearBusyTask(this));
				}
			}

			break;

		case MSG_REQUEST_QUIT:
			synchronized (this) {
				// 以前建立的，看看需不需要去掉
				if (helper.networkReceiver != null) {
					// The receiver is unregistered before the loop stops. The worker reference is
					// dropped, but the thread itself is not interrupted.
					helper.context.unregisterReceiver(helper.networkReceiver);
					helper.networkReceiver = null;
				}
				// 释放工作线程的引用
				if (worker != null) {
					worker = null;
				}
			}

			// Quitting the looper makes Looper.loop return in LooperThread, which then leaves its
			// retry loop and finishes.
			Looper.myLooper().quit();

			break;

		default:
			break;
		}
	}
}
