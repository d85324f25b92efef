/*
 * Shows a payment page in a WebView that is built at runtime and added to a layout container. The
 * URL comes from the intent's data URI, and the "createWallet" extra decides whether a bottom
 * panel with a save-payment-method switch is shown. That switch writes the preference that
 * PaymentLauncher.commitPayment reads. Links using either of the app's own schemes go to other
 * activities, and other links load in the same WebView while a progress bar tracks loading. Back
 * moves through the WebView history first, and an overflow item copies the current URL.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.shared.DTApplication;

import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;

import app.core.UiUtils;

public class PaymentWebViewActivity extends DTActivity {

    private View bottomView;
    /**
     * Read from the "title" extra only when the intent has a data URI; otherwise the title stays
     * shown.
     */
    private boolean showTitle = true;

    private boolean createWallet;
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView, and only with no history left
        // does the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void onInfoClicked(View view) {
        UiUtils.showConfirmDialog(this, StringResources.Preferred_Payment_Method_Details_Info_Title, StringResources.Preferred_Payment_Method_Details_Info_Message, StringResources.Utils_Ok, -1, null, null);
    }

    /**
     * Turning the switch off first shows an alert; on or off, the choice is written to the
     * preference that commitPayment reads.
     */
    private void onSaveMethodChanged(CompoundButton button, boolean isChecked) {
        if (!isChecked) {
            UiUtils.showConfirmDialog(this, StringResources.Preferred_Payment_Method_Alert_Title, StringResources.Preferred_Payment_Method_Alert, StringResources.Utils_Ok, -1, null, null);
        }

        /* Store mode regardless  */
        UiUtils.putBooleanPreference("preferred_payment_method_save", isChecked);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_payment_web_view);

        // Captured for the switch listener lambda further down.
        PaymentWebViewActivity activity = this;

        final ProgressBar progressBar = findViewById(ViewIds.payment_web_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        bottomView = findViewById(ViewIds.payment_web_bottom);

        View info = findViewById(ViewIds.payment_web_info);
        info.setOnClickListener(this::onInfoClicked);

        /* Prepare content */
        String url = "";
        RelativeLayout relativeLayout = findViewById(ViewIds.payment_web_view);
        webView = new WebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible (WebView view, String url){
                super.onPageCommitVisible(view, url);
                // Hides the spinner as soon as the new page's content is about to be drawn, before
                // loading has fully finished.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view,url);
                 // Re-evaluated after each page, so the panel is hidden on about:blank even when
                 // createWallet is set.
                 bottomView.setVisibility(createWallet && !url.equals("about:blank") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with either app scheme open through an ACTION_VIEW intent instead of
                // loading here; if no app handles them, a toast is shown.
                if (url.startsWith(getString(StringResources.scheme_dropticket)) || url.startsWith(getString(StringResources.scheme_dpt))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DTApplication.getAppContext(), getString(StringResources.webview_url_activity_not_found_exp), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    view.loadUrl(url);
                }

                // Returning true tells WebView the URL was dealt with here, so ordinary links load
                // only through the explicit loadUrl above.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress below 100 brings back a bar that an earlier callback hid, and 100 hides
                // it, so the bar follows the latest load.
                if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                if(progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });


        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        Uri uri = getIntent().getData();
        if (uri != null) {
            url = uri.toString();
            showTitle = getIntent().getBooleanExtra("title", true);
        }

        createWallet = getIntent().getBooleanExtra("createWallet", false);

        // Initial visibility comes from the extra; onPageFinished adjusts it once a page has
        // loaded.
        bottomView.setVisibility(createWallet ? View.VISIBLE : View.GONE);

        if (!createWallet) {
            // Without wallet creation the save preference is forced to false, so commitPayment
            // passes no context.
            UiUtils.putBooleanPreference("preferred_payment_method_save", Boolean.FALSE);
        }else {
            /* Handles save payment method preference */
            SwitchCompat switchButton = findViewById(ViewIds.payment_web_switch);
            Boolean savePref = (Boolean) UiUtils.getAppPreference("preferred_payment_method_save");
            // On first use the preference is absent, so it is stored as true and the switch shows
            // as checked.
            if (savePref == null) {
                /* default to true */
                UiUtils.putBooleanPreference("preferred_payment_method_save", Boolean.TRUE);
            }

            // setChecked runs before the listener is attached, so restoring the saved state
            // neither shows the alert nor writes the preference.
            switchButton.setChecked(savePref != null ? savePref : true);
            switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> activity.onSaveMethodChanged(compoundButton, isChecked));
        }
        webView.loadUrl(url);




        Toolbar toolbar = findViewById(ViewIds.payment_web_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(showTitle);
            // The full URL becomes the title, shown only if showTitle allows it.
            if (uri != null) {
                actionBar.setTitle(uri.toString());
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 100 is matched in onOptionsItemSelected; SHOW_AS_ACTION_NEVER keeps it in the
        // overflow menu.
        MenuItem item = menu.add(Menu.NONE, 100, Menu.NONE, getString(StringResources.webview_menu));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else if (item.getItemId() == 100) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the URL the WebView shows now, which can differ from the launch URL after
            // navigation.
            ClipData clip = ClipData.newPlainText("label", webView.getUrl());
            clipboard.setPrimaryClip(clip);
        }
        return super.onOptionsItemSelected(item);
    }
}
