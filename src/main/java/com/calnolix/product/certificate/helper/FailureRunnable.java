/*
 * Posted by CertificateCheckThread when a check ends with a rejected license and no companion
 * service accepted the package.
 */
package com.calnolix.product.certificate.helper;

final class FailureRunnable implements Runnable {
	private final CertificateCallback callback;
	final CertificateCheckThread owner; 
	
	FailureRunnable(CertificateCheckThread head, CertificateCallback callback) {
		owner = head;
		this.callback = callback;
	}

	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
	}
}
