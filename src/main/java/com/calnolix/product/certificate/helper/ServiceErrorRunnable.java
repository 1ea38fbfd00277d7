/*
 * Posted when a server or network failure leaves no offline checks after a companion service
 * accepted the package.
 */
package com.calnolix.product.certificate.helper;

final class ServiceErrorRunnable implements Runnable {

	final CertificateCheckThread owner;
	private final CertificateCallback callback;

	ServiceErrorRunnable(CertificateCheckThread head, CertificateCallback callback) {
		owner = head;
		this.callback = callback;
	}

	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
	}
}
