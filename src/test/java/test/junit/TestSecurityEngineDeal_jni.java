/*
 * Exercises SecurityEngineDeal end to end through JUnit 3. setUp reads a properties file and
 * obtains an engine for the configured application name, and the tests take their inputs from
 * those properties by key. Many tests only print what one engine call returns. Others chain a
 * producing call into its matching consumer and assert the round trip: sign then verify, encrypt
 * then decrypt, or request then timestamp then verify. A missing key yields null from getProperty,
 * which either fails trim or Integer.parseInt outright or is handed to the engine as is.
 */
package test.junit;

import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;

import java.util.Properties;

import junit.framework.TestCase;

public class TestSecurityEngineDeal_jni extends TestCase {

	/**
	 * Reassigned in setUp before every test. JUnit 3 builds a new instance per test method, so
	 * this field and p start fresh each time. Whether getInstance shares engine state across those
	 * instances is up to that factory.
	 */
	SecurityEngineDeal secEngineDeal = null;
	/**
	 * Filled by setUp from the properties file. Tests read their inputs from it by key, and
	 * getProperty returns null for any key that is absent.
	 */
	Properties p = new Properties();
	
	/**
	 * Runs before every test method, so the file is read again and the engine looked up again for
	 * each test.
	 */
	protected void setUp() throws Exception {
		// The relative path is resolved against the process working directory, so tests must run
		// from the directory that contains src. A missing file raises FileNotFoundException, and
		// every test then errors in setUp.
		p.load(new java.io.FileInputStream("src/test/junit/test_jni.properties"));
		// trim() drops surrounding whitespace from the name. If applicationName is absent,
		// getProperty returns null and trim() throws NullPointerException before any test body
		// runs.
		secEngineDeal = SecurityEngineDeal.getInstance(p.getProperty("applicationName").trim());
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetInstance() {
		System.out.println(secEngineDeal.getClass().getName());
		assertNotNull(secEngineDeal);
	}

	public void testGetApplicationName() {
		String applicationName = p.getProperty("applicationName").trim();
		// Compares against the trimmed property, which is the same value setUp passed to
		// getInstance.
		assertEquals("获得应用名出错", applicationName, secEngineDeal.getApplicationName());
	}

	public void testSetApplicationName() {
		// The raw property value is used here without trimming, so the assertion checks that
		// setApplicationName stores exactly what it is given.
		String applicationName = p.getProperty("applicationName");
		secEngineDeal.setApplicationName(applicationName);
		assertEquals("设置应用名出错", applicationName, secEngineDeal.getApplicationName());
	}

	public void testSetDebug() {
	}

	public void testSetSignMethod()throws cn.org.bjca.exception.AlgorithmNotFoundException {
		String signMethod = p.getProperty("signMethod");
		secEngineDeal.setSignMethod(signMethod);
		// setSignMethod declares AlgorithmNotFoundException, so a name the engine does not know
		// errors the test instead of failing the assertion.
		assertEquals("设置签名算法出错", signMethod, secEngineDeal.getSignMethod());
	}

	public void testGetSignMethod() {
		String signMethod = p.getProperty("signMethod");
		// No setter is called first, so this passes only if the engine already reports the
		// configured signMethod.
		assertEquals("获得签名算法出错", signMethod, secEngineDeal.getSignMethod());
	}

	public void testSetEncryptMethod()throws cn.org.bjca.exception.AlgorithmNotFoundException {
		String	myEncryptMethod = p.getProperty("encryptMethod");
		secEngineDeal.setEncryptMethod(myEncryptMethod);
		assertEquals("设置加解密算法出错", myEncryptMethod, secEngineDeal.getEncryptMethod());
	}

	public void testGetEncryptMethod() {
		String myEncryptMethod = p.getProperty("encryptMethod");
		// As with the sign method, nothing is set here, so the engine's current encryptMethod must
		// already equal the property.
		assertEquals("获得加解密算法出错", myEncryptMethod, secEngineDeal.getEncryptMethod());
	}

	public void testGetServerCertificate() throws cn.org.bjca.exception.Base64Exception{
		// The no-argument certificate is the one the signing, verification, validation and
		// public-key encryption tests also rely on.
		String cert = secEngineDeal.getServerCertificate();
		System.out.println("当前应用的服务器的签名证书为: " + cert);
	}

	public void testGetServerCertificateInt() throws cn.org.bjca.exception.Base64Exception {
		// Passes 1 to the int overload. The printed label is the same as in the no-argument test,
		// so the output alone does not tell the two apart.
		String cert = secEngineDeal.getServerCertificate(1);
		System.out.println("当前应用的服务器的签名证书为: " + cert);
	}

	public void testGenRandom() throws cn.org.bjca.exception.RandomNumberException, cn.org.bjca.exception.Base64Exception{
		String random = secEngineDeal.genRandom();
		System.out.println("生成的随机数为：" + random);
	}

	public void testGenRandomInt() throws cn.org.bjca.exception.RandomNumberException, cn.org.bjca.exception.Base64Exception{
		// Prints the results for 0, 1 and 13 without asserting. A count the engine rejects
		// therefore shows up as a thrown RandomNumberException, not as an assertion failure.
		System.out.println("传入0，生成的随机数为: " + secEngineDeal.genRandom(0));
		System.out.println("传入1，生成的随机数为: " + secEngineDeal.genRandom(1));
		System.out.println("传入13，生成的随机数为: " + secEngineDeal.genRandom(13));
	}

	public void testGetCertInfo() throws cn.org.bjca.exception.Base64Exception,cn.org.bjca.exception.GetCertInfoException{
		// Labels for item numbers 1 through 19, stored zero-based: item i prints with info[i-1],
		// so item 1 uses info[0] and item 19 uses info[18].
		String info[] = new String[]{"证书版本","证书序列号","摘要签名算法名称","证书发放者国家名","证书发放者组织名","证书发放者部门名","证书发放者省州名",
						              "证书发放者通用名","证书发放者城市名","证书发放者EMAIL地址","证书有效期起始","证书有效期截止",
						              "用户国家名","用户组织名","用户部门名","用户省州名","用户通用名","用户城市名","用户EMAIL地址"};
		String cert = secEngineDeal.getServerCertificate();
		// The upper bound 20 is exclusive, which gives exactly the 19 labelled items. Raising it
		// past 20 would index beyond the array.
		for(int i=1;i<20;i++){
			System.out.println(info[i-1] + ": " + secEngineDeal.getCertInfo(cert, i));
		}
		// Numbers outside 1..19 are passed as well. Nothing is asserted, so the test passes as
		// long as getCertInfo does not throw.
		System.out.println("测试获取证书信息，传入-1：" + secEngineDeal.getCertInfo(cert, -1));
		System.out.println("测试获取证书信息，传入50：" + secEngineDeal.getCertInfo(cert, 50));
	}

	public void testGetCertInfoByOid() throws cn.org.bjca.exception.Base64Exception,cn.org.bjca.exception.GetCertInfoException{
		String cert = secEngineDeal.getServerCertificate();
		// The oid property is passed unchanged, so if the key is absent, null reaches
		// getCertInfoByOid.
		String oid = p.getProperty("oid");
		System.out.println("测试通过OID获取证书扩展信息：" + secEngineDeal.getCertInfoByOid(cert, oid));
	}

	public void testValidateCert() throws java.security.cert.CertificateException,
										 cn.org.bjca.exception.Base64Exception,
										 cn.org.bjca.exception.ValidateCertException,
										 cn.org.bjca.exception.GetCertInfoException{
		String cert = secEngineDeal.getServerCertificate();
		// Prints whatever validateCert returns for the engine's own certificate; no expected value
		// is asserted.
		System.out.println(secEngineDeal.validateCert(cert));
	}

	public void testSignData() throws cn.org.bjca.exception.Base64Exception,
                                      cn.org.bjca.exception.HashException,
                                      cn.org.bjca.exception.RsaSignException {
		String signData = p.getProperty("signData");
		System.out.println("签名原文为：" + signData);
		// The signature is computed inside the print statement and is not kept, so this test only
		// checks that signing completes without an exception.
		System.out.println("签名值为：" + secEngineDeal.signData(signData));
	}

	public void testVerifySignedData() throws cn.org.bjca.exception.Base64Exception,
                                              cn.org.bjca.exception.HashException,
                                              cn.org.bjca.exception.GetCertInfoException,
                                              cn.org.bjca.exception.RsaVerifySignException,
                                              cn.org.bjca.exception.RsaSignException {
		String cert      = secEngineDeal.getServerCertificate();
		String signData  = p.getProperty("signData");
		// Signs inside the call, so verification pairs the engine's own certificate with a
		// signature it has just produced. A false result fails assertTrue.
		boolean result   = secEngineDeal.verifySignedData(cert, signData, secEngineDeal.signData(signData));
		assertTrue(result);
	}

	public void testSignFile() throws cn.org.bjca.exception.HashException,
                                      cn.org.bjca.exception.RsaSignException,
                                      cn.org.bjca.exception.Base64Exception {
		// sign_path must name a readable file. The same key drives the file verification test
		// below.
		String path = p.getProperty("sign_path");
		System.out.println("待签名的文件路径为：" + path);
		System.out.println("文件签名值为：" + secEngineDeal.signFile(path));
	}

	public void testVerifySignedFile() throws cn.org.bjca.exception.Base64Exception,
                                              cn.org.bjca.exception.HashException,
                                              cn.org.bjca.exception.GetCertInfoException,
                                              cn.org.bjca.exception.RsaVerifySignException,
                                              cn.org.bjca.exception.RsaSignException {
		String cert = secEngineDeal.getServerCertificate();
		String path = p.getProperty("sign_path");
		// Same round trip as for data, but signFile and verifySignedFile both read the file at
		// path, so it must not change between the two calls.
		boolean result = secEngineDeal.verifySignedFile(cert, path, secEngineDeal.signFile(path));
		assertTrue(result);
	}

	public void testSecretSegment() throws cn.org.bjca.exception.SecretSegmentException,
                                           cn.org.bjca.exception.RandomNumberException,
                                           cn.org.bjca.exception.Base64Exception {
		// The secret is a fresh random value produced for argument 8, so every run splits
		// different input.
		String secret = secEngineDeal.genRandom(8);
		// The properties all_seg, min_seg and req_n are read into variables spelled _seq.
		// Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
		int all_seq = Integer.parseInt(p.getProperty("all_seg"));
		int min_seq = Integer.parseInt(p.getProperty("min_seg"));
		int req_n = Integer.parseInt(p.getProperty("req_n"));
		System.out.println("门限算法，拆分后的密码为：" + secEngineDeal.secretSegment(secret, all_seq, min_seq, req_n));
	}

	public void testSecertRecovery() throws cn.org.bjca.exception.SecretRecoveryException,
                                            cn.org.bjca.exception.SecretSegmentException,
                                            cn.org.bjca.exception.RandomNumberException,
                                            cn.org.bjca.exception.Base64Exception {
		String secret = secEngineDeal.genRandom(8);
		System.out.println("门限算法，拆分前的秘密为：" + secret);
		int all_seq = Integer.parseInt(p.getProperty("all_seg"));
		int min_seq = Integer.parseInt(p.getProperty("min_seg"));
		int req_n = Integer.parseInt(p.getProperty("req_n"));
		// Splits and recovers in one expression, feeding the secretSegment output straight into
		// secretRecovery. The original and the recovered secret are both printed for comparison by
		// eye; nothing is asserted.
		System.out.println("门限算法，恢复后的秘密为：" + secEngineDeal.secretRecovery(secEngineDeal.secretSegment(secret, all_seq, min_seq, req_n)));
	}

	public void testEncryptData() throws cn.org.bjca.exception.EncryptDataException, java.io.IOException, cn.org.bjca.exception.Base64Exception{
		String key = p.getProperty("data_symencry_key");
		String data = p.getProperty("data_symencry_data");
		System.out.println("使用对称算法加密数据，密钥为: " + key);
		System.out.println("使用对称算法加密数据，待加密明文为：" + data);
		System.out.println("使用对称算法加密数据，密文为：" + secEngineDeal.encryptData(key, data));
	}

	public void testDecryptData() throws cn.org.bjca.exception.DecryptDataException, cn.org.bjca.exception.Base64Exception, java.io.IOException, cn.org.bjca.exception.EncryptDataException{
		String key = p.getProperty("data_symencry_key");
		String data = p.getProperty("data_symencry_data");
		// Encrypts and then decrypts with the same key, and compares the recovered text with the
		// original property value. Any mismatch between encryptData and decryptData fails here.
		assertEquals("使用对称算法解密出错", secEngineDeal.decryptData(key, secEngineDeal.encryptData(key, data)), data);
	}

	public void testPubKeyEncrypt() throws cn.org.bjca.exception.Base64Exception,
                                           cn.org.bjca.exception.GetCertInfoException,
                                           cn.org.bjca.exception.RsaEncryptException {
		String cert = secEngineDeal.getServerCertificate();
		String data = p.getProperty("cert_encry_data");
		System.out.println("使用证书对数据加密，证书为：" + cert);
		System.out.println("使用证书对数据加密，原数据为：" + data);
		System.out.println("使用证书对数据加密，加密后的数据为：" + secEngineDeal.pubKeyEncrypt(cert, data));
	}

	public void testPriKeyDecrypt() throws cn.org.bjca.exception.Base64Exception,
                                           cn.org.bjca.exception.GetCertInfoException,
                                           cn.org.bjca.exception.RsaEncryptException,
                                           cn.org.bjca.exception.RsaDecryptException {
		// Encrypts with the certificate returned for argument 1. priKeyDecrypt receives no
		// certificate, so the printed result shows whether the engine's private key pairs with
		// that certificate.
		String cert = secEngineDeal.getServerCertificate(1);
		String data = p.getProperty("cert_encry_data");
		String secret = secEngineDeal.pubKeyEncrypt(cert, data);
		System.out.println("私钥解密密文为：" + secret);
		System.out.println("私钥解密后的数据为：" + secEngineDeal.priKeyDecrypt(secret));
	}

	public void testAddFile(){
		String file1 = p.getProperty("addFile_1");
		String file2 = p.getProperty("addFile_2");
		String file3 = p.getProperty("addFile_3");
		// addSignFile returns a boolean, and each of the three configured files must be accepted
		// for the test to pass.
		assertTrue(secEngineDeal.addSignFile(file1));
		assertTrue(secEngineDeal.addSignFile(file2));
		assertTrue(secEngineDeal.addSignFile(file3));
	}

	public void testAddString(){
		String str1 = p.getProperty("addString_1");
		String str2 = p.getProperty("addString_2");
		String str3 = p.getProperty("addString_3");
		// Same pattern as for files: each of the three strings must be accepted by addSignString.
		assertTrue(secEngineDeal.addSignString(str1));
		assertTrue(secEngineDeal.addSignString(str2));
		assertTrue(secEngineDeal.addSignString(str3));
	}

	public void testClear(){
	}

	public void testSignAll() throws java.security.NoSuchAlgorithmException,
                                      cn.org.bjca.exception.RsaSignException,
                                      cn.org.bjca.exception.Base64Exception {
		String file1 = p.getProperty("addFile_1");
		String file2 = p.getProperty("addFile_2");
		String file3 = p.getProperty("addFile_3");
		String str1 = p.getProperty("addString_1");
		String str2 = p.getProperty("addString_2");
		String str3 = p.getProperty("addString_3");
		System.out.println("对多个文件或数据进行签名，文件1为：" + file1);
		System.out.println("对多个文件或数据进行签名，文件2为：" + file2);
		System.out.println("对多个文件或数据进行签名，文件3为：" + file3);
		System.out.println("对多个文件或数据进行签名，数据1为：" + str1);
		System.out.println("对多个文件或数据进行签名，数据2为：" + str2);
		System.out.println("对多个文件或数据进行签名，数据3为：" + str3);
		// The files and strings printed above are not registered in this test through addSignFile
		// or addSignString. What signAll covers therefore depends on state the engine already
		// holds.
		System.out.println("对多个文件或数据进行签名后的结果为：" + secEngineDeal.signAll());
	}

	public void testVerifySignAll() throws java.security.NoSuchAlgorithmException,
                                           cn.org.bjca.exception.RsaSignException,
                                           cn.org.bjca.exception.Base64Exception,
                                           cn.org.bjca.exception.GetCertInfoException,
                                           cn.org.bjca.exception.RsaVerifySignException{
		String cert       = secEngineDeal.getServerCertificate();
		// Verifies the signAll output against the engine's certificate straight away, with the
		// same dependence on items added earlier.
		String signValue  = secEngineDeal.signAll();
		boolean result    = secEngineDeal.verifySignAll(cert, signValue);
		assertTrue(result);
	}

	public void testSignDataPkcs7() throws java.security.InvalidKeyException,
                                           java.security.cert.CertificateException,
                                           java.security.KeyStoreException,
                                           java.security.NoSuchAlgorithmException,
                                           java.security.UnrecoverableKeyException,
                                           java.lang.SecurityException,
                                           java.security.NoSuchProviderException,
                                           java.security.SignatureException,
                                           cn.org.bjca.exception.Pkcs7SignException,
                                           cn.org.bjca.exception.Pkcs7EncodeException,
                                           cn.org.bjca.exception.Base64Exception{
		String data = p.getProperty("pkcs7_data");
		System.out.println("对字符串进行pkcs7格式的数字签名，原数据为：" + data);
		System.out.println("对字符串进行pkcs7格式的数字签名，签名后数据为：" + secEngineDeal.signDataPkcs7(data));
	}

	public void testVerifySignedDataPkcs7() throws java.security.InvalidKeyException,
                                                   java.security.cert.CertificateException,
                                                   java.security.KeyStoreException,
                                                   java.security.NoSuchAlgorithmException,
                                                   java.security.UnrecoverableKeyException,
                                                   java.lang.SecurityException,
                                                   java.security.NoSuchProviderException,
                                                   java.security.SignatureException,
                                                   cn.org.bjca.exception.Pkcs7SignException,
                                                   cn.org.bjca.exception.Pkcs7EncodeException,
                                                   cn.org.bjca.exception.Base64Exception,
                                                   java.security.cert.CRLException,
                                                   cn.org.bjca.exception.Pkcs7VerifySignException{
		String data    = p.getProperty("pkcs7_data");
		// verifySignedDataPkcs7 takes only the package that signDataPkcs7 produced, with no
		// certificate or original data, and the result must be true.
		String secret = secEngineDeal.signDataPkcs7(data);
		boolean result = secEngineDeal.verifySignedDataPkcs7(secret);
		assertTrue(result);
	}

	public void testGetP7SignDataInfo()throws Exception{
		String data = p.getProperty("pkcs7_data");
		String secret = secEngineDeal.signDataPkcs7(data);
		// Fixed at 1. Per the printed label, 1 asks for the original data and 2 for the signer
		// certificate.
		int type = 1;
		System.out.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书): " + type);
		System.out.println("解析p7签名包信息，获取的信息为：" + secEngineDeal.getP7SignDataInfo(secret, type));
	}

