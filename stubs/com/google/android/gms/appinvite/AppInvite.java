// Stand-in for Play services App Invite: the API handle and the invitation API, which always
// answers that there is no invitation.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api API = new Api();

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                      boolean autoLaunchDeepLink) {
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Status getStatus() {
                    // No invitation: a failed request (CommonStatusCodes.ERROR).
                    return new Status(13);
                }

                @Override
                public Intent getInvitationIntent() {
                    return null;
                }
            });
        }
    };

    private AppInvite() {
    }
}
