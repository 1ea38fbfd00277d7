/*
 * Posted when no usable record exists and no companion service accepted the package, as on a first
 * run.
 */
package com.calnolix.product.certificate.helper;

final class OkRunnable implements Runnable {

	final CertificateCheckThread owner;
	private final CertificateCallback callback;

	OkRunnable(CertificateCheckThread head, CertificateCallback callback) {
		owner = head;
		this.callback = callback;
	}

	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
	}
}
