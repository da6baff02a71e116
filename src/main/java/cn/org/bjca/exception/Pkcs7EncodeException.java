/*
 * Checked exception for failures in PKCS#7 encoding, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7编码异常
 */
public class Pkcs7EncodeException extends Exception {
    public Pkcs7EncodeException() {
        super();
    }

    public Pkcs7EncodeException(String msg){
        super(msg);
    }
}
