package cn.org.bjca;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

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
     * The Base64 of a DER structure with one bit flipped near its end, inside a signature or ciphertext: in the last
     * byte of the next-to-last 8-byte block, so that a CBC ciphertext of two blocks or more always loses its padding.
     */
    public static String tamper(String base64) {
        byte[] der = Base64.getDecoder().decode(base64);
        der[der.length - 9] ^= 1;
        return Base64.getEncoder().encodeToString(der);
    }

    /** A copy of the sample root in a new folder. */
    public static File copyRoot() throws Exception {
        Path from = Paths.get(PATH), root = Files.createTempDirectory("secxroot");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = root.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        return root.toFile();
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
