/*
 * Binds one configured application to its certificates, keys and trusted CA data, then offers
 * signing, verification, symmetric and public-key encryption, PKCS#7 envelope, XML signature and
 * time-stamp operations, each handed to a helper utility. initialApp must run first. It loads the
 * global XML configuration if needed, copies this application's settings through setAppValue,
 * loads the server certificates and keys once through initSvrCert, and reads the trusted P7 chains
 * through initP7Cert. The signing and decryption methods then pass the interface model, key type,
 * container, pfx bytes, private key and P11 handle that those steps stored. Helper objects are
 * created anew on each call and are given the application name.
 */
package cn.org.bjca.java.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.ValueProvider;
import cn.org.bjca.config.XmlConfig;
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
import cn.org.bjca.framework.Log;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.KeyUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.SecretUtil;
import cn.org.bjca.java.utils.TimeStampUtil;
import cn.org.bjca.java.utils.TsUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.security.SuperEngine;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.P7bUtil;

import java.util.Base64;

/**
 * Each instance serves a single application. Its fields stay null, apart from m_Iinitmodel, which
 * defaults to 3, until initialApp fills them. The signing, decryption and validation methods read
 * these fields rather than taking key material as arguments.
 */
public class SecurityEngine extends Log {

	/**
	 * 接口类型（3为pfx文件，4为JKS，5为P11接口）
	 */
	public int m_Iinitmodel = 3; 

	/**
	 * debug开关 true为debug开，false为debug关
	 */
	private String debug = "false";

	/**
	 * 配置文件中对应的key容器
	 */
	private String m_container = null;

	/**
	 * 应用的名称
	 */
	private String m_appName = null;

	/**
	 * 应用对应的设备类型
	 */
	private String m_devType = null;

	/**
	 * 应用对应的key容器口令
	 */
	private String m_password = null; 

	/**
	 * key的用法，1为单证书，2为双证书
	 */
	private String m_keyType = null;

	/**
	 * 使用JCE方式初始化p11接口的类路径
	 */
	private String m_provider = null;
	/**
	 * Read from the device entry's privatedll property in setAppValue. Within this class it is
	 * only handed out by getPrivateDll.
	 */
	private String m_privateDll = null;

	/**
	 * 策略解析类型
	 */
	private String m_policytype = null;

	/**
	 * 应用信赖的CA名字列表
	 */
	private ArrayList m_catypeList = null;

	/**
	 * 应用信赖的CA对象列表
	 */
	private ArrayList trustObjectList = null;

	/**
	 * 应用禁用的CA的hashcode列表
	 */
	private Properties m_appProhibitsList = null;

	/**
	 * 用户证书及P7的证书验证时间
	 */
	private String m_verifyTime = null;

	/**
	*  证书中唯一标识ID的OID值
	 */
	private String m_uniqidoid = null;

	/**
	 *  应用对应的签名证书
	 */
	private byte[] m_signCertBytes = null;

	/**
	 *  应用对应的加密证书
	 */
	private byte[] m_encryptCertBytes = null;

	/**
	 *  应用对应的加密证书对应的密钥，如果使用P11接口，对应的密钥为P11提供，不使用P11，对应的密钥为来源于此pfx
	 */
	private byte[] m_encryptPfx = null;

	/**
	 *  应用对应的签名证书对应的密钥，如果使用P11接口，对应的密钥为P11提供，不使用P11，对应的密钥为来源于此pfx
	 */
	private byte[] m_signPfx = null;

	/**
	 * 应用对应的私钥对象
	 */
	private KeyStore keyStore;
	/**
	 * Assigned only in the JKS branch (model 4) of initSvrCert and stays null for models 3 and 5.
	 * It is passed to the signing and decryption helpers together with the pfx bytes, the P11
	 * handle and the model number.
	 */
	private PrivateKey privateKey;
	/**
	 * Derived from privateKey by KeyUtil in the JKS branch. It is read only by signHashDataPkcs1,
	 * so in models 3 and 5 that method receives null here.
	 */
	private RSAPrivateCrtKeyParameters privateCrtKey;
	
	/**
	 * 应用对应的p11接口
	 */
	private P11Interface p11Impl;

	/**
	 * 应用信赖的P7证书
	 */
	private ArrayList p7List;
	
	/**
	 * 应用信赖的P7证书 Base64编码
	 */ 
	private String allP7b;
	
	/**
	 * 调用构造方法
	 * @param app
	 */
	public SecurityEngine(String app) {
		// Only the superclass receives the name here. Every other field is filled later by
		// initialApp, so an instance is not ready for cryptographic calls until that has run.
		super(app);
	}
	
	/**
	 * 初始化应用
	 * @return
	 */
	public boolean initialApp(String app) throws JDOMException, IOException, InitException {
		// Starts true when certificates were loaded by an earlier call. That way a second
		// initialApp on the same instance skips initSvrCert and keeps the keys and P11 handle it
		// already has.
		boolean isCertSuccess = m_encryptCertBytes != null;
		// The global configuration is loaded only while XmlConfig.version is still null. Later
		// instances reuse the static tables that setAppValue reads from.
		if( XmlConfig.version == null ) XmlConfig.loadConfig();
		
		//读取此应用对应的外层配置值
		setAppValue(app);
		
		// On a first call m_encryptCertBytes is null, so initSvrCert runs. On a repeat call it is
		// non-null and nothing is reread from disk or device. setAppValue above has still
		// refreshed m_keyType, m_container and the other settings, so those can differ from the
		// loaded keys.
		if( m_encryptCertBytes == null ){
			isCertSuccess = initSvrCert();
		}
		
		// This runs after the certificates because the trust file is stored as a PKCS#7 envelope,
		// and opening it needs the encryption key material that initSvrCert loads. If initSvrCert
		// throws, InitException propagates and this line is never reached.
		boolean isP7Success = initP7Cert();
		
		// Returns true only when both steps report success. A failed P7 load comes back as false,
		// not as an exception.
		if( isCertSuccess && isP7Success ){
			return true;
			
		} else {
			return false;
		}
		
	}