	public void testEncodeP7EnvelopedData()throws java.security.cert.CertificateException,
                                                  cn.org.bjca.exception.Base64Exception,
                                                  cn.org.bjca.exception.Pkcs7EncodeException,
                                                  cn.org.bjca.exception.Pkcs7EncodeEnvelopeException,
                                                  org.bjca.jce.exception.EncryptAlgException,
                                                  cn.org.bjca.exception.EncryptDataException,
                                                  org.bjca.jce.exception.EncryptKeyException,
                                                  org.bjca.jce.exception.WriteEnvDataException,
                                                  org.bjca.jce.exception.EncryptDataException{
		// Encrypts for the certificate returned for argument 1, the same argument the decode test
		// uses.
		String cert = secEngineDeal.getServerCertificate(1);
		String data = p.getProperty("pkcs7_env_data");
		System.out.println("对数据进行p7数字信封加密，原数据为：" + data);
		System.out.println("对数据进行p7数字信封加密，加密后的数据为：" + secEngineDeal.encodeP7EnvelopedData(cert, data));
	}

	public void testDecodeP7EnvelopedData()throws Exception{
		String cert      = secEngineDeal.getServerCertificate(1);
		String data      = p.getProperty("pkcs7_env_data");
		String secret    = secEngineDeal.encodeP7EnvelopedData(cert, data);
		// decodeP7EnvelopedData takes only the envelope, so the assertion passes only if the
		// engine can open an envelope made for that certificate and return the original text.
		assertEquals(data, secEngineDeal.decodeP7EnvelopedData(secret));
	}

