/*
 * Opens a URL passed as the intent's data, either outside the app or in an embedded browser
 * screen. onCreate strips a dt-webview prefix and tries a Chrome Custom Tab, sends PDF links to an
 * external viewer, and otherwise calls loadInWebView. loadInWebView builds a WebView with a
 * progress bar and a toolbar. Inside that WebView, shouldOverrideUrlLoading routes each link:
 * intent links and app links go to other activities, and everything else loads in place. The
 * webView field stays null until loadInWebView runs, so back handling and the reload and copy menu
 * items check it first.
 */
package com.lantadex.dropticket.checkin;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.net.URISyntaxException;

public class WebViewActivity extends DTActivity {

    private WebView webView;
    /**
     * Both fields are set from intent extras only when the intent carries data; a null title makes
     * the toolbar show the URL instead.
     */
    private boolean showTitle = true;
    private String title = null;

    void loadInWebView(String url){
        setContentView(LayoutRes.activity_web_view);

        final ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.web_progress);
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // The WebView is created in code rather than inflated, and it is added to fill the
        // container from the layout.
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout body = (LinearLayout) findViewById(ViewIds.web_root_container);
        body.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            // Always returns true, so the WebView never follows a link by itself; each URL either
            // leaves the app or is loaded again explicitly with view.loadUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();

                Resources resources = getResources();

                // A link counts as an app link when an http or https URL has exactly the host from
                // scheme_applinks, or when the whole URL starts with any of the four prefix
                // strings below.
                boolean isDT = false;
                if (scheme!=null && (scheme.equals("http") || scheme.equals("https")) && host!=null){
                    isDT = host.equals(resources.getString(StringResources.scheme_applinks));
                }
                if(url.startsWith(resources.getString(StringResources.scheme_dropticket))
                   || url.startsWith(resources.getString(StringResources.scheme_dpt))
                   || url.startsWith(resources.getString(StringResources.scheme_applinks))
                   || url.startsWith(resources.getString(StringResources.scheme_dropticket_applinks)))
                {
                    isDT = true;
                }

                if(scheme != null && scheme.equals("intent")) {
                    try {
                        // Clearing the component and selector and adding the browsable category
                        // stops the page from naming a specific component, so only activities that
                        // accept browsable intents can receive it; a parse error or a missing
                        // handler shows a short toast.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException exp) {
                        Toast.makeText(WebViewActivity.this, resources.getString(StringResources.webview_url_activity_not_found_exp), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                else {
                    if(isDT){
                        // App links go out as a plain VIEW intent so the app's own link handling
                        // receives them; a missing handler shows the same toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exp) {
                            Toast.makeText(WebViewActivity.this, resources.getString(StringResources.webview_url_activity_not_found_exp), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress below 100 reveals the bar if it is hidden, and 100 hides it; for
                // example, 40 shows the bar at 40 and the next 100 hides it again.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl("" + url + "");


        Toolbar toolbar = findViewById(ViewIds.web_toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(showTitle);
            // The toolbar title is the title extra when one is given, otherwise the URL itself.
            supportActionBar.setTitle(title!=null?title:url);
        }
    }

    /**
     * URLs that do not match the WEB_URL pattern are dropped: nothing is launched and no content
     * view is set.
     */
    void openWebUrl(String url) {
        if (Patterns.WEB_URL.matcher(url).matches())
        {
            // The connection only serves to test whether the Chrome tab service can be bound, so
            // it unbinds as soon as it connects.
            CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            // Binding succeeds only when the Chrome package offers the Custom Tabs service; the
            // URL then opens in a tab and this activity finishes, and otherwise the page falls
            // back to the embedded WebView.
            if (CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection))
            {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(ColorRes.custom_web_color));
                builder.setShowTitle(true);
                builder.addDefaultShareMenuItem();

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, Uri.parse(url));
                finish();
            }
            else
            {
                //fallback to webview
                loadInWebView(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity closes only when there is no WebView
        // or no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays empty when the intent has no data, and an empty URL goes straight to
        // loadInWebView.
        String fallbackUrl = "";
        Uri uri = getIntent().getData();
        if(uri!=null){
            fallbackUrl = uri.toString();
            showTitle = getIntent().getBooleanExtra("showTitle", true);
            title = getIntent().getStringExtra("title");
        }

        if(fallbackUrl.contains("dt-webview"))
        {
            String url = fallbackUrl.replace("dt-webview://", "");
            openWebUrl(url);
            return;
        }

        // Only lowercase or all-uppercase .pdf endings qualify; the viewer is launched with no
        // history so it leaves no entry behind, and if no app handles PDFs the link falls through
        // to the WebView.
        if (fallbackUrl.endsWith(".pdf") || fallbackUrl.endsWith(".PDF")) {
            //APRI PDF VIEW
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri pdfUri = Uri.parse(fallbackUrl);
            i.setDataAndType(pdfUri, "application/pdf");
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                startActivity(i);
                finish();
                return;
            } catch (ActivityNotFoundException exp) {
                //fallback to webview
            }
        }

        loadInWebView(fallbackUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item 100 reloads the page and item 101 copies its URL; order 1 places the copy entry
        // after items with the default order 0.
        menu.add(Menu.NONE,100,Menu.NONE,"Ricarica").setIcon(DrawableRes.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE,101,1,getString(StringResources.webview_menu)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity, while reload and copy act only once a WebView
        // exists.
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        else if(item.getItemId()==100 && webView != null)
        {
            webView.reload();
        }
        else if(item.getItemId()==101 && webView != null)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the URL the WebView shows now, which after in-page navigation can differ from
            // the one first loaded.
            ClipData clip = ClipData.newPlainText("label", webView.getUrl());
            clipboard.setPrimaryClip(clip);
        }
        // Reload and copy still fall through here and return the parent's result.
        return super.onOptionsItemSelected(item);
    }
}
