// Stand-in for the Facebook SDK's AccessToken: the stand-in user's token.
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
