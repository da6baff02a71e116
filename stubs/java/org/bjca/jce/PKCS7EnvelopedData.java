/*
 * Stand-in for the vendor JCE's PKCS7EnvelopedData, written from its callers with BouncyCastle's
 * ASN.1 classes: a PKCS#7 EnvelopedData (RFC 2315 §10) for one recipient, its content encrypted with
 * "3DES" (DES-EDE3-CBC) or "DES" (DES-CBC) under a new key sent with the recipient's RSA key
 * (PKCS#1 v1.5), and opened with a software private key or through a P11Interface device.
 */
package org.bjca.jce;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

public class PKCS7EnvelopedData {

    static final String RSA = "RSA/ECB/PKCS1Padding";

    private String cipherName;
    private SecretKey key;
    private IvParameterSpec iv;

    /** EnvelopedData of data for the recipient; algorithm "3DES" or "DES". */
    public byte[] encrypt(byte[] data, X509Certificate recipient, String algorithm, String provider,
                          PublicKey recipientKey) throws Exception {
        ASN1Encodable[] sealed = seal(data, recipient, recipientKey, algorithm);
        return new ContentInfo(PKCSObjectIdentifiers.envelopedData,
                new DERSequence(new ASN1Encodable[] {new ASN1Integer(0), sealed[0], sealed[1]})).getEncoded("DER");
    }

    public byte[] decrypt(byte[] envelope, X509Certificate own, PrivateKey privateKey) throws Exception {
        return decrypt(envelope, own, privateKey, null, null, null);
    }

    public byte[] decrypt(byte[] envelope, X509Certificate own, P11Interface p11, String keyType,
                          String container) throws Exception {
        return decrypt(envelope, own, null, p11, keyType, container);
    }

    private byte[] decrypt(byte[] envelope, X509Certificate own, PrivateKey privateKey, P11Interface p11,
                           String keyType, String container) throws Exception {
        ASN1Sequence seq = content(envelope, PKCSObjectIdentifiers.envelopedData);
        return open((ASN1Set) seq.getObjectAt(1), EncryptedContentInfo.getInstance(seq.getObjectAt(2)),
                own, privateKey, p11, keyType, container);
    }

    /** The content of a DER ContentInfo of the given type. */
    static ASN1Sequence content(byte[] der, ASN1Encodable type) throws Exception {
        ContentInfo info = ContentInfo.getInstance(der);
        if (!info.getContentType().equals(type)) {
            throw new IllegalArgumentException("Not a PKCS#7 " + type + ": " + info.getContentType());
        }
        return ASN1Sequence.getInstance(info.getContent());
    }

    static IssuerAndSerialNumber issuerAndSerial(X509Certificate cert) throws Exception {
        return new IssuerAndSerialNumber(Certificate.getInstance(cert.getEncoded()));
    }

    /** Encrypts data under a new key: { the recipients' SET with the key for the recipient, EncryptedContentInfo }. */
    ASN1Encodable[] seal(byte[] data, X509Certificate recipient, PublicKey recipientKey, String algorithm)
            throws Exception {
        if (!"3DES".equals(algorithm) && !"DES".equals(algorithm)) {
            throw new NoSuchAlgorithmException(algorithm);
        }
        cipherName = "DES".equals(algorithm) ? "DES" : "DESede";
        key = KeyGenerator.getInstance(cipherName).generateKey();
        byte[] ivBytes = new byte[8];
        new SecureRandom().nextBytes(ivBytes);
        iv = new IvParameterSpec(ivBytes);
        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.ENCRYPT_MODE, recipientKey);
        KeyTransRecipientInfo info = new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerial(recipient)),
                new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(rsa.doFinal(key.getEncoded())));
        EncryptedContentInfo content = new EncryptedContentInfo(PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier("DES".equals(algorithm) ? OIWObjectIdentifiers.desCBC
                        : PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(ivBytes)),
                new DEROctetString(crypt(Cipher.ENCRYPT_MODE, data)));
        return new ASN1Encodable[] {new DERSet(new RecipientInfo(info)), content};
    }

    /** Takes the content key sent to own certificate from the recipients and decrypts the content with it. */
    byte[] open(ASN1Set recipients, EncryptedContentInfo content, X509Certificate own, PrivateKey privateKey,
                P11Interface p11, String keyType, String container) throws Exception {
        AlgorithmIdentifier alg = content.getContentEncryptionAlgorithm();
        if (PKCSObjectIdentifiers.des_EDE3_CBC.equals(alg.getAlgorithm())) {
            cipherName = "DESede";
        } else if (OIWObjectIdentifiers.desCBC.equals(alg.getAlgorithm())) {
            cipherName = "DES";
        } else {
            throw new NoSuchAlgorithmException(alg.getAlgorithm().getId());
        }
        IssuerAndSerialNumber me = issuerAndSerial(own);
        for (int i = 0; i < recipients.size(); i++) {
            KeyTransRecipientInfo info = KeyTransRecipientInfo.getInstance(
                    RecipientInfo.getInstance(recipients.getObjectAt(i)).getInfo());
            if (me.equals(IssuerAndSerialNumber.getInstance(info.getRecipientIdentifier().getId()))) {
                byte[] encryptedKey = info.getEncryptedKey().getOctets();
                byte[] rawKey;
                if (p11 != null) {
                    rawKey = p11.decryptData(keyType, container, RSA, encryptedKey);
                } else {
                    Cipher rsa = Cipher.getInstance(RSA);
                    rsa.init(Cipher.DECRYPT_MODE, privateKey);
                    rawKey = rsa.doFinal(encryptedKey);
                }
                key = new SecretKeySpec(rawKey, cipherName);
                iv = new IvParameterSpec(ASN1OctetString.getInstance(alg.getParameters()).getOctets());
                return crypt(Cipher.DECRYPT_MODE, content.getEncryptedContent().getOctets());
            }
        }
        throw new IllegalArgumentException("The envelope is not for " + own.getSubjectX500Principal());
    }

    /** CBC with the cipher, key and IV of the last seal or open. */
    byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherName + "/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
