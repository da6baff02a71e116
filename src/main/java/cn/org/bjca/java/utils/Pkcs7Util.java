/*
 * Wraps PKCS#7 operations from org.bjca.jce behind methods that take and return Base64 text:
 * attached signing with SHA1, verifying and unpacking signed data, enveloping with 3DES, and
 * combined sign-and-envelope with its reverse. Inputs arrive as Base64 strings or encoded
 * certificate bytes and become byte arrays and X509Certificate objects. These go to
 * PKCS7SignedData, PKCS7EnvelopedData or PKCS7SignedAndEnvelopedData, and each result is
 * Base64-encoded or rebuilt as a String. Methods that need a private key choose its source by an
 * integer mode: 4 uses the PrivateKey argument, 5 goes through the P11Interface with a key type
 * and container name, and any other value yields null. Pkcs7Util declares no fields and each call
 * builds its own helpers, so calls need no particular order.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bjca.jce.PKCS7EnvelopedData;
import org.bjca.jce.PKCS7SignedAndEnvelopedData;
import org.bjca.jce.PKCS7SignedData;
import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;

public class Pkcs7Util extends SuperUtil
{


    /**
     * The name goes to SuperUtil, which supplies the applicationName that every method hands to
     * Base64Util and CertificateUtil, and the errorlog and debuglog calls used in every catch
     * block.
     */
    public Pkcs7Util(String appName)
    {
        super(appName);
    }

    /**
     * *********************************************************************************
     * P7 加签（摘要算法为 SHA1）
     * [参数说明]
     * toBeSignedBlob : 待签名数据内容
     * m_Iinitmodel : 初始化模式, 4=使用传入的私钥, 5=通过P11接口签名, 其他值返回null
     * m_signCertBytes : 签名证书
     * <p>
     * 返回Base64编码的P7签名数据
     * **********************************************************************************
     */
    public String BJE_Pkcs7Sign(byte[] toBeSignedBlob, long signMethod, int m_Iinitmodel,
                                byte[] m_signPfx, byte[] m_signCertBytes,
                                String m_keyType, String m_container, PrivateKey privateKey,
                                P11Interface p11Impl) throws Pkcs7SignException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            // Transfer the given certificate into X509Certificate
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            // m_signCertBytes must hold one encoded X.509 certificate. It is parsed before the
            // mode is checked, so a malformed certificate throws even for a mode that would
            // otherwise just return null.
            InputStream ois = new ByteArrayInputStream(m_signCertBytes);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            // The signer chain given to PKCS7SignedData holds only this one certificate; no issuer
            // certificates are added.
            Certificate[] certs = new Certificate[1];
            certs[0] = oCert;

            String base64P7Sign = null;
            // Mode 4 signs in-process with the caller's PrivateKey and the digest name SHA1. The
            // whole blob is fed to update, from offset 0 to its length, and the same blob is
            // passed again to getEncoded.
            if(m_Iinitmodel == 4)
            {
                PKCS7SignedData p7sign = new
                        PKCS7SignedData(privateKey, certs, "SHA1");
                p7sign.update(toBeSignedBlob, 0, toBeSignedBlob.length);
                byte[] p7SignData = p7sign.getEncoded(toBeSignedBlob);
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);

            }else if(m_Iinitmodel == 5)
            {
                // Mode 5 builds the signed-data object with null and an empty string in place of
                // local key material. getEncoded then produces the signature through p11Impl,
                // passing m_keyType and m_container along.
                PKCS7SignedData p7sign = new
                        PKCS7SignedData(certs, null, "SHA1", "");
                try
                {
                    byte[] p7SignData = p7sign.getEncoded(p11Impl, toBeSignedBlob, m_keyType, m_container);
                    base64P7Sign = base64Util.BJS_EncodeBase64(p7SignData);
                } catch (P11ConnectException e)
                {
                    System.out.println("Exception in p11 connection !");
                    errorlog("Exception in p11 connection !", e);
                    debuglog("Exception in p11 connection !");
                    throw e;
                }
            }
            // Null when m_Iinitmodel is neither 4 nor 5. For example, a mode of 3 parses the
            // certificate, skips both branches and returns null without signing.
            return base64P7Sign;
        } catch (Exception e)
        {
            // The original exception reaches only errorlog; the thrown exception carries a fixed
            // message and no cause. The same pattern closes every method below.
            errorlog("Exception in signing data by pkcs7!", e);
            debuglog("Exception in signing data by pkcs7!");
            throw new Pkcs7SignException("Exception in signing data by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * P7 验签
     * [参数说明]
     * beSignedBlob : Base64编码的P7签名数据
     * <p>
     * 返回验签结果
     * **********************************************************************************
     */
    public boolean BJE_Pkcs7Verify(String beSignedBlob) throws Pkcs7VerifySignException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            // A signature that fails the check comes back as false. Malformed Base64, or bytes
            // that do not parse as signed data, end in Pkcs7VerifySignException instead, so
            // callers must handle both outcomes.
            byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
            boolean verified = pkcs7.verify();
            return verified;
        } catch (Exception e)
        {
            errorlog("Exception in verify sign data by pkcs7!", e);
            debuglog("Exception in verify sign data by pkcs7!");
            throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
        }
    }


    /**
     * *********************************************************************************
     * P7 验签并返回签名证书
     * [参数说明]
     * beSignedBlob : Base64编码的P7签名数据
     * 返回Base64编码的签名证书, 验签不通过时返回null
     * **********************************************************************************
     */
    public String BJE_Pkcs7Verify_reCert(String beSignedBlob) throws Base64Exception, Pkcs7VerifySignException, InvalidKeyException, SecurityException, CRLException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, CertificateException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            byte[] signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            PKCS7SignedData pkcs7 = new PKCS7SignedData(signData);
            boolean verified = pkcs7.verify();
            String certStr = null;
            // The signing certificate is exported only when verify returns true. A failed check
            // returns null rather than throwing, so callers have to test the result for null.
            // Every exception inside the try still surfaces as Pkcs7VerifySignException.
            if (verified)
            {
                // The certificate's encoded bytes are Base64-encoded. Decoding this string gives
                // bytes of the same kind the other methods accept as certificate input.
                byte[] signCert = pkcs7.getSigningCertificate().getEncoded();
                certStr = base64Util.BJS_EncodeBase64(signCert);
            }
            return certStr;
        } catch (Exception e)
        {
            errorlog("Exception in verify sign data by pkcs7!", e);
            debuglog("Exception in verify sign data by pkcs7!");
            throw new Pkcs7VerifySignException("Exception in verify sign data by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * P7 解签
     * [参数说明]
     * beSignedBlob : Base64编码的P7签名数据
     * <p>
     * 返回列表: 原文, Base64签名证书, Base64签名值
     * **********************************************************************************
     */
    public ArrayList BJE_getP7SignDataInfo(String beSignedBlob)throws Pkcs7DecodeException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            // The raw list is positional and callers read it by index: 0 holds the content text, 1
            // the Base64 signing certificate and 2 the Base64 signature value.
            ArrayList infoList = new ArrayList();

            // No signature check happens here; content, certificate and signature value are read
            // as stored. Callers that need a verified result should run BJE_Pkcs7Verify on the
            // same blob.
            byte[] p7signData = base64Util.BJS_DecodeBase64(beSignedBlob);
            PKCS7SignedData p7sign = new PKCS7SignedData(p7signData);
            byte[] inData = p7sign.getContentData();
            // The content bytes become text with the platform default charset. Binary content, or
            // text written in another charset, may not come back byte for byte.
            String origialData = new String(inData);
            infoList.add(origialData);

            X509Certificate cert = p7sign.getSigningCertificate();
            byte[] certCode = cert.getEncoded();
            String base64Cert = base64Util.BJS_EncodeBase64(certCode);
            infoList.add(base64Cert);

            byte[] signValue = p7sign.getSignValue();
            String base64SignValue = base64Util.BJS_EncodeBase64(signValue);
            infoList.add(base64SignValue);


            return infoList;
        }catch (Exception e)
        {
            errorlog("Exception in decoding sign data by pkcs7!", e);
            debuglog("Exception in decoding sign data by pkcs7!");
            throw new Pkcs7DecodeException("Exception in decoding sign data by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * p7数字信封加密-encode（对称算法为 3DES）
     * [参数说明]
     * toBeEncryptedBlob : 待打数字信封的数据
     * cert : 对端证书
     * <p>
     * 返回Base64编码的数字信封
     * **********************************************************************************
     */
    public String BJE_Pkcs7EncodeEnvelope(String toBeEncryptedBlob, byte[] cert, long encryptMethod) throws Pkcs7EncodeEnvelopeException
    {

        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            CertificateUtil certUtil = new CertificateUtil(applicationName);

            // The envelope object needs no key material at construction; everything for the
            // recipient is passed to encrypt.
            PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();

            //取公钥
            PublicKey pubKey = certUtil.getCertPublicKey(cert);
            // 将证书字节码转换为X509证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            // The recipient certificate is parsed twice from the same bytes. CertificateUtil takes
            // its public key, and this parse yields the X509Certificate; encrypt receives both.
            InputStream ois = new ByteArrayInputStream(cert);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

            // The string becomes bytes with the platform default charset. The decode methods
            // rebuild text with the default charset too, so non-ASCII text only round-trips when
            // both ends share that default. The algorithm name 3DES and provider name BC are fixed
            // here.
            byte[] p7Envelop = pkcs7Envelope.encrypt(toBeEncryptedBlob.getBytes(), oCert, "3DES", "BC", pubKey);
            String p7EnvelopBase = base64Util.BJS_EncodeBase64(p7Envelop);
            return p7EnvelopBase;
        }catch (Exception e)
        {
            errorlog("Exception in envelope data encode by pkcs7!", e);
            debuglog("Exception in envelope data encode by pkcs7!");
            throw new Pkcs7EncodeEnvelopeException("Exception in envelope data encode by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * p7数字信封解密-decode
     * [参数说明]
     * beEncryptedBlob : Base64编码的待解密信封数据
     * m_Iinitmodel : 密钥来源方式, 4=使用传入的私钥, 5=通过P11接口解密, 其他值返回null
     * cert: 证书
     * **********************************************************************************
     */
    public String BJE_Pkcs7DecodeEnvelope(String beEncryptedBlob,
                                          int m_Iinitmodel,
                                          byte[] m_encryptPfx,
                                          String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] cert)
            throws Pkcs7DecodeEnvelopeException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);

            // Transfer the given certificate into X509Certificate
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            // cert is the certificate matching the decrypting key. It must parse even for a mode
            // that ends up returning null.
            InputStream ois = new ByteArrayInputStream(cert);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

            PKCS7EnvelopedData pkcs7Envelope = new PKCS7EnvelopedData();
            // The Base64 input is decoded before the mode is checked, so bad Base64 fails with
            // Pkcs7DecodeEnvelopeException whatever the mode.
            byte[] encryptedData = base64Util.BJS_DecodeBase64(beEncryptedBlob);

            String outStr = null;
            // Mode 4 decrypts with the supplied PrivateKey, and mode 5 passes p11Impl, m_keyType
            // and m_container to decrypt instead. Any other mode leaves outStr null.
            if (m_Iinitmodel == 4)
            {
                byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, privateKey);
                outStr = new String(outData);

            } else if (m_Iinitmodel == 5)
            {
                try
                {
                    byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert, p11Impl, m_keyType, m_container);
                    outStr = new String(outData);
                } catch (P11ConnectException e)
                {
                    System.out.println("Exception in p11 connection !");
                    errorlog("Exception in p11 connection !", e);
                    debuglog("Exception in p11 connection !");
                    throw e;
                }
            }
            return outStr;
        } catch (Exception e)
        {
            errorlog("Exception in decoding envelope data by pkcs7!", e);
            debuglog("Exception in decoding envelope data by pkcs7!");
            throw new Pkcs7DecodeEnvelopeException("Exception in decoding envelope data by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * P7签名并且加密信封数据
     * [参数说明]
     * inData : 待签名加密的数据
     * m_Iinitmodel : 初始化模式, 4=使用传入的私钥, 5=通过P11接口签名, 其他值返回null
     * m_signCertBytes : 签名证书
     * receiveCertByte : 接收方证书
     * <p>
     * 返回Base64编码的签名数字信封
     * **********************************************************************************
     */
    public String BJE_Pkcs7EncodeSignAndEnvelope(String inData, int m_Iinitmodel,
                                                 byte[] m_signCertBytes,
                                                 String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl,
                                                 byte[] receiveCertByte) throws Pkcs7EncodeException
    {
        try
        {
            CertificateUtil certUtil = new CertificateUtil(applicationName);
            Base64Util base64Util = new Base64Util(applicationName);
            // 取签名证书
            // Transfer the given certificate into X509Certificate
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            InputStream ois = new ByteArrayInputStream(m_signCertBytes);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            // certs carries the signer certificate into the signed part. receiveCert and pubKey,
            // both built from receiveCertByte, address the envelope to the recipient.
            Certificate[] certs = new Certificate[1];
            certs[0] = oCert;

            // 取接收方证书
            PublicKey pubKey = certUtil.getCertPublicKey(receiveCertByte);
            InputStream receiveOis = new ByteArrayInputStream(receiveCertByte);
            // The same CertificateFactory parses the recipient certificate from its own stream. A
            // malformed receiveCertByte therefore fails before any signing is attempted.
            X509Certificate receiveCert = (X509Certificate) oCf.generateCertificate(receiveOis);

            PKCS7SignedAndEnvelopedData signedAndEnvelop = new
                    PKCS7SignedAndEnvelopedData();
            String base64P7Sign = null;

            // Mode 4 signs with the local PrivateKey and mode 5 signs through p11Impl with
            // m_keyType and m_container. Both encrypt the default-charset bytes of inData for
            // receiveCert. The null argument is passed the same way in both calls.
            if (m_Iinitmodel == 4)
            {
                byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(
                        privateKey, certs, null, inData.getBytes(), receiveCert, pubKey);
                base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);

            } else if (m_Iinitmodel == 5)
            {
                try
                {
                    byte[] p7SignAndEnvelopData = signedAndEnvelop.encrypt(p11Impl,
                            m_keyType, m_container, certs, null, inData.getBytes(), receiveCert, pubKey);
                    base64P7Sign = base64Util.BJS_EncodeBase64(p7SignAndEnvelopData);

                } catch (P11ConnectException e)
                {
                    System.out.println("Exception in p11 connection !");
                    errorlog("Exception in p11 connection !", e);
                    debuglog("Exception in p11 connection !");
                    throw e;
                }
            }
            // Null for any mode other than 4 or 5, after both certificates have already been
            // parsed.
            return base64P7Sign;
        } catch (Exception e)
        {
            errorlog("Exception in encode sign and envelope data by pkcs7!", e);
            debuglog("Exception in encode sign and envelope data by pkcs7!");
            throw new Pkcs7EncodeException("Exception in encode sign and envelope data by pkcs7!");
        }
    }

    /**
     * *********************************************************************************
     * 解密P7签名数字信封数据
     * [参数说明]
     * beEncryptedBlob : Base64编码的待解密信封数据
     * m_Iinitmodel : 密钥来源方式, 4=使用传入的私钥, 5=通过P11接口解密, 其他值返回null
     * cert : 解密证书
     * **********************************************************************************
     */
    public String BJE_Pkcs7DecodeSignAndEnvelope(String beEncryptedBlob,
                                                 int m_Iinitmodel,
                                                 String m_keyType, String m_container, PrivateKey privateKey, P11Interface p11Impl, byte[] cert) throws Pkcs7DecodeException
    {
        try
        {
            Base64Util base64Util = new Base64Util(applicationName);
            // Transfer the given certificate into X509Certificate
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            InputStream ois = new ByteArrayInputStream(cert);
            // cert must match the recipient key used to open the envelope. It is parsed first, so
            // a bad certificate fails before the Base64 input is even decoded.
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);

            PKCS7SignedAndEnvelopedData pkcs7Envelope = new PKCS7SignedAndEnvelopedData();
            String outStr = null;

            byte[] encryptedData = base64Util.BJS_DecodeBase64(beEncryptedBlob);

            // The same mode rule as the other methods applies here. The decrypted bytes become
            // text with the platform default charset, matching how BJE_Pkcs7EncodeSignAndEnvelope
            // turned inData into bytes.
            if (m_Iinitmodel == 4)
            {
                byte[] outData = pkcs7Envelope.decrypt(encryptedData, oCert,
                        privateKey);
                outStr = new String(outData);
            } else if (m_Iinitmodel == 5)
            {
                try
                {
                    byte[] outData = pkcs7Envelope.decrypt(encryptedData,
                            oCert, p11Impl, m_keyType, m_container);
                    outStr = new String(outData);
                } catch (P11ConnectException e)
                {
                    System.out.println("Exception in p11 connection !");
                    // Logged here and rethrown, then logged again and wrapped as
                    // Pkcs7DecodeException by the outer catch.
                    errorlog("Exception in p11 connection !", e);
                    debuglog("Exception in p11 connection !");
                    throw e;
                }
            }
            // Null when the mode is neither 4 nor 5. Otherwise this is the decrypted content as
            // text; the signer certificate and signature value are not returned.
            return outStr;
        } catch (Exception e)
        {
            errorlog("Exception in decoding sign and envelope data by pkcs7!", e);
            debuglog("Exception in decoding sign and envelope data by pkcs7!");
            throw new Pkcs7DecodeException("Exception in decoding sign and envelope data by pkcs7!");
        }
    }

}
