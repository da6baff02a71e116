/*
 * Checked exception for file reading failures, carrying an optional detail message.
 */
package cn.org.bjca.exception;

/**
 * 读取文件异常
 */
public class ReadFileException extends Exception {
    public ReadFileException() {
        super();
    }

    public ReadFileException(String msg){
        super(msg);
    }
}
