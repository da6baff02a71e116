/*
 * Wraps one SecurityEngine per application name and forwards signing, verification, encryption,
 * certificate, secret-splitting, PKCS7, XML and timestamp calls to it, adding the algorithm codes
 * it keeps. The setters take algorithm names, which getNumFromString turns into codes, and many
 * later signing, hashing and symmetric calls pass those codes on. Two lists gather file paths and
 * strings for batch work: fill them with addSignFile and addSignString, then call signAll,
 * verifySignAll or getTotalTsReq, and reset them with clearAllSignData. The constructor either
 * finishes engine initialisation or throws, so a built instance always holds an engine.
 */
package cn.org.bjca.java.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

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
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;

public class SecurityEngineDeal_java extends SecurityEngineDeal{

	/**
	 * Created in the constructor and never reassigned in this class; most forwarding methods go
	 * straight through it.
	 */
	private SecurityEngine safeEng = null;
	/**
	 * Each name and code pair starts in step with getNumFromString's table ("RSA-SHA1" gives
	 * BCA_ALGO_SHA1_160, "T-DES" gives BCA_ALGO_3DES_3KEY), and only setSignMethod and
	 * setEncryptMethod keep the pairs in step.
	 */
	private String signMethod = "RSA-SHA1";
	private long signMethodNum = BJCA_type.BCA_ALGO_SHA1_160;
	private String encryptMethod = "T-DES";
	private long encryptMethodNum = BJCA_type.BCA_ALGO_3DES_3KEY;
	/**
	 * Batch inputs shared by signAll, verifySignAll and getTotalTsReq; they persist across those
	 * calls until clearAllSignData, so verifying after signing sees the same items unless more
	 * were added or the lists were cleared.
	 */
	ArrayList fileList = new ArrayList();
	ArrayList stringList = new ArrayList();
	private String applicationName;
	
	public SecurityEngineDeal_java(String appName) throws JDOMException, IOException, InitException{
		LoggerUtil.systemlog(appName, "Generating <" + appName + "> application's SecurityEngineDeal instance！");
		this.safeEng = new SecurityEngine(appName);
		this.applicationName = appName;
		// A false result from initialApp becomes an InitException, so the caller never gets an
		// instance whose initialisation failed.
		boolean isSuccess =	this.safeEng.initialApp(appName);
		if(!isSuccess){
			throw new InitException("<" + appName + "> application failed to initialize !");
		}
		LoggerUtil.systemlog(appName, "<" + appName + "> application's instance initComplete !");
	}

	public void initAppValue(){
		// Hands the current applicationName to the engine, which matters when setApplicationName
		// has changed it since construction.
		safeEng.setAppValue(applicationName);
	}
	
	/**
	 * 重新导入p7b证书
	 */
	public void initP7Cert(){
		// Success or failure is only logged; the caller gets no return value and no exception.
		boolean isSuccess = this.safeEng.initP7Cert();
		if(isSuccess)
		{
			LoggerUtil.systemlog(applicationName, "Reload p7 cert success !");
		}
		else
		{
			LoggerUtil.systemlog(applicationName, "Reload p7 cert failed !");
		}
	}
	
	public void verifyCRL(){
		// Any exception is caught and written to both the debug and error logs, so a failed CRL
		// check never reaches the caller.
		try {
			this.safeEng.verifyCRL();
		} catch (Exception e) {
			LoggerUtil.debuglog(applicationName, "Exception in verfying CRL certificate！", e);
			LoggerUtil.errorlog(applicationName, "Exception in verfying CRL certificate!", e);
		}
	}
	
	public SecurityEngine getSafeEng() throws InitException {
		// Throws InitException rather than handing out a null engine.
		if (this.safeEng==null){
			LoggerUtil.debuglog(applicationName, "SecurityEngine failed to initialize!");
			LoggerUtil.errorlog(applicationName,"SecurityEngine failed to initialize!");
			throw new InitException("Failed to initialize！");
		}
		return safeEng;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		// Changes the name used for logging, Base64Util, HashUtil and setDebug; the engine was
		// built with the original name, and only initAppValue passes the new one to it.
		this.applicationName = applicationName;
	}

