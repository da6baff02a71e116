/*
 * Checked exception for failures in RSA encryption, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * rsa加密异常
 */
public class RsaEncryptException extends Exception {
    public RsaEncryptException() {
        super();
    }

    public RsaEncryptException(String msg){
        super(msg);
    }
}
