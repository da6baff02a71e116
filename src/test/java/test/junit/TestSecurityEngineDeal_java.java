/*
 * JUnit 3 tests that drive one SecurityEngineDeal instance through its operations: configuration
 * getters and setters, random generation, certificate queries, raw and PKCS#7 signing, symmetric
 * and certificate-based encryption, batch signing and PKCS#7 envelopes. Before each test method,
 * setUp loads the properties file and asks the engine for the instance bound to the configured
 * application name, so every input comes from that file. Most checks are round trips, where one
 * engine call produces a value that a matching call must accept or restore. The file decryption
 * test reads from the path that the file encryption test writes to.
 */
package test.junit;

import org.jdom.JDOMException;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.CertHasExpiredException;
import cn.org.bjca.exception.CertInvalidException;
import cn.org.bjca.exception.CertRevokedException;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.java.utils.FileUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Properties;

import junit.framework.TestCase;

import org.bjca.jce.exception.EncryptAlgException;
import org.bjca.jce.exception.EncryptKeyException;
import org.bjca.jce.exception.WriteEnvDataException;

public class TestSecurityEngineDeal_java extends TestCase {
	
	/**
	 * Engine under test, replaced in setUp before every test method; tests only call it and never
	 * close or reset it.
	 */
	SecurityEngineDeal secEngineDeal = null;
	
	/**
	 * JUnit 3 builds a new TestCase object for each test method, so this Properties starts empty
	 * and is filled once per test by setUp.
	 */
	Properties prop = new Properties();
	
	protected void setUp() throws Exception {
		// The path is relative, so it resolves against the JVM working directory; if the file is
		// absent, setUp throws and every test in the class errors before its body runs.
		prop.load(new FileInputStream("src/test/junit/test_java.properties"));
        // A missing applicationName key makes getProperty return null, and trim then throws a
        // NullPointerException. Trimming removes stray whitespace around the value.
        this.secEngineDeal = SecurityEngineDeal.getInstance(prop.getProperty("applicationName").trim());
	}

	protected void tearDown() throws Exception {
	}

	//获得实例
	public void testGetInstance() throws FileNotFoundException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JDOMException, IOException, InitException {
		
		// Printing the runtime class shows which concrete engine getInstance returned for this
		// application name.
		System.out.println(secEngineDeal.getClass().getName());
		assertNotNull(secEngineDeal);
	}

	//获得应用的名字
	public void testGetApplicationName() {
		
		String appName = prop.getProperty("applicationName").trim();
		// Passes only if the engine keeps the trimmed name that setUp passed to getInstance.
		assertEquals("获得应用名出错", appName, secEngineDeal.getApplicationName());
	}

	//设置应用名称
	public void testSetApplicationName() {
		// This value is not trimmed, unlike in setUp, so the assertion checks that the setter
		// stores the string exactly as given.
		String appName = prop.getProperty("applicationName");
		this.secEngineDeal.setApplicationName(appName);
		assertEquals("设置应用名出错", appName, secEngineDeal.getApplicationName());
		
	}

	public void testSetDebug() {
	}

	
	public void testSetSignMethod() throws AlgorithmNotFoundException {
		String signMethod = prop.getProperty("signMethod");
		// An unsupported algorithm name surfaces as AlgorithmNotFoundException, which fails the
		// test rather than the assertion.
		this.secEngineDeal.setSignMethod(signMethod);
		assertEquals("设置签名算法出错", signMethod, secEngineDeal.getSignMethod());
	}

	public void testGetSignMethod() throws AlgorithmNotFoundException {
		String signMethod = prop.getProperty("signMethod");
		this.secEngineDeal.setSignMethod(signMethod);
		assertEquals("获得签名算法出错", signMethod , secEngineDeal.getSignMethod());
	}

	public void testSetEncryptMethod() throws AlgorithmNotFoundException {
		String encryptMethod = prop.getProperty("encryptMethod");
		this.secEngineDeal.setEncryptMethod(encryptMethod);
		assertEquals("设置加解密算法出错", encryptMethod, secEngineDeal.getEncryptMethod());
	}

