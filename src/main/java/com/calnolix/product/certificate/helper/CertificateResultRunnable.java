/*
 * Posted when a check succeeds; it carries a record that holds only the translated properties,
 * with an empty license and zero counts.
 */
package com.calnolix.product.certificate.helper;

import java.util.ArrayList;

final class CertificateResultRunnable implements Runnable {
	private final CertificateCallback callback;
	private final CertificateRecord record;
	
	final CertificateCheckThread owner;
	CertificateResultRunnable(CertificateCheckThread head, CertificateCallback callback, CertificateRecord rec) {
		owner = head;
		this.callback = callback;
		record = rec;
	}
	
	@Override
	public final void run() {
		CertificateCallback callback = this.callback;
		ArrayList properties = record.properties;
	}
}
