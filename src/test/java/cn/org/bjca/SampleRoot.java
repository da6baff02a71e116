package cn.org.bjca;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** The sample root's server key and files, as the tests read them. */
public class SampleRoot {

    public static final String PATH = System.getProperty("BJCAROOT");
    public static final String PASSWORD = "12345678";

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] read(String relative) throws Exception {
        return Files.readAllBytes(Paths.get(PATH, relative));
    }

    public static byte[] serverCert() throws Exception {
        return read("Key/SecXJava/ExchCert.der");
    }

    public static PrivateKey serverKey() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(PATH + "/Key/SecXJava/Exch.jks")) {
            store.load(in, PASSWORD.toCharArray());
        }
        return (PrivateKey) store.getKey("SecXJava", PASSWORD.toCharArray());
    }
}
