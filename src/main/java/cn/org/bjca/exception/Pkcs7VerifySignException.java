/*
 * Checked exception for failures verifying a PKCS#7 signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7验签异常
 */
public class Pkcs7VerifySignException extends Exception {
    public Pkcs7VerifySignException() {
        super();
    }

    public Pkcs7VerifySignException(String msg){
        super(msg);
    }
}
