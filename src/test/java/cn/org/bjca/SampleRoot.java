package cn.org.bjca;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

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

    /**
     * A new root folder holding the sample server key as container SecXSoft, the trust file of the
     * old API's default application and the CA's CRL, but no configuration.
     */
    public static File emptyRoot() throws Exception {
        File root = Files.createTempDirectory("secxroot").toFile();
        for (String file : new String[] {"Key/SecXSoft/Exch.pfx", "Key/SecXSoft/ExchCert.der",
                "Trust/p7b/BJCASecXV2Default", "Trust/crl/SecXCA.crl"}) {
            File copy = new File(root, file);
            copy.getParentFile().mkdirs();
            Files.write(copy.toPath(), read(file));
        }
        return root;
    }

    /** A certificate that only the tests use, in src/test/resources. */
    public static byte[] testCert(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/test/resources", name + ".der"));
    }

    public static String base64(String relative) throws Exception {
        return Base64.getEncoder().encodeToString(read(relative));
    }

    /** A certs-only PKCS#7 of the given DER certificates. */
    public static byte[] p7b(byte[]... certs) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List list = new ArrayList();
        for (byte[] cert : certs) {
            list.add(factory.generateCertificate(new ByteArrayInputStream(cert)));
        }
        return factory.generateCertPath(list).getEncoded("PKCS7");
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
