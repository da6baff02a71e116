/*
 * Wraps one native crypto engine and one application's key configuration behind a single object
 * for signing, verification, encryption, digests, PKCS#7 envelopes, XML signatures and time
 * stamps. The expected order is: construct, call initialApp (load configuration, start the native
 * library, read certificates, push trust roots), call loginApp (open the device and load the
 * trusted P7 certificates), run operations, then call finalizeApp. Most operations create a helper
 * per call and pass it the shared apiEngine plus the key material captured at initialisation. When
 * the mode is 3, keys come from PFX files on disk; other modes reach keys inside the device
 * through the container name.
 */
package cn.org.bjca.jni.security;

import org.jdom.JDOMException;

import evtetro.BjcaApiEngine;

import cn.org.bjca.config.ValueProvider;
import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.FinalizeException;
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
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.framework.Log;
import cn.org.bjca.java.utils.KeyUtil;
import cn.org.bjca.jni.utils.CryptoUtil;
import cn.org.bjca.jni.utils.FileUtil;
import cn.org.bjca.jni.utils.HashUtil;
import cn.org.bjca.jni.utils.NumberUtil;
import cn.org.bjca.jni.utils.Pkcs7Util;
import cn.org.bjca.jni.utils.RsaUtil;
import cn.org.bjca.jni.utils.SecretUtil;
import cn.org.bjca.jni.utils.TsUtil;
import cn.org.bjca.jni.utils.XMLSignUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.security.SuperEngine;
import cn.org.bjca.valuebean.BJCA_type;
import cn.org.bjca.valuebean.TrustObject;

import com.fenvavia.security.exception.SecurityEngineException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bjca.util.P7bUtil;

import java.util.Base64;

/**
 * Inherits errorlog, debuglog and the applicationName field from Log; every helper created below
 * is built from that name.
 */
public class SecurityEngine extends Log 
{
	/**
	 * Native engine handle shared by every operation. It is null until initialApp runs and null
	 * again after a successful finalizeApp; loginApp, BJC_CheckCertValidaty and finalizeApp test
	 * it before use.
	 */
	private BjcaApiEngine apiEngine 	= null;
	
	private static final int logon_mode = 1;
	
	/************************以下为 安全相关参数******************************/
	public int m_Iinitmodel 					= 3;                        //软中间件=3
	
	/**
	 * Key of the certs configuration entry that supplies password, keytype, devicename and
	 * uniqidoid. In PFX mode it also selects the disk paths, and in device mode it is the
	 * container name handed to native calls.
	 */
	private String m_container 			= null;                     //密钥容器名
	
	private String m_appName 			= null;                     //应用名
	
	private String m_devType 			= null;                     //硬中间件类型
	
	/**
	 * Used in three ways: as the device login PIN, as both the PKCS#12 store password and the key
	 * password in getPfxPrivateKey, and as the password for the native PKCS#12 decrypt in
	 * BJ_GetPlainInPut2.
	 */
	private String m_password 			= null;                     //安全设备私钥口令
	
	/**
	 * Kept as text and parsed with Integer.parseInt in initSvrCert. The value 1 makes the sign
	 * fields alias the exchange fields.
	 */
	private String m_keyType 			= null;                     //证书类型，=1时签名与交换共用一张证书
	
	private String m_provider 			= null;                     //安全设备密码支持库
	
	private String m_privateDll 			= null;                     //硬加密设备接口设备厂商提供的私有实现
	
	private String m_policytype 			= null;                     //策略类型
	
	/**
	 * Trusted CA names for this application, filled by setAppValue. verifyCRL iterates over it, so
	 * verifyCRL needs setAppValue to have run first.
	 */
	private ArrayList m_catypeList 		= null;						//可信CA类型 类型:ArrayList
	
	private ArrayList trustObjectList = null;				//可信CA	类型:ArrayList
	
	/**
	 * Per-application prohibit settings, handed unchanged to certificate validation in
	 * validateCert.
	 */
	private Properties m_appProhibitsList = null;		//粗粒度禁用属性	类型:Properties
	
	/**
	 * Passed as text to certificate validation in validateCert.
	 */
	private String m_verifyTime = null;//时间戳请求时是否验证签名证书及时间戳
	
	private String m_uniqidoid = null;//唯一号oid
	
	/**
	 * In device mode only the two certificate arrays are filled; m_signPfx and m_encryptPfx stay
	 * null.
	 */
	private byte[] m_signCertBytes = null;//签名cert

	private byte[] m_encryptCertBytes = null;//解密cert
	
	private byte[] m_encryptPfx = null;//解密pfx

	private byte[] m_signPfx = null;//签名pfx

	/**
	 * Starts empty, so validateCert and verifyCRL see no trusted P7 certificates until initP7Cert
	 * succeeds. initP7Cert replaces the whole list rather than appending to it.
	 */
	private ArrayList p7List = new ArrayList();//应用信赖的P7证书

	/**
	 * Decrypted trust-file text holding the #-separated Base64 entries; it stays null until
	 * initP7Cert succeeds.
	 */
	private String allP7b = null;//应用信赖的P7证书 Base64编码


	/**
	 * 构造函数
	 * @param appName 应用名
	 **/
	public SecurityEngine(String appName) 
	{
		super(appName);
		
		// The path helper is built from the name the base class now holds. It is used only for the
		// side effect of setConfigPath, and the local is dropped right after.
		GetPathUtil gpu = new GetPathUtil(super.applicationName);
		gpu.setConfigPath();
		gpu = null;
	}

	
	/**
	 * 应用初始化，加载jni库，以及jni库初始化
	 * @param appName 内外网应用名
	 * @throws Exception
	 */
	public BjcaApiEngine initialApp(String appName) throws FileNotFoundException, JDOMException, IOException, InitException
	{

		long execflag = 0;
		
		//配置文件没有读取的进行加载到内存，减少IO操作
		if(XmlConfig.version == null)
		{
			// XmlConfig keeps static state, so every engine in the JVM shares one loaded copy, and
			// a null version serves as the "not loaded yet" flag.
			XmlConfig.loadConfig();
		}
		
		//设置应用配置
		this.setAppValue(appName);
		
		// setAppValue has to run before this point because BCA_Initialize takes the model,
		// provider and private library that it reads.
		apiEngine= new BjcaApiEngine();

		//初始化JNI本地库
		int ilocalID = 1;
		// ilocalID is fixed at 1. Any non-zero status stops here with InitException, before any
		// certificate or trust root is touched.
		execflag = apiEngine.BCA_Initialize(this.m_Iinitmodel, this.m_provider, ilocalID, this.m_privateDll);
		
		if(execflag!=0){
			throw new InitException("JNI本地库初始化失败");
		}
		
		//初始化交换证书
		initSvrCert();
		//初始化可信根
		initTrust();
		
		// The returned handle is the same one kept in apiEngine, so the caller and this object
		// drive one native session.
		return apiEngine;
	}
	

	/**
	 * 设置当前应用的相关变量值
	 * @param appName 应用名
	 */
	public void setAppValue(String appName)
	{
		// Lookups form a chain: webapps entry for appName, then the certs entry named by its
		// container, then the devices entry named by devicename. An unconfigured name at any step
		// yields null, and the next getProperty call throws NullPointerException, leaving the
		// fields assigned so far already changed.
		Properties webApp = (Properties)XmlConfig.getListWebapps().get(appName);
		
		this.m_appName = appName;
		
		this.m_container = webApp.getProperty("container");

		//先从认证类型中读取密码值、密码类型、密码所在设备名，然后根据设备名到设备类型列表中读出相应变量值..
		this.m_password = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("password");
		this.m_keyType = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("keytype");
		// devicename links the certificate entry to a device entry, which supplies providertype,
		// provider and privatedll.
		String devicename = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("devicename");
		
		this.m_devType = ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("providertype");//硬中间件类型
		
		// providertype becomes the mode used everywhere else; 3 selects the PFX-on-disk paths in
		// initSvrCert, loginApp, getPfxPrivateKey and BJ_GetPlainInPut2. parseInt throws
		// NumberFormatException if the value is absent or not numeric.
		this.m_Iinitmodel	= Integer.parseInt(this.m_devType);//初始化JNI时调用,先将得到字符串转化为int型.
		this.m_provider 		= ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("provider");
		this.m_privateDll 	= ((Properties)XmlConfig.getListDevices().get(devicename)).getProperty("privatedll");
		this.m_verifyTime   = webApp.getProperty("verifytime");
		
		//策略类型
		this.m_policytype = webApp.getProperty("policytype");
		// Two views of the application's trust configuration: CA names for CRL checks and
		// certificate validation, and trust objects.
		this.m_catypeList = ValueProvider.getAllTrustName(appName);
		this.trustObjectList = ValueProvider.getAllTrust(appName);
		this.m_appProhibitsList = (Properties)XmlConfig.getListWebappsProhibits().get(appName);
		
		// uniqidoid comes from the application's own certificate entry, not from a CA entry;
		// BJC_GetUniqIdOidByCAId reads the per-CA value instead.
		this.m_uniqidoid = ((Properties)XmlConfig.getListCerts().get(this.m_container)).getProperty("uniqidoid");
	}
	
	
	/**
	 * 用户登录
	 * @throws Exception 登录失败
	 */
	public boolean loginApp() throws InitException
	{
		// Requires initialApp to have set apiEngine; otherwise it throws InitException before
		// touching the device.
		if(this.apiEngine==null){
			throw new InitException("初始化工作未完成！");
		}
		
		long execflag = 0;

		// PFX mode has no device to open, so only device modes send the password to BCA_Login. The
		// password bytes use the platform default charset.
		if (this.m_Iinitmodel!=3){
			byte[] bp = m_password.getBytes();			
			execflag = apiEngine.BCA_Login(bp, bp.length);
			if(execflag!=0){
				 throw new InitException("JNI本地库login失败");
			}

		}
		//登录后解开应用信赖的P7证书
		initP7Cert();
		// Returns true whenever the login step succeeds. Whether the trusted P7 certificates
		// loaded shows only in the logs and in getAllP7b.
		return true;
	}

