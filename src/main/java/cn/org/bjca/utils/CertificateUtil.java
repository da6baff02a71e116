package cn.org.bjca.utils;

import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.security.SuperEngine;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * 证书工具类：证书信息、证书验证、CRL与P7b信任链
 */
public class CertificateUtil extends SuperUtil {

    /** 证书信息类型4-10（颁发者）与13-19（用户）对应的名称项：C,O,OU,ST,CN,L,E */
    private static final ASN1ObjectIdentifier[] NAME_ITEMS = {BCStyle.C, BCStyle.O, BCStyle.OU,
            BCStyle.ST, BCStyle.CN, BCStyle.L, BCStyle.EmailAddress};

    private static final long DAY = 24L * 60 * 60 * 1000;

    public CertificateUtil(String appName) {
        super(appName);
    }

    /**
     * 获取证书基本信息
     * @param certDer byte[] DER编码的证书
     * @param type int 1版本，2序列号，3签名算法，4-10颁发者C,O,OU,ST,CN,L,E，11起始时间，12截止时间，
     *             13-19用户C,O,OU,ST,CN,L,E
     * @throws GetCertInfoException
     * @return String 对应的信息，未定义的类型或证书中没有该项时返回null
     */
    public String BJC_GetBasicCertInfo(byte[] certDer, int type) throws GetCertInfoException {
        X509Certificate cert = toCert(certDer);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        switch (type) {
            case 1:
                return String.valueOf(cert.getVersion());
            case 2:
                return cert.getSerialNumber().toString(16).toUpperCase();
            case 3:
                return cert.getSigAlgName();
            case 11:
                return format.format(cert.getNotBefore());
            case 12:
                return format.format(cert.getNotAfter());
            default:
                if (type >= 4 && type <= 10) {
                    return getNameItem(cert.getIssuerX500Principal().getEncoded(), NAME_ITEMS[type - 4]);
                } else if (type >= 13 && type <= 19) {
                    return getNameItem(cert.getSubjectX500Principal().getEncoded(), NAME_ITEMS[type - 13]);
                }
                return null;
        }
    }

    /**
     * 获取证书扩展项中OID对应的值
     * @return String 字符串类型的值；其他类型为其Base64编码的DER；无此扩展项时返回null
     */
    public String BJC_GetExtCertInfo(byte[] certDer, String oid) throws GetCertInfoException {
        byte[] ext = toCert(certDer).getExtensionValue(oid);
        if (ext == null) {
            return null;
        }
        try {
            byte[] value = ASN1OctetString.getInstance(ext).getOctets();
            ASN1Primitive obj;
            try {
                obj = ASN1Primitive.fromByteArray(value);
            } catch (Exception e) {
                return new String(value);
            }
            if (obj instanceof ASN1String) {
                return ((ASN1String) obj).getString();
            }
            if (obj instanceof ASN1OctetString) {
                return new String(((ASN1OctetString) obj).getOctets());
            }
            return new Base64Util(applicationName).BJS_EncodeBase64(value);
        } catch (Exception e) {
            errorlog("Exception in getting certificate extension " + oid, e);
            debuglog("Exception in getting certificate extension " + oid);
            throw new GetCertInfoException("Exception in getting certificate extension " + oid);
        }
    }

