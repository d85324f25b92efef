package links;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lantadex.dtmodule.R;

import app.res.StringResources;

/**
 * Checks the link that started an activity: only the app's own schemes (dpt, dropticket and their
 * stage twins) and its own http(s) link hosts may open it. Another link finishes the activity.
 */
public final class DeepLinkGuard {

    private DeepLinkGuard() {
    }

    /** False, with the activity finished, when the starting link is not the app's own. */
    public static boolean check(Activity activity) {
        if (activity.getIntent() == null || isAllowed(activity, activity.getIntent().getData())) {
            return true;
        }
        activity.finish();
        return false;
    }

    /** A missing link or data without a scheme is allowed; a link must carry an own scheme or an own web host. */
    static boolean isAllowed(Context context, Uri link) {
        if (link == null) return true;
        String scheme = link.getScheme();
        if (scheme == null) return true;
        int[] schemes = {R.string.scheme_dpt, R.string.scheme_dpt_stage,
                R.string.scheme_dropticket, R.string.scheme_dropticket_stage};
        for (int res : schemes) {
            if (scheme.equalsIgnoreCase(schemeOf(context.getString(res)))) return true;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String host = link.getHost();
            for (int res : new int[]{StringResources.scheme_applinks, StringResources.scheme_dropticket_applinks}) {
                if (host != null && host.equalsIgnoreCase(hostOf(context.getString(res)))) return true;
            }
        }
        return false;
    }

    /** "dpt" or "dpt://" both give "dpt". */
    private static String schemeOf(String value) {
        int end = value.indexOf(':');
        return end < 0 ? value.trim() : value.substring(0, end);
    }

    /** "links.example" or "https://links.example/path" both give "links.example". */
    private static String hostOf(String value) {
        String host = value.contains("://") ? value.substring(value.indexOf("://") + 3) : value;
        int end = host.indexOf('/');
        return (end < 0 ? host : host.substring(0, end)).trim();
    }
}