	/**
	 * 初始化应用信赖的P7证书：解开Trust/p7b/应用名 下的数字信封，取各P7b的CA证书
	 * @return boolean 是否成功
	 */
	public boolean initP7Cert()
	{
		// The per-application trust file is itself a PKCS#7 envelope opened with this engine's
		// exchange key material, so it can only be read after initialApp has loaded that material.
		try {
			FileUtil fileU = new FileUtil(applicationName);
			Base64Util base64Util = new Base64Util(applicationName);
			String realPath = GetPathUtil.getConfigPath() + "/Trust/p7b/" + applicationName;
			String realP7All = decodeP7EnvelopedData(new String(fileU.readFile(realPath)));
			// StringTokenizer treats each character of "###" as a separator. Any run of #
			// characters therefore splits entries, and empty entries between them are skipped.
			StringTokenizer p7allOneSt = new StringTokenizer(realP7All, "###");
			ArrayList appP7List = new ArrayList();
			while (p7allOneSt.hasMoreElements()) {
				String realp7 = p7allOneSt.nextElement().toString();
				// Each entry is Base64-decoded into a certificate chain, and only the chain's
				// first certificate is kept as the trusted certificate.
				Certificate[] p7certList = P7bUtil.getCertChain(base64Util.BJS_DecodeBase64(realp7));
				if (p7certList.length > 0 && p7certList[0] != null) {
					appP7List.add(p7certList[0]);
				} else {
					// An entry whose chain has no usable first certificate is appended, with its
					// separator, to the errorp7 file and then skipped, so the remaining entries
					// are still processed.
					fileU.writeFile((realp7 + "###").getBytes(), GetPathUtil.getConfigPath() + "/Trust/errorp7");
					errorlog("FIND ONE P7 CERT IS NULL!!!, MAYBE THE P7 CERT IS ERROR!!!");
				}
			}
			// Both fields are assigned only after every entry has been handled. Any exception
			// leaves the previous list and text in place and makes the method return false.
			allP7b = realP7All;
			p7List = appP7List;
			return true;
		} catch (Exception e) {
			errorlog("Exception in initializing P7 certificate", e);
			debuglog("Exception in initializing P7 certificate");
			return false;
		}
	}

	/**
	 * 验证各信赖CA的CRL是否由应用信赖的P7证书签发
	 */
	public void verifyCRL()
	{
		// Hashtable.clone is shallow, so every lookup in this pass reads one snapshot of the
		// shared CRL table while the CRL objects themselves are shared.
		Hashtable listCrl = (Hashtable) SuperEngine.listCrl.clone();
		for (int i = 0; i < m_catypeList.size(); i++) {
			String caName = (String) m_catypeList.get(i);
			X509CRL crlObj = (X509CRL) listCrl.get(caName);
			// A CA with no loaded CRL counts as valid, and the inner loop is skipped for it.
			// Otherwise each trusted P7 public key is tried in turn until one verifies the CRL
			// signature. Example: with three P7 certificates where the second signed the CRL, the
			// first verify throws, the second sets isSuccess, and the loop stops before the third.
			boolean isSuccess = crlObj == null;
			for (int j = 0; crlObj != null && !isSuccess && j < p7List.size(); j++) {
				try {
					crlObj.verify(((Certificate) p7List.get(j)).getPublicKey());
					isSuccess = true;
				} catch (Exception ex) {
					isSuccess = false;
				}
			}
			// Nothing is thrown or returned; each CA's result is only written to the logs.
			debuglog(caName + " CRL verification result == " + isSuccess);
			if (!isSuccess) {
				errorlog(caName + " crl is invalid !!!, need to update crl again!!!");
			}
		}
	}

	/**
	 * 初始化本地交换证书
	 * @return boolean 证书读取状态
	 * @throws Exception
	 */
	private boolean initSvrCert() throws InitException
	{
		
		GetPathUtil getPathUtil = new GetPathUtil(super.applicationName);
		FileUtil fileUtil  = new FileUtil(super.applicationName);
		
		
		long execflag = 0;
		boolean succ = true;
		
		//交换证书存放
		byte[] certificate=null;
		// One-element arrays act as out-parameters through which the native call reports each
		// certificate's length.
		long[] certificateLen=new long[1];
		
		byte[] signcertificate=null;
		long[] signcertificateLen=new long[1];
		
		// parseInt throws NumberFormatException when keytype is absent or not numeric, before any
		// certificate is read.
		int keyUsage = Integer.parseInt(this.m_keyType);//转换为整型
		
		// In PFX mode the exchange certificate and PFX are read from disk paths derived from the
		// container, and the sign pair is read too unless keytype is 1.
		if(this.m_Iinitmodel == 3){
			
			String pixpath=null;//pfx路径
			String derpath=null;//cert路径
			
			pixpath = 	getPathUtil.getDiskExchPfx(this.m_container);
			derpath = 	getPathUtil.getDiskExchCert(this.m_container);
			
			 m_encryptCertBytes 	= fileUtil.readFile(derpath);
			 m_encryptPfx 		= fileUtil.readFile(pixpath);
			
			if (keyUsage==1){//签名与交换共用一张证书

				 // keytype 1 makes the sign fields refer to the very same arrays as the exchange
				 // fields, so signing and decryption share one certificate and one PFX.
				 m_signCertBytes = m_encryptCertBytes;
				 m_signPfx 		 = m_encryptPfx;
				
			}else{		
	
				pixpath = getPathUtil.getDiskSignPfx(this.m_container);
				derpath = getPathUtil.getDiskSignCert(this.m_container);
				
				 m_signCertBytes = fileUtil.readFile(derpath);
				 m_signPfx 	 	 = fileUtil.readFile(pixpath);
			}
		}
		else{
			
			// Native certificate reads take two calls. The first, with a null buffer, only reports
			// the size in certificateLen; a buffer of that size is then allocated and the same
			// call fills it. Example: a first call reporting 1200 leads to a 1200-byte array for
			// the second call.
			execflag = apiEngine.BCA_GetUsrCertificate(this.m_container.getBytes(), this.m_container.getBytes().length, BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE,certificate, certificateLen);
			if(execflag==0){
				
				certificate = new byte[(int)certificateLen[0]];
				execflag = apiEngine.BCA_GetUsrCertificate(this.m_container.getBytes(),this.m_container.getBytes().length, BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE,certificate, certificateLen);
			}
			
			// This status covers whichever of the two calls ran last, so a failed size query and a
			// failed fill both end here.
			if(execflag!=0){
				throw new InitException("初始化交换证书出错！");
			} 
			else{							
				 m_encryptCertBytes   = certificate;       
			}
				
			// No PFX is read in device mode, so the private keys stay inside the device and both
			// PFX fields remain null.
			if (keyUsage==1){
				//签名与交换共用一张证书
				 m_signCertBytes  = m_encryptCertBytes;
			} 
			else {
			
				execflag = apiEngine.BCA_GetUsrCertificate(this.m_container.getBytes(),this.m_container.getBytes().length, BJCA_type.BCA_KEYUSAGE_SIGN,signcertificate, signcertificateLen);
				if(execflag==0){
					
					signcertificate = new byte[(int)signcertificateLen[0]];
					execflag = apiEngine.BCA_GetUsrCertificate(this.m_container.getBytes(),this.m_container.getBytes().length, BJCA_type.BCA_KEYUSAGE_SIGN,signcertificate, signcertificateLen);
				}
				if(execflag!=0){
					throw new InitException("初始化签名证书出错！");
				}
			     m_signCertBytes = signcertificate;          
			}
		}
		
		// succ is never changed, so the method either returns true or throws InitException.
		return succ;
	}
	

