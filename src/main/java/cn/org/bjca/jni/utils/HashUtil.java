package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

public class HashUtil extends SuperUtil {

	private long[] hashObj = new long[1];

	public HashUtil(String appName) {
		super(appName);
	}

	/**
	 * 摘要初始化
	 * @param apiengine API engine
	 * @param ALGID 摘要算法
	 */
	public void BJS_HashInit(BjcaApiEngine apiengine, long ALGID) throws HashException {
		int execflag = apiengine.BCA_CreateHashObj(hashObj, ALGID);
		check(execflag, "BCA_CreateHashObj");
	}

	/**
	 * 摘要数据
	 */
	public void BJS_HashUpdate(BjcaApiEngine apiengine, byte[] indata, int len) throws HashException {
		check(apiengine.BCA_HashUpdate(hashObj[0], indata, len), "BCA_HashUpdate");
	}

	/**
	 * 摘要结束
	 * @return 摘要值
	 */
	public byte[] BJS_HashFinal(BjcaApiEngine apiengine) throws HashException {
		long[] outDataLen = new long[1];
		byte[] outData = null;
		int execflag = apiengine.BCA_HashFinal(hashObj[0], null, outDataLen);
		if (execflag == 0) {
			outData = new byte[(int) outDataLen[0]];
			execflag = apiengine.BCA_HashFinal(hashObj[0], outData, outDataLen);
		}
		apiengine.BCA_DestroyHashObj(hashObj[0]);
		check(execflag, "BCA_HashFinal");
		return outData;
	}

	/**
	 * 数据摘要
	 * @return 摘要值
	 */
	public byte[] BJS_HashBytes(BjcaApiEngine apiengine, long ALGID, byte[] indata, int len) throws HashException {
		long[] outDataLen = new long[1];
		check(apiengine.BCA_Hash(ALGID, indata, len, null, outDataLen), "BCA_Hash");
		byte[] outData = new byte[(int) outDataLen[0]];
		check(apiengine.BCA_Hash(ALGID, indata, len, outData, outDataLen), "BCA_Hash");
		return outData;
	}

	/**
	 * 数据摘要
	 * @return Base64编码过的摘要值
	 */
	public String BJS_Hash(BjcaApiEngine apiengine, long ALGID, byte[] indata, int len)
			throws HashException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		return base64Util.BJS_EncodeBase64(BJS_HashBytes(apiengine, ALGID, indata, len));
	}

	private void check(int execflag, String call) throws HashException {
		if (execflag != 0) {
			errorlog("Failed to hash data," + call + ",error code == " + execflag);
			debuglog("Failed to hash data," + call + ",error code == " + execflag);
			throw new HashException("Failed to hash data," + call);
		}
	}
}