	public void testEncodeP7SignAndEnvelopData()throws Exception{
		// Uses the certificate returned for argument 2 as the recipient.
		String cert = secEngineDeal.getServerCertificate(2);
		String data = p.getProperty("pkcs7_env_sign_data");
		System.out.println("pkcs7签名加密信封，接受者证书为：" + cert);
		System.out.println("pkcs7签名加密信封，原文为：" + data);
		System.out.println("pkcs7签名加密信封，加密后数据为：" + secEngineDeal.encodeP7SignAndEnvelopData(cert, data));
	}

	public void testDecodeP7SignAndEnvelopData()throws Exception{
		String cert = secEngineDeal.getServerCertificate(1);
		String data = p.getProperty("pkcs7_env_sign_data");
		String secret = secEngineDeal.encodeP7SignAndEnvelopData(cert, data);
		// Builds a signed-and-enveloped package for the certificate from argument 1, then expects
		// decodeP7SignAndEnvelopData to return the original text exactly.
		assertEquals(data, secEngineDeal.decodeP7SignAndEnvelopData(secret));
	}

	public void testSignDataXML()throws cn.org.bjca.exception.XmlSignException{
		String data = p.getProperty("sign_xml_data");
		System.out.println("对xml进行数字签名，原数据为：" + data);
		System.out.println("对xml进行数字签名，签名后的结果为：" + secEngineDeal.signDataXML(data));
	}

