package cn.org.bjca.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.SecretRecoveryException;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

import org.junit.Test;

public class SecurityUtilTest {

    private final SecurityUtil util = SecurityUtil.getInstance();

    @Test
    public void verifiesASignatureMadeWithTheServerKeyAndRejectsATamperedOne() throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(SampleRoot.serverKey());
        sig.update("abc123".getBytes());
        String signature = Base64.getEncoder().encodeToString(sig.sign());
        String cert = SampleRoot.base64("Key/SecXJava/ExchCert.der");
        assertTrue(util.verifySignedData(cert, "abc123", signature));
        assertFalse(util.verifySignedData(cert, "abc123", SampleRoot.tamper(signature)));
    }

    @Test
    public void anyThresholdOfSecretSegmentsRecoversTheSecretAndFewerDoNot() throws Exception {
        String[] segments = util.secretSegment("门限秘密 secret", 5, 3, 0).split(",");
        assertEquals(5, segments.length);
        assertEquals("门限秘密 secret", util.secretRecovery(segments[4] + "," + segments[0] + "," + segments[2]));
        assertEquals("门限秘密", util.secretRecovery(util.secretSegment("门限秘密", 130, 130, 0)));
        try {
            util.secretRecovery(segments[1] + "," + segments[3]);
            fail();
        } catch (SecretRecoveryException expected) {
        }
    }

    @Test
    public void readsAndVerifiesAPkcs7SignatureMadeByAnotherTool() throws Exception {
        Properties prop = new Properties();
        prop.load(new FileInputStream("src/test/junit/test_util.properties"));
        String p7 = prop.getProperty("data_p7signdata");
        assertTrue(util.verifySignedDataPkcs7(p7));
        assertEquals("abc123", util.getP7SignDataInfo(p7, 1));
        assertEquals(SampleRoot.base64("Key/SecXJava/ExchCert.der"), util.getP7SignDataInfo(p7, 2));
        assertFalse(util.verifySignedDataPkcs7(SampleRoot.tamper(p7)));
    }

    @Test
    public void verifiesAnXmlSignatureOfTheEngineAndReadsItsParts() throws Exception {
        String signed = SecurityEngineDeal.getInstance("purejava").signDataXML("<?xml version=\"1.0\"?><order><id>7</id></order>");
        assertTrue(util.verifySignedDataXML(signed));
        assertEquals(SampleRoot.base64("Key/SecXJava/ExchCert.der"), util.getXMLSignatureInfo(signed, 4));
        assertTrue(util.getXMLSignatureInfo(signed, 1).contains("<id>7</id>"));
        assertFalse(util.verifySignedDataXML(signed.replace("<id>7</id>", "<id>8</id>")));
        assertTrue(util.verifySignedDataXML(SecurityEngineDeal.getInstance("purejava").signDataXML("<order><id>7</id></order>")));
    }

    @Test
    public void countsTheDaysOfValidityAndTellsExpiredAndNotYetValid() throws Exception {
        byte[] server = SampleRoot.serverCert();
        int days = util.checkCertValidity(server, "2100/01/01");
        assertTrue(days > 9000 && days < 10000);
        assertTrue(util.checkCertValidity(server, "2000/01/01") < 0);
        assertEquals(0, util.checkCertValidity(SampleRoot.testCert("ExpiredUser"), null));
    }

    @Test
    public void readsTheCrlAndChecksItAgainstItsCaOnly() throws Exception {
        byte[] crl = SampleRoot.read("Trust/crl/SecXCA.crl");
        assertTrue(util.getCRLInfo(crl, 3).contains("CN=SecX Test CA"));
        assertEquals("1", util.getCRLInfo(crl, 6));
        assertTrue(util.isCRLValid(crl, SampleRoot.p7b(SampleRoot.read("Users/SecXCA.der"))));
        assertFalse(util.isCRLValid(crl, SampleRoot.p7b(SampleRoot.testCert("UntrustedUser"))));
    }

    @Test
    public void checksAP7bChain() throws Exception {
        byte[] ca = SampleRoot.read("Users/SecXCA.der");
        assertEquals(1, util.validateP7Cert(SampleRoot.p7b(SampleRoot.read("Users/ValidUser.der"), ca)));
        assertEquals(-2, util.validateP7Cert(SampleRoot.p7b(SampleRoot.testCert("ExpiredUser"), ca)));
        assertEquals(-1, util.validateP7Cert(SampleRoot.p7b(SampleRoot.read("Users/ValidUser.der"))));
    }

    @Test
    public void hashesAStringAndAFileWithSha1() throws Exception {
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", util.hash_string("abc"));
        byte[] file = SampleRoot.read("BJCA_ServerConfig.xml");
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(file)),
                Base64.getEncoder().encodeToString(util.hash_file(SampleRoot.PATH + "/BJCA_ServerConfig.xml")));
    }
}
