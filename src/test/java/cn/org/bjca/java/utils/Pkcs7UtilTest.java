package cn.org.bjca.java.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7VerifySignException;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;

public class Pkcs7UtilTest {

    private final Pkcs7Util util = new Pkcs7Util("test");

    @Test
    public void signsVerifiesAndReadsBackWithTheServerKey() throws Exception {
        byte[] cert = SampleRoot.serverCert();
        String signed = util.BJE_Pkcs7Sign("签名原文".getBytes(), 3, 4, null, cert, "1", "SecXJava",
                SampleRoot.serverKey(), null);
        assertTrue(util.BJE_Pkcs7Verify(signed));

        ArrayList info = util.BJE_getP7SignDataInfo(signed);
        assertEquals("签名原文", info.get(0));
        assertEquals(Base64.getEncoder().encodeToString(cert), info.get(1));
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)));
        sig.update("签名原文".getBytes());
        assertTrue(sig.verify(Base64.getDecoder().decode((String) info.get(2))));

        byte[] der = Base64.getDecoder().decode(signed);
        der[der.length - 5] ^= 1;
        assertFalse(util.BJE_Pkcs7Verify(Base64.getEncoder().encodeToString(der)));
        try {
            util.BJE_Pkcs7Verify(Base64.getEncoder().encodeToString("not a pkcs7".getBytes()));
            fail();
        } catch (Pkcs7VerifySignException expected) {
        }
    }

    @Test
    public void envelopesToTheServerCertificateAndOpensOnlyWithItsKey() throws Exception {
        byte[] cert = SampleRoot.serverCert();
        PrivateKey key = SampleRoot.serverKey();
        String envelope = util.BJE_Pkcs7EncodeEnvelope("信封内容", cert, 0);
        assertEquals("信封内容", util.BJE_Pkcs7DecodeEnvelope(envelope, 4, null, "1", "SecXJava", key, null, cert));

        // the sample root's trust file, enveloped by another tool, opens the same way
        String p7b = new String(SampleRoot.read("Trust/p7b/purejava"));
        String chain = util.BJE_Pkcs7DecodeEnvelope(p7b, 4, null, "1", "SecXJava", key, null, cert);
        assertArrayEquals(SampleRoot.read("Users/SecXCA.der"),
                org.bjca.util.P7bUtil.getCertChain(Base64.getDecoder().decode(chain))[0].getEncoded());

        try {
            util.BJE_Pkcs7DecodeEnvelope(envelope, 4, null, "1", "SecXJava", key, null, SampleRoot.read("Users/SecXCA.der"));
            fail();
        } catch (Pkcs7DecodeEnvelopeException expected) {
        }
    }

    @Test
    public void signsAndEnvelopesThenOpensAndChecksTheSignature() throws Exception {
        byte[] cert = SampleRoot.serverCert();
        PrivateKey key = SampleRoot.serverKey();
        String message = util.BJE_Pkcs7EncodeSignAndEnvelope("签名信封", 4, cert, "1", "SecXJava", key, null, cert);
        assertEquals("签名信封", util.BJE_Pkcs7DecodeSignAndEnvelope(message, 4, "1", "SecXJava", key, null, cert));

        byte[] der = Base64.getDecoder().decode(message);
        der[der.length - 3] ^= 1; // inside the encrypted digest
        try {
            util.BJE_Pkcs7DecodeSignAndEnvelope(Base64.getEncoder().encodeToString(der), 4, "1", "SecXJava", key, null, cert);
            fail();
        } catch (Pkcs7DecodeException expected) {
        }
    }
}
