/*
 * Declares the callback type that the helper passes to every result runnable.
 */
package com.calnolix.product.certificate.helper;

public interface CertificateCallback {
}
