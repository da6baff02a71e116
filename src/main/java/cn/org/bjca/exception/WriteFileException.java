/*
 * Checked exception for file writing failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 写文件异常
 */
public class WriteFileException extends Exception{
    public WriteFileException() {
        super();
    }

    public WriteFileException(String msg){
        super(msg);
    }
}
