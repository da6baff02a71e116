/*
 * Checked exception for failures verifying an RSA signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * rsa验签异常
 */
public class RsaVerifySignException extends Exception {

    public RsaVerifySignException() {
        super();
    }

    public RsaVerifySignException(String msg){
        super(msg);
    }
}
