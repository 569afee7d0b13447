/*
 * Declares no fields of its own, so only code and msg are read.
 */
package com.valrovan.sdk.dto;

@Deprecated
public class CheckUpdateResponse extends BaseResponse {
}
