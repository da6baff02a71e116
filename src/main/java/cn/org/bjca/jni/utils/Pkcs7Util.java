/*
 * Wraps a native crypto engine to build and open PKCS7 data, signed envelopes, digital envelopes,
 * combined sign-and-envelope data, and a custom RSA-plus-DES envelope. Nearly every engine call is
 * made twice: first with a null output array so the engine can report the needed size through a
 * one-element long array, then again with an array of that size. Signing and enveloping first run
 * the plain text through BJE_Pkcs7Encode, and the matching decode methods pass the recovered
 * content back through BJE_Pkcs7Decode, so encode and decode must be paired. Byte results leave as
 * Base64 text, and Base64 input is decoded before use. The older methods throw typed exceptions,
 * while the custom-envelope and sign-and-envelope methods catch every exception, log it, and
 * return null.
 */
package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.valuebean.BJCA_type;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The applicationName field and the errorlog/debuglog helpers used throughout come from SuperUtil;
 * each method hands applicationName to the Base64Util or NumberUtil instances it creates.
 */
public class Pkcs7Util extends SuperUtil {

	public Pkcs7Util(String appName) {
		super(appName);
	}

	/**
	 * PKCS7编码,自动分配输出空间 返回编码后的数据
	 * 
	 * @param toBeEncodedBlob
	 *            待PKCS7编码的原始数据
	 * @param toBlen
	 *            待PKCS7编码的原始数据长度
	 * @return 编码后的数据
	 * @throws Pkcs7EncodeException
	 */
	public byte[] BJE_Pkcs7Encode(BjcaApiEngine apiengine, byte[] toBeEncodedBlob,
			long toBlen) throws Pkcs7EncodeException {
		// dPkcs7 stays null until both engine calls succeed; every failure path throws rather than
		// returning it.
		byte[] dPkcs7 = null;
		byte[] btemp = null;
		long[] ltemp = new long[1];
		int execflag = 0;
		try {			
			// The first call passes btemp as null, and when it returns 0 the value left in
			// ltemp[0] sizes the array for the second call; toBlen is passed as given and is not
			// checked against the array length.
			execflag = apiengine.BCA_Pkcs7_EncodeData(
					toBeEncodedBlob, toBlen, btemp, ltemp);
			if (execflag == 0) {
				btemp = new byte[(int) ltemp[0]];
				execflag = apiengine.BCA_Pkcs7_EncodeData(toBeEncodedBlob,
						toBlen, btemp, ltemp);
			}
		} catch (Exception e) {
			dPkcs7 = null;
			errorlog("底层库出错,PKCS7编码出错!", e);
			debuglog("底层库出错,PKCS7编码出错!", e);
			throw new Pkcs7EncodeException("底层库出错,PKCS7编码出错!");
		}
		// execflag holds the result of the last call made, so a non-zero code from either the
		// sizing call or the filling call ends up here.
		if (execflag != 0) {
			errorlog("PKCS7编码出错 ：" + execflag);
			debuglog("PKCS7编码出错 ：" + execflag);
			throw new Pkcs7EncodeException("PKCS7编码出错！");
		} else {
			// Only ltemp[0] bytes, as reported after the second call, are copied, so the result is
			// trimmed if that length came back smaller than the array allocated from the first
			// call.
			dPkcs7 = new byte[(int) ltemp[0]];
			System.arraycopy(btemp, 0, dPkcs7, 0, (int) ltemp[0]);
		}
		return dPkcs7;
	}

	/**
	 * PKCS7编码,自动分配输出空间 返回编码后的数据
	 * 
	 * @param toBeEncodedBlob
	 *            待PKCS7编码的原始数据，字符串类型
	 * @return 编码后的数据
	 * @throws Pkcs7EncodeException
	 */
	public byte[] BJE_Pkcs7Encode(BjcaApiEngine apiengine, String toBeEncodedBlob)
			throws Pkcs7EncodeException {
		byte[] dPkcs7 = null;
		byte[] btemp = null;
		long[] ltemp = new long[1];
		// getBytes() uses the platform default charset, and BJE_Pkcs7Decode rebuilds text with the
		// same default, so both ends must run with matching defaults for non-ASCII text to
		// round-trip.
		byte[] braw = toBeEncodedBlob.getBytes();
		int execflag = 0;
		try {
			execflag = apiengine.BCA_Pkcs7_EncodeData(
					braw, braw.length, btemp, ltemp);
			if (execflag == 0) {
				btemp = new byte[(int) ltemp[0]];
				execflag = apiengine.BCA_Pkcs7_EncodeData(braw,
						braw.length, btemp, ltemp);
			}
		} catch (Exception e) {
			dPkcs7 = null;
			errorlog("底层库出现错误,PKCS7编码出错！", e);
			debuglog("底层库出现错误,PKCS7编码出错！", e);
			throw new Pkcs7EncodeException("底层库出现错误,PKCS7编码出错！");
		}
		if (execflag != 0) {
			errorlog("PKCS7编码出错 ：" + execflag);
			debuglog("PKCS7编码出错 ：" + execflag);
			throw new Pkcs7EncodeException("PKCS7编码出错！");
		} else {
			dPkcs7 = new byte[(int) ltemp[0]];
			System.arraycopy(btemp, 0, dPkcs7, 0, (int) ltemp[0]);
		}
		return dPkcs7;
	}

