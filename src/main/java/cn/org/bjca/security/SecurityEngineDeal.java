/*
 * Serves as the entry point and shared contract for a per-application security engine. getInstance
 * resolves the root path, loads the XML configuration once and starts the three background
 * threads. It then returns the cached engine for an application name, or builds one. The device
 * type in configuration picks the implementation: "4" or "5" gives the Java engine on Bouncy
 * Castle, and any other non-null value gives the JNI engine. Call setRootPath before the first
 * getInstance, since getInstance falls back to GetPathUtil.setConfigPath only when no root path is
 * set; release stops the threads getInstance started.
 */
package cn.org.bjca.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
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
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.security.SecurityEngineDeal_java;
import cn.org.bjca.jni.security.SecurityEngineDeal_jni;
import cn.org.bjca.utils.GetPathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.text.ParseException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Subclasses supply every cryptographic operation declared below, while this class holds only the
 * static factory and the thread shutdown, so a new operation declared here must be implemented in
 * the engines that getInstance builds.
 */
public abstract class SecurityEngineDeal implements SuperEngine {

	/**
	 * Also sends logs to a logs subdirectory of the root, so a root R gives the log path R/logs/.
	 * It is synchronized on the class, the same lock getInstance uses, so it cannot run while
	 * getInstance is inside a locked block.
	 */
	public static synchronized void setRootPath(String path) {
		GetPathUtil.setBJCAROOT_Path(path);
		LoggerUtil.setLogPath(path + "/" + "logs" + "/");
	}

	/**
	 * An unknown name throws AppNotfoundException before any cache lookup, so it is never cached.
	 * A Java-engine request returns null, and caches nothing, when the provider check below fails.
	 */
	public static SecurityEngineDeal getInstance(String appname)
			throws JDOMException, IOException, InitException, AppNotfoundException {
		// The path is tested again inside the class lock, so threads arriving together set the
		// default config path at most once. A path already given through setRootPath is kept.
		if (GetPathUtil.getBJCAROOT_Path() == null) {
			synchronized (SecurityEngineDeal.class) {
				if (GetPathUtil.getBJCAROOT_Path() == null) {
					GetPathUtil.setConfigPath();
				}
			}
		}
		// A null XmlConfig.version gates the one-time startup: log the version, load the config,
		// then start the threads, which therefore start only after loadConfig returns. After
		// release, a later call skips this block while version is non-null, so the stopped threads
		// are not started again.
		if (XmlConfig.version == null) {
			synchronized (SecurityEngineDeal.class) {
				if (XmlConfig.version == null) {
					System.out.println("Secx Version:2.5.11 build201101061431");
					LoggerUtil.systemlog("all", "Secx Version:2.5.11 build201101061431");
					XmlConfig.loadConfig();
					xmlThread.start();
					p7Thread.start();
					crlThread.start();
				}
			}
		}

		// The config is read on every call and before the cache check, so a name removed from
		// configuration fails even if an engine for it was cached earlier.
		String devicetype = XmlConfig.getWebappsDeviceType(appname);
		if (devicetype == null) {
			LoggerUtil.errorlog(appname, "Not found that application name !");
			LoggerUtil.debuglog(appname, "Not found that application name !");
			throw new AppNotfoundException("Not found that application name !");
		}

		// Fast path without the lock. The check is repeated inside the lock so that two first
		// callers for one name do not build two engines.
		if (listApp.containsKey(appname)) {
			return (SecurityEngineDeal) listApp.get(appname);
		}

		synchronized (SecurityEngineDeal.class) {
			if (listApp.containsKey(appname)) {
				return (SecurityEngineDeal) listApp.get(appname);
			}

			// Only the exact strings "4" and "5" choose the Java engine; every other device type,
			// including an unrecognised code, falls through to the JNI engine.
			if (("4".equals(devicetype)) || ("5".equals(devicetype))) {
				LoggerUtil.systemlog("all", appname + " application enter java entrance!");
				Security.addProvider(new BouncyCastleProvider());
				// a repeated add returns -1 once the provider is installed
				int providerIndex = Security.addProvider(new BouncyCastleProvider());
				// Any index other than -1 means the second add inserted a provider, so the first
				// had not left one installed. The method then gives up before creating an engine
				// or touching listApp.
				if (providerIndex != -1) {
					System.out.println(
							appname + " Add provider failed when application initialization !");
					LoggerUtil.errorlog(appname,
							appname + " Add provider failed when application initialization !");
					return null;
				}
				SecurityEngineDeal obj = new SecurityEngineDeal_java(appname);
				// The engine is cached before verifyCRL runs, so it stays in listApp whatever
				// verifyCRL does.
				listApp.put(appname, obj);
				obj.verifyCRL();
				return obj;
			}
			LoggerUtil.systemlog("all", appname + " application enter jni entrance!");
			// Same registration order as the Java branch: cache first, then verifyCRL.
			SecurityEngineDeal obj = new SecurityEngineDeal_jni(appname);
			listApp.put(appname, obj);
			obj.verifyCRL();
			return obj;
		}
	}

	/**
	 * The threads are static and shared by all engines, so calling this on any one engine halts
	 * that background work for every application. Cached engines stay in listApp.
	 */
	public void release() {
		xmlThread.stop();
		p7Thread.stop();
		crlThread.stop();
	}

	public abstract void initAppValue();

	public abstract void initP7Cert();

	public abstract String getApplicationName();

	public abstract void setApplicationName(String applicationName);

	public abstract void setDebug(boolean isDebug) throws InitException;

