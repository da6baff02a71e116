/*
 * Wraps a native engine's timestamp calls: building a timestamp request, producing a response,
 * checking a response against original text, and reading fields out of a response. Most native
 * calls run in two passes: the first passes a null output buffer so the engine fills a one-element
 * length array, then the buffer is allocated at that size and the call repeats. An exception from
 * the engine or a non-zero status is logged to both logs and rethrown as TsException. Inputs and
 * outputs cross the API as Base64 strings through Base64Util.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.valuebean.BJCA_type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class TsUtil extends SuperUtil {

	public TsUtil(String appName)
	{
		super(appName);
	}

	/**
	 * Returns the Base64 request; dhashLen is the slot through which the first pass reports the
	 * size the second pass needs.
	 */
	public String BJT_TSRequest(BjcaApiEngine apiengine,byte[] data, int dataLen,
			long ALGID) throws TsException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		String strdata = null;
		byte[] dhash = null;
		long[] dhashLen = new long[1];
		int execflag = 0;

		try {
			// first call only reports the required output length
			execflag = apiengine.BCA_CreatTSREQ(data, dataLen, ALGID, dhash, dhashLen);
			if (execflag == 0) {
				// The long length is cast to int, so the reported size must fit an int.
				dhash = new byte[(int) dhashLen[0]];
				execflag = apiengine.BCA_CreatTSREQ(data, dataLen, ALGID, dhash, dhashLen);
			}

		} catch (Exception e) {

			errorlog("底层库出现错误,时间戳请求出错！", e);
			debuglog("底层库出现错误,时间戳请求出错！", e);
			throw new TsException("底层库出现错误,时间戳请求出错！");
		}
		if (execflag != 0) {

			errorlog("时间戳请求出错,错误码 == " + execflag);
			debuglog("时间戳请求出错,错误码 == " + execflag);

			throw new TsException("时间戳请求出错！");
		}

		// dhash is always allocated here, because a non-zero status from either pass has already
		// thrown.
		strdata = base64Util.BJS_EncodeBase64(dhash);

		return strdata;
	}

	/**
	 * toBeSignedBlob is Base64 decoded first, so malformed input fails with Base64Exception before
	 * any native call; mode 3 signs with password bytes and m_signPfx, and any other mode signs
	 * through the named container.
	 */
	public String BJT_TSResponse(
			BjcaApiEngine apiengine,
			String toBeSignedBlob, int m_Iinitmodel,String m_password, byte[] m_signPfx, String m_keyType,
			String m_container)
			throws Base64Exception, TsException {
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		byte[] outData = null;
		long[] outDataLen = new long[1];
		byte[] toBeData = base64Util.BJS_DecodeBase64(toBeSignedBlob);

		int execflag = 0;

		try {
			if (m_Iinitmodel == 3) {
				// getBytes uses the platform default charset, so the PIN bytes follow that
				// charset.
				byte[] pin = m_password.getBytes();
				byte[] bpix = m_signPfx;
				execflag = apiengine.BCA_CreatTSResponseByP12(toBeData,
						toBeData.length, pin, pin.length, bpix, bpix.length,
						outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_CreatTSResponseByP12(toBeData, toBeData.length, pin, pin.length, bpix,
											bpix.length, outData, outDataLen);
				}
			} else {
				// Key type 1 selects key-exchange usage and any other integer selects signing; a
				// null or non-numeric value throws inside the try and surfaces as TsException.
				long keyUsage = Integer.parseInt(m_keyType) == 1 ? BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE : BJCA_type.BCA_KEYUSAGE_SIGN;
				execflag = apiengine.BCA_CreatTSResponse(toBeData,
						toBeData.length, keyUsage, m_container.getBytes(),
						m_container.getBytes().length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_CreatTSResponse(toBeData,
							toBeData.length, keyUsage, m_container.getBytes(),
							m_container.getBytes().length, outData, outDataLen);
				}
			}
		} catch (Exception e) {
			errorlog("底层库出现错误,时间戳返回出错！", e);
			debuglog("底层库出现错误,时间戳返回出错！", e);
			throw new TsException("底层库出现错误,时间戳返回出错！");
		}
		if (execflag != 0) {
			errorlog("时间戳返回出错,错误码 == " + execflag);
			debuglog("时间戳返回出错,错误码 == " + execflag);
			throw new TsException("时间戳返回出错！");
		}
		sdata = base64Util.BJS_EncodeBase64(outData);

		return sdata;
	}
	
	/**
	 * True only when the hash embedded in the Base64 response equals the hash of toBeSignedBlob
	 * computed with hashMethod.
	 */
	public boolean BJT_TSVerify(BjcaApiEngine apiengine,
			String toBeSignedBlob, String beSignedBlob, long hashMethod)
			throws Base64Exception, TsException, HashException {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
		byte[] time = new byte[25];
		long[] hAlg = new long[1];
		byte[] hValue = null;
		long[] hlen = new long[1];
		// Unlike the hash buffer, the certificate buffer is not sized by the first pass but
		// preallocated to the decoded response length.
		byte[] signCert = new byte[bdecodeBlob.length];
		long[] signlen = new long[1];
		int execflag = 0;

		try {
			execflag = apiengine.BCA_DecodeTSRESPInfo(bdecodeBlob, bdecodeBlob.length, time, hAlg, hValue, hlen, signCert, signlen);
			if (execflag == 0) {
				hValue = new byte[(int) hlen[0]];
				execflag = apiengine.BCA_DecodeTSRESPInfo(bdecodeBlob, bdecodeBlob.length, time, hAlg, hValue, hlen, signCert, signlen);
			}
		} catch (Exception e) {
			errorlog("底层库出现错误,时间戳解码出错！", e);
			debuglog("底层库出现错误,时间戳解码出错！", e);
			throw new TsException("底层库出现错误,时间戳解码出错！");
		}
		if (execflag != 0) {
			errorlog("时间戳解码出错,错误码 == " + execflag);
			debuglog("时间戳解码出错,错误码 == " + execflag);
			throw new TsException("时间戳解码出错！");
		}
		// The text is hashed as default-charset bytes of the string itself, not Base64 decoded, so
		// callers must pass the same text whose hash went into the request.
		byte[] hashToBeBlob = hashUtil.BJS_HashBytes(apiengine, hashMethod,
				toBeSignedBlob.getBytes(),
				toBeSignedBlob.getBytes().length);

		// Arrays.equals also requires equal lengths, so a hash from a different algorithm never
		// matches.
		if (Arrays.equals(hValue, hashToBeBlob)) {
			return true;
		} else {
			return false;
		}
	}

	// returns the timestamp signing certificate in Base64 if the hash matches, otherwise null
	public String BJT_TSVerify_cert(
			BjcaApiEngine apiengine,
			String toBeSignedBlob, String beSignedBlob, long hashMethod)
			throws Base64Exception, TsException, HashException {
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
		byte[] time = new byte[25];
		long[] hAlg = new long[1];
		byte[] hValue = null;
		long[] hlen = new long[1];
		byte[] signCert = null;
		long[] signlen = new long[1];
		int execflag = 0;

		try {
			execflag = apiengine.BCA_DecodeTSRESPInfo(bdecodeBlob,
					bdecodeBlob.length, time, hAlg, hValue, hlen, signCert,
					signlen);

			if (execflag == 0) {

				// Both output buffers are sized from the lengths the first pass reported.
				signCert = new byte[(int) signlen[0]];
				hValue = new byte[(int) hlen[0]];

				execflag = apiengine.BCA_DecodeTSRESPInfo(bdecodeBlob,
						bdecodeBlob.length, time, hAlg, hValue, hlen, signCert,
						signlen);
			}

		} catch (Exception e) {
			errorlog("底层库出现错误,时间戳解码出错！", e);
			debuglog("底层库出现错误,时间戳解码出错！", e);
			throw new TsException("底层库出现错误,时间戳解码出错！");
		}
		if (execflag != 0) {
			errorlog("时间戳解码出错,错误码 == " + execflag);
			debuglog("时间戳解码出错,错误码 == " + execflag);
			throw new TsException("时间戳解码出错！");
		}
		byte[] hashToBeBlob = hashUtil.BJS_HashBytes(apiengine, hashMethod,
				toBeSignedBlob.getBytes(),
				toBeSignedBlob.getBytes().length);

		// The certificate is encoded before the comparison but returned only on a match; a
		// mismatch yields null rather than an exception.
		String signCertBase64 = base64Util.BJS_EncodeBase64(signCert);

		if (Arrays.equals(hValue, hashToBeBlob)) {
			return signCertBase64;
		} else {
			return null;
		}
	}

	// 获取时间戳中信息
	public String BJT_TS_GetInfo(BjcaApiEngine apiengine,byte[] tRep, int type)
			throws TsException, Base64Exception, ParseException {
		// tRep is raw response bytes and decoding is a single pass into fixed buffers; type 1
		// returns the time, 2 the hash, 3 the certificate, and any other value null.
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] time = new byte[25];
		long[] hAlg = new long[1];
		byte[] hValue = new byte[50];
		long[] hlen = new long[1];
		byte[] signCert = new byte[tRep.length];
		long[] signlen = new long[1];
		int rv = 0;

		try {
			rv = apiengine.BCA_DecodeTSRESPInfo(tRep, tRep.length, time, hAlg, hValue, hlen, signCert, signlen);
		} catch (Exception e) {
			errorlog("底层库出现错误,时间戳解码出错！", e);
			debuglog("底层库出现错误,时间戳解码出错！", e);
			throw new TsException("底层库出现错误,时间戳解码出错！");
		}
		if (rv != 0) {
			errorlog("时间戳解码出错,错误码 == " + rv);
			debuglog("时间戳解码出错,错误码 == " + rv);
			throw new TsException("时间戳解码出错！");
		}

		switch (type) {
		case 1:
			int i = 0;
			int len = time.length;
			// The time buffer is read as zero-terminated text; with no zero byte the scan covers
			// all 25 bytes.
			for (; i < len; i++) {
				if (time[i] == 0x00) {
					break;
				}
			}
            String tc =new String(time,0,i);
			// The response time is parsed as GMT and reformatted in the JVM default zone, so in a
			// zone at UTC+8 an hour field of 12 prints as 20.
			SimpleDateFormat tmp_sdf=new SimpleDateFormat("yyyyMMddHHmmss");
			
			tmp_sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date tmp_date = null;
			// Unparseable text throws ParseException to the caller.
			tmp_date = tmp_sdf.parse(tc);
			
			tmp_sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			tmp_sdf.setTimeZone(TimeZone.getDefault());
			return tmp_sdf.format(tmp_date);
		case 2:// get hash
			// Only the first hlen[0] bytes of the 50-byte buffer are encoded.
			return base64Util.BJS_EncodeBase64(hValue, (int) hlen[0]);
		case 3:// get signcert
			// Likewise only signlen[0] bytes of the certificate buffer are encoded.
			return base64Util.BJS_EncodeBase64(signCert, (int) signlen[0]);
		default:
			return null;
		}
	}
}
