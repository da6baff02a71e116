/*
 * Stand-in for the crypto middleware and device layer behind the native library BjcaApiEngine:
 * stubs/native/BjcaApiEngine.c forwards each native method of evtetro.BjcaApiEngine that the project
 * calls to the static method of the same name here, with the engine object first. The work is done
 * with the JDK and BouncyCastle. Software keys come from the PKCS#12 bytes passed in; the
 * "hardware" containers of device types 1 and 2 are PKCS#12 files <container>.pfx in the folder
 * named by the device's <privatedll> setting (relative to the root folder), opened with the PIN
 * given to BCA_Login; their certificates, readable before the login, are <container>.der beside them. Arguments are read in the order the project's callers pass them.
 * Return code 0 is success; an output buffer passed as null only reports the length.
 */
package evtetro;

import cn.org.bjca.java.utils.SecretUtil;
import cn.org.bjca.java.utils.TimeStampUtil;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bjca.jce.PKCS7EnvelopedData;
import org.bjca.jce.PKCS7SignedAndEnvelopedData;
import org.bjca.jce.PKCS7SignedData;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TSPAlgorithms;

public class BjcaApiDevice {

    private static final int FAIL = -1;
    private static final int BUFFER_TOO_SMALL = -2;

    /** What one engine object was given: its device folder and the PIN. */
    private static class Device {
        File folder;
        String pin;
        final Map pending = new HashMap();
    }

    private static final Map devices = Collections.synchronizedMap(new WeakHashMap());
    private static final Map objects = Collections.synchronizedMap(new HashMap());
    private static long nextHandle = 1;

    /** Computes an output. */
    private interface Output {
        byte[] make() throws Exception;
    }

    private static Device device(Object engine) {
        synchronized (devices) {
            Device device = (Device) devices.get(engine);
            if (device == null) {
                device = new Device();
                devices.put(engine, device);
            }
            return device;
        }
    }

    /**
     * Writes one output: with a null buffer only its length, kept for the call that follows with a
     * buffer (so outputs with random parts keep the length they announced).
     */
    private static int out(Object engine, String name, Output output, byte[] buf, long[] len) {
        try {
            Map pending = device(engine).pending;
            byte[] value = buf == null ? null : (byte[]) pending.remove(name);
            if (value == null) {
                value = output.make();
            }
            if (buf == null) {
                pending.put(name, value);
            }
            return copy(value, buf, len);
        } catch (Exception e) {
            return fail(name, e);
        }
    }

    private static int copy(byte[] value, byte[] buf, long[] len) {
        if (len != null) {
            len[0] = value.length;
        }
        if (buf == null) {
            return 0;
        }
        if (buf.length < value.length) {
            return BUFFER_TOO_SMALL;
        }
        System.arraycopy(value, 0, buf, 0, value.length);
        return 0;
    }

    private static int fail(String name, Exception e) {
        System.err.println("BjcaApiEngine stand-in: " + name + " failed: " + e);
        return FAIL;
    }

    private static byte[] head(byte[] data, long len) {
        return java.util.Arrays.copyOf(data, (int) len);
    }

    /** The key and certificate of a PKCS#12. */
    private static class Keys {
        PrivateKey key;
        X509Certificate cert;
    }

    private static Keys load(java.io.InputStream in, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(in, password.toCharArray());
        for (Enumeration e = store.aliases(); e.hasMoreElements(); ) {
            String alias = (String) e.nextElement();
            if (store.isKeyEntry(alias)) {
                Keys keys = new Keys();
                keys.key = (PrivateKey) store.getKey(alias, password.toCharArray());
                keys.cert = (X509Certificate) store.getCertificate(alias);
                return keys;
            }
        }
        throw new IllegalArgumentException("no key in the container");
    }

    private static Keys pkcs12(byte[] pfx, long pfxLen, byte[] password, long passwordLen) throws Exception {
        return load(new ByteArrayInputStream(head(pfx, pfxLen)), new String(head(password, passwordLen)));
    }

