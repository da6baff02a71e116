/*
 * Checked exception raised when a named application is not found; it may carry a message.
 */
package cn.org.bjca.exception;

/**
 * 应用找不到异常
 */
public class AppNotfoundException extends Exception {
    public AppNotfoundException() {
        super();
    }

    public AppNotfoundException(String msg){
        super(msg);
    }
}
