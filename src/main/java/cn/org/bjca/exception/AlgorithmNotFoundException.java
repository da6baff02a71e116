/*
 * Checked exception for a requested algorithm that cannot be found, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 算法找不到异常
 */
public class AlgorithmNotFoundException extends Exception{
    public AlgorithmNotFoundException() {
        super();
    }

    public AlgorithmNotFoundException(String msg){
        super(msg);
    }
}
