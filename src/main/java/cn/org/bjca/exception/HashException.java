/*
 * Checked exception for hash computation failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 哈希异常
 */
public class HashException extends Exception {
    public HashException() {
        super();
    }

    public HashException(String msg){
        super(msg);
    }
}
