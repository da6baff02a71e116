/*
 * Checked exception for a parameter value that is not supported, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 参数不支持异常
 */
public class ParameterNotSupportException extends Exception {

    public ParameterNotSupportException(){
        super();
    }

    public ParameterNotSupportException(String msg){
        super(msg);
    }
}
