package cn.org.bjca.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.RsaDecryptException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JNI engine on the stand-in device, where TestSecurityEngineDeal_jni asserts nothing. */
public class SecurityEngineDealJniTest {

    private static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdefghijklmn".getBytes());
    private static final String OTHER_KEY = Base64.getEncoder().encodeToString("nmlkjihgfedcba9876543210".getBytes());

    /** A copy of the sample root whose device container has a Chinese name, as a user may give it. */
    @BeforeClass
    public static void nameTheDeviceContainerInChinese() throws Exception {
        File root = SampleRoot.copyRoot();
        for (String file : new String[] {".pfx", ".der"}) {
            assertTrue(new File(root, "Device/SecXCOM" + file).renameTo(new File(root, "Device/服务器证书" + file)));
        }
        Path config = new File(root, "BJCA_ServerConfig.xml").toPath();
        Files.write(config, new String(Files.readAllBytes(config), "UTF-8")
                .replace("<container>SecXCOM</container>", "<container>服务器证书</container>").getBytes("UTF-8"));
        SecurityEngineDeal.setRootPath(root.getPath());
    }

    @Test
    public void theContainerDeviceSignsDecryptsOpensAndStampsWithItsKey() throws Exception {
        SecurityEngineDeal device = SecurityEngineDeal.getInstance("SecXV3COM");
        String cert = device.getServerCertificate();
        assertEquals(SampleRoot.base64("Key/SecXJava/ExchCert.der"), cert);
        assertTrue(device.verifySignedData(cert, "data", device.signData("data")));
        assertEquals("secret", device.priKeyDecrypt(device.pubKeyEncrypt(cert, "secret")));
        assertEquals("envelope", device.decodeP7EnvelopedData(device.encodeP7EnvelopedData(cert, "envelope")));
        assertEquals("both", device.decodeP7SignAndEnvelopData(device.encodeP7SignAndEnvelopData(cert, "both")));
        String p7 = device.signDataPkcs7("pkcs7");
        assertTrue(device.verifySignedDataPkcs7(p7));
        assertTrue(SecurityUtil.getInstance().verifySignedDataPkcs7(p7));
        String stamp = device.createTimeStamp(device.createTimeStampRequest("stamped"));
        assertTrue(device.verifyTimeStamp("stamped", stamp));
        assertFalse(device.verifyTimeStamp("other", stamp));
    }

    @Test
    public void aWrongPinStopsTheStart() throws Exception {
        try {
            SecurityEngineDeal.getInstance("SecXV3COMLocked");
            fail();
        } catch (InitException expected) {
        }
    }

