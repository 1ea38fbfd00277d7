/*
 * Holds a name and a value, with null replaced by an empty string. It serializes as the UTF-8
 * name, a colon, the UTF-8 value and a closing colon.
 */
package com.calnolix.product.certificate.helper;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 功   能： 用来存储键值的辅助类
 * </p>
 */
public final class NameValuePair {

	/**
	 * 名字
	 */
	public String name;
	
	/**
	 * 值
	 */
	public String value;
	

	public NameValuePair() {
		this(null, null);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param n 名字
	 * @param v 值
	 */
	public NameValuePair(String n, String v) {
		
		if (n != null)
			name = n;
		else
			name = new String();
		
		if (v != null)
			value = v;
		else
			value = new String();
	}
	
	/**
	 * 转换成字节流
	 * 
	 * @return 字节流
	 */
	final byte[] toBytes() {
		byte []nameBytes;
		byte []valueBytes;

		try {
			nameBytes = name.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			nameBytes = name.getBytes();
		}
		
		try {
			valueBytes = value.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e) {
			valueBytes = value.getBytes();
		}
		
		// Two extra bytes hold the colon after the name and the colon after the value. For
		// example, name a and value bc give the 5 bytes a:bc:.
		int recordLength = nameBytes.length + valueBytes.length + 2;
		byte []recordData = null;
		
		// When both strings are empty, the length is exactly 2 and null is returned.
		if (recordLength > 2) {
			recordData = new byte[recordLength];
			
			// 保存名字
			System.arraycopy(nameBytes, 0, recordData, 0, nameBytes.length);
			recordData[nameBytes.length] = ':';
			
			// 保存值
			System.arraycopy(valueBytes, 0, recordData, nameBytes.length + 1, valueBytes.length);
			recordData[nameBytes.length + valueBytes.length + 1] = ':';
		}
		
		return recordData;
	}
}
