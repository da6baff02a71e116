/*
 * Stand-in for the vendor JCE's PKCS7SignedAndEnvelopedData, written from its callers with
 * BouncyCastle's ASN.1 classes (BouncyCastle has no class for this type): a PKCS#7
 * signedAndEnvelopedData (1.2.840.113549.1.7.4, RFC 2315 §11). The content is signed (SHA1withRSA,
 * no authenticated attributes) and enveloped as in PKCS7EnvelopedData; the signer's encrypted digest
 * is also encrypted with the content-encryption key. Opening checks the signature before it returns
 * the content.
 */
package org.bjca.jce;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.X509CertificateHolder;

public class PKCS7SignedAndEnvelopedData {

    private static final String SIGN_ALG = "SHA1withRSA";

    private final PKCS7EnvelopedData envelope = new PKCS7EnvelopedData();

    public byte[] encrypt(PrivateKey privateKey, Certificate[] signerCerts, CRL[] crls, byte[] data,
                          X509Certificate recipient, PublicKey recipientKey) throws Exception {
        return encrypt(privateKey, null, null, null, signerCerts, data, recipient, recipientKey);
    }

    public byte[] encrypt(P11Interface p11, String keyType, String container, Certificate[] signerCerts,
                          CRL[] crls, byte[] data, X509Certificate recipient, PublicKey recipientKey)
            throws Exception {
        return encrypt(null, p11, keyType, container, signerCerts, data, recipient, recipientKey);
    }

    public byte[] decrypt(byte[] der, X509Certificate own, PrivateKey privateKey) throws Exception {
        return decrypt(der, own, privateKey, null, null, null);
    }

    public byte[] decrypt(byte[] der, X509Certificate own, P11Interface p11, String keyType, String container)
            throws Exception {
        return decrypt(der, own, null, p11, keyType, container);
    }

    private byte[] encrypt(PrivateKey privateKey, P11Interface p11, String keyType, String container,
                           Certificate[] signerCerts, byte[] data, X509Certificate recipient,
                           PublicKey recipientKey) throws Exception {
        byte[] signature = PKCS7SignedData.sign(SIGN_ALG, data, privateKey, p11, keyType, container);
        ASN1Encodable[] sealed = envelope.seal(data, recipient, recipientKey, "3DES");
        AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        SignerInfo signer = new SignerInfo(
                new SignerIdentifier(PKCS7EnvelopedData.issuerAndSerial((X509Certificate) signerCerts[0])),
                sha1, (ASN1Set) null, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(envelope.crypt(Cipher.ENCRYPT_MODE, signature)), (ASN1Set) null);
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (int i = 0; i < signerCerts.length; i++) {
            certs.add(org.bouncycastle.asn1.x509.Certificate.getInstance(signerCerts[i].getEncoded()));
        }
        ASN1Encodable[] fields = {new ASN1Integer(1), sealed[0], new DERSet(sha1), sealed[1],
                new DERTaggedObject(false, 0, new DERSet(certs)), new DERSet(signer)};
        return new ContentInfo(PKCSObjectIdentifiers.signedAndEnvelopedData, new DERSequence(fields))
                .getEncoded("DER");
    }

    private byte[] decrypt(byte[] der, X509Certificate own, PrivateKey privateKey, P11Interface p11,
                           String keyType, String container) throws Exception {
        ASN1Sequence seq = PKCS7EnvelopedData.content(der, PKCSObjectIdentifiers.signedAndEnvelopedData);
        byte[] data = envelope.open((ASN1Set) seq.getObjectAt(1), EncryptedContentInfo.getInstance(seq.getObjectAt(3)),
                own, privateKey, p11, keyType, container);
        ASN1Set certs = ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(4), false);
        ASN1Set signers = (ASN1Set) seq.getObjectAt(seq.size() - 1);
        boolean verified = false;
        for (int i = 0; i < signers.size(); i++) {
            SignerInfo signer = SignerInfo.getInstance(signers.getObjectAt(i));
            IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
            for (int j = 0; j < certs.size(); j++) {
                X509CertificateHolder cert = new X509CertificateHolder(
                        org.bouncycastle.asn1.x509.Certificate.getInstance(certs.getObjectAt(j)));
                if (cert.getIssuer().equals(id.getName()) && cert.getSerialNumber().equals(id.getSerialNumber().getValue())) {
                    Signature sig = Signature.getInstance(SIGN_ALG);
                    sig.initVerify(new JcaX509CertificateConverter().getCertificate(cert));
                    sig.update(data);
                    if (!sig.verify(envelope.crypt(Cipher.DECRYPT_MODE, signer.getEncryptedDigest().getOctets()))) {
                        throw new SignatureException("The signature of the signed and enveloped data does not verify");
                    }
                    verified = true;
                }
            }
        }
        if (!verified) {
            throw new SignatureException("No signer certificate in the signed and enveloped data");
        }
        return data;
    }
}