	public abstract void setSignMethod(String signMethod) throws AlgorithmNotFoundException;

	public abstract String getSignMethod();

	public abstract void setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException;

	public abstract String getEncryptMethod();

	public abstract String getServerCertificate() throws Base64Exception;

	public abstract String getServerCertificate(int certUsage) throws Base64Exception;

	public abstract String genRandom() throws RandomNumberException, Base64Exception;

	public abstract String genRandom(int len) throws RandomNumberException, Base64Exception;

	public abstract String getCertInfo(String base64EncodeCert, int type)
			throws Base64Exception, GetCertInfoException;

	public abstract String getCertInfoByOid(String base64EncodeCert, String oid)
			throws Base64Exception, GetCertInfoException;

	public abstract int validateCert(String base64EncodeCert)
			throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException;

	public abstract String signData(String inData)
			throws Base64Exception, HashException, RsaSignException;

	public abstract String signData(byte[] inData)
			throws Base64Exception, HashException, RsaSignException;

	public abstract byte[] signHashedData(byte[] hashedData);

	public abstract String signData(InputStream inData)
			throws HashException, RsaSignException, Base64Exception;

	public abstract boolean verifySignedData(String base64EncodeCert, String inData, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

	public abstract boolean verifySignedData(String base64EncodeCert, byte[] inData, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

	public abstract boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData,
			byte[] signedValue)
			throws VerifySignDataException, Base64Exception;

	public abstract String signFile(String inFile)
			throws HashException, RsaSignException, Base64Exception;

	public abstract boolean verifySignedFile(String base64EncodeCert, String inFile, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

	public abstract boolean verifySignedData(String base64EncodeCert, InputStream inData, String signValue)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

	public abstract String secretSegment(String secret, int N, int K, int algID)
			throws SecretSegmentException;

	public abstract String secretRecovery(String segment) throws SecretRecoveryException;

	public abstract String encryptData(String key, String inData)
			throws EncryptDataException, IOException, Base64Exception;

	public abstract boolean encryptData(String key, InputStream inputStream, OutputStream outputStream)
			throws EncryptDataException, IOException;

	public abstract boolean decryptData(String key, InputStream inputStream, OutputStream outputStream)
			throws DecryptDataException, IOException;

	public abstract String decryptData(String key, String inData)
			throws DecryptDataException, Base64Exception, IOException;

	public abstract boolean encryptFile(String key, String inFile, String outFile)
			throws Base64Exception, EncryptDataException;

	public abstract boolean decryptFile(String key, String inFile, String outFile)
			throws Base64Exception, DecryptDataException;

	public abstract String pubKeyEncrypt(String base64EncodeCert, String inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;

	public abstract String pubKeyEncrypt(String base64EncodeCert, byte[] inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;

	public abstract String pubKeyEncrypt_OAEP(String base64EncodeCert, String inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;

	public abstract String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] inData)
			throws Base64Exception, GetCertInfoException, RsaEncryptException;

	public abstract String priKeyDecrypt(String inData) throws Base64Exception, RsaDecryptException;

	public abstract String priKeyDecrypt_OAEP(String inData) throws Base64Exception, RsaDecryptException;

	public abstract boolean addSignFile(String filePath);

	public abstract boolean addSignString(String inData);

	public abstract void clearAllSignData();

	public abstract String signAll() throws RsaSignException, Base64Exception, NoSuchAlgorithmException;

	public abstract boolean verifySignAll(String base64EncodeCert, String signValue)
			throws Base64Exception, GetCertInfoException, RsaVerifySignException, NoSuchAlgorithmException;

	public abstract String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException;

	public abstract String signDataPkcs7(String inData)
			throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception;

	public abstract boolean verifySignedDataPkcs7(String pkcs7SignData) throws Base64Exception, Pkcs7VerifySignException;

	public abstract String getP7SignDataInfo(String pkcs7SignData, int type)
			throws Pkcs7DecodeException, Base64Exception;

	public abstract String encodeP7EnvelopedData(String base64EncodeCert, String inData)
			throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;

	public abstract String decodeP7EnvelopedData(String inData)
			throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException;

	public abstract String encodeP7SignAndEnvelopData(String base64EncodeCert, String inData)
			throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;

	public abstract String decodeP7SignAndEnvelopData(String inData)
			throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException;

	public abstract String signDataXML(String inData) throws XmlSignException;

	public abstract boolean verifySignedDataXML(String inData) throws XmlVerifySignException;

	public abstract String getXMLSignatureInfo(String XMLSignedData, int type)
			throws GetXMLSignInfoException, JDOMException;

	public abstract String createTimeStampRequest(String inData)
			throws HashException, TsException, Base64Exception;

	public abstract String createTimeStamp(String tsRequest) throws Base64Exception, TsException;

	public abstract String createTSByOriginalData(String inData) throws Base64Exception, TsException;

	public abstract boolean verifyTimeStamp(String inData, String tsResponseData)
			throws Base64Exception, TsException, HashException;

	public abstract String getTimeStampInfo(String tsResponseData, int type)
			throws Base64Exception, TsException, ParseException, Pkcs7DecodeException;

	public abstract String base64Encode(byte[] inData) throws Base64Exception;

	public abstract byte[] base64Decode(String inData) throws Base64Exception;

	public abstract String hash_string(String inData) throws HashException, Base64Exception;

	public abstract byte[] hash_byte(byte[] inData) throws HashException;

	public abstract String hash_file(String filePath) throws HashException, RsaSignException, Base64Exception;

	public abstract String getAllP7b();
}