	public void testVerifySignedDataXML()throws cn.org.bjca.exception.XmlVerifySignException, cn.org.bjca.exception.XmlSignException{
		String data = p.getProperty("sign_xml_data");
		// verifySignedDataXML receives only the signed XML, so everything verification needs must
		// travel inside that document.
		String secret = secEngineDeal.signDataXML(data);
		assertTrue(secEngineDeal.verifySignedDataXML(secret));
	}

	public void testGetXMLSignatureInfo()throws cn.org.bjca.exception.GetXMLSignInfoException, org.jdom.JDOMException, cn.org.bjca.exception.XmlSignException{
		// Parses a stored signed document taken from the properties, not one produced in this run.
		String secret = p.getProperty("xml_sign_secret");
		// xml_sign_type selects the item to extract, using the numbering 1 to 6 in the label
		// below. parseInt fails on a missing value.
		int type = Integer.parseInt(p.getProperty("xml_sign_type"));
		System.out.println("解析xml签名数据，签名数据为：" + secret);
		System.out.println("解析xml签名数据，类型为(1：xml原文 2：摘要 3：签名值 4：签名证书 5：摘要算法 6：签名算法): " + type);
		System.out.println("解析xml签名数据，解析后的数据为：" + secEngineDeal.getXMLSignatureInfo(secret, type));
	}