    /**
     * 验证用户证书
     * @param certDer byte[] 用户证书
     * @param p7List ArrayList 信任的CA证书
     * @param verifyTime String 配置的验证时间
     * @param policyType String 配置的验证策略
     * @param caAliases ArrayList 应用信任的CA索引，即CRL列表的键
     * @param prohibits Properties 禁用列表："uniqid"、"serialnum"对应的ArrayList
     * @param uniqIdOid String 证书唯一标识的扩展项OID
     * @return int 1有效，0出错，-1不被信任，-2已过期或未到有效期，-3已吊销或被禁用
     */
    public int BJC_VerifyUsrCertificate(byte[] certDer, ArrayList p7List, String verifyTime,
            String policyType, ArrayList caAliases, Properties prohibits, String uniqIdOid) {
        try {
            X509Certificate cert = toCert(certDer);
            if (findIssuer(cert, p7List) == null) {
                return -1;
            }
            try {
                cert.checkValidity();
            } catch (CertificateException e) {
                return -2;
            }
            for (int i = 0; caAliases != null && i < caAliases.size(); i++) {
                X509CRL crl = (X509CRL) SuperEngine.listCrl.get(caAliases.get(i));
                if (crl != null && crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())
                        && crl.isRevoked(cert)) {
                    return -3;
                }
            }
            if (prohibits != null) {
                String serial = BJC_GetBasicCertInfo(certDer, 2);
                ArrayList serials = (ArrayList) prohibits.get("serialnum");
                for (int i = 0; serials != null && i < serials.size(); i++) {
                    if (serial.equalsIgnoreCase((String) serials.get(i))) {
                        return -3;
                    }
                }
                ArrayList uniqIds = (ArrayList) prohibits.get("uniqid");
                String uniqId = (uniqIdOid == null || uniqIdOid.length() == 0) ? null
                        : BJC_GetExtCertInfo(certDer, uniqIdOid);
                if (uniqId != null && uniqIds != null && uniqIds.contains(uniqId)) {
                    return -3;
                }
            }
            return 1;
        } catch (Exception e) {
            errorlog("Exception in verifying user certificate!", e);
            debuglog("Exception in verifying user certificate!");
            return 0;
        }
    }

    /**
     * 本地验证证书有效期，精确到天
     * @param sDate String 格式为yyyy/MM/dd的时间，为空或null时取当前时间
     * @return int 剩余有效天数，0为已过期或出错，负值为距起始日期的天数
     */
    public int BJC_CheckCertValidity(byte[] certDer, String sDate) {
        try {
            X509Certificate cert = toCert(certDer);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date date = (sDate == null || sDate.length() == 0) ? format.parse(format.format(new Date()))
                    : format.parse(sDate);
            Date from = format.parse(format.format(cert.getNotBefore()));
            Date to = format.parse(format.format(cert.getNotAfter()));
            if (date.before(from)) {
                return (int) ((date.getTime() - from.getTime()) / DAY);
            }
            if (date.after(to)) {
                return 0;
            }
            return (int) ((to.getTime() - date.getTime()) / DAY);
        } catch (Exception e) {
            errorlog("Exception in checking certificate validity!", e);
            debuglog("Exception in checking certificate validity!");
            return 0;
        }
    }

    /**
     * 获取CRL信息
     * @param type int 1版本，2签名算法，3颁发者，4本次更新时间，5下次更新时间，6吊销证书数
     * @return String 对应的信息，出错或未定义的类型返回null
     */
    public String getCRLInfo(byte[] crlDer, int type) {
        try {
            X509CRL crl = toCRL(crlDer);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            switch (type) {
                case 1:
                    return String.valueOf(crl.getVersion());
                case 2:
                    return crl.getSigAlgName();
                case 3:
                    return crl.getIssuerX500Principal().getName();
                case 4:
                    return format.format(crl.getThisUpdate());
                case 5:
                    return crl.getNextUpdate() == null ? null : format.format(crl.getNextUpdate());
                case 6:
                    return String.valueOf(crl.getRevokedCertificates() == null ? 0
                            : crl.getRevokedCertificates().size());
                default:
                    return null;
            }
        } catch (Exception e) {
            errorlog("Exception in getting crl information!", e);
            debuglog("Exception in getting crl information!");
            return null;
        }
    }

    /**
     * CRL是否由P7b中的CA证书签发
     */
    public boolean isCRLValid(byte[] crlDer, byte[] p7b) throws CertificateException, CRLException {
        X509CRL crl = toCRL(crlDer);
        Iterator it = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(p7b)).iterator();
        while (it.hasNext()) {
            X509Certificate ca = (X509Certificate) it.next();
            try {
                if (ca.getSubjectX500Principal().equals(crl.getIssuerX500Principal())) {
                    crl.verify(ca.getPublicKey());
                    return true;
                }
            } catch (Exception e) {
                debuglog("CRL is not signed by " + ca.getSubjectX500Principal());
            }
        }
        return false;
    }

    /**
     * 验证P7b证书链：每张证书都在有效期内，且由链中的颁发者（根证书为自身）签发
     * @return int 1有效，-1链不完整或签名不符，-2有证书过期
     */
    public int validateP7Cert(byte[] p7b) throws CertificateException {
        Collection certs = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(p7b));
        ArrayList chain = new ArrayList(certs);
        if (chain.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < chain.size(); i++) {
            X509Certificate cert = (X509Certificate) chain.get(i);
            if (findIssuer(cert, chain) == null) {
                return -1;
            }
            try {
                cert.checkValidity();
            } catch (CertificateException e) {
                return -2;
            }
        }
        return 1;
    }

    /**
     * 取证书公钥
     */
    public PublicKey getCertPublicKey(byte[] certDer) throws GetCertInfoException {
        return toCert(certDer).getPublicKey();
    }

    private X509Certificate findIssuer(X509Certificate cert, Collection cas) {
        for (Iterator it = cas == null ? null : cas.iterator(); it != null && it.hasNext(); ) {
            X509Certificate ca = (X509Certificate) it.next();
            if (ca != null && ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                try {
                    cert.verify(ca.getPublicKey());
                    return ca;
                } catch (Exception e) {
                    debuglog("Certificate is not signed by " + ca.getSubjectX500Principal());
                }
            }
        }
        return null;
    }

    private String getNameItem(byte[] name, ASN1ObjectIdentifier item) {
        RDN[] rdns = X500Name.getInstance(name).getRDNs(item);
        if (rdns.length == 0) {
            return null;
        }
        StringBuffer value = new StringBuffer();
        for (int i = 0; i < rdns.length; i++) {
            if (i > 0) {
                value.append(",");
            }
            value.append(((ASN1String) rdns[i].getFirst().getValue()).getString());
        }
        return value.toString();
    }

    private X509Certificate toCert(byte[] certDer) throws GetCertInfoException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certDer));
        } catch (Exception e) {
            errorlog("Exception in decoding certificate!", e);
            debuglog("Exception in decoding certificate!");
            throw new GetCertInfoException("Exception in decoding certificate!");
        }
    }

    private X509CRL toCRL(byte[] crlDer) throws CertificateException, CRLException {
        return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crlDer));
    }
}