	public void setDebug(boolean isDebug) throws InitException {
		// A null name fails here with InitException before LoggerUtil.setDebug is reached; the
		// flag is then passed on as the string "true" or "false".
		if (this.applicationName==null){
			LoggerUtil.errorlog(applicationName,"Application failed to initialize!");
			LoggerUtil.debuglog(applicationName, "Application failed to initialize!");
			throw new InitException("Application failed to initialize!");
		}
		if(isDebug){
			LoggerUtil.setDebug(applicationName,"true");
		}else{
			LoggerUtil.setDebug(applicationName,"false");
		}
	}
	
	public void setSignMethod(String signMethod) throws AlgorithmNotFoundException {
		// The code is looked up first, so an unknown name, or null (which matches no entry),
		// throws AlgorithmNotFoundException and leaves both fields unchanged. Both setters share
		// one table, so a cipher name such as "AES-128" is also accepted here.
		this.signMethodNum = getNumFromString(signMethod);
		this.signMethod = signMethod;
	}
	
	public String getSignMethod(){
		return this.signMethod;
	}
	
	public void setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException{
		// Same lookup as setSignMethod; for example "T-DES2KEY" stores BCA_ALGO_3DES_2KEY.
		this.encryptMethodNum = getNumFromString(encryptMethod);
		this.encryptMethod = encryptMethod;
	}
	
	public String getEncryptMethod(){
		return this.encryptMethod;
	}

	public String getServerCertificate() throws Base64Exception {
		String signCert = safeEng.getSignCertString();
		// A null or empty signing certificate makes the method return the encryption certificate
		// unchecked, so the result can itself be null or empty.
		if(signCert==null || "".equals(signCert)){
			// signCert为空，则返回加密证书
			signCert = safeEng.getEncryptCertString();
			return signCert;
		}
		return signCert;
	}

	/**
	 * 获取服务器证书
	 * @return
	 */
	public String getServerCertificate(int certUsage) throws Base64Exception{
		// Any usage other than the key-exchange or sign constants yields null rather than an
		// exception.
		if(certUsage == BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE){//加密
			return safeEng.getEncryptCertString();
		}else if(certUsage == BJCA_type.BCA_KEYUSAGE_SIGN){//签名
			return safeEng.getSignCertString();
		}else{
			return null;
		}
	}

	public String genRandom() throws Base64Exception {
		return safeEng.getRandomString();
	}

	public String genRandom(int len) throws Base64Exception {
		return this.safeEng.getRandomString(len);
	}

	public String getCertInfo(String base64EncodeCert, int type) throws Base64Exception, GetCertInfoException {
		return this.safeEng.getCertInfo(base64EncodeCert, type);
	}

	public String getCertInfoByOid(String base64EncodeCert, String oid) throws Base64Exception, GetCertInfoException {
		return this.safeEng.getCertInfoByOid(base64EncodeCert, oid);
	}

	public int validateCert(String base64EncodeCert) throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException {
		return this.safeEng.validateCert(base64EncodeCert);
	}

	public String signData(String inData) throws Base64Exception, HashException, RsaSignException {
		// Reads signMethodNum at call time, so a later setSignMethod affects only later
		// signatures.
		return this.safeEng.signDataPkcs1(inData, signMethodNum);
	}

	public String signData(byte[] inData) throws Base64Exception, HashException, RsaSignException {
		return this.safeEng.signDataPkcs1(inData, signMethodNum);
	}

	/**
	 * 本方法实现的功能是对摘要数据的签名
	 * @param hashedData 摘要后的数据
	 * @return byte[] 签名值
	 */
	public byte[] signHashedData(byte[] hashedData){
		// The caller supplies an already-hashed value, so signMethodNum is not consulted and no
		// checked exception is declared.
		return this.safeEng.signHashDataPkcs1(hashedData);
	}
	
