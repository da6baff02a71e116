package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.framework.SuperUtil;

public class NumberUtil extends SuperUtil {

	public NumberUtil(String appName) {
		super(appName);
	}

	/**
	 * 产生随机数
	 * @param apiengine API engine
	 * @param len 随机数长度（字节）
	 * @return 随机数
	 * @throws RandomNumberException
	 */
	public byte[] BJK_GenRandomBytes(BjcaApiEngine apiengine, int len) throws RandomNumberException {
		byte[] random = new byte[len];
		int execflag = 0;
		try {
			execflag = apiengine.BCA_GenRandom(len, random);
		} catch (Exception e) {
			errorlog("Exception in dynamic link libraries,BCA_GenRandom!", e);
			debuglog("Exception in dynamic link libraries,BCA_GenRandom!");
			throw new RandomNumberException("Exception in dynamic link libraries,BCA_GenRandom!");
		}
		if (execflag != 0) {
			errorlog("Failed to generate random,BCA_GenRandom,error code == " + execflag);
			debuglog("Failed to generate random,BCA_GenRandom,error code == " + execflag);
			throw new RandomNumberException("Failed to generate random,BCA_GenRandom");
		}
		return random;
	}
}
