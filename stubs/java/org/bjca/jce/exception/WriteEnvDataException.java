/* Stand-in for the vendor JCE's exception of this name, written from its callers. */
package org.bjca.jce.exception;

public class WriteEnvDataException extends Exception {
    public WriteEnvDataException(String msg) {
        super(msg);
    }
}
