/*
 * Adds no fields, so only BaseResponse's code and msg carry the answer.
 */
package com.valrovan.sdk.dto;

@Deprecated
public class CheckDiffUpdateResponse extends BaseResponse {
}
