/*
 * Checked exception for failures in certificate encoding, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 证书编码异常
 */
public class CertEncodeException extends Exception {
    public CertEncodeException() {
        super();
    }

    public CertEncodeException(String msg){
        super(msg);
    }
}