    @Test
    public void rejectsATamperedSignatureAWrongKeyAndDamagedPkcs7() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        String cert = soft.getServerCertificate();
        byte[] signature = Base64.getDecoder().decode(soft.signData("data"));
        signature[5] ^= 1;
        assertFalse(soft.verifySignedData(cert, "data", Base64.getEncoder().encodeToString(signature)));
        assertEquals("sym", soft.decryptData(KEY, soft.encryptData(KEY, "sym")));
        try {
            soft.decryptData(OTHER_KEY, soft.encryptData(KEY, "sym"));
            fail();
        } catch (DecryptDataException expected) {
        }
        String damaged = Base64.getEncoder().encodeToString("not pkcs7".getBytes());
        assertFalse(soft.verifySignedDataPkcs7(damaged));
        try {
            soft.getP7SignDataInfo(damaged, 1);
            fail();
        } catch (Pkcs7DecodeException expected) {
        }
    }

    @Test
    public void signsXmlWithoutADeclaration() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        String signed = soft.signDataXML("<order><id>7</id></order>");
        assertTrue(soft.verifySignedDataXML(signed));
        assertEquals("<order><id>7</id></order>", soft.getXMLSignatureInfo(signed, 1));
    }

    @Test
    public void signsAStreamAsItSignsAFileAndAsTheJavaEngineDoes() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        File file = File.createTempFile("stream", ".txt");
        Files.write(file.toPath(), "streamed".getBytes());
        String signature = soft.signData(new ByteArrayInputStream("streamed".getBytes()));
        assertEquals(soft.signFile(file.getPath()), signature);
        assertEquals(SecurityEngineDeal.getInstance("purejava").signData(new ByteArrayInputStream("streamed".getBytes())),
                signature);
        String cert = soft.getServerCertificate();
        assertTrue(soft.verifySignedData(cert, new ByteArrayInputStream("streamed".getBytes()), signature));
        assertFalse(soft.verifySignedData(cert, new ByteArrayInputStream("other".getBytes()), signature));
    }

    @Test
    public void streamsEncryptedByOneEngineAreDecryptedByTheOther() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        SecurityEngineDeal java = SecurityEngineDeal.getInstance("purejava");
        byte[] text = "a stream longer than one cipher block".getBytes();
        ByteArrayOutputStream cipher = new ByteArrayOutputStream(), plain = new ByteArrayOutputStream();
        assertTrue(soft.encryptData(KEY, new ByteArrayInputStream(text), cipher));
        assertTrue(java.decryptData(KEY, new ByteArrayInputStream(cipher.toByteArray()), plain));
        assertArrayEquals(text, plain.toByteArray());
        cipher.reset();
        plain.reset();
        assertTrue(java.encryptData(KEY, new ByteArrayInputStream(text), cipher));
        assertTrue(soft.decryptData(KEY, new ByteArrayInputStream(cipher.toByteArray()), plain));
        assertArrayEquals(text, plain.toByteArray());
        try {
            soft.decryptData(OTHER_KEY, new ByteArrayInputStream(cipher.toByteArray()), new ByteArrayOutputStream());
            fail();
        } catch (DecryptDataException expected) {
        }
    }

    @Test
    public void hashesBytesWithSha1() throws Exception {
        byte[] data = "hashed".getBytes();
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data),
                SecurityEngineDeal.getInstance("SecXV3Default").hash_byte(data));
    }

    @Test
    public void stampsOriginalData() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        String stamp = soft.createTSByOriginalData("original");
        assertTrue(soft.verifyTimeStamp("original", stamp));
        assertFalse(soft.verifyTimeStamp("other", stamp));
    }

    @Test
    public void oaepCiphertextsGoBothWaysBetweenTheEngines() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        SecurityEngineDeal java = SecurityEngineDeal.getInstance("purejava");
        String cert = soft.getServerCertificate();
        assertEquals("oaep", soft.priKeyDecrypt_OAEP(soft.pubKeyEncrypt_OAEP(cert, "oaep")));
        assertEquals("oaep", soft.priKeyDecrypt_OAEP(java.pubKeyEncrypt_OAEP(cert, "oaep")));
        assertEquals("oaep", java.priKeyDecrypt_OAEP(soft.pubKeyEncrypt_OAEP(cert, "oaep".getBytes())));
    }

    @Test
    public void signsADigestAsItSignsTheContent() throws Exception {
        SecurityEngineDeal soft = SecurityEngineDeal.getInstance("SecXV3Default");
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("content".getBytes());
        byte[] signature = soft.signHashedData(digest);
        assertEquals(256, signature.length);
        assertArrayEquals(Base64.getDecoder().decode(soft.signData("content")), signature);
        String cert = soft.getServerCertificate();
        assertTrue(soft.verifySignatureByHashedData(cert, digest, signature));
        assertFalse(soft.verifySignatureByHashedData(cert, MessageDigest.getInstance("SHA-1").digest("x".getBytes()),
                signature));
    }

    @Test
    public void theDeviceKeepsItsKeyFromOaepAndReadyDigests() throws Exception {
        SecurityEngineDeal device = SecurityEngineDeal.getInstance("SecXV3COM");
        String cert = device.getServerCertificate();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("content".getBytes());
        assertNull(device.signHashedData(digest));
        assertTrue(device.verifySignatureByHashedData(cert, digest,
                Base64.getDecoder().decode(device.signData("content"))));
        try {
            device.priKeyDecrypt_OAEP(device.pubKeyEncrypt_OAEP(cert, "oaep"));
            fail();
        } catch (RsaDecryptException expected) {
        }
    }
}
