/*
 * Stand-in for the vendor JCE's PKCS7SignedData, written from its callers with BouncyCastle CMS:
 * an attached PKCS#7 SignedData (content embedded, no signed attributes) made with a software key
 * or through a P11Interface device, and read back: verify, content, signer certificate, signature.
 */
package org.bjca.jce;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import org.bjca.jce.interfaces.P11Interface;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7SignedData {

    private PrivateKey privateKey;
    private Certificate[] certs;
    private String signAlg;
    private CMSSignedData signedData;

    /** A signer with a software key; hashAlg is "SHA1", "MD5"... */
    public PKCS7SignedData(PrivateKey privateKey, Certificate[] certs, String hashAlg) {
        this.privateKey = privateKey;
        this.certs = certs;
        this.signAlg = hashAlg + "withRSA";
    }

    /** A signer whose key is in a P11 device. */
    public PKCS7SignedData(Certificate[] certs, CRL[] crls, String hashAlg, String provider) {
        this(null, certs, hashAlg);
    }

    /** Reads a DER SignedData. */
    public PKCS7SignedData(byte[] der) throws Exception {
        signedData = new CMSSignedData(der);
    }

    /** The data to be signed is the content given to getEncoded, which callers also pass here. */
    public void update(byte[] data, int off, int len) {
    }

    public byte[] getEncoded(byte[] content) throws Exception {
        return getEncoded(null, content, null, null);
    }

    public byte[] getEncoded(P11Interface p11, byte[] content, String keyType, String container) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        ContentSigner signer = new ContentSigner() {
            private final ByteArrayOutputStream out = new ByteArrayOutputStream();

            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg);
            }

            public OutputStream getOutputStream() {
                return out;
            }

            public byte[] getSignature() {
                try {
                    return sign(signAlg, out.toByteArray(), privateKey, p11, keyType, container);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(true).build(signer, (X509Certificate) certs[0]));
        gen.addCertificates(new JcaCertStore(Arrays.asList(certs)));
        return gen.generate(new CMSProcessableByteArray(content), true).getEncoded("DER");
    }

    /** Verifies the signature over the embedded content with the signer's certificate. */
    public boolean verify() throws Exception {
        return getSigner().verify(new JcaSimpleSignerInfoVerifierBuilder().build(getSigningCertificate()));
    }

    public X509Certificate getSigningCertificate() throws Exception {
        Collection match = signedData.getCertificates().getMatches(getSigner().getSID());
        return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) match.iterator().next());
    }

    public byte[] getContentData() {
        return (byte[]) signedData.getSignedContent().getContent();
    }

    public byte[] getSignValue() {
        return getSigner().getSignature();
    }

    private SignerInformation getSigner() {
        return (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
    }

    /** Signs data with the software key, or through the P11 device when it is given. */
    static byte[] sign(String signAlg, byte[] data, PrivateKey privateKey, P11Interface p11,
                       String keyType, String container) throws Exception {
        if (p11 != null) {
            return p11.signData(keyType, container, signAlg, data);
        }
        Signature sig = Signature.getInstance(signAlg);
        sig.initSign(privateKey);
        sig.update(data);
        return sig.sign();
    }
}
