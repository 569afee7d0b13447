/*
 * Adds nothing to BaseResponse, so only its code and message are read.
 */
package com.valrovan.sdk.dto;

public class VerifyQrCodeResponse extends BaseResponse {
}
