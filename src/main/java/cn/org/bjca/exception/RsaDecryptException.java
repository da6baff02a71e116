/*
 * Checked exception for failures in RSA decryption, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * rsa解密异常
 */
public class RsaDecryptException extends Exception {
    public RsaDecryptException() {
        super();
    }

    public RsaDecryptException(String msg){
        super(msg);
    }
}
