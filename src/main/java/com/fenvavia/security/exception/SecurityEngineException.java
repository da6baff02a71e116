package com.fenvavia.security.exception;

/**
 * 安全引擎异常，带错误码
 */
public class SecurityEngineException extends Exception {

    public SecurityEngineException(long errorCode) {
        super("Security engine error, error code == " + errorCode);
    }

    /**
     * @return 异常详细信息
     */
    public String getExcptionDetail() {
        return getMessage();
    }
}
