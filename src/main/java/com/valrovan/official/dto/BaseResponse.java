/*
 * Outer fields of every server reply. code starts at -1, so a reply without a code field is not
 * read as 0, the success code.
 */
package com.valrovan.official.dto;

/**
 * 服务端返回的外层结构，code为0表示成功
 */
public class BaseResponse {
    public int code = -1;
    public String msg;
}
