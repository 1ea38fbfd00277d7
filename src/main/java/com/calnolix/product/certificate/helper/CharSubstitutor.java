/*
 * Builds a permutation of the 16 hexadecimal digits from a long, then maps text through it. A
 * character found at position j of the permutation becomes hex digit j; characters not in it are
 * left unchanged. The same value always yields the same permutation.
 */
package com.calnolix.product.certificate.helper;

/**
 * <p>
 * 功   能： 保护字符串信息不被直接解码的辅助类。
 * </p>
 */
public final class CharSubstitutor {
	// 十六进制数字表
	private String digits = "0123456789ABCDEF";
	// 用来取替换的数值
	private String mapping;
	
	
	/**
	 * 构造函数
	 * 
	 * @param dateValue 用以生成替换表的数值
	 */
	public CharSubstitutor(long dateValue) {
		StringBuffer v = new StringBuffer("                ");
		
		int mask = 0x0000;
		
		long value = dateValue;
		int base = 16;
		
		for (int i = 0; i < 16; i++) {
			// Digits are taken in mixed radix, base 16 first, then 15 down to 1. A clash takes the
			// lowest unused digit, so each of the 16 digits is used once. For example, value 0
			// gives "0123456789ABCDEF", which leaves text unchanged.
			int number = (int) (value % base);
			
			// 如果该数已经被用在前面，则需要启用后面的一个
			if ((mask & (1 << number)) != 0) {
				for (int j = 0; j < 16; j++) {
					if ((mask & (1 << j)) == 0) {
						number = j;
						break;
					}
				}
			}

			mask |= (1 << number);
			value /= base;
			
			v.replace(i, i + 1, digits.substring(number, number + 1));
			// 不能再用这个数了
			base--;
		}
		
		mapping = v.toString();
	}
	
	/**
	 * 将字符串中的字符进行转换处理
	 * 
	 * @param src 源内容
	 * @return 转换后的内容
	 */
	public final String translate(String src) {
		if (src != null) {
			StringBuffer vv = new StringBuffer(src);
			
			for (int i = 0; i < vv.length(); i++) {
				int j = mapping.indexOf(vv.charAt(i));
				
				if (j != -1) {
					vv.replace(i, i + 1, digits.substring(j, j + 1));
				}
			}
			
			return vv.toString();
		}
		
		return null;
	}
}
