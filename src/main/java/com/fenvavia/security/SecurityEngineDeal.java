package com.fenvavia.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.security.SuperEngine;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.utils.P7Thread;
import cn.org.bjca.utils.XmlThread;

import com.fenvavia.security.exception.SecurityEngineException;
import com.fenvavia.security.exception.VerifyException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Base type for the per-application engines. getInstance picks the concrete engine from the
 * configured device type and caches one engine per application name in listApp. The XML and P7
 * watcher threads walk listApp to reinitialise settings and certificates.
 */
public abstract class SecurityEngineDeal implements SuperEngine {
	/**
	 * Shared by every caller. getInstance looks up only this one name, so changing it switches the
	 * application for all later calls.
	 */
	public static String applicationName = "BJCASecXV2Default";
	
	/**
	 * Synchronized so that concurrent first callers cannot load the config twice, start duplicate
	 * watcher threads, or build two engines for one name. Throws AppNotfoundException when the
	 * name has no device type in the config.
	 */
	public static synchronized SecurityEngineDeal getInstance() throws FileNotFoundException,
			JDOMException, IOException, InitException, 
			KeyStoreException, NoSuchAlgorithmException,
			CertificateException, InitException, AppNotfoundException {
		//路径检测
		if (GetPathUtil.getBJCAROOT_Path() == null) {
			// Set only while the root path is null, so later calls keep the first root found.
			GetPathUtil.setConfigPath();
		}
		// This block runs only while XmlConfig.version is null. It guards the one-time config load
		// and the start of the watcher threads. The XML and P7 watchers loop forever and are never
		// stopped here.
		if (XmlConfig.version == null) {
			System.out.println("Secx Version:2.5.11 build201101061431");
			LoggerUtil.systemlog("all","Secx Version:2.5.11 build201101061431");
			// The config must be loaded before the watchers start and before the device type
			// lookup below.
			XmlConfig.loadConfig();
			//启动XML检测线程
			XmlThread xmlThread=new XmlThread();
			xmlThread.start();
			//启动P7检测线程
			P7Thread p7Thread=new P7Thread();
			p7Thread.start();
			//启动CRL检测线程
			CRLThread crlThread=new CRLThread();
			crlThread.start();
		}
		// Null means the application name is absent from the loaded config.
		String deviceType = XmlConfig.getWebappsDeviceType(applicationName);

		if (deviceType == null) {
			/* 应用名称不正确时抛出异常 */
			LoggerUtil.errorlog(applicationName,"Not found that application name !");
			LoggerUtil.debuglog(applicationName,"Not found that application name !");
			throw new AppNotfoundException("Not found that application name !");
		} else {
			// An existing engine is returned as is, even if its device type has since changed in
			// the config. The XML watcher only calls initAppValue on it and never swaps its class.
			if (listApp.containsKey(applicationName)) {
				return (SecurityEngineDeal) listApp.get(applicationName);
			} else {
				// Device types "4" and "5" use the pure-Java engine. Any other non-null value goes
				// to the JNI engine.
				if ("4".equals(deviceType) || "5".equals(deviceType)) {
					LoggerUtil.systemlog("all",applicationName+" 应用进入old纯java入口！");
					Security.addProvider(new BouncyCastleProvider());
					if (Security.addProvider(new BouncyCastleProvider()) != -1) {
						System.out
								.println(applicationName+" Add provider failed when old application initialization !");
						LoggerUtil.errorlog(applicationName,applicationName+" Add provider failed when old application initialization !");
						return null;
					}
					SecurityEngineDeal safeEngDealJava = new SecurityEngineDeal_oldJava(applicationName);
					// The engine is cached before verifyCRL runs, so it stays in listApp and is
					// returned by later calls whatever that check does.
					listApp.put(applicationName, safeEngDealJava);
					// 调用CRL校验
					safeEngDealJava.verifyCRL();
					return safeEngDealJava;
				} else {
					LoggerUtil.systemlog("all",applicationName+" 应用进入old JNI入口！");
					// Uses the same order as the Java branch: the engine is cached first, then the
					// CRL check runs.
					SecurityEngineDeal safeEngDealJni = new SecurityEngineDeal_oldJni(applicationName);
					listApp.put(applicationName, safeEngDealJni);
					// 调用CRL校验
					safeEngDealJni.verifyCRL();
					return safeEngDealJni;
				}
			}
		}
	}
	