	/**
	 * 初始化该应用对应的所有外层属性
	 * @param app
	 */
	public void setAppValue(String app) {
		// The application must exist in the webapps table. webApp is dereferenced without a null
		// check, so an unknown name ends in a NullPointerException on the next lines.
		Properties webApp = (Properties) XmlConfig.getListWebapps().get(app);

		// m_appName is set before the debug switch so that LoggerUtil.setDebug is keyed on this
		// application.
		this.m_appName = app;

		//设置debug开关
		this.debug = webApp.getProperty("debug");
		//debug开关为false，则关闭debug模式，不记录调试日志
		if( "false".equals(this.debug) ){
			// Reached only for the exact lowercase "false". Any other value, including a missing
			// property, falls through both branches and leaves the logger's setting as it was.
			LoggerUtil.setDebug(this.m_appName, "false");
			debuglog("debug log closed!");

		} else if( "true".equals(this.debug) ){
			//debug开时，记录调试日志
			LoggerUtil.setDebug(this.m_appName, "true");
			debuglog("debug log opened!");
		}

		// 设置key容器名称

		this.m_container = webApp.getProperty("container");

		//获取key容器的口令值
		this.m_password = ((Properties)XmlConfig.getListCerts().get(m_container)).getProperty("password");
		//获取key的用法，单证书还是双证书
		this.m_keyType = ((Properties)XmlConfig.getListCerts().get(m_container)).getProperty("keytype");
		//获得设备名称
		String devicename = ((Properties) XmlConfig.getListCerts().get(m_container)).getProperty(
				"devicename");
		//获得设备类型
		this.m_devType = ((Properties) XmlConfig.getListDevices().get(devicename)).getProperty(
				"providertype");

		//使用接口类型值
		this.m_Iinitmodel = Integer.parseInt(this.m_devType);

		//获取JCE方式的p11接口类路径
		this.m_provider = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("provider");

		// The lookups form a chain: the webapp entry names a container, and the certs entry for
		// that container holds password, keytype and devicename. The device entry named by
		// devicename holds providertype, provider and privatedll. providertype is parsed with
		// Integer.parseInt, so a non-numeric value throws NumberFormatException before this line.
		this.m_privateDll = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("privatedll");
	
		//获取证书验证的时间
		this.m_verifyTime = webApp.getProperty("verifytime");

		//获取策略解析类型
		this.m_policytype = webApp.getProperty("policytype");

		//获取应用信赖的CA列表值
		this.m_catypeList = ValueProvider.getAllTrustName(app);
		// m_catypeList holds CA names that verifyCRL uses as keys into SuperEngine.listCrl. The
		// prohibits list below is cloned, so changes to this engine's copy do not alter the shared
		// configuration table.
		this.trustObjectList = ValueProvider.getAllTrust(app);
		//获取应用禁用的CA的hashcode列表
		this.m_appProhibitsList = (Properties) ((Properties) XmlConfig.getListWebappsProhibits().get(app)).clone();
		//获取应用支持的证书的唯一标识ID的OID值
		m_uniqidoid = webApp.getProperty("uniqidoid");
	}
	
	/**
	 * Reads the file Trust/p7b/<applicationName> under the configuration path and opens it as a
	 * PKCS#7 envelope with this engine's own encryption key. The plaintext is split on '#'
	 * delimiters, and the first certificate of each P7 chain is kept as a trust anchor in p7List.
	 * Any exception is logged and turned into false, leaving p7List and allP7b as they were.
	 */
	public boolean initP7Cert(){
		// 初始化P7 证书
		try {
			FileUtil fileU = new FileUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);

			//获取该应用对应的根证书所保存的全路径，一般保存格式为Base64编码的格式
			String path = GetPathUtil.getConfigPath();
			// Each application has its own trust file, named after applicationName.
			String realPath = path + "/Trust/p7b/" + applicationName;
			//读取文件取得包含所有CA证书与CRL的Base64编码的P7文件的内容
			byte[] allP7file = fileU.readFile(realPath);

			String p7allOne = new String(allP7file);
			// This decryption uses m_encryptPfx, privateKey, p11Impl and m_encryptCertBytes. It
			// therefore fails unless initSvrCert has already set the key source for the current
			// model.
			String realP7All = decodeP7EnvelopedData(p7allOne);

			//把包含所有CA证书与CRL的Base64编码的P7文件的内容按###的分割成多行
			StringTokenizer p7allOneSt = new StringTokenizer(realP7All,"###");
			// The list is built locally and assigned only after every block has parsed, so an
			// exception midway never leaves a half-filled p7List.
			ArrayList appP7List = new ArrayList();
			// 将P7文件里的内容解析成证书对象
			while (p7allOneSt.hasMoreElements()) {
				// StringTokenizer treats each '#' character as a delimiter and skips empty tokens.
				// For example, "A###B" yields "A" and "B", and a single '#' inside a block would
				// also split it.
				String realp7 = p7allOneSt.nextElement().toString();
				// 将每行P7内容转换成字节数组，即DER证书内容
				byte[] p7Byte = base64Util.BJS_DecodeBase64(realp7);
				// 将字节数组转换成证书类Certificate对象
				Certificate[] p7certList = P7bUtil.getCertChain(p7Byte);
				// P7bUtil turns each decoded block into a certificate chain. The loop below only
				// checks that chain for null entries.
				int p7Len = p7certList.length;
				for (int i = 0; i < p7Len; i++) {
					// At the first null entry, the raw Base64 block with its "###" separator is
					// written to Trust/errorp7, the problem is logged and the scan of this chain
					// stops. The block is still considered below if its first entry is non-null.
					if (p7certList[i] == null) {
						fileU.writeFile((realp7 + "###").getBytes(),
								GetPathUtil.getConfigPath() + "/Trust/errorp7");
						System.out
						.println("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
						debuglog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
						errorlog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
						break;
					}
				}
				// Only index 0 of each chain becomes a trust anchor. An empty chain makes this
				// index throw, and the catch below turns that into a false result.
				if (p7certList[0] != null) {
					appP7List.add(p7certList[0]);
				}
			}
			// allP7b keeps the whole decrypted text, separators included. Both fields change
			// together, and only on success.
			allP7b = realP7All;
			p7List = appP7List;
			return true;
			
		} catch (Exception e) {
			// The exception is logged, not rethrown, so initialApp simply sees false.
			errorlog("Exception in initializing P7 certificate",e);
			debuglog("Exception in initializing P7 certificate"); 
			return false;
		}
			
	}

	/**
	 * For each trusted CA name, looks up that CA's CRL in the shared SuperEngine.listCrl table and
	 * checks whether the public key of any P7 anchor verifies the CRL's signature. Results are
	 * only logged and printed; nothing is returned or thrown. It dereferences p7List and
	 * m_catypeList, so it needs a successful initialApp first.
	 */
	public void verifyCRL(){
		boolean isSuccess = false;
		// 验证CRL签名是否用该AppName对应的P7 证书进行签名的
		ArrayList cloneP7List = (ArrayList) p7List.clone();
		// Both the anchor list and the shared CRL table are shallow-copied. Entries added to or
		// removed from them during the loop therefore do not affect this pass.
		Hashtable listCrl = (Hashtable) SuperEngine.listCrl.clone();
		for (int i = 0; i < m_catypeList.size(); i++) {
			String caName = (String) m_catypeList.get(i);
			X509CRL crlObj = null;
			try {
				// Hashtable.get returns null for an unknown name. A ClassCastException from an
				// entry that is not an X509CRL is caught and treated like a missing CRL.
				crlObj = (X509CRL)listCrl.get(caName);
			} catch (Exception e) {
				crlObj = null;
				errorlog("Exception in getting crl object from list",e);
				debuglog("Exception in getting crl object from list");
			}
			if (crlObj != null) {				
				int p7Length = cloneP7List.size();
				// Stops at the first anchor whose key verifies. For example, with anchors A, B and
				// C and a CRL signed by B, A fails, B succeeds and C is never tried.
				for (int j = 0; j < p7Length; j++) {
					Certificate p7Obj = (Certificate) cloneP7List.get(j);
					debuglog("P7 content in verifying CRL == "
							+ p7Obj.hashCode());
					PublicKey oPbKey = p7Obj.getPublicKey();
					try {
						crlObj.verify(oPbKey);

						isSuccess = true;
						break;
					} catch (Exception ex) {
						// A failed verify only clears the flag and the loop moves on. The value
						// left after the loop therefore says whether any anchor matched.
						isSuccess = false;
					}
				}
			} else {
				debuglog(caName + " CRL in memory is null !!!");
				System.out.println(caName + " CRL IS NULL !");
				// A CA with no CRL in memory counts as success. Only a CRL that is present but
				// verified by no anchor produces the "invalid" messages below.
				isSuccess = true;
			}
			debuglog(caName + " CRL verification result == " + isSuccess);
			if (!isSuccess) {
				errorlog(caName
								+ " crl is invalid !!!, need to update crl again!!!");
				System.out
				.println(caName
						+ " CRL IS INVALID!!! MUST UPDATE THE CRL AGAIN!!!");
			}
		}
	}

