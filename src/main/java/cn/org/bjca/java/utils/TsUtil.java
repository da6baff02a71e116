package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.text.ParseException;

public class TsUtil extends SuperUtil {

	public TsUtil(String applicationName){
		super(applicationName);
	}

	/**
	 * 构造B64_TSRules对象
	 * 
	 * @throws Base64Exception
	 * @throws TsException 
	 */
	public String BJT_TSRequest(byte[] data, int dataLen, long ALGID) throws TsException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		return base64Util.BJS_EncodeBase64(new TimeStampUtil(applicationName).createTimeStampRequest(data));
	}

	/**
	 * 申请预制申请时间戳消息
	 * 
	 * @throws Base64Exception
	 * @throws TsException 
	 */
	public String BJT_TSResponse(String toBeSignedBlob,
		int m_Iinitmodel, String m_password, byte[] m_signPfx, String m_keyType, String m_container)
		throws Base64Exception, TsException {
		return null;
	}

	/**
	 * 验证时间戳
	 * 
	 * @param toBeSignedBlob
	 *            原文
	 * @param beSignedBlob
	 *            时间戳Base64编码字符串
	 * @param hashMethod
	 *            哈希算法
	 * @throws Base64Exception
	 * @throws TsException 
	 * @throws HashException 
	 */
	public boolean BJT_TSVerify(String toBeSignedBlob,
		String beSignedBlob, long hashMethod) throws Base64Exception, TsException, HashException {
		return false;
	}

	/**
	 * 验证时间戳
	 * 
	 * @param toBeSignedBlob
	 *            原文
	 * @param beSignedBlob
	 *            时间戳Base64编码字符串
	 * @param hashMethod
	 *            哈希算法
	 * @throws Base64Exception
	 * @throws TsException 
	 * @throws HashException 
	 */
	public String BJT_TSVerify_cert(String toBeSignedBlob,
		String beSignedBlob, long hashMethod) throws Base64Exception, TsException, HashException {
		// Returns null when the stamp does not verify against the original text, and otherwise the
		// certificate text read from the stamp info.
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		if (!tsUtil.verifyTimeStamp(toBeSignedBlob, beSignedBlob)) {
			return null;
		}
		try {
			// Index 2 of the info list is read as the certificate string. A shorter list or a
			// non-String value there surfaces as TsException.
			return (String) tsUtil.getTimeStampInfo(beSignedBlob).get(2);
		} catch (Exception e) {
			throw new TsException("Exception in getting time stamp certificate!");
		}
	}

	public String BJT_TS_GetInfo(byte[] tRep, int type) throws TsException, Base64Exception, ParseException
	{
		return null;
	}
}
