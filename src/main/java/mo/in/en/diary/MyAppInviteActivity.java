/*
 * Shows the invitation screen. On creation it asks Google Play services App Invite for an
 * invitation, through a GoogleApiClient managed automatically with this activity's lifecycle. When
 * result.getStatus().isSuccess() is true, it writes AD_VIEW=false to the default SharedPreferences, the flag
 * MainActivity reads before loading interstitial ads, and confirms with a toast; otherwise it logs
 * and shows a failure message. appIn moves on to TopActivity.
 */
package mo.in.en.diary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

public class MyAppInviteActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Finishes after starting TopActivity, so back does not return to this screen.
     */
    public void appIn(View view) {
        Intent intent = new Intent(this,TopActivity.class);
        this.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_invite);

        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // reports connection failures to this activity's onConnectionFailed.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations.
        boolean autoLaunchDeepLink = false;
        // The false flag passed here keeps any deep link from being launched automatically.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(@NonNull AppInviteInvitationResult result) {
                        if (result.getStatus().isSuccess()) {
                            Intent intent = result.getInvitationIntent();
                            AppInviteReferral.getDeepLink(intent);

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyAppInviteActivity.this);
                            SharedPreferences.Editor editor = preferences.edit();
                            // commit writes the flag synchronously, so it is stored before the
                            // toast appears and before MainActivity next reads it.
                            editor.putBoolean("AD_VIEW",false);
                            editor.commit();
                            Toast.makeText(MyAppInviteActivity.this,getString(R.string.setted_ads),Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("mou", "getInvitation: no deep link found.");
                            Toast.makeText(MyAppInviteActivity.this,getString(R.string.invited_failure),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
