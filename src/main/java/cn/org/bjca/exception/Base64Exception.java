/*
 * Checked exception for Base64 encoding or decoding failures, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * base64异常
 */
public class Base64Exception extends Exception {
    public Base64Exception() {
        super();
    }

    public Base64Exception(String msg){
        super(msg);
    }
}