    private static Keys container(Object engine, byte[] name, long nameLen) throws Exception {
        Device device = device(engine);
        if (device.pin == null) {
            throw new IllegalStateException("not logged in");
        }
        try (FileInputStream in = new FileInputStream(new File(device.folder, new String(head(name, nameLen)) + ".pfx"))) {
            return load(in, device.pin);
        }
    }

    private static X509Certificate cert(byte[] der, long len) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(head(der, len)));
    }

    private static byte[] sign(PrivateKey key, long hashAlg, byte[] data) throws Exception {
        Signature sig = Signature.getInstance(HashUtil.getHashName(hashAlg) + "withRSA");
        sig.initSign(key);
        sig.update(data);
        return sig.sign();
    }

    private static byte[] rsa(int mode, java.security.Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    /** The data of a PKCS#7 data ContentInfo, as BCA_Pkcs7_EncodeData makes it. */
    private static byte[] data(byte[] encoded, long len) {
        return ASN1OctetString.getInstance(ContentInfo.getInstance(head(encoded, len)).getContent()).getOctets();
    }

    private static byte[] encodeData(byte[] data) throws Exception {
        return new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(data)).getEncoded("DER");
    }

    // ---- device ----

    public static int BCA_Initialize(Object engine, int type, String library, int flag, String param) {
        Device device = device(engine);
        if (param != null && param.length() > 0) {
            File folder = new File(param);
            device.folder = folder.isAbsolute() ? folder : new File(GetPathUtil.getBJCAROOT_Path(), param);
        }
        return 0;
    }

    /** Logs in with the PIN: every container of the device must open with it. */
    public static int BCA_Login(Object engine, byte[] pin, long pinLen) {
        Device device = device(engine);
        File[] files = device.folder == null ? null : device.folder.listFiles();
        if (files == null) {
            return fail("BCA_Login", new IllegalStateException("no device folder"));
        }
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".pfx")) {
                    try (FileInputStream in = new FileInputStream(files[i])) {
                        load(in, new String(head(pin, pinLen)));
                    }
                }
            }
        } catch (Exception e) {
            return fail("BCA_Login", e);
        }
        device.pin = new String(head(pin, pinLen));
        return 0;
    }

    public static int BCA_GetUsrCertificate(Object engine, byte[] container, long containerLen, long keyUsage,
                                            byte[] certificate, long[] certificateLen) {
        return out(engine, "BCA_GetUsrCertificate", () -> java.nio.file.Files.readAllBytes(new File(
                device(engine).folder, new String(head(container, containerLen)) + ".der").toPath()), certificate, certificateLen);
    }

    public static int BCA_AddCertPathP7b(Object engine, byte[] p7b, long p7bLen) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(head(p7b, p7bLen)));
            return 0;
        } catch (Exception e) {
            return fail("BCA_AddCertPathP7b", e);
        }
    }

    public static int BCA_AddCrl(Object engine, byte[] crl, long crlLen) {
        try {
            CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(head(crl, crlLen)));
            return 0;
        } catch (Exception e) {
            return fail("BCA_AddCrl", e);
        }
    }

    // ---- random, hash ----

    public static int BCA_GenRandom(Object engine, long len, byte[] random) {
        byte[] value = new byte[(int) len];
        new SecureRandom().nextBytes(value);
        return copy(value, random, null);
    }

    public static int BCA_Hash(Object engine, long alg, byte[] in, long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Hash", () -> MessageDigest.getInstance(HashUtil.getHashName(alg)).digest(head(in, inLen)),
                out, outLen);
    }

    public static int BCA_CreateHashObj(Object engine, long[] hashObj, long alg) {
        try {
            hashObj[0] = handle(MessageDigest.getInstance(HashUtil.getHashName(alg)));
            return 0;
        } catch (Exception e) {
            return fail("BCA_CreateHashObj", e);
        }
    }

    public static int BCA_HashUpdate(Object engine, long hashObj, byte[] in, long inLen) {
        ((MessageDigest) objects.get(hashObj)).update(in, 0, (int) inLen);
        return 0;
    }

    public static int BCA_HashFinal(Object engine, long hashObj, byte[] out, long[] outLen) {
        MessageDigest md = (MessageDigest) objects.get(hashObj);
        return out(engine, "BCA_HashFinal", () -> md.digest(), out, outLen);
    }

    public static int BCA_DestroyHashObj(Object engine, long hashObj) {
        objects.remove(hashObj);
        return 0;
    }

    private static synchronized long handle(Object object) {
        objects.put(nextHandle, object);
        return nextHandle++;
    }

    // ---- RSA ----

    public static int BCA_RsaSignByPkcs12(Object engine, byte[] pfx, long pfxLen, byte[] password, long passwordLen,
                                          long hashAlg, byte[] in, long inLen, byte[] sig, long[] sigLen) {
        return out(engine, "BCA_RsaSignByPkcs12",
                () -> sign(pkcs12(pfx, pfxLen, password, passwordLen).key, hashAlg, head(in, inLen)), sig, sigLen);
    }

    public static int BCA_RsaSign(Object engine, byte[] container, long containerLen, long keyUsage, byte[] pin,
                                  long pinLen, long hashAlg, byte[] in, long inLen, byte[] sig, long[] sigLen) {
        return out(engine, "BCA_RsaSign",
                () -> sign(container(engine, container, containerLen).key, hashAlg, head(in, inLen)), sig, sigLen);
    }

    /** Info 11 notBefore and 12 notAfter as yyyyMMddHHmmss (GMT), 20 the public key as BCA_RsaVerifySign takes it. */
    public static int BCA_GetCertificateInfo(Object engine, byte[] cert, long certLen, long type, byte[] info,
                                             long[] infoLen) {
        try {
            X509Certificate x509 = cert(cert, certLen);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            byte[] value;
            if (type == 11) {
                value = format.format(x509.getNotBefore()).getBytes();
            } else if (type == 12) {
                value = format.format(x509.getNotAfter()).getBytes();
            } else if (type == 20) {
                value = x509.getPublicKey().getEncoded();
            } else {
                return fail("BCA_GetCertificateInfo", new IllegalArgumentException("info type " + type));
            }
            return copy(value, info, infoLen);
        } catch (Exception e) {
            return fail("BCA_GetCertificateInfo", e);
        }
    }

    public static int BCA_RsaVerifySign(Object engine, long hashAlg, byte[] in, long inLen, byte[] pubKey,
                                        long pubKeyLen, byte[] sig, long sigLen) {
        try {
            Signature verifier = Signature.getInstance(HashUtil.getHashName(hashAlg) + "withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(head(pubKey, pubKeyLen))));
            verifier.update(in, 0, (int) inLen);
            return verifier.verify(head(sig, sigLen)) ? 0 : FAIL;
        } catch (Exception e) {
            return fail("BCA_RsaVerifySign", e);
        }
    }

    public static int BCA_Pkcs1RsaPublicKeyEnc(Object engine, byte[] pubKey, long pubKeyLen, byte[] in, long inLen,
                                               byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs1RsaPublicKeyEnc", () -> rsa(Cipher.ENCRYPT_MODE,
                KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(head(pubKey, pubKeyLen))),
                head(in, inLen)), out, outLen);
    }

    /** As the callers pass it: the password first, then the PKCS#12. */
    public static int BCA_Pkcs1RsaPrivateKeyDecByPkcs12(Object engine, byte[] password, long passwordLen, byte[] pfx,
                                                        long pfxLen, byte[] in, long inLen, byte[] out,
                                                        long[] outLen) {
        return out(engine, "BCA_Pkcs1RsaPrivateKeyDecByPkcs12", () -> rsa(Cipher.DECRYPT_MODE,
                pkcs12(pfx, pfxLen, password, passwordLen).key, head(in, inLen)), out, outLen);
    }

    public static int BCA_Pkcs1RsaPrivateKeyDec(Object engine, byte[] container, long containerLen, long keyUsage,
                                                byte[] pin, long pinLen, byte[] in, long inLen, byte[] out,
                                                long[] outLen) {
        return out(engine, "BCA_Pkcs1RsaPrivateKeyDec", () -> rsa(Cipher.DECRYPT_MODE,
                container(engine, container, containerLen).key, head(in, inLen)), out, outLen);
    }

    // ---- secret sharing ----

    public static int BCA_SecertSegment(Object engine, byte[] secret, int secretLen, int total, int threshold,
                                        int segmentLen, byte[] segments, int[] segmentsLen) {
        long[] len = new long[1];
        int rv = out(engine, "BCA_SecertSegment", () -> new SecretUtil("").BJ_SecertSegment(
                new String(head(secret, secretLen)), total, threshold, segmentLen).getBytes(), segments, len);
        segmentsLen[0] = (int) len[0];
        return rv;
    }

    public static int BCA_SecertRecovery(Object engine, byte[] segments, int segmentsLen, byte[] secret,
                                         int[] secretLen) {
        long[] len = new long[1];
        int rv = out(engine, "BCA_SecertRecovery", () -> new SecretUtil("").BJ_SecertRecovery(
                new String(head(segments, segmentsLen))).getBytes(), secret, len);
        secretLen[0] = (int) len[0];
        return rv;
    }

    // ---- symmetric ----

    /** A symmetric key object: the cipher is set to encrypt or decrypt by the first call that uses it. */
    private static class SymmKey {
        Cipher cipher;
        SecretKeySpec key;
        IvParameterSpec iv;
        boolean started;
    }

    /**
     * As the callers pass it: the third argument is a direction flag (the call that uses the object
     * decides), the fourth the mode (1 ECB, 2 CBC), the sixth the key length. Algorithms 100 DES,
     * 101 3DES two-key, 102 3DES, 106-108 AES-256/192/128; SSF33 (103) has no implementation.
     */
    public static int BCA_CreateSymmKeyObj(Object engine, long[] symmKeyObj, long alg, long direction, long mode,
                                           byte[] key, long keyLen, byte[] iv) {
        try {
            String name;
            byte[] raw;
            int block = 8;
            if (alg == 100) {
                name = "DES";
                raw = head(key, 8);
            } else if (alg == 101) {
                name = "DESede";
                raw = head(key, 24);
                System.arraycopy(key, 0, raw, 16, 8);
            } else if (alg == 102) {
                name = "DESede";
                raw = head(key, 24);
            } else if (alg >= 106 && alg <= 108) {
                name = "AES";
                raw = head(key, (int) (32 - (alg - 106) * 8));
                block = 16;
            } else {
                return fail("BCA_CreateSymmKeyObj", new IllegalArgumentException("algorithm " + alg));
            }
            SymmKey symm = new SymmKey();
            symm.cipher = Cipher.getInstance(name + (mode == 2 ? "/CBC" : "/ECB") + "/PKCS5Padding");
            symm.key = new SecretKeySpec(raw, name);
            symm.iv = mode == 2 ? new IvParameterSpec(head(iv, block)) : null;
            symmKeyObj[0] = handle(symm);
            return 0;
        } catch (Exception e) {
            return fail("BCA_CreateSymmKeyObj", e);
        }
    }

    public static int BCA_SymmEncrypt(Object engine, long obj, byte[] in, long inLen, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmEncrypt", true, true, in, inLen, out, outLen);
    }

    public static int BCA_SymmDecrypt(Object engine, long obj, byte[] in, long inLen, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmDecrypt", true, false, in, inLen, out, outLen);
    }

    public static int BCA_SymmEncryptUpdate(Object engine, long obj, byte[] in, long inLen, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmEncryptUpdate", false, true, in, inLen, out, outLen);
    }

    public static int BCA_SymmDecryptUpdate(Object engine, long obj, byte[] in, long inLen, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmDecryptUpdate", false, false, in, inLen, out, outLen);
    }

    public static int BCA_SymmEncryptFinal(Object engine, long obj, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmEncryptFinal", true, true, new byte[0], 0, out, outLen);
    }

    public static int BCA_SymmDecryptFinal(Object engine, long obj, byte[] out, long[] outLen) {
        return symm(obj, "BCA_SymmDecryptFinal", true, false, new byte[0], 0, out, outLen);
    }

    private static int symm(long obj, String name, boolean last, boolean encrypt, byte[] in, long inLen, byte[] out,
                            long[] outLen) {
        try {
            SymmKey symm = (SymmKey) objects.get(obj);
            if (!symm.started) {
                symm.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, symm.key, symm.iv);
                symm.started = true;
            }
            Cipher cipher = symm.cipher;
            byte[] value = last ? cipher.doFinal(in, 0, (int) inLen) : cipher.update(in, 0, (int) inLen);
            return copy(value == null ? new byte[0] : value, out, outLen);
        } catch (Exception e) {
            return fail(name, e);
        }
    }

    public static int BCA_DestroySymmKeyObj(Object engine, long obj) {
        objects.remove(obj);
        return 0;
    }

    // ---- PKCS#7 ----

    public static int BCA_Pkcs7_EncodeData(Object engine, byte[] in, long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeData", () -> encodeData(head(in, inLen)), out, outLen);
    }

    public static int BCA_Pkcs7_DecodeData(Object engine, byte[] in, long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_DecodeData", () -> data(in, inLen), out, outLen);
    }

    public static int BCA_Pkcs7_EncodeSignedDataByP12(Object engine, byte[] pfx, long pfxLen, byte[] password,
                                                      long passwordLen, long hashAlg, byte[] cert, long certLen,
                                                      byte[] in, long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeSignedDataByP12", () -> signedData(
                pkcs12(pfx, pfxLen, password, passwordLen).key, hashAlg, cert(cert, certLen), in, inLen), out, outLen);
    }

    /** As the callers pass it, the PIN slot holds the signer's certificate. */
    public static int BCA_Pkcs7_EncodeSignedData(Object engine, byte[] container, long containerLen, long keyUsage,
                                                 byte[] cert, long certLen, long hashAlg, byte[] in, long inLen,
                                                 byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeSignedData", () -> signedData(
                container(engine, container, containerLen).key, hashAlg, cert(cert, certLen), in, inLen), out, outLen);
    }

    private static byte[] signedData(PrivateKey key, long hashAlg, X509Certificate cert, byte[] in, long inLen)
            throws Exception {
        return new PKCS7SignedData(key, new Certificate[] {cert}, HashUtil.getHashName(hashAlg))
                .getEncoded(data(in, inLen));
    }

    /**
     * Verifies a SignedData (a failed signature fails the call) and gives, as the callers read them,
     * the signer's certificate, the content (PKCS#7 data encoded) and the signature.
     */
    public static int BCA_Pkcs7_DecodeSignedData(Object engine, byte[] in, long inLen, byte[] cert, long[] certLen,
                                                 long[] hashAlg, byte[] content, long[] contentLen, byte[] sig,
                                                 long[] sigLen) {
        try {
            PKCS7SignedData signed = new PKCS7SignedData(head(in, inLen));
            if (!signed.verify()) {
                return FAIL;
            }
            int rv = copy(signed.getSigningCertificate().getEncoded(), cert, certLen);
            rv = rv != 0 ? rv : copy(encodeData(signed.getContentData()), content, contentLen);
            return rv != 0 ? rv : copy(signed.getSignValue(), sig, sigLen);
        } catch (Exception e) {
            return fail("BCA_Pkcs7_DecodeSignedData", e);
        }
    }

    /** As the callers pass it: the encoded data first, then the recipient's certificate. */
    public static int BCA_Pkcs7_EncodeEnvelopedData(Object engine, byte[] in, long inLen, byte[] cert, long certLen,
                                                    long symmAlg, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeEnvelopedData", () -> {
            X509Certificate recipient = cert(cert, certLen);
            return new PKCS7EnvelopedData().encrypt(data(in, inLen), recipient, symmAlgName(symmAlg), "BC",
                    recipient.getPublicKey());
        }, out, outLen);
    }

    private static String symmAlgName(long symmAlg) {
        if (symmAlg == 102 || symmAlg == 100) {
            return symmAlg == 100 ? "DES" : "3DES";
        }
        throw new IllegalArgumentException("envelope algorithm " + symmAlg);
    }

    public static int BCA_Pkcs7_DecodeEnvelopedDataByP12(Object engine, byte[] pfx, long pfxLen, byte[] password,
                                                         long passwordLen, byte[] in, long inLen, byte[] out,
                                                         long[] outLen) {
        return out(engine, "BCA_Pkcs7_DecodeEnvelopedDataByP12", () -> {
            Keys store = pkcs12(pfx, pfxLen, password, passwordLen);
            return encodeData(new PKCS7EnvelopedData().decrypt(head(in, inLen), store.cert, store.key));
        }, out, outLen);
    }

    public static int BCA_Pkcs7_DecodeEnvelopedData(Object engine, byte[] container, long containerLen, long keyUsage,
                                                    byte[] in, long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_DecodeEnvelopedData", () -> {
            Keys store = container(engine, container, containerLen);
            return encodeData(new PKCS7EnvelopedData().decrypt(head(in, inLen), store.cert, store.key));
        }, out, outLen);
    }

    public static int BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12(Object engine, byte[] pfx, long pfxLen,
                                                                byte[] password, long passwordLen, long hashAlg,
                                                                byte[] cert, long certLen, long symmAlg,
                                                                byte[] encCert, long encCertLen, byte[] in,
                                                                long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeSignAndEnvelopedDataByP12", () -> signAndEnvelope(
                pkcs12(pfx, pfxLen, password, passwordLen).key, cert(cert, certLen), cert(encCert, encCertLen),
                in, inLen), out, outLen);
    }

    /** As the callers pass it, the PIN slot holds the signer's certificate. */
    public static int BCA_Pkcs7_EncodeSignAndEnvelopedData(Object engine, byte[] container, long containerLen,
                                                           long keyUsage, byte[] cert, long certLen, long hashAlg,
                                                           long symmAlg, byte[] encCert, long encCertLen, byte[] in,
                                                           long inLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_Pkcs7_EncodeSignAndEnvelopedData", () -> signAndEnvelope(
                container(engine, container, containerLen).key, cert(cert, certLen), cert(encCert, encCertLen),
                in, inLen), out, outLen);
    }

    private static byte[] signAndEnvelope(PrivateKey key, X509Certificate signer, X509Certificate recipient,
                                          byte[] in, long inLen) throws Exception {
        return new PKCS7SignedAndEnvelopedData().encrypt(key, new Certificate[] {signer}, null, data(in, inLen),
                recipient, recipient.getPublicKey());
    }

    /**
     * As the callers pass it: the message, the PKCS#12 and its password, then the outputs signer
     * certificate, signature and content; only the content (PKCS#7 data encoded) is given, after the
     * signature is checked.
     */
    public static int BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12(Object engine, byte[] in, long inLen, byte[] pfx,
                                                                long pfxLen, byte[] password, long passwordLen,
                                                                byte[] cert, long[] certLen, long[] hashAlg,
                                                                byte[] sig, long[] sigLen, byte[] content,
                                                                long[] contentLen) {
        certLen[0] = 0;
        sigLen[0] = 0;
        return out(engine, "BCA_Pkcs7_DecodeSignAndEnvelopedDataByP12", () -> {
            Keys store = pkcs12(pfx, pfxLen, password, passwordLen);
            return encodeData(new PKCS7SignedAndEnvelopedData().decrypt(head(in, inLen), store.cert, store.key));
        }, content, contentLen);
    }

    public static int BCA_Pkcs7_DecodeSignAndEnvelopedData(Object engine, byte[] in, long inLen, byte[] container,
                                                           long containerLen, long keyUsage, byte[] cert,
                                                           long[] certLen, long[] hashAlg, byte[] sig, long[] sigLen,
                                                           byte[] content, long[] contentLen) {
        certLen[0] = 0;
        sigLen[0] = 0;
        return out(engine, "BCA_Pkcs7_DecodeSignAndEnvelopedData", () -> {
            Keys store = container(engine, container, containerLen);
            return encodeData(new PKCS7SignedAndEnvelopedData().decrypt(head(in, inLen), store.cert, store.key));
        }, content, contentLen);
    }

    // ---- time stamps ----

    /** A TimeStampReq for a digest already made with the given algorithm. */
    public static int BCA_CreatTSREQ(Object engine, byte[] digest, long digestLen, long hashAlg, byte[] out,
                                     long[] outLen) {
        return out(engine, "BCA_CreatTSREQ", () -> {
            TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
            gen.setCertReq(true);
            return gen.generate(hashAlg == 2 ? TSPAlgorithms.MD5 : TSPAlgorithms.SHA1, head(digest, digestLen))
                    .getEncoded();
        }, out, outLen);
    }

    /** As the callers pass it: the request, the password, then the PKCS#12. */
    public static int BCA_CreatTSResponseByP12(Object engine, byte[] request, long requestLen, byte[] password,
                                               long passwordLen, byte[] pfx, long pfxLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_CreatTSResponseByP12",
                () -> timeStamp(pkcs12(pfx, pfxLen, password, passwordLen), request, requestLen), out, outLen);
    }

    /** As the callers pass it: the request, the key usage, then the container. */
    public static int BCA_CreatTSResponse(Object engine, byte[] request, long requestLen, long keyUsage,
                                          byte[] container, long containerLen, byte[] out, long[] outLen) {
        return out(engine, "BCA_CreatTSResponse",
                () -> timeStamp(container(engine, container, containerLen), request, requestLen), out, outLen);
    }

    private static byte[] timeStamp(Keys store, byte[] request, long requestLen) throws Exception {
        return Base64.getDecoder().decode(new TimeStampUtil("").timeStampResponseByRequest(head(request, requestLen),
                0L, 4, null, store.cert.getEncoded(), "1", "", store.key, null));
    }

    /**
     * The time (ASCII yyyyMMddHHmmss, GMT, NUL-terminated where there is room), the digest and the
     * TSA certificate of a time-stamp response or a bare time-stamp token.
     */
    public static int BCA_DecodeTSRESPInfo(Object engine, byte[] response, long responseLen, byte[] time,
                                           long[] timeLen, byte[] digest, long[] digestLen, byte[] cert,
                                           long[] certLen) {
        try {
            byte[] der = head(response, responseLen);
            TimeStampToken token;
            try {
                token = new TimeStampResponse(der).getTimeStampToken();
            } catch (Exception notAResponse) {
                token = null;
            }
            if (token == null) {
                token = new TimeStampToken(new CMSSignedData(der));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            byte[] genTime = format.format(token.getTimeStampInfo().getGenTime()).getBytes();
            byte[] tsaCert = ((org.bouncycastle.cert.X509CertificateHolder) token.getCertificates()
                    .getMatches(token.getSID()).iterator().next()).getEncoded();
            int rv = copy(genTime, time, timeLen);
            if (time != null && time.length > genTime.length) {
                time[genTime.length] = 0;
            }
            rv = rv != 0 ? rv : copy(token.getTimeStampInfo().getMessageImprintDigest(), digest, digestLen);
            return rv != 0 ? rv : copy(tsaCert, cert, certLen);
        } catch (Exception e) {
            return fail("BCA_DecodeTSRESPInfo", e);
        }
    }
}
