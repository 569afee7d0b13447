/*
 * Stand-in for the LINE SDK's LineApiClient (LINE sign-in, not rebuilt).
 */
package com.linecorp.linesdk.api;

public interface LineApiClient {

    /** Signs this device out of the channel; the stand-in keeps no session, so there is nothing to revoke. */
    void logout();
}
