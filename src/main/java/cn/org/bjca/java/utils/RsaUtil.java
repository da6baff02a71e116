package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.VerifySignDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Cipher;

import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RSA签名、验签、加密与解密（PKCS#1 v1.5与OAEP）
 * 密钥来源 m_Iinitmodel : 4=使用传入的私钥, 5=通过P11接口
 */
public class RsaUtil extends SuperUtil {

    private static final String PKCS1 = "RSA/ECB/PKCS1Padding";
    private static final String OAEP = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    public RsaUtil(String applicationName) {
        super(applicationName);
    }

    /**
     * 对原文做摘要后签名
     * @param data byte[] 原文
     * @param signMethod long 摘要算法号
     * @return byte[] 签名值
     */
    public byte[] BJK_RsaSignNoHash(byte[] data, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
                                    String m_keyType, String m_container, PrivateKey privateKey,
                                    P11Interface p11Impl) throws RsaSignException {
        try {
            String alg = HashUtil.getHashName(signMethod) + "withRSA";
            if (m_Iinitmodel == 5) {
                return p11Impl.signData(m_keyType, m_container, alg, data);
            }
            Signature sig = Signature.getInstance(alg);
            sig.initSign(privateKey);
            sig.update(data);
            return sig.sign();
        } catch (Exception e) {
            errorlog("Exception in signing data by rsa!", e);
            debuglog("Exception in signing data by rsa!");
            throw new RsaSignException("Exception in signing data by rsa!");
        }
    }

    /**
     * 文件签名
     * @return String Base64编码的签名值
     */
    public String BJK_RsaSign_File(String filePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
                                   String m_keyType, String m_container, PrivateKey privateKey,
                                   P11Interface p11Impl) throws Base64Exception, HashException, RsaSignException {
        try (InputStream in = new FileInputStream(filePath)) {
            return BJK_RsaSign_File(in, signMethod, m_Iinitmodel, m_signPfx, m_keyType, m_container,
                    privateKey, p11Impl);
        } catch (java.io.IOException e) {
            errorlog("Exception in reading file to sign, " + filePath, e);
            throw new HashException("Exception in reading file to sign!");
        }
    }

    /**
     * 数据流签名
     * @return String Base64编码的签名值
     */
    public String BJK_RsaSign_File(InputStream in, long signMethod, int m_Iinitmodel, byte[] m_signPfx,
                                   String m_keyType, String m_container, PrivateKey privateKey,
                                   P11Interface p11Impl) throws Base64Exception, HashException, RsaSignException {
        byte[] sign = BJK_RsaSignNoHash(readAll(in), signMethod, m_Iinitmodel, m_signPfx, m_keyType,
                m_container, privateKey, p11Impl);
        return new Base64Util(applicationName).BJS_EncodeBase64(sign);
    }

    /**
     * 验证对原文的签名
     * @param cert byte[] DER编码的签名证书
     */
    public boolean BJK_RsaVerifyNoHash(byte[] data, byte[] sign, byte[] cert, long signMethod)
            throws GetCertInfoException, RsaVerifySignException {
        PublicKey publicKey = new CertificateUtil(applicationName).getCertPublicKey(cert);
        try {
            Signature sig = Signature.getInstance(HashUtil.getHashName(signMethod) + "withRSA");
            sig.initVerify(publicKey);
            sig.update(data);
            return sig.verify(sign);
        } catch (Exception e) {
            errorlog("Exception in verifying signature by rsa!", e);
            debuglog("Exception in verifying signature by rsa!");
            throw new RsaVerifySignException("Exception in verifying signature by rsa!");
        }
    }