	/**
	 * 初始化本地可信根证书文件
	 * @return
	 */
	private boolean initTrust()
	{
		GetPathUtil getPathUtil = new GetPathUtil(super.applicationName);
		FileUtil fileUtil  = new FileUtil(super.applicationName);
		boolean retValue = true;
		try
		{
			
			// Each trusted CA's P7b chain and CRL file are pushed into the native engine.
			List trustlist = ValueProvider.getAllTrust(this.m_appName);
			for(int i=0;i<trustlist.size();i++){
				TrustObject otrust = (TrustObject)trustlist.get(i);
				String caType = otrust.getId();
				String p7bpath = getPathUtil.getTrustP7b(caType);
				String crlpath = getPathUtil.getTrustCrl(caType);
				// A CA whose P7b or CRL file is absent is skipped for that file only; the other
				// file and the other CAs are still loaded.
				File p7bfile = new File(p7bpath);
				File crlfile = new File(crlpath);
				
				//添加cap7b到硬件安全设备
				if(p7bfile.exists()){//判断路径存在否
					byte[] bp7b = fileUtil.readFile(p7bpath);
					this.apiEngine.BCA_AddCertPathP7b(bp7b,bp7b.length);
				}
				if(crlfile.exists()){//判断路径存在否
					byte[] bcrl = fileUtil.readFile(crlpath);
					this.apiEngine.BCA_AddCrl(bcrl,bcrl.length);
				}
			
			}
			
		}
		catch (Exception e) 
		{
			// Any exception stops the loop, leaving the CAs already added inside the engine, and
			// is reported through the false return rather than thrown.
			retValue = false;
			System.err.println("错误原因是："+e.getMessage());
			e.printStackTrace();
		}
		
		return retValue;
		
	}
	
	
	/**
	 * 应用退出处理
	 */
	public boolean finalizeApp()
	{
		boolean isSuccess = true;
		// An engine that was never started counts as finalized.
		if(this.apiEngine==null){
			return true;
		}
		else{
			
			long execflag = 0;
			try
			{
				// Only a zero status clears apiEngine. After a failure the handle stays set, so a
				// later call tries BCA_Finalize again.
				execflag = apiEngine.BCA_Finalize();
				if(execflag != 0)
				{
					throw new FinalizeException("本地库释放环境失败");
				}
				else{
					this.apiEngine = null;
				}
				
			}
			catch(FinalizeException fe)
			{
				isSuccess = false;
				System.err.println("底层库出现错误："+fe.getMessage());
				fe.printStackTrace();
			}
			catch(Exception e)
			{
				isSuccess = false;
				System.err.println("错误原因是："+e.getMessage());
				e.printStackTrace();
			}
			
		}
		
		return isSuccess;
		
	}
	

	/**
	 * 本地验证证书相关类型的证书有效期,精确到天
	 * @param usrCert 用户证书
	 * @param sDate 格式为yyyy/mm/dd的时间字符串，为空或null时表示取当前时间
	 * @return int 验证结果，0 为证书过期，其它为剩余有效期天数，负值代表未到有效期
	 */
	public int BJC_CheckCertValidaty(byte[] usrCert,String sDate) throws Exception 
	{

		int idate = 0;
		// Requires initialApp. Error handling is split: a failure while reading the start date
		// reaches the caller, while a failure while reading the end date is caught and turned into
		// 0.
		if(this.apiEngine==null){
			throw new Exception("初始化工作未完成！");
		}
		else{
			long execflag = 0;
			byte[] binfo = null;	
			long[] infoLen = new long[1];
			String strdatefrom = null;
			String strdateto = null;

			/**
		     * 参数1	证书数据
		     * 参数2	证书长度
		     * 参数3	证书特征码或OID
		     * 参数4	输出数据
		     * 参数5	输出数据长度
		     */	
			//得到证书信息字段,得到证书的起始日期
			execflag = apiEngine.BCA_GetCertificateInfo(usrCert,usrCert.length,11L,binfo,infoLen);
			// This uses the same size-then-fill pattern as the certificate reads. Only the first
			// eight characters of the returned text are used, read as yyyyMMdd.
			if(execflag==0){
				
				binfo = new byte[(int)infoLen[0]];
				execflag = apiEngine.BCA_GetCertificateInfo(usrCert,usrCert.length,11L,binfo,infoLen);
				//将得到的数据Byte转化为String
				strdatefrom = new String(binfo);
			}
			
			
			// SimpleDateFormat is lenient by default, so an out-of-range day or month in sDate
			// rolls over into the next month or year instead of failing.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
			Date compDate = null;
			
			//判断输入表达式是否为空
			if(sDate==null || sDate.equals("")){
				
				// With no sDate the current instant, including its hours, is compared. Integer
				// division below then truncates partial days toward zero.
				compDate = new Date();
			}
			else{
				
				compDate = dateformat.parse(sDate);
			}
		    
			//取得证书起始日期
		    Date datefrom = dateformat.parse(strdatefrom.substring(0, 4)+"/"+strdatefrom.substring(4, 6)+"/"+strdatefrom.substring(6, 8));
		    // Whole days from the certificate start to the compared date. Example: a compared date
		    // three days before the start gives -3, which is returned at once as the "not yet
		    // valid" value.
		    long ldate = (compDate.getTime()-datefrom.getTime())/ (24 * 60 * 60 * 1000);
		    if(ldate<0){
		    	
		    	return (int)ldate;
		    }
			
		try
		{
			
			//得到证书信息字段,得到证书的结束日期
			apiEngine.BCA_GetCertificateInfo(usrCert,usrCert.length,12L,binfo,infoLen);
			// The end date is read the same way, with a buffer sized from the length reported in
			// infoLen.
			if(execflag==0){
				
				binfo = new byte[(int)infoLen[0]];
				execflag = apiEngine.BCA_GetCertificateInfo(usrCert,usrCert.length,12L,binfo,infoLen);
				//将得到的数据Byte转化为String
				strdateto = new String(binfo);
			}
			
			//取得证书结束日期
			Date dateto = dateformat.parse(strdateto.substring(0, 4)+"/"+strdateto.substring(4, 6)+"/"+strdateto.substring(6, 8));
			
			//设定时间格式并做差
			ldate = (dateto.getTime()-compDate.getTime())/ (24 * 60 * 60 * 1000);
			//已过期为0
			idate = ldate < 0 ? 0 : (int)ldate;
			
			// A failed read throws here after idate has already been set, and the catch below then
			// resets idate to 0.
			if(execflag!=0){
				throw new Exception("取证书有效期时间出错！");
			}		
		}
		catch (Exception e) 
		{
			idate = 0;
			System.err.println("错误原因是："+e.getMessage());
			e.printStackTrace();
		}
		}	
			// Example: a certificate that started 100 days ago and ends 265 days from the compared
			// date gives 265; an end date already passed gives 0.
			return idate;
	}

	//////////////////////////////硬加密设备通用密码支撑服务/////////////////////////	
	
	/**
	 * 获取随机数
	 * @return String 10个字节的Base64编码后字符串
	 */
	public String getRandomString() throws RandomNumberException, Base64Exception
	{
		Base64Util  base64Util 	= new Base64Util(applicationName);
		NumberUtil  numberUtil 	= new NumberUtil(applicationName);
		
		// Ten bytes come from the native generator through apiEngine, so initialApp must have run
		// first.
		byte[] random = numberUtil.BJK_GenRandomBytes(apiEngine, 10);
		String randomString = (base64Util.BJS_EncodeBase64(random));

		return randomString;
	}
	
	
	
	/**
	 * 获取随机数
	 * @return byte[] 10个字节的byte[]
	 */
	public byte[] getRandomByte() throws RandomNumberException
	{
		NumberUtil  numberUtil 	= new NumberUtil(applicationName);
		
		byte[] random = numberUtil.BJK_GenRandomBytes(apiEngine, 10);
		
		return random;
	}
	
	
	
	/**
	 * 获取指定长度的随机数
	 * @param len 随机数的长度
	 * @return String len个字节的Base64编码后字符串
	 */
	public String getRandomString(int len) throws RandomNumberException, Base64Exception
	{
		NumberUtil  numberUtil  = new NumberUtil(applicationName);
		Base64Util  base64Util	= new Base64Util(applicationName);
		
		// len is forwarded unchanged to the generator, and the result is then Base64-encoded.
		byte[] random = numberUtil.BJK_GenRandomBytes(apiEngine, len);
		String randomString = (base64Util.BJS_EncodeBase64(random));
		
		return randomString;
	}
	
	
	
	/**
	 * 获取指定长度的随机数
	 * @param len 随机数的长度
	 * @return byte[] len个字节的byte[]
	 */
	public byte[] getRandomByte(int len) throws RandomNumberException
	{
		NumberUtil  numberUtil  = new NumberUtil(applicationName);
		
		byte[] random = numberUtil.BJK_GenRandomBytes(apiEngine, len);
		
		return random;
	}
	

	/**
	 * 根据应用中配置的CA名称查询证书唯一码oid
	 * @param caId 可信CA根证书ID号
	 * @return String 当前CA的唯一码oid值
	 */
	public String BJC_GetUniqIdOidByCAId(String caId)
	{
		// 获取证书的唯一码OID
		Properties trustCert = ValueProvider.getTrustCert(caId);
		// getProperty returns null when the CA's entry has no uniqidoid.
		String uniqidoid = trustCert.getProperty("uniqidoid");
		
		return uniqidoid;
	}	