	public void testGetEncryptMethod() {
		String encryptMethod = prop.getProperty("encryptMethod");
		// Nothing is set here first, so this passes only if the engine's current encryption method
		// already equals the configured value.
		assertEquals("获得加解密算法出错", encryptMethod , secEngineDeal.getEncryptMethod());
	}

	//获得服务器的base64格式的签名证书
	public void testGetServerCertificate() throws Base64Exception {
		
		String serverCert = this.secEngineDeal.getServerCertificate();
		System.out.println("当前应用的服务器的签名证书为: " + serverCert);
	}

	//获得服务器的base64格式的证书
	public void testGetServerCertificateInt() throws Base64Exception {
		
		// The int overload picks a certificate by type code; only code 1 is exercised.
		int certType = 1;
		String serverCert = this.secEngineDeal.getServerCertificate(certType);
		System.out.println("当前应用的服务器的签名证书为: " + serverCert);
	}

	//生成随机数
	public void testGenRandom() throws RandomNumberException, Base64Exception {
		
		String rand = this.secEngineDeal.genRandom();
		System.out.println("生成的随机数为：" + rand);
	}

	//按长度生成随机数
	public void testGenRandomInt() throws RandomNumberException, Base64Exception {
		
		// Lengths 1 and 13 are only printed; nothing asserts on the size or format of the result.
		int size = 1;
		String rand = this.secEngineDeal.genRandom(size);
		System.out.println("传入1，生成的随机数为: " + rand);
		size = 13;

		System.out.println("传入13，生成的随机数为: " + this.secEngineDeal.genRandom(size));
	}

	//获得证书信息，包括版本、序列号等数字证书的通用信息
	public void testGetCertInfo() throws Base64Exception, GetCertInfoException {
		
		// Nineteen labels, indexed 0 to 18, each paired with the certificate-info type code one
		// higher than its index.
		String[] certinfoString = {"证书版本","证书序列号","摘要签名算法名称","证书发放者国家名","证书发放者组织名","证书发放者部门名","证书发放者省州名",
                						"证书发放者通用名","证书发放者城市名","证书发放者EMAIL地址","证书有效期起始","证书有效期截止","用户国家名",
                						"用户组织名","用户部门名","用户省州名","用户通用名","用户城市名","用户EMAIL地址"};
		
		String servercert = this.secEngineDeal.getServerCertificate();
		// i runs 1 to 19 and prints certinfoString[i-1]; for example, i = 1 prints label 0 next to
		// getCertInfo(cert, 1), and i = 19 prints label 18 next to getCertInfo(cert, 19).
		for (int i = 1; i < 20; i++) {
			System.out.println(certinfoString[i-1] + ": " + this.secEngineDeal.getCertInfo(servercert, i));
		}
		
		// -1 and 50 fall outside the 1 to 19 codes used above, so these lines show how getCertInfo
		// handles out-of-range codes; results are printed, not asserted.
		System.out.println("测试获取证书信息，传入-1：" + this.secEngineDeal.getCertInfo(servercert, -1));
		System.out.println("测试获取证书信息，传入50：" + this.secEngineDeal.getCertInfo(servercert, 50));
	}
	
	//获得证书信息，包括OID扩展信息
	public void testGetCertInfoByOid() throws Base64Exception, GetCertInfoException {
		
		String servercert = this.secEngineDeal.getServerCertificate();
		// The OID comes from the properties file, so the extension queried depends on that
		// configuration.
		String oid = prop.getProperty("oid");
		System.out.println("测试通过OID获取证书扩展信息：" + this.secEngineDeal.getCertInfoByOid(servercert, oid));
		
	}

	//验证证书
	public void testValidateCert() throws CertInvalidException, CertHasExpiredException, 
							CertRevokedException, Base64Exception, GetCertInfoException, 
							ParseException, CertificateException, ValidateCertException {
		
		String servercert = this.secEngineDeal.getServerCertificate();
		// The result is only printed; an invalid, expired or revoked certificate surfaces through
		// the declared exceptions instead.
		System.out.println(this.secEngineDeal.validateCert(servercert));
	}

