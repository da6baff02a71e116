package cn.org.bjca.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.InitException;

import java.security.MessageDigest;

import org.junit.Test;

/** The Java engine's model-5 branches, through the PKCS#11 stand-in device. */
public class SecurityEngineDealP11Test {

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
    public void aProviderClassThatCannotBeLoadedStopsTheStart() throws Exception {
        try {
            SecurityEngineDeal.getInstance("SecXV3P11Missing");
            fail();
        } catch (InitException expected) {
        }
    }
}