	/**
	 * 初始化Xml参数
	 */
	public abstract void initAppValue();

	/**
	 * 初始化Xml证书
	 */
	public abstract void initP7Cert();

	/**
	 * 获取应用名
	 * 
	 * @return
	 */
	public abstract String getApplicationName();

	/**
	 * 设置debug
	 * 
	 * @param b
	 * @throws InitException
	 */
	public abstract void setDebug(boolean b) throws InitException;

	public abstract boolean finalizeBjapi();

	// 设置容器

	/**
	 * SetContainer from JCE
	 * 
	 * @param container
	 * @return
	 */
	public abstract boolean SetContainer(String container);

	/**
	 * ChangePin from JCE
	 * 
	 * @param oldPin
	 * @param newPin
	 * @return
	 */
	public abstract boolean ChangePin(String oldPin, String newPin);


	/**
	 * 获取服务器签名BASE64证书
	 * 
	 * @return String BASE64 server certificate
	 * @throws Base64Exception
	 */
	public abstract String GetServerCertificate() throws Base64Exception;

	/**
	 * 获取服务器签名二进制证书
	 * 
	 * @return byte[] server certificate byte
	 */
	public abstract byte[] GetServerCertificateBytes();

	/**
	 * 获取BASE64的签名证书
	 * 
	 * @return BASE64S签名证书
	 * @throws Base64Exception
	 */
	public abstract String GetSignCertificate() throws Base64Exception;

	/**
	 * 获取二进制的签名证书
	 * 
	 * @return 二进制的签名证书
	 */
	public abstract byte[] GetSignCertificateBytes();

	/**
	 * 生成随机数
	 * 
	 * @return 对随机数进行Base64编码结果
	 * @throws RandomNumberException
	 * @throws Base64Exception
	 */
	public abstract String GetRandom() throws RandomNumberException,
			Base64Exception;

	/**
	 * 根据输入的长度生成随机数
	 * 
	 * @param bytLength
	 *            随机数的长度
	 * @return 对随机数进行Base64编码结果
	 * @throws RandomNumberException
	 * @throws Base64Exception
	 */
	public abstract String GetRandom(int bytLength)
			throws RandomNumberException, Base64Exception;

	/**
	 * GetRandomBytes
	 * 
	 * @param bytLength
	 * @return
	 * @throws RandomNumberException
	 */
	public abstract byte[] GetRandomBytes(int bytLength)
			throws RandomNumberException;

	// 对称加密

	/**
	 * 设置对称加密算法类型
	 * 
	 * @param algorithm
	 *            应用指定的算法名称
	 * @return 设置对称加密算法类型是否成功
	 */
	public abstract boolean SymmEncrypt_SetAlg(String algorithm);

	/**
	 * 加密函数,密钥是16进制表示的字符串形式
	 * 
	 * @param plainData
	 *            要加密的明文
	 */
	public abstract String SymmEncrypt_Encrypt(String key, byte[] plainData);

	/**
	 * 文件对称加密函数
	 * 
	 * @param infilePath
	 *            输入文件路径
	 * @param outfilePath
	 *            加密后的输出文件路径
	 * @param HexKey
	 *            密钥
	 * @param size
	 *            文件大小
	 */
	public abstract boolean SymmEncrypt_File(String infilePath,
			String outfilePath, String HexKey, long size);

	/**
	 * 文件对称加密函数
	 * 
	 * @param infilePath
	 *            输入文件路径
	 * @param outfilePath
	 *            加密后的输出文件路径
	 * @param key
	 *            密钥的二进制
	 * @param size
	 *            文件大小
	 * @return true 加密成功，false 加密失败
	 */
	public abstract boolean SymmEncrypt_File(String infilePath,
			String outfilePath, byte[] key, long size);

	/**
	 * 文件对称解密函数
	 * 
	 * @param infilePath
	 *            输入文件路径
	 * @param outfilePath
	 *            解密后的输出文件路径
	 * @param HexKey
	 *            密钥
	 * @param size
	 *            文件大小
	 */
	public abstract boolean SymmDecrypt_File(String infilePath,
			String outfilePath, String HexKey, long size);

