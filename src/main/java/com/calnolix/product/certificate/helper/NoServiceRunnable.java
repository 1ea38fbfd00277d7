/*
 * Posted when a server or network failure leaves no offline checks and no companion service
 * accepted the package.
 */
package com.calnolix.product.certificate.helper;

final class NoServiceRunnable implements Runnable {

	final CertificateCheckThread owner; 
	private final CertificateCallback callback;

	NoServiceRunnable(CertificateCheckThread head, CertificateCallback callback) {
		owner = head;
		this.callback = callback;
	}

	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
	}

}