	/**
	 *  初始化服务器证书
	 * @return
	 * @throws InitException
	 */
	private boolean initSvrCert() throws InitException {
		// Nothing in this method sets succ to false. It either returns true or ends with
		// InitException, or with an exception from the path and file helpers.
		boolean succ = true;
		
		GetPathUtil getPathUtil = new GetPathUtil(applicationName);
		FileUtil fileUtil = new FileUtil(applicationName);
		KeyUtil keyUtil = new KeyUtil(applicationName);
		
		// The configured keytype is 1 when one certificate serves both signing and encryption, and
		// 2 for separate pairs. A non-numeric value throws NumberFormatException here.
		int keyUsage = Integer.parseInt(m_keyType);

		// 按接口类型分情况读取证书和密钥
		if (m_Iinitmodel == 3) {
			// 读取证书和密钥文件
			String pixpath = null;
			// Model 3 reads both the DER certificate and the pfx container from disk paths derived
			// from the container name. The exchange (encryption) pair is read first.
			String derpath = null;
			pixpath = getPathUtil.getDiskExchPfx(m_container);
			derpath = getPathUtil.getDiskExchCert(m_container);
			m_encryptCertBytes = fileUtil.readFile(derpath);
			m_encryptPfx = fileUtil.readFile(pixpath);
			// With key type 1 the sign fields point at the same arrays as the encryption fields. A
			// key type other than 1 or 2 leaves the sign fields unassigned.
			if (keyUsage == 1) {
				m_signCertBytes = m_encryptCertBytes;
				m_signPfx = m_encryptPfx;
			} else if (keyUsage == 2) {
				// The path variables are reused for the separate signing certificate and pfx.
				pixpath = getPathUtil.getDiskSignPfx(m_container);
				derpath = getPathUtil.getDiskSignCert(m_container);
				m_signCertBytes = fileUtil.readFile(derpath);
				m_signPfx = fileUtil.readFile(pixpath);
			}

		} else if (m_Iinitmodel == 4) {
			// 读取证书
			String derpath = null;
			// Model 4 reads only the exchange certificate from a DER file and takes the key from a
			// JKS keystore. With key type 2, m_signCertBytes is not assigned in this branch.
			derpath = getPathUtil.getDiskExchCert(m_container);
			m_encryptCertBytes = fileUtil.readFile(derpath);

			if (keyUsage == 1) {
				m_signCertBytes = m_encryptCertBytes;
			}

			try {
				// 加载jks文件
				keyStore = KeyStore.getInstance("JKS");
				String jksPath = getPathUtil.getEnciphermentJksPath(m_container);
				FileInputStream oFis = new FileInputStream(jksPath);
				// The same configured password opens the keystore and the key entry, and the
				// entry's alias is the container name.
				keyStore.load(oFis, m_password.toCharArray());
				oFis.close();
				// 根据JKS文件获取密钥
				Key oKey = keyStore.getKey(this.m_container, m_password.toCharArray());
				privateKey = (PrivateKey) oKey;
				// KeyUtil converts the JCA key into the CRT parameters that signHashDataPkcs1
				// passes on.
				privateCrtKey = keyUtil.getPrivateKey(privateKey);

			} catch (Exception e) {				
				errorlog("Exception in initialized server certificate!",e);
				debuglog("Exception in initialized server certificate!");
				// The cause is logged above, but the new InitException carries only the message.
				throw new InitException("Exception in initialized server certificate!");
			}
		} else if (m_Iinitmodel == 5) {
			// 读取证书
			try {
				// Model 5 creates the P11 implementation by reflection from the device's provider
				// class name, using its no-argument constructor. A missing class, or one that does
				// not implement P11Interface, ends in InitException.
				if (m_provider != null) {
					debuglog("The p11 Class == " + m_provider);
					p11Impl = (P11Interface) Class.forName(m_provider).newInstance();
					// 设置p11类依赖的bjca.conf的根目录
					p11Impl.setProfilePath(GetPathUtil.getBJCAROOT_Path());
				} else {
					// p11Impl is left unassigned here. Unless an earlier call set it,
					// exportUserCertificate below fails on null, which is reported as
					// InitException.
					debuglog("The p11 Class is null !!!");
				}
				
			} catch (Exception e) {
				errorlog("Exception in initialized p11 interface by java!",e);
				debuglog("Exception in initialized p11 interface by java!");
				throw new InitException("Exception in initialized p11 interface by java!");
			}
			try {
				// The certificate comes from the device by container name and key usage. No pfx is
				// read in this model, so m_encryptPfx and m_signPfx stay null.
				m_encryptCertBytes = p11Impl.exportUserCertificate( m_container, keyUsage);
				if (keyUsage == 1) {
					m_signCertBytes = m_encryptCertBytes;
				}
				
			} catch (Exception e) {
				errorlog("Exception in initialized server certificate by p11!",e);
				debuglog("Exception in initialized server certificate by p11!");
				throw new InitException("Exception in initialized server certificate by p11!");
			}
		}
		
		// A model other than 3, 4 or 5 loads nothing and still returns true.
		return succ;
	}

	/** 
	 * 生成随机字符串，长度为10字节
	 * @return
	 * @throws Base64Exception
	 */
	public String getRandomString() throws Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		NumberUtil numberUtil = new NumberUtil(applicationName);
	