	/**
	 * 文件对称解密函数
	 * 
	 * @param infilePath
	 *            输入文件路径
	 * @param outfilePath
	 *            输出文件路径
	 * @param HexKey
	 *            密钥的二进制
	 * @param size
	 *            文件大小
	 * @return true 解密成功，false 解密失败
	 */
	public abstract boolean SymmDecrypt_File(String infilePath,
			String outfilePath, byte[] HexKey, long size);

	/**
	 * 加密函数,密钥是16进制表示的字符串形式
	 * 
	 * @param plainData
	 *            要加密的明文
	 */
	public abstract String SymmEncrypt_Encrypt(long algorithm, String key,
			byte[] plainData);

	/**
	 * 加密函数,密钥是base64表示的字符串形式
	 * 
	 * @param plainText
	 *            要加密的明文
	 */
	public abstract String SymmEncrypt_Encrypt(String key, String plainText);

	/**
	 * 解密函数,密钥是16进制表示的字符串形式
	 * 
	 * @param cipherData
	 *            要解密的密文
	 */
	public abstract byte[] SymmEncrypt_Decrypt(String key, byte[] cipherData);

	/**
	 * 指定算法的解密函数,密钥是16进制表示的字符串形式
	 * 
	 * @param cipherData
	 *            要解密的密文
	 */
	public abstract byte[] SymmEncrypt_Decrypt(long algorithm, String key,
			byte[] cipherData);

	/**
	 * 解密函数,密钥是base64表示的字符串形式
	 * 
	 * @param cipherText
	 *            要解密的密文
	 */
	public abstract byte[] SymmEncrypt_Decrypt(String key, String cipherText);

	// 数字信封
	/**
	 * 数字信封加密, byte[]的明文
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EncryptedData_Encrypt(String certificate,
			byte[] plainData);

	/**
	 * 数字信封加密, 字符串的明文,内部要进行UTF-8编码变换
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EncryptedData_Encrypt(String certificate,
			String plainData);

	/**
	 * 数字信封解密
	 * 
	 * @param encryptedData
	 *            加密后的数据
	 */
	public abstract String EncryptedData_Decrypt(String encryptedData);

	// 数字信封
	/**
	 * 数字信封加密, byte[]的明文
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EnvelopedData_Encrypt(String certificate,
			byte[] plainData);

	/**
	 * 数字信封加密,字符串的明文,内部要进行UTF-8编码变换
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EnvelopedData_Encrypt(String certificate,
			String plainData);

	/**
	 * 数字信封解密
	 * 
	 * @param envelopedData
	 *            加密后的数据
	 */
	public abstract String EnvelopedData_Decrypt(String envelopedData);

	/**
	 * 扩展数字信封加密, byte[]的明文
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EnvelopedDataEx_Encrypt(String certificate,
			byte[] plainData);

	/**
	 * 扩展数字信封加密,字符串的明文,内部要进行UTF-8编码变换
	 * 
	 * @param certificate
	 *            证书
	 */
	public abstract String EnvelopedDataEx_Encrypt(String certificate,
			String plainData);

	/**
	 * 扩展数字信封解密
	 * 
	 * @param envelopedData
	 *            加密后的数据
	 */
	public abstract String EnvelopedDataEx_Decrypt(String envelopedData);

	// P7带原文数字签名

	/**
	 * P7格式的BASE64编码的字符串类型的签名,内部要进行UTF-8编码变换
	 * 
	 * @param plainData
	 *            要签名的明文
	 */
	public abstract String SignedDataByP7_Sign(String plainData);

	/**
	 * P7格式的BASE64编码的字符串类型的验证,内部要进行UTF-8编码变换
	 * 
	 * @param signedValue
	 *            签名值
	 * @param plainData
	 *            待验证的明文
	 */
	public abstract String SignedDataByP7_Verify(String signedValue,
			String plainData) throws SecurityEngineException, VerifyException;

	// 带原文数字签名

	/**
	 * BASE64编码的字符串类型的签名,内部要进行UTF-8编码变换
	 * 
	 * @param plainData
	 *            要签名的明文
	 */
	public abstract String SignedData_Sign(String plainData);

