package com.valrovan.sdk.dto;

/**
 * The server's answer: code 0 is success, any other code a refusal explained by msg. Subclasses add
 * the data of their request.
 */
public class BaseResponse {

    public int code;

    public String msg;
}
