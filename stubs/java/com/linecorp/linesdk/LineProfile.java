/*
 * Stand-in for the LINE SDK's LineProfile (LINE sign-in, not rebuilt).
 */
package com.linecorp.linesdk;

public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
