/*
 * Checked exception for failures recovering a secret key, with an optional message.
 */
package cn.org.bjca.exception;

/**
 * 密钥恢复异常
 */
public class SecretRecoveryException extends Exception {
    public SecretRecoveryException() {
        super();
    }

    public SecretRecoveryException(String msg){
        super(msg);
    }
}
