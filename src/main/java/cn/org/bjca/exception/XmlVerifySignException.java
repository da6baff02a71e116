/*
 * Checked exception for failures verifying an XML signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * xml验签异常
 */
public class XmlVerifySignException extends Exception {
    public XmlVerifySignException() {
        super();
    }

    public XmlVerifySignException(String msg){
        super(msg);
    }
}