	//数据签名
	public void testSignData() throws Base64Exception, HashException, RsaSignException {
		
		// Signs a zero-length string, so the signing path runs on empty input.
		String data = "";
		System.out.println("签名原文为：" + data);
		System.out.println("签名值为：" + this.secEngineDeal.signData(data));
	}

	//数据验签
	public void testVerifySignedData() throws Base64Exception, HashException, 
					GetCertInfoException, RsaVerifySignException, RsaSignException {
		
		String servercert = this.secEngineDeal.getServerCertificate();
		String data = prop.getProperty("signData");
		// Signs with the engine's own key so that the server certificate fetched above can verify
		// the result.
		String signData = this.secEngineDeal.signData(data);

		// Verification gets the certificate, the original text and the signature; a mismatch
		// between key and certificate makes it return false.
		assertTrue(this.secEngineDeal.verifySignedData(servercert, data, signData));
	}

	//文件签名
	public void testSignFile() throws HashException, RsaSignException, Base64Exception {
		
		// sign_path must name a readable file; the file is signed as a whole rather than as a
		// string.
		String signPath = prop.getProperty("sign_path");
		System.out.println("待签名的文件路径为：" + signPath);
		System.out.println("文件签名值为：" + this.secEngineDeal.signFile(signPath));
	}

	// 验证文件签名
	public void testVerifySignedFile() throws Base64Exception,
			HashException, GetCertInfoException, RsaVerifySignException,
			RsaSignException {
		
		String servercert = this.secEngineDeal.getServerCertificate();
		String signPath = prop.getProperty("sign_path");
		// Same round trip as testVerifySignedData, but the signature covers the file at sign_path.
		String signData = this.secEngineDeal.signFile(signPath);

		assertTrue(this.secEngineDeal.verifySignedFile(servercert, signPath, signData));
	}

	//秘密恢复
	public void testSecertRecovery() throws Base64Exception, SecretSegmentException {
	}

	//使用对称密钥加密数据
	public void testEncryptData() throws EncryptDataException, IOException, Base64Exception, RandomNumberException {
		
		// The key and plaintext both come from the properties file, so the key format must match
		// what encryptData expects.
		String data_symencry_key = prop.getProperty("data_symencry_key");
		String data_symencry_data = prop.getProperty("data_symencry_data");

		System.out.println("使用对称算法加密数据，密钥为: " + data_symencry_key);
		System.out.println("使用对称算法加密数据，待加密明文为：" + data_symencry_data);
		System.out.println("使用对称算法加密数据，密文为：" + this.secEngineDeal.encryptData(data_symencry_key, data_symencry_data));
	}

	// 使用对称密钥解密数据
	public void testDecryptData() throws DecryptDataException, Base64Exception,
			IOException, EncryptDataException {

		String data_symencry_key = prop.getProperty("data_symencry_key");
		String data_symencry_data = prop.getProperty("data_symencry_data");

		// Decrypting with the same key must give back the configured plaintext.
		assertEquals("使用对称算法解密出错", this.secEngineDeal.decryptData(
						data_symencry_key, this.secEngineDeal.encryptData(
								data_symencry_key, data_symencry_data)),data_symencry_data);
	}
	
	//使用对称密钥加密文件
	public void testEncryptFile() throws Base64Exception, EncryptDataException {

		String file_symencry_key = prop.getProperty("file_symencry_key");
		String file_symencry_inPath = prop.getProperty("file_symencry_inPath");
		String file_symencry_outPath = prop.getProperty("file_symencry_outPath");

		System.out.println("使用对称算法加密文件，密钥为：" + file_symencry_key);
		System.out.println("使用对称算法加密文件，文件路径为：" + file_symencry_inPath);
		System.out.println("使用对称算法加密文件，加密后文件路径为：" + file_symencry_outPath);
		
		// encryptFile reports success as a boolean, which is asserted; the encrypted output is
		// written to file_symencry_outPath.
		assertTrue(this.secEngineDeal.encryptFile(file_symencry_key,file_symencry_inPath, file_symencry_outPath));
	}
	
