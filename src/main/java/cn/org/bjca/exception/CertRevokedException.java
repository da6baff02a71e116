/*
 * Checked exception reporting a revoked certificate, optionally carrying a message with detail.
 */
package cn.org.bjca.exception;

/**
 * 证书作废异常
 */
public class CertRevokedException extends Exception {
    public CertRevokedException() {
        super();
    }

    public CertRevokedException(String msg){
        super(msg);
    }
}
