/*
 * Static helpers for the certificate code: file copy, big-endian conversion between longs, ints
 * and bytes, an additive checksum, a Wi-Fi MAC address lookup and a connectivity test. The byte
 * helpers pair up, with bytesToLong reading back what longToBytes writes, and checksum builds on
 * bytesToInt.
 */
package com.calnolix.product.certificate.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class CertificateUtils {
	/**
	 * 复制文件
	 * 
	 * @return 0 成功，-1 失败
	 */
	static int copyFile(File srcFile, File desFile) {
		int result = -1;

		do {
			InputStream sourceInputStream = null;
			OutputStream destOutputStream = null;

			// 如果原文件不存在或者是一个目录，则返回出错信息
			if (srcFile.isDirectory() || !srcFile.exists())
				break;

			// 如果目标文件存在的话，则删除
			if (desFile.exists())
				desFile.delete();

			// 复制文件
			try {
				// 新建文件输入流
				sourceInputStream = new FileInputStream(srcFile);
				destOutputStream = new FileOutputStream(desFile); // 新建文件输出流

				// 开辟一块一字节数组buffer
				byte[] buffer = new byte[1024];
				while (true) {
					int count = sourceInputStream.read(buffer);
					// read returns -1 at end of stream; stopping on 0 as well also ends the copy.
					if (count <= 0)
						break;
					destOutputStream.write(buffer, 0, count);
				}
				result = 0;

			} catch (IOException localIOException) {
			} finally {
				try { // 关闭文件输入流
					if (sourceInputStream != null)
						sourceInputStream.close();
					// 关闭文件输出流
					if (destOutputStream != null)
						destOutputStream.close();
				} catch (IOException localIOException) {
					// A failure to close either stream turns even a completed copy into -1.
					result = -1;
				}
			}
		} while (false);

		return result;
	}

	/**
	 * Big-endian: {0, 0, 1, 2} gives 258. Needs at least four bytes.
	 */
	final static int bytesToInt(byte[] bytes) {
		return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16
				| (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
	}

	/**
	 * Big-endian, most significant byte first: 1 becomes seven zero bytes followed by 1.
	 */
	final static byte[] longToBytes(long x) {
		return new byte[] { (byte) (x >>> 56), (byte) (x >>> 48),
				(byte) (x >>> 40), (byte) (x >>> 32), (byte) (x >>> 24),
				(byte) (x >>> 16), (byte) (x >>> 8), (byte) (x >>> 0) };
	}

	/**
	 * Tries three sources in order: the interface named by the wifi.interface system property
	 * (read through reflection), then wlan0, then WifiManager. Once a property name is found, its
	 * file is the only source tried, so a read failure there returns null.
	 */
	static String getMacAddress(Context context) {
		String macAddress = null;
		WifiManager wifiMan = null;
		WifiInfo wifiInfo = null;

		boolean exp = false;
		Class<?> c = null;
		String ifName = null;

		do {
			try {
				c = Class.forName("android.os.SystemProperties");
			} catch (ClassNotFoundException e) {
				exp = true;
			}
			if (!exp) {
				try {
					Method get = c.getMethod("get", String.class, String.class);
					ifName = (String) (get.invoke(null, "wifi.interface", null));
				} catch (NoSuchMethodException e) {
					exp = true;
				} catch (IllegalArgumentException e) {
					exp = true;
				} catch (IllegalAccessException e) {
					exp = true;
				} catch (InvocationTargetException e) {
					exp = true;
				}
			}

			if (!exp && ifName != null && !ifName.equals("")) {
				try {
					macAddress = readFile("/sys/class/net/" + ifName
							+ "/address");
					// Keeps the 17 characters of an address such as AA:BB:CC:DD:EE:FF, dropping
					// the trailing newline that sysfs adds.
					macAddress = macAddress.toUpperCase().substring(0, 17);
				} catch (IOException e) {
				}
				break;
			}

			try {
				macAddress = readFile("/sys/class/net/wlan0/address");
				macAddress = macAddress.toUpperCase(java.util.Locale.US)
						.substring(0, 17);
				break;
			} catch (IOException e) {
			}

			wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiMan.getConnectionInfo();
			// A null connection info leaves the result null.
			if (wifiInfo != null)
				macAddress = wifiInfo.getMacAddress();
			else
				macAddress = null;
		} while (false);

		return macAddress;
	}

	/**
	 * Reads the whole file as text in 1024-character chunks.
	 */
	private static String readFile(String path) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(path));
		char[] buf = new char[1024];
		int numRead = 0;
		boolean readOk = false;
		do {
			numRead = reader.read(buf);
			if (numRead != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			} else {
				readOk = true;
				break;
			}
		} while (readOk == false);
		reader.close();
		return fileData.toString();
	}

	/**
	 * Bytes 0-3 form the high half and bytes 4-7 the low half. Masking each half with 0xFFFFFFFFL
	 * stops a negative int from filling the upper 32 bits with ones.
	 */
	final static long bytesToLong(byte[] bytes) {
		return ((bytes[4] & 0xff) << 24 | (bytes[5] & 0xff) << 16
				| (bytes[6] & 0xff) << 8 | bytes[7] & 0xff) & 0xFFFFFFFFL
				| (bytesToInt(bytes) & 0xFFFFFFFFL) << 32;
	}

	/**
	 * Adds the data as big-endian 4-byte words and lets the int sum wrap; a 1-3 byte tail is
	 * padded with zeros on the right. For example, {1,2,3,4,5} gives 0x01020304 + 0x05000000 =
	 * 0x06020304, and null gives 0.
	 */
	final static int checksum(byte[] data) {
		int sum = 0, i = 0;
		byte[] tmp;
		if (data != null) {
			tmp = new byte[4];
			while (data.length - i >= 4) {
				System.arraycopy(data, i, tmp, 0, 4);
				sum += bytesToInt(tmp);
				i += 4;
			}

			if (data.length - i < 4 && data.length - i > 0) {
				tmp[0] = tmp[1] = tmp[2] = tmp[3] = 0;
				System.arraycopy(data, i, tmp, 0, data.length - i);
				sum += bytesToInt(tmp);
			}
		}
		return sum;
	}
	
	/**
	 * Returns true as soon as one mobile, WiMAX, Wi-Fi or Ethernet network reports connected.
	 * Other types are skipped, and a missing manager or an empty list gives false.
	 */
	static boolean isNetworkConnected(Context context) {
		/*
		 * detect which type of network is connected
		 * if there is one valid connection in all available connections
		 */
		boolean isValidConnected = false;
		ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMan == null)
			return isValidConnected;

		NetworkInfo[] availableNetworks = connMan.getAllNetworkInfo();

		if (availableNetworks == null || availableNetworks.length == 0)
			return isValidConnected;

		for (int i = 0; i < availableNetworks.length; i++) {
			switch (availableNetworks[i].getType()) {
			/* mobile networks */
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				/* wlan is like a wired one */
			case ConnectivityManager.TYPE_WIMAX:
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_ETHERNET:
				isValidConnected = availableNetworks[i].isConnected();
				break;

			default:
				isValidConnected = false;
				break;

			}
			if (isValidConnected)
				break;
		}

		return isValidConnected;
	}

}
