/*
 * Checked exception for data decryption failures, with or without a detail message.
 */
package cn.org.bjca.exception;

/**
 * 解密异常
 */
public class DecryptDataException extends Exception{
    public DecryptDataException() {
        super();
    }

    public DecryptDataException(String msg){
        super(msg);
    }
}
