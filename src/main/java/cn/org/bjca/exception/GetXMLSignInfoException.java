/*
 * Checked exception for failures reading XML signature content, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 获取xml签名内容异常
 */
public class GetXMLSignInfoException extends Exception {
    public GetXMLSignInfoException() {
        super();
    }

    public GetXMLSignInfoException(String msg){
        super(msg);
    }
}
