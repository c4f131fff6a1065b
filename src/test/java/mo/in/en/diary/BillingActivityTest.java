/*
 * Tests that opening settings checks in-app purchases. With the billing service bound by
 * DiaryTestBase, AD_VIEW stays true and no toast appears. Binding OwnedNoAds instead switches
 * AD_VIEW off and shows "Ads removed". adView reads the preference with true as its default, so an
 * unset key counts as ads shown.
 */
package mo.in.en.diary;

import static mo.in.en.diary.SettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingActivityTest extends DiaryTestBase {

    boolean adView() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AD_VIEW", true);
    }

    @Test
    public void nothingOwnedKeepsAds() {
        openSettings();
        assertTrue(adView());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A billing service, written here, that reports the no-ads item owned. */
    static class OwnedNoAds extends IInAppBillingService.Stub {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return new Bundle();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // The reply carries response code 0 and three parallel lists of one element each: the
            // product id, its purchase JSON and an empty signature.
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("3q_dairy_no_show_ads")));
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                    new ArrayList<>(Arrays.asList("{\"productId\":\"3q_dairy_no_show_ads\"}")));
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("")));
            return owned;
        }
    }

    @Test
    public void ownedNoAdsItemTurnsAdsOff() {
        // This registers OwnedNoAds for the same bind intent that DiaryTestBase registered in
        // @Before. It is done before openSettings, so the settings screen binds to this service
        // instead.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "OwnedNoAds"), new OwnedNoAds());
        openSettings();
        assertFalse(adView());
        assertEquals("Ads removed", ShadowToast.getTextOfLatestToast());
    }
}
