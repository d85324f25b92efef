package app.links;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantadex.dropticket.checkin.WebViewActivity;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.shop.ShopActivity;
import com.lantadex.dropticket.store.shop.ShopFragment;
import com.lantadex.dropticket.store.shop.ShopProductDetailActivity;
import com.lantadex.dropticket.store.shop.filter.FilterActivity;
import com.lantadex.dropticket.store.shop.filter.form.FormActivity;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepLinkRouter {
    private static DeepLinkRouter instance;

    /**
     * Creates the shared router on the first call and returns that same object on every later
     * call; the check is not synchronized.
     */
    public static DeepLinkRouter getInstance() {
        if (instance == null) {
            instance = new DeepLinkRouter();
        }
        return instance;
    }

    /**
     * The fragment supplies the context and starts the target. params is changed in place when the
     * caller passes one. A null string or a link that fails to parse returns without launching
     * anything.
     */
    public void dispatchLink(ShopFragment instance, String strLink, HashMap params) {
        if (strLink == null) {
            return;
        }

        // A fresh map lets the query merge below run the same way when the caller passes no map.
        if (params == null) {
            params = new HashMap();
        }


        // Links have the form action(scheme://authority?query)
        String linkPattern = "(\\w*)\\((\\w*:\\/\\/.+)\\)";
        Matcher matcher = Pattern.compile(linkPattern).matcher(strLink);

        if (!matcher.matches()) {
            return;
        }
        if (matcher.groupCount() < 2) {
            return;
        }

        String action = matcher.group(1);
        if (action == null) {
            return;
        }
        String strData = matcher.group(2);
        Uri data = Uri.parse(strData);
        String scheme = data.getScheme();
        // Targets are chosen by scheme, so a Uri without one is dropped.
        if(scheme == null) {
            return;
        }
        String hostname = data.getAuthority();
        Set<String> keySet = data.getQueryParameterNames();
        switch (action) {
            case "detail":

                // Any scheme other than "product" falls back to the shop screen.
                Class activityClass = ShopActivity.class;
                switch (scheme) {
                    case "product":
                        activityClass = ShopProductDetailActivity.class;
                        break;
                    default:
                        break;
                }

                // Without an attached Activity there is no Context for the Intent, so nothing is
                // launched.
                if (instance.getActivity() == null) {
                    break;
                }
                Intent intent = new Intent(instance.getActivity(), activityClass);
                Bundle bundle = new Bundle();
                bundle.putString("key", scheme);
                bundle.putString("value", hostname);

                // Query values overwrite entries with the same name that are already in params.
                for (String strKey : keySet) {
                    params.put(strKey, data.getQueryParameter(strKey));
                }
                // The params extra is added only when the map is non-empty, so receivers must
                // treat a missing extra as no parameters.
                if (params.size() > 0) {
                    bundle.putSerializable("params", params);
                }

                intent.putExtras(bundle);

                if (instance.getActivity() != null) {
                    // Unlike the other actions, this one starts through the fragment's
                    // finishLauncher instead of startActivity.
                    instance.finishLauncher.launch(intent);
                }
                break;
            case "perform":
                Class performActivity = null;
                // Only the "arst" and "form" schemes map to a screen; any other scheme ends
                // dispatch without a launch.
                switch (scheme) {
                    case "arst":
                        performActivity = FilterActivity.class;
                        break;
                    case "form":
                        performActivity = FormActivity.class;
                        break;
                    default:
                        return;
                }

                intent = new Intent(instance.getActivity(), performActivity);
                bundle = new Bundle();
                bundle.putString("key", scheme);
                bundle.putString("value", hostname);

                for (String strKey : keySet) {
                    params.put(strKey, data.getQueryParameter(strKey));
                }
                if (params.size() > 0) {
                    bundle.putSerializable("params", params);
                }

                intent.putExtras(bundle);

                instance.startActivity(intent);
                break;
            case "browse":
                // The application context builds this Intent. The whole Uri becomes the Intent
                // data, and the viewer is told to hide its title.
                intent = new Intent(DTApplication.getAppContext(), WebViewActivity.class);
                intent.setData(data);
                intent.putExtra("showTitle", false);
                instance.startActivity(intent);
            break;
            case "open":
                // ACTION_VIEW lets the system pick an installed app for the Uri's scheme.
                intent = new Intent(Intent.ACTION_VIEW, data);
                try {
                    instance.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme; nothing is opened.
                }
                break;
            default:
                break;
        }
    }
}
