/*
 * Static helpers for the app's screens: modal dialogs, system settings pages, web and payment
 * pages, the store listing, preference reads and writes, resource lookups, deep-link parsing and
 * small conversions. The dialog methods share one static AlertDialog slot. Each call dismisses
 * whatever is showing there, builds a new dialog and posts show() to the main looper;
 * showTextDialog also creates and stores its dialog inside that posted task. Button handlers and
 * posted show tasks read the slot when they run, so they act on the newest dialog. Preferences all
 * live in the "DROPTICKET_PREFERENCES" file, reached through the application context and written
 * synchronously with commit(). Web pages open in a Chrome Custom Tab when that service binds, and
 * in an in-app activity otherwise.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import com.lantadex.dropticket.checkin.WebViewActivity;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.shared.DTPaymentDialogActivity;
import com.lantadex.dropticket.store.profile.accounts.DropPayWizardActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentWebViewActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Declared abstract so it cannot be instantiated; every field and method is static.
 */
public abstract class UiUtils
{
    /**
     * Single shared dialog slot. Every show method replaces it, and button handlers dismiss
     * whatever it holds when they are tapped.
     */
    private static AlertDialog currentDialog;
    /**
     * Cached on the first dpToPx call from that call's context; contexts passed to later calls are
     * not consulted.
     */
    private static DisplayMetrics displayMetrics;
    