	public void testGetTotalTsReq()throws java.security.NoSuchAlgorithmException,
                                          cn.org.bjca.exception.TsException,
                                          cn.org.bjca.exception.Base64Exception {
		// getTotalTsReq takes no input, so its request covers whatever files or strings the engine
		// has accumulated.
		System.out.println("测试获得多文件或多字符串的总时间戳请求: " + secEngineDeal.getTotalTsReq());
	}

	public void testCreateTimeStampRequest()throws cn.org.bjca.exception.HashException,
                                                   cn.org.bjca.exception.TsException,
                                                   cn.org.bjca.exception.Base64Exception{
		Base64Util util     = new Base64Util("");
		String data         = p.getProperty("time_stamp_req_data");
		// getBytes() uses the platform default charset, so non-ASCII property text can encode to
		// different Base64 on different machines. createTimeStampRequest is fed the Base64 text,
		// not the raw string.
		String base64data   = util.BJS_EncodeBase64(data.getBytes());
		
		System.out.println("测试创建时间戳请求，原文为：" + base64data);
		System.out.println("测试创建时间戳请求，时间戳请求为：" + secEngineDeal.createTimeStampRequest(base64data));
	}

	public void testCreateTimeStampresponse()throws cn.org.bjca.exception.Base64Exception,
                                                    cn.org.bjca.exception.HashException,
                                                    cn.org.bjca.exception.TsException {
		Base64Util util     = new Base64Util("");
		String data         = p.getProperty("time_stamp_resp_data");
		String base64data   = util.BJS_EncodeBase64(data.getBytes());
		// A request must be built first; createTimeStamp then turns that request into a response.
		String timeStampReq = secEngineDeal.createTimeStampRequest(base64data);
		
		System.out.println("测试创建时间戳响应，原文为：" + timeStampReq);
		System.out.println("测试创建时间戳响应，时间戳响应为：" + secEngineDeal.createTimeStamp(timeStampReq));
	}

