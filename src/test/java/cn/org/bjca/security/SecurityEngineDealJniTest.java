package cn.org.bjca.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.org.bjca.SampleRoot;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeException;

import java.util.Base64;

import org.junit.Test;

/** The JNI engine on the stand-in device, where TestSecurityEngineDeal_jni asserts nothing. */
public class SecurityEngineDealJniTest {

    private static final String KEY = Base64.getEncoder().encodeToString("0123456789abcdefghijklmn".getBytes());
    private static final String OTHER_KEY = Base64.getEncoder().encodeToString("nmlkjihgfedcba9876543210".getBytes());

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
}
