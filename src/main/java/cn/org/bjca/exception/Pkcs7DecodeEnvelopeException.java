/*
 * Checked exception for failures opening a PKCS#7 envelope (decryption), with an optional message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7解密异常
 */
public class Pkcs7DecodeEnvelopeException extends Exception {
    public Pkcs7DecodeEnvelopeException() {
        super();
    }

    public Pkcs7DecodeEnvelopeException(String msg){
        super(msg);
    }
}