	/**
	 * PKCS7Decode,自动分配输出空间 返回Decode后的原始数据，字符串类型
	 * 
	 * @param BeEncodedBlob
	 *            待Decode的原始数据
	 * @param BeEncodedBlobLen
	 *            待Decode的原始数据的长度
	 * @return 原始数据：字符串类型
	 * @throws Pkcs7DecodeException
	 */
	public String BJE_Pkcs7Decode(BjcaApiEngine apiengine, byte[] BeEncodedBlob,
			long BeEncodedBlobLen) throws Pkcs7DecodeException {
		String sdata = null;
		// A null input returns null without touching the engine or throwing.
		if (BeEncodedBlob == null) {
			return null;
		}
		byte[] btemp = null;
		long[] ltemp = new long[1];
		int execflag = 0;
		try {
			// Same two-call sizing pattern as in encoding: a null btemp first, then an array of
			// ltemp[0] bytes.
			execflag = apiengine.BCA_Pkcs7_DecodeData(
					BeEncodedBlob, BeEncodedBlobLen, btemp, ltemp);
			if (execflag == 0) {
				btemp = new byte[(int) ltemp[0]];
				execflag = apiengine.BCA_Pkcs7_DecodeData(
						BeEncodedBlob, BeEncodedBlobLen, btemp, ltemp);
			}
		} catch (Exception e) {
			sdata = null;
			errorlog("底层库出现错误，PKCS7解码出错！", e);
			debuglog("底层库出现错误，PKCS7解码出错！", e);
			throw new Pkcs7DecodeException("底层库出现错误，PKCS7解码出错！");
		}
		if (execflag != 0) {
			errorlog("PKCS7解码出错 ：" + execflag);
			debuglog("PKCS7解码出错 ：" + execflag);
			throw new Pkcs7DecodeException("PKCS7解码出错！");
		} else {
			// The decoded bytes become a String in the platform default charset, using the length
			// reported by the second call.
			sdata = new String(btemp, 0, (int) ltemp[0]);
		}
		return sdata;
	}

	/**
	 * PKCS7签名信封
	 * 
	 * @param toBeSignedBlob
	 *            待签名数据
	 * @param toBlen
	 *            待签名数据长度
	 * @param signMethod
	 *            签名方法
	 * @param m_Iinitmodel
	 *            密钥来源
	 * @param m_password
	 *            密钥静态保护口令
	 * @param m_signPfx
	 *            签名P12证书
	 * @param m_signCertBytes
	 *            签名证书
	 * @param m_keyType
	 *            签名密钥类型
	 * @param m_container
	 *            容器名
	 * 
	 * @return 签名信封
	 * @throws Pkcs7SignException
	 */
	public String BJE_Pkcs7Sign(BjcaApiEngine apiengine, byte[] toBeSignedBlob,
			long toBlen, long signMethod, int m_Iinitmodel, String m_password,
			byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType,
			String m_container) throws Pkcs7SignException,
			Pkcs7EncodeException, Base64Exception {

		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		byte[] outData = null;
		long[] outDataLen = new long[1];
		// The signature covers the PKCS7 encoding of the input rather than the raw bytes;
		// BJE_getP7SignDataInfo undoes this by passing the extracted content through
		// BJE_Pkcs7Decode.
		byte[] bp7data = BJE_Pkcs7Encode(apiengine, toBeSignedBlob, toBlen);
		int execflag = 0;
		// 判断用证书口令还是USBKEY
		if (m_Iinitmodel == 3) {
			byte[] pin = m_password.getBytes();
			byte[] bpix = m_signPfx;
			byte[] bder = m_signCertBytes;
			try {
				execflag = apiengine.BCA_Pkcs7_EncodeSignedDataByP12(
						bpix, bpix.length, pin, pin.length, signMethod, bder,
						bder.length, bp7data, bp7data.length, outData,
						outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_EncodeSignedDataByP12(
							bpix, bpix.length, pin, pin.length, signMethod,
							bder, bder.length, bp7data, bp7data.length, outData,
							outDataLen);
				}
			} catch (Exception e) {
				sdata = null;
				errorlog("底层库出现错误,签名信封编码出错!", e);
				debuglog("底层库出现错误,签名信封编码出错!", e);
				throw new Pkcs7SignException("底层库出现错误,签名信封编码出错!");
			}

		} else {
			long nKeyUsage;
			byte[] bder = m_signCertBytes;
			// Integer.parseInt sits outside any try, so a non-numeric m_keyType propagates as
			// NumberFormatException; "1" selects key-exchange usage and any other number selects
			// signing usage.
			if (Integer.parseInt(m_keyType) == 1) {
				nKeyUsage = BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE;
			} else {
				nKeyUsage = BJCA_type.BCA_KEYUSAGE_SIGN;
			}
			try {
				execflag = apiengine.BCA_Pkcs7_EncodeSignedData(m_container.getBytes(),
						m_container.getBytes().length, nKeyUsage, bder, bder.length,
						signMethod, bp7data, bp7data.length, outData,
						outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_EncodeSignedData(
							m_container.getBytes(), m_container.getBytes().length,
							nKeyUsage, bder, bder.length, signMethod, bp7data,
							bp7data.length, outData, outDataLen);
				}
			} catch (Exception e) {
				sdata = null;
				errorlog("底层库出现错误,签名信封编码出错!", e);
				debuglog("底层库出现错误,签名信封编码出错!", e);
				throw new Pkcs7SignException("底层库出现错误,签名信封编码出错!");
			}
		}
		// Either branch leaves its final return code in execflag, so one check covers both key
		// sources.
		if (execflag != 0) {
			errorlog("签名信封编码出错 ：" + execflag);
			debuglog("签名信封编码出错 ：" + execflag);
			throw new Pkcs7SignException("签名信封编码出错!");
		} else {
			// outData is encoded whole, at the size allocated after the first call.
			sdata = base64Util.BJS_EncodeBase64(outData);
		}

		return sdata;
	}

