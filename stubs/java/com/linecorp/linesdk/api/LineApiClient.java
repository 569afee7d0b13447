/*
 * Stand-in for the LINE SDK's LineApiClient (LINE sign-in, not rebuilt).
 */
package com.linecorp.linesdk.api;

public interface LineApiClient {

    /** Revokes the access token this device holds for the channel. */
    void logout();
}
