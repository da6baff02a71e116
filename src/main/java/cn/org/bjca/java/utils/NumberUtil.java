package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import java.security.SecureRandom;
import java.util.Random;

public class NumberUtil extends SuperUtil {
	/**
	 * constructor
	 *
	 * @param applicationName
	 */
	public NumberUtil(String applicationName) {
		super(applicationName);
	}

	/**
	 * Method generates a specified length of random digits
	 *
	 * @param len
	 *            random number length (byte)
	 * @return random decimal digits as bytes
	 *
	 */
	public byte[] BJK_GenRandomBytes(int len) {
		// The result is ASCII decimal digit characters, one per byte, not raw random bytes.
		Random ran = new SecureRandom();
		StringBuffer bufString = new StringBuffer();
		int times = len/10;
		int mod = len%10;
		for(int i = 0;i<times;i++){
			double dran = ran.nextDouble();
			String strRandom = String.valueOf(dran);
			// This takes the ten characters after the leading "0." of the double. Each pass adds
			// 10 digits.
			String random = strRandom.substring(2, 12);
			bufString.append(random);
		}
		
		// This takes mod characters, from index n up to 12. For len=24: times=2, mod=4 and n=8, so
		// 20+4 digits are produced. When mod=0 the substring is empty.
		int n = 12-mod;
		double dran = ran.nextDouble();
		String strRandom = String.valueOf(dran);
		String random = strRandom.substring(n, 12);
		bufString.append(random);

		byte[] base64ran = bufString.toString().getBytes();
		return base64ran;
	}

}
