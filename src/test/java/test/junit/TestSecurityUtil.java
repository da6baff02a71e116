/*
 * A JUnit 3 test case that drives SecurityUtil through random generation, certificate field
 * lookup, symmetric encryption of strings and files, Base64, signature verification, PKCS7
 * parsing, hashing and public-key encryption. Its inputs come from keys in a properties file.
 * setUp runs before every test method: it registers the BouncyCastle provider, reloads the
 * properties and fetches the SecurityUtil instance. Most tests only print results and fail only
 * when an exception escapes. testDecryptFile reads the file that testEncryptFile writes, so that
 * file must already exist.
 */
package test.junit;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.security.SecurityUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Properties;

import junit.framework.TestCase;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TestSecurityUtil extends TestCase {

	/**
	 * Filled in setUp and read by key in each test; getProperty returns null for a missing key.
	 */
	Properties properties = new Properties();

	/**
	 * Stays null until setUp assigns it, so tests must run through JUnit rather than be called
	 * directly.
	 */
	SecurityUtil secUtil = null;

	/**
	 * JUnit calls this before every test method, so the provider is added and the file reloaded
	 * each time; Security.addProvider returns -1 without error once the provider is already
	 * installed.
	 */
	protected void setUp() throws Exception {
		// 加载测试配置信息
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		// The path is resolved against the working directory, so a missing file fails every test
		// here in setUp.
		FileInputStream in = new FileInputStream("src/test/junit/test_util.properties");
		properties.load(in);
		in.close();
	
		// 初始化安全控件
		secUtil = SecurityUtil.getInstance(); 
	}

	protected void tearDown() throws Exception {
	}

	public void testGenRandom() throws RandomNumberException, Base64Exception {
		// No assertion: the test passes whenever genRandom returns without throwing.
		String random = secUtil.genRandom();
		System.out.println("生成的随机数为："+random);
	}
	
	public void testGenRandomInt() throws RandomNumberException, Base64Exception {
		// The arguments 1 and 13 are printed side by side so their outputs can be compared by eye.
		System.out.println("传入1，生成的随机数为: "+secUtil.genRandom(1));
		System.out.println("传入13，生成的随机数为: "+secUtil.genRandom(13));
	}
	
	public void testGetCertInfo() throws Base64Exception, GetCertInfoException {
		// Nineteen labels, one for each index the loop below passes to getCertInfo.
		String[] title = {"证书版本", "证书序列号", "摘要签名算法名称","证书发放者国家名",
				"证书发放者组织名", "证书发放者部门名", "证书发放者省州名", 
				"证书发放者通用名", "证书发放者城市名", "证书发放者EMAIL地址", "证书有效期起始",
				"证书有效期截止","用户国家名","用户组织名","用户部门名","用户省州名",
				"用户通用名","用户城市名","用户EMAIL地址"};
		String cert = properties.getProperty("userCert");
		// Indexes 1 through 19 map to title[i-1], so i=1 prints title[0] and i=19 prints
		// title[18]; raising the bound past 20 would overrun the array.
		for(int i = 1; i < 20; i++){
			System.out.println(title[i-1] + ": " + secUtil.getCertInfo(cert, i));
		}
		// -1 and 50 lie outside 1..19 and are printed only to observe what getCertInfo returns for
		// them; the test fails only if it throws.
		System.out.println("测试获取证书信息，传入-1："+secUtil.getCertInfo(cert, -1));
		System.out.println("测试获取证书信息，传入50："+secUtil.getCertInfo(cert, 50));
		
	}
	
	public void testGetCertInfoByOid() throws Base64Exception, GetCertInfoException {
		String cert = properties.getProperty("userCert");
		String oid = properties.getProperty("oid");
		System.out.println("测试通过OID获取证书扩展信息："+secUtil.getCertInfoByOid(cert,oid));
	}

	/******************************************************************
	 * 数据对称加密
	 ******************************************************************/
	public void testEncryptData() throws EncryptDataException, IOException,
			Base64Exception {
		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");
		System.out.println("使用对称算法加密数据，密钥为: "+key);
		System.out.println("使用对称算法加密数据，待加密明文为："+data);
		System.out.println("使用对称算法加密数据，密文为："+secUtil.encryptData(key, data));
	}

	/******************************************************************
	 * 数据对称解密
	 ******************************************************************/
	public void testDecryptData() throws DecryptDataException,
			Base64Exception, IOException, EncryptDataException {
		String key = properties.getProperty("data_symencry_key");
		String data = properties.getProperty("data_symencry_data");
		// The ciphertext is decrypted with the same key to complete a round trip.
		String eString = secUtil.encryptData(key, data);
		String dString = secUtil.decryptData(key, eString);
		System.out.println("使用对称算法解密数据，密钥为: "+key);
		System.out.println("使用对称算法解密数据，密文为: " + eString );
		System.out.println("使用对称算法解密数据，明文为: " + dString);
		// Encrypts afresh instead of reusing eString, so this checks a second independent round
		// trip against the original plaintext.
		assertEquals("使用对称算法解密出错", secUtil.decryptData(key, secUtil
				.encryptData(key, data)), data);

	}

	/******************************************************************
	 * 文件对称加密
	 ******************************************************************/
	public void testEncryptFile() throws Base64Exception, EncryptDataException {
		String key = properties.getProperty("file_symencry_key");
		String inPath = properties.getProperty("file_symencry_inPath");
		String outPath = properties.getProperty("file_symencry_outPath");
		System.out.println("加密文件，密钥为："+key);
		System.out.println("加密文件，文件路径为："+inPath);
		System.out.println("加密文件，加密后文件路径为："+outPath);
		// encryptFile runs twice, once for the message and once for the assertion, and the second
		// call writes outPath again.
		System.out.println(secUtil.encryptFile(key, inPath, outPath)?"文件加密成功!":"文件加密失败!");
		assertTrue(secUtil.encryptFile(key, inPath, outPath));
	}

	/******************************************************************
	 * 文件对称解密
	 ******************************************************************/
	public void testDecryptFile() throws Base64Exception, DecryptDataException {
		String key = properties.getProperty("file_symencry_key");
		// Uses the encryption output path as input, so this depends on a file produced by
		// testEncryptFile.
		String inPath = properties.getProperty("file_symencry_outPath");
		String outPath = properties.getProperty("file_sysdecry_outPath");
		System.out.println("使用对称算法解密文件，密钥为："+key);
		System.out.println("使用对称算法解密文件，加密的文件路径为："+inPath);
		System.out.println("使用对称算法解密文件，解密后的文件路径为："+outPath);
		assertTrue(secUtil.decryptFile(key, inPath, outPath));
	}

	/******************************************************************
	 * base64编码
	 ******************************************************************/
	public void testBase64Encode() throws Base64Exception {
		String inString = properties.getProperty("data_base64_encode");
		// getBytes and new String both use the platform default charset, so the printed text
		// matches the input on the same machine.
		byte[] inData = inString.getBytes();
		String result = secUtil.base64Encode(inData);
		System.out.println("Base64编码前的数据为:"+new String(inData));
		System.out.println("Base64编码后的数据为:"+result);
	}

	/******************************************************************
	 * base64解码
	 ******************************************************************/
	public void testBase64Decode() throws Base64Exception {
		String inString = properties.getProperty("data_base64_decode");
		byte[] result = secUtil.base64Decode(inString);
		System.out.println("base64解码前的数据为: "+inString);
		System.out.println("base64解码后的数据为: "+new String(result));
	}
	/******************************************************************
	 * 验证签名数据
	 *****************************************************************/
	
	public void testVerifySignedData() throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException{
		String cert = properties.getProperty("userCert");

		String inData = properties.getProperty("data_sign");
		// 以固定原文覆盖配置中的原文
		inData = "abc123";
		String signValue = properties.getProperty("data_signed");
		boolean result = secUtil.verifySignedData(cert, inData, signValue);
		System.out.println(result?"验证数据签名成功!":"验证签名数据失败!");
	}
	
	public void testGetP7SignDataInfo() throws InvalidKeyException,
			SecurityException, CRLException, NoSuchProviderException,
			NoSuchAlgorithmException, CertificateException, SignatureException,
			Base64Exception, Pkcs7SignException, Pkcs7DecodeException {
		String pkcs7SignData = properties.getProperty("data_p7signdata");
		int type = 1;
		// Overwrites the 1, so the line labelled "1" below prints the result for
		// Integer.MAX_VALUE, not for type 1.
		type= Integer.MAX_VALUE;
		String result = secUtil.getP7SignDataInfo(pkcs7SignData, type);
		System.out
				.println("解析p7签名包信息，想获取的信息类型为(1.原文，2.签名者证书):");
		System.out.println("解析p7签名包信息 1: " + result);
		// Per the printed legend, type 2 selects the signer certificate.
		System.out.println("解析p7签名包信息 2: " + secUtil.getP7SignDataInfo(pkcs7SignData, 2));
	}
	/*************************************************************
	 * 获取字符串的HASH值
	 *************************************************************/
	public void testHash_string() throws HashException, Base64Exception {
		String inData = properties.getProperty("data_hash_string");
		// The hash is printed only; no expected value is checked.
		String result = secUtil.hash_string(inData);
		System.out.println("待取hash值字符串是:"+inData);
		System.out.println("字符串的hash值是: "+result);
	}

	/******************************************************************
	 * 公钥加密
	 ******************************************************************/
	public void testPubKeyEncrypt() throws Base64Exception,
			GetCertInfoException, RsaEncryptException {
		String inData = properties.getProperty("data_pubkeyencrypt");
		String cert = properties.getProperty("userCert");
		// The ciphertext is printed but not decrypted, so only the absence of an exception is
		// tested.
		String result = secUtil.pubKeyEncrypt(cert, inData);
		System.out.println("公钥加密, 加密使用的证书是:"+cert);
		System.out.println("公钥加密, 待加密的数据是:"+inData);
		System.out.println("公钥加密, 加密后的密文是:"+result);
	}
}
