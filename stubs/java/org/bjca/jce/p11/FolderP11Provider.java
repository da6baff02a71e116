/*
 * Stand-in for a PKCS#11 device provider (device type 5, named by <device><provider>), written from
 * the callers of P11Interface: its containers are PKCS#12 files <container>.pfx in the folder that
 * the root's bjca.conf names (folder=, relative to the root), opened with the PIN it gives (pin=).
 */
package org.bjca.jce.p11;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Properties;

import javax.crypto.Cipher;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;

public class FolderP11Provider implements P11Interface {

    private File folder;
    private char[] pin;

    public void setProfilePath(String path) {
        Properties conf = new Properties();
        try (FileInputStream in = new FileInputStream(new File(path, "bjca.conf"))) {
            conf.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path + "/bjca.conf", e);
        }
        folder = new File(path, conf.getProperty("folder", "P11"));
        pin = conf.getProperty("pin", "").toCharArray();
    }

    public byte[] exportUserCertificate(String container, int keyUsage) throws P11ConnectException {
        try {
            KeyStore store = open(container);
            return store.getCertificate(alias(store)).getEncoded();
        } catch (P11ConnectException e) {
            throw e;
        } catch (Exception e) {
            throw new P11ConnectException("Cannot export the certificate of " + container + ": " + e);
        }
    }

    public byte[] signData(String keyType, String container, String algorithm, byte[] data) throws P11ConnectException {
        try {
            Signature sig = Signature.getInstance(algorithm);
            sig.initSign(key(container));
            sig.update(data);
            return sig.sign();
        } catch (P11ConnectException e) {
            throw e;
        } catch (Exception e) {
            throw new P11ConnectException("Cannot sign with " + container + ": " + e);
        }
    }

    public byte[] decryptData(String keyType, String container, String transformation, byte[] data)
            throws P11ConnectException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key(container));
            return cipher.doFinal(data);
        } catch (P11ConnectException e) {
            throw e;
        } catch (Exception e) {
            throw new P11ConnectException("Cannot decrypt with " + container + ": " + e);
        }
    }

    private PrivateKey key(String container) throws Exception {
        KeyStore store = open(container);
        return (PrivateKey) store.getKey(alias(store), pin);
    }

    private KeyStore open(String container) throws Exception {
        if (folder == null) {
            throw new P11ConnectException("The device's profile path is not set");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(folder, container + ".pfx"))) {
            store.load(in, pin);
        }
        return store;
    }

    private static String alias(KeyStore store) throws Exception {
        for (java.util.Enumeration e = store.aliases(); e.hasMoreElements(); ) {
            String alias = (String) e.nextElement();
            if (store.isKeyEntry(alias)) {
                return alias;
            }
        }
        throw new P11ConnectException("No key in the container");
    }
}
