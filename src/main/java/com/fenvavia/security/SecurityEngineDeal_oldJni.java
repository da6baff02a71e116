/*
 * Wraps a native cryptographic engine for one application, giving it certificate lookup, random
 * numbers, symmetric and RSA encryption, PKCS#7 envelopes and signatures, timestamps, XML
 * signatures, password-input recovery and secret splitting. The constructor builds the
 * SecurityEngine, keeps the engine handle returned by initialApp and logs in, so every other
 * method relies on a fully built object. Operations that use the application's own key or
 * certificate go straight to safeEng; the rest create a short-lived util object named by the
 * inherited applicationName and pass it apiEngine. Most methods catch the library's checked
 * exceptions, print the stack trace and return null, false or 0 instead of throwing. The only
 * mutable state is Alg_Enc, which SymmEncrypt_SetAlg writes and the String-key symmetric overloads
 * read.
 */
package com.fenvavia.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import evtetro.BjcaApiEngine;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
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
import cn.org.bjca.jni.security.SecurityEngine;
import cn.org.bjca.jni.utils.CryptoUtil;
import cn.org.bjca.jni.utils.FileUtil;
import cn.org.bjca.jni.utils.HashUtil;
import cn.org.bjca.jni.utils.Pkcs7Util;
import cn.org.bjca.jni.utils.RsaUtil;
import cn.org.bjca.jni.utils.TsUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.valuebean.BJCA_type;

import com.fenvavia.security.exception.SecurityEngineException;
import com.fenvavia.security.exception.VerifyException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import java.util.Base64;

/**
定义SecurityEngineDealInterface接口的一个实现
 * 功能为安全引擎对本地动态库的对外接口
 */


public class SecurityEngineDeal_oldJni extends SecurityEngineDeal {
	/**
	 * Engine for this application; assigned once in the constructor and used directly for any
	 * operation tied to the application's own key or certificates.
	 */
	private SecurityEngine safeEng = null;
	/**
	 * Native handle returned by initialApp; it is passed as the first argument to every
	 * CryptoUtil, FileUtil, RsaUtil, Pkcs7Util, HashUtil and TsUtil call.
	 */
	private BjcaApiEngine apiEngine;

	ArrayList fileList = new ArrayList();
	ArrayList stringList = new ArrayList();
	private static Hashtable listApp = new Hashtable();
	/**
	 * Symmetric algorithm for the String-key SymmEncrypt_Encrypt and SymmEncrypt_Decrypt overloads
	 * only; it starts as AES-256, and SymmEncrypt_SetAlg changes it for every later call on this
	 * instance.
	 */
	private long Alg_Enc = BJCA_type.BCA_ALG0_AES_256;
	/**
	 * Function		 :安全引擎基础方法访问类的实例化, 并进行初始化动作
	 * @param appName : 应用名称
	 *
	 * @throws InitException
	 */
	public SecurityEngineDeal_oldJni(String appName) throws FileNotFoundException,JDOMException,IOException,InitException{

		// The order is create, initialise, then log in; if initialApp throws, loginApp never runs
		// and no object is returned, so a constructed instance always has both safeEng and
		// apiEngine set.
		safeEng = new SecurityEngine(appName);

		apiEngine = safeEng.initialApp(appName);

		safeEng.loginApp();

	}

	/**
	 * 	 Function		: 取安全引擎实例
	 * @throws InitException 未完成初始化
	 */
	public SecurityEngine getSafeEng() throws InitException{
		// The constructor assigns safeEng before it returns, so on an instance built by this class
		// the check passes and the engine is returned.
		if (this.safeEng == null){
			throw new InitException("初始化未完成！");
		}else{
			return this.safeEng;
		}
	}

	public String getApplicationName()
	{
		// applicationName is inherited and is not assigned anywhere in this class; every util
		// object below is constructed with this value.
		return this.applicationName;
	}

	public void setDebug(boolean isDebug) throws InitException
	{
		// With no application name, the failure goes to both the error and debug logs before
		// InitException is thrown; otherwise the flag is passed to LoggerUtil as the text "true"
		// or "false".
		if (this.applicationName == null) {
		  LoggerUtil.errorlog(this.applicationName, "没有初始化！");
		  LoggerUtil.debuglog(this.applicationName, "没有初始化！");
		  throw new InitException("没有初始化！");
		}
		if (isDebug)
			LoggerUtil.setDebug(this.applicationName, "true");
		else {
		  LoggerUtil.setDebug(this.applicationName, "false");
		}
	}

	/**
	 * 	 Function		: 设置应用程序的名称
	 *
	 */
	public void initAppValue(){

		// Passes the inherited application name into the engine.
		this.safeEng.setAppValue(this.applicationName);
	}

