/*
 * Shows one web page in a WebView, taking the address either from a VIEW intent's data or from the
 * "url" and "title" extras of an in-app launch. A spinner dialog covers the page from each load
 * start until the page finishes or first draws. mailto: and tel: links go to other apps, while
 * every other link loads in the same view. The user must confirm a location request, and the last
 * granted origin is remembered. Page confirm() calls become native dialogs, and back steps through
 * the page history before closing the screen.
 */
package mo.in.en.diary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AFWebView extends BaseActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Only the most recently granted origin is kept, in memory for the life of this screen; any
     * other origin is asked again.
     */
    private String locationGrantedOrigin = null;
    private String pageTitle = "";
    private String url = "";
    /**
     * True when the screen is opened from outside the app; in that case file access is turned off
     * and the toolbar title comes from the loaded page.
     */
    private Boolean fromViewIntent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af_webview);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            url = getIntent().getDataString();
            pageTitle = "";
            fromViewIntent = true;
        } else {
            // Without a VIEW action, the extras must be present and must carry a "url" entry.
            Bundle bundle = getIntent().getExtras();
            url = (String) bundle.get("url");
            pageTitle = (String) bundle.get("title");
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(pageTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(!fromViewIntent);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // The modal dialog takes the back key while it is shown, so this override does what back
        // would do on the page: stop the load, step back or close, then dismiss itself.
        progressDialog = new ProgressDialog(AFWebView.this) {
            @Override
            public void onBackPressed() {
                webView.stopLoading();
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                this.cancel();
            }
        };

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Pages opened from an in-app launch keep the title from the extras; only external
                // opens show the page's own title.
                if (fromViewIntent) {
                    pageTitle = webView.getTitle();
                    getSupportActionBar().setTitle(pageTitle);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again for every navigation, including links followed inside the page.
                progressDialog.show();
            }

            // Returning true stops the WebView from handling the link itself, so other URLs must
            // be loaded here explicitly. tel:5551234 opens the dialer with that number, and
            // mailto: opens a compose screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });

        webView.setPictureListener(new WebView.PictureListener() {

            // Dismisses the spinner as soon as content is drawn, which can happen before
            // onPageFinished.
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // A repeat request from the remembered origin is granted without asking. The final
                // false passed to invoke means the WebView does not retain the decision itself,
                // which is why this screen tracks it.
                if (!origin.equals(locationGrantedOrigin)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AFWebView.this);
                    builder.setTitle("Confirm");
                    builder.setMessage("Are you sure to get your location?")
                            .setCancelable(true)
                            .setPositiveButton("YES",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            callback.invoke(origin, true, false);
                                            // Remembered only after a yes, so a refusal leads to a
                                            // new prompt next time.
                                            locationGrantedOrigin = origin;
                                        }
                                    })
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            callback.invoke(origin, false, false);
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    callback.invoke(origin, true, false);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView that this dialog will answer. Because the
                // dialog is not cancelable, the page's confirm() always ends through OK or cancel.
                new AlertDialog.Builder(AFWebView.this)
                        .setCancelable(false)
                        .setTitle("Confirm")
                        .setMessage(message)

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }

                        })
                        .create().show();
                return true;
            }
        });
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back walks the page history first and closes the screen only at the first page;
        // returning true keeps the default handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed to onBackPressed rather than to the history walk in
            // onKeyDown.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
