/*
 * Checked exception for failures generating random numbers, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 随机数异常
 */
public class RandomNumberException extends Exception {
    public RandomNumberException() {
        super();
    }

    public RandomNumberException(String msg){
        super(msg);
    }
}
