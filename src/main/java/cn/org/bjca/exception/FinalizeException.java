/*
 * Checked exception signalling a failure while releasing resources, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 释放异常
 */
public class FinalizeException extends Exception {
    public FinalizeException() {
        super();
    }

    public FinalizeException(String msg){
        super(msg);
    }
}
