/*
 * Stand-in for the LINE SDK's LineApiClientBuilder (LINE sign-in, not rebuilt): its client's
 * logout drops the access token the stand-in login screen handed out.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final Context context;

    public LineApiClientBuilder(Context context, String channelId) {
        this.context = context.getApplicationContext();
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
                context.getSharedPreferences("line_standin", Context.MODE_PRIVATE).edit().remove("access_token").apply();
            }
        };
    }
}
