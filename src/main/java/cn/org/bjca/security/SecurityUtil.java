/*
 * Provides a process-wide helper for cryptographic utilities that need no application engine:
 * Base64, random bytes, certificate and CRL inspection, RSA verification and encryption, 3DES ECB
 * encryption, PKCS#7 and XML signature checks, secret splitting and hashing. getInstance registers
 * the Bouncy Castle provider and returns null when it cannot confirm the registration. Each method
 * builds fresh helpers with an empty-string argument and forwards to them, so calls keep no state
 * between them and can run in any order.
 */
package cn.org.bjca.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.SecretUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.IOException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.util.Base64;

public class SecurityUtil {
	/**
	 * Assigned only when the provider check passes, so after a failed check it stays null and the
	 * next getInstance tries again.
	 */
	private static SecurityUtil secUtil = null;

	private SecurityUtil() {
	}

	public static SecurityUtil getInstance() {
		if (secUtil == null) {
			synchronized (SecurityUtil.class) {
				Security.addProvider(new BouncyCastleProvider());
				// a repeated add returns -1 once the provider is installed
				int providerIndex = Security.addProvider(new BouncyCastleProvider());
				// -1 from the second add confirms the provider is present, so the singleton is
				// created; any other value returns null and leaves secUtil unset.
				if (providerIndex == -1) {
					secUtil = new SecurityUtil();
				} else {
					System.out.println("Add provider failed when SecurityUtil initialization !");
					LoggerUtil.errorlog("", "Add provider failed when SecurityUtil initialization !");
					return null;
				}
			}
		}
		return secUtil;
	}

