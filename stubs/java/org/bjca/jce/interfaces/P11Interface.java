/*
 * Stand-in for the vendor JCE's PKCS#11 device interface, written from its callers: the class named
 * by a device's <provider> (type 5) implements it. keyType is the key usage ("1" exchange, "2" sign)
 * and container the key container's name.
 */
package org.bjca.jce.interfaces;

import org.bjca.jce.exception.P11ConnectException;

public interface P11Interface {

    /** Sets the root folder that holds the device's profile. */
    void setProfilePath(String path);

    /** The DER certificate of a container's key of the given usage (1 exchange, 2 sign). */
    byte[] exportUserCertificate(String container, int keyUsage) throws P11ConnectException;

    /** Signs data with a container's private key; algorithm is a JCA signature name (SHA1withRSA, NONEwithRSA...). */
    byte[] signData(String keyType, String container, String algorithm, byte[] data) throws P11ConnectException;

    /** Decrypts data with a container's private key; transformation is a JCA RSA cipher name. */
    byte[] decryptData(String keyType, String container, String transformation, byte[] data) throws P11ConnectException;
}