	/**
	 * 	 Function		: 再次更新根证书文件初始化
	 *
	 */
	public void initP7Cert(){

		// The outcome is only logged; the method returns nothing, so a caller cannot tell whether
		// the root certificates were reloaded.
		boolean isSuccess = this.safeEng.initP7Cert();
		if (isSuccess)
		{
			LoggerUtil.systemlog(this.applicationName, "再次更新根证书成功！");
		}
		else
		{
			LoggerUtil.systemlog(this.applicationName, "再次更新根证书失败！");
		}

	}

	/**
	 * 	 Function		: 验证CRL
	 *
	 */
	public void verifyCRL(){

		// Any result from verifyCRL is discarded here.
		this.safeEng.verifyCRL();

	}


	/**
	 * 	 Function		: 此实现不支持，始终返回false
	 *
	 */
	public boolean finalizeBjapi(){
		return false;
	}

    /**
     * 	 Function		: 此实现不支持设置容器名
     * @param container : 容器名称
     * @return  boolean : 始终返回false
     */

	public boolean SetContainer(String container)
    {
         return false;
    }

    /**
     * 	 Function		: 此实现不支持更改容器口令
     * @param oldPin : 原容器签名口令
     * @param newPin : 新容器签名口令
     * @return boolean : 始终返回false
     */
    public boolean ChangePin(String oldPin,String newPin)
    {
    	return false;
    }

    /**
     * 	 Function		: 取服务器加密证书
     * @return
     * @throws Base64Exception
     */

    public String GetServerCertificate()
            throws Base64Exception{
		// Delegates to the engine; the byte variant below returns the same certificate without
		// string encoding.
		return this.safeEng.getEncryptCertString();
    }

    public byte[] GetServerCertificateBytes(){
		return this.safeEng.getEncryptCertBytes();
    }
    /**
     * 	 Function		: 取签名证书
     * @return String
     * @throws Base64Exception
     */
    public String GetSignCertificate()
            throws Base64Exception
            {
    	String cert = this.safeEng.getSignCertString();
    	return cert;
    }

    public byte[] GetSignCertificateBytes(){
    	byte[] cert = this.safeEng.getSignCertBytes();

    	return cert;
	}
    /**
     * 	 Function		:产生随机数
     * @return String
     * @throws Base64Exception
     */
    public String GetRandom()
    		throws RandomNumberException,Base64Exception{
		return this.safeEng.getRandomString();
    }

    /**
     * 	 Function		:产生指定长度的随机数
     * @param  len
     * @return String
     * @throws Base64Exception
     */
     public String GetRandom(int len)
             throws RandomNumberException,Base64Exception{
    	return this.safeEng.getRandomString(len);
     }
     
     public byte[] GetRandomBytes(int len) throws RandomNumberException{

		byte[] random = this.safeEng.getRandomByte(len);
		return random;

     }

    /**根据算法字符名取对应算法的编号
     * @param str
     * @return
     */
    private long getNumFromString(String str) throws AlgorithmNotFoundException {
        // Matching is exact and case-sensitive: the RSA- names map to digest constants and the
        // rest map to cipher constants. For example "AES-128" gives the AES-128 constant, while
        // "aes-128" or "SSF" falls through and throws AlgorithmNotFoundException.
        if ("RSA-SHA1".equals(str)) {
        	return BJCA_type.BCA_ALGO_SHA1_160;
        }else if ("RSA-MD5".equals(str)) {
            return BJCA_type.BCA_ALGO_MD5;
        }else if ("RSA-MD2".equals(str)) {
            return BJCA_type.BCA_ALGO_MD2;
        }else if ("DES".equals(str)) {
            return BJCA_type.BCA_ALGO_DES;
        }else if ("T-DES2KEY".equals(str) ) {
            return BJCA_type.BCA_ALGO_3DES_2KEY;
        }else if ("T-DES".equals(str) ) {
            return BJCA_type.BCA_ALGO_3DES_3KEY;
        }else if ("SSF33".equals(str)) {
            return BJCA_type.BCA_ALGO_SSF33;
        }else if("AES-128".equals(str)){
        	return BJCA_type.BCA_ALG0_AES_128;
        }else if("AES-192".equals(str)){
        	return BJCA_type.BCA_ALG0_AES_192;
        }else if("AES-256".equals(str)){
        	return BJCA_type.BCA_ALG0_AES_256;
        }else{
            throw new AlgorithmNotFoundException("此算法无效！");
        }
    }

