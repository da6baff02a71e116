/*
 * Checked exception for signed-data verification failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 验签异常
 */
public class VerifySignDataException extends Exception{
    public VerifySignDataException() {
        super();
    }

    public VerifySignDataException(String msg){
        super(msg);
    }
}