	/**
	 * 获取证书基本信息
	 * @param base64Cert Base64编码的证书
	 * @param type 证书信息类型
	 * @return String  证书信息
	 */
	public String getCertInfo(String base64Cert, int type) throws Base64Exception, GetCertInfoException
	{
		Base64Util  base64Util = new Base64Util(super.applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(super.applicationName);

		String certInfo = null;
		
		// The certificate is decoded here and parsed locally; neither getCertInfo nor
		// getCertInfoByOid touches apiEngine.
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64Cert);//cert Base64解码
		certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
		
		return certInfo;
	}
	
	
	/**
	 * 根据oid获取证书厂商扩展信息
	 * @param base64Cert 证书
	 * @param oid 字节型特征码或OID
	 * @return String
	 */
	public String getCertInfoByOid(String base64Cert, String oid) throws Base64Exception, GetCertInfoException
	{
		Base64Util  base64Util = new Base64Util(super.applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(super.applicationName);

		String  info = null;
		
		byte[] certbuf 	= base64Util.BJS_DecodeBase64(base64Cert);//cert Base64解码
		info 			= certificatUtil.BJC_GetExtCertInfo(certbuf, oid);

		return info;
	}

	
	/**
	 * 验证用户证书的有效性
	 * @return int 1有效，0出错，-1不被信任，-2已过期，-3已吊销
	 */
	public int validateCert(String base64EncodeCert) throws Base64Exception, GetCertInfoException
	{
		Base64Util base64Util = new Base64Util(applicationName);
		CertificateUtil certificatUtil = new CertificateUtil(applicationName);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// The check receives the trusted P7 list loaded at login together with the application's
		// time flag, policy, CA names, prohibit list and OID. Before loginApp that list is empty.
		return certificatUtil.BJC_VerifyUsrCertificate(certbuf, p7List, m_verifyTime,
				m_policytype, m_catypeList, m_appProhibitsList, m_uniqidoid);
	}

	/**
	 * P1(软)：本地计算RSA签名
	 * @param Content:	待签名原文
	 * @param signMethod:	签名所用的杂凑算法  
	 * @return String	签名数据的Base64编码后字符串
	 */
	public String signDataPkcs1(String Content,long signMethod) throws Base64Exception, HashException, RsaSignException
	{
		
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		
		// Content is converted with the platform default charset, so the signer and the verifier
		// must share that charset for the same text to match.
		String signdata = rsaUtil.BJK_RsaSign( 	this.apiEngine, 
															Content.getBytes(), 
															signMethod, 
															this.m_Iinitmodel,
															this.m_password,
															this.m_signPfx,
															this.m_keyType,															
															this.m_container
														);

		return signdata;
		
		
	}
	
	
	/**
	 * P1(软)：本地计算RSA签名
	 * @param content:	待签名原文
	 * @param signMethod:	签名所用的杂凑算法
	 * @return String	签名数据的Base64编码后字符串
	 */
	public String signDataPkcs1(byte[] content, long signMethod) throws Base64Exception, HashException, RsaSignException
	{
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		// The byte overload skips charset conversion; the key material passed is the same as for
		// the String overload.
		return rsaUtil.BJK_RsaSign(this.apiEngine, content, signMethod, this.m_Iinitmodel, this.m_password,
				this.m_signPfx, this.m_keyType, this.m_container);
	}

	/**
	 * P1(软)：本地验证RSA对原文签名
	 * @param Content: 待验签原文
	 * @param signature: 使用原文进行签名后的数据	
	 * @param cert: 验签证书，Base64编码
	 * @param  signMethod:  签名所用的杂凑算法  
	 * @return boolean	验证签名成功返回true,否则返回false
	 */
	public boolean verifySignedDataPkcs1(String Content, String signature, String cert, long signMethod) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException
	{
	
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		Base64Util  base64Util = new Base64Util(super.applicationName);
		
		byte[] certbuf = base64Util.BJS_DecodeBase64(cert);
		// The certificate is decoded first, but the signature is handed over still Base64-encoded.
		boolean ret = rsaUtil.BJK_RsaVerify(this.apiEngine, Content.getBytes(), signature, certbuf, signMethod);
		
		return ret;
	}
	
	
	
	/**
	 * P1(软)：本地验证RSA对原文签名
	 * @param content: 待验签原文
	 * @return boolean	验证签名成功返回true,否则返回false
	 */
	public boolean verifySignedDataPkcs1(byte[] content, String signature, String cert, long signMethod) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException
	{
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		Base64Util  base64Util = new Base64Util(super.applicationName);
		return rsaUtil.BJK_RsaVerify(this.apiEngine, content, signature, base64Util.BJS_DecodeBase64(cert), signMethod);
	}

	/**
	 * 对原文摘要签名：摘要以其算法的OID编码为PKCS#1后签名。
	 * 本地库没有此功能，用软件PFX的私钥完成；硬件设备的私钥不出设备
	 * @param hashedContent 原文的摘要
	 * @return byte[] 签名值，出错时返回null
	 */
	public byte[] signHashDataPkcs1(byte[] hashedContent)
	{
		// Only PFX mode yields a key here. In device mode getPfxPrivateKey logs and returns null,
		// and this method then returns null as well.
		PrivateKey privateKey = getPfxPrivateKey(this.m_signPfx);
		if (privateKey == null) {
			return null;
		}
		cn.org.bjca.java.utils.RsaUtil rsaUtil = new cn.org.bjca.java.utils.RsaUtil(applicationName);
		// The PKCS#12 key is passed through KeyUtil.getPrivateKey before the hash is signed by the
		// pure-Java helper; the native engine is not used.
		return rsaUtil.signHashData(hashedContent, this.m_Iinitmodel, this.m_keyType, this.m_container,
				new KeyUtil(applicationName).getPrivateKey(privateKey), null);
	}

	/**
	 * 验证对原文摘要的签名（用证书公钥）
	 * @param base64EncodeCert 签名证书，Base64编码
	 * @return boolean 验证签名成功返回true,否则返回false
	 */
	public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue)
			throws VerifySignDataException, Base64Exception
	{
		cn.org.bjca.java.utils.RsaUtil rsaUtil = new cn.org.bjca.java.utils.RsaUtil(applicationName);
		Base64Util base64Util = new Base64Util(applicationName);
		// Pure-Java check against the certificate's public key; apiEngine is not needed.
		return rsaUtil.verifySignHashedData(hashedData, signedValue, base64Util.BJS_DecodeBase64(base64EncodeCert));
	}

	/**
	 * 文件摘要
	 * @return String 摘要值的Base64编码后字符串
	 */
	public String hashFile(String inFile, long signMethod) throws HashException, RsaSignException, Base64Exception
	{
		byte[] data = new FileUtil(super.applicationName).readFile(inFile);
		// A null result from readFile becomes a HashException naming the file.
		if (data == null) {
			throw new HashException("Can not read file " + inFile);
		}
		Base64Util  base64Util = new Base64Util(super.applicationName);
		// The whole file is loaded into memory, hashed through hashData, and the digest is
		// Base64-encoded.
		return base64Util.BJS_EncodeBase64(hashData(data, signMethod));
	}

	/**
	 * 数据摘要
	 * @return byte[] 摘要值
	 */
	public byte[] hashData(byte[] inData, long hashMethod) throws HashException
	{
		HashUtil hashUtil = new HashUtil(super.applicationName);
		// inData must be non-null, because its length is read before the native hash is called.
		return hashUtil.BJS_HashBytes(this.apiEngine, hashMethod, inData, inData.length);
	}

	/**
	 * P1(软)：私钥对文件签名
	 * @param inFile: 待签的文件
	 * @param  signMethod: 签名所用的杂凑算法  
	 * @return String 签名数据的Base64编码后字符串
	 */
	public String signFile(String inFile, long signMethod)  throws HashException, RsaSignException, Base64Exception
	{
		
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		String signdata = rsaUtil.BJK_RsaSign_File(  	this.apiEngine, 
																	inFile, 
																	signMethod, 
																	this.m_Iinitmodel,
																	this.m_password, 
																	this.m_signPfx,
																	this.m_keyType,																
																	this.m_container
																);

		
		return signdata;
	}

	
	
	/**
	 * P1(软)：公钥验证文件的数字签名
	 * @param base64EncodeCert: Base64编码的证书
	 * @param signValue: Base64编码的签名
	 * @param inFile: 签名的数据文件
	 * @param  signMethod: 签名所用的杂凑算法  
	 * @return boolean 成功返回true，否则返回false
	 */
	public boolean verifySignedFile( String base64EncodeCert, String inFile,  String signValue, long signMethod)  throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException
	{
			
			RsaUtil rsaUtil = new RsaUtil(super.applicationName);
			// The certificate is forwarded still Base64-encoded, whereas the byte-array verify
			// methods decode it before passing it on.
			boolean ret = rsaUtil.BJK_RsaVerify_File( this.apiEngine, inFile, signValue, base64EncodeCert, signMethod);
			
			return ret;
	}	

	/**
	 * P1(软)：私钥对输入流内容签名，与对同样内容的文件签名相同
	 * @return String 签名数据的Base64编码后字符串
	 */
	public String signFile(InputStream inputStream, long signMethod) throws HashException, RsaSignException, Base64Exception
	{
		// readStream loads the whole stream into memory. The stream is not closed here, so the
		// caller still owns it.
		return signDataPkcs1(readStream(inputStream), signMethod);
	}

	/**
	 * P1(软)：公钥验证输入流内容的数字签名
	 * @return boolean 成功返回true，否则返回false
	 */
	public boolean verifySignedFile(String base64EncodeCert, InputStream inputStream, String signValue, long signMethod)
			throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException
	{
		return verifySignedDataPkcs1(readStream(inputStream), signValue, base64EncodeCert, signMethod);
	}

	/**
	 * An IOException is logged and rethrown as HashException, so the stream overloads keep the
	 * same checked exceptions as the file methods.
	 */
	private byte[] readStream(InputStream inputStream) throws HashException
	{
		try {
			return inputStream.readAllBytes();
		} catch (IOException e) {
			errorlog("Exception in reading data stream!", e);
			debuglog("Exception in reading data stream!");
			throw new HashException("Exception in reading data stream!");
		}
	}

		
	
	
	/**
	 * P1(软)：秘密分割
	 * @param secert: 被分割的密钥数据，明文
	 * @param m: 分割后的秘密片段数目
	 * @param n: 恢复秘密所必须要的秘密片段的数目
	 * @param k: 生成的每个秘密分片的长度
	 * @return String: 返回分割后的秘密片段
	 */
	public String secretSegment( String secert, int m, int n, int k) throws SecretSegmentException
	{
		
		SecretUtil secretUtil = new SecretUtil(super.applicationName);
		
		// m, n and k are forwarded unchanged; the result is the helper's encoding of the
		// fragments, which secretRecovery accepts.
		return secretUtil.BJ_SecertSegment(apiEngine, secert, m, n, k) ;
	}
	
	
	