	/**
	 * 文件签名接口
	 * 
	 * @param filePath
	 *            签名文件路径
	 * @return BASE64S签名值
	 */
	public abstract String SignedFile_Sign(String filePath);

	// 带原文数字签名

	/**
	 * BASE64编码的字符串类型的验证
	 * 
	 * @param signedValue
	 *            签名值
	 * @param plainData
	 *            待验证的明文数据
	 */
	public abstract boolean SignedData_Verify(String signedValue,
			String plainData, String certificate) throws SecurityEngineException,
			VerifyException;

	// 带原文数字签名

	/**
	 * byte[]的验证
	 * 
	 * @param signedValue
	 *            签名值
	 * @param baPlainData
	 *            待验证的明文数据
	 */
	public abstract boolean SignedData_Verify(String signedValue,
			String certificate, byte[] baPlainData) 
			throws SecurityEngineException, VerifyException;

	/**
	 * byte[]和签名的BASE64S字符串的验证接口
	 * 
	 * @param p7SignedData
	 *            需要验证的字节数据
	 * @param bytDataLength
	 *            需要验证的字节数据的长度
	 * @param baSignedData
	 *            数字签名的值
	 * @param strCertObject
	 *            Base64编码的P7证书链
	 */
	public abstract boolean SignedData_Verify(byte[] p7SignedData,
			int bytDataLength, String baSignedData, String strCertObject)
			throws SecurityEngineException, VerifyException;
	

	public abstract boolean SignedFile_Verify(String fileName,
			String strCertObject, String timestampValue)
			throws SecurityEngineException, VerifyException;

	// 证书操作
	/**
	 * 验证证书的有效性
	 * 
	 * @param strCertificate
	 *            证书
	 * @return true 证书有效，或者跳过某些错误，如过期证书； false 证书无效
	 */
	public abstract boolean Certificate_IsValid(String strCertificate)
			throws SecurityEngineException, VerifyException;

	/**
	 * 按照CA ID验证证书的有效性（签名证书对应1000，加密证书对应2000）
	 * 
	 * @param strCertificate 证书
	 * @param strCA CA标识
	 * @return 0 证书有效，或者跳过某些错误，如过期证书； -1 证书无效
	 */
	public abstract int Certificate_CheckValidaty(String strCertificate, String strCA);

	/**
	 * 通过标识返回 唯一性标识扩展域得OID
	 * 
	 * @param strCA
	 *            "1000":对应OID ＊＊＊＊＊＊＊＊＊证书颁发机构＊＊＊＊＊＊＊＊＊＊＊ "2001":黄页卡
	 * @return String (OID)
	 */
	public abstract String Certificate_GetUniqIdOidByCAId(String strCA);

	/**
	 * 根据证书属性类型获取证书相关属性信息
	 * 
	 * @param strCertificate 证书
	 * @param dwType    属性
	 *                      PSBCC_CERT_UNIQ_ID        唯一性标识 12345678901234567890
     *					      PSBCC_CERT_ISSUER         颁发者 BJCA  
     *					      PSBCC_CERT_SUBJECT        证书持有人 CN="证书名称"  OU="标识"  OU="BJCA"  O="PERSONAL"  C="CN" 或机构证书为CN="证书名称"  OU="标识"  OU="BJCA"  C="CN"
     *					      PSBCC_CERT_SN             证书序列号 60000965503221134219512201
     *					      PSBCC_CERT_BEFORE         证书起始时间 yyyyMMddhhmmss    Ex: 20080110000001
     *					      PSBCC_CERT_AFTER          证书终止时间 yyyyMMddhhmmss    Ex: 20091110000001
     *					      PSBCC_CERT_DEP_NAME       证书持有人部门（选此项） CN="证书名称"  OU="标识"  OU="BJCA"  O="PERSONAL"  C="CN" 或机构证书为CN="证书名称"  OU="标识"  OU="BJCA"  C="CN"
     *					      PSBCC_CERT_DEVICE_TYPE    证书介质类型
     *					      PSBCC_CERT_TYPE           证书类型
     *					      PSBCC_PUBK                证书公钥
     *					      PSBCC_CERT_DEPART         证书部门(CA CODE)
	 * @return 证书属性信息或NULL（失败）
	 */
	public abstract String Certificate_GetInfo(String strCertificate,
			long dwType);