	//使用对称密钥解密文件
	public void testDecryptFile() throws Base64Exception, DecryptDataException {

		String file_symencry_key = prop.getProperty("file_symencry_key");
		// The input here is the path that testEncryptFile writes, so this test needs that file to
		// exist already.
		String file_symencry_outPath = prop.getProperty("file_symencry_outPath");
		String file_sysdecry_outPath = prop.getProperty("file_sysdecry_outPath");

		System.out.println("使用对称算法解密文件，密钥为：" + file_symencry_key);
		System.out.println("使用对称算法解密文件，加密的文件路径为：" + file_symencry_outPath);
		System.out.println("使用对称算法解密文件，解密后的文件路径为：" + file_sysdecry_outPath);
		
		// Decrypts the file at file_symencry_outPath with the same key and writes the plaintext to
		// file_sysdecry_outPath.
		assertTrue( this.secEngineDeal.decryptFile(file_symencry_key, file_symencry_outPath,
											 file_sysdecry_outPath));
	}
	
	// 使用证书对数据加密
	public void testPubKeyEncrypt() throws Base64Exception,
			GetCertInfoException, RsaEncryptException {
		
		// The server certificate supplies the public key, so the engine's own private key can
		// decrypt the result later.
		String serverCert = this.secEngineDeal.getServerCertificate();
		String data = prop.getProperty("cert_encry_data");

		System.out.println("使用证书对数据加密，证书为：" + serverCert);
		System.out.println("使用证书对数据加密，原数据为：" + data);
		System.out.println("使用证书对数据加密，加密后的数据为：" + this.secEngineDeal.pubKeyEncrypt(serverCert, data));
	}

	// 私钥解密数据
	public void testPriKeyDecrypt() throws Base64Exception,
			GetCertInfoException, RsaEncryptException, RsaDecryptException {
		
		String serverCert = this.secEngineDeal.getServerCertificate();
		String data = prop.getProperty("cert_encry_data");
		// Encrypts with the server's public key so that priKeyDecrypt, which takes no key
		// argument, can reverse it with the engine's private key.
		String secret = this.secEngineDeal.pubKeyEncrypt(serverCert, data);
		
		System.out.println("私钥解密密文为：" + secret);
		// The decrypted text is printed, not compared with data.
		System.out.println("私钥解密后的数据为：" + this.secEngineDeal.priKeyDecrypt(secret));
	}

	
	//添加待签名的文件
	public void testAddFile() {
		
		String addFile_1 = prop.getProperty("addFile_1");
		String addFile_2 = prop.getProperty("addFile_2");
		String addFile_3 = prop.getProperty("addFile_3");

		// Each addSignFile call must return true; the files are queued on the engine for a later
		// signAll.
		assertTrue(this.secEngineDeal.addSignFile(addFile_1));
		assertTrue(this.secEngineDeal.addSignFile(addFile_2));
		assertTrue(this.secEngineDeal.addSignFile(addFile_3));
	}
	
	//添加带签名的字符串
	public void testAddString() {
		
		String addString_1 = prop.getProperty("addString_1");
		String addString_2 = prop.getProperty("addString_2");
		String addString_3 = prop.getProperty("addString_3");
		// Strings are queued the same way as files, each call returning true.
		assertTrue(this.secEngineDeal.addSignString(addString_1));
		assertTrue(this.secEngineDeal.addSignString(addString_2));
		assertTrue(this.secEngineDeal.addSignString(addString_3));
	}

	//清除签名映射表
	public void testClear() {
	}

	// 签名文件和数据集
	public void testSignAll() throws NoSuchAlgorithmException,
			RsaSignException, Base64Exception {
		
		// These values are read only for printing; this method adds nothing, so signAll signs
		// whatever the engine holds at the time of the call.
		String addFile_1 = prop.getProperty("addFile_1");
		String addFile_2 = prop.getProperty("addFile_2");
		String addFile_3 = prop.getProperty("addFile_3");
		String addString_1 = prop.getProperty("addString_1");
		String addString_2 = prop.getProperty("addString_2");
		String addString_3 = prop.getProperty("addString_3");

		System.out.println("对多个文件或数据进行签名，文件1为：" + addFile_1);
		System.out.println("对多个文件或数据进行签名，文件2为：" + addFile_2);
		System.out.println("对多个文件或数据进行签名，文件3为：" + addFile_3);
		System.out.println("对多个文件或数据进行签名，数据1为：" + addString_1);
		System.out.println("对多个文件或数据进行签名，数据2为：" + addString_2);
		System.out.println("对多个文件或数据进行签名，数据3为：" + addString_3);
		System.out.println("对多个文件或数据进行签名后的结果为：" + this.secEngineDeal.signAll());
	}

