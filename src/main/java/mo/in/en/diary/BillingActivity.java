/*
 * Adds the in-app purchase that turns ads off, talking to the Play Store billing service through
 * its bound AIDL interface. bindBillingService must be called first. When onServiceConnected
 * fires, billingService is set and the items the user already owns are checked. purchaseNoAds
 * starts the buy flow, and onActivityResult handles its outcome. Both paths record ownership by
 * writing AD_VIEW as false, which BaseActivity.showAd reads to skip the banner.
 */
package mo.in.en.diary;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingActivity extends BaseActivity {

    /**
     * Binding is asynchronous, so billingService stays null until billingConnection receives the
     * connection.
     */
    public void bindBillingService() {
        Intent serviceIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage ("com.android.vending");
        bindService (serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Needs a connected billingService. It asks for a buy intent for the no-ads product using
     * billing API version 3 and starts it under request code 666. Any exception, a missing service
     * included, is caught and only printed.
     */
    public void purchaseNoAds() {
        try {
            Bundle request = billingService.getBuyIntent (3, getPackageName (), "3q_dairy_no_show_ads","inapp", "");
            PendingIntent pendingIntent = request.getParcelable("BUY_INTENT");

            startIntentSenderForResult(pendingIntent.getIntentSender(), 666, new Intent(), Integer.valueOf(0),
                    Integer.valueOf(0), Integer.valueOf(0));

        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }

    @Override
    protected void onActivityResult (int intRequestCode, int intResultCode, Intent result) {
        switch (intRequestCode) {
            case 666:
                int intResponseCode = result.getIntExtra ("RESPONSE_CODE", 0);
                String strJsonObject = result.getStringExtra("INAPP_PURCHASE_DATA");

                // Only a successful result is parsed, and the productId in the purchase JSON must
                // match the no-ads product before AD_VIEW is cleared.
                if (intResultCode == RESULT_OK) {
                    try {
                        JSONObject obj = new JSONObject(strJsonObject);
                        String strSKU = obj.getString("productId"); // product ID here
                        if (strSKU.equals("3q_dairy_no_show_ads")) {

                            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                            myEditor.putBoolean("AD_VIEW", false);
                            myEditor.commit();

                            Toast.makeText(BillingActivity.this, getString(R.string.setted_ads), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Keeps billingService in step with the binding: it is set on connect and cleared on
     * disconnect.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface (service);

            try {
                // Lists the in-app items the user owns; a null continuation token asks for the
                // first page of results.
                Bundle request = billingService.getPurchases (3, getPackageName(), "inapp", (String) null);
                int intResponseCode = request.getInt ("RESPONSE_CODE");

                int i = 0;

                // Response code 0 means the query succeeded. The returned lists run in parallel,
                // so index i refers to the same purchase in each of them.
                if (intResponseCode == 0) {
                    ArrayList<String> ownedSkus =
                            request.getStringArrayList ("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            request.getStringArrayList ("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            request.getStringArrayList ("INAPP_DATA_SIGNATURE_LIST");
                    String strContinuationToken =
                            request.getString ("INAPP_CONTINUATION_TOKEN");

                    for (i = 0; i < purchaseDataList.size (); i++) {
                        String strPurchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);

                        // AD_VIEW is written as false and the toast is shown on every connection
                        // where the no-ads product is among the owned items.
                        if (ownedSkus.get(i).equals("3q_dairy_no_show_ads")) {

                            SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(BillingActivity.this);
                            SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                            myEditor.putBoolean("AD_VIEW", false);
                            myEditor.commit();

                            Toast.makeText(BillingActivity.this, getString(R.string.setted_ads), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    com.android.vending.billing.IInAppBillingService billingService;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy () {
        super.onDestroy ();

        // Unbinds only while connected; once onServiceDisconnected has cleared billingService, the
        // unbind is skipped.
        if (billingService != null)
            unbindService (billingConnection);
    }


}
