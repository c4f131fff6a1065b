package mo.in.en.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The page and title given by the caller, mail and phone links as intents, back through history. */
public class WebViewActivityTest extends DiaryTestBase {

    @Test
    public void loadsPageSendsMailAndPhoneLinksAndGoesBack() {
        Intent start = new Intent(app, AFWebView.class)
                .putExtra("url", "http://diaryapp.example/useage/").putExtra("title", "Help");
        AFWebView page = Robolectric.buildActivity(AFWebView.class, start).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);

        assertEquals("http://diaryapp.example/useage/", web.getLastLoadedUrl());
        assertEquals("Help", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());

        WebViewClient client = web.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:support@diaryapp.example"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@diaryapp.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123456"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456", dial.getDataString());
        client.shouldOverrideUrlLoading(webView, "http://diaryapp.example/faq/");
        assertEquals("http://diaryapp.example/faq/", web.getLastLoadedUrl());

        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void locationAllowedForOneSiteIsAskedAgainForAnother() {
        Intent start = new Intent(app, AFWebView.class).putExtra("url", "http://diaryapp.example/").putExtra("title", "Help");
        AFWebView page = Robolectric.buildActivity(AFWebView.class, start).setup().get();
        WebChromeClient chrome = shadowOf((WebView) page.findViewById(R.id.webView)).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("http://a.example/", (origin, allow, retain) -> answers.add(origin + allow));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        chrome.onGeolocationPermissionsShowPrompt("http://b.example/", (origin, allow, retain) -> answers.add(origin + allow));
        assertEquals(Arrays.asList("http://a.example/true"), answers);
    }
}
