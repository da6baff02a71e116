package cn.org.bjca.jni.security;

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
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Forwards each SecurityEngineDeal call to one SecurityEngine, adding the algorithm numbers chosen
 * by setSignMethod and setEncryptMethod. It also holds the pending files and strings for batch
 * signing. Settings and lists belong to the instance, so callers who share an instance share them.
 */
public class SecurityEngineDeal_jni extends SecurityEngineDeal
{

	private SecurityEngine safeEng = null;

    // RSA_SHA1算法
    private String signMethod = "RSA-SHA1";
    /**
     * Must stay paired with signMethod. This default is the number getNumFromString gives for
     * "RSA-SHA1", so change both together or go through setSignMethod.
     */
    private long signMethodNum = BJCA_type.BCA_ALGO_SHA1_160;

    private String encryptMethod = "T-DES";
    /**
     * Must stay paired with encryptMethod. This default is the number getNumFromString gives for
     * "T-DES".
     */
    private long encryptMethodNum = BJCA_type.BCA_ALGO_3DES_3KEY;

    /**
     * Pending file paths for signAll, verifySignAll and getTotalTsReq. Entries stay until
     * clearAllSignData, so each of those calls sees everything added since the last clear.
     */
    ArrayList fileList = new ArrayList();

    /**
     * Pending strings, read together with fileList by signAll, verifySignAll and getTotalTsReq,
     * and emptied only by clearAllSignData.
     */
    ArrayList stringList = new ArrayList();

    private String applicationName;

    /**
     * Builds the engine for the named application and logs in. It throws InitException unless both
     * steps succeed. The name is kept for logging, debug mode and the Base64 and hash helpers.
     */
    public SecurityEngineDeal_jni(String app_name)throws JDOMException, IOException, InitException
    {
        LoggerUtil.systemlog(app_name, "Generating <" + app_name + "> application's SecurityEngineDeal instance !");
        safeEng = new SecurityEngine(app_name);
        applicationName = app_name;
        // initialApp and loginApp both run before either result is checked, so login is attempted
        // even when initialApp returned null. A failure in either step throws InitException, and
        // no instance is produced.
        BjcaApiEngine apiEng = safeEng.initialApp(app_name);
        boolean isLoginSuccess = safeEng.loginApp();
        if (apiEng == null || !isLoginSuccess)
        {
          throw new InitException("<" + app_name + "> application failed to initialize !");
        }
        LoggerUtil.systemlog(app_name,
                             "<" + app_name + "> application's instance initComplete !");
    }

