/*
 * Wraps one SecurityEngine, which the constructor creates and initialises for a single application
 * name, behind the SecurityEngineDeal API. Utilities such as CryptoUtil, Base64Util, RsaUtil,
 * Pkcs7Util, TsUtil, FileUtil, CertificateUtil and HashUtil are built fresh inside each call from
 * the inherited applicationName. Work that needs the server's own keys or certificates goes
 * through safeEng: private-key decryption, PKCS#1, PKCS#7 and XML signing, envelope decoding,
 * timestamp responses, certificate checks and secret splitting. Work on a caller-supplied key or
 * certificate goes through the per-call utilities. Most methods catch the library exceptions,
 * print the stack trace and return null or false, so callers must test the return value. Besides
 * the engine, the only state that changes is Alg_Enc, which SymmEncrypt_SetAlg sets and the
 * Base64-key decrypt overload reads.
 */
package com.fenvavia.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.security.SecurityEngine;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.TsUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import com.fenvavia.security.exception.SecurityEngineException;
import com.fenvavia.security.exception.VerifyException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.Base64;

/**
 * Every method that dereferences safeEng relies on the constructor having finished, because
 * construction either leaves an initialised engine in place or throws.
 */
public class SecurityEngineDeal_oldJava extends SecurityEngineDeal {

	/**
	 * 安全引擎类
	 */
	private SecurityEngine safeEng = null;
	ArrayList fileList = new ArrayList();
	ArrayList stringList = new ArrayList();
	// 默认对称算法为 AES-256
	private long Alg_Enc = BJCA_type.BCA_ALG0_AES_256;


    /**
     * 安全引擎实例生成
     *
     * @param appName String
     */
    public SecurityEngineDeal_oldJava(String appName) throws FileNotFoundException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException,
            JDOMException, IOException, InitException {

		boolean isSuccess = false;

		// The log line is written before the engine exists, so a failing SecurityEngine
		// constructor still leaves a trace naming the application.
		LoggerUtil.systemlog(appName, "生成 <" + appName + "> 应用的 SecurityEngineDeal 实例！");

		// The engine is created first and initialised second; when initialApp returns false the
		// constructor throws InitException, so no instance with a failed engine is ever handed to
		// a caller.
		this.safeEng = new SecurityEngine(appName);

		isSuccess = this.safeEng.initialApp(appName);
		if (isSuccess == false) {
			throw new InitException("<" + appName + "> 应用初始化失败！");
		} else {

			LoggerUtil
					.systemlog(appName, "<" + appName + "> 应用的实例，初始化完成>！");
		}
	}

    public void initAppValue() {
        // Hands the inherited applicationName, not the constructor argument, to the engine, so
        // that field must already be set when this is called.
        safeEng.setAppValue(this.applicationName);
    }
    public void initP7Cert() {
        // The outcome of reloading the root certificates is only logged, and the method returns
        // nothing, so a caller cannot learn of a failure from this call.
        boolean isSuccess = safeEng.initP7Cert();
        if (isSuccess) {
            LoggerUtil.systemlog(this.applicationName, "再次更新根证书成功！");
        } else {
            LoggerUtil.systemlog(this.applicationName, "再次更新根证书失败！");
        }
    }
    public void verifyCRL() {
    	// Delegates the CRL check to the engine and discards any result it yields.
    	safeEng.verifyCRL();
    }
    public SecurityEngine getSafeEng() throws InitException {
        // The missing engine is reported to both the debug log and the error log before
        // InitException is thrown, so the failure shows up whichever log is enabled.
        if (safeEng == null) {
            LoggerUtil.debuglog(this.applicationName, "初始化未完成！");
            LoggerUtil.errorlog(this.applicationName, "初始化未完成！");
            throw new InitException("初始化未完成！");
        }
        return this.safeEng;
    }

	public String getApplicationName() {
		return this.applicationName;
	}

	public void setDebug(boolean isDebug) throws InitException {
		// Needs applicationName set because LoggerUtil keys its debug flag by application; the
		// flag is passed as the string "true" or "false", not as a boolean.
		if (this.applicationName == null)
			throw new InitException("没有初始化！");
		if (isDebug) {
			LoggerUtil.setDebug(this.applicationName, "true");
		} else
			LoggerUtil.setDebug(this.applicationName, "false");
	}
	public boolean finalizeBjapi(){
		return false;
	}
	public boolean SetContainer(String container){
		return false;
	}
	public  boolean ChangePin (String oldPin,String newPin){
		return false;
	}
	/**
	 * 获取加密证书
	 */
	public String GetServerCertificate() throws Base64Exception {
		// Unlike most methods here, a Base64Exception from the engine reaches the caller rather
		// than becoming null.
		return safeEng.getEncryptCertString();
	}
	public byte[] GetServerCertificateBytes(){
		return safeEng.getEncryptCertBytes();
	}
	