	//验证多个文件或数据签名
	public void testVerifySignAll() throws NoSuchAlgorithmException,
	                        RsaSignException, Base64Exception, 
	                        GetCertInfoException, RsaVerifySignException {
		
		String serCer = this.secEngineDeal.getServerCertificate();
		// signAll again signs the engine's current set without adding entries first, and
		// verifySignAll checks it against the server certificate.
		String signAll = this.secEngineDeal.signAll();

		assertTrue(this.secEngineDeal.verifySignAll(serCer, signAll));
	}

	public void testGetTotalTsReq() {
	}

	// 对字符串进行pkcs7格式的数字签名
	public void testSignDataPkcs7() throws InvalidKeyException,
			CertificateException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, SecurityException,
			NoSuchProviderException, SignatureException, Pkcs7SignException,
			Pkcs7EncodeException, Base64Exception {
		
		// Input for the PKCS#7 signature, read from the pkcs7_data property.
		String p7_data = prop.getProperty("pkcs7_data");

		System.out.println("对字符串进行pkcs7格式的数字签名，原数据为：" + p7_data);
		System.out.println("对字符串进行pkcs7格式的数字签名，签名后数据为：" + this.secEngineDeal.signDataPkcs7(p7_data));
	}

	// 验证pkcs7格式的数字签名
	public void testVerifySignedDataPkcs7() throws InvalidKeyException,
			CertificateException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, SecurityException,
			NoSuchProviderException, SignatureException, Pkcs7SignException,
			Pkcs7EncodeException, Base64Exception, CRLException,
			Pkcs7VerifySignException {

		String p7_data = prop.getProperty("pkcs7_data");
		// The signed package is produced here and passed whole to the verifier.
		String p7_secret = this.secEngineDeal.signDataPkcs7(p7_data);
		
		// Verification receives only the package, with no separate certificate or original text.
		assertTrue(this.secEngineDeal.verifySignedDataPkcs7(p7_secret));
	}
	
