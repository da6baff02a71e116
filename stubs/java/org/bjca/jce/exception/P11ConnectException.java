/* Stand-in for the vendor JCE's exception of this name, written from its callers. */
package org.bjca.jce.exception;

public class P11ConnectException extends Exception {
    public P11ConnectException(String msg) {
        super(msg);
    }
}