	public void testVerifyTimeStamp()throws cn.org.bjca.exception.Base64Exception,
                                            cn.org.bjca.exception.HashException,
                                            cn.org.bjca.exception.TsException {
		Base64Util util     = new Base64Util("");
		String data         = p.getProperty("time_stamp_resp_data");
		String base64data   = util.BJS_EncodeBase64(data.getBytes());
		String reqData      = secEngineDeal.createTimeStampRequest(base64data);
		String respData     = secEngineDeal.createTimeStamp(reqData);
		// verifyTimeStamp receives the Base64 original data, not the request, along with the
		// response. The whole chain of data, request, response and verification must hold for
		// assertTrue to pass.
		boolean result      = secEngineDeal.verifyTimeStamp(base64data, respData);
		assertTrue(result);
	}

	public void testGetTimeStampInfo()throws cn.org.bjca.exception.Base64Exception,
                                             cn.org.bjca.exception.HashException,
                                             cn.org.bjca.exception.TsException,
                                             java.text.ParseException,
                                             cn.org.bjca.exception.Pkcs7DecodeException {
		// get_time_stamp_info_type picks the field to extract. Per the label below, 1 is the time,
		// 2 the signature value and 3 the signing certificate.
		int type = Integer.parseInt(p.getProperty("get_time_stamp_info_type"));
		
		Base64Util util   = new Base64Util("");
		String data       = p.getProperty("get_time_stamp_info_data");
		String base64data = util.BJS_EncodeBase64(data.getBytes());
		String reqData    = secEngineDeal.createTimeStampRequest(base64data);
		secEngineDeal.createTimeStamp(reqData);
		
		System.out.println("测试解析时间戳，类型为(1,时间 2,签名值 3,签名证书): " + type);
		// Parses the fixed Base64 timestamp literal written here, using the type read above.
		System.out.println("测试解析时间戳，返回值为：" + secEngineDeal.getTimeStampInfo("MIIG+gYJKoZIhvcNAQcCoIIG6zCCBucCAQExCzAJBgUrDgMCGgUAMFcGCyqGSIb3DQEJEAEEoEgERjBEAgEBBggrBgEFBQcDCDAhMAkGBSsOAwIaBQAEFAEclF8wziy6/EUvOYQPAlaTM5xCAgEBGA8yMDA5MTAyNTA2MzEwOVqgggT5MIIE9TCCA92gAwIBAgIKIAAAAAAAARJTiDANBgkqhkiG9w0BAQUFADA6MQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTENMAsGA1UEAwwEQkpDQTAeFw0wOTEwMjExNjAwMDBaFw0xMTEwMDExNTU5NTlaMEgxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRswGQYDVQQDDBLmnI3liqHlmajor4HkuabkuowwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKUPfJUjN1t0ssHbRrpB9qQ0FyS64cxhlR93+jMPsKCiAYG7pn3NTveFBTFTSuR8Bmt3vUWU2g6IJba7WMEnHRdB9IoFW/0BMLlzAhXKAG7BHBEzqY6VsFr5Kstw1cME8zfTjZqXreL7ha4IJM02VF831xSe2t7+3GKVot/X9xcrAgMBAAGjggJxMIICbTAfBgNVHSMEGDAWgBTBzihoGF2OgzPxlaoIwz2KCJqddjAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMDkxMDIyMDAwMDAwWoEPMjAxMTEwMDEyMzU5NTlaMAkGA1UdEwQCMAAwgZkGA1UdHwSBkTCBjjBWoFSgUqRQME4xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMQ0wCwYDVQQDDARCSkNBMRIwEAYDVQQDEwljYTJjcmwzNDkwNKAyoDCGLmh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9iamNhL2NhMmNybDM0OS5jcmwwEQYJYIZIAYb4QgEBBAQDAgD/MCoGC2CGSAFlAwIBMAkKBBtodHRwOi8vYmpjYS5vcmcuY24vYmpjYS5jcnQwGgYFKlYLBwkEEUpKMDExMDAwMTAwMDE1MTEyMB0GCGCGSAGG+EQCBBFKSjAxMTAwMDEwMDAxNTExMjAbBggqVoZIAYEwAQQPMDExMDAwMTAwMDE1MTEyMB4GBipWCwcBCAQUMUJASkowMTEwMDAxMDAwMTUxMTIwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAfNLOoVZkvg75NP7bZKbnvcr6rp8qxTK3X5JcyrUFrFMz324DYaY5MpN39V3+XDwklmy+1c///T/1em4lDavrZVY0PLAFWZPDz/C2E9/vHYkBX4GhkB+K1FuXp8rPSfipvMGFrTpd1071UZK/ncxrQRskIdJDfQWLn0He4hBHrQNu/4HpBqrDHM/EU470YguVXEOAfoIr5wpi6xt37C/9u1zv0RLdkeXonFCYb5iUsVsEDsIEYWSMItxBYu7zJgRhTRbNI9QHPNcFOpUoFwxRe4Ie4ZszUZRUxhtfI9I539qOt6/i4Hvv9P4mBypr15o+aG3oVjt+CbfKYGZBLorCoTGCAX0wggF5AgEBMEgwOjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExDTALBgNVBAMMBEJKQ0ECCiAAAAAAAAESU4gwCQYFKw4DAhoFAKCBjDAaBgkqhkiG9w0BCQMxDQYLKoZIhvcNAQkQAQQwHAYJKoZIhvcNAQkFMQ8XDTA5MTAyNTA2MzEwOVowIwYJKoZIhvcNAQkEMRYEFDUo+1eXHYtEUGKHrpFxSNjpXWY3MCsGCyqGSIb3DQEJEAIMMRwwGjAYMBYEFPbtEnbBdRHjfgSHAZor9L+C+ioUMA0GCSqGSIb3DQEBAQUABIGAilHr3etaqSID0Sgw/Ux/F6DplGXZtIl0XIGVf5cHLDX0jY0QYZ5TCMezm7t/m8OT4+6b1JA5ymUtBKHjwXcgSWouX0tznkLfv+Zx4bF45uH5JqEGmGdbYaUbZxa7RwTdu8LDMcTHY/p32uBWGZ5UC/KbpWPTYqAz7xQjUXpsajQ=", type));
	}

}
