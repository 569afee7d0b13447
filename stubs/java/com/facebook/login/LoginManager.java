/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): no one is ever
 * signed in, so logging out has nothing to do.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
