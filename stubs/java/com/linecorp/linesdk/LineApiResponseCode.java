/*
 * Stand-in for the LINE SDK's LineApiResponseCode (LINE sign-in, not rebuilt).
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL
}
