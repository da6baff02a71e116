/*
 * Checked exception for XML encoding failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * xml编码异常
 */
public class XmlEncodeException extends Exception {
    public XmlEncodeException() {
        super();
    }

    public XmlEncodeException(String msg){
        super(msg);
    }
}
