/*
 * Checked exception for initialization failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 初始化异常
 */
public class InitException extends Exception {
    public InitException() {
        super();
    }

    public InitException(String msg){
        super(msg);
    }
}
