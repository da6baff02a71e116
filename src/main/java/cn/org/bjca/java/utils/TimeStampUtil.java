package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;
import cn.org.bjca.valuebean.BJCA_type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * RFC 3161时间戳：请求、以服务器签名密钥与证书签发的响应、验证与信息
 */
public class TimeStampUtil extends SuperUtil {

    /** 未在请求中指定时使用的时间戳策略 */
    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("2.5.29.32.0");

    public TimeStampUtil(String applicationName) {
        super(applicationName);
    }

    /**
     * 由摘要值生成时间戳请求（摘要算法按长度：16字节MD5，其他SHA1）
     * @return byte[] DER编码的时间戳请求
     */
    public byte[] createTimeStampRequest(byte[] hashData) throws TsException {
        try {
            TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
            gen.setCertReq(true);
            return gen.generate(hashData.length == 16 ? TSPAlgorithms.MD5 : TSPAlgorithms.SHA1, hashData,
                    new BigInteger(64, new SecureRandom())).getEncoded();
        } catch (Exception e) {
            errorlog("Exception in creating time stamp request!", e);
            debuglog("Exception in creating time stamp request!");
            throw new TsException("Exception in creating time stamp request!");
        }
    }

    /**
     * 由时间戳请求签发时间戳响应
     * @return String Base64编码的时间戳响应
     */
    public String timeStampResponseByRequest(byte[] request, long hashMethod, int m_Iinitmodel,
                                             byte[] m_signPfx, byte[] m_signCertBytes, String m_keyType,
                                             String m_container, PrivateKey privateKey, P11Interface p11Impl)
            throws Base64Exception, TsException {
        byte[] response;
        try {
            TimeStampRequest req = new TimeStampRequest(request);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(m_signCertBytes));
            DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
            ContentSigner signer = new ContentSigner() {
                private final ByteArrayOutputStream out = new ByteArrayOutputStream();

                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1withRSA");
                }

                public OutputStream getOutputStream() {
                    return out;
                }

                public byte[] getSignature() {
                    try {
                        return new RsaUtil(applicationName).BJK_RsaSignNoHash(out.toByteArray(), BJCA_type.BCA_ALGO_SHA1_160,
                                m_Iinitmodel, m_signPfx, m_keyType, m_container, privateKey, p11Impl);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(
                    new JcaSignerInfoGeneratorBuilder(digests).build(signer, cert),
                    digests.get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-1")),
                    req.getReqPolicy() == null ? POLICY : req.getReqPolicy());
            tokenGen.addCertificates(new JcaCertStore(Arrays.asList(cert)));
            response = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED)
                    .generate(req, new BigInteger(64, new SecureRandom()), new Date()).getEncoded();
        } catch (Exception e) {
            errorlog("Exception in creating time stamp response!", e);
            debuglog("Exception in creating time stamp response!");
            throw new TsException("Exception in creating time stamp response!");
        }
        return new Base64Util(applicationName).BJS_EncodeBase64(response);
    }

    /**
     * 对原文（SHA1摘要）签发时间戳响应
     */
    public String timeStampResponse(byte[] data, long hashMethod, int m_Iinitmodel, byte[] m_signPfx,
                                    byte[] m_signCertBytes, String m_keyType, String m_container,
                                    PrivateKey privateKey, P11Interface p11Impl) throws Base64Exception, TsException {
        try {
            byte[] request = createTimeStampRequest(new HashUtil(applicationName).BJS_HashBytes(BJCA_type.BCA_ALGO_SHA1_160, data));
            return timeStampResponseByRequest(request, hashMethod, m_Iinitmodel, m_signPfx, m_signCertBytes,
                    m_keyType, m_container, privateKey, p11Impl);
        } catch (HashException e) {
            throw new TsException("Exception in hashing data for time stamp!");
        }
    }

    /**
     * 验证时间戳：签名由其中的时间戳证书验证通过，且摘要与原文摘要一致
     * @param tsData String Base64编码的时间戳响应或时间戳
     */
    public boolean verifyTimeStamp(String content, String tsData) throws Base64Exception, TsException, HashException {
        TimeStampToken token = token(tsData);
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(signerCert(token)));
        } catch (Exception e) {
            errorlog("Time stamp signature is invalid!", e);
            return false;
        }
        long hashAlg = token.getTimeStampInfo().getMessageImprintAlgOID().equals(TSPAlgorithms.MD5) ? BJCA_type.BCA_ALGO_MD5 : BJCA_type.BCA_ALGO_SHA1_160;
        return MessageDigest.isEqual(token.getTimeStampInfo().getMessageImprintDigest(),
                new HashUtil(applicationName).BJS_HashBytes(hashAlg, content.getBytes()));
    }

    /**
     * 时间戳信息
     * @return ArrayList 时间（yyyy-MM-dd HH:mm:ss，本地时间）、Base64编码的摘要、Base64编码的时间戳证书
     */
    public ArrayList getTimeStampInfo(String tsData) throws Base64Exception, TsException, ParseException,
            Pkcs7DecodeException {
        TimeStampToken token = token(tsData);
        Base64Util base64Util = new Base64Util(applicationName);
        ArrayList info = new ArrayList();
        info.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(token.getTimeStampInfo().getGenTime()));
        info.add(base64Util.BJS_EncodeBase64(token.getTimeStampInfo().getMessageImprintDigest()));
        try {
            info.add(base64Util.BJS_EncodeBase64(signerCert(token).getEncoded()));
        } catch (java.io.IOException e) {
            throw new Pkcs7DecodeException("Exception in decoding time stamp certificate!");
        }
        return info;
    }

    private TimeStampToken token(String tsData) throws Base64Exception, TsException {
        byte[] der = new Base64Util(applicationName).BJS_DecodeBase64(tsData);
        try {
            try {
                TimeStampToken token = new TimeStampResponse(der).getTimeStampToken();
                if (token != null) {
                    return token;
                }
            } catch (Exception notAResponse) {
                debuglog("Not a time stamp response, read as a time stamp token");
            }
            return new TimeStampToken(new CMSSignedData(der));
        } catch (Exception e) {
            errorlog("Exception in decoding time stamp!", e);
            debuglog("Exception in decoding time stamp!");
            throw new TsException("Exception in decoding time stamp!");
        }
    }

    private X509CertificateHolder signerCert(TimeStampToken token) throws TsException {
        Collection certs = token.getCertificates().getMatches(token.getSID());
        if (certs.isEmpty()) {
            throw new TsException("No certificate in the time stamp!");
        }
        return (X509CertificateHolder) certs.iterator().next();
    }
}
