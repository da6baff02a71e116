/*
 * Checked exception for failures creating an RSA signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * rsa签名异常
 */
public class RsaSignException extends Exception {
    public RsaSignException() {
        super();
    }

    public RsaSignException(String msg){
        super(msg);
    }
}