	/**
	 * P1(软)：密钥恢复
	 * @param seg: 已经被分割的秘密片段
	 * @return String: 恢复后的密钥，明文。
	 */
	public String secretRecovery(String seg) throws SecretRecoveryException
	{
		
		SecretUtil secretUtil = new SecretUtil(super.applicationName);
		
		return secretUtil.BJ_SecertRecovery(apiEngine, seg) ;
	}
	
	/**
	  * P1(软)：对称加密
	  * @param key: 对称密钥，Base64编码后字符串
	  * @param inData:需要加密的数据，明文
	  * @param encryptMethod: 加密算法
	  * @return String: 输出加密后的数据，Base64编码后字符串
	  */
	public String encryptData( String key,String inData, long encryptMethod)  
			throws EncryptDataException, IOException, Base64Exception
	{
		
		CryptoUtil cryptoUtil = new CryptoUtil(super.applicationName);
		
			byte[] sKey = null;
			// The IV bytes are 2 through 9 (i+2 for i from 0 to 7), the same bytes the stream
			// methods pass as a literal, so both paths use identical parameters.
			byte[]  iv = new byte[8];
			
			for(int i = 0; i < 8; i++){
			    iv[i] = (byte)(i+2);
			}
			
			// The MIME decoder skips line breaks and any other characters outside the Base64
			// alphabet instead of failing, so a wrapped key decodes the same as an unwrapped one.
			sKey = Base64.getMimeDecoder().decode(key);//Base64解码密钥
			
			// ECB mode is fixed, and inData is converted with the platform default charset before
			// encryption.
			String sdata = cryptoUtil.BJS_SymmEncrypt(	this.apiEngine, 
														encryptMethod, 
														BJCA_type.BCA_MODE_ECB,
														sKey,
														sKey.length,
														iv,
														inData.getBytes());
				
		return sdata;
	}

	
	/**
	  * P1(软)：对称解密
	  * @param key: 对称密钥，Base64编码后字符串
	  * @param inData:需要解密的数据，密文
	  * @param decryptMethod: 加密算法
	  * @return String: 输出解密后的数据，明文
	  */
	public String decryptData( String key,String inData, long decryptMethod) 
			throws DecryptDataException, Base64Exception, IOException
	{
		
		CryptoUtil cryptoUtil = new CryptoUtil(super.applicationName);
		
		  
			byte[] sKey = null;
			byte[]  iv = new byte[8];
			
			for(int i = 0; i < 8; i++){
			    iv[i] = (byte)(i+2);
			}
			
			sKey = Base64.getMimeDecoder().decode(key);//Base64解码密钥
			
			// inData is handed over still Base64-encoded. The plaintext bytes are turned back into
			// a String with the default charset, so a round trip with encryptData holds only when
			// both sides share that charset.
			byte[] sdata = cryptoUtil.BJS_SymmDecrypt(	this.apiEngine, 
														decryptMethod, 
														BJCA_type.BCA_MODE_ECB,
														sKey,
														sKey.length,
														iv,
														inData );		
			String outData = new String(sdata);
			
		return outData;
	}
	
	
	
	/**
	  * P1(软)：对称加密文件
	  * @param key: 对称密钥，Base64编码后字符串
	  * @param inFile: 需要加密的文件的绝对路径
	  * @param outFile: 加密后的文件输出的绝对路径
	  * @param encryptMethod: 加密算法
	  * @return boolean:  加密文件是否成功
	  */
	public boolean encryptFile( String key, String inFile, String outFile, long encryptMethod) throws Base64Exception, EncryptDataException
	{
		
		Base64Util  base64Util 	= new Base64Util(applicationName);
		FileUtil 	fileUtil	= new FileUtil(applicationName);
		
		
		// Here the key is decoded through Base64Util rather than the MIME decoder used by
		// encryptData; the file helper reads and writes the two paths itself.
		byte[] keybuf = base64Util.BJS_DecodeBase64( key );
		
		boolean rv = fileUtil.BJS_SymmEncFile(this.apiEngine, inFile, outFile, keybuf, encryptMethod, BJCA_type.BCA_MODE_ECB);
		return 	rv;
	}
	
	
	/**
	  * P1(软)：对称解密文件
	  * @param key: 对称密钥，Base64编码后字符串
	  * @param inFile: 需要解密的文件的绝对路径
	  * @param outFile: 解密后的文件输出的绝对路径
	  * @param encryptMethod: 加密算法
	  * @return boolean:  解密文件是否成功
	  */
	public boolean decryptFile( String key, String inFile, String outFile, long encryptMethod) throws Base64Exception, DecryptDataException
	{

		Base64Util  base64Util 	= new Base64Util(applicationName);
		FileUtil 	fileUtil	= new FileUtil(applicationName);
		byte[] keybuf = base64Util.BJS_DecodeBase64( key );
				
		// Uses the same fixed ECB mode as encryptFile, so a file encrypted there with the same key
		// and method decrypts here.
		boolean rv = fileUtil.BJS_SymmDecFile(this.apiEngine, inFile, outFile, keybuf, encryptMethod, BJCA_type.BCA_MODE_ECB);
		return 	rv;
	}		

	/**
	  * P1(软)：对称加密输入流，如同加密文件，成功后关闭两个流
	  * @param key: 对称密钥，Base64编码后字符串
	  * @return boolean: 加密是否成功
	  */
	public boolean encryptDataStringKey(String key, InputStream inputStream, OutputStream outputStream, long encryptMethod)
			throws EncryptDataException, IOException
	{
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		// The whole input is read into memory before one init, update, final pass; the last block
		// comes from the final call.
		byte[] inData = inputStream.readAllBytes();
		// The IV literal matches the loop-built IV of encryptData.
		cryptoUtil.BJS_SymmEncryptInit(this.apiEngine, encryptMethod, BJCA_type.BCA_MODE_ECB, sKey, sKey.length, new byte[] {2, 3, 4, 5, 6, 7, 8, 9});
		outputStream.write(cryptoUtil.BJS_SymmEncryptUpdata(this.apiEngine, inData, inData.length));
		outputStream.write(cryptoUtil.BJS_SymmEncryptFinal(this.apiEngine));
		// Both streams are closed only when every step succeeds; if an exception is thrown, the
		// caller still owns them and must close them. The method always returns true, and failures
		// arrive as exceptions.
		inputStream.close();
		outputStream.close();
		return true;
	}

	/**
	  * P1(软)：对称解密输入流，如同解密文件，成功后关闭两个流
	  * @param key: 对称密钥，Base64编码后字符串
	  * @return boolean: 解密是否成功
	  */
	public boolean decryptData(String key, InputStream inputStream, OutputStream outputStream, long decryptMethod)
			throws DecryptDataException, IOException
	{
		CryptoUtil cryptoUtil = new CryptoUtil(applicationName);
		byte[] sKey = Base64.getMimeDecoder().decode(key);
		// Mirrors encryptDataStringKey, with the same key decoding, IV and ECB mode, so its output
		// decrypts here.
		byte[] inData = inputStream.readAllBytes();
		cryptoUtil.BJS_SymmDecryptInit(this.apiEngine, decryptMethod, BJCA_type.BCA_MODE_ECB, sKey, sKey.length, new byte[] {2, 3, 4, 5, 6, 7, 8, 9});
		outputStream.write(cryptoUtil.BJS_SymmDecryptUpdata(this.apiEngine, inData, inData.length));
		outputStream.write(cryptoUtil.BJS_SymmDecryptFinal(this.apiEngine));
		// As with encryption, the streams are closed only on success, and a false result never
		// occurs.
		inputStream.close();
		outputStream.close();
		return true;
	}


	/**
	 * P1(软)：公钥加密
	 * @param base64EncodeCert: cert  Base64编码后的证书
	 * @param inData: 待加密的明文
	 * @return String: 返回加密后的密文，Base64编码后字符串
	 */
	public String pubKeyEncrypt( String base64EncodeCert, String inData) throws Base64Exception, GetCertInfoException, RsaEncryptException
	{
		
		Base64Util  base64Util 	= new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);	
							
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// The plaintext uses the default charset, and the certificate's public key comes from the
		// decoded bytes.
		String sdata = rsaUtil.BJK_RsaEncrypt(this.apiEngine, inData.getBytes(), certbuf);
		
