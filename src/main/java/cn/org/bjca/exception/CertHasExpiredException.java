/*
 * Checked exception reporting an expired certificate, with an optional message describing it.
 */
package cn.org.bjca.exception;

/**
 * 证书过期异常
 */
public class CertHasExpiredException extends Exception {

    public CertHasExpiredException() {
        super();
    }

    public CertHasExpiredException(String msg){
        super(msg);
    }
}
