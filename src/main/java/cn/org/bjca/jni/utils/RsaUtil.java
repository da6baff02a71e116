package cn.org.bjca.jni.utils;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.valuebean.BJCA_type;

/**
 * RSA签名、验签、加密与解密
 * m_Iinitmodel : 3=软件PFX，其他=硬件设备容器
 */
public class RsaUtil extends SuperUtil {

	public RsaUtil(String appName) {
		super(appName);
	}

	/**
	 * 对原文签名
	 * @return Base64编码的签名值
	 */
	public String BJK_RsaSign(BjcaApiEngine apiengine, byte[] data, long signMethod, int m_Iinitmodel,
			String m_password, byte[] m_signPfx, String m_keyType, String m_container)
			throws Base64Exception, RsaSignException {
		Base64Util base64Util = new Base64Util(applicationName);
		return base64Util.BJS_EncodeBase64(BJK_RsaSignNoHash(apiengine, data, signMethod, m_Iinitmodel,
				m_password, m_signPfx, m_keyType, m_container));
	}

	/**
	 * 对文件签名
	 * @return Base64编码的签名值
	 */
	public String BJK_RsaSign_File(BjcaApiEngine apiengine, String filePath, long signMethod, int m_Iinitmodel,
			String m_password, byte[] m_signPfx, String m_keyType, String m_container)
			throws HashException, RsaSignException, Base64Exception {
		return BJK_RsaSign(apiengine, readFile(filePath), signMethod, m_Iinitmodel, m_password, m_signPfx,
				m_keyType, m_container);
	}

	/**
	 * 签名：摘要（如多文件摘要）作为原文再做摘要后签名，与BJK_RsaVerifyNoHash对应
	 * @return 签名值
	 */
	public byte[] BJK_RsaSignNoHash(BjcaApiEngine apiengine, byte[] data, long signMethod, int m_Iinitmodel,
			String m_password, byte[] m_signPfx, String m_keyType, String m_container) throws RsaSignException {
		byte[] pin = m_password.getBytes();
		long keyUsage = "1".equals(m_keyType) ? BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE : BJCA_type.BCA_KEYUSAGE_SIGN;
		byte[] outData = null;
		long[] outDataLen = new long[1];
		int execflag = 0;
		for (int i = 0; i < 2 && execflag == 0; i++) {
			if (i == 1) {
				outData = new byte[(int) outDataLen[0]];
			}
			if (m_Iinitmodel == 3) {
				execflag = apiengine.BCA_RsaSignByPkcs12(m_signPfx, m_signPfx.length, pin, pin.length, signMethod,
						data, data.length, outData, outDataLen);
			} else {
				execflag = apiengine.BCA_RsaSign(m_container.getBytes(), m_container.getBytes().length, keyUsage, pin,
						pin.length, signMethod, data, data.length, outData, outDataLen);
			}
		}
		if (execflag != 0) {
			errorlog("Failed to sign data by rsa,error code == " + execflag);
			debuglog("Failed to sign data by rsa,error code == " + execflag);
			throw new RsaSignException("Failed to sign data by rsa");
		}
		return outData;
	}

	/**
	 * 验证对原文的签名
	 * @param signValue Base64编码的签名值
	 * @param cert DER编码的证书
	 */
	public boolean BJK_RsaVerify(BjcaApiEngine apiengine, byte[] data, String signValue, byte[] cert,
			long signMethod) throws HashException, GetCertInfoException, Base64Exception, RsaVerifySignException {
		Base64Util base64Util = new Base64Util(applicationName);
		return BJK_RsaVerifyNoHash(apiengine, data, base64Util.BJS_DecodeBase64(signValue), cert, signMethod);
	}

	/**
	 * 验证对文件的签名
	 * @param cert Base64编码的证书
	 */
	public boolean BJK_RsaVerify_File(BjcaApiEngine apiengine, String filePath, String signValue, String cert,
			long signMethod) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		Base64Util base64Util = new Base64Util(applicationName);
		return BJK_RsaVerify(apiengine, readFile(filePath), signValue, base64Util.BJS_DecodeBase64(cert), signMethod);
	}

	/**
	 * 验证签名
	 * @param sign 签名值
	 * @param cert DER编码的证书
	 */
	public boolean BJK_RsaVerifyNoHash(BjcaApiEngine apiengine, byte[] data, byte[] sign, byte[] cert,
			long signMethod) throws GetCertInfoException, RsaVerifySignException {
		if (data == null || sign == null || cert == null) {
			throw new RsaVerifySignException("Data, signature or certificate to verify is missing");
		}
		int execflag = apiengine.BCA_VerifySignByCert(signMethod, data, data.length, cert, cert.length, sign,
				sign.length);
		if (execflag != 0) {
			debuglog("Signature is not verified,error code == " + execflag);
		}
		return execflag == 0;
	}

	/**
	 * 公钥加密
	 * @return Base64编码的密文
	 */
	public String BJK_RsaEncrypt(BjcaApiEngine apiengine, byte[] data, byte[] cert)
			throws GetCertInfoException, RsaEncryptException, Base64Exception {
		long[] outDataLen = new long[1];
		int execflag = apiengine.BCA_Pkcs1RsaPublicKeyEncByCert(cert, cert.length, data, data.length, null,
				outDataLen);
		byte[] outData = new byte[(int) outDataLen[0]];
		if (execflag == 0) {
			execflag = apiengine.BCA_Pkcs1RsaPublicKeyEncByCert(cert, cert.length, data, data.length, outData,
					outDataLen);
		}
		if (execflag != 0) {
			errorlog("Failed to encrypt by rsa public key,error code == " + execflag);
			debuglog("Failed to encrypt by rsa public key,error code == " + execflag);
			throw new RsaEncryptException("Failed to encrypt by rsa public key");
		}
		return new Base64Util(applicationName).BJS_EncodeBase64(outData);
	}

	/**
	 * 私钥解密
	 * @param inData Base64编码的密文
	 * @return 明文
	 */
	public String BJK_RsaDecrypt(BjcaApiEngine apiengine, String inData, int m_Iinitmodel, String m_password,
			String m_container, byte[] m_encryptPfx) throws Base64Exception, RsaDecryptException {
		byte[] data = new Base64Util(applicationName).BJS_DecodeBase64(inData);
		if (data == null) {
			throw new RsaDecryptException("Data to decrypt is not Base64");
		}
		byte[] pin = m_password.getBytes();
		byte[] outData = null;
		long[] outDataLen = new long[1];
		int execflag = 0;
		for (int i = 0; i < 2 && execflag == 0; i++) {
			if (i == 1) {
				outData = new byte[(int) outDataLen[0]];
			}
			if (m_Iinitmodel == 3) {
				execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(pin, pin.length, m_encryptPfx,
						m_encryptPfx.length, data, data.length, outData, outDataLen);
			} else {
				execflag = apiengine.BCA_Pkcs1RsaPrivateKeyDec(m_container.getBytes(), m_container.getBytes().length, BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE,
						pin, pin.length, data, data.length, outData, outDataLen);
			}
		}
		if (execflag != 0) {
			errorlog("Failed to decrypt by rsa private key,error code == " + execflag);
			debuglog("Failed to decrypt by rsa private key,error code == " + execflag);
			throw new RsaDecryptException("Failed to decrypt by rsa private key");
		}
		return new String(outData);
	}

	private byte[] readFile(String filePath) throws HashException {
		byte[] data = new FileUtil(applicationName).readFile(filePath);
		if (data == null) {
			throw new HashException("Can not read file " + filePath);
		}
		return data;
	}
}
