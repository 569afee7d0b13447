/*
 * Stand-in for the LINE SDK's LineApiClientBuilder (LINE sign-in, not rebuilt): the stand-in login
 * screen keeps no session, so its client's logout has nothing to revoke.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
            }
        };
    }
}