	/**
	 * 通过所取ＣＡ扩展字段的oid，获取字符串的扩展字段值(错误屏蔽)getCertAttribute
	 * 
	 * @param certificate
	 *            证书
	 * @param OID
	 *            OID值
	 * @return 扩展域
	 */
	public abstract String Certificate_GetExtInfo(String certificate, String OID);

	/**
	 * base64编码
	 * 
	 * @param plainData
	 * 
	 * @return
	 */
	public abstract String EncodedData_EncodeBase64(byte[] plainData);

	/**
	 * base64解码
	 * 
	 * @param data
	 * @return
	 */
	public abstract byte[] EncodedData_DecodeBase64(String data);
	
	// Hash
	/**
	 * 生成摘要的接口（返回BASE64S字节）
	 * 
	 * @param lAlgorithm
	 *            摘要算法
	 * @param plainData
	 *            要进行摘要的数据
	 * @return BASE643S摘要的值
	 */
	public abstract String HashData(long lAlgorithm, byte[] plainData);

	// 时间戳
	/**
	 * 生成时间戳请求数据
	 * 
	 * @param bytData
	 *            要生成时间戳的原文数据
	 * @return BASE643S原始数据
	 */
	public abstract String TimeStamp_Request(byte[] bytData, long lHashAlgorithm);

	// 时间戳
	/**
	 * 时间戳响应数据
	 * 
	 * @param strTimeStamp
	 *            收到的时间戳值(CMS格式)
	 * @return 时间戳
	 */
	public abstract String TimeStamp_Response(String strTimeStamp);

	/**
	 * 获取时间戳信息
	 * 
	 * @param strTimeStamp 时间戳值
	 * @param dwInfoType  时间戳信息类型
	 * 
	 * @return 时间戳的属性信息
	 */
	public abstract String TimeStamp_GetInfo(String strTimeStamp, int dwInfoType);

	/**
	 * 验证时间戳响应数据
	 * 
	 * @param bytTimeStampResp
	 *            收到的时间戳值
	 * @param bytData
	 *            原文值(明文文字或者签名)
	 * @return 验证是否成功
	 */
	public abstract String TimeStamp_Verify(String bytTimeStampResp,
			String bytData) throws SecurityEngineException, VerifyException;

	// XML

	/**
	 * XML带签名
	 * 
	 * @param xmlData
	 *            要签名的明文
	 * @return XML格式的签名值
	 */
	public abstract String SignedDataXML_Sign(String xmlData);

	/**
	 * XML带原文数字签名的验证
	 * 
	 * @param signedXml
	 *            待验证签名字符串
	 * @return 验证是否成功
	 */
	public abstract boolean SignedDataXML_Verify(String signedXml);

	/**
	 * 返回证书base64编码和签名结果，此接口只获取原文
	 * 
	 * @param strXmlDocument
	 * @return 
	 * @throws JDOMException
	 */
	public abstract String getXMLSignatureInfo(String strXmlDocument,int type) throws JDOMException;

	// 秘钥信封
	/**
	 * 秘钥信封加密
	 * 
	 * @param plainInput 明文输入
	 * @param sgnCert 国密证书链
	 * @return  国密数字信封
	 */
	public abstract String GetPlainInPut(String plainInput, String sgnCert);
	
	/**
	 * P7秘钥信封加密
	 * 
	 * @param plainInput 明文输入
	 * @param p7Cert P7证书链
	 * @return P7数字信封
	 *
	 */
	public abstract String GetPlainInPut2(String plainInput, String p7Cert);

	// 秘钥分割

	/**
	 * 秘钥分割
	 * 
	 * @param secret 秘钥明文
	 * @param total 分割份数
	 * @param threshold 分割秘钥所需的最小份数
	 * @param index 当前要处理到的index
	 * @return
	 *         <PlainInPut><SecertItem1 shareIndex=""></SecertItem1></PlainInPut>
	 */
	public abstract String SecertSegment(String secret, int total,
			int threshold, int index);

	// 秘钥恢复
	/**
	 * 秘钥恢复
	 * 
	 * @param inputXMLs
	 * @return
	 *         <SecertItems><SecertItem shareIndex=""></SecertItem></SecertItems>
	 */
	public abstract String SecertRecovery(String inputXMLs);

}