    public static void openLocationSettings(final Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }
    }
    
    public static void openNotificationSettings(final Context context) {
        // On API 30 and above the app's own notification page is tried first; if starting it
        // throws, the app details page is opened instead. Older versions go straight to the app
        // details page.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                context.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName()));
            }
            catch (Exception ex) {
                openAppSettings(context);
            }
        }
        else {
            openAppSettings(context);
        }
    }
    
    public static void openUrl(final Activity activity, final String url) {
        if (activity == null) {
            return;
        }
        // A string that does not match the web URL pattern opens nothing.
        if (Patterns.WEB_URL.matcher(url).matches()) {
            // bindCustomTabsService returns true only when Chrome's custom tabs service can be
            // bound. The connection unbinds itself as soon as it connects, so binding serves only
            // to check that the tab can be used.
            if (CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(final ComponentName componentName, final CustomTabsClient customTabsClient) {
                    activity.unbindService(this);
                }
                
                @Override
                public void onServiceDisconnected(final ComponentName componentName) {
                }
            })) {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(activity.getResources().getColor(ColorRes.custom_web_color)).build());
                builder.setShowTitle(true);
                builder.build().launchUrl(activity, Uri.parse(url));
            }
            else {
                // Fallback: the URL is passed as intent data to the in-app WebViewActivity.
                final Intent intent = new Intent(activity, WebViewActivity.class);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
        }
    }
    
    public static void removePreference(final String key) {
        // A null editor means there is no application context, and the removal is skipped without
        // notice.
        final SharedPreferences.Editor preferencesEditor = getPreferencesEditor();
        if (preferencesEditor != null) {
            preferencesEditor.remove(key);
            // commit() writes synchronously and blocks the caller until the file is written.
            preferencesEditor.commit();
        }
    }
    
    /**
     * Same pattern as removePreference: one fresh editor, one change, one synchronous commit.
     */
    public static void putBooleanPreference(final String key, final Boolean value) {
        final SharedPreferences.Editor preferencesEditor = getPreferencesEditor();
        if (preferencesEditor != null) {
            preferencesEditor.putBoolean(key, value);
            preferencesEditor.commit();
        }
    }
    
    public static void putStringPreference(final String key, final String value) {
        final SharedPreferences.Editor preferencesEditor = getPreferencesEditor();
        if (preferencesEditor != null) {
            preferencesEditor.putString(key, value);
            preferencesEditor.commit();
        }
    }
    
    public static void showMessageDialog(final Context context, final int messageRes) {
        // A title of 0 fails the > 0 test in showTitledMessageDialog, so the dialog has no title.
        showTitledMessageDialog(context, 0, messageRes);
    }
    
    /**
     * A titleRes of 0 or less means no title. The confirm dialogs instead use -1 as their "no
     * title" value.
     */
    public static void showTitledMessageDialog(final Context context, final int titleRes, final int messageRes) {
        if (context == null) {
            return;
        }
        // An IllegalArgumentException from dismiss(), as thrown when the dialog's window is no
        // longer attached, clears the slot instead of propagating.
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        // Non-Activity contexts always pass. An Activity passes only while it is not finishing, so
        // no dialog is attached to an activity that is going away.
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleRes > 0) {
                builder.setTitle(titleRes);
            }
            builder.setMessage(messageRes);
            builder.setCancelable(true);
            // Stored before show() is posted. The posted task shows whatever the slot holds when
            // it runs, not necessarily this dialog.
            UiUtils.currentDialog = builder.create();
            // Posting to the context's main looper lets callers use this from any thread. Even on
            // the main thread, the dialog appears only on a later loop pass.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.getDialog().show();
                }
            });
        }
    }
    
    /**
     * titleRes and negativeRes use -1 to mean "no title" and "no negative button". The positive
     * button is always added.
     */
    public static void showConfirmDialog(final Context context, final int titleRes, final int messageRes, final int positiveRes, final int negativeRes, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleRes != -1) {
                builder.setTitle(titleRes);
            }
            final String string = context.getString(messageRes);
            // The message resource is parsed as HTML, then Linkify adds link spans to the text it
            // recognises.
            final SpannableString text = new SpannableString(Html.fromHtml(string));
            // 15 = Linkify.ALL
            Linkify.addLinks(text, 15);
            builder.setMessage(text);
            // Tapping dismisses the dialog currently in the slot, then forwards the click to
            // positiveListener if one was given.
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    UiUtils.getDialog().dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialogInterface, which);
                    }
                }
            });
            if (negativeRes != -1) {
                // The negative label is resolved to a String here, while the positive button takes
                // the resource id directly; both show the same text.
                builder.setNegativeButton(context.getString(negativeRes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        UiUtils.getDialog().dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialogInterface, which);
                        }
                    }
                });
            }
            UiUtils.currentDialog = builder.create();
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.getDialog().show();
                    // The message TextView can be found only after show() has built the dialog's
                    // views. Without LinkMovementMethod the link spans would be drawn but taps on
                    // them would do nothing.
                    final TextView messageView = (TextView)UiUtils.getDialog().findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }
    }
    
    /**
     * A null context or null message shows nothing. The text is shown as plain text, with no HTML
     * parsing and no links.
     */
    public static void showTextDialog(final Context context, final String message) {
        if (context == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(true);
            // Looper.getMainLooper() is the same main looper that context.getMainLooper() returns
            // in the other methods.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Created and stored inside the posted task, so until it runs getDialog()
                    // still returns the previous, dismissed dialog.
                    setDialog(builder.create());
                    getDialog().show();
                }
            });
        }
    }
    
    /**
     * String version of showConfirmDialog: a null title gives no title, and a null negativeText
     * gives no negative button. The message is still parsed as HTML and linkified.
     */
    public static void showLinkifiedDialog(final Context context, final String title, final String message, final String positiveText, final String negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) {
                builder.setTitle(title);
            }
            final SpannableString text = new SpannableString(Html.fromHtml(message));
            Linkify.addLinks(text, 15);
            builder.setMessage(text);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    UiUtils.getDialog().dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialogInterface, which);
                    }
                }
            });
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        UiUtils.getDialog().dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialogInterface, which);
                        }
                    }
                });
            }
            UiUtils.currentDialog = builder.create();
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.getDialog().show();
                    final TextView messageView = (TextView)UiUtils.getDialog().findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }
    }
    
    /**
     * Same as showConfirmDialog, except that the back key and taps outside do not close the
     * dialog, so it closes only through its buttons.
     */
    public static void showNonCancelableConfirmDialog(final Context context, final int titleRes, final int messageRes, final int positiveRes, final int negativeRes, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titleRes != -1) {
                builder.setTitle(titleRes);
            }
            // With this set to false the dialog closes only through its buttons, and each of them
            // dismisses the slot dialog before calling its listener.
            builder.setCancelable(false);
            final String string = context.getString(messageRes);
            final SpannableString text = new SpannableString(Html.fromHtml(string));
            Linkify.addLinks(text, 15);
            builder.setMessage(text);
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    UiUtils.getDialog().dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialogInterface, which);
                    }
                }
            });
            if (negativeRes != -1) {
                builder.setNegativeButton(context.getString(negativeRes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        UiUtils.getDialog().dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialogInterface, which);
                        }
                    }
                });
            }
            UiUtils.currentDialog = builder.create();
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.getDialog().show();
                    final TextView messageView = (TextView)UiUtils.getDialog().findViewById(android.R.id.message);
                    if (messageView != null) {
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }
    }
    
    /**
     * Non-cancelable version of showLinkifiedDialog. Its negative button and posted show go
     * through dismissAndNotify and showCurrentDialog, which do the same work as the inline
     * handlers elsewhere.
     */
    public static void showNonCancelableLinkifiedDialog(final Context context, final String title, final String message, final String positiveText, final String negativeText, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        if (context == null) {
            return;
        }
        if (UiUtils.currentDialog != null && UiUtils.currentDialog.isShowing()) {
            try {
                UiUtils.currentDialog.dismiss();
            }
            catch (IllegalArgumentException ex) {
                UiUtils.currentDialog = null;
            }
        }
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setCancelable(false);
            final SpannableString text = new SpannableString(Html.fromHtml(message));
            Linkify.addLinks(text, 15);
            builder.setMessage(text);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    UiUtils.getDialog().dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialogInterface, which);
                    }
                }
            });
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, (dialog, which) -> dismissAndNotify(negativeListener, dialog, which));
            }
            UiUtils.currentDialog = builder.create();
            new Handler(context.getMainLooper()).post(() -> showCurrentDialog());
        }
    }
    
    /**
     * Package-private accessor that the anonymous handlers use to reach the current slot value
     * when they run.
     */
    static AlertDialog getDialog() {
        return UiUtils.currentDialog;
    }
    
    static void setDialog(final AlertDialog currentDialog) {
        UiUtils.currentDialog = currentDialog;
    }
    
    /**
     * Returns "" for null or empty input, and upper-cases only the first character. For example
     * "abc" becomes "Abc", "aBC" becomes "ABC", and text that already starts upper-case is
     * returned unchanged.
     */
    private static String capitalize(final String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        final char first = text.charAt(0);
        if (Character.isUpperCase(first)) {
            return text;
        }
        return Character.toUpperCase(first) + text.substring(1);
    }
    
    /**
     * Adding 0.5 makes a later (int) cast round half up. For example, at density 1.5, dp 5 gives
     * 7.5 + 0.5 = 8.0, which casts to 8. The float returned still includes that 0.5.
     */
    public static float dpToPx(final Context context, final int dp) {
        if (UiUtils.displayMetrics == null) {
            UiUtils.displayMetrics = context.getResources().getDisplayMetrics();
        }
        return dp * UiUtils.displayMetrics.density + 0.5f;
    }
    
    /**
     * An "id" query parameter wins; otherwise the last path segment is used; otherwise "". For
     * example, a path /tickets/42 with query id=7 gives "7", and the same path without a query
     * gives "42".
     */
    public static String getIdFromUri(final Uri uri) {
        final String query = uri.getQuery();
        if (query != null && !query.isEmpty() && uri.getQueryParameterNames().contains("id")) {
            return uri.getQueryParameter("id");
        }
        String id = "";
        if (uri.getPath() != null && !uri.getPath().isEmpty()) {
            // The segments are copied into a list only so the last one can be read.
            final ArrayList<String> list = new ArrayList<String>(uri.getPathSegments());
            if (list.size() > 0) {
                id = list.get(list.size() - 1);
            }
        }
        return id;
    }
    
    /**
     * The prefix test is case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1",
     * and with model "X1" gives "Abc X1" built as manufacturer plus model.
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }
    
    /**
     * The view is always laid out and drawn into a fixed 24 dp square ARGB bitmap, whatever size
     * it measures; anything drawn outside that square is clipped.
     */
    public static BitmapDrawable viewToDrawable(final Context context, final View view) {
        view.measure(-2, -2);
        final Bitmap bitmap = Bitmap.createBitmap((int)dpToPx(context, 24), (int)dpToPx(context, 24), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, (int)dpToPx(context, 24), (int)dpToPx(context, 24));
        view.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
    
    /**
     * Maps an operation type to its wizard description string. null and unknown types return null,
     * and a known type returns "" when there is no application context.
     */
    public static String getWizardDescription(final String operationType) {
        if (operationType == null) {
            return null;
        }
        switch (operationType) {
            default: {
                return null;
            }
            case "transfer": {
                return getStringResource(StringResources.DropPay_Wizard_Transfer_Description);
            }
            case "renew": {
                return getStringResource(StringResources.DropPay_Wizard_Subscription_Description);
            }
            case "rechargeStartAndStop": {
                return getStringResource(StringResources.DropPay_Wizard_Recharge_Description);
            }
            case "mergeStartAndStop": {
                return getStringResource(StringResources.DropPay_Wizard_Merge_Description);
            }
            case "buyBack": {
                return getStringResource(StringResources.DropPay_Wizard_Buy_Back_Description);
            }
        }
    }
    
    /**
     * Mode 0 is Context.MODE_PRIVATE. Each call returns a new editor, so each put or remove helper
     * commits only its own change.
     */
    private static SharedPreferences.Editor getPreferencesEditor() {
        final Context context = DTApplication.getAppContext();
        if (context == null) {
            return null;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("DROPTICKET_PREFERENCES", 0);
        if (sharedPreferences != null) {
            return sharedPreferences.edit();
        }
        return null;
    }
    
    // Returns the part after a known scheme up to the next space; when lenient, any "://" scheme matches and the raw text is the fallback
    public static String extractDeepLinkTarget(final String text, final boolean lenient) {
        if (text != null) {
            final String dptScheme = getStringResource(StringResources.scheme_dpt) + "://";
            final int dptIndex = text.indexOf(dptScheme);
            if (dptIndex >= 0) {
                final int start = dptIndex + dptScheme.length();
                int end;
                if ((end = text.indexOf(" ", start)) < 0) {
                    end = text.length();
                }
                return text.substring(start, end);
            }
            final String appLinkScheme = getStringResource(StringResources.scheme_applinks) + "/";
            final int appLinkIndex = text.indexOf(appLinkScheme);
            if (appLinkIndex >= 0) {
                final int start = appLinkIndex + appLinkScheme.length();
                int end;
                if ((end = text.indexOf(" ", start)) < 0) {
                    end = text.length();
                }
                return text.substring(start, end);
            }
            if (lenient) {
                final int schemeIndex = text.indexOf("://");
                if (schemeIndex >= 0) {
                    final int start = schemeIndex + 3;
                    int end;
                    if ((end = text.indexOf(" ", start)) < 0) {
                        end = text.length();
                    }
                    return text.substring(start, end);
                }
            }
        }
        // A null text returns null in both modes, because lenient mode returns the text itself.
        String result;
        if (lenient) {
            result = text;
        }
        else {
            result = null;
        }
        return result;
    }
    
    /**
     * Width in pixels of the default display, read through the application context. It stays 0 if
     * no window manager is returned.
     */
    public static int getScreenWidth() {
        final Point point = new Point();
        final WindowManager windowManager = (WindowManager)DTApplication.getAppContext().getSystemService("window");
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }
    
    /**
     * Looks the key up in the map of all entries, so it returns whatever type was stored (Boolean,
     * String and so on), or null when the key is absent; callers cast.
     */
    public static Object getPreference(final Context context, final String key) {
        if (context == null) {
            return null;
        }
        final Map all = context.getSharedPreferences("DROPTICKET_PREFERENCES", 0).getAll();
        if (all != null) {
            return all.get(key);
        }
        return null;
    }
    
    /**
     * Same lookup as getPreference, but through the application context, so it needs no caller
     * context.
     */
    public static Object getAppPreference(final String key) {
        final Context context = DTApplication.getAppContext();
        if (context == null) {
            return null;
        }
        final Map all = context.getSharedPreferences("DROPTICKET_PREFERENCES", 0).getAll();
        if (all != null) {
            return all.get(key);
        }
        return null;
    }
    
    /**
     * -1 is the "no resource" value. It, or a missing application context, gives "" rather than an
     * exception.
     */
    public static String getStringResource(final int resId) {
        String string;
        if (resId != -1 && DTApplication.getAppContext() != null) {
            string = DTApplication.getAppContext().getResources().getString(resId);
        }
        else {
            string = "";
        }
        return string;
    }
    
    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint. A drawable
     * that cannot be created is returned as null.
     */
    public static VectorDrawableCompat getTintedVectorDrawable(final Context context, final int drawableRes, final int tintColorRes) {
        final VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, null);
        if (drawable != null) {
            drawable.setColorFilter(context.getResources().getColor(tintColorRes), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
    
    /**
     * True only when the scheme equals the scheme_dropticket string, the host is exactly
     * "operations" and a path is present. Both comparisons are case-sensitive, and Uri.parse
     * itself performs no validation.
     */
    public static boolean isOperationsUri(final String uriString) {
        final Uri uri = Uri.parse(uriString);
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        return scheme != null && scheme.equals(getStringResource(StringResources.scheme_dropticket)) && host != null && host.equals("operations") && uri.getPath() != null;
    }
    
    public static boolean isWebUrl(final String url) {
        // The same pattern test that openUrl and openPaymentUrl use to decide whether to open
        // anything.
        return Patterns.WEB_URL.matcher(url).matches();
    }
    
    /**
     * Dismisses the dialog in the slot, not the dialogInterface passed in, and then forwards the
     * click if a listener was given.
     */
    private static void dismissAndNotify(final DialogInterface.OnClickListener listener, final DialogInterface dialogInterface, final int which) {
        UiUtils.currentDialog.dismiss();
        if (listener != null) {
            listener.onClick(dialogInterface, which);
        }
    }
    
    /**
     * Reads the slot when it runs, so it shows the newest stored dialog.
     */
    private static void showCurrentDialog() {
        UiUtils.currentDialog.show();
        final TextView messageView = (TextView)UiUtils.currentDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    public static void openAppSettings(final Context context) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" data URI selects this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    
    public static void openPlayStore(final Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Tries the store app through the market scheme first; if no activity handles it, the
            // store web page is opened instead.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.getPackageName())));
        }
        catch (ActivityNotFoundException ex) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
    
    /**
     * Without createWallet, the save preference is forced to false and a plain tab opens. With
     * createWallet, the preference defaults to true and a secondary toolbar with payment and info
     * buttons is added. A string that is not a web URL opens nothing.
     */
    public static void openPaymentUrl(final Activity activity, final String url, final boolean createWallet) {
        if (activity == null) {
            return;
        }
        if (Patterns.WEB_URL.matcher(url).matches()) {
            if (CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(final ComponentName componentName, final CustomTabsClient customTabsClient) {
                    activity.unbindService(this);
                }
                
                @Override
                public void onServiceDisconnected(final ComponentName componentName) {
                }
            })) {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Browser 1.3 has no setters for the bookmark and download buttons: their Chrome extras go on the intent.
                final Bundle chromeExtras = new Bundle();
                builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(activity.getResources().getColor(ColorRes.custom_web_color)).build());
                if (!createWallet) {
                    putBooleanPreference("preferred_payment_method_save", Boolean.FALSE);
                }
                else {
                    // A missing preference counts as on, as on the payment web view.
                    if (getAppPreference("preferred_payment_method_save") == null) {
                        putBooleanPreference("preferred_payment_method_save", Boolean.TRUE);
                    }
                    // Both pending intents use request code 0 and the same activity. Their
                    // different actions make the intents distinct, so the INFO one does not
                    // replace the BUTTON one.
                    final Intent intent = new Intent(activity, DTPaymentDialogActivity.class);
                    intent.setAction("BUTTON");
                    // 67108864 = PendingIntent.FLAG_IMMUTABLE
                    final PendingIntent buttonIntent = PendingIntent.getActivity(activity, 0, intent, 67108864);
                    final Intent intent2 = new Intent(activity, DTPaymentDialogActivity.class);
                    intent2.setAction("INFO");
                    final PendingIntent infoIntent = PendingIntent.getActivity(activity, 0, intent2, 67108864);
                    chromeExtras.putBoolean("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
                    chromeExtras.putBoolean("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
                    final RemoteViews remoteViews = new RemoteViews(DTApplication.getAppContext().getPackageName(), LayoutRes.chrome_custom_tabs_toolbar);
                    remoteViews.setOnClickPendingIntent(ViewIds.payment_button, buttonIntent);
                    remoteViews.setOnClickPendingIntent(ViewIds.payment_info, infoIntent);
                    // The third argument is null because clicks go through the per-view pending
                    // intents set just above.
                    builder.setSecondaryToolbarViews(remoteViews, new int[] { ViewIds.payment_info, ViewIds.payment_button }, null);
                }
                builder.setShowTitle(true);
                final CustomTabsIntent tabsIntent = builder.build();
                // The extras are merged after build(). When createWallet is false the bundle is
                // empty and nothing is added.
                tabsIntent.intent.putExtras(chromeExtras);
                tabsIntent.launchUrl(activity, Uri.parse(url));
            }
            else {
                // The fallback activity receives createWallet as an extra, so the wallet choice
                // carries over.
                openPaymentWebView(activity, url, createWallet);
            }
        }
    }
    
    public static void startDropPayWizard(final Activity activity, final String title, final String description) {
        final Intent intent = new Intent(activity, DropPayWizardActivity.class);
        // Extras are added only for non-empty values, so the wizard sees missing keys rather than
        // empty strings.
        if (description != null && !description.isEmpty()) {
            intent.putExtra("wizardDescription", description);
        }
        if (title != null && !title.isEmpty()) {
            intent.putExtra("wizardTitle", title);
        }
        activity.startActivity(intent);
    }
    
    public static void openPaymentWebView(final Activity activity, final String url, final boolean createWallet) {
        // A null activity is ignored.
        if (activity != null) {
            final Intent intent = new Intent(activity, PaymentWebViewActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra("createWallet", createWallet);
            activity.startActivity(intent);
        }
    }
}
