package cn.org.bjca.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.tsp.TimeStampRequest;
import org.junit.Test;

/** The Java engine's jobs through getInstance, where TestSecurityEngineDeal_java asserts nothing. */
public class SecurityEngineDealJavaTest {

    private static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdefghijklmn".getBytes());
    private static final String OTHER_KEY = Base64.getEncoder().encodeToString("nmlkjihgfedcba9876543210".getBytes());

    private final SecurityEngineDeal engine;
    private final String serverCert;

    public SecurityEngineDealJavaTest() throws Exception {
        engine = SecurityEngineDeal.getInstance("purejava");
        serverCert = engine.getServerCertificate();
    }

    /** Waits for the CRL thread to have loaded the sample CA's CRL. */
    static void awaitCrl() throws InterruptedException {
        for (int i = 0; i < 100 && !SuperEngine.listCrl.containsKey("SecXCA"); i++) {
            Thread.sleep(100);
        }
        assertTrue(SuperEngine.listCrl.containsKey("SecXCA"));
    }

    @Test
    public void anUnknownApplicationIsRefused() throws Exception {
        try {
            SecurityEngineDeal.getInstance("noSuchApp");
            fail();
        } catch (AppNotfoundException expected) {
        }
    }

    @Test
    public void validatesUserCertificatesAgainstTheTrustedCaItsCrlAndValidity() throws Exception {
        awaitCrl();
        assertEquals(1, engine.validateCert(SampleRoot.base64("Users/ValidUser.der")));
        assertEquals(-3, engine.validateCert(SampleRoot.base64("Users/RevokedUser.der")));
        assertEquals(-2, engine.validateCert(Base64.getEncoder().encodeToString(SampleRoot.testCert("ExpiredUser"))));
        assertEquals(-1, engine.validateCert(Base64.getEncoder().encodeToString(SampleRoot.testCert("UntrustedUser"))));
    }

    @Test
    public void rejectsATamperedSignatureAndAHashSignedForOtherData() throws Exception {
        String signature = engine.signData("order 7");
        assertFalse(engine.verifySignedData(serverCert, "order 7", SampleRoot.tamper(signature)));

        byte[] hash = MessageDigest.getInstance("SHA1").digest("order 7".getBytes());
        byte[] signedHash = engine.signHashedData(hash);
        assertTrue(engine.verifySignatureByHashedData(serverCert, hash, signedHash));
        assertFalse(engine.verifySignatureByHashedData(serverCert, MessageDigest.getInstance("SHA1").digest("order 8".getBytes()), signedHash));
    }

    @Test
    public void opensItsEnvelopeAndRefusesATamperedOne() throws Exception {
        String envelope = engine.encodeP7EnvelopedData(serverCert, "信封 order 7");
        assertEquals("信封 order 7", engine.decodeP7EnvelopedData(envelope));
        try {
            engine.decodeP7EnvelopedData(SampleRoot.tamper(envelope));
            fail();
        } catch (Pkcs7DecodeEnvelopeException expected) {
        }
    }

    @Test
    public void tripleDesStreamsRoundTripAndAWrongKeyFails() throws Exception {
        ByteArrayOutputStream cipher = new ByteArrayOutputStream(), plain = new ByteArrayOutputStream();
        assertTrue(engine.encryptData(KEY, new ByteArrayInputStream("stream data".getBytes()), cipher));
        assertTrue(engine.decryptData(KEY, new ByteArrayInputStream(cipher.toByteArray()), plain));
        assertEquals("stream data", plain.toString());
        try {
            engine.decryptData(OTHER_KEY, engine.encryptData(KEY, "data"));
            fail();
        } catch (DecryptDataException expected) {
        }
    }

    @Test
    public void oaepEncryptionRoundTripsAndAnUnknownAlgorithmIsRefused() throws Exception {
        assertEquals("oaep", engine.priKeyDecrypt_OAEP(engine.pubKeyEncrypt_OAEP(serverCert, "oaep")));
        try {
            engine.setSignMethod("RSA-SHA256");
            fail();
        } catch (AlgorithmNotFoundException expected) {
        }
    }

    @Test
    public void anXmlSignatureNamesTheDigestItWasMadeWith() throws Exception {
        engine.setSignMethod("RSA-MD5");
        try {
            String signed = engine.signDataXML("<order><id>7</id></order>");
            assertTrue(engine.verifySignedDataXML(signed));
            assertEquals("http://www.w3.org/2001/04/xmldsig-more#md5", engine.getXMLSignatureInfo(signed, 5));
            assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-md5", engine.getXMLSignatureInfo(signed, 6));
        } finally {
            engine.setSignMethod("RSA-SHA1");
        }
    }

    @Test
    public void timeStampsVerifyOnlyAgainstTheirOwnData() throws Exception {
        String response = engine.createTimeStamp(engine.createTimeStampRequest("stamped"));
        assertTrue(engine.verifyTimeStamp("stamped", response));
        assertFalse(engine.verifyTimeStamp("other", response));
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest("stamped".getBytes())),
                engine.getTimeStampInfo(response, 2));
        assertEquals(serverCert, engine.getTimeStampInfo(response, 3));
        assertTrue(engine.verifyTimeStamp("original", engine.createTSByOriginalData("original")));
    }

    @Test
    public void theBatchTimeStampRequestCarriesTheDigestOfAllAddedData() throws Exception {
        engine.clearAllSignData();
        engine.addSignString("a");
        engine.addSignString("b");
        TimeStampRequest request = new TimeStampRequest(Base64.getDecoder().decode(engine.getTotalTsReq()));
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest("ab".getBytes()), request.getMessageImprintDigest());
    }
}
