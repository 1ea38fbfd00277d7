/*
 * Checks that CertificateStorage writes a CertificateRecord to certificate.ocf and reads it back
 * field by field. Backup and restore must bring back a deleted file, and a file whose last or
 * first byte was changed must load as null.
 */
package com.calnolix.product.certificate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificateStorageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final CertificateStorage storage = new CertificateStorage(app);
	private final File file = new File(app.getFilesDir(), "certificate.ocf");

	/**
	 * Fills every field, including two property pairs, saves them, and returns the in-memory
	 * record for comparison.
	 */
	private CertificateRecord saved(String license) {
		CertificateRecord record = new CertificateRecord(license);
		record.birthTime = 1700000000000L;
		// 1200 needs more than one byte, so a truncated count would show.
		record.offlineCount = 1200;
		record.parseProperties("level:gold:seats:3:");
		storage.saveToFile(record);
		return record;
	}

	/**
	 * Properties are compared as their string form.
	 */
	private static void assertSameRecord(CertificateRecord expected, CertificateRecord actual) {
		assertEquals(expected.license, actual.license);
		assertEquals(expected.birthTime, actual.birthTime);
		assertEquals(expected.offlineCount, actual.offlineCount);
		assertEquals(expected.propertiesString(), actual.propertiesString());
	}

	@Test
	public void recordRoundTripsThroughFileAndBackup() {
		CertificateRecord record = saved("LICENCE-1");
		assertSameRecord(record, storage.loadFromFile());
		storage.backup();
		file.delete();
		assertTrue(storage.restore());
		assertSameRecord(record, storage.loadFromFile());
	}

	@Test
	public void licenceOfTwoHundredBytesKeepsTheFieldsAfterIt() {
		StringBuilder license = new StringBuilder();
		// 200 letters cycling A to Z, under the 255-byte cap, so later fields must not shift.
		for (int i = 0; i < 200; i++) {
			license.append((char) ('A' + i % 26));
		}
		CertificateRecord record = saved(license.toString());
		assertSameRecord(record, storage.loadFromFile());
	}

	@Test
	public void fileWithWrongChecksumOrHeadIsRejected() throws Exception {
		saved("LICENCE-1");
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			raw.seek(raw.length() - 1);
			// Changing the last byte must break the checksum.
			raw.write('x');
		}
		assertNull(storage.loadFromFile());

		saved("LICENCE-1");
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			// A new RandomAccessFile starts at position 0, so this overwrites the first byte of a
			// freshly saved file.
			raw.write('X');
		}
		assertNull(storage.loadFromFile());
	}
}
