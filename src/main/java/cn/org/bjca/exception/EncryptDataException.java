/*
 * Checked exception for data encryption failures, with or without a detail message.
 */
package cn.org.bjca.exception;

/**
 * 加密异常
 */
public class EncryptDataException extends Exception {
    public EncryptDataException() {
        super();
    }

    public EncryptDataException(String msg){
        super(msg);
    }
}
