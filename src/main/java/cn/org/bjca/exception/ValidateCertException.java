/*
 * Checked exception for failures while validating a certificate, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 验证证书异常
 */
public class ValidateCertException extends Exception{
    public ValidateCertException() {
        super();
    }

    public ValidateCertException(String msg){
        super(msg);
    }
}
