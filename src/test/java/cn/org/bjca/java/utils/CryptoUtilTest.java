package cn.org.bjca.java.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CryptoUtilTest {

    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();
    private static final byte[] OTHER_KEY = "nmlkjihgfedcba9876543210".getBytes();

    @Test
    public void tripleDesDataRoundTripsAndAWrongKeyFails() throws Exception {
        CryptoUtil util = new CryptoUtil("test");
        String cipher = util.encryptData_3des_ecb(KEY, "对称加密".getBytes());
        assertArrayEquals("对称加密".getBytes(), util.decryptData_3des_ecb(KEY, cipher));
        assertNull(util.decryptData_3des_ecb(OTHER_KEY, cipher));
    }

    @Test
    public void tripleDesFileRoundTripsAndAWrongKeyFails() throws Exception {
        FileUtil util = new FileUtil("test");
        File dir = Files.createTempDirectory("secx").toFile();
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        String plain = dir + "/plain", enc = dir + "/enc", dec = dir + "/dec";
        util.writeFile(content, plain);
        assertTrue(util.BJS_SymmEncFile(plain, enc, KEY, 0, 0));
        assertTrue(util.BJS_SymmDecFile(enc, dec, KEY, 0, 0));
        assertArrayEquals(content, util.readFile(dec));
        assertFalse(util.BJS_SymmDecFile(enc, dec, OTHER_KEY, 0, 0));
    }
}