	public boolean verifySignedData(String signCert, String inData, String signedData) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		// This wrapper takes the certificate first, but the engine receives data, signature,
		// certificate and then the code; keep that order when editing.
		return this.safeEng.verifySignedDataPkcs1(inData, signedData, signCert, signMethodNum);
	}

	public boolean verifySignedData(String signCert, byte []inData,String signedData) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		return this.safeEng.verifySignedDataPkcs1(inData, signedData, signCert, signMethodNum);
	}
	
	public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue)throws VerifySignDataException, Base64Exception{
		// No algorithm code is passed here, unlike verifySignedData.
		boolean isSuccess = this.safeEng.verifySignatureByHashedData(base64EncodeCert, hashedData, signedValue);
		return isSuccess;
	}

	public String signFile(String file) throws HashException, RsaSignException, Base64Exception {
		return this.safeEng.signFile(file, signMethodNum);
	}

	public boolean verifySignedFile(String signCert, String file, String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		return this.safeEng.verifySignedFile(signCert, file, signValue, signMethodNum);
	}

	public String signData(InputStream inData) throws HashException, RsaSignException, Base64Exception{
		// Streams go to the InputStream overload of the engine's signFile, with signMethodNum as
		// for path signing.
		return this.safeEng.signFile(inData, signMethodNum);
	}

	public boolean verifySignedData(String signCert,InputStream inData , String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException{
		return this.safeEng.verifySignedFile(signCert, inData, signValue, signMethodNum);
	}

	public String secretSegment(String secret, int n, int m, int clumnLen) throws SecretSegmentException {
		// n, m and clumnLen reach the engine unchanged; no range checks are made here.
		return this.safeEng.secretSegment(secret, n, m, clumnLen);
	}

	public String secretRecovery(String segment) throws SecretRecoveryException {
		return this.safeEng.secretRecovery(segment);
	}

	public String encryptData(String key, String clearText) throws EncryptDataException, IOException, Base64Exception {
		// The symmetric string and file calls all use encryptMethodNum, so encrypting and
		// decrypting the same data need the same setEncryptMethod choice in effect.
		return this.safeEng.encryptDataStringKey(key, clearText, encryptMethodNum);
	}

	public String decryptData(String key, String cipherText) throws DecryptDataException, Base64Exception, IOException {
		return this.safeEng.decryptData(key, cipherText, encryptMethodNum);
	}

	public boolean encryptFile(String key, String clearFile, String cipherFile) throws Base64Exception, EncryptDataException {
		return this.safeEng.encryptFile(key, clearFile, cipherFile, encryptMethodNum);
	}

	public boolean decryptFile(String key, String cipherFile, String textFile) throws Base64Exception, DecryptDataException {
		return this.safeEng.decryptFile(key, cipherFile, textFile, encryptMethodNum);
	}

	public String pubKeyEncrypt(String signCert, String clearText) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		// The public-key and private-key calls take no algorithm code from this object.
		return this.safeEng.pubKeyEncrypt(signCert, clearText);
	}

	/** 使用OAEP的公钥加密 */
	public String pubKeyEncrypt_OAEP(String signCert, String clearText) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		return this.safeEng.pubKeyEncrypt_OAEP(signCert, clearText);
	}

	/** 使用OAEP的公钥加密 */
	public String pubKeyEncrypt_OAEP(String signCert, byte[] clearText) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		return this.safeEng.pubKeyEncrypt_OAEP(signCert, clearText);
	}

	public String pubKeyEncrypt(String signCert, byte[] clearText) throws Base64Exception, GetCertInfoException, RsaEncryptException {
		return this.safeEng.pubKeyEncrypt(signCert, clearText);
	}

	public String priKeyDecrypt(String inData) throws Base64Exception, RsaDecryptException {
		return this.safeEng.priKeyDecrypt(inData);
	}

	/** 使用OAEP的私钥解密 */
	public String priKeyDecrypt_OAEP(String inData) throws Base64Exception, RsaDecryptException {
		return this.safeEng.priKeyDecrypt_OAEP(inData);
	}

	/**
	 * 添加一个待签名的文件路径,空路径不添加
	 */
	public boolean addSignFile(String filePath) {
		boolean bl = false;
		// Null and empty paths are rejected with false; anything else, including duplicates or
		// whitespace-only text, is appended and returns true.
		if (filePath != null && !"".equals(filePath)) {
			fileList.add(filePath);
			bl = true;
		}
		return bl;
	}

	/**
	 * 添加一个待签名的字符串,空字符串不添加
	 */
	public boolean addSignString(String inData) {
		boolean bl = false;
		// Same rule as addSignFile: null or empty strings give false, and everything else is
		// appended, duplicates included.
		if (inData != null && !"".equals(inData)) {
			stringList.add(inData);
			bl = true;
		}
		return bl;
	}

	/**
	 * 清空之前添加的需要签名的数据
	 */
	public void clearAllSignData() {
		// Empties both lists so the next batch starts fresh.
		fileList.clear();
		stringList.clear();
	}

	/**
	 * 输入之前添加的待签名的数据进行签名
	 * 
	 * @return
	 * @throws Base64Exception
	 * @throws RsaSignException
	 * @throws NoSuchAlgorithmException
	 */
	public String signAll() throws RsaSignException, Base64Exception,
			NoSuchAlgorithmException {
		// Passes the live lists; if nothing was added, both are empty and the engine decides the
		// outcome.
		return this.safeEng.signAll(fileList, stringList, signMethodNum);
	}

	/**
	 * 批量验证 1.验签失败返回 false 2.验签成功 返回 true
	 * 
	 * @param signCert
	 * @param signValue
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean verifySignAll(String signCert, String signValue)
			throws Base64Exception, GetCertInfoException, RsaVerifySignException,
			NoSuchAlgorithmException {
		// Checks against whatever the lists hold now, so call it before clearAllSignData and
		// without adding items since signAll.
		return this.safeEng.verifySignAll(fileList, stringList, signCert,
				signValue, signMethodNum);
	}

	public String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException {
		// Built from the same two lists and signMethodNum as signAll.
		return this.safeEng.getTotalTsReq(fileList, stringList, signMethodNum);
	}

	/**
	 * 此处主要用于附加数字签名
	 */
	public String signDataPkcs7(String inData) throws Pkcs7SignException {
		return this.safeEng.signDataPkcs7(inData, signMethodNum);
	}

	/**
	 * 验证PKCS7签名信息
	 */
	public boolean verifySignedDataPkcs7(String pkcs7SignData) throws Pkcs7VerifySignException {
		return this.safeEng.verifySignedDataPkcs7(pkcs7SignData);
	}

	/**
	 * 获取p7签名的相关信息 类型有:签名者证书的DN主题项等
	 */
	public String getP7SignDataInfo(String p7SignData, int type) throws Pkcs7DecodeException {
		return this.safeEng.getP7SignDataInfo(p7SignData, type);
	}

	/**
	 * 对数据进进行数字信封信封
	 */
	public String encodeP7EnvelopedData(String enCert, String oriData) throws Base64Exception, Pkcs7EncodeEnvelopeException {
		// Only the envelope encoder here takes encryptMethodNum; the decoders and
		// sign-and-envelope take no code from this object.
		return this.safeEng.encodeP7EnvelopedData(enCert, oriData,encryptMethodNum);
	}

	/**
	 * 对P7数字信封进行解包
	 */
	public String decodeP7EnvelopedData(String oriData) throws Pkcs7DecodeEnvelopeException {
		return this.safeEng.decodeP7EnvelopedData(oriData);
	}

	/**
	 * 对P7进行签名和信封
	 * @param enCert 加密证书
	 * @param oriData 签名和信封的原始数据
	 * @return
	 * @throws Base64Exception
	 * @throws Pkcs7EncodeException
	 */
	public String encodeP7SignAndEnvelopData(String enCert, String oriData)throws Base64Exception, Pkcs7EncodeException {
		return this.safeEng.encodeP7SignAndEnvelopData(enCert, oriData);
	}

	/**
	 * 对PKCS7进行拆解还原成原始数据
	 */
	public String decodeP7SignAndEnvelopData(String oriData) throws Pkcs7DecodeException {
		return this.safeEng.decodeP7SignAndEnvelopeData(oriData);
	}

	/**
	 * XML文本数字签名 该接口增加签名算法设置类型
	 * @throws XmlSignException 
	 */
	public String signDataXML(String inData) throws XmlSignException {
		return this.safeEng.signDataXML(inData, signMethodNum);
	}

	/**
	 * XML文本签名检验
	 */
	public boolean verifySignedDataXML(String signValue) throws XmlVerifySignException {
		// Passes the current signMethodNum, unlike verifySignedDataPkcs7, which takes none.
		return this.safeEng.verifySignedDataXML(signValue,signMethodNum);
	}

	/**
	 * 获取XML签名值的相关信息
	 * @throws GetXMLSignInfoException 
	 * @throws JDOMException 
	 */
	public String getXMLSignatureInfo(String inData , int type) throws GetXMLSignInfoException, JDOMException {
		return this.safeEng.getXMLSignatureInfo(inData, type);
	}

	/**
	 * 获取时间戳请求信息
	 */
	public String createTimeStampRequest(String oriData) throws HashException, TsException, Base64Exception {
		// Uses signMethodNum, as verifyTimeStamp does, so both receive whatever setSignMethod last
		// stored.
		return this.safeEng.createTimeStampRequest(oriData, signMethodNum);
	}

	/**
	 * 生成时间戳响应
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 */
	public String createTimeStamp(String  inData) throws Base64Exception, TsException{
		return safeEng.createTimeStampResponse(inData);
	}

	/**
	 * 根据原始数据生成时间戳
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 */
	public String createTSByOriginalData(String inData)throws Base64Exception, TsException{
		return safeEng.createTsRespByOriginalData(inData);
	}

	/**
	 * 验证时间戳
	 */
	public boolean verifyTimeStamp(String oriData,String timeStamp) throws Base64Exception, TsException,
			HashException {
		return this.safeEng.verifyTimeStamp(oriData, timeStamp, signMethodNum);
	}

	/**
	 * 获取时间戳相关信息
	 */
	public String getTimeStampInfo(String timeStamp, int type) throws Base64Exception, TsException, ParseException, Pkcs7DecodeException {
		return this.safeEng.getTimeStampInfo(timeStamp, type);
	}

	/**
	 * Base64 编码
	 */
	public String base64Encode(byte[] inData) throws Base64Exception {
		// A fresh Base64Util is built on each call with the current applicationName; the engine is
		// not involved.
		Base64Util base64Util = new Base64Util(this.applicationName);
		return base64Util.BJS_EncodeBase64(inData);
	}

	/**
	 * Base64 解码
	 */
	public byte[] base64Decode(String inData) throws Base64Exception{
		Base64Util base64Util = new Base64Util(this.applicationName);
		return base64Util.BJS_DecodeBase64(inData);
	}

	/**
	 * hash 摘要
	 */
	public String hash_string(String msg) throws HashException, Base64Exception {
		HashUtil hashUtil = new HashUtil(this.applicationName);
		// msg.getBytes() uses the platform default charset, so the same text can hash differently
		// on different platforms; a null msg throws NullPointerException, and the first argument
		// is fixed at 0 rather than taken from signMethodNum.
		return hashUtil.BJS_Hash(0, msg.getBytes());
	}

	/**
	 * hash 摘要
	 */
	public byte[] hash_byte(byte[] msg) throws HashException {
		HashUtil hashUtil = new HashUtil(this.applicationName);
		// Also passes a fixed 0, so setSignMethod has no effect on it.
		return hashUtil.BJS_HashBytes(0, msg);
	}

	private long getNumFromString(String methodStr) throws AlgorithmNotFoundException {
		// Matches are exact and case-sensitive; for example "rsa-sha1" or null falls through to
		// the final else and throws.
		if ("RSA-SHA1".equals(methodStr))
			return BJCA_type.BCA_ALGO_SHA1_160;
		else if ("RSA-MD5".equals(methodStr))
			return BJCA_type.BCA_ALGO_MD5;
		else if ("RSA-MD2".equals(methodStr))
			return BJCA_type.BCA_ALGO_MD2;
		else if ("DES".equals(methodStr))
			return BJCA_type.BCA_ALGO_DES;
		else if ("T-DES2KEY".equals(methodStr))
			return BJCA_type.BCA_ALGO_3DES_2KEY;
		else if ("T-DES".equals(methodStr))
			return BJCA_type.BCA_ALGO_3DES_3KEY;
		else if ("SSF33".equals(methodStr))
			return BJCA_type.BCA_ALGO_SSF33;
		else if ("AES-128".equals(methodStr)) {
			return BJCA_type.BCA_ALG0_AES_128;
		} else if ("AES-192".equals(methodStr)) {
			return BJCA_type.BCA_ALG0_AES_192;
		} else if ("AES-256".equals(methodStr)) {
			return BJCA_type.BCA_ALG0_AES_256;
		} else{
			throw new AlgorithmNotFoundException("此算法无效！");
		}
	}

	public String hash_file(String hashFilePath) throws HashException,RsaSignException, Base64Exception {
		// Unlike hash_string and hash_byte, this passes signMethodNum.
		return this.safeEng.hashFile(hashFilePath, signMethodNum);
	}

	public String getAllP7b() {
		return this.safeEng.getAllP7b();
	}
	
	public boolean encryptData(String key,InputStream is, OutputStream os) throws EncryptDataException, IOException{
		// Passes the literal 0 as the last argument, not encryptMethodNum, so setEncryptMethod
		// does not reach this stream overload; the stream decryptData below does the same.
		boolean isSuccess =this.safeEng.encryptDataStringKey(key, is, os, 0);
		return isSuccess;
	}
	
	public boolean decryptData(String key,InputStream is, OutputStream os) throws DecryptDataException, IOException{
		boolean isSuccess =this.safeEng.decryptData(key, is, os, 0);
		return isSuccess;
	}
	
	
}