	/**
	 * Always requests 10 random bytes and Base64-encodes them; use genRandom(int) for another
	 * size.
	 */
	public String genRandom() throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		NumberUtil numberUtil = new NumberUtil("");
		byte[] random = numberUtil.BJK_GenRandomBytes(10);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}

	/**
	 * len counts raw bytes, not characters of the result; with standard Base64, 12 bytes give 16
	 * characters.
	 */
	public String genRandom(int len) throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		NumberUtil numberUtil = new NumberUtil("");
		byte[] random = numberUtil.BJK_GenRandomBytes(len);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}

	/**
	 * The certificate arrives as Base64 and is decoded before parsing, and type is passed
	 * unchanged to BJC_GetBasicCertInfo.
	 */
	public String getCertInfo(String base64EncodeCert, int type)
			throws Base64Exception, GetCertInfoException {
		Base64Util base64Util = new Base64Util("");
		CertificateUtil certificatUtil = new CertificateUtil("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		String certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
		return certInfo;
	}

	public String getCertInfoByOid(String base64EncodeCert, String oid)
			throws Base64Exception, GetCertInfoException {
		Base64Util base64Util = new Base64Util("");
		CertificateUtil certificatUtil = new CertificateUtil("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		String info = certificatUtil.BJC_GetExtCertInfo(certbuf, oid);
		return info;
	}

	/**
	 * Unlike getCertInfo, this takes raw certificate bytes, not Base64, and returns the helper's
	 * integer unchanged.
	 */
	public int checkCertValidity(byte[] usrCert, String inDate) {
		CertificateUtil certificatUtil = new CertificateUtil("");
		int validityDay = certificatUtil.BJC_CheckCertValidity(usrCert, inDate);
		return validityDay;
	}

	public String getCRLInfo(byte[] crlByte, int infoType) {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.getCRLInfo(crlByte, infoType);
	}

	public boolean isCRLValid(byte[] crlByte, byte[] p7Byte)
			throws CertificateException, CRLException, CryptoException {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.isCRLValid(crlByte, p7Byte);
	}

	public int validateP7Cert(byte[] p7Byte)
			throws CryptoException, CertificateException {
		CertificateUtil certificatUtil = new CertificateUtil("");
		return certificatUtil.validateP7Cert(p7Byte);
	}

	/**
	 * The certificate and signature are Base64-decoded first, and inData becomes bytes in the
	 * platform default charset, so the check succeeds only if the signer used the same bytes.
	 * SHA1_160 is passed as the algorithm.
	 */
	public boolean verifySignedData(String base64EncodeCert, String inData, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil("");
		Base64Util base64Util = new Base64Util("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signValue);
		boolean ret = rsaUtil.BJK_RsaVerifyNoHash(inData.getBytes(), signatureByte, certbuf, BJCA_type.BCA_ALGO_SHA1_160);
		return ret;
	}

	/**
	 * Unlike verifySignedData, the certificate and signature are passed on still Base64 encoded,
	 * together with the file path.
	 */
	public boolean verifySignedFile(String base64EncodeCert, String inFile, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil("");
		boolean ret = rsaUtil.BJK_RsaVerify_File(inFile, signValue, base64EncodeCert, BJCA_type.BCA_ALGO_SHA1_160);
		return ret;
	}

	public String secretSegment(String secert, int m, int n, int k) throws SecretSegmentException {
		return new SecretUtil("").BJ_SecertSegment(secert, m, n, k);
	}

	public String secretRecovery(String seg)
			throws SecretRecoveryException {
		return new SecretUtil("").BJ_SecertRecovery(seg);
	}

	/**
	 * The key is decoded with the JDK MIME decoder, which skips characters outside the Base64
	 * alphabet, whereas encryptFile decodes with Base64Util. The data bytes use the platform
	 * default charset.
	 */
	public String encryptData(String key, String inData)
			throws EncryptDataException, IOException, Base64Exception {
		CryptoUtil cryptoUtil = new CryptoUtil("");

		byte[] sKey = Base64.getMimeDecoder().decode(key);

		String sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());

		return sdata;
	}

	public String decryptData(String key, String inData)
			throws DecryptDataException, Base64Exception, IOException {
		CryptoUtil cryptoUtil = new CryptoUtil("");

		byte[] sKey = Base64.getMimeDecoder().decode(key);

		byte[] sdata = cryptoUtil.decryptData_3des_ecb(sKey, inData);
		// A null result from the 3DES ECB helper is turned into DecryptDataException rather than
		// returned.
		if (sdata == null) {
			throw new DecryptDataException("Exception in symmetric decryption,3des_ecb");
		}
		// The plaintext is rebuilt in the platform default charset, so text from encryptData comes
		// back intact only when both sides share that charset.
		String outData = new String(sdata);
		return outData;
	}

	/**
	 * Fixed to three-key 3DES in ECB mode, the same settings as decryptFile, so files encrypted
	 * here decrypt there with the same key.
	 */
	public boolean encryptFile(String key, String inFile, String outFile)
			throws Base64Exception, EncryptDataException {
		Base64Util base64Util = new Base64Util("");
		FileUtil fileUtil = new FileUtil("");

		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		boolean rv = fileUtil.BJS_SymmEncFile(inFile, outFile, keybuf, BJCA_type.BCA_ALGO_3DES_3KEY, BJCA_type.BCA_MODE_ECB);
		return rv;
	}

	public boolean decryptFile(String key, String inFile, String outFile)
			throws Base64Exception, DecryptDataException {
		Base64Util base64Util = new Base64Util("");
		FileUtil fileUtil = new FileUtil("");

		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		boolean rv = fileUtil.BJS_SymmDecFile(inFile, outFile, keybuf, BJCA_type.BCA_ALGO_3DES_3KEY, BJCA_type.BCA_MODE_ECB);
		return rv;
	}

	public String pubKeyEncrypt(String base64EncodeCert, String inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException {
		Base64Util base64Util = new Base64Util("");
		RsaUtil rsaUtil = new RsaUtil("");

		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);

		String sdata = rsaUtil.BJK_RsaEncrypt(inData.getBytes(), certbuf);
		return sdata;
	}

	public boolean verifySignedDataPkcs7(String pkcs7SignData)
			throws Pkcs7VerifySignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(pkcs7SignData);
		return isSuccess;
	}

	public String getP7SignDataInfo(String pkcs7SignData, int type)
			throws Pkcs7DecodeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		ArrayList infoList = pkcs7Util.BJE_getP7SignDataInfo(pkcs7SignData);
		// Accepts type 1 to 3 and reads list index type-1, so type 2 returns element 1, while 0, 4
		// and above return null. The signature is decoded before this check, so malformed input
		// still throws when type is out of range.
		if ((type < 1) || (type >= 4)) {
			return null;
		}
		return (String) infoList.get(type - 1);
	}

	public String encodeP7EnvelopedData(String base64EncodeCert, String inData)
			throws Pkcs7EncodeEnvelopeException, Base64Exception {
		Pkcs7Util pkcs7Util = new Pkcs7Util("");
		Base64Util base64Util = new Base64Util("");
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// The content is enveloped with three-key 3DES for the recipient certificate decoded
		// above.
		String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inData, certbuf, BJCA_type.BCA_ALGO_3DES_3KEY);
		return p7envdata;
	}

	public boolean verifySignedDataXML(String inData)
			throws XmlVerifySignException {
		XMLSignUtil xs = new XMLSignUtil("");
		boolean ret = xs.BJX_SignedDataXML_Verify(inData, BJCA_type.BCA_ALGO_SHA1_160);
		return ret;
	}

	public String getXMLSignatureInfo(String XMLSignedData, int type)
			throws GetXMLSignInfoException, JDOMException {
		XMLSignUtil xs = new XMLSignUtil("");
		String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
		return ret;
	}

	public String base64Encode(byte[] inData)
			throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		return base64Util.BJS_EncodeBase64(inData);
	}

	public byte[] base64Decode(String inData) throws Base64Exception {
		Base64Util base64Util = new Base64Util("");
		return base64Util.BJS_DecodeBase64(inData);
	}

	public String hash_string(String inData)
			throws HashException, Base64Exception {
		HashUtil hashUtil = new HashUtil("");
		// hash_string and hash_file both pass 0L as the first argument, so they hash with the same
		// setting; this one returns a String and hash_file returns raw bytes.
		return hashUtil.BJS_Hash(0L, inData.getBytes());
	}

	public byte[] hash_file(String filePath)
			throws HashException {
		HashUtil hashUtil = new HashUtil("");
		byte[] fileByte = hashUtil.BJS_HashFile(0L, filePath);
		return fileByte;
	}
}
