/*
 * Checked exception for failures creating a PKCS#7 signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7签名异常
 */
public class Pkcs7SignException extends Exception {
    public Pkcs7SignException() {
        super();
    }

    public Pkcs7SignException(String msg){
        super(msg);
    }
}