	// 解析p7签名包信息
	public void testGetP7SignDataInfo() throws Exception {
		String p7_data = prop.getProperty("pkcs7_data");
		String p7_secret = this.secEngineDeal.signDataPkcs7(p7_data);
		// Type 1 asks getP7SignDataInfo for one kind of information from the package; only this
		// type is exercised.
		int infType = 1;

		System.out.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书): " + infType);
		System.out.println("解析p7签名包信息，获取的信息为：" + this.secEngineDeal.getP7SignDataInfo(p7_secret, infType));
		
	}
	
	//p7数字信封加密
	public void testEncodeP7EnvelopedData() throws CertificateException,
				Base64Exception, Pkcs7EncodeException, 
				Pkcs7EncodeEnvelopeException, EncryptAlgException,
				EncryptDataException, EncryptKeyException, WriteEnvDataException, 
				org.bjca.jce.exception.EncryptDataException	{

		// A fixed Base64 certificate is used as the envelope recipient instead of the server
		// certificate.
		String cert = "MIIEdDCCA1ygAwIBAgIKEAAAAAAAABABKDANBgkqhkiG9w0BAQUFADBIMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEUMBIGA1UECwwLQmVpSmluZyBHQ0ExFDASBgNVBAMMC0JlaUppbmcgR0NBMB4XDTA1MDkxMDE2MDAwMFoXDTA2MDkwOTE2MDAwMFowcTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExFDASBgNVBAoMC0dDQS1VU0VSVkVSMQwwCgYDVQQKDAPml6AxDzANBgNVBAsMBmJqY2F5eTEeMBwGA1UEAwwV5pyN5Yqh5Zmo6Lqr5Lu96K+B5LmmMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsTmUHYdD8MhhX0wMoevdf2wQpFuVN4YDWIMQTPx4iSHGZesiC9yYdOP+LrQml1d7lV19FZABXE30nHdRl6/acbcKBFqugo7akiISsjI0Mu/MXTjY8gQ07W6Wwfh7G9lKMRNIsJAHLbbow2aJyj2Dedgp0sD9XU/w02uNapQPCOQIDAQABo4IBuTCCAbUwHwYDVR0jBBgwFoAU4PewVhmGpb1YUwX1YiZjWMQ45j4wDAYDVR0PBAUDAwf4ADArBgNVHRAEJDAigA8yMDA1MDkxMTAwMDAwMFqBDzIwMDYwOTEwMDAwMDAwWjAhBgNVHREEGjAYpBYwFDESMBAGA1UECAwJ5YyX5Lqs5biCMAkGA1UdEwQCMAAwgaQGA1UdHwSBnDCBmTBioGCgXqRcMFoxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRQwEgYDVQQLDAtCZWlKaW5nIEdDQTEUMBIGA1UEAwwLQmVpSmluZyBHQ0ExEDAOBgNVBAMTB2NhMWNybDEwM6AxoC+GLWh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9iamdjYS9jYTFjcmwxLmNybDARBglghkgBhvhCAQEEBAMCAP8wFAYFKlYLBwkEC0pKMTIzNDU2Nzg5MBcGCGCGSAGG+EQCBAtKSjEyMzQ1Njc4OTBABgNVHSAEOTA3MDUGCSqBHAHFOIEVATAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAGPBnhe7aRjYliqCkt20TUN48EzelhmhHXFdQRkOpszRGZ1kbqXNFhxyTNh4Fyo91eh2BgiuFpti9Ikp3ZRfzZQfCX2LCD/DxupT4SGE19tkQ3ybFf9/J2F40g8w3HM49J93vazJJ/pfW+jMdghADwWKh0Bnu8rb1LLdaBo+NaLJxM1bpRFIH+lpPWSoNMAmArY8Tu9m4raOLaghGGIJRQO4lWrT9ogcfDQ/M9LAqjgdBwdl/D6kKhbN/y46Z3fj0JZyyaOCAFK8MMgcys+SWEWCpm6hGQv5QKuZFRfvhiilrvwlcggFnMnOCHNsSl5cwtH+6Ofe+wuosiQheFOELVA==";
		String p7_data = prop.getProperty("pkcs7_env_data");

		String envelop;
		// The envelope comes back Base64-encoded.
		envelop = this.secEngineDeal.encodeP7EnvelopedData(cert, p7_data);
		FileUtil fileU = new FileUtil("");
		// Decodes the envelope and writes the binary bytes to a fixed path on a Windows drive; the
		// empty FileUtil argument is passed as it stands.
		fileU.writeFile(this.secEngineDeal.base64Decode(envelop), "c:\\111");
		System.out.println("对数据进行p7数字信封加密，原数据为：" + p7_data);
		System.out.println("对数据进行p7数字信封加密，加密后的数据为：" + envelop);
	}
	
	// 对数据进行先签名后数字信封加密
	public void testEncodeP7SignAndEnvelopData() throws Exception {
		// Uses the server certificate as recipient, so the engine holds the matching private key.
		String cert = this.secEngineDeal.getServerCertificate();
		String p7_data = prop.getProperty("pkcs7_env_sign_data");

		System.out.println("pkcs7签名加密信封，接受者证书为：" + cert);
		System.out.println("pkcs7签名加密信封，原文为：" + p7_data);
		System.out.println("pkcs7签名加密信封，加密后数据为："
				+ this.secEngineDeal.encodeP7SignAndEnvelopData(cert, p7_data));
	}

	// 对pkcs7信封签名再解密
	public void testDecodeP7SignAndEnvelopData() throws Exception {

		String p7_data = prop.getProperty("pkcs7_dec_sign_data");
		// The package and its expected plaintext are both preset in the properties file, so this
		// test does not depend on testEncodeP7SignAndEnvelopData.
		String p7_secret = prop.getProperty("pkcs7_dec_sign_secret");

		// Opening the envelope and checking its signature must yield exactly the configured
		// plaintext.
		assertEquals(p7_data, this.secEngineDeal
				.decodeP7SignAndEnvelopData(p7_secret));
	}
	
	
}
