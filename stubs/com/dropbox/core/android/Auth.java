// Stand-in for the Dropbox SDK's Android sign-in (com.dropbox.core.android.Auth): asking to sign in
// grants a token at once, with no web page; getOAuth2Token then returns it.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {

    private static String token;
    private static String uid;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "local-token-" + appKey;
        uid = "local";
    }

    public static String getOAuth2Token() {
        return token;
    }

    public static String getUid() {
        return uid;
    }
}