	/**
	 * Matching ignores case, so "t-des" selects 3DES with three keys; SSF33 is not accepted here.
	 * An unknown name builds error -7, which the catch below prints, and the method returns false
	 * with Alg_Enc unchanged. A null name throws NullPointerException, which is not caught.
	 */
	public boolean SymmEncrypt_SetAlg(String Alg){

		try{
			if(Alg.equalsIgnoreCase("AES-256"))
			{
				Alg_Enc = BJCA_type.BCA_ALG0_AES_256;
			}else if(Alg.equalsIgnoreCase("AES-128"))
			{
				Alg_Enc = BJCA_type.BCA_ALG0_AES_128;
			}else if(Alg.equalsIgnoreCase("AES-192"))
			{
				Alg_Enc = BJCA_type.BCA_ALG0_AES_192;
			}else if(Alg.equalsIgnoreCase("T-DES"))
			{
				Alg_Enc = BJCA_type.BCA_ALGO_3DES_3KEY;
			}else if(Alg.equalsIgnoreCase("T-DES2KEY"))
			{
				Alg_Enc = BJCA_type.BCA_ALGO_3DES_2KEY;
			}else if(Alg.equalsIgnoreCase("DES"))
			{
				Alg_Enc = BJCA_type.BCA_ALGO_DES;
			}else{
				throw new SecurityEngineException(-7L);
			}
			return true;
		}catch(SecurityEngineException see){
			System.err.println("出现错误：" + see.getExcptionDetail());
			see.printStackTrace();
			return false;
		}
	}


