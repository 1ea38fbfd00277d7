/*
 * Holds one certificate: license text, activation time, remaining offline checks and name/value
 * properties. parseProperties and propertiesString convert the properties to and from
 * "name:value:" text. toBytes packs every field into one array: a length-prefixed license, two
 * big-endian longs, then each pair's bytes.
 */
package com.calnolix.product.certificate.helper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

final class CertificateRecord {
	String license;
	long birthTime;
	short offlineCount;
	ArrayList properties;

	public CertificateRecord() {
		this(null);
	}

	public CertificateRecord(String license) {
		birthTime = 0;
		offlineCount = 0;

		// A null license becomes an empty string so that toBytes can encode it.
		if (license == null)
			this.license = new String();
		else
			this.license = license;
		this.properties = new ArrayList();
	}

	/*
	 * Parses "name:value:" pairs; an incomplete trailing pair is ignored.
	 */
	final void parseProperties(String properties) {
		if (properties == null)
			return;

		String name;
		String value;
		int start = 0;

		// For example, "a:1:b:2:c" yields a=1 and b=2, and "c" is dropped.
		do {
			int firstPos = properties.indexOf(':', start);
			if (firstPos == -1)
				break;

			name = properties.substring(start, firstPos);
			start = firstPos + 1;

			firstPos = properties.indexOf(':', start);
			if (firstPos == -1)
				break;

			value = properties.substring(start, firstPos);
			start = firstPos + 1;

			this.properties.add(new NameValuePair(name, value));
		} while (true);
	}

	final byte[] toBytes() {
		ArrayList temp = new ArrayList();
		byte[] result;
		byte[] licBytes;
		try {
			licBytes = license.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			licBytes = license.getBytes();
		}
		// The license is cut to 255 bytes so its length fits the one-byte prefix; readers must
		// mask that byte with 0xff, since 255 is stored as -1.
		int length = licBytes.length;
		if (length > 255)
			length = 255;

		byte[] langDetail = new byte[1 + length];
		langDetail[0] = (byte) length;
		System.arraycopy(licBytes, 0, langDetail, 1, length);

		temp.add(langDetail);
		int totalLength = 0 + langDetail.length;

		byte[] TmBytes = CertificateUtils.longToBytes(birthTime);
		temp.add(TmBytes);
		totalLength += TmBytes.length;

		// The second 8-byte field is birthTime/13 plus offlineCount, so with birthTime 1300 and a
		// count of 5 it holds 105.
		byte[] CntBytes = CertificateUtils.longToBytes(birthTime/13L+offlineCount);
		temp.add(CntBytes);
		totalLength += CntBytes.length;

		ListIterator it = properties.listIterator();
		while (it.hasNext()) {
			NameValuePair pair = (NameValuePair) it.next();
			byte[] bytes = pair.toBytes();
			if (bytes != null) {
				temp.add(bytes);
				totalLength += bytes.length;
			}
		}

		result = new byte[totalLength];
		int index = 0;
		it = temp.listIterator();
		while (it.hasNext()) {
			byte[] bufLang = (byte[]) it.next();
			System.arraycopy(bufLang, 0, result, index, bufLang.length);
			index += bufLang.length;
		}

		return result;
	}

	public final String propertiesString() {

		StringBuilder builder = new StringBuilder();
		for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
			NameValuePair obj = (NameValuePair) iterator.next();
			builder.append(obj.name);
			builder.append(':');
			builder.append(obj.value);
			builder.append(':');
		}
		return builder.toString();
	}

}
