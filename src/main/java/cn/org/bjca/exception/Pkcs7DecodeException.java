/*
 * Checked exception for failures decoding PKCS#7 signed data, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7解签异常
 */
public class Pkcs7DecodeException extends Exception {
    public Pkcs7DecodeException() {
        super();
    }

    public Pkcs7DecodeException(String msg){
        super(msg);
    }
}