	/**
	 * 获取签名证书
	 */
	public  String GetSignCertificate() throws Base64Exception{
		// Returns the signing certificate string; a Base64Exception from the engine propagates to
		// the caller as in GetServerCertificate.
		String cert = safeEng.getSignCertString();
		return cert;
	}
	public byte[] GetSignCertificateBytes(){
		byte[] cert = safeEng.getSignCertBytes();
		return cert;
	}
	
	/**
	 * 生成随机数
	 */
	public String GetRandom() throws RandomNumberException,Base64Exception{
		return safeEng.getRandomString();
	}
	public String GetRandom(int len) throws RandomNumberException,Base64Exception{
		return safeEng.getRandomString(len);
	}
	
	public byte[]  GetRandomBytes(int len) throws RandomNumberException {
		// Gives the raw random bytes of the requested length with no text conversion, so unlike
		// the GetRandom overloads it cannot fail with Base64Exception.
		byte[] random = safeEng.getRandomByte(len);
		return random;
	}
	
	/**
	 * 获取算法标识符的数字表示形式
	 * 
	 * @param str
	 * 算法标识符的字符串表示形式
	 * 
	 * @return 算法标识符的数字表示形式
	 * 
	 */
	private long getNumFromString(String str)
			throws AlgorithmNotFoundException {

		if ("RSA-SHA1".equals(str)) {
			return BJCA_type.BCA_ALGO_SHA1_160;
		}
		if ("RSA-MD5".equals(str)) {
			return BJCA_type.BCA_ALGO_MD5;
		}
		if ("RSA-MD2".equals(str)) {
			return BJCA_type.BCA_ALGO_MD2;
		}
		if ("DES".equals(str)) {
			return BJCA_type.BCA_ALGO_DES;
		}
		if ("T-DES2KEY".equals(str)) {
			return BJCA_type.BCA_ALGO_3DES_2KEY;
		}
		if ("T-DES".equals(str)) {
			return BJCA_type.BCA_ALGO_3DES_3KEY;
		}
		if ("SSF33".equals(str)) {
			return BJCA_type.BCA_ALGO_SSF33;
		}
		if ("AES-128".equals(str)) {
			return BJCA_type.BCA_ALG0_AES_128;
		}
		if ("AES-192".equals(str)) {
			return BJCA_type.BCA_ALG0_AES_192;
		}
		if ("AES-256".equals(str)) {
			return BJCA_type.BCA_ALG0_AES_256;
		}

		throw new AlgorithmNotFoundException("此算法无效！");

	}
	
	 public boolean SymmEncrypt_SetAlg(String Alg)
	  {
	    try
	    {
	      // Names are matched with equalsIgnoreCase, so "aes-128" and "AES-128" select the same
	      // constant; a null Alg throws NullPointerException, which the catch below does not
	      // handle.
	      if (Alg.equalsIgnoreCase("AES-256"))
	        Alg_Enc = BJCA_type.BCA_ALG0_AES_256;
	      else if (Alg.equalsIgnoreCase("AES-128"))
	        Alg_Enc = BJCA_type.BCA_ALG0_AES_128;
	      else if (Alg.equalsIgnoreCase("AES-192"))
	        Alg_Enc = BJCA_type.BCA_ALG0_AES_192;
	      else if (Alg.equalsIgnoreCase("T-DES"))
	        Alg_Enc = BJCA_type.BCA_ALGO_3DES_3KEY;
	      else if (Alg.equalsIgnoreCase("T-DES2KEY"))
	        Alg_Enc = BJCA_type.BCA_ALGO_3DES_2KEY;
	      else if (Alg.equalsIgnoreCase("DES"))
	        Alg_Enc = BJCA_type.BCA_ALGO_DES;
	      else
	        throw new SecurityEngineException(-7L);

	      // Returning true means Alg_Enc changed; it is read only by SymmEncrypt_Decrypt(String,
	      // String), so the other symmetric methods ignore this setting.
	      return true;
	    }
	    catch (SecurityEngineException see)
	    {
	      System.err.println("出现错误：" + see.getExcptionDetail());
	      see.printStackTrace();
	    }return false; }

	/**
	 * 3DES-CBC对称加密接口
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param key
	 *            加密密钥
	 * 
	 * @return Base64编码的密文
	 */

