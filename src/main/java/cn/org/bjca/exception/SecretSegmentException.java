/*
 * Checked exception for failures splitting a secret key, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 密钥分割异常
 */
public class SecretSegmentException extends Exception {
    public SecretSegmentException() {
        super();
    }

    public SecretSegmentException(String msg){
        super(msg);
    }
}