	/**
	 * PKCS7验签名信封
	 * 
	 * @param beSignedBlob
	 *            待验证的签名信封
	 * @return 验证结果
	 * @throws Pkcs7VerifySignException
	 */
	public boolean BJE_Pkcs7Verify(BjcaApiEngine apiengine, String beSignedBlob)
			throws Base64Exception, Pkcs7VerifySignException {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		// A malformed Base64 string throws Base64Exception here, before any engine call is made.
		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);

		byte[] signerCertificate = null;
		long[] signerCertificateLen = new long[1];
		byte[] p7data = null;
		long[] p7dataLen = new long[1];
		byte[] sign = null;
		long[] signLen = new long[1];
		long[] digestAlgorithms = new long[1];

		int execflag = 0;
		try {
			// Only one call is made, with every output array null, and nothing is copied out; the
			// boolean rests solely on this return code.
			execflag = apiengine.BCA_Pkcs7_DecodeSignedData(
					bdecodeBlob, bdecodeBlob.length, signerCertificate,
					signerCertificateLen, digestAlgorithms, p7data,
					p7dataLen, sign, signLen);
		} catch (Exception e) {
			errorlog("底层库出现错误,签名信封解码出错!", e);
			debuglog("底层库出现错误,签名信封解码出错!", e);
			throw new Pkcs7VerifySignException("底层库出现错误,签名信封解码出错!");
		}
		// Any non-zero engine code is reported as false rather than as an exception; only a Java
		// exception from the engine throws.
		if (execflag == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * PKCS7验签名信封
	 * 
	 * @param beSignedBlob
	 *            待验证的签名信封
	 * @return cert 签名证书
	 * @throws Pkcs7VerifySignException
	 */
	public String BJE_Pkcs7Verify_Cert(BjcaApiEngine apiengine,
			String beSignedBlob) throws Base64Exception,
			Pkcs7VerifySignException {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);

		byte[] signerCertificate = null;
		long[] signerCertificateLen = new long[1];
		byte[] p7data = null;
		long[] p7dataLen = new long[1];
		byte[] sign = null;
		long[] signLen = new long[1];
		long[] digestAlgorithms = new long[1];

		int execflag = 0;
		try {
			execflag = apiengine.BCA_Pkcs7_DecodeSignedData(
					bdecodeBlob, bdecodeBlob.length, signerCertificate,
					signerCertificateLen, digestAlgorithms, p7data,
					p7dataLen, sign, signLen);
			// A failing sizing call returns null instead of throwing, so callers must treat null
			// as a failed verification.
			if (execflag != 0) {
				return null;
			}
			// All three output arrays are sized from the lengths reported by the first call before
			// the second call fills them.
			signerCertificate = new byte[(int) signerCertificateLen[0]];
			p7data = new byte[(int) p7dataLen[0]];
			sign = new byte[(int) signLen[0]];
			execflag = apiengine.BCA_Pkcs7_DecodeSignedData(
					bdecodeBlob, bdecodeBlob.length, signerCertificate,
					signerCertificateLen, digestAlgorithms, p7data,
					p7dataLen, sign, signLen);
		} catch (Exception e) {
			errorlog("底层库出现错误,签名信封解码出错!", e);
			debuglog("底层库出现错误,签名信封解码出错!", e);
			throw new Pkcs7VerifySignException("底层库出现错误,签名信封解码出错!");
		}
		// The certificate array is Base64-encoded at the size taken from the first call.
		String sdata = base64Util.BJS_EncodeBase64(signerCertificate);
		return sdata;
	}

	/**
	 * 取PKCS7签名信封中的信息
	 * 
	 * @param beSignedBlob
	 *            签名信封
	 * @return ArrayList 返回PKCS7Decode后的原始数据，签名证书，和签名值
	 * @throws Pkcs7DecodeException
	 **/
	public ArrayList BJE_getP7SignDataInfo(BjcaApiEngine apiengine,
			String beSignedBlob) throws Base64Exception,
			Pkcs7DecodeException {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		ArrayList infoList = new ArrayList();

		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);

