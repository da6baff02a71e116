package com.fenvavia.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.InitException;

import java.io.File;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** The old V2 API through getInstance(), on each backend, with the arguments in the roles its implementations read. */
public class OldApiTest {

    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();

    /** A copy of the sample root in which purejava has lost its trust file. */
    @BeforeClass
    public static void copyTheRoot() throws Exception {
        File root = SampleRoot.copyRoot();
        assertTrue(new File(root, "Trust/p7b/purejava").delete());
        cn.org.bjca.security.SecurityEngineDeal.setRootPath(root.getPath());
    }

    static SecurityEngineDeal instance(String app) throws Exception {
        SecurityEngineDeal.applicationName = app;
        return SecurityEngineDeal.getInstance();
    }

    /** The jobs both backends implement: (content, signature, certificate), (data, key), (data, certificate). */
    private static void servesTheJobs(SecurityEngineDeal old) throws Exception {
        String cert = old.GetServerCertificate();
        assertEquals(SampleRoot.base64("Key/SecXJava/ExchCert.der"), cert);
        String signature = old.SignedData_Sign("old data");
        assertTrue(old.SignedData_Verify("old data", signature, cert));
        assertFalse(old.SignedData_Verify("other data", signature, cert));
        String content = Base64.getEncoder().encodeToString("p7".getBytes());
        String p7 = old.SignedDataByP7_Sign(content);
        assertEquals(cert, old.SignedDataByP7_Verify(null, p7));
        assertEquals(cert, old.SignedDataByP7_Verify(content, p7));
        assertNull(old.SignedDataByP7_Verify(Base64.getEncoder().encodeToString("other".getBytes()), p7));
        assertEquals("rsa", old.EncryptedData_Decrypt(old.EncryptedData_Encrypt("rsa", cert)));
        assertEquals("env", old.EnvelopedData_Decrypt(old.EnvelopedData_Encrypt("env", cert)));
        assertArrayEquals("sym".getBytes(), old.SymmEncrypt_Decrypt(old.SymmEncrypt_Encrypt("sym", KEY), KEY));
        assertTrue(old.Certificate_IsValid(SampleRoot.base64("Users/ValidUser.der")));
        assertFalse(old.Certificate_IsValid(Base64.getEncoder().encodeToString(SampleRoot.testCert("UntrustedUser"))));
        assertEquals(0, old.Certificate_CheckValidaty(Base64.getEncoder().encodeToString(SampleRoot.testCert("ExpiredUser")), null));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", old.HashData(3, "abc".getBytes()));
        String stamp = old.TimeStamp_Response(old.TimeStamp_Request(
                java.security.MessageDigest.getInstance("SHA1").digest("stamped".getBytes()), 3));
        assertEquals(cert, old.TimeStamp_Verify("stamped", stamp));
        assertTrue(old.SignedDataXML_Verify(old.SignedDataXML_Sign("<?xml version=\"1.0\"?><a>x</a>")));
        String[] segments = old.SecertSegment("old secret", 3, 2, 0).split(",");
        assertEquals("old secret", old.SecertRecovery(segments[2] + "," + segments[0]));
    }

    @Test
    public void theJavaBackendServesTheOldJobs() throws Exception {
        SecurityEngineDeal old = instance("BJCASecXV2Java");
        assertTrue(old instanceof SecurityEngineDeal_oldJava);
        servesTheJobs(old);
    }

    @Test
    public void theJniBackendServesTheOldJobs() throws Exception {
        SecurityEngineDeal old = instance("BJCASecXV2Default");
        assertTrue(old instanceof SecurityEngineDeal_oldJni);
        servesTheJobs(old);
        assertEquals("旧接口 order 77", old.EnvelopedDataEx_Decrypt(old.EnvelopedDataEx_Encrypt("旧接口 order 77", old.GetServerCertificate())));
    }

    @Test
    public void eachJniInstanceKeepsItsOwnSymmetricAlgorithm() throws Exception {
        SecurityEngineDeal old = instance("BJCASecXV2Default");
        SecurityEngineDeal other = new SecurityEngineDeal_oldJni("SecXV3Default");
        String key = Base64.getEncoder().encodeToString("0123456789abcdefghijklmnopqrstuv".getBytes());
        String before = other.SymmEncrypt_Encrypt("sym", key);
        assertTrue(old.SymmEncrypt_SetAlg("DES"));
        assertEquals(before, other.SymmEncrypt_Encrypt("sym", key));
    }

    @Test
    public void anAppWhoseTrustFileCannotBeReadDoesNotStart() throws Exception {
        try {
            instance("purejava");
            fail();
        } catch (InitException expected) {
        }
    }

    @Test
    public void anUnknownApplicationIsRefused() throws Exception {
        try {
            instance("noSuchOldApp");
            fail();
        } catch (AppNotfoundException expected) {
        }
    }
}
