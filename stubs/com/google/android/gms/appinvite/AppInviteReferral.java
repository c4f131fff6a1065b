// Stand-in for Play services App Invite's AppInviteReferral: no invitation carries a deep link here.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        return null;
    }
}
