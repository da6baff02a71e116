/* Stand-in for the vendor JCE's exception of this name, written from its callers. */
package org.bjca.jce.exception;

public class EncryptKeyException extends Exception {
    public EncryptKeyException(String msg) {
        super(msg);
    }
}
