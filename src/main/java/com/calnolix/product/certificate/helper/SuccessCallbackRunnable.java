/*
 * Posted when a check ends with result -1 after a companion service accepted the package; status
 * is 1 for a rejected license and 0 for a missing record.
 */
package com.calnolix.product.certificate.helper;

final class SuccessCallbackRunnable implements Runnable {
	private final CertificateCallback callback;
	private final int status;
	final CertificateCheckThread owner; 

	SuccessCallbackRunnable(CertificateCheckThread head, CertificateCallback callback, int status) {
		owner = head;
		this.callback = callback;
		this.status = status;
	}

	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
		int status = this.status;
	}
}
