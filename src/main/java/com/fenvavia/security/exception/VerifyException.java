package com.fenvavia.security.exception;

/**
 * 验证异常
 */
public class VerifyException extends Exception {

    public VerifyException(String msg) {
        super(msg);
    }
}