	/**
	 * Always uses 3DES with two keys in CBC mode, whatever Alg_Enc holds; the plaintext becomes
	 * bytes in the platform default charset. key.length is read before the call, so a null key
	 * throws NullPointerException, which is not caught.
	 */
	public String SymmEncrypt_Encrypt(String toBeEncryptedBlob
				                     ,byte[] key)
	{
		// The IV is the bytes 2,3,4,5,6,7,8,9 (i+2 for i = 0..7); every CBC method in this class
		// builds the same IV, which is what lets each decrypt overload reverse its encrypt
		// counterpart.
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		String sdata = "";

		try {
			sdata = cryptoUtil.BJS_SymmEncrypt(apiEngine,
					                           BJCA_type.BCA_ALGO_3DES_2KEY,
					                           BJCA_type.BCA_MODE_CBC,
					                           key,
					                           key.length,
					                           iv,
					                           toBeEncryptedBlob.getBytes());
			return sdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (EncryptDataException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * The key arrives as Base64 and is decoded before use; the cipher is the caller's EncAlg in
	 * CBC mode, and Alg_Enc is not consulted.
	 */
	public boolean SymmEncrypt_File(String srcfile, String destfile,
										String key, long EncAlg) {


		Base64Util base64Util = new Base64Util(applicationName);
		FileUtil fileUtil = new FileUtil(applicationName);

		byte[] keybuf;
		try {
			// A key that fails to decode ends in the Base64Exception branch and returns false
			// without touching either file.
			keybuf = base64Util.BJS_DecodeBase64(key);
			boolean rv = fileUtil.BJS_SymmEncFile(this.apiEngine,srcfile,destfile,keybuf,EncAlg,BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (EncryptDataException e) {
			e.printStackTrace();
			return false;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		}


	}

	/**
	 * Same as the String-key file overload, except the key bytes are passed through unchanged.
	 */
	public boolean SymmEncrypt_File(String srcfile,String destfile,
										byte[] key, long EncAlg)
	{
		FileUtil fileUtil = new FileUtil(applicationName);

		try {
			boolean rv = fileUtil.BJS_SymmEncFile(this.apiEngine,srcfile,destfile,key,EncAlg,BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (EncryptDataException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * To decrypt, the caller must pass the same key and EncAlg used by SymmEncrypt_File; the mode
	 * is fixed to CBC on both sides.
	 */
	public boolean SymmDecrypt_File(String srcfile,String destfile,
			                            String key,long EncAlg){

		Base64Util base64Util = new Base64Util(applicationName);
		FileUtil fileUtil = new FileUtil(applicationName);

		byte[] keybuf;
		try {
			keybuf = base64Util.BJS_DecodeBase64(key);
			boolean rv = fileUtil.BJS_SymmDecFile(this.apiEngine,srcfile,destfile,keybuf,EncAlg,BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return false;
		} catch (DecryptDataException e) {
			e.printStackTrace();
			return false;
		}

	}

	public boolean SymmDecrypt_File(String srcfile,String destfile,
			                            byte[] key,long EncAlg){

		FileUtil fileUtil = new FileUtil(applicationName);

		try {
			boolean rv = fileUtil.BJS_SymmDecFile(this.apiEngine,srcfile,destfile,key,EncAlg,BJCA_type.BCA_MODE_CBC);
			return rv;
		} catch (DecryptDataException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Like the two-argument byte-key overload, but the caller picks the algorithm;
	 * SymmEncrypt_Decrypt(long, String, byte[]) with the same ALGID and key reverses it.
	 */
	public String SymmEncrypt_Encrypt(long ALGID,String toBeEncryptedBlob
            ,byte[] key)
	{
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

	    try {
	    	String sdata = cryptoUtil.BJS_SymmEncrypt(apiEngine,
		                           ALGID,
		                           BJCA_type.BCA_MODE_CBC,
		                           key,
		                           key.length,
		                           iv,
		                           toBeEncryptedBlob.getBytes());
	    	return sdata;
	    } catch (Base64Exception e) {
	    	e.printStackTrace();
	    	return null;
	    } catch (EncryptDataException e) {
	    	e.printStackTrace();
	    	return null;
	    }
	}

	/**
	 * The key is decoded with the JDK MIME decoder, which skips line breaks, rather than with
	 * Base64Util, and the cipher is the current Alg_Enc. Any exception, including a bad key, a
	 * null argument or an engine failure, is reported as error -201 and gives null.
	 */
	public String SymmEncrypt_Encrypt(String toBeEncryptedBlob
				                     ,String key)
	{
        byte[] sKey = null;
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		try {
			sKey = Base64.getMimeDecoder().decode(key);
			
			CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		    
		    String sdata = cryptoUtil.BJS_SymmEncrypt(apiEngine,
                                                      this.Alg_Enc,
                                                      BJCA_type.BCA_MODE_CBC,
                                                      sKey,
                                                      sKey.length,
                                                      iv,
                                                      toBeEncryptedBlob.getBytes());
			return sdata;
		} catch (Exception e) {
			try {
				// The exception is thrown and caught on the spot only to print the detail text for
				// code -201; the method then returns null.
				throw new SecurityEngineException(-201L);
			} catch (SecurityEngineException see) {
				System.err.println("出现错误：" + see.getExcptionDetail());
				see.printStackTrace();

			    return null;
			}
		}

	}

	/**
	 * Fixed to 3DES with two keys in CBC mode with the same IV, so it reverses
	 * SymmEncrypt_Encrypt(String, byte[]); the ciphertext is passed to the library as a string.
	 */
	public byte[] SymmEncrypt_Decrypt(String beEncryptedBlob
					                 ,byte[] key)
	{
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
	    try {
	    	byte[] sdata = cryptoUtil.BJS_SymmDecrypt(apiEngine,
	    			                  BJCA_type.BCA_ALGO_3DES_2KEY,
	    			                  BJCA_type.BCA_MODE_CBC,
	    			                  key,
	    			                  key.length,
	    			                  iv,
	    			                  beEncryptedBlob);
	    	return sdata;
	    } catch (DecryptDataException e) {
	    	e.printStackTrace();
	    	return null;
	    } catch (Base64Exception e) {
	    	e.printStackTrace();
	    	return null;
	    }

	}

	/**
	 * Reverses SymmEncrypt_Encrypt(long, String, byte[]) when given the same ALGID and key.
	 */
	public byte[] SymmEncrypt_Decrypt(long ALGID,String beEncryptedBlob
            ,byte[] key)
	{
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		
		try {
			byte[] sdata = cryptoUtil.BJS_SymmDecrypt(apiEngine,
		                      ALGID,
		                      BJCA_type.BCA_MODE_CBC,
		                      key,
		                      key.length,
		                      iv,
		                      beEncryptedBlob);
			return sdata;
		} catch (DecryptDataException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads Alg_Enc at call time, so it only reverses the String-key encrypt if the algorithm has
	 * not changed in between. For example, encrypt after SymmEncrypt_SetAlg("DES"), then set
	 * "AES-256", and this decrypt uses AES-256 and does not recover the plaintext.
	 */
	public byte[] SymmEncrypt_Decrypt(String beEncryptedBlob
                                     ,String key)
	{
		byte[] sKey = null;
		byte[] iv = new byte[8];
		for(int i=0;i<8;i++)
		{
			iv[i] = (byte)(i+2);
		}

		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		
		try {
			sKey = Base64.getMimeDecoder().decode(key);
			byte[] sdata = cryptoUtil.BJS_SymmDecrypt(apiEngine,
                                                      this.Alg_Enc,
                                                      BJCA_type.BCA_MODE_CBC,
                                                      sKey,
                                                      sKey.length,
                                                      iv,
                                                      beEncryptedBlob);

			return sdata;
		} catch (Exception e) {
			try {
				throw new SecurityEngineException(-201L);
			} catch (SecurityEngineException see) {
				System.err.println("出现错误：" + see.getExcptionDetail());
				see.printStackTrace();

			    return null;
			}
		}
	}

	/**
	 * RSA-encrypts the plaintext, as bytes in the default charset, to the public key of a Base64
	 * certificate; a decode, certificate or encryption failure returns null.
	 */
	public String EncryptedData_Encrypt(String toBeEncryptedBlob, String cert) {
		
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);

		byte[] certbuf;
		try {
			certbuf = base64Util.BJS_DecodeBase64(cert);
	
			String sdata =  rsaUtil.BJK_RsaEncrypt(apiEngine,toBeEncryptedBlob.getBytes(),certbuf);
			return sdata;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return null;
		} catch (RsaEncryptException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}


	}

	/**
	 * Same as the overload above, with the certificate already decoded.
	 */
	public String EncryptedData_Encrypt(String toBeEncryptedBlob, byte[] cert) {
		
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		try {
			String sdata =  rsaUtil.BJK_RsaEncrypt(apiEngine,toBeEncryptedBlob.getBytes(),cert);
			return sdata;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return null;
		} catch (RsaEncryptException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}


	}

	/**
	 * Decrypts with the application's own private key held by the engine.
	 */
	public String EncryptedData_Decrypt(String DataEnvelope) {
		try {
			String s = this.safeEng.priKeyDecrypt(DataEnvelope);
			return s;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (RsaDecryptException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a PKCS#7 envelope for the Base64 certificate, always with DES as the content cipher.
	 */
	public String EnvelopedData_Encrypt(String toBeEncryptedBlob,String cert)
	{
		Base64Util base64Util = new Base64Util(applicationName);
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);

		byte[] certbuf;
		try {
			certbuf = base64Util.BJS_DecodeBase64(cert);
			String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(apiEngine,toBeEncryptedBlob,certbuf,BJCA_type.BCA_ALGO_DES);
			return p7envdata;
		} catch (Base64Exception e) {
            e.printStackTrace();
			return null;
		} catch (Pkcs7EncodeException e) {
			e.printStackTrace();
			return null;
		} catch (Pkcs7EncodeEnvelopeException e) {
			e.printStackTrace();
			return null;
		}


	}

	/**
	 * Same envelope as above, with the certificate given as bytes.
	 */
	public String EnvelopedData_Encrypt(String toBeEncryptedBlob, byte[] cert){
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		try {
			String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(apiEngine,toBeEncryptedBlob,cert,BJCA_type.BCA_ALGO_DES);
			return p7envdata;
		} catch (Base64Exception e) {
            e.printStackTrace();
			return null;
		} catch (Pkcs7EncodeException e) {
			e.printStackTrace();
			return null;
		} catch (Pkcs7EncodeEnvelopeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens an envelope with the application's own key; a decoding failure of either kind returns
	 * null.
	 */
	public String EnvelopedData_Decrypt(String envelopedData)
	{
	
		try {
			String p7envdata = this.safeEng.decodeP7EnvelopedData(envelopedData);
			return p7envdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (Pkcs7DecodeEnvelopeException e) {
			e.printStackTrace();
			return null;
		} catch (Pkcs7DecodeException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Only the certificate decode is guarded here; the encode call sits in the same try, but its
	 * failures are not among the caught types.
	 */
	public String EnvelopedDataEx_Encrypt(String toBeEncryptedBlob,String cert){
		Base64Util base64Util = new Base64Util(applicationName);
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		byte[] certbuf;
		try {
			certbuf = base64Util.BJS_DecodeBase64(cert);
			String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelopeEx(apiEngine,toBeEncryptedBlob,certbuf);
			return p7envdata;
		} catch (Base64Exception e) {
            e.printStackTrace();
			return null;
		}

	}
	
	public String EnvelopedDataEx_Encrypt(String toBeEncryptedBlob,byte[] cert){
		
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		// Nothing is caught in this overload, so any runtime exception from the encoder reaches
		// the caller.
		String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelopeEx(apiEngine,toBeEncryptedBlob,cert);
		return p7envdata;

	}
	
    
       
	public String EnvelopedDataEx_Decrypt(String envelopedData)
	{

		// Reverses EnvelopedDataEx_Encrypt with the engine's own key; nothing is caught here.
		String p7envdata = this.safeEng.decodeP7EnvelopedExData(envelopedData);
		return p7envdata;
	}

	public String SignedDataByP7_Sign(String Content)
	{
		
		try {
			// PKCS#7 signature with SHA-1 made with the application's own signing key.
			String p7signdata = this.safeEng.signDataPkcs7Base64(Content,BJCA_type.BCA_ALGO_SHA1_160);
			return p7signdata;
		} catch (Pkcs7SignException e) {
			e.printStackTrace();
			return null;
		} catch (Pkcs7EncodeException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public String SignedDataByP7_Verify(String content,String signature)
			                                throws SecurityEngineException,VerifyException
	{
		try {
			// Verification yields the signer certificate, or null. A null content skips the
			// comparison below; otherwise the Base64 content is decoded and compared byte for byte
			// with info type 1 from the signature package, converted in the default charset.
			String signcert = this.safeEng.verifySignedDataPkcs7_cert(signature);
			//给出原文（与签名时一样为Base64编码）时，须与签名包中的原文一致
			if (signcert != null && content != null && !Arrays.equals(new Base64Util(applicationName).BJS_DecodeBase64(content),
					this.safeEng.getP7SignDataInfo(signature, 1).getBytes())) {
				// A content mismatch returns null, the same as a failed verification, so callers
				// cannot tell the two apart.
				return null;
			}
			return signcert;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}catch (Pkcs7VerifySignException e) {
			e.printStackTrace();
			return null;
		}catch (Pkcs7DecodeException e) {
			e.printStackTrace();
			return null;
		}


	}


	public String SignedData_Sign(String Content)
	{
		try {
			// PKCS#1 signature with SHA-1 using the application's own key, unlike the PKCS#7 form
			// above.
			String signdata = this.safeEng.signDataPkcs1(Content,BJCA_type.BCA_ALGO_SHA1_160);
			return signdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (HashException e) {
			e.printStackTrace();
			return null;
		} catch (RsaSignException e) {
			e.printStackTrace();
			return null;
		}
	}


	public String SignedFile_Sign(String filename) {

			try {
				// Signs a file by path with SHA-1; a hash, signing or encoding failure returns
				// null.
				String signdata = this.safeEng.signFile(filename,BJCA_type.BCA_ALGO_SHA1_160);
				return signdata;
			} catch (HashException e) {
				e.printStackTrace();
				return null;
			} catch (RsaSignException e) {
				e.printStackTrace();
				return null;
			} catch (Base64Exception e) {
				e.printStackTrace();
				return null;
			}

	}

	public boolean SignedData_Verify(String Content,String signature,String cert)
			throws SecurityEngineException,VerifyException
	{
		
		try {
			// The engine checks a PKCS#1 SHA-1 signature against a certificate string; any caught
			// failure is reported as false, the same as a bad signature.
			boolean ret = this.safeEng.verifySignedDataPkcs1(Content, signature, cert,BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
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

	}

	public boolean SignedData_Verify(String Content,String signature,byte[] cert)
		throws SecurityEngineException,VerifyException
	{

		RsaUtil rsaUtil = new RsaUtil(applicationName);
		try {
			// The content becomes bytes in the default charset, so the signer must have used the
			// same encoding for the signature to match.
			boolean ret = rsaUtil.BJK_RsaVerify(apiEngine,Content.getBytes(),signature,cert, BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
		} catch (HashException e) {
			e.printStackTrace();
			return false;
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

	}




	public boolean SignedData_Verify(byte[] Content, int Length,String signature, String cert)
			throws SecurityEngineException,VerifyException
	{
		// Only the first Length bytes are verified; with a 10-byte Content and Length 4, bytes 0
		// to 3 are checked. A Length greater than Content.length, or a negative one, throws an
		// uncaught runtime exception.
		byte[] conbuf = new byte[Length];
		
		System.arraycopy(Content,0,conbuf,0,Length);
		
		Base64Util base64Util = new Base64Util(applicationName);	
		try {
			byte[] certbuf = base64Util.BJS_DecodeBase64(cert);

			RsaUtil rsaUtil = new RsaUtil(applicationName);
			boolean ret = rsaUtil.BJK_RsaVerify(apiEngine,conbuf,signature,certbuf,BJCA_type.BCA_ALGO_SHA1_160);	
			return ret;
			
		} catch (HashException e) {
			e.printStackTrace();
			return false;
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

	}



	public boolean SignedFile_Verify(String filepath,String signature,String cert)  throws SecurityEngineException,VerifyException
	{

		RsaUtil rsaUtil = new RsaUtil(applicationName);
		try {
			// Verifies a file's SHA-1 signature by path and certificate string; failures return
			// false.
			boolean ret = rsaUtil.BJK_RsaVerify_File(apiEngine,filepath,signature,cert,BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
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

	}

	/**
	 * 	 Function		: 安全引擎对证书的完整性验证方法
	 *
	 * @param cert           : 进行校验的证书。以Base64编码
     * @return 证书有效：true，否则false
	 */
	public boolean Certificate_IsValid(String cert)
			throws SecurityEngineException,VerifyException{
		boolean isValidate = false;

		try {
			// Only code 1 yields true. Codes 0, -1, -2 and -3 throw VerifyException, but the catch
			// below swallows it and returns false, so the declared VerifyException never leaves
			// this method; any other code also returns false.
			int result = this.safeEng.validateCert(cert);
			if (result == 1) {
				isValidate = true;
			} else if (result == 0) {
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
			return false;
		}
	}

	/**
	 *	 Function		: 证书效期验证
	 * @param usrCert : 证书串
	 * @param sDate   : 验证日期串
	 * @return  验证结果，证书解码失败时返回0
	 */
	public int Certificate_CheckValidaty(String usrCert, String sDate) {

			Base64Util base64Util = new Base64Util(applicationName);

			byte[] certbuf;
			try {
				certbuf = base64Util.BJS_DecodeBase64(usrCert);
				// Returns the engine's value unchanged; a certificate that fails to decode gives
				// 0, so a 0 result cannot be told apart from an engine result of 0.
				int iday  = this.safeEng.BJC_CheckCertValidaty(certbuf, sDate);

				return iday;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
	}

	public String Certificate_GetUniqIdOidByCAId(String caId)
	{

		// Direct pass-through to the engine, with no exception handling.
		String uniqIdOid = this.safeEng.BJC_GetUniqIdOidByCAId(caId);

		return uniqIdOid;
	}

	public String Certificate_GetInfo(String aliasOrcert,long infoType)
	{
		try {
			// infoType is narrowed to int, so a value outside the int range wraps before it
			// reaches the engine.
			String info = this.safeEng.getCertInfo(aliasOrcert,(int)infoType);

			return info;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return null;
		}
	}


	public String Certificate_GetExtInfo(String cert, String infoType)
	{
		String info = null;
		try {
			// For this one OID a second OID is read first; its value is used when it is non-empty,
			// and otherwise the requested OID is read. Every other OID is read directly.
			if(infoType != null && infoType.equals("2.16.840.1.113732.2"))
			{

	    		String deptinfo = this.safeEng.getCertInfoByOid(cert, "1.2.86.11.7.1.8");
	    		if(deptinfo != null && !deptinfo.equals(""))
	    		{
	    			info = deptinfo ;
	    		}else
	    		{
	    			info = this.safeEng.getCertInfoByOid(cert, infoType);
				}
	    	}else
	    	{
	    		info = this.safeEng.getCertInfoByOid(cert, infoType);
	    	}

			return info;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (GetCertInfoException e) {
			e.printStackTrace();
			return null;
		}
	}


	public String EncodedData_EncodeBase64(byte[] bData)
	{
		String sdata = "";
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			// Encodes with the library's Base64 helper; a failure returns null, not an empty
			// string.
			sdata = base64Util.BJS_EncodeBase64(bData);

			return sdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}
    }

	public byte[] EncodedData_DecodeBase64(String sData)
	{
		byte[] bdata;
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			bdata = base64Util.BJS_DecodeBase64(sData);
			return bdata;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String HashData(long ALGID, byte[] bData)
	{
		String sdata ;
		HashUtil hashUtil = new HashUtil(applicationName);
		try {
			// Hashes the whole array with the caller's algorithm; a null bData throws
			// NullPointerException before the try can handle it.
			sdata = hashUtil.BJS_Hash(apiEngine,ALGID,bData,bData.length);
			return sdata;
		} catch (HashException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String TimeStamp_Request(byte[] bData,long ALGID)
	{
		String sdata;
		TsUtil tsUtil = new TsUtil(applicationName);
		try {
			// Builds a timestamp request over all of bData with the caller's digest algorithm.
			sdata = tsUtil.BJT_TSRequest(apiEngine,bData,bData.length,ALGID);

			return sdata;
		} catch (TsException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public String TimeStamp_Response(String Content){

			try {
				// The engine creates the timestamp response itself; a failure returns null.
				String p7tsdata = this.safeEng.createTimeStampResponse(Content);
				return p7tsdata;
			} catch (Base64Exception e) {
				e.printStackTrace();
				return null;

			} catch (TsException e)
			{
				e.printStackTrace();
				return null;
			}

	}

	public String TimeStamp_GetInfo(String timereponse,int type)
	{
		try{
			// type selects which field of the response is returned; a date parse failure also
			// gives null.
			String info = this.safeEng.getTimeStampInfo(timereponse,type);
			return info;
		} catch (TsException e)
		{
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String TimeStamp_Verify(String content,String tsResponseData)
    throws SecurityEngineException,VerifyException
	{
		TsUtil tsUtil = new TsUtil(applicationName);
		try {
			// Verifies the timestamp against the content with SHA-1 and returns the signer
			// certificate, or null on failure.
			String signcert = tsUtil.BJT_TSVerify_cert(apiEngine, content, tsResponseData,BJCA_type.BCA_ALGO_SHA1_160);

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


	public String SignedDataXML_Sign(String xmlsrc) {

		try {
			// Signs the XML text with the application's key and SHA-1.
			String ret = this.safeEng.signDataXML(xmlsrc,BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
		} catch (XmlSignException e) {
			e.printStackTrace();
			return null;
		}

	}

	public boolean SignedDataXML_Verify(String xmlsign) {

		try {
			// Verifies an XML signature with SHA-1; a verification exception becomes false.
			boolean ret = this.safeEng.verifySignedDataXML(xmlsign,BJCA_type.BCA_ALGO_SHA1_160);
			return ret;
		} catch (XmlVerifySignException e) {
			e.printStackTrace();
			return false;
		}

	}

	public String getXMLSignatureInfo(String xmlsign,int type)  throws JDOMException
	{
		String ret = null;
		try {
			// type is narrowed to short before the call; only GetXMLSignInfoException is caught,
			// so JDOMException propagates as declared.
			ret = this.safeEng.getXMLSignatureInfo(xmlsign,(short)type);
			return ret;
		} catch (GetXMLSignInfoException e) {
			e.printStackTrace();
			return null;
		}

	}

	public String GetPlainInPut(String serverRand,String inputString)
	{
		//serverRand 是随机数的Base64串
		//inputString  以Base64编码的加密密码数据

		try {
			Base64Util base64Util = new Base64Util(applicationName);
			HashUtil hashUtil = new HashUtil(applicationName);
			CryptoUtil cryptoUtil = new CryptoUtil(applicationName);

			byte[] rand1 =  base64Util.BJS_DecodeBase64(serverRand);
			byte[] inputBlob =  base64Util.BJS_DecodeBase64(inputString);
			int index;
			byte tmp;
			// 按前8字节给出的位置交换第8-15字节与密文中的字节，还原原始数据
			for(int i=0;i<8;i++) {
				// Each pass reads a signed byte as an offset into the ciphertext: for i = 0 it
				// takes inputBlob[7] and swaps inputBlob[15] with inputBlob[16 + that value], so a
				// value of 3 swaps bytes 15 and 19. An offset past the end throws an uncaught
				// ArrayIndexOutOfBoundsException.
				index = (int)(inputBlob[7-i]);
				tmp = inputBlob[16+index];
				inputBlob[16+index] = inputBlob[15-i];
				inputBlob[15-i] = tmp;
			}
			// The buffer is 128 bytes, but only the first 16 + string length bytes are hashed, so
			// the fixed string must fit in 112 bytes; rand1 must hold at least 8 bytes.
			byte []data2Hash = new byte[128];

			for(int i=0;i<8;i++)
			{
				data2Hash[i] = rand1[i];
				data2Hash[8+i] = inputBlob[8+i] ;
			}
			String sbjca = "www.sample-ca.example";
			byte [] byteBjca = sbjca.getBytes();
			for(int i=0;i<sbjca.getBytes().length;i++){
				data2Hash[16+i] = byteBjca[i];
			}
			// The MD5 digest of 8 random bytes, 8 restored header bytes and the fixed string
			// becomes the DES key.
			byte []rand3 = hashUtil.BJS_HashBytes(apiEngine,BJCA_type.BCA_ALGO_MD5,data2Hash,16+sbjca.getBytes().length);

			byte []data2Dec = new byte[inputBlob.length-16];
			for(int i=0;i<inputBlob.length-16;i++)
			{
				data2Dec[i] = inputBlob[16+i];
			}
			// The ciphertext after the 16-byte header is re-encoded as Base64 because
			// BJS_SymmDecrypt takes its input as a string.
			String encbuf = base64Util.BJS_EncodeBase64(data2Dec);

			// DES in ECB mode with key length 8 uses the first 8 bytes of the 16-byte digest;
			// rand3 also fills the IV slot, which ECB does not use. The plaintext is decoded in
			// the default charset.
			byte []ret = cryptoUtil.BJS_SymmDecrypt(apiEngine,BJCA_type.BCA_ALGO_DES,BJCA_type.BCA_MODE_ECB,rand3,8L,rand3,encbuf);

			return new String(ret);

		} catch (DecryptDataException e) {
			e.printStackTrace();
			return null;
		} catch (Base64Exception e) {
			e.printStackTrace();
			return null;
		} catch (HashException e) {
			e.printStackTrace();
			return null;
		}

	}

	public String GetPlainInPut2(String PassEncstr, String sRand)
	{
		try {
			// The engine does the whole recovery; a null result or any exception returns null.
			byte []pass = this.safeEng.BJ_GetPlainInPut2(PassEncstr, sRand);
			if (pass == null) {
				return null;
			}
			return new String(pass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String SecertSegment(String Secert, int n, int d, int MustNum){
		    
			try{
				
				// n, d and MustNum go to the engine unchanged; a split failure is printed and the
				// method returns null.
				String secret = this.safeEng.secretSegment(Secert, n, d, MustNum);
				return secret;
			}catch(SecretSegmentException e){
				e.printStackTrace();
			}
		
		return null;
	}
	
	public String SecertRecovery(String sIndata){
	     
		try{
			
    	    // Rebuilds the secret from the segment data; a recovery failure returns null.
    	    String secret = this.safeEng.secretRecovery(sIndata);
    	    return secret;
			
		}catch(SecretRecoveryException e){
			e.printStackTrace();
		}
		
		return null;
	}
	
}