		return sdata;
	}

	
	/**
	  * P1(软)：公钥加密
	  * @param inData: 待加密的明文
	  * @return String: 返回加密后的密文，Base64编码后字符串
	  */
	public String pubKeyEncrypt( String base64EncodeCert, byte[] inData) throws Base64Exception, GetCertInfoException, RsaEncryptException
	{
		Base64Util  base64Util 	= new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		return rsaUtil.BJK_RsaEncrypt(this.apiEngine, inData, base64Util.BJS_DecodeBase64(base64EncodeCert));
	}

	/**
	 * 利用证书公钥加密(OAEP方式)：本地库没有此功能，用证书公钥完成
	 * @return String: 返回加密后的密文，Base64编码后字符串
	 */
	public String pubKeyEncrypt_OAEP(String base64EncodeCert, String inData) throws Base64Exception, GetCertInfoException, RsaEncryptException
	{
		// Converts with the platform default charset and delegates to the byte overload.
		return pubKeyEncrypt_OAEP(base64EncodeCert, inData.getBytes());
	}

	/**
	 * 利用证书公钥加密(OAEP方式)：本地库没有此功能，用证书公钥完成
	 * @return String: 返回加密后的密文，Base64编码后字符串
	 */
	public String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] inData) throws Base64Exception, GetCertInfoException, RsaEncryptException
	{
		Base64Util base64Util = new Base64Util(applicationName);
		cn.org.bjca.java.utils.RsaUtil rsaUtil = new cn.org.bjca.java.utils.RsaUtil(applicationName);
		// Pure-Java OAEP with the certificate's public key; apiEngine is not used.
		return rsaUtil.BJK_RsaEncrypt_OAEP(inData, base64Util.BJS_DecodeBase64(base64EncodeCert));
	}

	/**
	  * P1(软)：私钥解密
	  * @param InData: 待解密的密文,Base64编码后字符串
	  * @return String: 返回解密后的明文
	  */
	public String priKeyDecrypt( String InData) throws Base64Exception, RsaDecryptException
	{
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);

		// The mode, password, container and exchange PFX are all passed along, and the ciphertext
		// stays Base64-encoded.
		String sdata = rsaUtil.BJK_RsaDecrypt(this.apiEngine, InData, 
												this.m_Iinitmodel,
												this.m_password,
                                                  this.m_container,
                                                this.m_encryptPfx
                                                  );
		
		return sdata;
	}

	/**
	 * 利用证书私钥解密(OAEP方式)：本地库没有此功能，用软件PFX的私钥完成；硬件设备的私钥不出设备
	 * @param inData 待解密的密文,Base64编码后字符串
	 * @return String 返回解密后的明文
	 */
	public String priKeyDecrypt_OAEP(String inData) throws Base64Exception, RsaDecryptException
	{
		cn.org.bjca.java.utils.RsaUtil rsaUtil = new cn.org.bjca.java.utils.RsaUtil(applicationName);
		// In device mode getPfxPrivateKey returns null, and that null is handed on with the rest
		// of the key material.
		return rsaUtil.BJK_RsaDecrypt_OAEP(inData, this.m_Iinitmodel, this.m_keyType, this.m_container,
				this.m_encryptPfx, getPfxPrivateKey(this.m_encryptPfx), null);
	}

	/**
	 * 软件PFX（m_Iinitmodel=3）中的私钥
	 * @return 私钥，硬件设备或出错时返回null
	 */
	private PrivateKey getPfxPrivateKey(byte[] pfx)
	{
		// Only mode 3 holds key bytes in memory. Every other mode logs the mode and yields null.
		if (this.m_Iinitmodel != 3) {
			errorlog("The private key does not leave the device, model == " + this.m_Iinitmodel);
			debuglog("The private key does not leave the device, model == " + this.m_Iinitmodel);
			return null;
		}
		try {
			// The PFX is opened as a PKCS#12 store with m_password as both the store password and
			// the key password. The key under the first alias is returned, and if that alias holds
			// no key, getKey returns null.
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new ByteArrayInputStream(pfx), this.m_password.toCharArray());
			return (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), this.m_password.toCharArray());
		} catch (Exception e) {
			errorlog("Exception in reading private key from pfx!", e);
			debuglog("Exception in reading private key from pfx!");
			return null;
		}
	}

	
	/**
	 * 对文件列表和字符串列表依次做摘要
	 * @return byte[] 摘要值，出错时返回null
	 */
	public byte[] hashAll(ArrayList fileList, ArrayList stringList, long signMethod )
	{
		FileUtil 		fileUtil	= new FileUtil(applicationName);
		HashUtil 		hu			= new HashUtil(applicationName);	
		
		byte[] hashbuf = null;	
		try
		{
			// The digest covers all file contents in list order followed by every string's bytes,
			// so signer and verifier must pass the lists in the same order. Example: files [a] and
			// strings [x, y] hash a, then x, then y.
			hu.BJS_HashInit(this.apiEngine, signMethod);
			
			for(int i=0; i<fileList.size(); i++)
			{
				String filePath = ((String)fileList.get(i)).toString();
				byte[] inbuf = fileUtil.readFile(filePath);
				hu.BJS_HashUpdate(this.apiEngine, inbuf, inbuf.length);
					
			}
			
			for(int i=0; i<stringList.size(); i++)
			{
			
				String str = ((String)stringList.get(i)).toString();
				// Strings are converted with the platform default charset.
				hu.BJS_HashUpdate(this.apiEngine, str.getBytes(), str.getBytes().length);
									
			}
	
					
			hashbuf = hu.BJS_HashFinal(this.apiEngine);
					
		} 
		catch (Exception e) 
		{
			// Any failure, including an unreadable file, prints the stack trace and returns null
			// instead of throwing.
			e.printStackTrace();
			return null;
		}
		
		return hashbuf;
	}
	
	/**
	 * P1(软)：对数据或文件摘要进行签名
	 * @param fileList:	需要摘要的文件列表
	 * @param stringList: 需要摘要的字符串列表
	 * @param signMethod: 签名算法
	 * @return String:签名后的数据，Base64编码后字符串
	 */
	public String signAll(ArrayList fileList, ArrayList stringList, long signMethod) throws RsaSignException, Base64Exception
	{

		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
		Base64Util  base64Util = new Base64Util(applicationName);	

		byte[] hashbuf = hashAll(fileList, stringList, signMethod);
		// The digest is signed without being hashed again, and signMethod serves both as the hash
		// algorithm in hashAll and as the signature method here.
		byte[] signData = rsaUtil.BJK_RsaSignNoHash( 	this.apiEngine, 
															hashbuf, 
															signMethod, 
															this.m_Iinitmodel,
															this.m_password,
															this.m_signPfx,
															this.m_keyType,															
															this.m_container);
			
		String signString = base64Util.BJS_EncodeBase64(signData);

		return signString;
	}

	
	
	/**
	 * P1(软)：对数据或文件摘要进行验签
	 * @param fileList: 参与签名验证的文件存放路径列表
	 * @param stringList:  参与签名验证的字符串列表
	 * @param base64EncodeCert: 用来验证的证书,Base64编码后字符串
	 * @param signValue: 待验证的数字签名信息，Base64编码后的字符串
	 * @param signMethod: 签名算法
	 * @return boolean: 成功返回true，否则返回false
	 */
	public boolean verifySignAll(ArrayList fileList, ArrayList stringList, 
								 String base64EncodeCert, String signValue, long signMethod) 
								 throws Base64Exception, GetCertInfoException, RsaVerifySignException
	{		
		Base64Util  base64Util 	= new Base64Util(applicationName);
		RsaUtil rsaUtil = new RsaUtil(super.applicationName);
			
		byte[] hashbuf = hashAll(fileList, stringList, signMethod);
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		byte[] sginbuf = base64Util.BJS_DecodeBase64(signValue);
		
		// Recomputes the digest from the same lists and checks the decoded signature against it
		// without hashing again.
		boolean isSuccess = rsaUtil.BJK_RsaVerifyNoHash(	this.apiEngine, 
																		hashbuf, 
																		sginbuf, 
																		certbuf,
																		signMethod);	

		return isSuccess;
	}	


	/**
	 * P1(软)：获取时间戳请求
	 * @param fileList:	需要进行摘要的文件数据
	 * @param stringList: 需要进行摘要的字符数据
	 * @param signMethod: 杂凑方式
	 * @return String: 时间戳申请体,Base64编码
	 */
	public String getTotalTsReq(ArrayList fileList, ArrayList stringList, long signMethod) throws TsException, Base64Exception
	{

		TsUtil tsUtil = new TsUtil(super.applicationName);
		
		byte[] hashbuf = hashAll(fileList,stringList,signMethod);
		// The combined digest from hashAll becomes the body of the time-stamp request, using the
		// same algorithm.
		String sdata = tsUtil.BJT_TSRequest(this.apiEngine, hashbuf, hashbuf.length, signMethod);

		return sdata;
	}

	
	
	
	///////////////////Pkcs7SignedData//////////////////////////
	
	
	/**
	 * P5（软）：Pkcs7制作带原文签名
	 * @param inData: 待签数据
	 * @param  signMethod: 签名算法
	 * @return String: PKCS7签名，原文+签名
	 */
	public String signDataPkcs7( String inData, long signMethod) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception
	{

		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		
		// Uses the default charset. The signing certificate bytes are passed so they can be placed
		// in the PKCS#7 output next to the content.
		byte[] conbuf = inData.getBytes();
		String p7signdata = pkcs7Util.BJE_Pkcs7Sign(	this.apiEngine, 
															conbuf, 
															conbuf.length, 
															signMethod, 
															this.m_Iinitmodel,
															this.m_password,
															this.m_signPfx,
															this.m_signCertBytes,			
															this.m_keyType,
															this.m_container);
			
		return p7signdata;	
		
	}


	/**
	 * P5（软）：Pkcs7制作带原文签名
	 * @param inData: 待签数据，base64，主要为了二进制类型数据
	 * @param  signMethod: 签名算法
	 * @return String: PKCS7签名，原文+签名
	 */
	public String signDataPkcs7Base64( String inData, long signMethod) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception
	{

		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		Base64Util  base64Util = new Base64Util(super.applicationName);
		
		// The input is Base64-decoded first, so binary content can be signed without any charset
		// conversion.
		byte[] conbuf = base64Util.BJS_DecodeBase64(inData);
		String p7signdata = pkcs7Util.BJE_Pkcs7Sign(	this.apiEngine, 
															conbuf, 
															conbuf.length, 
															signMethod, 
															this.m_Iinitmodel,
															this.m_password,
															this.m_signPfx,
															this.m_signCertBytes,			
															this.m_keyType,
															this.m_container);
			
		return p7signdata;			
	}
	

	/**
	 * P5（软）：Pkcs7验证带原文的签名
	 * @param  pkcs7SignData:  Pkcs7SignData:签名数据,Base64编码
	 * @return boolean: 成功返回true，否则返回false
	 */
	public boolean verifySignedDataPkcs7( String pkcs7SignData) throws Base64Exception, Pkcs7VerifySignException
	{
		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(this.apiEngine, pkcs7SignData);
		
		return isSuccess;

	}
	


	/**
	 * P5（软）：Pkcs7验证带原文的签名
	 * @param  pkcs7SignData:  Pkcs7SignData:签名数据,Base64编码
	 * @return String: 证书信息
	 */
	public String verifySignedDataPkcs7_cert( String pkcs7SignData) throws Base64Exception, Pkcs7VerifySignException
	{
		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		// Same verification input as verifySignedDataPkcs7, but returns the helper's certificate
		// text instead of a flag.
		String cert = pkcs7Util.BJE_Pkcs7Verify_Cert(this.apiEngine, pkcs7SignData);
		
		return cert;

	}
	
		
	/**
	 * P5（软）：Pkcs7封装数字信封
	 * @param base64EncodeCert: 用于加密P7Envelope的证书,Base64编码后
	 * @param inData: 需要封装到数字信封中的数据（字符型数据）
	 * @param  encryptMethod: 加密算法
	 * @return String: Pkcs7EnvelopedData,Base64编码
	 */
	public String encodeP7EnvelopedData( String base64EncodeCert, String inData, long encryptMethod)
			throws Base64Exception, Pkcs7EncodeException, Pkcs7EncodeEnvelopeException	
	{
		
		Pkcs7Util 	pkcs7Util 	= new Pkcs7Util(super.applicationName);
		Base64Util  base64Util	= new Base64Util(super.applicationName);
		
		byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
		// The certificate is decoded, while inData is passed on as a String to be enveloped.
		String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(this.apiEngine, inData, certbuf, encryptMethod);
		return p7envdata;

	}
	

	/**
	 * P5（软）：Pkcs7解数字信封
	 * @param inData: 待解包到数字信封,Base64编码
	 * @return String: 输出包中的数据,明文
	 */
	public String decodeP7EnvelopedData( String inData)	throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException
	{

		
		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		// Opens envelopes with the exchange key material; initP7Cert relies on this to read the
		// trust file.
		String p7envdata = pkcs7Util.BJE_Pkcs7DecodeEnvelope(this.apiEngine, inData, this.m_Iinitmodel,this.m_password,
                this.m_encryptPfx,
				this.m_container
		);
		
		return p7envdata;
	}	
	

	/**
	 * P5（软）：Pkcs7EvelopedExData解包数字信封扩展
	 * @param  beEncryptedBlob: 待解包到数字信封,Base64编码
	 * @return String: 输出包中的数据,明文
	 */	
	public String decodeP7EnvelopedExData( String beEncryptedBlob)
	{

		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		// Uses the same exchange key material as decodeP7EnvelopedData and returns the helper's
		// result directly, without declared exceptions.
		String p7EnvExdata = pkcs7Util.BJE_Pkcs7DecodeEnvelopeEx( this.apiEngine,beEncryptedBlob,
                                                                    this.m_Iinitmodel,
                                                                    this.m_password,
                                                                     this.m_container,
                                                                    this.m_encryptPfx
                                                                      );
		
		return p7EnvExdata;
	}	

	
	
	/**
	 * P7：签名并打数字信封
	 * @param base64EncodeCert 接收方证书，Base64编码
	 * @return String Base64编码的签名数字信封
	 */
	public String encodeSignAndEnvelopeData(String base64EncodeCert, String inData) throws Base64Exception
	{
		Base64Util base64Util = new Base64Util(applicationName);
		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		// Signs with the sign key and certificate, and envelopes for the recipient certificate
		// decoded from Base64.
		return pkcs7Util.BJE_Pkcs7EncodeSignAndEnvelope(this.apiEngine, inData, base64Util.BJS_DecodeBase64(base64EncodeCert),
				this.m_Iinitmodel, this.m_password, this.m_signPfx, this.m_signCertBytes, this.m_keyType, this.m_container);
	}

	/**
	 * P7：解开签名数字信封
	 * @return String 原文
	 */
	public String decodeSignAndEnvelopeData(String inData)
	{
		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
		// Opens the envelope with the exchange key material; the signature inside is handled by
		// the helper.
		return pkcs7Util.BJE_Pkcs7DecodeSignAndEnvelope(this.apiEngine, inData, this.m_Iinitmodel, this.m_password,
				this.m_container, this.m_encryptPfx);
	}

	/////////////////////////XMLSignedData//////////////////////////
	
	
	/**
	 * P6（软）：对XML数字签名
	 * @param  inData: 待签的XML数据
	 * @param  signMethod: 签名算法
	 * @return String: XML签名
	 */
	public String signDataXML(String inData, long signMethod) throws XmlSignException
	{
		
		XMLSignUtil xs = new XMLSignUtil(super.applicationName);
		// The engine object itself is passed to the XML helper along with the sign key material.
		String ret = xs.BJX_SignedDataXML_Sign(apiEngine, this, inData, signMethod, this.m_Iinitmodel,
				this.m_password, this.m_signPfx, this.m_keyType, this.m_container);
		return ret;
	}
	
	
	
	/**
	 * P6（软）：对XML数字签名进行验证
	 * @param inData:  待验证的XML签名包
	 * @param signMethod: 签名算法
	 * @return boolean: 验证是否通过 true 通过验证， false未经过验证
	 */
	public boolean verifySignedDataXML(String inData, long signMethod) throws XmlVerifySignException
	{
		XMLSignUtil xs = new XMLSignUtil(super.applicationName);
		boolean ret = xs.BJX_SignedDataXML_Verify(apiEngine,inData,signMethod);
		return ret;
		
	}

	
	
	
	/**
	 * P6（软）：获取已签名XML文件的签名信息
	 * @param  XMLSignedData: 已经签名的XML数据
	 * @param  type: 请求信息的类型
	 * @return String: 签名信息
	 */
	public String getXMLSignatureInfo(String XMLSignedData, int type) throws GetXMLSignInfoException, JDOMException
	{
		XMLSignUtil xs = new XMLSignUtil(super.applicationName);
		// Parses the signed XML without the native engine; type selects which field is returned.
		String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
		return ret;
		
	}
	


	////////////////////////////BJTimeStamp///////////////////////////
		
	
	/**
	 * Tsclient（软）：获取时间戳请求 
	 * @param inData: 原数据
	 * @param hashMethod: 杂凑算法
	 * @return  String: 时间戳请求信息	,Base64编码
	 */
	public String createTimeStampRequest( String inData, long hashMethod) 
			throws HashException, TsException, Base64Exception
	{

		HashUtil 	hashUtil= new HashUtil(super.applicationName);
		TsUtil 		tsUtil	= new TsUtil(super.applicationName);
		
		// The content is hashed natively with the default charset, and the digest becomes a
		// request using the same hashMethod.
		byte[] hashBytes = hashUtil.BJS_HashBytes( this.apiEngine,hashMethod,inData.getBytes(),inData.getBytes().length );
		String sdata = tsUtil.BJT_TSRequest(this.apiEngine, hashBytes, hashBytes.length, hashMethod);
		
		return sdata;
	}	


	/**
	 * TSCA（软）：获取时间戳应答
	 * @param inData: 时间戳请求信息,Base64编码
	 * @return  String: 时间戳应答信息	,Base64编码
	 */
	public String createTimeStampResponse( String inData) throws Base64Exception, TsException
	{
			 
		TsUtil tsUtil = new TsUtil(super.applicationName);	
		
		// The response is produced with the sign key material, so this engine acts as the
		// time-stamp signer.
		String p7tsdata = tsUtil.BJT_TSResponse(this.apiEngine, inData, 
												this.m_Iinitmodel, 
												this.m_password, 
												this.m_signPfx, 
												this.m_keyType,
												this.m_container);
		
		return p7tsdata;
	}	

	/**
	 * TSCA（软）：根据原文生成时间戳应答：先生成请求，再生成应答
	 * @param inData: 原数据
	 * @return  String: 时间戳应答信息	,Base64编码
	 */
	public String createTsRespByOriginalData(String inData, long hashMethod) throws Base64Exception, TsException
	{
		try {
			// Builds the request and then the response in one call. A HashException from hashing
			// is logged and rethrown as TsException, so only the declared exception types reach
			// the caller.
			return createTimeStampResponse(createTimeStampRequest(inData, hashMethod));
		} catch (HashException e) {
			errorlog("Exception in hashing data to time-stamp!", e);
			debuglog("Exception in hashing data to time-stamp!");
			throw new TsException("Exception in hashing data to time-stamp!");
		}
	}

	
	/**
	 * Tsclient（软）：验证时间戳应答信息
	 * @param content: 原数据
	 * @param tsResponseData: 时间戳应答信息,Base64编码
	 * @param hashMethod: 杂凑算法
	 * @return  boolean: 验证成功 true,否则 false 
	 */
	public boolean verifyTimeStamp( String content, String tsResponseData, long hashMethod) 
			throws Base64Exception, TsException, HashException
	{

		TsUtil tsUtil = new TsUtil(super.applicationName);	
			
		// The original content is passed as given; the helper checks it against the response's
		// digest using hashMethod.
		boolean isSuccess = tsUtil.BJT_TSVerify(this.apiEngine, content, tsResponseData, hashMethod);
			
		return isSuccess;
	}	


	/**
	 * Tsclient（软）：获取时间戳应答信息
	 * @param  tsResponseData: 时间戳应答数据,Base64编码
	 * @param  type: 数据类型
	 * @return  String: 时间戳信息
	 */
	public String getTimeStampInfo( String tsResponseData, int type) throws Base64Exception, TsException, ParseException
	{
		
		Base64Util  base64Util = new Base64Util(super.applicationName);
		TsUtil 		tsUtil = new TsUtil(super.applicationName);
			
		byte[] timebuf = base64Util.BJS_DecodeBase64(tsResponseData);
		
		return tsUtil.BJT_TS_GetInfo(this.apiEngine, timebuf, type);
	}

	
	/**
	 * P5（软）：获取Pkcs7签名信息
	 * @param  pkcs7SignData: PKCS7签名数据,Base64编码
	 * @param  type: 信息类型，从1开始的序号，小于1时返回null
	 * @return  String: PKCS7签名信息
	 */	
	public String getP7SignDataInfo( String pkcs7SignData, int type)
			throws Base64Exception, Pkcs7DecodeException
	{

		Pkcs7Util pkcs7Util = new Pkcs7Util(super.applicationName);
				
		ArrayList infoList = pkcs7Util.BJE_getP7SignDataInfo(this.apiEngine, pkcs7SignData);
		// type is 1-based: type 1 returns index 0, a type below 1 gives null, and a type past the
		// end of the list makes ArrayList.get throw IndexOutOfBoundsException.
		if(type >= 1)
				return (String)infoList.get(type - 1);
		else
				return null;
		
	}
	
	/* 以下是test_2应用的  几个配置值get方法*/
	public int getIinitmodel() {
		return m_Iinitmodel;
	}
	public String getProvider() {
		return m_provider;
	}
	public String getPrivateDll() {
		return m_privateDll;
	}
	public String getPassword() {
		return m_password;
	}
	public byte[] getSignPfx() {
		// Returns the field's own array, so changing it changes what later signing uses.
		return m_signPfx;
	}
	public byte[] getSignCertBytes() {//证书byte[]
		return m_signCertBytes;
	}
	//需要base64时就调这个方法
	public String getSignCertString() throws Base64Exception {//证书base64	
		Base64Util  base64Util = new Base64Util(super.applicationName);
		// Encodes the current sign certificate afresh on each call.
		String cert = base64Util.BJS_EncodeBase64(m_signCertBytes);//cert Base64编码
		return cert;
	}
	
	public byte[] getEncryptCertBytes() {//证书byte[]
		return m_encryptCertBytes;
	}
	//需要base64时就调这个方法
	public String getEncryptCertString() throws Base64Exception {//证书base64	
		Base64Util  base64Util = new Base64Util(super.applicationName);
		String cert = base64Util.BJS_EncodeBase64(m_encryptCertBytes);//cert Base64编码
		return cert;
	}
	
	public String getKeyType() {
		return m_keyType;
	}
	public String getContainer() {
		return m_container;
	}

	public byte[] getEncryptPfx() {
		// Returns the field's own array; it stays null in device mode.
		return m_encryptPfx;
	}

	/**
	 * 获取应用所信赖CA根证书对应的P7b文件解密后的内容
	 */
	public String getAllP7b()
	{
		// Null until initP7Cert has succeeded at least once.
		return allP7b;
	}

		/******************************************
		 * 功能：解密口令密文
		 * 描述：用私钥解出随机分量，与随机数一起做MD5，
		 * 作为3DES密钥解密口令
		 *******************************************/
		
		public byte[] BJ_GetPlainInPut2(String PassEncstr, String sRand) throws Base64Exception, InvalidKeyException, SecurityEngineException, NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException
		{
		
			Base64Util  base64Util = new Base64Util(applicationName);
			
			byte[] Passbuf = base64Util.BJS_DecodeBase64(PassEncstr);//Base64解码
						
			
			// Buffer layout: byte 0 gives the encrypted component's length in 64-byte units, the
			// component starts at byte 1, and the 3DES-encrypted password starts at byte 257.
			// Anything shorter than 264 bytes returns null, which leaves at least 7 bytes of
			// password ciphertext.
			if(Passbuf.length<264){
				return null;
			}
			byte[] Encpass = new byte[Passbuf.length-257];
			
			System.arraycopy(Passbuf,257,Encpass,0,Passbuf.length-257);
			
			
			//首字节乘以64为加密分量的长度
			int keysize = Passbuf[0]*64; 
			
			// Example: byte 0 equal to 4 gives keysize 256, so bytes 1 through 256 are copied,
			// ending just before the password at 257.
			byte[] Encrand = new byte[keysize];
			System.arraycopy(Passbuf,1,Encrand,0,keysize); //取出加密分量
			
			// Starts null so the first native call only reports the size of the decrypted
			// component.
			byte[] outData=null;//声明
			long[] outDataLen = new long[1];
			
			// PFX mode decrypts the component with the exchange PFX and password; device mode uses
			// the container's exchange key inside the device.
			if(this.m_Iinitmodel==3)
			{
				byte[] bpix = this.m_encryptPfx;
				long execflag = 0;
				execflag = apiEngine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(this.m_password.getBytes(),
					                                                  this.m_password.getBytes().length,
				                                                        bpix,bpix.length,
					                                                    Encrand, 
					                                                     Encrand.length,
							                                                                              		       outData, 
							                                                                              		       outDataLen);		
				// Size-then-fill pattern: only after a zero status from the size query is a buffer
				// allocated and the call repeated to fill it.
				if(execflag==0){
					
					outData = new byte[(int)outDataLen[0]];
					execflag = apiEngine.BCA_Pkcs1RsaPrivateKeyDecByPkcs12(this.m_password.getBytes(),
                          this.m_password.getBytes().length,
                          bpix,bpix.length,Encrand, 
                          Encrand.length,
                          outData, 
                          outDataLen);
				}		
				if(execflag!=0){
					// A non-zero status from either call surfaces as SecurityEngineException
					// carrying that status.
					throw new SecurityEngineException((int)execflag);
				}
			}
			
			else
			{
				long execflag = 0;
				execflag = apiEngine.BCA_Pkcs1RsaPrivateKeyDec( this.m_container.getBytes(),
						                                           this.m_container.getBytes().length,
						                                            BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE,this.m_password.getBytes(),
						                                           this.m_password.getBytes().length, 
						                                           Encrand, 
						                                           Encrand.length,
							                                                                             	 outData, 
							                                                                             	 outDataLen);
				 // The device path uses the same two-call sequence as the PFX path.
				 if(execflag==0){
						
					 outData = new byte[(int)outDataLen[0]];
					 execflag = apiEngine.BCA_Pkcs1RsaPrivateKeyDec( this.m_container.getBytes(),
                           this.m_container.getBytes().length,
                            BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE,this.m_password.getBytes(),
                           this.m_password.getBytes().length, 
                           Encrand, 
                           Encrand.length,
                                                                             	 outData, 
                                                                             	 outDataLen);
				}
				 if(execflag!=0){
						throw new SecurityEngineException((int)execflag);
					}
				
			}

			//计算MD5哈希值和TripleDes密钥
			MessageDigest md =MessageDigest.getInstance("MD5");  
			// Order matters: the random string, in the default charset, is hashed first and the
			// decrypted component second; swapping them gives a different key.
			md.update(sRand.getBytes()); //随机数
			md.update(outData);          //密钥私钥分量值 
			byte[] mddata =	md.digest(); //获得哈希值
			
			// The 16-byte MD5 digest is stretched to 24 bytes by repeating its first 8 bytes,
			// giving key parts K1, K2, K1: dkey[0..15] = digest[0..15] and dkey[16..23] =
			// digest[0..7].
			byte[] dkey = new byte[24];  //byte 8 bit 
			System.arraycopy(mddata,0,dkey,0,16);
			System.arraycopy(mddata,0,dkey,16,8);

			//对称密钥解密
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");  //SecretKeyFactory 类用于表示密钥工厂，供创建秘密密钥使用 DESede
		    DESedeKeySpec keyspec = new DESedeKeySpec(dkey);//DESedeKeySpec 类是 KeySpec 接口的一种实现 
			SecretKey deskey = keyfactory.generateSecret(keyspec);

		    // ECB with PKCS5 padding. doFinal strips the padding, and the raw password bytes are
		    // returned without charset conversion.
		    Cipher cpher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		    cpher.init(Cipher.DECRYPT_MODE, deskey);
			byte[] pass = (byte[])cpher.doFinal(Encpass);   
			
			return pass;
		
		}
		
}
