/* Stand-in for the vendor JCE's exception of this name, written from its callers. */
package org.bjca.jce.exception;

public class EncryptAlgException extends Exception {
    public EncryptAlgException(String msg) {
        super(msg);
    }
}