		// Ten random bytes are Base64-encoded. With standard padding that gives 16 characters:
		// three full 3-byte groups plus one byte, which ends in "==".
		byte[] random = numberUtil.BJK_GenRandomBytes(10);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}
	
	/**
	 * 生成随机字符串字节数组，长度为10字节
	 * @return
	 */
	public byte[] getRandomByte() {
		NumberUtil numberUtil = new NumberUtil(applicationName);
		// Same ten-byte generator as getRandomString, returned without encoding.
		byte[] random = numberUtil.BJK_GenRandomBytes(10);
		return random;
	}
	
	/** 
	 * 生成指定长度的随机字符串
	 * @param len 字节长度
	 * @return
	 * @throws Base64Exception
	 */
	public String getRandomString(int len) throws Base64Exception {
		NumberUtil numberUtil = new NumberUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// len bytes become 4 × ceil(len/3) characters under standard padding. For example, 16
		// bytes give 24 characters.
		byte[] random = numberUtil.BJK_GenRandomBytes(len);
		String randomString = base64Util.BJS_EncodeBase64(random);
		return randomString;
	}
	
	/**
	 * 生成指定字节长度的随机字符串字节数组
	 * @param len
	 * @return
	 */
	public byte[] getRandomByte(int len) {
		NumberUtil numberUtil = new NumberUtil(applicationName);
		// len is passed straight to the generator, with no range check in this method.
		byte[] random = numberUtil.BJK_GenRandomBytes(len);
		return random;
	}
	
	/**
	 * 根据CA的配置值获得证书中唯一标识ID的OID值
	 * @param caId
	 * @return
	 */
	public String BJC_GetUniqIdOidByCAId(String caId){
		// Reads the trust configuration entry for the given CA id. It is independent of this
		// application's own m_uniqidoid.
		Properties trustCert = ValueProvider.getTrustCert(caId);
		String uniqidoid = trustCert.getProperty("uniqidoid");
		return uniqidoid;
	}

	/**
	 * 获取证书中预定义的字段信息，用户选取正确的type来获取证书中对应的字段的值
	 * @param base64Cert
	 * @param type
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 */
	public String getCertInfo(String base64Cert, int type)
			throws Base64Exception, GetCertInfoException {
		Base64Util base64Util = new Base64Util(applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(applicationName);
		// The certificate arrives as Base64 and is decoded to DER before the field selected by
		// type is read.
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
		String certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
		return certInfo;
	}

	/**
	 * 获取证书中的扩展信息的某个OID对应的值
	 * @param base64Cert
	 * @param oid
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 */
	public String getCertInfoByOid(String base64Cert, String oid)
			throws Base64Exception, GetCertInfoException {
		Base64Util base64Util = new Base64Util(applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(applicationName);
		// Same decoding as getCertInfo, but the value is looked up by extension OID.
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);
		String info = certificatUtil.BJC_GetExtCertInfo(certbuf, oid);
		return info;
	}

	/**
	 * 验证用户证书的有效性
	 * @param base64EncodeCert
	 * @return
	 * @throws Base64Exception
	 * @throws CertificateException
	 * @throws ValidateCertException
	 * @throws GetCertInfoException
	 */
	public int validateCert(String base64EncodeCert) throws Base64Exception,
			CertificateException, ValidateCertException, GetCertInfoException {
		Base64Util base64Util = new Base64Util(applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// Validation uses this application's P7 anchors, verification time, policy type, trusted
		// CA names, prohibited list and unique-ID OID, all set during initialApp. The int result
		// is returned unchanged.
		return certificatUtil.BJC_VerifyUsrCertificate(certbuf, p7List, m_verifyTime,
				m_policytype, m_catypeList, m_appProhibitsList, m_uniqidoid);
	}

	/**
	 * 用私钥对原文进行签名（PKCS1实现方式）
	 * 注意：此签名接口不对原文进行HASH摘要计算，由应用自行对原文进行HASH摘要计算，
	 * 	参数签名方法值一定要和应用自行做HASH摘要计算所用的算法要一致
	 * @param Content   原文的数字摘要的Base64编码
	 * @param signMethod  指定的签名的HASH算法, 如: Algorithm.HS_SHA1
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws RsaSignException
	 */
	public String signDataPkcs1(String Content,long signMethod) throws Base64Exception, HashException, RsaSignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// Signs the default-charset bytes of the string itself, which per the javadoc is the
		// Base64 text of the digest, not the decoded digest. The String overload of
		// verifySignedDataPkcs1 uses the same getBytes call, so the two pair up.
		byte[] signdata = rsaUtil.BJK_RsaSignNoHash(Content.getBytes(), signMethod,
				m_Iinitmodel, m_signPfx, m_keyType, m_container, privateKey, p11Impl);
		Base64Util base64Util = new Base64Util(applicationName);
		String base64SignedData = base64Util.BJS_EncodeBase64(signdata);
		return base64SignedData;
	}

	/**
	 * 用私钥对原文进行签名（PKCS1实现方式）
	 * 注意：此签名接口不对原文进行HASH摘要计算，由应用自行对原文进行HASH摘要计算，
	 * 	参数签名方法值一定要和应用自行做HASH摘要计算所用的算法要一致
	 * @param content  原文的数字摘要缓存
	 * @param signMethod  指定的签名的HASH算法, 如: Algorithm.HS_SHA1
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws RsaSignException
	 */
	public String signDataPkcs1(byte[] content,long signMethod) throws Base64Exception, HashException, RsaSignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// The content bytes pass unchanged together with every key source (sign pfx, JKS key, P11
		// handle) and the model number. The signature comes back Base64-encoded.
		byte[] signdata = rsaUtil.BJK_RsaSignNoHash(content, signMethod, m_Iinitmodel,
				m_signPfx, m_keyType, m_container, privateKey, p11Impl );
		Base64Util base64Util = new Base64Util(applicationName);
		String base64SignedData = base64Util.BJS_EncodeBase64(signdata);
		return base64SignedData;
	}
	
	/**
	 * 对原文数字摘要进行签名，
	 * 根据输入的原文HASH摘要数据以hash算法的默认OID扩展到pkcs#1值的编码，并完成签名。
	 * @param hashedContent  原文的HASH摘要数据
	 * @return
	 */
	public byte[] signHashDataPkcs1(byte[] hashedContent){
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// Unlike the other signers, this passes privateCrtKey rather than privateKey or m_signPfx.
		// It returns raw signature bytes without Base64.
		byte[] signedData = rsaUtil.signHashData(hashedContent, m_Iinitmodel, m_keyType, 
				m_container, privateCrtKey, p11Impl);
		return signedData;
	}
	
	/**
	 * pkcs1签名数据验证(PKCS1实现方式), 验证的是对原文的HASH摘要的Base64编码签名
	 * @param Content
	 * @param signature
	 * @param cert
	 * @param signMethod
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedDataPkcs1(String Content, String signature,String cert, long signMethod) 
		throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// The certificate and the signature are both Base64-decoded, while Content is used as the
		// raw bytes of the string.
		byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signature);
		
		boolean ret = rsaUtil.BJK_RsaVerifyNoHash(Content.getBytes(), signatureByte, certbuf, signMethod);
		return ret;
	}
	
	/**
	 * pkcs1签名数据验证(PKCS1实现方式), 验证的是对原文的HASH摘要签名
	 * @param Content
	 * @param signature
	 * @param cert
	 * @param signMethod
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedDataPkcs1(byte[] Content, String signature,String cert, long signMethod) 
		throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signature);
		
		// Same as the String overload, except the digest arrives as bytes and is not converted.
		boolean ret = rsaUtil.BJK_RsaVerifyNoHash(Content, signatureByte, certbuf, signMethod);
		return ret;	
	}
	
	/**
	 * pkcs1签名数据验证(PKCS1实现方式), 验证的是对原文的HASH摘要签名
	 * @param base64EncodeCert  签名证书
	 * @param hashedData  原文的HASH摘要
	 * @param signedValue  原文摘要的签名结果
	 * @return
	 * @throws VerifySignDataException
	 * @throws Base64Exception
	 */
	public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue)
			throws VerifySignDataException, Base64Exception {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		
		// The hash and signature are already bytes; only the certificate needs decoding.
		boolean ret = rsaUtil.verifySignHashedData(hashedData, signedValue, certbuf);
		return ret;
	}
	
	/**
	 *  对文件摘要
	 * @param inFile
	 * @param signMethod
	 * @return
	 * @throws HashException
	 * @throws RsaSignException
	 * @throws Base64Exception
	 */
	public String hashFile(String inFile, long signMethod)
			throws HashException, RsaSignException, Base64Exception {
		HashUtil hashUtil = new HashUtil(applicationName);
		// signMethod selects the hash algorithm, and the digest is returned Base64-encoded.
		byte[] hashData = hashUtil.BJS_HashFile(signMethod, inFile);
		Base64Util base64Util = new Base64Util(applicationName);
		String hashValue = base64Util.BJS_EncodeBase64(hashData);
		return hashValue;
	}
	
	/**
	 * Signs a file given by path with the application's signing key material. The helper already
	 * returns a string, so there is no Base64 step in this method.
	 */
	public String signFile(String inFile, long signMethod)
			throws HashException, RsaSignException, Base64Exception {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		String signdata = rsaUtil.BJK_RsaSign_File(inFile, signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container,privateKey,p11Impl);
		return signdata;
	}
	
	/**
	 *  验证文件的签名
	 * @param base64EncodeCert
	 * @param inFile
	 * @param signValue
	 * @param signMethod
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedFile(String base64EncodeCert, String inFile, String signValue, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// The certificate and signature are passed on still Base64-encoded, unlike
		// verifySignedDataPkcs1, which decodes them first.
		boolean ret = rsaUtil.BJK_RsaVerify_File(inFile, signValue, base64EncodeCert, signMethod);
		return ret;
	}
	
	/**
	 *  对输入流内容签名
	 * @param inputStream
	 * @param signMethod
	 * @return
	 * @throws HashException
	 * @throws RsaSignException
	 * @throws Base64Exception
	 */
	public String signFile(InputStream inputStream, long signMethod)
			throws HashException, RsaSignException, Base64Exception {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// Stream counterpart of signFile by path, with the same key sources. The stream is handed
		// over and not closed in this method.
		String signdata = rsaUtil.BJK_RsaSign_File(inputStream, signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container,privateKey,p11Impl);
		return signdata;
	}
	
	/**
	 *  验证输入流内容的签名
	 * @param base64EncodeCert
	 * @param inputStream
	 * @param signValue
	 * @param signMethod
	 * @return
	 * @throws Base64Exception
	 * @throws HashException
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 */
	public boolean verifySignedFile(String base64EncodeCert, InputStream inputStream, String signValue, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// Stream counterpart of verifySignedFile; certificate and signature again stay
		// Base64-encoded.
		boolean ret = rsaUtil.BJK_RsaVerify_File(inputStream, signValue, base64EncodeCert, signMethod);
		return ret;
	}
	
	/**
	 *  对秘钥进行分割
	 * @param secret
	 * @param N
	 * @param K
	 * @param algID
	 * @return
	 * @throws SecretSegmentException
	 */
	public String secretSegment(String secret,int N,int K,int algID) throws SecretSegmentException {
		SecretUtil secretUtil = new SecretUtil(applicationName);
		return secretUtil.BJ_SecertSegment(secret,N,K,algID);
	}
	
	/**
	 *  对分割后的秘钥信息恢复
	 * @param seg
	 * @return
	 * @throws SecretRecoveryException
	 */
	public String secretRecovery(String seg) throws SecretRecoveryException {
		SecretUtil secretUtil = new SecretUtil(applicationName);
		return secretUtil.BJ_SecertRecovery(seg);
	}
	
	/**
	 * 对应用内部的对称加密密钥，使用此对称密钥加密数据
	 * @param key
	 * @param inData
	 * @param encryptMethod
	 * @return
	 * @throws EncryptDataException
	 * @throws IOException
	 * @throws Base64Exception
	 */
	public String encryptDataStringKey(String key, String inData, long encryptMethod)
			throws EncryptDataException, IOException, Base64Exception {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		// The key is decoded with the JDK MIME decoder, which skips line breaks and other
		// characters outside the Base64 alphabet. encryptMethod is not passed on: the 3DES-ECB
		// helper is called whatever its value.
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		// inData is converted with the platform default charset. decryptData converts back the
		// same way, so both ends need the same default charset to get identical text.
		String sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());
		return sdata;
	}
	
	/**
	 * 对应用内部的对称加密密钥，使用此对称密钥加密文件
	 * @param key
	 * @param inputStream
	 * @param outputStream
	 * @param encryptMethod
	 * @return
	 * @throws EncryptDataException
	 * @throws IOException
	 */
	public boolean encryptDataStringKey(String key, InputStream inputStream,OutputStream outputStream, long encryptMethod)
			throws EncryptDataException, IOException {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		// Stream variant. The streams are passed through and are not closed in this method.
		boolean isSuccess = cryptoUtil.encryptData_3des_ecb(sKey, inputStream, outputStream);
		return isSuccess;
	}
	
	/**
	 * 外部传入对称加密密钥，需要使用此密钥加密
	 * @param key
	 * @param inData
	 * @param encryptMethod
	 * @return
	 * @throws EncryptDataException
	 * @throws IOException
	 * @throws Base64Exception
	 */
	public String encryptDataByteKey(byte[] key, String inData, long encryptMethod)
			throws EncryptDataException, IOException, Base64Exception {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		// The key is used as raw bytes with no Base64 decoding, unlike encryptDataStringKey.
		String sdata = cryptoUtil.encryptData_3des_ecb(key, inData.getBytes());
		return sdata;
	}
	
	/**
	 *  对应用内部的对称加密密钥，对加密后的数据进行解密
	 * @param key
	 * @param inData
	 * @param decryptMethod
	 * @return
	 * @throws DecryptDataException
	 * @throws Base64Exception
	 * @throws IOException
	 */
	public String decryptData(String key, String inData, long decryptMethod)
			throws DecryptDataException, Base64Exception, IOException {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		// A null result from the helper becomes DecryptDataException, so this method never returns
		// null.
		byte[] sdata = cryptoUtil.decryptData_3des_ecb(sKey, inData);
		if (sdata == null) {
			throw new DecryptDataException("Exception in symmetric decryption,3des_ecb");
		}
		// Decoded with the platform default charset, matching the getBytes call in
		// encryptDataStringKey.
		String outData = new String(sdata);
		return outData;
	}

	/**
	 * Stream counterpart of the string decrypt. Unlike it, failure is reported through the boolean
	 * result rather than an exception, and decryptMethod is not passed on.
	 */
	public boolean decryptData(String key, InputStream inputStream,OutputStream outputStream, long decryptMethod)
			throws DecryptDataException, IOException {
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		boolean isSuccess = cryptoUtil.decryptData_3des_ecb(sKey, inputStream, outputStream);
		return isSuccess;
	}

	/**
	 *  对应用内部的对称加密密钥，对文件进行加密
	 * @param key
	 * @param inFile
	 * @param outFile
	 * @param Method
	 * @return
	 * @throws Base64Exception
	 * @throws EncryptDataException
	 */
	public boolean encryptFile(String key, String inFile, String outFile,long Method) throws Base64Exception, EncryptDataException {
		Base64Util base64Util = new Base64Util(applicationName);
		FileUtil fileUtil = new FileUtil(applicationName);
		// Unlike the string and stream methods, the file methods decode the key with Base64Util
		// and pass Method through, with ECB fixed as the mode.
		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		boolean rv = fileUtil.BJS_SymmEncFile(inFile,outFile,keybuf,Method,BJCA_type.BCA_MODE_ECB);
		return rv;
	}

	/**
	 *  对应用内部的对称加密密钥，对已加密的文件进行解密
	 * @param key
	 * @param inFile
	 * @param outFile
	 * @param Method
	 * @return
	 * @throws Base64Exception
	 * @throws DecryptDataException
	 */
	public boolean decryptFile(String key, String inFile, String outFile, long Method) throws Base64Exception, DecryptDataException {
		Base64Util base64Util = new Base64Util(applicationName);
		FileUtil fileUtil = new FileUtil(applicationName);
		byte[] keybuf = base64Util.BJS_DecodeBase64(key);
		// Mirrors encryptFile; the same key, Method and ECB mode must be used to recover the file.
		boolean rv = fileUtil.BJS_SymmDecFile(inFile,outFile,keybuf,Method,BJCA_type.BCA_MODE_ECB);
		return rv;
	}
	
	/**
	 *  利用证书公钥加密
	  * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 */
	public String pubKeyEncrypt(String base64EncodeCert, String inData)throws Base64Exception, GetCertInfoException, RsaEncryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// inData is encoded with the default charset and encrypted under the certificate's public
		// key. The helper returns the result already as a string.
		String sdata = rsaUtil.BJK_RsaEncrypt(inData.getBytes(), certbuf);
		return sdata;	
	}
	
	/**
	 * 利用证书公钥加密(OAEP方式)
	 * @param base64EncodeCert  公钥证书
	 * @param inData   需要加密的数据
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 */
	public String pubKeyEncrypt_OAEP(String base64EncodeCert, String inData)throws Base64Exception, GetCertInfoException, RsaEncryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// OAEP variant; its output must be opened with priKeyDecrypt_OAEP, not priKeyDecrypt.
		String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData.getBytes(), certbuf);
		return sdata;	
	}
	
	/**
	 * 利用证书公钥加密(OAEP方式)
	 * @param base64EncodeCert  公钥证书
	 * @param inData 需要加密的数据
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 */
	public String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] inData)throws Base64Exception, GetCertInfoException, RsaEncryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// Byte-array form of the OAEP encryption, with no charset conversion.
		String sdata = rsaUtil.BJK_RsaEncrypt_OAEP(inData, certbuf);
		return sdata;	
	}
	
	/**
	 *  利用证书公钥加密
	 * @param base64EncodeCert
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaEncryptException
	 */
	public String pubKeyEncrypt(String base64EncodeCert, byte[] inData)throws Base64Exception, GetCertInfoException, RsaEncryptException {
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// Byte-array form of pubKeyEncrypt, with no charset conversion.
		String sdata = rsaUtil.BJK_RsaEncrypt(inData, certbuf);
		return sdata;	
	}
	
	/**
	 * 利用证书私钥解密	
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws RsaDecryptException
	 */
	public String priKeyDecrypt(String inData)throws Base64Exception, RsaDecryptException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// Decryption uses the encryption pfx (not the sign pfx) plus the JKS key and P11 handle,
		// whichever the model set by initSvrCert provides.
		String sdata = rsaUtil.BJK_RsaDecrypt(inData, m_Iinitmodel, m_keyType, m_container,m_encryptPfx,privateKey, p11Impl);
		return sdata;	
	}
	
	/**
	 * 利用证书私钥解密(OAEP方式)
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws RsaDecryptException
	 */
	public String priKeyDecrypt_OAEP(String inData)throws Base64Exception, RsaDecryptException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		// OAEP counterpart of priKeyDecrypt, with the same key sources; it pairs with
		// pubKeyEncrypt_OAEP.
		String sdata = rsaUtil.BJK_RsaDecrypt_OAEP(inData, m_Iinitmodel, m_keyType, m_container,m_encryptPfx, privateKey, p11Impl);
		return sdata;	
	}
	
	/**
	 * 对多个不同类型的原文（字节和文件）的数据摘要进行计算
	 * @param fileList  输入文件列表
	 * @param stringList  原文字符串列表
	 * @param signMethod
	 * @return
	 * @throws NoSuchAlgorithmException 
	 */
	public byte[] hashAll(ArrayList fileList, ArrayList stringList, long signMethod) throws NoSuchAlgorithmException {
		HashUtil hu = new HashUtil(applicationName);
		// Produces one digest covering all listed files and strings. The sign, verify and
		// time-stamp methods below all build their input through this method.
		byte[] hashValue = hu.hashAll(fileList, stringList, signMethod);
		return hashValue;
	}
	
	/**
	 * 对多个不同类型的原文（字节和文件）的数据摘要签名
	 * @param fileList  输入文件列表
	 * @param stringList  原文字符串列表
	 * @param signMethod  指定的签名的HASH算法, 如: Algorithm.HS_SHA1
	 * @return
	 * @throws RsaSignException
	 * @throws Base64Exception
	 * @throws NoSuchAlgorithmException
	 */
	public String signAll(ArrayList fileList, ArrayList stringList, long signMethod) throws RsaSignException, Base64Exception, NoSuchAlgorithmException {
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// The combined digest is signed without being hashed again. signMethod drives both the
		// hashing and the signing, so the two always use the same algorithm.
		byte[] hashbuf = hashAll(fileList, stringList, signMethod);
		byte[] signData = rsaUtil.BJK_RsaSignNoHash(hashbuf, signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container,privateKey,p11Impl);
		String signString = base64Util.BJS_EncodeBase64(signData);
		return signString;
	} 
	
	/**
	 * 对多个不同类型的原文（字节和文件）的数据摘要签名验证
	 * @param fileList 输入文件列表
	 * @param stringList 原文字符串列表
	 * @param base64EncodeCert   验证证书
	 * @param signValue  待验证的签名
	 * @param signMethod  指定的签名的HASH算法, 如: Algorithm.HS_SHA1
	 * @return
	 * @throws Base64Exception
	 * @throws GetCertInfoException
	 * @throws RsaVerifySignException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean verifySignAll(ArrayList fileList, ArrayList stringList, String base64EncodeCert, String signValue, long signMethod) throws Base64Exception, GetCertInfoException, RsaVerifySignException, NoSuchAlgorithmException {
		Base64Util base64Util = new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(applicationName);
		byte[] hashbuf = hashAll(fileList, stringList, signMethod );
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		byte[] sginbuf = base64Util.BJS_DecodeBase64(signValue);
		// The verifier recomputes the combined digest, so both lists must hold the same items as
		// at signing time.
		boolean isSuccess = rsaUtil.BJK_RsaVerifyNoHash(hashbuf, sginbuf, certbuf, signMethod);
		return isSuccess;
	}
	
	/**
	 * 生成多个不同类型的原文（字节和文件）的数据摘要时间戳请求包
	 * @param fileList
	 * @param stringList
	 * @param signMethod
	 * @return
	 * @throws TsException
	 * @throws Base64Exception
	 * @throws NoSuchAlgorithmException 
	 */
	public String getTotalTsReq(ArrayList fileList, ArrayList stringList, long signMethod) throws TsException, Base64Exception, NoSuchAlgorithmException {
		TsUtil tsUtil = new TsUtil(applicationName);
		byte[] hashbuf = hashAll(fileList, stringList, signMethod);
		// The time-stamp request wraps the combined digest, with its length passed explicitly.
		String sdata = tsUtil.BJT_TSRequest(hashbuf,hashbuf.length, signMethod);
		return sdata;
	}
	
	/**
	 * 利用pkcs#7做签名
	 * @param inData
	 * @param signMethod
	 * @return
	 * @throws Pkcs7SignException
	 */
	public String signDataPkcs7(String inData, long signMethod) throws Pkcs7SignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		// The default-charset bytes of inData are signed along with the signing certificate and
		// every key source.
		byte[] conbuf = inData.getBytes();
		String p7signdata = pkcs7Util.BJE_Pkcs7Sign(conbuf, signMethod,
				m_Iinitmodel, m_signPfx, m_signCertBytes, m_keyType, m_container,privateKey,p11Impl);
		return p7signdata;
	}
			
	/**
	 * 利用pkcs#7做签名(原文是 Base64编码)
	 * @param inData
	 * @param signMethod
	 * @return
	 * @throws Base64Exception
	 * @throws Pkcs7SignException
	 */
	public String signDataPkcs7Base64(String inData, long signMethod) throws Base64Exception, Pkcs7SignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// The input is Base64-decoded first, so binary content can be signed through a string
		// argument.
		byte[] conbuf = base64Util.BJS_DecodeBase64(inData);
		String p7signdata = pkcs7Util.BJE_Pkcs7Sign(conbuf, signMethod,
				m_Iinitmodel, m_signPfx, m_signCertBytes, m_keyType, m_container,privateKey, p11Impl );
		return p7signdata;
	}
	
	/**
	 * 利用pkcs#7做签名验证
	 * @param pkcs7SignData
	 * @return
	 * @throws Pkcs7VerifySignException
	 */
	public boolean verifySignedDataPkcs7(String pkcs7SignData) throws Pkcs7VerifySignException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		// Only the P7 data is passed. Nothing from this engine's trust list is used by this
		// method.
		boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(pkcs7SignData);
		return isSuccess;
	}
	
	/**
	 * 对原文进行数字信封加密
	 * @param base64EncodeCert
	 * @param inData
	 * @param encryptMethod
	 * @return
	 * @throws Base64Exception
	 * @throws Pkcs7EncodeEnvelopeException
	 */
	public String encodeP7EnvelopedData(String base64EncodeCert,
			String inData, long encryptMethod) throws Base64Exception,
			Pkcs7EncodeEnvelopeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// The recipient certificate is decoded from Base64, while inData is passed as a string.
		String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inData, certbuf,
				encryptMethod);		
		return p7envdata;
	}
	
	/**
	 * 对数字信封取得原文
	 * @param inData
	 * @return
	 * @throws Pkcs7DecodeEnvelopeException
	 */
	public String decodeP7EnvelopedData(String inData)throws Pkcs7DecodeEnvelopeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		// Uses the encryption pfx, key, P11 handle and encryption certificate. initP7Cert depends
		// on this method to open the trust file, so it must work before p7List exists.
		String p7envdata = pkcs7Util.BJE_Pkcs7DecodeEnvelope(inData,
				m_Iinitmodel, m_encryptPfx, m_keyType, m_container,privateKey, p11Impl, m_encryptCertBytes);
		return p7envdata;
	}
	
	/**
	 * 数字信封签名
	 * @param base64EncodeCert
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws Pkcs7EncodeException
	 */
	public String encodeP7SignAndEnvelopData(String base64EncodeCert,
			String inData) throws Base64Exception, Pkcs7EncodeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// Signs with the signing certificate and key sources and envelopes to the decoded
		// recipient certificate. m_signPfx is not among the arguments here.
		String p7SignAndEnvData = pkcs7Util.BJE_Pkcs7EncodeSignAndEnvelope(
				inData, m_Iinitmodel, m_signCertBytes, m_keyType, m_container,
				privateKey, p11Impl, certbuf);
		return p7SignAndEnvData;
	} 
	
	/**
	 * 数字信封签名解密
	 * @param inData
	 * @return
	 * @throws Pkcs7DecodeException
	 */
	public String decodeP7SignAndEnvelopeData(String inData)
			throws Pkcs7DecodeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		// Opened with the encryption certificate and key sources; no trust list is passed.
		String p7SignAndEnvData = pkcs7Util.BJE_Pkcs7DecodeSignAndEnvelope(
				inData, m_Iinitmodel, m_keyType, m_container,privateKey, p11Impl, m_encryptCertBytes);
		return p7SignAndEnvData;
	}
	
	/**
	 * 对XML进行签名
	 * @param inData
	 * @param signMethod
	 * @return
	 * @throws XmlSignException
	 */
	public String signDataXML(String inData, long signMethod)
			throws XmlSignException {
		XMLSignUtil xs = new XMLSignUtil(applicationName);
		// The engine itself is passed to the helper along with the signing key sources.
		String ret = xs.BJX_SignedDataXML_Sign(this, inData, signMethod, m_Iinitmodel,
				m_signPfx, m_keyType, m_container,privateKey, p11Impl);
		return ret;
	}
	 
	/**
	 * 对签名过的XML进行验证
	 * @param inData
	 * @param signMethod
	 * @return
	 * @throws XmlVerifySignException
	 */
	public boolean verifySignedDataXML(String inData, long signMethod)
			throws XmlVerifySignException {
		XMLSignUtil xs = new XMLSignUtil(applicationName);
		// Verification takes no key material or trust data from this engine.
		boolean ret = xs.BJX_SignedDataXML_Verify(inData, signMethod);
		return ret;
	}
	
	/**
	 * 签名XML证书信息
	 * @param XMLSignedData
	 * @param type
	 * @return
	 * @throws GetXMLSignInfoException
	 * @throws JDOMException
	 */
	public String getXMLSignatureInfo(String XMLSignedData, int type)
			throws GetXMLSignInfoException, JDOMException {
		XMLSignUtil xs = new XMLSignUtil(applicationName);
		// type is passed unchanged; the method adds no range check of its own.
		String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
		return ret;
	}

	/**
	 * 创建时间戳请求
	 * @param inData
	 * @param hashMethod
	 * @return
	 * @throws HashException
	 * @throws TsException
	 * @throws Base64Exception
	 */
	public String createTimeStampRequest(String inData,long hashMethod) throws HashException, TsException, Base64Exception {
		HashUtil hashUtil = new HashUtil(applicationName);
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// The request wraps a digest of inData's default-charset bytes and is returned
		// Base64-encoded.
		byte[] hashBytes = hashUtil.BJS_HashBytes(hashMethod, inData
				.getBytes());
		byte[] tsRequest = tsUtil.createTimeStampRequest(hashBytes);
		String tsReqStr = base64Util.BJS_EncodeBase64(tsRequest);
		return tsReqStr;
	}
	
	/**
	 * 创建时间戳响应
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 */
	public String createTimeStampResponse(String inData) throws Base64Exception, TsException {
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		Base64Util base64U = new Base64Util(applicationName);
		byte[] request = base64U.BJS_DecodeBase64(inData);
		// The request arrives as Base64 and is decoded. The response is produced with the signing
		// certificate and key sources.
		String p7tsdata = tsUtil.timeStampResponseByRequest(request, 0L,
				m_Iinitmodel, m_signPfx, m_signCertBytes,
				m_keyType, m_container,privateKey, p11Impl);
		return p7tsdata;
	}
	
	/**
	 * 根据原文创建时间戳响应
	 * @param inData
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 */
	public String createTsRespByOriginalData(String inData)
			throws Base64Exception, TsException {
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		// Unlike createTimeStampResponse, this takes the original text rather than a request and
		// passes its default-charset bytes on.
		String p7tsdata = tsUtil.timeStampResponse(inData.getBytes(), 0L,
				m_Iinitmodel, m_signPfx, m_signCertBytes, m_keyType,
				m_container,privateKey, p11Impl);
		return p7tsdata;
	}
	 
	/**
	 * 验证时间戳
	 * @param content
	 * @param tsResponseData
	 * @param hashMethod
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 * @throws HashException
	 */
	public boolean verifyTimeStamp(String content, String tsResponseData, long hashMethod)
			throws Base64Exception, TsException, HashException {
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		// hashMethod is not passed on; the content and response go to the helper as given.
		boolean isSuccess = tsUtil.verifyTimeStamp(content, tsResponseData);
		return isSuccess;
	}
	 
	/**
	 * 获取时间戳响应的信息，type取值1到3，超出范围返回null
	 * @param tsResponseData
	 * @param type
	 * @return
	 * @throws Base64Exception
	 * @throws TsException
	 * @throws ParseException
	 * @throws Pkcs7DecodeException
	 */
	public String getTimeStampInfo(String tsResponseData, int type) throws Base64Exception, TsException, ParseException, Pkcs7DecodeException {
		TimeStampUtil tsUtil = new TimeStampUtil(applicationName);
		ArrayList infoList = tsUtil.getTimeStampInfo(tsResponseData);
		// type 1, 2 or 3 maps to list index 0, 1 or 2; for example, type 2 reads infoList.get(1).
		// Values 0 or 4 return null. A list shorter than type makes get throw
		// IndexOutOfBoundsException.
		if (type >= 1 && type < 4) {
			return (String) infoList.get(type - 1);
		} else {
			return null;
		}
	}
	 
	/**
	 * 获得P7数字签名的各数据内容，type取值1到3，超出范围返回null
	 * @param pkcs7SignData
	 * @param type
	 * @return
	 * @throws Pkcs7DecodeException
	 */
	public String getP7SignDataInfo(String pkcs7SignData, int type) throws Pkcs7DecodeException {
		Pkcs7Util pkcs7Util = new Pkcs7Util(applicationName);
		ArrayList infoList = pkcs7Util.BJE_getP7SignDataInfo(pkcs7SignData);
		// Same 1-to-3 mapping as getTimeStampInfo, applied to the list of P7 signature fields.
		if (type >= 1 && type < 4) {
			return (String) infoList.get(type - 1);
		} else {
			return null;
		}
	}

	/**
	 * 取得接口类型
	 * @return 接口类型
	 */
	public int getIinitmodel() {
		return m_Iinitmodel;
	}

	/**
	 * 取得接口中使用的java厂商的P11接口类
	 * @return P11接口类路径
	 */
	public String getProvider() {
		return m_provider;
	}
	
	/**
	 * 取得设备配置的privatedll值
	 * @return privatedll值
	 */
	public String getPrivateDll() {
		return m_privateDll;
	}
	
	/**
	 * 获得密钥容器口令
	 * @return
	 */
	public String getPassword(){
		return this.m_password;
	}
	
	/**
	 * 获取应用对应的签名证书对应的密钥
	 * @return
	 */
	public byte[] getSignPfx(){
		// Returns the internal array itself, so a caller's changes alter the engine's key
		// material. In models 4 and 5 it is null.
		return m_signPfx;
	}
	
	/**
	 * 获取应用的签名证书
	 * @return
	 */
	public byte[] getSignCertBytes(){
		// With key type 1 this is the same array as getEncryptCertBytes returns.
		return m_signCertBytes;
	}
	
	/**
	 * 获取应用的Base64编码的签名证书
	 * @return
	 */
	public String getSignCertString() throws Base64Exception{
		// Encodes the signing certificate loaded by initSvrCert.
		Base64Util base64Util = new Base64Util(applicationName);
		String cert = base64Util.BJS_EncodeBase64(m_signCertBytes);
		return cert;
	}
	
	/**
	 * 获取应用的加密证书
	 * @return
	 */
	public byte[] getEncryptCertBytes(){
		return m_encryptCertBytes;
	}
	
	/**
	 * 获取应用的Base64编码的加密证书
	 * @return
	 */
	public String getEncryptCertString() throws Base64Exception{
		Base64Util base64Util = new Base64Util(applicationName);
		String cert = base64Util.BJS_EncodeBase64(m_encryptCertBytes);
		return cert;			
	}
	
	/**
	 * 获取应用对应的keytype
	 * @return
	 */
	public String getKeyType(){
		return m_keyType;
	}
	
	/**
	 * 获取应用对应的key容器名称
	 * @return
	 */
	public String getContainer(){
		return m_container;
	}
	
	/**
	 * 获取应用对应的加密密钥
	 * @return
	 */
	public byte[] getEncryptPfx(){
		return m_encryptPfx;
	}
	
	/**
	 * 获取应用所信赖CA根证书对应的P7b文件解密后的内容
	 * @return
	 */
	public String getAllP7b(){
		// The decrypted trust text, still holding its "###" separators. It is null until
		// initP7Cert succeeds.
		return allP7b;
	}
}
