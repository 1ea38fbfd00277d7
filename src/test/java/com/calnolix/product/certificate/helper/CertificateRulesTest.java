/*
 * Checks fixed rules of this package in isolation: how CertificateRecord is laid out in bytes,
 * CertificateUtils' checksum and big-endian packing, which network types count as connected, and
 * how CharSubstitutor swaps characters.
 */
package com.calnolix.product.certificate.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class CertificateRulesTest {

	@Test
	public void recordBytesAndProperties() {
		CertificateRecord record = new CertificateRecord("AB");
		record.birthTime = 26;
		record.offlineCount = 5;
		// The trailing name without a value is dropped and the complete pairs are kept.
		record.parseProperties("k:v:x:y:dangling:");
		assertEquals("k:v:x:y:", record.propertiesString());
		// The layout is one length byte, then the licence bytes, then eight bytes of birthTime in
		// big-endian order, then eight more bytes, then the property text.
		assertArrayEquals(new byte[] { 2, 'A', 'B', 0, 0, 0, 0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0, 7,
				'k', ':', 'v', ':', 'x', ':', 'y', ':' }, record.toBytes());
		// A null licence becomes the empty string.
		assertEquals("", new CertificateRecord(null).license);
		assertNull(new NameValuePair(null, null).toBytes());
		// An empty name still gets its separator, and a null name gives no bytes at all.
		assertArrayEquals(new byte[] { ':', 'v', ':' }, new NameValuePair("", "v").toBytes());
		StringBuilder longLicence = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			longLicence.append('L');
		}
		byte[] bytes = new CertificateRecord(longLicence.toString()).toBytes();
		// A 300-character licence is cut to 255 bytes. The length byte 255 is -1 as a signed byte,
		// and the 16 fixed bytes follow with no properties.
		assertEquals((byte) 255, bytes[0]);
		assertEquals(1 + 255 + 16, bytes.length);
	}

	@Test
	public void checksumAndBytePacking() {
		assertEquals(0, CertificateUtils.checksum(null));
		// The bytes are read as big-endian four-byte words, with a short tail padded by zeros on
		// the right; {1} gives 0x01000000 and {1..5} gives 0x01020304 + 0x05000000.
		assertEquals(0x01000000, CertificateUtils.checksum(new byte[] { 1 }));
		assertEquals(0x01020304 + 0x05000000, CertificateUtils.checksum(new byte[] { 1, 2, 3, 4, 5 }));
		// Two words of 0xFFFFFFFF are each -1, and int addition gives -2.
		assertEquals(-2, CertificateUtils.checksum(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
				(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff }));
		// 0x00000102 is 258.
		assertEquals(258, CertificateUtils.bytesToInt(new byte[] { 0, 0, 1, 2 }));
		// The values include negatives, Long.MIN_VALUE and a value with the high bit of the low
		// word set, so sign handling is covered.
		for (long value : new long[] { 0, 1700000000000L, -1, Long.MIN_VALUE, 0x00000000ffffffffL }) {
			assertEquals(value, CertificateUtils.bytesToLong(CertificateUtils.longToBytes(value)));
		}
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 1, 2 }, CertificateUtils.longToBytes(258));
	}

	@Test
	public void networkCountsOnlyConnectedMobileWifiAndEthernet() {
		Application app = RuntimeEnvironment.getApplication();
		Device.network(app, ConnectivityManager.TYPE_WIFI, false);
		Device.network(app, ConnectivityManager.TYPE_MOBILE, false);
		assertFalse(CertificateUtils.isNetworkConnected(app));
		// A connected Bluetooth network does not count.
		Device.network(app, ConnectivityManager.TYPE_BLUETOOTH, true);
		assertFalse(CertificateUtils.isNetworkConnected(app));
		Device.network(app, ConnectivityManager.TYPE_ETHERNET, true);
		assertTrue(CertificateUtils.isNetworkConnected(app));
	}

	@Test
	public void substitutorSwapsHexDigitsByItsDateValue() {
		// Value 0 returns the text unchanged. With value 1, "10ab:2" comes back as "01ab:2", so
		// the lowercase letters, the colon and the 2 stay put.
		assertEquals("0123456789ABCDEF-xyz", new CharSubstitutor(0).translate("0123456789ABCDEF-xyz"));
		assertEquals("01ab:2", new CharSubstitutor(1).translate("10ab:2"));
		assertNull(new CharSubstitutor(1).translate(null));
	}
}
