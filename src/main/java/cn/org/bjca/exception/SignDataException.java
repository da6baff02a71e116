/*
 * Checked exception for data signing failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 签名异常
 */
public class SignDataException extends Exception{
    public SignDataException() {
        super();
    }

    public SignDataException(String msg){
        super(msg);
    }
}