    /**
     * 验证文件签名
     * @param sign String Base64编码的签名值
     * @param cert String Base64编码的证书
     */
    public boolean BJK_RsaVerify_File(String filePath, String sign, String cert, long signMethod)
            throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
        try (InputStream in = new FileInputStream(filePath)) {
            return BJK_RsaVerify_File(in, sign, cert, signMethod);
        } catch (java.io.IOException e) {
            errorlog("Exception in reading file to verify, " + filePath, e);
            throw new HashException("Exception in reading file to verify!");
        }
    }

    /**
     * 验证数据流签名
     */
    public boolean BJK_RsaVerify_File(InputStream in, String sign, String cert, long signMethod)
            throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
        Base64Util base64Util = new Base64Util(applicationName);
        return BJK_RsaVerifyNoHash(readAll(in), base64Util.BJS_DecodeBase64(sign),
                base64Util.BJS_DecodeBase64(cert), signMethod);
    }

    /**
     * 对摘要值签名：以摘要算法（按长度：16字节MD5，其他SHA1）的OID编码为PKCS#1 DigestInfo后签名
     * @return byte[] 签名值，出错时返回null
     */
    public byte[] signHashData(byte[] hashData, int m_Iinitmodel, String m_keyType, String m_container,
                               RSAPrivateCrtKeyParameters privateCrtKey, P11Interface p11Impl) {
        try {
            byte[] digestInfo = digestInfo(hashData);
            if (m_Iinitmodel == 5) {
                return p11Impl.signData(m_keyType, m_container, "NONEwithRSA", digestInfo);
            }
            PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(true, privateCrtKey);
            return rsa.processBlock(digestInfo, 0, digestInfo.length);
        } catch (Exception e) {
            errorlog("Exception in signing hashed data by rsa!", e);
            debuglog("Exception in signing hashed data by rsa!");
            return null;
        }
    }

    /**
     * 验证对摘要值的签名
     */
    public boolean verifySignHashedData(byte[] hashData, byte[] sign, byte[] cert)
            throws VerifySignDataException {
        try {
            Signature sig = Signature.getInstance("NONEwithRSA");
            sig.initVerify(new CertificateUtil(applicationName).getCertPublicKey(cert));
            sig.update(digestInfo(hashData));
            return sig.verify(sign);
        } catch (Exception e) {
            errorlog("Exception in verifying signature of hashed data!", e);
            debuglog("Exception in verifying signature of hashed data!");
            throw new VerifySignDataException("Exception in verifying signature of hashed data!");
        }
    }

    /**
     * 公钥加密（PKCS#1 v1.5）
     * @return String Base64编码的密文
     */
    public String BJK_RsaEncrypt(byte[] data, byte[] cert)
            throws GetCertInfoException, RsaEncryptException, Base64Exception {
        return encrypt(PKCS1, data, cert);
    }

    /**
     * 公钥加密（OAEP）
     */
    public String BJK_RsaEncrypt_OAEP(byte[] data, byte[] cert)
            throws GetCertInfoException, RsaEncryptException, Base64Exception {
        return encrypt(OAEP, data, cert);
    }

    /**
     * 私钥解密（PKCS#1 v1.5）
     * @param inData String Base64编码的密文
     * @return String 明文
     */
    public String BJK_RsaDecrypt(String inData, int m_Iinitmodel, String m_keyType, String m_container,
                                 byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl)
            throws Base64Exception, RsaDecryptException {
        return decrypt(PKCS1, inData, m_Iinitmodel, m_keyType, m_container, privateKey, p11Impl);
    }

    /**
     * 私钥解密（OAEP）
     */
    public String BJK_RsaDecrypt_OAEP(String inData, int m_Iinitmodel, String m_keyType, String m_container,
                                      byte[] m_encryptPfx, PrivateKey privateKey, P11Interface p11Impl)
            throws Base64Exception, RsaDecryptException {
        return decrypt(OAEP, inData, m_Iinitmodel, m_keyType, m_container, privateKey, p11Impl);
    }

    private String encrypt(String transformation, byte[] data, byte[] cert)
            throws GetCertInfoException, RsaEncryptException, Base64Exception {
        PublicKey publicKey = new CertificateUtil(applicationName).getCertPublicKey(cert);
        byte[] out;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            out = cipher.doFinal(data);
        } catch (Exception e) {
            errorlog("Exception in encrypting data by rsa public key!", e);
            debuglog("Exception in encrypting data by rsa public key!");
            throw new RsaEncryptException("Exception in encrypting data by rsa public key!");
        }
        return new Base64Util(applicationName).BJS_EncodeBase64(out);
    }

    private String decrypt(String transformation, String inData, int m_Iinitmodel, String m_keyType,
                           String m_container, PrivateKey privateKey, P11Interface p11Impl)
            throws Base64Exception, RsaDecryptException {
        byte[] data = new Base64Util(applicationName).BJS_DecodeBase64(inData);
        try {
            if (m_Iinitmodel == 5) {
                return new String(p11Impl.decryptData(m_keyType, m_container, transformation, data));
            }
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(data));
        } catch (Exception e) {
            errorlog("Exception in decrypting data by rsa private key!", e);
            debuglog("Exception in decrypting data by rsa private key!");
            throw new RsaDecryptException("Exception in decrypting data by rsa private key!");
        }
    }

    private byte[] digestInfo(byte[] hashData) throws java.io.IOException {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(hashData.length == 16 ? PKCSObjectIdentifiers.md5
                : OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        return new DigestInfo(alg, hashData).getEncoded("DER");
    }

    private byte[] readAll(InputStream in) throws HashException {
        try {
            return in.readAllBytes();
        } catch (Exception e) {
            errorlog("Exception in reading data stream!", e);
            throw new HashException("Exception in reading data stream!");
        }
    }
}
