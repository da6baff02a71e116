/* Stand-in for the vendor JCE's exception of this name, written from its callers. */
package org.bjca.jce.exception;

public class EncryptDataException extends Exception {
    public EncryptDataException(String msg) {
        super(msg);
    }
}
