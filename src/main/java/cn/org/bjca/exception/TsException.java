/*
 * Checked exception for TS failures, built with or without a message.
 */
package cn.org.bjca.exception;

/**
 * TS异常
 */
public class TsException extends Exception {
    public TsException() {
        super();
    }

    public TsException(String msg){
        super(msg);
    }
}
