/*
 * Checked exception for a certificate judged invalid, built with or without a message.
 */
package cn.org.bjca.exception;

/**
 * 证书不合法异常
 */
public class CertInvalidException extends Exception{
    public CertInvalidException() {
        super();
    }

    public CertInvalidException(String msg){
        super(msg);
    }
}
