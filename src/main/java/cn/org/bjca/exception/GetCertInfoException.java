/*
 * Checked exception for failures reading certificate attributes, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 获取证书属性异常
 */
public class GetCertInfoException extends Exception {
    public GetCertInfoException() {
        super();
    }

    public GetCertInfoException(String msg){
        super(msg);
    }
}
