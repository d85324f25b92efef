package com.lantadex.dropticket.shared;

import android.app.Application;
import android.content.Context;

import com.lantadex.dtmodule.DropTicket;

import app.core.AnalyticsActivityCallbacks;

/**
 * The app's Application: keeps the application context for code that holds none and starts the
 * ticketing session once, before any screen.
 */
public class DTApplication extends Application {

    /** Import source of a ticket that arrives by push, wherever the app is. */
    public static final String KEY_EXTRA_SOURCE_ANYWHERE = "anywhere";

    /** Source and channel sent with ticket imports and actions; none is set by default. */
    public static String sourceId;
    public static String channel;

    /** Last argument of DropTicket.commitPaymentAction (a pickup date); none is sent. */
    public static String paymentActionListener;
    public static String commitListener;

    /** True while the wallet reloads its tickets. */
    public static boolean ticketsRefreshing = false;

    private static DTApplication instance;

    public static DTApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerActivityLifecycleCallbacks(new AnalyticsActivityCallbacks());
        DropTicket.getInstance().startSession(this, null, null);
    }
}