    public SecurityEngine getSafeEng() throws InitException
    {
        // Throws InitException, after writing to both the error and the debug log, when no engine
        // is held.
        if (safeEng == null)
        {
            LoggerUtil.errorlog(applicationName,
                                "SecurityEngine failed to initialize!");
            LoggerUtil.debuglog(applicationName,
                                "SecurityEngine failed to initialize!");
            throw new InitException("SecurityEngine failed to initialize!");
        }
        return safeEng;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public void setApplicationName(String applicationName)
    {
        // Changes only the name used for logging, debug mode, initAppValue and the Base64 and hash
        // helpers. The engine created in the constructor is kept as it is.
        this.applicationName = applicationName;
    }

    /**
     * setDebug 设置调试模式
     * @param isDeBug boolean true／false
     */
    public void setDebug(boolean isDeBug) throws InitException
    {
        // Only a null name is rejected here; an empty name passes.
        if (applicationName == null)
        {
            LoggerUtil.errorlog(applicationName,
                                "Application failed to initialize!");
            LoggerUtil.debuglog(applicationName,
                                "Application failed to initialize!");
            throw new InitException("Application failed to initialize!");
        }

        // LoggerUtil takes the flag as the string "true" or "false".
        if (isDeBug == true)
        {
            LoggerUtil.setDebug(applicationName, "true");
        }
        else
        {
            LoggerUtil.setDebug(applicationName, "false");
        }

    }

    /** 重新加载app应用根证书信息 */
    public void initAppValue()
    {
        // Uses the current applicationName. After setApplicationName this can differ from the name
        // the engine was built with.
        safeEng.setAppValue(applicationName);
    }

    /** 重新加载签名证书链 */
    public void initP7Cert()
    {
        // The reload result goes only to the system log. Callers get no return value or exception
        // on failure.
        boolean isSuccess = safeEng.initP7Cert();
        if (isSuccess == true)
        {
            LoggerUtil.systemlog(applicationName, "Reload p7 cert success!");
        }
        else
        {
            LoggerUtil.systemlog(applicationName, "Reload p7 cert failed!");
        }
    }

    /** 验证更新的CRL */
    public void verifyCRL()
    {
        // Any Exception from the CRL check is written to both the debug and the error log and then
        // dropped. The caller is never told that the check failed.
        try
        {
            safeEng.verifyCRL();
        }
        catch (Exception ex)
        {
            LoggerUtil.debuglog(applicationName, "验证CRL失败", ex);
            LoggerUtil.errorlog(applicationName, "验证CRL失败", ex);
        }
    }

    /**
     * 设置签名算法, 数据签名、文件签名、验签函数使用的hash算法需和设置参数的签名算法一致
     * @param signMethod 签名算法，取值为
     *         <dl>
     *         <dt>算法列表:</dt>
     *         <dd>
     *             <dl>
     *                 <dt>MD2算法</dt>
     *                 <dd>RSA-MD2 对摘要算法与签名算法组合，先hash后签名</dd>
     *                 <dt>MD5算法</dt>
     *                 <dd>RSA-MD5 对摘要算法与签名算法组合，先hash后签名</dd>
     *                 <dt>SHA1算法</dt>
     *                 <dd>RSA-SHA1 对摘要算法与签名算法组合，先hash后签名</dd>
     *              </dl>
     *          </dd>
     *         </dl>
     * @throws AlgorithmNotFoundException
     */
    public void setSignMethod(String signMethod) throws
        AlgorithmNotFoundException
    {
        // The number is looked up before the name is stored, so an unknown name throws and leaves
        // both fields unchanged.
        signMethodNum = this.getNumFromString(signMethod);
        this.signMethod = signMethod;
    }

    public String getSignMethod()
    {
        return signMethod;
    }

    /**
     * 设置对称加密算法, 加密、解密函数。
     * @param encMethod 对称加密算法，取值为
     * <dl>
     * <dt>算法列表</dt>
     * <dd><dl>
     *       <dt>DES算法</dt>
     *       <dd>DES 单DES算法</dd>
     *       <dt>T-DES算法</dt>
     *       <dd>T-DES 3DES算法</dd>
     *       <dt>SSF33算法</dt>
     *       <dd>SSF33 SSF33算法</dd>
     *    </dl>
     * </dd>
     * </dl>
     * @throws AlgorithmNotFoundException
     */
    public void setEncryptMethod(String encMethod) throws
        AlgorithmNotFoundException
    {
        // The number is looked up first, so an unknown name throws and leaves encryptMethod and
        // encryptMethodNum as they were.
        encryptMethodNum = this.getNumFromString(encMethod);
        this.encryptMethod = encMethod;
    }

    public String getEncryptMethod()
    {
        return encryptMethod;
    }

    /**
     * 获取服务器证书,取一张签名证书或者加密证书
     * @return 编码后的Base64证书字符串
     * @throws Base64Exception
     */
    public String getServerCertificate() throws Base64Exception
    {
        // A missing or empty signing certificate falls back to the encryption certificate. The
        // caller cannot tell which of the two was returned.
        String certstr = safeEng.getSignCertString();
        if (certstr == null || "".equals(certstr))
        {
            certstr = safeEng.getEncryptCertString();
        }
        return certstr;
    }

    /**
     * 获取服务器证书
     * @param type int
     *                      <dl>
     *                      <dt>服务器证书值列表</dt>
     *                      <dd>
     *                   <dl>
     *                   <dt>Encrypt_Cert
     * <dd>值为1，获取服务器加密证书，以BASE64编码形式返回</dd>
     *                      <dt>Sign_Cert
     * <dd>值为2，获取服务器签名证书，以BASE64编码形式返回</dd>
     *                   </dl>
     *                   </dd>
     *                      </dl>
     * @return 编码后的Base64证书字符串
     * @throws Base64Exception
     */
    public String getServerCertificate(int type) throws Base64Exception
    {
        // Any type other than the key-exchange or signing usage returns null rather than throwing.
        if (type == BJCA_type.BCA_KEYUSAGE_KEYEXCHANGE)
        {
            return safeEng.getEncryptCertString();
        }
        else if (type == BJCA_type.BCA_KEYUSAGE_SIGN)
        {
            return safeEng.getSignCertString();
        }

        return null;
    }

    /**
     * 生成随机数
     * @return 返回生成的随机数的Bse64编码字符串
     */
    public String genRandom() throws RandomNumberException, Base64Exception
    {
        return safeEng.getRandomString();
    }

    /**
     * 生成指定长度的随机数（字节数组）
     * @param len 生成的随机数的长度
     * @return 返回生成的随机数的Bse64编码字符串
     */
    public String genRandom(int len) throws RandomNumberException,
        Base64Exception
    {
        return safeEng.getRandomString(len);
    }

    /**
     *
     * @param base64EncodeCert String
     * @param InfoType int
     * @return String
     * @throws Base64Exception
     * @throws GetCertInfoException
     */
    public String getCertInfo(String base64EncodeCert, int InfoType) throws
        Base64Exception, GetCertInfoException
    {
        return safeEng.getCertInfo(base64EncodeCert, InfoType);
    }

    /**
     * 根据传入的OID字符串，返回证书扩展项中相应OID所对应的信息
     * @param inData String  　BASE64编码的证书数据
     * @param oid 扩展项OID
     * @return 指定的OID对应扩展项的值
     * @throws Base64Exception
     * @throws GetCertInfoException
     */
    public String getCertInfoByOid(String inData, String oid) throws
        Base64Exception, GetCertInfoException
    {
        return safeEng.getCertInfoByOid(inData, oid);
    }

    /**
     * 校验证书有效性
     * @param certificate String Base64编码后的证书信息(半角逗号分隔的证书链，一级证书、二级证书...)
     * @return -1：链处理错误，校验过程出错
     *         1：ROOT 根证书无效
     *         2：OCA证书无效
     *         3: OSCA证书无效
     *         4: OEE证书无效
     *         5: USER1证书无效
     *         6: USER1证书过期
     *         7: USER1证书已被吊销
     *
     * @throws CertificateException
     * @throws Base64Exception
     * @throws ValidateCertException
     * @throws GetCertInfoException
     */
    public int validateCert(String certificate) throws CertificateException,
        Base64Exception, ValidateCertException, GetCertInfoException
    {
        return safeEng.validateCert(certificate);
    }

    /**
     * 数据签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param inData String 待签名的数据
     * @return 数据签名值，以Base64编码形式返回
     * @throws Base64Exception
     * @throws HashException
     * @throws RsaSignException
     */
    public String signData(String inData) throws Base64Exception, HashException,
        RsaSignException
    {
        // Signs with the current signMethodNum. The verifySignedData methods also pass the current
        // setting, so signing and verifying must run with the same signMethod.
        return safeEng.signDataPkcs1(inData, signMethodNum);
    }

    /**
     * 数据签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param inData byte[] 待签名的数据
     * @return 数据签名值，以Base64编码形式返回
     * @throws Base64Exception
     * @throws HashException
     * @throws RsaSignException
     */
    public String signData(byte[] inData) throws Base64Exception, HashException,
        RsaSignException
    {
        return safeEng.signDataPkcs1(inData, signMethodNum);
    }

    /**
     * 验证用户数字签名值，验证数字签名者身份
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param certinfo String BASE64编码的证书数据
     * @param strData String 要验证签名的原文 为String
     * @param signValue String BASE64编码的签名值
     * @return 返回True验证成功，false验证失败
     * @throws Base64Exception
     * @throws HashException
     * @throws GetCertInfoException
     * @throws RsaVerifySignException
     */
    public boolean verifySignedData(String certinfo, String strData,
                                    String signValue) throws Base64Exception,
        HashException, GetCertInfoException, RsaVerifySignException
    {
        // The engine takes the arguments in a different order from this method: data, signature,
        // certificate, then the algorithm.
        return safeEng.verifySignedDataPkcs1(strData, signValue, certinfo,
                                             signMethodNum);
    }

    /**
     * 验证用户数字签名值，验证数字签名者身份
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param certinfo String BASE64编码的证书数据
     * @param strData byte[] 要验证签名的原文 为byte[]
     * @param signValue String BASE64编码的签名值
     * @return 返回True验证成功，false验证失败
     * @throws Base64Exception
     * @throws HashException
     * @throws GetCertInfoException
     * @throws RsaVerifySignException
     */
    public boolean verifySignedData(String certinfo, byte[] strData,
                                    String signValue) throws Base64Exception,
        HashException, GetCertInfoException, RsaVerifySignException
    {
        // The engine takes the arguments in the order data, signature, certificate, algorithm,
        // unlike this method's signature.
        return safeEng.verifySignedDataPkcs1(strData, signValue, certinfo,
                                             signMethodNum);
    }

    /**
     * 对文件的数字签名。
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param filepath String 需要签名的文件的绝对路径
     * @return 签名后的文件内容的BASE64编码字符串
     * @throws HashException
     * @throws RsaSignException
     * @throws Base64Exception
     */
    public String signFile(String filepath) throws HashException,
        RsaSignException, Base64Exception
    {
        return safeEng.signFile(filepath, signMethodNum);
    }

    /**
     * 对文件的数字hash摘要。
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param filepath String 需要计算摘要的文件的绝对路径
     * @return 文件摘要值
     * @throws HashException
     * @throws RsaSignException
     * @throws Base64Exception
     */
    public String hash_file(String filepath) throws HashException,
        RsaSignException, Base64Exception
    {
        // The digest algorithm follows signMethod, unlike hash_string and hash_byte, which use a
        // fixed number.
        return safeEng.hashFile(filepath, signMethodNum);
    }

    /**
     * 验证文件签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param certinfo String BASE64编码的证书数据
     * @param filepath String 需要签名验证的文件的绝对路径
     * @param signedValue String签名后的文件内容的BASE64编码字符串
     * @return 返回True验证成功，false验证失败
     * @throws Base64Exception
     * @throws HashException
     * @throws GetCertInfoException
     * @throws RsaVerifySignException
     */
    public boolean verifySignedFile(String certinfo, String filepath,
                                    String signedValue) throws Base64Exception,
        HashException, GetCertInfoException, RsaVerifySignException
    {
        // Unlike verifySignedData, this engine call takes the certificate first.
        return safeEng.verifySignedFile(certinfo, filepath, signedValue,
                                        signMethodNum);
    }

    /**
     * 秘密分割，使用沙米尔秘密分割算法
     * @param secert String 原文
     * @param number int       分割份数
     * @param deem int       恢复原文所需份数，小于等于分割总份数
     * @param k int          系数
     * @return 分割结果
     * @throws SecretSegmentException
     */
    public String secretSegment(String secert, int number, int deem, int k) throws
        SecretSegmentException
    {
        return safeEng.secretSegment(secert, number, deem, k);
    }

    /**
     * 组合，使用沙米尔秘密分割算法，还原秘密
     * @param value String 分割后的片段
     * @return 原文
     * @throws SecretRecoveryException
     */
    public String secretRecovery(String value) throws SecretRecoveryException
    {
        return safeEng.secretRecovery(value);
    }

    /**
     * 加密字节数据
     * 使用本方法前需要对加密全局变量encryptMethod进行设置
     * @param srcData String 待加密的数据
     * @return Base64编码的加密后的数据
     * @throws EncryptDataException
     * @throws IOException
     * @throws Base64Exception
     */
    public String encryptData(String key, String srcData) throws
        EncryptDataException, IOException, Base64Exception
    {
        // Encrypts with the current encryptMethodNum. decryptData needs the same setting to
        // reverse it.
        return safeEng.encryptData(key, srcData, encryptMethodNum);
    }

    /**
     * 解密字节数据
     * 使用本方法前需要对加密全局变量encryptMethod进行设置
     * @param key String 加密用的对称密钥
     * @param enData String 加密数据
     * @return 以String格式返回的解密后的数据
     * @throws DecryptDataException
     * @throws Base64Exception
     * @throws IOException
     */
    public String decryptData(String key, String enData) throws
        DecryptDataException, Base64Exception, IOException
    {
        return safeEng.decryptData(key, enData, encryptMethodNum);
    }

    /**
     * 加密文件
     * 使用本方法前需要对加密全局变量encryptMethod进行设置
     * @param key String 用于加密的密钥
     * @param infile 输入文件的绝对路径
     * @param outfile 输出文件的绝对路径
     * @return true 加密成功/false 加密失败
     * @throws Base64Exception
     * @throws EncryptDataException
     */
    public boolean encryptFile(String key, String infile, String outfile) throws
        Base64Exception, EncryptDataException
    {
        // File encryption also takes encryptMethodNum, so decryptFile must run with the same
        // encryptMethod.
        return safeEng.encryptFile(key, infile, outfile, encryptMethodNum);
    }

    /**
     * 文件解密函数
     * 使用本方法前需要对加密全局变量encryptMethod进行设置
     * @param key String 用于解密的公钥或密钥
     * @param infile 输入文件的绝对路径
     * @param outfile 输出文件的绝对路径
     * @return true 解密成功/false 解密失败
     * @throws Base64Exception
     * @throws DecryptDataException
     */
    public boolean decryptFile(String key, String infile, String outfile) throws
        Base64Exception, DecryptDataException
    {
        return safeEng.decryptFile(key, infile, outfile, encryptMethodNum);
    }

    /**
     * 使用传入的证书数据对数据进行加密
     * @param certinfo String BASE64编码的证书数据
     * @param enkey String 待加密的数据
     * @return String Base64后的数据
     * @throws Base64Exception
     * @throws RsaEncryptException
     * @throws GetCertInfoException
     */
    public String pubKeyEncrypt(String certinfo, String enkey) throws
        Base64Exception, GetCertInfoException, RsaEncryptException
    {
        return safeEng.pubKeyEncrypt(certinfo, enkey);
    }

    /**
     * 使用传入的证书数据对数据进行加密
     * @param certinfo String BASE64编码的证书数据
     * @param enkey byte[] 待加密的数据
     * @return String Base64后的数据
     * @throws Base64Exception
     * @throws RsaEncryptException
     * @throws GetCertInfoException
     */
    public String pubKeyEncrypt(String certinfo, byte[] enkey) throws
        Base64Exception, GetCertInfoException, RsaEncryptException
    {
        return safeEng.pubKeyEncrypt(certinfo, enkey);
    }

    /**
     * 私钥解密数据的接口
     * @param decrypted String BASE64 编码过的加密过的密钥
     * @return 解密后的数据 String
     * @throws Base64Exception
     * @throws RsaDecryptException
     */
    public String priKeyDecrypt(String decrypted) throws Base64Exception,
        RsaDecryptException
    {
        return safeEng.priKeyDecrypt(decrypted);
    }

    /**
     * 添加要签名的文件
     * @param filepath String 文件的绝对路径
     * @return 是否添加成功
     */
    public boolean addSignFile(String filepath)
    {
        // Null and empty paths are rejected with false. Nothing else about the path is checked
        // here, and the same path may be added more than once.
        if (filepath == null || "".equals(filepath))
        {
            return false;
        }
        fileList.add(filepath);
        return true;
    }

    /**
     * 添加要签名的数据
     * @param data String 数据
     * @return 是否添加成功
     */
    public boolean addSignString(String data)
    {
        // Null and empty strings are rejected with false. Duplicates are kept as separate entries.
        if (data == null || "".equals(data))
        {
            return false;
        }
        stringList.add(data);
        return true;
    }

    /**
     * 将等待签名的所有文件和数据列表清空
     */
    public void clearAllSignData()
    {
        // Both lists are emptied together. Without this, a later batch also carries every entry
        // from earlier ones.
        fileList.clear();
        stringList.clear();
    }

    /**
     * 将等待签名数据和文件继续汇总整体签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @return 获取到的整体签名结果
     * @throws RsaSignException
     * @throws Base64Exception
     */
    public String signAll() throws RsaSignException, Base64Exception
    {
        // Signs whatever both lists hold right now, with the current signMethodNum.
        return safeEng.signAll(fileList, stringList, signMethodNum);
    }

    /**
     * 验证整体签名有效性
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param certinfo String BASE64编码的证书数据
     * @param totalsign String 整体签名值
     * @return true/false 签名验证结果，true为验证成功，false验证失败
     * @throws Base64Exception
     * @throws GetCertInfoException
     * @throws RsaVerifySignException
     */
    public boolean verifySignAll(String certinfo, String totalsign) throws
        Base64Exception, GetCertInfoException, RsaVerifySignException
    {
        // Verification reads this instance's pending lists, not data passed in. The lists must
        // therefore hold the signed data again when this is called, and signMethod must be set as
        // it was for signAll.
        return safeEng.verifySignAll(fileList, stringList, certinfo, totalsign,
                                     signMethodNum);
    }

    /**
     * 将等待签名数据和文件汇总生成时间戳请求
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @return 整体时间戳请求
     * @throws TsException
     * @throws Base64Exception
     */
    public String getTotalTsReq() throws TsException, Base64Exception
    {
        // Builds the request from the same two lists that signAll uses.
        return safeEng.getTotalTsReq(fileList, stringList, signMethodNum);
    }

    /**
     * 使用PKCS7编码方式进行数字签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param strData String 待进行签名处理的数据
     * @return
     * @throws Pkcs7SignException
     * @throws Pkcs7EncodeException
     * @throws Base64Exception
     */
    public String signDataPkcs7(String strData) throws Pkcs7SignException,
        Pkcs7EncodeException, Base64Exception
    {

        // Uses signMethodNum, while verifySignedDataPkcs7 passes no algorithm.
        return safeEng.signDataPkcs7(strData, signMethodNum);
    }

    /**
     * 使用PKCS7编码方式进行签名信息验证
     * @param signedData String
     * @return
     * @throws Base64Exception
     * @throws Pkcs7VerifySignException
     */
    public boolean verifySignedDataPkcs7(String signedData) throws
        Base64Exception, Pkcs7VerifySignException
    {

        return safeEng.verifySignedDataPkcs7(signedData);
    }

    /**
     * 获取PKCS7签名数据中的各类信息
     * @param signedData String
     * @param infoType int
     * @return
     * @throws Base64Exception
     * @throws Pkcs7DecodeException
     */
    public String getP7SignDataInfo(String signedData, int infoType) throws
        Base64Exception, Pkcs7DecodeException
    {
        return safeEng.getP7SignDataInfo(signedData, infoType);
    }

    /**
     * 使用传进来的证书，将数据封装成数字信封
     * @param certData String
     * @param strData String
     * @return
     * @throws Base64Exception
     * @throws Pkcs7EncodeException
     * @throws Pkcs7EncodeEnvelopeException
     */
    public String encodeP7EnvelopedData(String certData, String strData) throws
        Base64Exception, Pkcs7EncodeException, Pkcs7EncodeEnvelopeException
    {
        // The envelope uses the symmetric algorithm chosen by setEncryptMethod.
        return safeEng.encodeP7EnvelopedData(certData, strData, encryptMethodNum);
    }

    /**
     * 使用自己的证书中的私钥，将数字信封中的加密数据解开
     * @param envelopeData String
     * @return
     * @throws Base64Exception
     * @throws Pkcs7DecodeEnvelopeException
     * @throws Pkcs7DecodeException
     */
    public String decodeP7EnvelopedData(String envelopeData) throws
        Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException
    {
        return safeEng.decodeP7EnvelopedData(envelopeData);
    }

    /**
     * 将数字签名和数字信封两个功能合二为一，使用传进来的证书，将数据封装成数字信封，同时用自己的证书中的私钥对封装过的数据进行签名
     * @param certData String
     * @param strData String
     * @return
     * @throws Base64Exception
     * @throws Pkcs7EncodeException
     * @throws Pkcs7EncodeEnvelopeException
     */
    public String encodeP7SignAndEnvelopData(String certData, String strData) throws
        Base64Exception, Pkcs7EncodeException, Pkcs7EncodeEnvelopeException
    {
        // Neither signMethodNum nor encryptMethodNum is passed here, unlike signDataPkcs7 and
        // encodeP7EnvelopedData.
        return safeEng.encodeSignAndEnvelopeData(certData, strData);
    }

    /**
     * 将数字签名和数字信封两个功能合二为一，验证签名信息并将加密过的信息解开
     * @param strData String
     * @return
     * @throws Base64Exception
     * @throws Pkcs7DecodeEnvelopeException
     * @throws Pkcs7DecodeException
     */
    public String decodeP7SignAndEnvelopData(String strData) throws
        Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException
    {
        return safeEng.decodeSignAndEnvelopeData(strData);
    }

    /**
     * 给XML数据加验证数字签名。签名后的XML文件将以XML字符串的形式返回
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param xmlData String 需要加签名的XML数据（支持字符串或特定路径的XML文件)
     * @return 返回签名后的XML数据字符串
     * @throws XmlSignException
     */
    public String signDataXML(String xmlData) throws XmlSignException
    {

        return safeEng.signDataXML(xmlData, signMethodNum);
    }

    /**
     * 验证XML数字签名
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param xmlData String 需要验签的XML数据（支持字符串或特定路径的XML文件)
     * @return True/false 验签结果
     * @throws XmlVerifySignException
     */
    public boolean verifySignedDataXML(String xmlData) throws
        XmlVerifySignException
    {
        return safeEng.verifySignedDataXML(xmlData, signMethodNum);
    }

    /**
     * 获取签名XML中的证书信息，签名值信息，或者时间戳信息
     * @param signedData String 已签名完成的XML数据
     * @param type int
     * <dd>
     *      <dl>
     *          <dt>信息类型列表:</dt>
     *          <dd>
     *              <dl>
     *                  <dt>Cert_Info
     * <dd>值为0，获取签名的证书的内容</dd>
     *                  <dt>Algorithm
     * <dd>值为1，获取签名时使用的签名算法</dd>
     *                  <dt>SignedData
     * <dd>值为2，获取XML签名数据中的签名值部分</dd>
     *                  <dt>HashData
     * <dd>值为3，获取HASH后的数据</dd>
     *              </dl>
     *          </dd>
     *      </dl>
     *</dd>
     * @return
     * @throws GetXMLSignInfoException
     * @throws JDOMException
     */
    public String getXMLSignatureInfo(String signedData, int type) throws
        GetXMLSignInfoException, JDOMException
    {
        return safeEng.getXMLSignatureInfo(signedData, type);
    }

    /**
     * 根据传入的数据，生成时间戳请求。
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param value String待加时间戳的信息
     * @return Base64编码的时间戳请求信息
     * @throws HashException
     * @throws TsException
     * @throws Base64Exception
     */
    public String createTimeStampRequest(String value) throws HashException,
        TsException, Base64Exception
    {
        // The request uses the current signMethodNum.
        return safeEng.createTimeStampRequest(value, signMethodNum);
    }

    /**
     * 根据传入的时间戳请求，生成时间戳响应数据。
     * @param tsr String Base64后的时间戳请求信息
     * @return Base64编码的带签名的时间戳响应信息
     * @throws Base64Exception
     * @throws TsException
     */
    public String createTimeStamp(String tsr) throws Base64Exception,
        TsException
    {
        return safeEng.createTimeStampResponse(tsr);
    }

    /**
     * 验证b64EncryptedData的时间戳有效性。
     * 使用本方法前需要对签名全局变量signMethod进行设置
     * @param strData String 待验证时间戳的具体信息
     * @param b64EncryptedData String Base64编码的需要验证的时间戳信息
     * @return True验证返回成功，false验证返回失败
     * @throws Base64Exception
     * @throws TsException
     * @throws HashException
     */
    public boolean verifyTimeStamp(String strData, String b64EncryptedData) throws
        Base64Exception, TsException, HashException
    {
        // Uses whatever signMethod is set at call time; no setting is recorded with the timestamp
        // by this method.
        return safeEng.verifyTimeStamp(strData, b64EncryptedData, signMethodNum);
    }

    /**
     * 获取时间戳各类信息
     * @param b64EncryptedData String 需要获取信息的时间戳
     * @param infoType int
     * <dd>
     *                   <dl>
     *                   <dt>时间戳信息列表</dt>
     *                   <dd>
     *                   <dl>
     *                   <dt>TS_Info
     * <dd>值为0，获取时间戳的基本信息：包括证书，时间，是否一致等信息</dd>
     *                   <dt>TS_Info_Date
     * <dd>值为1，获取时间戳的时间信息</dd>
     *                   <dt>TS_Info_CertIssuer
     * <dd>值为2，所验证时间戳签发者信息</dd>
     *                   <dt>TS_Info_Cert_SerialNum
     * <dd>值为3，获取是时间戳证书序列号</dd>
     *                   <dt>TS_Info_SignAlgorithm
     * <dd>值为4，签名时使用的摘要法</dd>
     *                   <dt>TS_Info_Signature
     * <dd>值为5，签名值</dd>
     *                   </dl>
     *                   </dd>
     *                   </dl>
     * @return 指定的信息
     * @throws Base64Exception
     * @throws TsException
     * @throws ParseException
     */
    public String getTimeStampInfo(String b64EncryptedData, int infoType) throws
        Base64Exception, TsException, ParseException
    {
        return safeEng.getTimeStampInfo(b64EncryptedData, infoType);
    }

    /**
     * Base64编码算法
     * @param orgdatas byte[] 待Base64编码的字节数据
     * @return Base64编码的字符串
     * @throws Base64Exception
     */
    public String base64Encode(byte[] orgdatas) throws Base64Exception
    {
        // A new Base64Util is built on every call, bound to the current applicationName.
        Base64Util base64Util = new Base64Util(applicationName);
        return base64Util.BJS_EncodeBase64(orgdatas);
    }

    /**
     * Base64解码算法
     * @param orgdatas String  待Base64解码的编码字符串
     * @return 解码后的字节数据
     * @throws Base64Exception
     */
    public byte[] base64Decode(String orgdatas) throws Base64Exception
    {
        // A new Base64Util is built on every call, bound to the current applicationName.
        Base64Util base64Util = new Base64Util(applicationName);
        return base64Util.BJS_DecodeBase64(orgdatas);
    }

    /**
     * 计算原文的摘要，传入字符串调用
     * @param orgdatas String 待计算摘要的字符串
     * @return 返回Base64编码过的摘要值
     * @throws HashException
     */
    public String hash_string(String orgdatas) throws HashException,
        Base64Exception
    {

        HashUtil hashutil = new HashUtil(applicationName);
        // Hashes with algorithm number 0, not signMethodNum. The bytes come from the platform
        // default charset, so the same string can hash differently on machines with different
        // defaults. A null input throws NullPointerException.
        return hashutil.BJS_Hash(0, orgdatas.getBytes());
    }

    // 将算法名称映射为底层接口使用的算法编号
    private long getNumFromString(String method) throws
        AlgorithmNotFoundException
    {
        // Names are compared exactly and case-sensitively, and null matches nothing. Any name not
        // listed throws AlgorithmNotFoundException. Digest and cipher names share this one lookup,
        // so either setter accepts any name found here.
        if ("RSA-SHA1".equals(method))
        {
            return BJCA_type.BCA_ALGO_SHA1_160;
        }
        if ("RSA-MD5".equals(method))
        {
            return BJCA_type.BCA_ALGO_MD5;
        }
        if ("RSA-MD2".equals(method))
        {
            return BJCA_type.BCA_ALGO_MD2;
        }

        // Besides the names in setEncryptMethod's list, this also accepts "T-DES2KEY", "AES-128",
        // "AES-192" and "AES-256".
        if ("DES".equals(method))
        {
            return BJCA_type.BCA_ALGO_DES;
        }
        if ("T-DES2KEY".equals(method))
        {
            return BJCA_type.BCA_ALGO_3DES_2KEY;
        }
        if ("T-DES".equals(method))
        {
            return BJCA_type.BCA_ALGO_3DES_3KEY;
        }
        if ("SSF33".equals(method))
        {
            return BJCA_type.BCA_ALGO_SSF33;
        }
        if ("AES-128".equals(method))
        {
            return BJCA_type.BCA_ALG0_AES_128;
        }
        if ("AES-192".equals(method))
        {
            return BJCA_type.BCA_ALG0_AES_192;
        }
        if ("AES-256".equals(method))
        {
            return BJCA_type.BCA_ALG0_AES_256;
        }

        throw new AlgorithmNotFoundException("此算法无效！");
    }

   @Override
   public String priKeyDecrypt_OAEP(String InData)
           throws Base64Exception, RsaDecryptException {
        return safeEng.priKeyDecrypt_OAEP(InData);
   }

   @Override
   public String pubKeyEncrypt_OAEP(String base64EncodeCert, String InData)
           throws Base64Exception, GetCertInfoException, RsaEncryptException {
        return safeEng.pubKeyEncrypt_OAEP(base64EncodeCert, InData);
   }
   @Override
   public String pubKeyEncrypt_OAEP(String base64EncodeCert, byte[] InData)
           throws Base64Exception, GetCertInfoException, RsaEncryptException {
        return safeEng.pubKeyEncrypt_OAEP(base64EncodeCert, InData);
   }

   @Override
   public boolean decryptData(String key, InputStream in, OutputStream out) throws DecryptDataException, IOException {
       // Decrypts with the current encryptMethodNum, which must match the setting used when the
       // stream was encrypted.
       return safeEng.decryptData(key, in, out, encryptMethodNum);
   }

   @Override
   public boolean encryptData(String key, InputStream in, OutputStream out) throws EncryptDataException, IOException {
       // Stream encryption goes through encryptDataStringKey, while stream decryption goes through
       // decryptData. Both take encryptMethodNum, so the same method must be set in both
       // directions.
       return safeEng.encryptDataStringKey(key, in, out, encryptMethodNum);
   }

   @Override
   public byte[] signHashedData(byte[] hashedData) {
       // No algorithm number is passed, so setSignMethod has no effect on this call. The input is
       // used as an already computed hash.
       return safeEng.signHashDataPkcs1(hashedData);
   }

   @Override
   public byte[] hash_byte(byte[] inData) throws HashException {
       // Always passes algorithm number 0L, whatever setSignMethod chose.
       return safeEng.hashData(inData, 0L);
   }

   @Override
   public boolean verifySignatureByHashedData(String base64EncodeCert, byte[] hashedData, byte[] signedValue) throws VerifySignDataException, Base64Exception {
       // No algorithm number is passed here either, unlike verifySignedData.
       return safeEng.verifySignatureByHashedData(base64EncodeCert, hashedData, signedValue);
   }

    @Override
    public boolean verifySignedData(String base64EncodeCert, InputStream in, String signedValue) throws Base64Exception,
            HashException, GetCertInfoException, RsaVerifySignException
    {
        // The stream is checked through the same engine path as files, using signMethodNum.
        return safeEng.verifySignedFile(base64EncodeCert, in, signedValue, signMethodNum);
    }

    @Override
    public String signData(InputStream in) throws HashException,
        RsaSignException, Base64Exception
    {
        // The stream is signed through the same engine path as signFile, using signMethodNum.
        return safeEng.signFile(in, signMethodNum);
    }

   public String createTSByOriginalData(String originalData) throws Base64Exception, TsException{
        // Builds the response straight from the original data, with the current signMethodNum.
        // createTimeStamp instead needs a request built beforehand.
        return safeEng.createTsRespByOriginalData(originalData, signMethodNum);
   }
   
   public String getAllP7b() {
       return safeEng.getAllP7b();
   }
}
