/*
 * Checked exception that carries an int error code beside the message. Callbacks receive it in
 * onError, and screens forward both the code and the message to the game.
 */
package com.valrovan.official.exception;

/**
 * 带错误码的SDK异常，错误码为服务端返回的code或本地错误码
 */
public class ValroVanException extends Exception {
    private final int errorCode;

    public ValroVanException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