		byte[] signerCertificate = null;
		long[] signerCertificateLen = new long[1];
		byte[] p7data = null;
		long[] p7dataLen = new long[1];
		byte[] sign = null;
		long[] signLen = new long[1];
		long[] digestAlgorithms = new long[1];

		int execflag = 0;
		try {
			// Same sizing-then-filling pattern as BJE_Pkcs7Verify_Cert, but here a non-zero code
			// from either call throws Pkcs7DecodeException.
			execflag = apiengine.BCA_Pkcs7_DecodeSignedData(
					bdecodeBlob, bdecodeBlob.length, signerCertificate,
					signerCertificateLen, digestAlgorithms, p7data,
					p7dataLen, sign, signLen);
			if (execflag == 0) {
				signerCertificate = new byte[(int) signerCertificateLen[0]];
				p7data = new byte[(int) p7dataLen[0]];
				sign = new byte[(int) signLen[0]];
				execflag = apiengine.BCA_Pkcs7_DecodeSignedData(
						bdecodeBlob, bdecodeBlob.length, signerCertificate,
						signerCertificateLen, digestAlgorithms, p7data,
						p7dataLen, sign, signLen);
			}
		} catch (Exception e) {
			errorlog("底层库出现错误,取签名信封信息出错!", e);
			debuglog("底层库出现错误,取签名信封信息出错!", e);
			throw new Pkcs7DecodeException("底层库出现错误,取签名信封信息出错!");
		}

