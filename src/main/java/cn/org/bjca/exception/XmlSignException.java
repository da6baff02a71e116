/*
 * Checked exception for failures creating an XML signature, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * xml签名异常
 */
public class XmlSignException extends Exception{
    public XmlSignException() {
        super();
    }

    public XmlSignException(String msg){
        super(msg);
    }
}
