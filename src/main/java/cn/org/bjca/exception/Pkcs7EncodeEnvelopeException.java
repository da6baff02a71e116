/*
 * Checked exception for failures building a PKCS#7 envelope, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * pkcs7数字信封编码异常
 */
public class Pkcs7EncodeEnvelopeException extends Exception {
    public Pkcs7EncodeEnvelopeException() {
        super();
    }

    public Pkcs7EncodeEnvelopeException(String msg){
        super(msg);
    }
}
