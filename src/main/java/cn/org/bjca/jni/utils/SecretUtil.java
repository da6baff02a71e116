package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.framework.SuperUtil;

public class SecretUtil extends SuperUtil {

	public SecretUtil(String appName) {
		super(appName);
	}

	/**
	 * 沙米尔秘密分割
	 * @param secret 秘密
	 * @param m 分割份数
	 * @param n 恢复所需份数
	 * @param k 每个秘密分片的长度
	 * @return 分割后的秘密片段
	 */
	public String BJ_SecertSegment(BjcaApiEngine apiengine, String secret, int m, int n, int k)
			throws SecretSegmentException {
		byte[] in = secret.getBytes();
		int[] outLen = new int[1];
		int execflag = apiengine.BCA_SecertSegment(in, in.length, m, n, k, null, outLen);
		byte[] out = new byte[outLen[0]];
		if (execflag == 0) {
			execflag = apiengine.BCA_SecertSegment(in, in.length, m, n, k, out, outLen);
		}
		if (execflag != 0) {
			errorlog("Failed to segment secret,BCA_SecertSegment,error code == " + execflag);
			debuglog("Failed to segment secret,BCA_SecertSegment,error code == " + execflag);
			throw new SecretSegmentException("Failed to segment secret,BCA_SecertSegment");
		}
		return new String(out, 0, outLen[0]);
	}

	/**
	 * 沙米尔秘密恢复
	 * @param seg 秘密片段
	 * @return 秘密
	 */
	public String BJ_SecertRecovery(BjcaApiEngine apiengine, String seg) throws SecretRecoveryException {
		byte[] in = seg.getBytes();
		int[] outLen = new int[1];
		int execflag = apiengine.BCA_SecertRecovery(in, in.length, null, outLen);
		byte[] out = new byte[outLen[0]];
		if (execflag == 0) {
			execflag = apiengine.BCA_SecertRecovery(in, in.length, out, outLen);
		}
		if (execflag != 0) {
			errorlog("Failed to recover secret,BCA_SecertRecovery,error code == " + execflag);
			debuglog("Failed to recover secret,BCA_SecertRecovery,error code == " + execflag);
			throw new SecretRecoveryException("Failed to recover secret,BCA_SecertRecovery");
		}
		return new String(out, 0, outLen[0]);
	}
}
