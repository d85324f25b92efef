/*
 * Expanded body of a ticket row: an HTML view for the ticket's rich content with a Lottie loader,
 * plus a main action button. bind hides the web view, shows the loader at a random frame and loads
 * the HTML. The web view client swaps the loader for the content on the first resource load or
 * when the page finishes, and sends link taps to the listener given to setUrlLinkClick. The action
 * button's text and visibility come from the ticket's actions, status and operations.
 */
package com.lantadex.dropticket.collectionview.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lantadex.dropticket.collectionview.ItemContentView;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTTicketDataView;

import app.core.ResultCallback;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.Random;

public class TicketItemContentView extends ItemContentView {

    private WebView richContentWebView;
    private LottieAnimationView loaderView;
    private TextView mainAction;

    private ResultCallback linkClickListener = null;

    public TicketItemContentView(Context context) {
        super(context);

        setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    protected void createContent(Context context) {
        super.createContent(context);

        inflate(context, LayoutRes.ticket_item_content, this);

        loaderView = findViewById(ViewIds.ticket_loader);
        RelativeLayout content = findViewById(ViewIds.ticket_rich_content);
        richContentWebView = new WebView(context);
        richContentWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        richContentWebView.setClickable(false);
        // Alpha is zero, so the web view is see-through and the white background shows behind the
        // page.
        richContentWebView.setBackgroundColor(Color.parseColor("#00ffffff"));
        richContentWebView.setFocusableInTouchMode(false);
        content.addView(richContentWebView);

        WebSettings webSettings = richContentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        richContentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mainAction = findViewById(ViewIds.ticket_mainaction);

        // Stays invisible until the client set in bind reports that the page has content.
        richContentWebView.setVisibility(View.INVISIBLE);
    }

    public void bind(DTTicketDataView ticket) {
        richContentWebView.setVisibility(View.INVISIBLE);

        if (ticket.getRichContent() != null && !ticket.getRichContent().equals("")) {
            Random r = new Random();
            // step runs from 0 to 13 and the progress works out to step / 14: a draw of 0.5 gives
            // step 7 and progress 0.5, so rows start the loader at different points.
            int step = (int) Math.floor(r.nextFloat() * 14);
            loaderView.setProgress((float) (48.0 * step / (48.0 * 14.0)));
            loaderView.setVisibility(View.VISIBLE);
            loaderView.playAnimation();

            richContentWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // The client holds the ticket it was created for; bind sets a new client for
                    // every ticket.
                    if (ticket.getRichContent() != null && !ticket.getRichContent().equals("")) {
                        loaderView.cancelAnimation();
                        loaderView.setVisibility(View.GONE);
                        richContentWebView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (ticket.getRichContent() != null && !ticket.getRichContent().equals("")) {
                        loaderView.cancelAnimation();
                        loaderView.setVisibility(View.GONE);
                        richContentWebView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true keeps the web view from opening the link itself; the URL only
                    // reaches the listener and is dropped when none is set.
                    if (linkClickListener != null)
                        linkClickListener.onResult(true, url);

                    return true;
                }
            });

            // The asset base lets relative paths in the HTML load files from the app's assets.
            richContentWebView.loadDataWithBaseURL("file:///android_asset/", ticket.getRichContent(), "text/html", "UTF-8", null);
        } else {
            // With no content, any earlier load is stopped and the old client is dropped, so its
            // callbacks cannot reveal the previous ticket's page.
            richContentWebView.stopLoading();
            richContentWebView.setWebViewClient(new WebViewClient());
            loaderView.cancelAnimation();
            loaderView.setVisibility(View.GONE);
        }

        String action = null;
        // action stays null when there are no actions, which hides the button below whatever the
        // status.
        if (ticket.getActions() != null && ticket.getActions().size() != 0)
            action = ticket.getAction();

        switch (ticket.getStatus()) {
            case 0:
            case 11:
                if (ticket.getActions() != null && ticket.getActions().size() > 0)
                    setMainActionButtonParams(action, View.VISIBLE);
                else
                    setMainActionButtonParams(null, View.GONE);
                break;
            case 3:
                setMainActionButtonParams(action, View.VISIBLE);
                break;
            default:
                int visibility = View.GONE;

                // For other statuses the button shows only if an operation named buyBack exists,
                // and it still needs action text; for example, status 6 with a buyBack operation
                // but no actions stays hidden.
                if (ticket.getOperations() != null) {
                    for (DTActionDataView operation : ticket.getOperations()) {
                        if (operation.getAction().equals("buyBack")) {
                            visibility = View.VISIBLE;
                            break;
                        }
                    }
                }

                setMainActionButtonParams(action, visibility);
                break;
        }
    }

    public WebView getRichContentWebView() { return this.richContentWebView; }

    public void setMainActionButtonParams(String text, int visibility) {
        if (mainAction != null) {
            if (text != null)
                mainAction.setText(text);
            // Null or empty text always hides the button; null text also leaves the previous text
            // in place.
            mainAction.setVisibility((text == null || text.isEmpty())?View.GONE:visibility);
        }
    }

    public void setMainActionClick(View.OnClickListener listener) {
        if (mainAction != null)
            mainAction.setOnClickListener(listener);
    }

    public void setUrlLinkClick(ResultCallback listener) {
        linkClickListener = listener;
    }
}
