package cn.org.bjca.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;

import java.io.File;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Java engine's model-5 branches, through the PKCS#11 stand-in device. */
public class SecurityEngineDealP11Test {

    private static File root;

    @BeforeClass
    public static void copyTheRoot() throws Exception {
        root = SampleRoot.copyRoot();
        SecurityEngineDeal.setRootPath(root.getPath());
    }

    @Test
    public void signsDecryptsOpensAndStampsThroughTheDevice() throws Exception {
        SecurityEngineDeal p11 = SecurityEngineDeal.getInstance("SecXV3P11");
        String cert = p11.getServerCertificate();
        assertEquals(SampleRoot.base64("Key/SecXJava/ExchCert.der"), cert);
        assertTrue(p11.verifySignedData(cert, "data", p11.signData("data")));
        byte[] hash = MessageDigest.getInstance("SHA1").digest("data".getBytes());
        assertTrue(p11.verifySignatureByHashedData(cert, hash, p11.signHashedData(hash)));
        assertEquals("secret", p11.priKeyDecrypt(p11.pubKeyEncrypt(cert, "secret")));
        assertEquals("oaep", p11.priKeyDecrypt_OAEP(p11.pubKeyEncrypt_OAEP(cert, "oaep")));
        assertEquals("envelope", p11.decodeP7EnvelopedData(p11.encodeP7EnvelopedData(cert, "envelope")));
        assertEquals("both", p11.decodeP7SignAndEnvelopData(p11.encodeP7SignAndEnvelopData(cert, "both")));
        assertTrue(p11.verifySignedDataPkcs7(p11.signDataPkcs7("pkcs7")));
        assertTrue(p11.verifySignedDataXML(p11.signDataXML("<?xml version=\"1.0\"?><a>xml</a>")));
        assertTrue(p11.verifyTimeStamp("stamped", p11.createTimeStamp(p11.createTimeStampRequest("stamped"))));
    }

    @Test
    public void aDeviceThatCannotBeReachedFailsThePkcs7JobsInsteadOfAnsweringNull() throws Exception {
        SecurityEngineDeal p11 = SecurityEngineDeal.getInstance("SecXV3P11");
        String cert = p11.getServerCertificate();
        String envelope = p11.encodeP7EnvelopedData(cert, "envelope");
        String both = p11.encodeP7SignAndEnvelopData(cert, "both");
        File container = new File(root, "P11/SecXP11.pfx"), away = new File(root, "P11/away.pfx");
        assertTrue(container.renameTo(away));
        try {
            try {
                p11.signDataPkcs7("pkcs7");
                fail();
            } catch (Pkcs7SignException expected) {
            }
            try {
                p11.encodeP7SignAndEnvelopData(cert, "both");
                fail();
            } catch (Pkcs7EncodeException expected) {
            }
            try {
                p11.decodeP7EnvelopedData(envelope);
                fail();
            } catch (Pkcs7DecodeEnvelopeException expected) {
            }
            try {
                p11.decodeP7SignAndEnvelopData(both);
                fail();
            } catch (Pkcs7DecodeException expected) {
            }
        } finally {
            assertTrue(away.renameTo(container));
        }
    }

    @Test
    public void aProviderClassThatCannotBeLoadedStopsTheStart() throws Exception {
        try {
            SecurityEngineDeal.getInstance("SecXV3P11Missing");
            fail();
        } catch (InitException expected) {
        }
    }
}