		if (execflag != 0) {
			errorlog("取签名信封信息出错!");
			debuglog("取签名信封信息出错!");
			throw new Pkcs7DecodeException("取签名信封信息出错!");
		} else {
			// The list always holds three entries in this order: decoded content as text, signer
			// certificate in Base64, signature value in Base64; callers read them by index.
			String p7dataString = BJE_Pkcs7Decode(apiengine, p7data,
					p7data.length);
			String signerCertificateString = base64Util
					.BJS_EncodeBase64(signerCertificate);
			String signString = base64Util.BJS_EncodeBase64(sign);
			infoList.add(p7dataString);
			infoList.add(signerCertificateString);
			infoList.add(signString);
			return infoList;
		}
	}

	/**
	 * PKCS7数字信封
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param cert
	 *            加密证书
	 * @param encryptMethod
	 *            加密算法
	 */
	public String BJE_Pkcs7EncodeEnvelope(BjcaApiEngine apiengine,
			String toBeEncryptedBlob, byte[] cert, long encryptMethod)
			throws Base64Exception, Pkcs7EncodeException,
			Pkcs7EncodeEnvelopeException {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		byte[] outData = null;
		long[] outDataLen = new long[1];
		// The String overload encodes the text using the default charset, and
		// BJE_Pkcs7DecodeEnvelope undoes this encoding after decryption.
		byte[] bp7data = BJE_Pkcs7Encode(apiengine, toBeEncryptedBlob);
		int execflag = 0;
		try {
			// cert.length is read directly, so a null certificate raises NullPointerException
			// inside the try and surfaces as Pkcs7EncodeEnvelopeException.
			execflag = apiengine.BCA_Pkcs7_EncodeEnvelopedData(
					bp7data, bp7data.length, cert, cert.length,
					encryptMethod, outData, outDataLen);
			if (execflag == 0) {
				outData = new byte[(int) outDataLen[0]];
				execflag = apiengine.BCA_Pkcs7_EncodeEnvelopedData(
						bp7data, bp7data.length, cert, cert.length,
						encryptMethod, outData, outDataLen);
			}
		} catch (Exception e) {
			sdata = null;
			errorlog("底层库出错,生成数字信封出错!", e);
			debuglog("底层库出错,生成数字信封出错!", e);
			throw new Pkcs7EncodeEnvelopeException("底层库出错,生成数字信封出错!");
		}

		if (execflag != 0) {
			sdata = null;
			errorlog("生成数字信封出错!");
			debuglog("生成数字信封出错!");
			throw new Pkcs7EncodeEnvelopeException("生成数字信封出错!");
		} else {
			sdata = base64Util.BJS_EncodeBase64(outData);
		}
		return sdata;
	}

	/**
	 * 解密数字信封
	 * 
	 * @param beEncryptedBlob
	 *            数字信封
	 * @param m_Iinitmodel
	 *            密钥来源
	 * @param m_password
	 *            密钥静态保护口令
	 * @param m_encryptPfx
	 *            加密P12证书
	 * @param m_container
	 *            容器名
	 */
	public String BJE_Pkcs7DecodeEnvelope(BjcaApiEngine apiengine,
			String beEncryptedBlob, int m_Iinitmodel, String m_password,
			byte[] m_encryptPfx, String m_container) throws Base64Exception,
			Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		byte[] outData = null;
		long[] outDataLen = new long[1];
		byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beEncryptedBlob);

		int execflag = 0;
		// Mode 3 decrypts with the P12 bytes and password, mode 2 uses the container with flag 0,
		// and any other value uses the container with flag 1.
		if (m_Iinitmodel == 3) {
			byte[] pin = m_password.getBytes();
			byte[] bpix = m_encryptPfx;
			try {
				execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedDataByP12(
						bpix, bpix.length, pin, pin.length, bdecodeBlob,
						bdecodeBlob.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedDataByP12(
							bpix, bpix.length, pin, pin.length, bdecodeBlob,
							bdecodeBlob.length, outData, outDataLen);
				}
			} catch (Exception e) {
				sdata = null;
				errorlog("底层库出错,解密数字信封出错！", e);
				debuglog("底层库出错,解密数字信封出错！", e);
				throw new Pkcs7DecodeEnvelopeException("底层库出错,解密数字信封出错！");
			}
		} else if (m_Iinitmodel == 2) {
			try {
				System.out.println("0000");
				// The third argument passed here is 0, which is the only difference from the final
				// else branch, where it is 1.
				execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedData(
						m_container.getBytes(), m_container.getBytes().length, 0,
						bdecodeBlob, bdecodeBlob.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedData(
							m_container.getBytes(), m_container.getBytes().length, 0,
							bdecodeBlob, bdecodeBlob.length, outData,
							outDataLen);
				}
			} catch (Exception e) {
				sdata = null;
				errorlog("底层库出错,解密数字信封出错！", e);
				debuglog("底层库出错,解密数字信封出错！", e);
				throw new Pkcs7DecodeEnvelopeException("底层库出错,解密数字信封出错！");
			}
		} else {
			try {
				execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedData(
						m_container.getBytes(), m_container.getBytes().length, 1,
						bdecodeBlob, bdecodeBlob.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_DecodeEnvelopedData(
							m_container.getBytes(), m_container.getBytes().length, 1,
							bdecodeBlob, bdecodeBlob.length, outData,
							outDataLen);
				}
			} catch (Exception e) {
				sdata = null;
				errorlog("底层库出错,解密数字信封出错！", e);
				debuglog("底层库出错,解密数字信封出错！", e);
				throw new Pkcs7DecodeEnvelopeException("底层库出错,解密数字信封出错！");
			}
		}
		if (execflag != 0) {
			sdata = null;
			errorlog("解密数字信封出错！");
			debuglog("解密数字信封出错！");
			throw new Pkcs7DecodeEnvelopeException("解密数字信封出错！");
		} else {
			// The decrypted bytes are the PKCS7 encoding made by BJE_Pkcs7EncodeEnvelope, so they
			// are decoded back to text using the reported length outDataLen[0].
			sdata = BJE_Pkcs7Decode(apiengine, outData, outDataLen[0]);
		}
		return sdata;
	}

	/**
	 * 自定义数字信封加密
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param cert
	 *            加密证书
	 */
	public String BJE_Pkcs7EncodeEnvelopeEx(BjcaApiEngine apiengine,
			String toBeEncryptedBlob, byte[] cert) {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		NumberUtil numberUtil = new NumberUtil(applicationName);
		String sdata = null;
		try {
			// An 8-byte random key becomes the symmetric key; its RSA-encrypted form travels in
			// the output so that BJE_Pkcs7DecodeEnvelopeEx can recover it.
			byte[] key = numberUtil.BJK_GenRandomBytes(apiengine, 8);

			byte[] binfo = null;
			long[] infoLen = new long[1];
			long certInfoTypePublicKey = 20;

			// The info type value held in certInfoTypePublicKey is requested from the certificate,
			// and the bytes returned are then passed as the key to BCA_Pkcs1RsaPublicKeyEnc.
			int execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length,
					certInfoTypePublicKey, binfo, infoLen);
			if (execflag == 0) {
				binfo = new byte[(int) infoLen[0]];
				execflag = apiengine.BCA_GetCertificateInfo(cert, cert.length,
						certInfoTypePublicKey, binfo, infoLen);
			}
			if (execflag != 0) {
				errorlog("生成自定义数字信封出错");
				debuglog("生成自定义数字信封出错");
				throw new Exception("生成自定义数字信封出错");
			}

			byte[] outData = null;
			long[] outDataLen = new long[1];

			// infoLen[0] from the second certificate call gives the key length, and the size
			// reported in outDataLen[0] later becomes the key-length field in the output.
			execflag = apiengine.BCA_Pkcs1RsaPublicKeyEnc(binfo, infoLen[0], key,
					key.length, outData, outDataLen);
			if (execflag == 0) {
				outData = new byte[(int) outDataLen[0]];
				execflag = apiengine.BCA_Pkcs1RsaPublicKeyEnc(binfo, infoLen[0],
						key, key.length, outData, outDataLen);
			}
			if (execflag != 0) {
				errorlog("生成自定义数字信封出错");
				debuglog("生成自定义数字信封出错");
				throw new Exception("生成自定义数字信封出错");
			} else {

				// Algorithm, padding value 1, ECB mode and the IV must stay identical to the
				// settings in BJE_Pkcs7DecodeEnvelopeEx, or decryption there fails.
				long[] SymmKeyObj = new long[1];
				long symmKeyAlgorithm = BJCA_type.BCA_ALGO_DES;
				long symmKeyPadding = 1;
				long symmKeyCipherMode = BJCA_type.BCA_MODE_ECB;
				// All eight IV bytes are set to the same fixed value, matching the IV built by the
				// decoder.
				byte[] iv = new byte[8];
				for (int i = 0; i < 8; i++) {
					iv[i] = 0x31;
				}
				execflag = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, symmKeyAlgorithm,
						symmKeyPadding, symmKeyCipherMode, key, key.length, iv);
				if (execflag != 0) {
					errorlog("生成自定义数字信封出错");
					debuglog("生成自定义数字信封出错");
					throw new Exception("生成自定义数字信封出错");

				} else {

					byte[] symOutData = null;
					long[] symOutDataLen = new long[1];
					// The text is encrypted as default-charset bytes, and the decoder rebuilds the
					// text with the same default.
					execflag = apiengine.BCA_SymmEncrypt(SymmKeyObj[0], toBeEncryptedBlob.getBytes(),
							toBeEncryptedBlob.getBytes().length, symOutData, symOutDataLen);
					if (execflag == 0) {
						symOutData = new byte[(int) symOutDataLen[0]];
						execflag = apiengine.BCA_SymmEncrypt(SymmKeyObj[0],
								toBeEncryptedBlob.getBytes(),
								toBeEncryptedBlob.getBytes().length, symOutData, symOutDataLen);
					}
					// The key object is destroyed right after encryption, before the return code
					// is checked, so it is released on a failed encrypt as well; an exception from
					// BCA_SymmEncrypt skips this call.
					apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
					if (execflag != 0) {
						errorlog("生成自定义数字信封出错");
						debuglog("生成自定义数字信封出错");
						throw new Exception("生成自定义数字信封出错");

					}

					// 格式：4字节密钥长度(十进制字符串) + 加密后的对称密钥 + 对称加密数据
					int p7outDataLen = 4 + (int) outDataLen[0]
							+ (int) symOutDataLen[0];
					byte[] p7outData = new byte[p7outDataLen];

					// Example: a 128-byte encrypted key and 16 bytes of ciphertext give 4 + 128 +
					// 16 = 148 bytes in total.
					ByteBuffer buf = ByteBuffer.allocate(p7outDataLen);

					// For a 128-byte key the string "128" fills bytes 0 to 2; byte 3 stays zero
					// because ByteBuffer.allocate zero-fills, and position(4) skips past it. A
					// length with four or more digits would not fit the 4-byte field.
					String strKeyLen = String.valueOf((int) outDataLen[0]);
					buf.put(strKeyLen.getBytes());
					buf.position(4);
					buf.put(outData, 0, (int) outDataLen[0]);
					buf.put(symOutData, 0, (int) symOutDataLen[0]);

					// The backing array is exactly p7outDataLen bytes and fully written, so the
					// whole array is the record.
					p7outData = buf.array();

					sdata = base64Util.BJS_EncodeBase64(p7outData);
					return sdata;
				}

			}

		} catch (Exception e) {
			// Every failure, including the exceptions thrown on purpose above, ends here: it is
			// logged and the method returns null.
			sdata = null;
			errorlog("生成自定义数字信封出错", e);
			debuglog("生成自定义数字信封出错", e);
		}
		return sdata;
	}

	/**
	 * 自定义数字信封解密(做过自定义加密的方法需要调用自定义解密方法)
	 * 
	 * @param beEncryptedBlob
	 *            自定义数字信封
	 * @param m_Iinitmodel
	 *            密钥来源
	 * @param m_password
	 *            密钥静态保护口令
	 * @param m_container
	 *            容器名
	 * @param m_encryptPfx
	 *            加密P12证书
	 */

	public String BJE_Pkcs7DecodeEnvelopeEx(BjcaApiEngine apiengine,
			String beEncryptedBlob, int m_Iinitmodel, String m_password,
			String m_container, byte[] m_encryptPfx) {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		try {
			byte[] outData = null;
			long[] outDataLen = new long[1];
			// Input must come from BJE_Pkcs7EncodeEnvelopeEx; any other Base64 data fails the
			// header parse below and yields null.
			byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beEncryptedBlob);

			ByteBuffer buf = ByteBuffer.wrap(bdecodeBlob);
			byte[] strKeyLen = new byte[4];
			buf.get(strKeyLen, 0, 4);
			// Only the first three header bytes are parsed as a decimal number. Example: header
			// bytes holding "128" give keyLen 128, so a 148-byte blob leaves 148 - 4 - 128 = 16
			// bytes of ciphertext. Non-digit bytes throw NumberFormatException, and a keyLen
			// larger than the data throws BufferUnderflowException; both are caught below.
			int keyLen = Integer.parseInt(new String(strKeyLen, 0, 3));
			buf.position(4);
			byte[] key = new byte[keyLen];
			buf.get(key, 0, keyLen);
			byte[] symData = new byte[bdecodeBlob.length - 4 - keyLen];
			buf.get(symData);
			int execflag = 0;
			// Mode 3 decrypts the key with the P12 bytes and password; any other mode uses the
			// container with flag 1 together with the password, so m_password must not be null on
			// either path.
			if (m_Iinitmodel == 3) {
				byte[] bpix = m_encryptPfx;
				execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(
						m_password.getBytes(), m_password.getBytes().length, bpix,
						bpix.length, key, key.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(
							m_password.getBytes(), m_password.getBytes().length, bpix,
							bpix.length, key, key.length, outData, outDataLen);
				}
				if (execflag != 0) {
					errorlog("解密自定义数字信封,出错");
					debuglog("解密自定义数字信封,出错");
					throw new Exception("解密自定义数字信封,出错");
				}
			} else {
				execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDec(
						m_container.getBytes(), m_container.getBytes().length, 1,
						m_password.getBytes(), m_password.getBytes().length, key,
						key.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDec(
							m_container.getBytes(), m_container.getBytes().length, 1,
							m_password.getBytes(), m_password.getBytes().length, key,
							key.length, outData, outDataLen);
				}
				if (execflag != 0) {
					errorlog("解密自定义数字信封,出错");
					debuglog("解密自定义数字信封,出错");
					throw new Exception("解密自定义数字信封,出错");
				}
			}

			// Only the outDataLen[0] bytes reported by the second call form the symmetric key,
			// dropping any slack left in outData from the sizing call.
			byte[] symkey = new byte[(int) outDataLen[0]];
			System.arraycopy(outData, 0, symkey, 0, (int) outDataLen[0]);

			byte[] iv = new byte[8];
			for (int i = 0; i < 8; i++) {
				iv[i] = 0x31;
			}
			long symmKeyAlgorithm = BJCA_type.BCA_ALGO_DES;
			long symmKeyPadding = 1;
			long symmKeyCipherMode = BJCA_type.BCA_MODE_ECB;
			long[] SymmKeyObj = new long[1];
			// These key settings mirror those in BJE_Pkcs7EncodeEnvelopeEx, and the key recovered
			// above must be the one that was encrypted there.
			execflag = apiengine.BCA_CreateSymmKeyObj(SymmKeyObj, symmKeyAlgorithm,
					symmKeyPadding, symmKeyCipherMode, symkey, symkey.length,
					iv);
			if (execflag != 0) {
				errorlog("解密自定义数字信封,出错");
				debuglog("解密自定义数字信封,出错");
				throw new Exception("解密自定义数字信封,出错");
			}

			byte[] symOutData = null;
			long[] symOutDataLen = new long[1];
			execflag = apiengine.BCA_SymmDecrypt(SymmKeyObj[0], symData,
					symData.length, symOutData, symOutDataLen);
			if (execflag == 0) {
				symOutData = new byte[(int) symOutDataLen[0]];
				execflag = apiengine.BCA_SymmDecrypt(SymmKeyObj[0], symData,
						symData.length, symOutData, symOutDataLen);
			}
			// As in encryption, the key object is released before the result is checked.
			apiengine.BCA_DestroySymmKeyObj(SymmKeyObj[0]);
			if (execflag != 0) {
				errorlog("解密自定义数字信封,出错");
				debuglog("解密自定义数字信封,出错");
				throw new Exception("解密自定义数字信封,出错");

			}
			// Only the reported plaintext length is used, so padding added during encryption is
			// not included in the text.
			sdata = new String(symOutData, 0, (int) symOutDataLen[0]);
			return sdata;
		} catch (Exception e) {
			sdata = null;
			// All failures log with an empty message and return null; callers cannot tell a bad
			// header from a decryption failure.
			errorlog("", e);
			debuglog("", e);
		}
		return sdata;
	}

	public String BJE_Pkcs7EncodeSignAndEnvelope(BjcaApiEngine apiengine,
			String toBeEncodedBlob, byte[] cert, int m_Iinitmodel,
			String m_password, byte[] m_signPfx, byte[] m_signCertBytes,
			String m_keyType, String m_container) {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		try {

			byte[] outData = null;
			long[] outDataLen = new long[1];
			// The content is PKCS7-encoded first, which BJE_Pkcs7DecodeSignAndEnvelope reverses
			// with BJE_Pkcs7Decode.
			byte[] bp7data = BJE_Pkcs7Encode(apiengine, toBeEncodedBlob);

			if (m_Iinitmodel == 3) {
				byte[] pin = m_password.getBytes();
				byte[] bpix = m_signPfx;
				byte[] bder = m_signCertBytes;
				// Both branches fix the digest to SHA1_160 and the envelope cipher to DES; callers
				// cannot choose either.
				long signedDataMethod = BJCA_type.BCA_ALGO_SHA1_160;
				int execflag = apiengine.BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12(
						bpix, bpix.length, pin, pin.length, signedDataMethod,
						bder, bder.length, BJCA_type.BCA_ALGO_DES, cert, cert.length, bp7data,
						bp7data.length, outData, outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12(
							bpix, bpix.length, pin, pin.length,
							signedDataMethod, bder, bder.length, BJCA_type.BCA_ALGO_DES, cert,
							cert.length, bp7data, bp7data.length, outData,
							outDataLen);
				}
				if (execflag != 0) {
					errorlog("生成P7签名加密出错");
					debuglog("生成P7签名加密出错");
					throw new Exception("生成P7签名加密出错");
				}
			} else {
				byte[] bder = m_signCertBytes;
				long nKeyUsage;
				// Unlike BJE_Pkcs7Sign, a non-numeric m_keyType here is caught by the outer
				// handler and turns into a null result.
				if (Integer.parseInt(m_keyType) == 1) {
					nKeyUsage = BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE;
				} else {
					nKeyUsage = BJCA_type.BCA_KEYUSAGE_SIGN;
				}
				long signedDataMethod = BJCA_type.BCA_ALGO_SHA1_160;
				int execflag = apiengine.BCA_Pkcs7_EncodeSignAndEnvelopedData(
						m_container.getBytes(), m_container.getBytes().length,
						nKeyUsage, bder, bder.length, signedDataMethod, BJCA_type.BCA_ALGO_DES,
						cert, cert.length, bp7data, bp7data.length, outData,
						outDataLen);
				if (execflag == 0) {
					outData = new byte[(int) outDataLen[0]];
					execflag = apiengine.BCA_Pkcs7_EncodeSignAndEnvelopedData(
							m_container.getBytes(), m_container.getBytes().length,
							nKeyUsage, bder, bder.length, signedDataMethod,
							BJCA_type.BCA_ALGO_DES, cert, cert.length, bp7data, bp7data.length,
							outData, outDataLen);
				}
				if (execflag != 0) {
					errorlog("生成P7签名加密出错");
					debuglog("生成P7签名加密出错");
					throw new Exception("生成P7签名加密出错");
				}

			}
			// outData is encoded at the size reported by the first call.
			sdata = base64Util.BJS_EncodeBase64(outData);

		} catch (Exception e) {
			// Any exception, including those from BJE_Pkcs7Encode and the key-type parse, becomes
			// a logged null result.
			sdata = null;
			errorlog("生成P7签名加密出错", e);
			debuglog("生成P7签名加密出错", e);
		}
		return sdata;
	}

	public String BJE_Pkcs7DecodeSignAndEnvelope(BjcaApiEngine apiengine,
			String beEncodedBlob, int m_Iinitmodel, String m_password,
			String m_container, byte[] m_encryptPfx) {
		// 初始化Base64
		Base64Util base64Util = new Base64Util(applicationName);
		String sdata = null;
		try {
			byte[] signerCertificate = null;
			long[] signerCertificateLen = new long[1];
			byte[] p7data = null;
			long[] p7dataLen = new long[1];
			byte[] sign = null;
			long[] signLen = new long[1];
			long[] digestAlgorithms = new long[1];
			byte[] bdecodeBlob = base64Util.BJS_DecodeBase64(beEncodedBlob);
			if (m_Iinitmodel == 3) {
				byte[] pin = m_password.getBytes();
				byte[] bpix = m_encryptPfx;
				// The engine's argument order here is sign and signLen before p7data and
				// p7dataLen, which differs from BCA_Pkcs7_DecodeSignedData; keep the order when
				// editing.
				int execflag = apiengine.BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12(
						bdecodeBlob, bdecodeBlob.length, bpix, bpix.length,
						pin, pin.length, signerCertificate,
						signerCertificateLen, digestAlgorithms, sign, signLen,
						p7data, p7dataLen);
				if (execflag == 0) {
					signerCertificate = new byte[(int) signerCertificateLen[0]];
					p7data = new byte[(int) p7dataLen[0]];
					sign = new byte[(int) signLen[0]];
					execflag = apiengine.BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12(
							bdecodeBlob, bdecodeBlob.length, bpix, bpix.length,
							pin, pin.length, signerCertificate,
							signerCertificateLen, digestAlgorithms, sign,
							signLen, p7data, p7dataLen);
				}
				if (execflag != 0) {
					errorlog("解密P7签名加密出错");
					debuglog("解密P7签名加密出错");
					throw new Exception("解密P7签名加密出错");
				}
			} else {
				// The non-P12 path always passes flag 1 with the container and never uses
				// m_password.
				int execflag = apiengine.BCA_Pkcs7_DecodeSignAndEnvelopedData(
						bdecodeBlob, bdecodeBlob.length,
						m_container.getBytes(), m_container.getBytes().length, 1,
						signerCertificate, signerCertificateLen,
						digestAlgorithms, sign, signLen, p7data, p7dataLen);
				if (execflag == 0) {
					signerCertificate = new byte[(int) signerCertificateLen[0]];
					p7data = new byte[(int) p7dataLen[0]];
					sign = new byte[(int) signLen[0]];
					execflag = apiengine.BCA_Pkcs7_DecodeSignAndEnvelopedData(
							bdecodeBlob, bdecodeBlob.length,
							m_container.getBytes(), m_container.getBytes().length, 1,
							signerCertificate, signerCertificateLen,
							digestAlgorithms, sign, signLen, p7data, p7dataLen);
				}
				if (execflag != 0) {
					errorlog("解密P7签名加密出错");
					debuglog("解密P7签名加密出错");
					throw new Exception("解密P7签名加密出错");
				}
			}

			// Only the recovered content is returned; the signer certificate, digest algorithm and
			// signature value are read but then discarded.
			sdata = BJE_Pkcs7Decode(apiengine, p7data, p7dataLen[0]);
		} catch (Exception e) {
			sdata = null;
			errorlog("", e);
			debuglog("", e);
		}
		return sdata;
	}

}