	public String SymmEncrypt_Encrypt(String toBeEncryptedBlob, byte[] key) {
		String sdata = null;
		// The IV is built as i + 2 for i = 0..7, giving the bytes 2, 3, 4, 5, 6, 7, 8, 9; all six
		// string-based symmetric methods in this class rebuild this same eight-byte sequence.
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
			Base64Util base64Util = new Base64Util(this.applicationName);
			byte[] sdata2 = null;

			try {
				 // Encrypts with three-key 3DES in CBC mode using the fixed IV; a Base64Exception
				 // here returns null before any encoding is attempted.
				 sdata2 = cryptoUtil.encryptData_3des_cbc(
						BJCA_type.BCA_ALGO_3DES_3KEY, key, iv, toBeEncryptedBlob);
			} catch (Base64Exception e) {
				e.printStackTrace();
				return null;
			}
			try {
				// Turns the raw ciphertext bytes into Base64 text; if encoding fails sdata stays
				// null, so a null result can come from either step.
				sdata = base64Util.BJS_EncodeBase64(sdata2);
			} catch (Base64Exception e) {
				e.printStackTrace();
			}
			
		return sdata;
	}
	
	
	/**
	 * 对称加密文件的接口
	 * 
	 * @param srcfile
	 *            待加密文件全路径
	 * @param destfile
	 *            加密后密文全路径
	 * @param key
	 *            加密密钥（此数据必须为Base64编码后的字符串）
	 * @param encawith
	 *            加密算法
	 * 
	 * **/
	public boolean SymmEncrypt_File(String srcfile, String destfile, String key, long encawith) {

		Base64Util base64Util = new Base64Util(this.applicationName);
		FileUtil fileUtil = new FileUtil(this.applicationName);
		try {
			// 此处对key值Base64解码
			byte[] keybuf = base64Util.BJS_DecodeBase64(key);
			// The mode is always CBC, while the algorithm is whatever BJCA_type constant the
			// caller passes in encawith.
			boolean rv = fileUtil.BJS_SymmEncFile(srcfile, destfile, keybuf,
					encawith, BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (Base64Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public boolean SymmEncrypt_File(String srcfile, String destfile, byte[] key, long encawith) {

		FileUtil fileUtil = new FileUtil(this.applicationName);

		// The key bytes go to FileUtil exactly as given, with no decoding, and its boolean result
		// is returned unchanged.
		boolean rv = fileUtil.BJS_SymmEncFile(srcfile, destfile, key, encawith,
				BJCA_type.BCA_MODE_CBC);

		return rv;

	}

	/**
	 * 对称解密文件的接口
	 * 
	 * @param srcfile
	 *            待解密文件全路径
	 * @param destfile
	 *            解密后明文全路径
	 * @param key
	 *            解密密钥（此数据为进行Base64编码后的字符串）
	 * @param Decwith
	 *            解密算法
	 * 
	 */
	public boolean SymmDecrypt_File(String srcfile, String destfile, String key, long Decwith) {
		Base64Util base64Util = new Base64Util(this.applicationName);
		FileUtil fileUtil = new FileUtil(this.applicationName);
		try {
			// 此处对key值Base64解码
			byte[] keybuf = base64Util.BJS_DecodeBase64(key);
			boolean rv = fileUtil.BJS_SymmDecFile(srcfile, destfile, keybuf,
					Decwith, BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (DecryptDataException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean SymmDecrypt_File(String srcfile, String destfile,
			byte[] key, long Decwith) {

		FileUtil fileUtil = new FileUtil(this.applicationName);

		try {
			// The raw key and the caller's algorithm go straight to FileUtil in CBC mode; only
			// DecryptDataException is turned into false here.
			boolean rv = fileUtil.BJS_SymmDecFile(srcfile, destfile, key,
					Decwith, BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (DecryptDataException e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * 对称加密接口
	 * 
	 * @param ALGID
	 *            加密算法ID
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param key
	 *            加密密钥
	 * @return 加密完成的密文
	 */

	public String SymmEncrypt_Encrypt(long ALGID, String toBeEncryptedBlob,
			byte[] key) {

		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
		try {
			// The plaintext is turned into bytes with the platform default charset, and the string
			// result of encryptData_des_ecb is returned as is, without the separate Base64 step
			// used by the byte[]-key overload.
			String sdata = cryptoUtil.encryptData_des_ecb(BJCA_type.BCA_ALGO_3DES_3KEY, BJCA_type.BCA_MODE_CBC, key, iv, toBeEncryptedBlob.getBytes());
			return sdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (EncryptDataException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String SymmEncrypt_Encrypt(String toBeEncryptedBlob, String key) {
		String sdata = null;
		byte[] sKey = null;
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		try {
			// The MIME decoder ignores characters outside the Base64 alphabet such as line breaks,
			// so a key wrapped over several lines still decodes.
			sKey = Base64.getMimeDecoder().decode(key);
			CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);

			sdata = cryptoUtil.encryptData_des_ecb(BJCA_type.BCA_ALGO_3DES_3KEY,
					BJCA_type.BCA_MODE_CBC, sKey, iv, toBeEncryptedBlob
							.getBytes());

		} catch (Exception e) {

			try {
				// Any failure, from key decoding or from encryption, is turned into
				// SecurityEngineException(-201L), which is thrown and caught at once just to print
				// its detail; sdata is then still null.
				throw new SecurityEngineException(-201L);
			} catch (SecurityEngineException see) {

				System.err.println("出现错误：" + see.getExcptionDetail());
				see.printStackTrace();
			}
		}

		return sdata;

	}

	/**
	 * 对称解密接口
	 * 
	 * @param beEncryptedBlob
	 *            密文
	 * @param key
	 *            加密密钥
	 * @return 明文
	 */


	public byte[] SymmEncrypt_Decrypt(String beEncryptedBlob, byte[] key) {

		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
		try {
			// Decrypts the Base64 ciphertext with two-key 3DES in CBC mode and the fixed IV; every
			// exception is printed and yields null.
			byte[] sdata = cryptoUtil.decryptData_3des_cbc(
					BJCA_type.BCA_ALGO_3DES_2KEY, key, iv, beEncryptedBlob);

			return sdata;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	public byte[] SymmEncrypt_Decrypt(long ALGID, String beEncryptedBlob,
			byte[] key) {
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
		try {

			// Uses the caller's ALGID, CBC mode and the fixed IV; DecryptDataException and
			// Base64Exception both give null.
			byte[] sdata = cryptoUtil.decryptData_des_ecb(ALGID,
					BJCA_type.BCA_MODE_CBC, key, iv, beEncryptedBlob);
			return sdata;
		} catch (DecryptDataException e) {
			e.printStackTrace();
		} catch (Base64Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public byte[] SymmEncrypt_Decrypt(String beEncryptedBlob, String key) {

		byte[] sKey = null;
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++)
			iv[i] = (byte) (i + 2);

		CryptoUtil cryptoUtil = new CryptoUtil(this.applicationName);
		try {

			// The key is MIME-decoded as in the encrypt overload, and any failure is reported
			// through the same -201 error before null is returned.
			sKey = Base64.getMimeDecoder().decode(key);
			// The algorithm is Alg_Enc, so the result depends on the last successful
			// SymmEncrypt_SetAlg call: after SetAlg("T-DES") this decrypts with three-key 3DES,
			// and with no call at all it uses AES-256.
			byte[] sdata = cryptoUtil.decryptData_des_ecb(
					Alg_Enc, BJCA_type.BCA_MODE_CBC, sKey,
					iv, beEncryptedBlob);

			return sdata;
		} catch (Exception e) {

			try {
				throw new SecurityEngineException(-201L);
			} catch (SecurityEngineException see) {

				System.err.println("出现错误：" + see.getExcptionDetail());
				see.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * RSA公钥加密接口
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param cert
	 *            证书
	 */
	public String EncryptedData_Encrypt(String toBeEncryptedBlob, String cert){

		Base64Util base64Util = new Base64Util(this.applicationName);
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);
		try {
			// The certificate text is Base64-decoded to bytes first, and the plaintext is passed
			// in the platform default charset; any of the three caught exceptions gives null.
			byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
			String sdata = rsaUtil.BJK_RsaEncrypt(toBeEncryptedBlob.getBytes(), certbuf);
			return sdata;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
		} catch (RsaEncryptException e) {
			e.printStackTrace();
		} catch (Base64Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String EncryptedData_Encrypt(String toBeEncryptedBlob, byte[] cert) {
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);
		try {
			// The certificate bytes are used as given, without decoding; otherwise this matches
			// the String-certificate overload.
			String sdata = rsaUtil.BJK_RsaEncrypt(toBeEncryptedBlob.getBytes(), cert);
			return sdata;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
		} catch (RsaEncryptException e) {
			e.printStackTrace();
		} catch (Base64Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 私钥解密接口
	 * 
	 * @param encryptedBlob
	 *            密文
	 */
	public String EncryptedData_Decrypt(String encryptedBlob) {

		String sdata;
		try {
			// Decrypts with the engine's own private key, so only data encrypted to this server's
			// encryption certificate can be recovered.
			sdata = this.safeEng.priKeyDecrypt(encryptedBlob);
			return sdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (RsaDecryptException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * PKCS7加密接口
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param cert
	 *            证书
	 */
	public String EnvelopedData_Encrypt(String toBeEncryptedBlob, String cert){
		Base64Util base64Util = new Base64Util(this.applicationName);
		Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
		try {
			byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
			// Builds the envelope with the BCA_ALGO_DES symmetric algorithm; any exception,
			// including a bad certificate string, returns null without a stack trace.
			String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(toBeEncryptedBlob, certbuf,
					BJCA_type.BCA_ALGO_DES);
			return p7envdata;
		} catch (Exception e) {
			return null;
		}
	}
	
	public String EnvelopedData_Encrypt(String toBeEncryptedBlob,byte[] cert) {
		Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
		String p7envdata;
		try {
			// Same DES envelope as the String-certificate overload, but the certificate bytes are
			// used directly and failures are printed.
			p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(toBeEncryptedBlob, cert,BJCA_type.BCA_ALGO_DES);
			return p7envdata;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * PKCS7解密接口
	 * 
	 * @param beEncryptedBlob
	 *            数字信封密文
	 */
	public String EnvelopedData_Decrypt(String beEncryptedBlob) {

		String p7envdata;
		try {
			// The engine opens the envelope with its own key; any exception is printed and gives
			// null.
			p7envdata = this.safeEng.decodeP7EnvelopedData(beEncryptedBlob);
			return p7envdata;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 扩展PKCS7加密接口（未实现，返回null）
	 * 
	 * @param toBeEncryptedBlob
	 *            待加密数据
	 * @param cert
	 *            证书
	 */
	public String EnvelopedDataEx_Encrypt(String toBeEncryptedBlob, String cert){
		
		return null;
	}

	public String EnvelopedDataEx_Encrypt(String toBeEncryptedBlob, byte[] cert){
		return null;
	}

	/**
	 * 扩展PKCS7解密接口（未实现，返回null）
	 * 
	 * @param beEncryptedBlob
	 *            数字信封密文
	 */
	public String EnvelopedDataEx_Decrypt(String beEncryptedBlob) {
		return null;
	}

	/**
	 * PKCS#7签名
	 * 
	 * @param Content
	 *            待签名数据
	 */
	public String SignedDataByP7_Sign(String Content) {

		String p7signdata = null;
		try {
			// Signs with the engine's signing key and the BCA_ALGO_SHA1_160 digest constant,
			// giving a PKCS#7 result as a string.
			p7signdata = this.safeEng.signDataPkcs7Base64(Content,
					BJCA_type.BCA_ALGO_SHA1_160);
			return p7signdata;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * PKCS7验签，返回签名证书
	 * 
	 * @param content
	 *            源文数据，与签名时一样为Base64编码；给出时须与签名包中的原文一致
	 * @param signature
	 *            p7签名数据
	 */
	public String SignedDataByP7_Verify(String content, String signature)
			throws SecurityEngineException, VerifyException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(this.applicationName);
		try {
			String signcert = null;
			// BJE_Pkcs7Verify_reCert gives the signer certificate when the signature checks out,
			// otherwise null.
			signcert = pkcs7Util.BJE_Pkcs7Verify_reCert(signature);
			// The content check runs only when both signcert and content are non-null: content is
			// Base64-decoded and compared byte for byte with the first signed-info entry in
			// default-charset bytes. For example "aGVsbG8=" decodes to "hello" and matches only if
			// that entry is "hello"; a null content skips the check and returns the certificate.
			if (signcert != null && content != null && !Arrays.equals(new Base64Util(this.applicationName).BJS_DecodeBase64(content),
					((String) pkcs7Util.BJE_getP7SignDataInfo(signature).get(0)).getBytes())) {
				return null;
			}
			return signcert;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * PKCS#1签名
	 * 
	 * @param Content
	 *            待签名数据
	 */
	public String SignedData_Sign(String Content)  {
		try {
			// PKCS#1 signature over Content with the SHA1 constant; Base64, hash and RSA failures
			// all give null.
			String signdata = this.safeEng.signDataPkcs1(Content,
					BJCA_type.BCA_ALGO_SHA1_160);
			return signdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (HashException e) {
			e.printStackTrace();
		} catch (RsaSignException e) {
			e.printStackTrace();
		};
		return null;
	}

	/**
	 * PKCS#1文件签名
	 * 
	 * @param filename
	 *            待签名文件名
	 */
	public String SignedFile_Sign(String filename)  {
			String signdata = null;
			try {
				// signdata stays null if signing the file fails, so null is the failure signal.
				signdata = this.safeEng.signFile(filename,
						BJCA_type.BCA_ALGO_SHA1_160);
			} catch (HashException e) {
				e.printStackTrace();
			} catch (RsaSignException e) {
				e.printStackTrace();
			} catch (Base64Exception e) {
				e.printStackTrace();
			}
		return signdata;
	}

	/**
	 * PKCS#1验签
	 * 
	 * @param Content
	 *            签名内容
	 * @param signature
	 *            签名值
	 * @param cert
	 *            签名证书
	 * @return
	 */
	public boolean SignedData_Verify(String Content, String signature,
			String cert) throws SecurityEngineException, VerifyException {

		boolean ret = false;
		try {
			// The engine checks the signature against the supplied certificate string; each caught
			// exception becomes false, the same value as a signature that does not verify.
			ret = this.safeEng.verifySignedDataPkcs1(Content, signature, cert,
					
					BJCA_type.BCA_ALGO_SHA1_160);
		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		} catch (HashException e) {
			e.printStackTrace();
			return false;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return false;
		} catch (RsaVerifySignException e) {
			e.printStackTrace();
			return false;
		}

		return ret;
	}

	/**
	 * PKCS#1验签
	 * 
	 * @param Content
	 *            签名内容
	 * @param signature
	 *            签名值
	 * @param cert
	 *            签名证书
	 * @return
	 */
	public boolean SignedData_Verify(String Content, String signature,
			byte[] cert) throws SecurityEngineException, VerifyException {
		boolean ret = false;
		RsaUtil rsaUtil = new RsaUtil(this.applicationName);
		Base64Util base64U = new Base64Util(this.applicationName);
		try {

			// The signature is Base64-decoded, while Content is passed in default-charset bytes
			// and the certificate bytes are used as given; a null Content throws
			// NullPointerException, which is not caught.
			byte[] signatureByte = base64U.BJS_DecodeBase64(signature);
			ret = rsaUtil.BJK_RsaVerifyNoHash(Content.getBytes(), signatureByte, cert,
					
					BJCA_type.BCA_ALGO_SHA1_160);

		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return false;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		} catch (RsaVerifySignException e) {
			e.printStackTrace();
			return false;
		}

		return ret;
	}

	/**
	 * PKCS#1验签
	 * 
	 * @param Content
	 *            签名内容
	 * @param Length
	 *            签名内容长度
	 * @param signature
	 *            签名值
	 * @param cert
	 *            签名证书
	 * @return
	 */
	public boolean SignedData_Verify(byte[] Content, int Length,
			String signature, String cert) throws SecurityEngineException,
			VerifyException {

		boolean ret = false;
		// Only the first Length bytes are checked: with a 10-byte Content and Length 4, conbuf
		// holds bytes 0..3. A negative Length throws NegativeArraySizeException and a Length above
		// Content.length makes arraycopy throw; neither is caught.
		byte[] conbuf = new byte[Length];
		System.arraycopy(Content, 0, conbuf, 0, Length);

		Base64Util base64Util = new Base64Util(this.applicationName);
		try {

			// Both the certificate and the signature arrive as Base64 text and are decoded before
			// verification.
			byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
			byte[] signatureByte = base64Util.BJS_DecodeBase64(signature); //对签名值进行Base64解码
			RsaUtil rsaUtil = new RsaUtil(this.applicationName);
			ret = rsaUtil.BJK_RsaVerifyNoHash(conbuf, signatureByte, certbuf,
					
					BJCA_type.BCA_ALGO_SHA1_160);

		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return false;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		} catch (RsaVerifySignException e) {
			e.printStackTrace();
			return false;
		}

		return ret;
	}

	/**
	 * 文件PKCS#1验签
	 * 
	 * @param filepath
	 *            待验签文件路径
	 * @param signature
	 *            签名值
	 * @param cert
	 *            签名证书
	 * @return
	 */
	public boolean SignedFile_Verify(String filepath, String signature,
			String cert) throws SecurityEngineException, VerifyException {
		boolean ret = false;
		try {

			RsaUtil rsaUtil = new RsaUtil(this.applicationName);
			// The file path, signature and certificate go to RsaUtil as given with the SHA1
			// constant; any caught exception gives false.
			ret = rsaUtil.BJK_RsaVerify_File(filepath, signature, cert,
					
					BJCA_type.BCA_ALGO_SHA1_160);

		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		} catch (HashException e) {
			e.printStackTrace();
			return false;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return false;
		} catch (RsaVerifySignException e) {
			e.printStackTrace();
			return false;
		}
		return ret;

	}

	/**
	 * 证书有效性验证接口
	 * 
	 * @param cert
	 *            证书
	 */
	public boolean Certificate_IsValid(String cert)
			throws SecurityEngineException, VerifyException {
		boolean isValidate = false;
		int result;
		try {
			// validateCert returns an integer status; only 1 makes the result true.
			result = this.safeEng.validateCert(cert);

			if (result == 1) {
				isValidate = true;

			} else if (result == 0) {

				// Each VerifyException thrown for 0, -1, -2 or -3 is caught by the generic catch
				// below, so callers get false and the message appears only in the printed stack
				// trace; any other non-1 status also gives false.
				throw new VerifyException("程序出错");

			} else if (result == -1) {

				throw new VerifyException("证书不被信任");

			} else if (result == -2) {

				throw new VerifyException("证书已过期！");

			} else if (result == -3) {

				throw new VerifyException("证书已被吊销！");

			}
			return isValidate;
		} catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	/**
	 * 验证证书有效期接口，检验证书的起始时间和终止时间
	 * 
	 * @param usrCert
	 *            证书
	 * @param sDate
	 *            待检验的时间
	 */
	public int Certificate_CheckValidaty(String usrCert, String sDate) {
		Base64Util base64Util = new Base64Util(this.applicationName);
		CertificateUtil certUtil = new CertificateUtil(this.applicationName);
		try {
			byte[] certbuf = base64Util.BJS_DecodeBase64(usrCert);
			// Decodes the Base64 certificate and returns the library's integer for the given date;
			// any exception gives 0, the same as a library result of 0.
			int iday = certUtil.BJC_CheckCertValidity(certbuf, sDate);
			return iday;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据证书颁发机构ID获取UniqueIDOID
	 * 
	 */
	public String Certificate_GetUniqIdOidByCAId(String caId) {

		
			// No try block here, so whatever the engine throws reaches the caller.
			String uniqIdOid = this.safeEng.BJC_GetUniqIdOidByCAId(caId);
			return uniqIdOid;
		

	}

	/**
	 * 获取证书详细信息的接口
	 * 
	 * @param cert
	 *            证书
	 * @param infoType
	 *            证书信息类型
	 * @return
	 */
	public String Certificate_GetInfo(String cert, long infoType) {

		String info;
		try {
			// infoType is narrowed to int, so values outside the int range wrap: (int) 4294967297L
			// is 1.
			info = this.safeEng.getCertInfo(cert, (int) infoType);
			return info;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (GetCertInfoException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取证书扩展信息的接口
	 * 
	 * @param cert
	 *            证书
	 * @param infoType
	 *            证书扩展信息的OID
	 * @return
	 */
	public String Certificate_GetExtInfo(String cert, String infoType) {
		String info = null;
		
		try {
			// For this one OID the lookup first asks for OID 1.2.86.11.7.1.8; a null infoType
			// takes the plain branch.
			if (infoType != null && infoType.equals("2.16.840.1.113732.2")) {
				// 部门信息
				String deptinfo = this.safeEng.getCertInfoByOid(cert, "1.2.86.11.7.1.8");
				// A null or empty answer falls back to looking up the requested OID itself.
				if (deptinfo != null && !deptinfo.equals("")) {
					info = deptinfo;
				} else {
					info = this.safeEng.getCertInfoByOid(cert, infoType);
				}
			} else {
				info = this.safeEng.getCertInfoByOid(cert, infoType);
			}
			return info;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (GetCertInfoException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64编码接口
	 * 
	 * @param bData
	 *            待编码数据
	 * @return
	 */
	public String EncodedData_EncodeBase64(byte[] bData) {

		Base64Util base64Util = new Base64Util(this.applicationName);

		try {
			// Returns Base64 text for bData, or null if encoding throws.
			String sdata = base64Util.BJS_EncodeBase64(bData);
			return sdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64解码接口
	 * 
	 * @param sData
	 *            待解码数据
	 * @return
	 */
	public byte[] EncodedData_DecodeBase64(String sData) {

		 Base64Util base64Util = new Base64Util(this.applicationName);

		    try
		    {
		      // Returns the decoded bytes, or null when sData is not valid Base64.
		      byte[] bdata = base64Util.BJS_DecodeBase64(sData);
		      return bdata;
		    } catch (Base64Exception e) {
		      e.printStackTrace();
		    }
		    return null;
	}

	/**
	 * 摘要算法
	 * 
	 * @param ALGID
	 *            摘要算法
	 * @param bData
	 *            用于摘要的数据
	 * @return
	 */
	public String HashData(long ALGID, byte[] bData){
		HashUtil hashUtil = new HashUtil(this.applicationName);
		String sdata = null;

		try {
			// The digest algorithm comes from the caller's ALGID, and the digest is returned as a
			// string; hash and encoding failures both give null.
			sdata = hashUtil.BJS_Hash(ALGID, bData);
			return sdata;
		} catch (HashException e) {

			e.printStackTrace();
		} catch (Base64Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建RFC3161时间戳请求
	 * 
	 * @param bData
	 *            待加盖时间戳的数据
	 * @param ALGID
	 *            算法标识
	 * @return TS请求包
	 */
	public String TimeStamp_Request(byte[] bData, long ALGID){

		TsUtil tsUtil = new TsUtil(this.applicationName);
		String sdata;

		try {
			// Passes bData.length, so the whole array goes into the request; a null bData throws
			// NullPointerException, which is not caught.
			sdata = tsUtil.BJT_TSRequest(bData, bData.length, ALGID);
			return sdata;
		} catch (TsException e) {
			e.printStackTrace();
		} catch (Base64Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建RFC3161时间戳
	 * 
	 * @param Content
	 *            时间戳请求数据
	 * @return
	 */
	public String TimeStamp_Response(String Content) {

		String p7tsdata;
		try {
			// The engine builds and signs the timestamp response from the request text; failures
			// give null.
			p7tsdata = this.safeEng.createTimeStampResponse(Content);
			return p7tsdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (TsException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 
	 * @param timereponse
	 *            时间戳数据或时间戳请求数据
	 * @param type
	 *            信息类型
	 * @return
	 */
	public String TimeStamp_GetInfo(String timereponse, int type) {

		String info;
		try {
			// The type selects which field to extract; all four caught exception types give null.
			info = this.safeEng.getTimeStampInfo(timereponse, type);
			return info;
		} catch (Base64Exception e) {
			e.printStackTrace();
		} catch (TsException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Pkcs7DecodeException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 验证数字签名时间戳
	 * 
	 * @param content
	 *            源文数据
	 * @param tsResponseData
	 *            响应包数据
	 */
	public String TimeStamp_Verify(String content, String tsResponseData)
			throws SecurityEngineException, VerifyException {
		TsUtil tsUtil = new TsUtil(this.applicationName);

		try {
			// Gives the timestamp signer's certificate when the response matches content under the
			// SHA1 constant, or null on any caught failure.
			String signcert = tsUtil.BJT_TSVerify_cert(content,
					tsResponseData, BJCA_type.BCA_ALGO_SHA1_160);

			return signcert;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (TsException e) {
			e.printStackTrace();
			return null;
		} catch (HashException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * XML签名方法
	 * 
	 * @param xmlsrc
	 *            带签名的XML格式数据
	 * @return
	 */
	public String SignedDataXML_Sign(String xmlsrc) {
		
			String ret;
			try {
				// Signs the XML text with the engine's key and the SHA1 constant; an
				// XmlSignException gives null.
				ret = this.safeEng.signDataXML(xmlsrc, BJCA_type.BCA_ALGO_SHA1_160);
				return ret;
			} catch (XmlSignException e) {
				e.printStackTrace();
			}
		return null;
	}

	/**
	 * XML验签方法
	 * 
	 * @param xmlsign
	 *            带签名的XML格式数据
	 * @return
	 */
	public boolean SignedDataXML_Verify(String xmlsign) {

		boolean ret = false;

		try {
			// Returns false both when verification fails and when XmlVerifySignException is
			// thrown, so the two cases look the same to callers.
			ret = this.safeEng.verifySignedDataXML(xmlsign, BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
		} catch (XmlVerifySignException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 对已有签名进行签名信息的获取
	 * 
	 * @param xmlsign
	 *            带签名的XML格式数据
	 * @param type
	 *            证书索引或者是类型
	 * @return
	 */
	public String getXMLSignatureInfo(String xmlsign, int type) {

		String ret;
		try {
			// type is narrowed to short, so values wrap: 65537 becomes 1.
			ret = this.safeEng.getXMLSignatureInfo(xmlsign, (short) type);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 秘密分割
	 * 
	 * 
	 * @param Secert
	 *            待分割的秘密值
	 * @param n
	 *            秘密分片的数量
	 * @param d
	 *            恢复秘密所需的分片数
	 * @param MustNum
	 *            设定的不可少的分片数
	 * @return 分割后的结果
	 */
	public String SecertSegment(String Secert, int n, int d, int MustNum) {

		String secret;
		try {
			// n, d and MustNum go to the engine unchecked; a SecretSegmentException gives null.
			secret = this.safeEng.secretSegment(Secert, n, d, MustNum);
			return secret;
		} catch (SecretSegmentException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 秘密恢复
	 * 
	 * @param sIndata
	 *            秘密分片数据
	 * @return
	 */

	public String SecertRecovery(String sIndata) {

		String secret;
		try {
			// Rebuilds the secret from the share data in one string; a SecretRecoveryException
			// gives null.
			secret = this.safeEng.secretRecovery(sIndata);
			return secret;
		} catch (SecretRecoveryException e) {
			e.printStackTrace();
		}
		return null;
	}



	public String GetPlainInPut(String serverRand, String inputString) {

		return null;
	}

	public String GetPlainInPut2(String PassEncstr, String rand) {

		return null;
	}
}
