package com.lantadex.dtmodule;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the command engine of the native library dt-lib and its ticketing server (used by
 * ShadowDropTicketJNIWrapper). Every answer is computed from the command's params, the server's
 * seed data (dt-lib-seed.json: ticket products named by import codes, zones, promo card types,
 * reward missions, inspector accounts) and the device's state, kept as JSON in a file beside the
 * database path given at initialisation.
 */
class DTLibEngine {

    private static final String SEED = "dt-lib-seed.json";

    private static final int WAIT = DTTicketDataView.WAIT_FOR_ACTION_STATUS;
    private static final int ACTIVE = DTTicketDataView.ACTIVE_STATUS;

    // the date types of DTRichContentBuilder.format
    private static final int TIME = 0;
    private static final int DATETIME = 1;
    private static final int EXTENDED_DATE = 4;
    private static final int EXTENDED_DATETIME = 5;

    JSONObject seed;
    private File file;
    JSONObject db;
    private final DTLibShop shop = new DTLibShop(this);

    /** A failed command: its error code and message. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    synchronized void open(String dbPath) {
        try {
            if (seed == null) {
                seed = new JSONObject(read(DTLibEngine.class.getResourceAsStream(SEED)));
            }
            file = new File(dbPath + ".json");
            db = file.exists() ? new JSONObject(read(new FileInputStream(file))) : new JSONObject();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payment provider's confirmation of a transaction; nothing else marks one paid. */
    synchronized void markPaid(String transaction) {
        try {
            // it confirms the price the transaction had then
            JSONObject t = shop.transaction(transaction);
            t.put("paidPrice", shop.price(t));
            save();
        } catch (Failure | JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized DTMessageResult process(String command, Map<String, String> params) {
        Map<String, String> p = params != null ? params : new HashMap<String, String>();
        DTErrorDataView error = new DTErrorDataView("Api", DTErrorDataView.OK, "");
        DTDataView[] views = new DTDataView[0];
        if (db == null) {
            error = new DTErrorDataView("Core", DTErrorDataView.DT_ERROR_NOT_INITIALIZED, "not initialized");
            return new DTMessageResult(error, views);
        }
        try {
            try {
                views = handle(command, p).toArray(new DTDataView[0]);
            } catch (Failure f) {
                error = new DTErrorDataView("Api", f.code, f.getMessage());
            }
            save();
        } catch (JSONException | IOException e) {
            error = new DTErrorDataView("Core", DTErrorDataView.DT_ERROR_DB_WRITE_FAILED, e.getMessage());
        }
        return new DTMessageResult(error, views);
    }

    private List<DTDataView> handle(String command, Map<String, String> p) throws Failure, JSONException {
        switch (command) {
            // user and session
            case "getloggeduser": return views(userView());
            case "getuser": return getUser(p);
            case "createauthorization": return createAuthorization(p);
            case "createsession": return createSession(p);
            case "logout": return logout();
            case "searchmigrationdata": return searchMigration();
            case "usermigration": return migrate();
            case "syncuserdata": return syncUser();
            case "get.pending.transactions": return pendingTransactions();
            // wallet
            case "import": return importCode(p);
            case "getticketbundles":
            case "getlocalticketbundles": return bundles();
            case "gettickets": return tickets(p);
            case "getticketbundle":
            case "getlocalticketbundle": return views(bundleView(bundle(req(p, "identifier"))));
            case "getticket":
            case "getlocalticket": return views(anyTicketView(req(p, "identifier")));
            case "deleteticket": return deleteTicket(p);
            case "deleteticketbundle": return deleteBundle(p);
            case "checkticketoperation": return checkOperation(p);
            case "getcheckinpreview": return checkinPreview(p);
            case "performaction": return performAction(p);
            case "getactivetickets": return activeTickets(p);
            case "syncofflinettickets": return syncOffline();
            case "getnotifications": return notifications(p);
            case "transfer": return transfer(p);
            case "getmergeableticketbundles": return mergeable(p);
            case "mergeticketbundles": return merge(p);
            case "parkings.get": return parkings(p);
            case "getticketinput": return ticketInput(p);
            // plates
            case "plate.gets": return plates();
            case "plate.set": return setPlate(p);
            case "plate.edit": return editPlate(p);
            case "plate.delete": return deletePlate(p);
            case "plate.get.favorite": return favoritePlate();
            // zones
            case "zones.gets": return zones(p);
            case "zones.get.favorite": return favoriteZones();
            case "zone.set.favorite": return setFavoriteZone(p, true);
            case "zone.delete.favorite": return setFavoriteZone(p, false);
            // saved cards
            case "getpaymethods": return payMethods();
            case "setpaymethod": return setPayMethod(p);
            case "deletepaymenthod": return deletePayMethod(p);
            // promo cards
            case "getpromocardtypes": return promoTypes();
            case "createpromocard": return savePromocard(p, null);
            case "updatepromocard": return savePromocard(p, req(p, "identifier"));
            case "deletepromocard": return deletePromocard(p);
            case "getpromocards": return promocards(p);
            // DropPay connections
            case "createconnection": return createConnection();
            case "getconnections": return connections(p);
            case "updateconnection": return updateConnection(p);
            case "deleteconnection": return deleteConnection(p);
            case "connectwizardstatus": return wizardStatus(p);
            case "dpconnectauthorization": return dpConnectAuthorization(p);
            // subscriptions
            case "createsubscription": return createSubscription(p);
            case "retrysubscription": return retrySubscription(p);
            case "deletesubscription": return deleteSubscription(p);
            case "getsubscriptions": return subscriptions(p);
            // rewards
            case "reward.get": return views(mission(p.get("identifier")));
            case "reward.patch": return patchReward(p);
            // inspector
            case "inspector.login": return inspectorLogin(p);
            case "inspector.logout": db.remove("inspector"); return views();
            case "inspector.changepassword": return inspectorChangePassword(p);
            case "inspector.user": return views(inspectorView(inspector()));
            case "inspector.check": return inspectorCheck(p);
            case "inspector.manual": return inspectorManual(p);
            default:
                return shop.handle(command, p);
        }
    }

    // ------------------------------------------------------------------ user and session

    private JSONObject user() throws JSONException {
        if (!db.has("user")) {
            JSONObject user = new JSONObject();
            user.put("identifier", nextId("U"));
            user.put("mode", "guest");
            db.put("user", user);
        }
        return db.getJSONObject("user");
    }

    private boolean logged() throws JSONException {
        return "openid".equals(user().getString("mode"));
    }

    private DTUserDataView userView() throws JSONException {
        JSONObject u = user();
        DTUserDataView view = new DTUserDataView();
        view.setIdentifier(u.getString("identifier"));
        view.setMode(u.getString("mode"));
        view.setCode(u.optString("code", null));
        view.setFirstName(u.optString("firstName", null));
        view.setLastName(u.optString("lastName", null));
        view.setEmail(u.optString("email", null));
        view.setTaxCode(u.optString("taxCode", null));
        view.setBirthDate(u.optLong("birthDate"));
        // a logged-in profile is ready once it has a name; a guest has none to complete
        view.setStatus(!logged() || u.has("firstName") && u.has("lastName") ? "READY" : "DRAFT");
        // only a guest's tickets are the device's data; syncing makes them the account's
        view.setHasDeviceData(find(bundleList(), "owner", "device") != null);
        return view;
    }

    private List<DTDataView> getUser(Map<String, String> p) throws Failure, JSONException {
        if (!p.isEmpty()) {
            if (!logged()) {
                throw new Failure(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, "login required");
            }
            JSONObject u = user();
            putNonEmpty(u, "firstName", p.get("firstName"));
            putNonEmpty(u, "lastName", p.get("lastName"));
            putNonEmpty(u, "taxCode", p.get("fiscalCode"));
            if (p.get("birthDate") != null) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    u.put("birthDate", format.parse(p.get("birthDate")).getTime() / 1000);
                } catch (ParseException e) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "birthDate");
                }
            }
        }
        return views(userView());
    }

    private List<DTDataView> createAuthorization(Map<String, String> p) throws JSONException {
        // the sign-in page of this request answers through the app's own link with a one-time code
        String code = UUID.randomUUID().toString();
        array("authorizations").put(code);
        Context context = DTContextResolver.getContext();
        String url = seed.getString("signInUrl") + "?code=" + code + "&redirect_uri=" + Uri.encode(context.getString(R.string.scheme_dropticket) + "://session");
        if (p.get("action") != null) {
            String state = "action=" + p.get("action");
            url += "&state=" + Uri.encode(Base64.encodeToString(state.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        DTStringDataView view = new DTStringDataView();
        view.setValue(url);
        return views(view);
    }

    /** The sign-in page: once the user signs in, it sends the browser on to the app's link with the code. */
    synchronized String signIn(String signInUrl) throws JSONException {
        Uri page = Uri.parse(signInUrl);
        if (!contains(array("authorizations"), page.getQueryParameter("code"))) {
            throw new IllegalStateException("no such sign-in request");
        }
        Uri.Builder link = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon().appendQueryParameter("code", page.getQueryParameter("code"));
        if (page.getQueryParameter("state") != null) {
            link.appendQueryParameter("state", page.getQueryParameter("state"));
        }
        return link.build().toString();
    }

    private List<DTDataView> createSession(Map<String, String> p) throws Failure, JSONException {
        String code = req(p, "authorizationCode");
        if (!remove(array("authorizations"), code)) {
            throw new Failure(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, "invalid authorization code");
        }
        // signing in again gives back the account the device signed out of
        JSONObject u = db.has("account") ? (JSONObject) db.remove("account") : user();
        db.put("user", u);
        u.put("mode", "openid");
        u.put("code", code.substring(0, 8));
        return views(userView());
    }

    private List<DTDataView> syncUser() throws JSONException {
        for (int i = 0; i < bundleList().length(); i++) {
            bundleList().getJSONObject(i).put("owner", "account");
        }
        return views();
    }

    private List<DTDataView> logout() throws JSONException {
        // the server keeps the account; the device's session ends and it goes on as a guest
        if (logged()) db.put("account", db.remove("user"));
        db.remove("user");
        return views(userView());
    }

    private List<DTDataView> searchMigration() throws Failure, JSONException {
        // data of the previous store version, beside this one, waits for migration
        if (db.optBoolean("migrated") || !new File(file.getParentFile(), "dropticket.db").exists()) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "nothing to migrate");
        }
        return views();
    }

    private List<DTDataView> migrate() throws Failure, JSONException {
        searchMigration();
        db.put("migrated", true);
        return views();
    }

    private List<DTDataView> pendingTransactions() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray transactions = array("transactions");
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject t = transactions.getJSONObject(i);
            if (shop.paid(t) && !t.has("ticket")) {
                DTTransactionDataView view = new DTTransactionDataView();
                view.setIdentifier(t.getString("identifier"));
                view.setStatus("WAITING");
                list.add(view);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ wallet

    JSONArray bundleList() throws JSONException {
        return array("bundles");
    }

    JSONObject product(String code) throws JSONException {
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("code").equals(code)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject productOf(JSONObject bundle) throws JSONException {
        return product(bundle.getString("product"));
    }

    JSONObject bundle(String identifier) throws Failure, JSONException {
        JSONObject bundle = find(bundleList(), "identifier", identifier);
        if (bundle == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_BUNDLE_NOT_FOUND, "bundle not found");
        }
        refresh(bundle);
        return bundle;
    }

    /** Issues a bundle of the product into the wallet (import and purchase). */
    JSONObject issue(JSONObject product, String code) throws JSONException {
        return issue(product, code, product.getString("name"), product.getInt("price"));
    }

    JSONObject issue(JSONObject product, String code, String name, int price) throws JSONException {
        JSONObject bundle = new JSONObject();
        bundle.put("name", name);
        bundle.put("price", price);
        bundle.put("identifier", nextId("B"));
        bundle.put("code", code);
        bundle.put("product", product.getString("code"));
        bundle.put("status", WAIT);
        bundle.put("time", now());
        bundle.put("credit", product.optDouble("credit", product.optInt("rides", 1)));
        bundle.put("rides", new JSONArray());
        bundle.put("parkings", new JSONArray());
        bundle.put("owner", logged() ? "account" : "device");
        bundleList().put(bundle);
        return bundle;
    }

    private List<DTDataView> importCode(Map<String, String> p) throws Failure, JSONException {
        String code = req(p, "identifier");
        // a transfer code, until it lapses, hands its ticket with what it has left to another wallet
        JSONObject sent = find(bundleList(), "transferCode", code);
        if (sent != null && bundle(sent.getString("identifier")).getInt("status") == DTTicketDataView.WAIT_FOR_TRANSFER_STATUS) {
            if (sent.getString("owner").equals(logged() ? "account" : "device")) {
                throw new Failure(DTErrorDataView.DT_ERROR_TICKET_ALREADY_EXISTS, "ticket already imported");
            }
            JSONObject bundle = issue(productOf(sent), code, sent.getString("name"), sent.getInt("price"));
            bundle.put("credit", sent.getDouble("credit"));
            sent.put("status", DTTicketDataView.TRANFERRED_STATUS);
            sent.put("changed", true);
            return views(bundleView(bundle));
        }
        // an import code is "<product>-<serial>"
        int dash = code.lastIndexOf('-');
        JSONObject product = dash > 0 ? product(code.substring(0, dash)) : null;
        if (product == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, "unknown code");
        }
        if (find(bundleList(), "code", code) != null) {
            throw new Failure(DTErrorDataView.DT_ERROR_TICKET_ALREADY_EXISTS, "ticket already imported");
        }
        return views(bundleView(issue(product, code)));
    }

    private List<DTDataView> bundles() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray bundles = bundleList();
        for (int i = 0; i < bundles.length(); i++) {
            refresh(bundles.getJSONObject(i));
            list.add(bundleView(bundles.getJSONObject(i)));
        }
        // newest first, the order the wallet's list keeps (a ticket that comes back is looked for among the newer ones)
        list.sort((a, b) -> Long.compare(((DTTicketDataView) b).getTime(), ((DTTicketDataView) a).getTime()));
        return list;
    }

    private List<DTDataView> tickets(Map<String, String> p) throws Failure, JSONException {
        JSONObject bundle = bundle(req(p, "identifier"));
        if (!productOf(bundle).optBoolean("hasChildren")) {
            return views(bundleView(bundle));
        }
        List<DTDataView> list = new ArrayList<>();
        JSONArray rides = bundle.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            list.add(rideView(bundle, rides.getJSONObject(i)));
        }
        return list;
    }

    /** The bundle, or the ride of a bundle, with that identifier. */
    private DTTicketDataView anyTicketView(String identifier) throws Failure, JSONException {
        JSONArray bundles = bundleList();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            refresh(bundle);
            if (bundle.getString("identifier").equals(identifier)) {
                return bundleView(bundle);
            }
            JSONObject ride = find(bundle.getJSONArray("rides"), "identifier", identifier);
            if (ride != null) {
                return rideView(bundle, ride);
            }
        }
        throw new Failure(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, "ticket not found");
    }

    private List<DTDataView> deleteTicket(Map<String, String> p) throws Failure, JSONException {
        String identifier = req(p, "identifier");
        DTTicketDataView view = anyTicketView(identifier);
        JSONArray bundles = bundleList();
        if (find(bundles, "identifier", identifier) != null) {
            removeBundle(find(bundles, "identifier", identifier));
        } else {
            for (int i = 0; i < bundles.length(); i++) {
                removeBy(bundles.getJSONObject(i).getJSONArray("rides"), "identifier", identifier);
            }
        }
        return views(view);
    }

    private List<DTDataView> deleteBundle(Map<String, String> p) throws Failure, JSONException {
        JSONObject bundle = bundle(req(p, "identifier"));
        List<DTDataView> list = views(bundleView(bundle));
        JSONArray rides = bundle.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            list.add(rideView(bundle, rides.getJSONObject(i)));
        }
        removeBundle(bundle);
        return list;
    }

    /** Takes a bundle out of the wallet; the server still knows it, to answer for its reminders. */
    private void removeBundle(JSONObject bundle) throws JSONException {
        array("removed").put(bundle);
        removeBy(bundleList(), "identifier", bundle.getString("identifier"));
    }

    /** Brings the state up to the clock: rides and activations expire, statuses follow. */
    void refresh(JSONObject bundle) throws JSONException {
        JSONObject product = productOf(bundle);
        long now = now();
        boolean active = false;
        JSONArray rides = bundle.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            JSONObject ride = rides.getJSONObject(i);
            if (ride.getInt("status") == ACTIVE && ride.getLong("end") <= now) {
                ride.put("status", DTTicketDataView.EXPIRED_STATUS);
            }
            active |= ride.getInt("status") == ACTIVE;
        }
        int status = bundle.getInt("status");
        if (status == DTTicketDataView.WAIT_FOR_TRANSFER_STATUS && bundle.getLong("transferEnd") <= now) {
            status = WAIT;
        }
        if (status == DTTicketDataView.WAIT_FOR_TRANSFER_STATUS || status == DTTicketDataView.TRANFERRED_STATUS || status == DTTicketDataView.REFUNDED_STATUS) {
            bundle.put("status", status);
            return;
        }
        if (bundle.has("session")) {
            status = ACTIVE;
        } else if ("single".equals(product.getString("kind"))) {
            status = rides.length() == 0 ? WAIT : active ? ACTIVE : DTTicketDataView.EXPIRED_STATUS;
        } else {
            status = active ? ACTIVE : bundle.getDouble("credit") > 0 ? WAIT : DTTicketDataView.NO_CREDIT;
        }
        if (status != bundle.getInt("status")) {
            bundle.put("status", status);
            bundle.put("changed", true);
        }
    }

    DTTicketDataView bundleView(JSONObject bundle) throws JSONException {
        JSONObject product = productOf(bundle);
        int status = bundle.getInt("status");
        DTTicketDataView view = ticketView(product, bundle.getString("identifier"), bundle.getString("name"), status);
        long end = 0;
        JSONArray rides = bundle.getJSONArray("rides");
        for (int i = 0; i < rides.length(); i++) {
            end = Math.max(end, rides.getJSONObject(i).getLong("end"));
        }
        view.setTime(status == ACTIVE && end > 0 ? end : bundle.getLong("time"));
        view.setAvailableCredit((float) bundle.getDouble("credit"));
        view.setHasChildren(product.optBoolean("hasChildren"));
        view.setIsOffline(bundle.optBoolean("offline"));
        // check-in channels while the ticket can be used, stop while a session runs
        List<DTActionDataView> actions = new ArrayList<>();
        if (bundle.has("session")) {
            actions.add(action("stop", bundle.getString("identifier") + "-stop", DTRichContentBuilder.localize("dt_ticket_action_stop"), null));
        } else if (bundle.getDouble("credit") > 0 && (status == WAIT || status == ACTIVE && "carnet".equals(product.getString("kind")))) {
            JSONArray checkins = product.getJSONArray("checkins");
            for (int i = 0; i < checkins.length(); i++) {
                JSONObject c = checkins.getJSONObject(i);
                DTActionDataView a = action(c.getString("action"), c.getString("identifier"), c.getString("details"), c.optJSONObject("params"));
                a.setHasPreview(c.optBoolean("hasPreview"));
                if (c.has("inputs")) {
                    a.setContainer(container(c.getJSONArray("inputs")));
                }
                actions.add(a);
            }
        }
        view.setActions(actions.toArray(new DTActionDataView[0]));
        if (!actions.isEmpty()) {
            // the first action's own text names the row's button, the detail's button and the validate dialog
            view.setActionShortcut(actions.get(0).getDetails());
            view.setAction(actions.get(0).getDetails());
        }
        List<DTActionDataView> operations = new ArrayList<>();
        JSONArray offered = product.optJSONArray("operations");
        for (int i = 0; offered != null && i < offered.length(); i++) {
            JSONObject operation = offered.getJSONObject(i);
            JSONObject params = operation.has("params") ? new JSONObject(operation.getJSONObject("params").toString()) : new JSONObject();
            params.put("identifier", bundle.getString("identifier"));
            params.put("bundleId", bundle.getString("identifier"));
            if (bundle.has("session")) {
                params.put("latitude", bundle.getJSONObject("session").optString("latitude"));
                params.put("longitude", bundle.getJSONObject("session").optString("longitude"));
            }
            String name = operation.getString("action");
            if (DTActionDataView.OPERATION_SUBSCRIPTION.equals(name)) {
                // what a subscription to the product needs: its code, name and price
                params.put("ticketId", product.getString("code"));
                params.put("ticketName", product.getString("name"));
                params.put("ticketPrice", money(product.getInt("price") / 100.0));
            }
            operations.add(action(name, bundle.getString("identifier") + "-" + name, operation.getString("details"), params));
        }
        view.setOperations(operations.toArray(new DTActionDataView[0]));
        StringBuilder html = new StringBuilder("<html><body><h3>").append(bundle.getString("name")).append("</h3><p>")
                .append(product.getString("vendor")).append("</p><p>").append(statusText(status)).append("</p>");
        if (!"single".equals(product.getString("kind"))) {
            html.append("<p>").append(creditText(product, bundle.getDouble("credit"))).append("</p>");
        }
        if (end > 0) {
            html.append("<p>").append(DTRichContentBuilder.localize("dt_ticket_checkin_expiration")).append(" ").append(stamp(end)).append("</p>");
        }
        html.append(codeHtml(bundle.getString("identifier")));
        // the parking history opens from a link in the content, the app's operations link
        if (hasOperation(product, "showParkings")) {
            html.append("<p><a href=\"dropticket://operations/showParkings\">Parkings</a></p>");
        }
        view.setRichContent(html.append("</body></html>").toString());
        return view;
    }

    private DTTicketDataView rideView(JSONObject bundle, JSONObject ride) throws JSONException {
        JSONObject product = productOf(bundle);
        DTTicketDataView view = ticketView(product, ride.getString("identifier"), bundle.getString("name") + " " + ride.getInt("number"), ride.getInt("status"));
        view.setTime(ride.getLong("end"));
        view.setRichContent("<html><body><h3>" + view.getName() + "</h3><p>" + statusText(view.getStatus()) + "</p><p>"
                + DTRichContentBuilder.localize("dt_ticket_checkin_expiration") + " " + stamp(ride.getLong("end")) + "</p>"
                + codeHtml(bundle.getString("identifier")) + "</body></html>");
        return view;
    }

    private DTTicketDataView ticketView(JSONObject product, String identifier, String name, int status) throws JSONException {
        DTTicketDataView view = new DTTicketDataView();
        view.setIdentifier(identifier);
        view.setName(name);
        view.setVendor(product.getString("vendor"));
        view.setVendorCode(product.getString("vendorCode"));
        view.setStatus(status);
        view.setTypes(strings(product.getJSONArray("types")));
        view.setInfo(product.optString("info", null));
        view.setHasInfo(product.has("info"));
        return view;
    }

    private List<DTDataView> checkOperation(Map<String, String> p) throws Failure, JSONException {
        String operation = req(p, "operation");
        JSONObject bundle = bundle(p.containsKey("bundleId") ? p.get("bundleId") : req(p, "identifier"));
        if (!hasOperation(productOf(bundle), operation)) {
            throw new Failure(DTErrorDataView.DT_NOT_IMPLEMENTED, "operation not available");
        }
        int status = bundle.getInt("status");
        if (status == DTTicketDataView.EXPIRED_STATUS) {
            throw new Failure(DTErrorDataView.DT_ERROR_TICKET_EXPIRED, "ticket expired");
        }
        if (status == DTTicketDataView.REFUNDED_STATUS) {
            throw new Failure(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, "ticket refunded");
        }
        // a ticket handed on by its transfer code is no longer this wallet's to hand on
        if (DTActionDataView.OPERATION_TRANSFER.equals(operation) && (status == ACTIVE || status == DTTicketDataView.TRANFERRED_STATUS || bundle.getJSONArray("rides").length() > 0)) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSFER_TICKET_IS_ACTIVE, "ticket already used");
        }
        return views();
    }

    private List<DTDataView> checkinPreview(Map<String, String> p) throws Failure, JSONException {
        JSONObject bundle = bundle(req(p, "identifier"));
        JSONObject product = productOf(bundle);
        String text;
        if (DTActionDataView.START_STOP.equals(p.get("channel"))) {
            JSONObject zone = zone(p.get("trackCode"));
            text = DTRichContentBuilder.stringFormat(DTRichContentBuilder.localize("dt_checkin_preview_only_start"), clock(now()))
                    + ", " + zone.getString("name") + ": " + money(zone.getDouble("rate")) + "/h, " + creditText(product, bundle.getDouble("credit"));
        } else {
            text = DTRichContentBuilder.stringFormat(DTRichContentBuilder.localize("dt_checkin_preview_only_end"), clock(now() + product.getLong("validity")));
            if (!"single".equals(product.getString("kind"))) {
                text += ", " + creditText(product, bundle.getDouble("credit") - 1) + " after this ride";
            }
        }
        DTStringDataView view = new DTStringDataView();
        view.setValue(text);
        return views(view);
    }

    private List<DTDataView> performAction(Map<String, String> p) throws Failure, JSONException {
        JSONObject bundle = bundle(req(p, "ticketIdentifier"));
        JSONObject product = productOf(bundle);
        String action = req(p, "action");
        String channel = req(p, "checkinIdentifier");
        long now = now();
        JSONArray pending = bundle.optJSONArray("pending");
        if (!"true".equals(p.get("offline")) && pending != null && remove(pending, action + " " + channel)) {
            // the online repeat of an action taken offline confirms it: one action, not two
            bundle.put("offline", pending.length() > 0);
            return views(bundleView(bundle));
        }
        if (DTActionDataView.STOP.equals(action)) {
            JSONObject session = bundle.optJSONObject("session");
            if (session == null) {
                throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_NOT_FOUND, "no parking running");
            }
            stopParking(bundle, session, now);
        } else {
            JSONObject checkin = find(product.getJSONArray("checkins"), "identifier", channel);
            if (checkin == null || !checkin.getString("action").equals(action)) {
                throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_NOT_FOUND, "check-in channel not found");
            }
            // a check-in point takes only its own codes: scanned or read as trackCode, typed in its form's first input
            String code = checkin.has("inputs") ? p.get(checkin.getJSONArray("inputs").getJSONObject(0).getString("name")) : p.get("trackCode");
            if (checkin.has("codes") && !contains(checkin.getJSONArray("codes"), String.valueOf(code))) {
                throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_INPUT_INVALID, "code not valid at this check-in point");
            }
            int status = bundle.getInt("status");
            if (status == ACTIVE && "single".equals(product.getString("kind")) || bundle.has("session")) {
                throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_ALREADY_ACTIVE, "ticket already active");
            }
            if (status == DTTicketDataView.EXPIRED_STATUS) {
                throw new Failure(DTErrorDataView.DT_ERROR_TICKET_EXPIRED, "ticket expired");
            }
            if (status == DTTicketDataView.REFUNDED_STATUS) {
                throw new Failure(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, "ticket refunded");
            }
            if (status == DTTicketDataView.WAIT_FOR_TRANSFER_STATUS || status == DTTicketDataView.TRANFERRED_STATUS) {
                throw new Failure(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, "ticket being transferred");
            }
            // a carnet validates one ride per check-in, companions' rides too
            if (bundle.getDouble("credit") <= 0) {
                throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_NO_CREDIT, "no credit left");
            }
            if (DTActionDataView.START_STOP.equals(action)) {
                String plate = p.get("plate");
                if (plate == null || plate.isEmpty()) {
                    throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_INVALID_PARAMS, "plate required");
                }
                JSONObject session = new JSONObject();
                session.put("zone", zone(p.get("trackCode")).getString("identifier"));
                session.put("plate", plate);
                session.put("start", now);
                session.put("latitude", p.get("latitude"));
                session.put("longitude", p.get("longitude"));
                bundle.put("session", session);
            } else {
                JSONObject ride = new JSONObject();
                JSONArray rides = bundle.getJSONArray("rides");
                ride.put("identifier", bundle.getString("identifier") + "-" + (rides.length() + 1));
                ride.put("number", rides.length() + 1);
                ride.put("status", ACTIVE);
                ride.put("start", now);
                ride.put("end", now + product.getLong("validity"));
                ride.put("channel", channel);
                rides.put(ride);
                bundle.put("credit", bundle.getDouble("credit") - 1);
            }
        }
        if ("true".equals(p.get("offline"))) {
            bundle.put("offline", true);
            bundle.put("pending", pending != null ? pending : new JSONArray());
            bundle.getJSONArray("pending").put(action + " " + channel);
        }
        refresh(bundle);
        bundle.remove("changed");
        return views(bundleView(bundle));
    }

    /** Ends a parking session: the minutes begun at the zone's hourly rate, up to the credit left. */
    private void stopParking(JSONObject bundle, JSONObject session, long now) throws JSONException {
        JSONObject zone = find(seed.getJSONArray("zones"), "identifier", session.getString("zone"));
        long minutes = Math.max(1, (now - session.getLong("start") + 59) / 60);
        double charge = Math.min(bundle.getDouble("credit"), Math.round(minutes * zone.getDouble("rate") / 60 * 100) / 100.0);
        bundle.put("credit", Math.round((bundle.getDouble("credit") - charge) * 100) / 100.0);
        JSONObject parking = new JSONObject();
        parking.put("identifier", nextId("P"));
        parking.put("plate", session.getString("plate"));
        parking.put("zone", zone.getString("identifier"));
        parking.put("zoneDescription", zone.getString("name"));
        parking.put("startTime", session.getLong("start"));
        parking.put("expirationTime", now);
        parking.put("charge", money(charge));
        bundle.getJSONArray("parkings").put(parking);
        bundle.remove("session");
    }

    private List<DTDataView> activeTickets(Map<String, String> p) throws Failure, JSONException {
        if (p.get("identifier") != null) {
            return views(bundleView(bundle(p.get("identifier"))));
        }
        List<DTDataView> list = new ArrayList<>();
        JSONArray bundles = bundleList();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            refresh(bundle);
            int status = bundle.getInt("status");
            // active ones, those whose status the clock or a refund has just changed, and with waitforaction
            // those waiting for a check-in
            if (status == ACTIVE || bundle.optBoolean("changed") || status == WAIT && "true".equals(p.get("waitforaction"))) {
                list.add(bundleView(bundle));
            }
            bundle.remove("changed");
        }
        return list;
    }

    private List<DTDataView> syncOffline() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray bundles = bundleList();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            if (bundle.optBoolean("offline")) {
                bundle.remove("offline");
                refresh(bundle);
                list.add(bundleView(bundle));
            }
        }
        return list;
    }

    private List<DTDataView> notifications(Map<String, String> p) throws JSONException {
        // one expiry reminder per ride or activation with an end, paired with its ticket, and one
        // per unused ticket
        List<DTDataView> list = new ArrayList<>();
        String ticket = p.get("identifier");
        String bundleId = p.get("bundle");
        JSONArray bundles = bundleList();
        JSONArray removed = array("removed");
        for (int i = 0; i < bundles.length() + removed.length(); i++) {
            // a merged or deleted bundle is answered with the removal of its reminders
            boolean gone = i >= bundles.length();
            JSONObject bundle = gone ? removed.getJSONObject(i - bundles.length()) : bundles.getJSONObject(i);
            refresh(bundle);
            JSONArray rides = bundle.getJSONArray("rides");
            // an unused ticket stays valid a year from its issue: reminded a day before, dropped once used
            // (an import names the bundle by the code it was imported with)
            if (bundle.getString("identifier").equals(bundleId) || bundle.getString("code").equals(bundleId)
                    || bundle.getString("identifier").equals(ticket) || ticket == null && bundleId == null) {
                long end = bundle.getLong("time") + 365L * 86400;
                DTNotificationDataView notification = new DTNotificationDataView();
                notification.setIdentifier(bundle.getString("identifier") + "-unused");
                notification.setType(DTNotificationDataView.DT_NOTIFICATION_REMINDER);
                notification.setInfo(bundle.getString("name") + ": " + DTRichContentBuilder.localize("dt_ticket_checkin_expiration") + " " + DTRichContentBuilder.format(end, EXTENDED_DATE));
                notification.setCreationTime(end - 86400);
                notification.setExpirationTime(end);
                notification.setRemove(gone || bundle.getInt("status") != WAIT || rides.length() > 0);
                list.add(notification);
                list.add(bundleView(bundle));
            }
            for (int j = 0; j < rides.length(); j++) {
                JSONObject ride = rides.getJSONObject(j);
                boolean named = bundle.getString("identifier").equals(bundleId) || ride.getString("identifier").equals(ticket)
                        || bundle.getString("identifier").equals(ticket);
                if (named || ticket == null && bundleId == null) {
                    DTNotificationDataView notification = new DTNotificationDataView();
                    notification.setIdentifier(ride.getString("identifier"));
                    notification.setType(DTNotificationDataView.DT_NOTIFICATION_REMINDER);
                    notification.setInfo(bundle.getString("name") + " expires at " + clock(ride.getLong("end")));
                    notification.setCreationTime(ride.getLong("start"));
                    notification.setExpirationTime(ride.getLong("end"));
                    notification.setRemove(gone || ride.getInt("status") != ACTIVE);
                    list.add(notification);
                    list.add(productOf(bundle).optBoolean("hasChildren") ? rideView(bundle, ride) : bundleView(bundle));
                }
            }
        }
        return list;
    }

    private List<DTDataView> transfer(Map<String, String> p) throws Failure, JSONException {
        JSONObject bundle = bundle(req(p, "identifier"));
        if (bundle.getInt("status") == DTTicketDataView.REFUNDED_STATUS) {
            throw new Failure(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, "ticket refunded");
        }
        if (bundle.getInt("status") == ACTIVE || bundle.getInt("status") == DTTicketDataView.TRANFERRED_STATUS || bundle.getJSONArray("rides").length() > 0) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSFER_TICKET_IS_ACTIVE, "ticket already used");
        }
        if (!bundle.has("transferCode") || bundle.getInt("status") != DTTicketDataView.WAIT_FOR_TRANSFER_STATUS) {
            bundle.put("transferCode", String.format(Locale.US, "%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000));
            bundle.put("transferEnd", now() + 86400);
            bundle.put("status", DTTicketDataView.WAIT_FOR_TRANSFER_STATUS);
        }
        DTTransferDataView transfer = new DTTransferDataView();
        transfer.setIdentifier(bundle.getString("identifier"));
        transfer.setCode(bundle.getString("transferCode"));
        transfer.setExpirationTime(bundle.getLong("transferEnd"));
        return views(bundleView(bundle), transfer);
    }

    private List<DTDataView> mergeable(Map<String, String> p) throws Failure, JSONException {
        String main = p.get("ticketId");
        String product = main != null ? bundle(main).getString("product") : null;
        List<DTDataView> list = new ArrayList<>();
        JSONArray bundles = bundleList();
        for (int i = 0; i < bundles.length(); i++) {
            JSONObject bundle = bundles.getJSONObject(i);
            refresh(bundle);
            if (!bundle.getString("identifier").equals(main) && mergeable(bundle) && (product == null || product.equals(bundle.getString("product")))) {
                list.add(bundleView(bundle));
            }
        }
        return list;
    }

    private boolean mergeable(JSONObject bundle) throws JSONException {
        return hasOperation(productOf(bundle), DTActionDataView.OPERATION_MERGE_START_AND_STOP)
                && !bundle.has("session") && bundle.getDouble("credit") > 0;
    }

    static boolean hasOperation(JSONObject product, String name) throws JSONException {
        JSONArray operations = product.optJSONArray("operations");
        return operations != null && find(operations, "action", name) != null;
    }

    private List<DTDataView> merge(Map<String, String> p) throws Failure, JSONException {
        JSONObject main = bundle(req(p, "ticketId"));
        List<DTDataView> removed = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (String id : req(p, "ticketIds").split(",")) {
            JSONObject other = bundle(id);
            if (other == main || !mergeable(other) || !other.getString("product").equals(main.getString("product"))) {
                throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "bundle " + id + " cannot be merged");
            }
            others.add(other);
        }
        for (JSONObject other : others) {
            main.put("credit", Math.round((main.getDouble("credit") + other.getDouble("credit")) * 100) / 100.0);
            removed.add(bundleView(other));
            removeBundle(other);
        }
        refresh(main);
        List<DTDataView> list = views(bundleView(main));
        list.addAll(removed);
        return list;
    }

    private List<DTDataView> parkings(Map<String, String> p) throws Failure, JSONException {
        JSONArray parkings = bundle(req(p, "ticketId")).getJSONArray("parkings");
        int offset = number(p.get("offset"), 0);
        int limit = number(p.get("limit"), 10);
        List<DTDataView> list = new ArrayList<>();
        // newest first
        for (int i = parkings.length() - 1 - offset; i >= 0 && list.size() < limit; i--) {
            JSONObject parking = parkings.getJSONObject(i);
            DTParkingDataView view = new DTParkingDataView();
            view.setIdentifier(parking.getString("identifier"));
            view.setPlate(parking.getString("plate"));
            view.setZone(parking.getString("zone"));
            view.setZoneDescription(parking.getString("zoneDescription"));
            // times as the parking history shows them
            view.setStartTime(stamp(parking.getLong("startTime")));
            view.setExpirationTime(stamp(parking.getLong("expirationTime")));
            view.setCharge(parking.getString("charge"));
            list.add(view);
        }
        return list;
    }

    private List<DTDataView> ticketInput(Map<String, String> p) throws Failure, JSONException {
        JSONObject product = productOf(bundle(req(p, "identifier")));
        String name = req(p, "input");
        JSONArray inputs = product.optJSONArray("inputs");
        JSONObject input = inputs != null ? find(inputs, "name", name) : null;
        if (input == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_CHECKIN_INPUT_INVALID, "unknown input");
        }
        DTInputDataView view = new DTInputDataView();
        view.setName(name);
        view.setType(input.getString("type"));
        view.setDetails(input.getString("details"));
        view.setRequired(input.optBoolean("required"));
        view.setValue(p.get(name));
        JSONArray options = input.optJSONArray("options");
        List<DTOptionDataView> list = new ArrayList<>();
        for (int i = 0; options != null && i < options.length(); i++) {
            DTOptionDataView option = new DTOptionDataView();
            option.setValue(options.getJSONObject(i).getString("value"));
            option.setDetails(options.getJSONObject(i).getString("details"));
            list.add(option);
        }
        view.setOptions(list.toArray(new DTOptionDataView[0]));
        return views(view);
    }

    // ------------------------------------------------------------------ plates

    private List<DTDataView> plates() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray plates = array("plates");
        for (int i = 0; i < plates.length(); i++) {
            JSONObject plate = plates.getJSONObject(i);
            DTPlateDataView view = new DTPlateDataView();
            view.setIdentifier(plate.getString("identifier"));
            view.setName(plate.getString("name"));
            view.setNumber(plate.getString("number"));
            view.setFavorite(plate.optBoolean("favorite"));
            list.add(view);
        }
        return list;
    }

    private String plateNumber(String number) throws Failure, JSONException {
        String normalized = number.replaceAll("\\s", "").toUpperCase(Locale.US);
        if (!normalized.matches("[A-Z0-9]{4,10}")) {
            throw new Failure(DTErrorDataView.DT_ERROR_PLATE_GENERIC, "invalid plate number");
        }
        return normalized;
    }

    private List<DTDataView> setPlate(Map<String, String> p) throws Failure, JSONException {
        String number = plateNumber(req(p, "number"));
        JSONArray plates = array("plates");
        if (find(plates, "number", number) != null) {
            throw new Failure(DTErrorDataView.DT_ERROR_PLATE_GENERIC, "plate already saved");
        }
        JSONObject plate = new JSONObject();
        plate.put("identifier", nextId("PL"));
        plate.put("name", p.containsKey("name") ? p.get("name") : number);
        plate.put("number", number);
        // the first plate is the favourite one
        plate.put("favorite", plates.length() == 0);
        plates.put(plate);
        return plates();
    }

    private JSONObject plate(String identifier) throws Failure, JSONException {
        JSONObject plate = find(array("plates"), "identifier", identifier);
        if (plate == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "plate not found");
        }
        return plate;
    }

    private List<DTDataView> editPlate(Map<String, String> p) throws Failure, JSONException {
        JSONObject plate = plate(req(p, "identifier"));
        if (p.get("name") != null) {
            plate.put("name", p.get("name"));
        }
        if (p.get("number") != null) {
            plate.put("number", plateNumber(p.get("number")));
        }
        if ("true".equals(p.get("favorite"))) {
            // only one favourite
            JSONArray plates = array("plates");
            for (int i = 0; i < plates.length(); i++) {
                plates.getJSONObject(i).put("favorite", plates.getJSONObject(i) == plate);
            }
        }
        return plates();
    }

    private List<DTDataView> deletePlate(Map<String, String> p) throws Failure, JSONException {
        JSONObject plate = plate(req(p, "identifier"));
        JSONArray plates = array("plates");
        removeBy(plates, "identifier", plate.getString("identifier"));
        if (plate.optBoolean("favorite") && plates.length() > 0) {
            plates.getJSONObject(0).put("favorite", true);
        }
        return plates();
    }

    private List<DTDataView> favoritePlate() throws Failure, JSONException {
        for (DTDataView view : plates()) {
            if (((DTPlateDataView) view).isFavorite()) {
                return views(view);
            }
        }
        throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "no favourite plate");
    }

    // ------------------------------------------------------------------ zones

    private JSONObject zone(String identifier) throws Failure, JSONException {
        JSONObject zone = identifier != null ? find(seed.getJSONArray("zones"), "identifier", identifier) : null;
        if (zone == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVICE_NOT_FOUND, "zone not found");
        }
        return zone;
    }

    private DTServiceDataView zoneView(JSONObject zone, String filter) throws JSONException {
        DTServiceDataView view = new DTServiceDataView();
        view.setIdentifier(zone.getString("identifier"));
        view.setName(zone.getString("name"));
        view.setDetails(zone.getString("details") + ", " + money(zone.getDouble("rate")) + "/h");
        view.setType(DTServiceTypeDataView.PARKING);
        view.setIcon(DTServiceTypeDataView.PARKING);
        view.setFilter(filter);
        view.setHasFilter(true);
        view.setNeedSpotNumber(zone.optBoolean("spotNumber"));
        JSONArray box = zone.getJSONArray("bounds");
        view.setBoundingBox((float) box.getDouble(0), (float) box.getDouble(1), (float) box.getDouble(2), (float) box.getDouble(3));
        return view;
    }

    private List<DTDataView> zones(Map<String, String> p) throws Failure, JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray zones = seed.getJSONArray("zones");
        if (p.get("latitude") != null && p.get("longitude") != null) {
            double lat = Double.parseDouble(p.get("latitude"));
            double lng = Double.parseDouble(p.get("longitude"));
            for (int i = 0; i < zones.length(); i++) {
                JSONArray box = zones.getJSONObject(i).getJSONArray("bounds");
                // distance from the point to the zone's box, in metres
                double dLat = Math.max(0, Math.max(box.getDouble(0) - lat, lat - box.getDouble(2))) * 111320;
                double dLng = Math.max(0, Math.max(box.getDouble(1) - lng, lng - box.getDouble(3))) * 111320 * Math.cos(Math.toRadians(lat));
                double distance = Math.hypot(dLat, dLng);
                if (distance == 0) {
                    list.add(zoneView(zones.getJSONObject(i), DTServiceDataView.FILTER_TYPE_LOCALIZED));
                } else if (distance <= seed.getDouble("nearMeters")) {
                    list.add(zoneView(zones.getJSONObject(i), DTServiceDataView.FILTER_TYPE_NEAR));
                }
            }
        }
        list.addAll(favoriteZones());
        return list;
    }

    private List<DTDataView> favoriteZones() throws Failure, JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray favorites = array("favoriteZones");
        for (int i = 0; i < favorites.length(); i++) {
            list.add(zoneView(zone(favorites.getString(i)), DTServiceDataView.FILTER_TYPE_FAVORITE));
        }
        return list;
    }

    private List<DTDataView> setFavoriteZone(Map<String, String> p, boolean favorite) throws Failure, JSONException {
        String identifier = zone(req(p, "identifier")).getString("identifier");
        JSONArray favorites = array("favoriteZones");
        remove(favorites, identifier);
        if (favorite) {
            favorites.put(identifier);
        }
        return favoriteZones();
    }

    // ------------------------------------------------------------------ saved cards

    private List<DTDataView> payMethods() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray cards = array("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            JSONObject params = new JSONObject();
            params.put("id", card.getString("identifier"));
            params.put("name", card.optString("issuer", "card"));
            params.put("issuer", card.optString("issuer", "card"));
            params.put("description", card.optString("description"));
            // the card's expiry month (MM/yy from the payment provider) in seconds
            try {
                params.put("expiration", String.valueOf(new SimpleDateFormat("MM/yy", Locale.US).parse(card.optString("expiration")).getTime() / 1000));
            } catch (ParseException e) {
                // no expiry known
            }
            list.add(action(DTActionDataView.CREDIT_CARD, card.getString("identifier"), card.optString("description"), params));
        }
        return list;
    }

    private List<DTDataView> setPayMethod(Map<String, String> p) throws Failure, JSONException {
        String token = req(p, "token");
        JSONArray cards = array("cards");
        JSONObject card = find(cards, "token", token);
        if (card == null) {
            card = new JSONObject();
            card.put("identifier", nextId("C"));
            card.put("token", token);
            cards.put(card);
        }
        card.put("description", p.get("description"));
        card.put("issuer", p.get("issuer"));
        card.put("expiration", p.get("expiration"));
        return views();
    }

    private List<DTDataView> deletePayMethod(Map<String, String> p) throws Failure, JSONException {
        if (!removeBy(array("cards"), "identifier", req(p, "id"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "card not found");
        }
        return views();
    }

    // ------------------------------------------------------------------ promo cards

    private List<DTDataView> promoTypes() throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        JSONArray types = seed.getJSONArray("promoTypes");
        for (int i = 0; i < types.length(); i++) {
            DTPromotypeDataView view = new DTPromotypeDataView();
            view.setIdentifier(types.getJSONObject(i).getString("identifier"));
            view.setName(types.getJSONObject(i).getString("name"));
            view.setDetail(types.getJSONObject(i).getString("detail"));
            list.add(view);
        }
        return list;
    }

    private DTPromocardDataView promocardView(JSONObject card) throws JSONException {
        JSONObject type = find(seed.getJSONArray("promoTypes"), "identifier", card.getString("typeId"));
        DTPromocardDataView view = new DTPromocardDataView();
        view.setIdentifier(card.getString("identifier"));
        view.setTypeId(card.getString("typeId"));
        view.setName(type.getString("name"));
        view.setDetail(type.getString("detail"));
        view.setCode(card.getString("code"));
        view.setExpirationDate(card.getLong("expirationDate"));
        view.setActive(card.getLong("expirationDate") > now());
        return view;
    }

    private JSONObject promocard(String identifier) throws Failure, JSONException {
        JSONObject card = find(array("promocards"), "identifier", identifier);
        if (card == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_FOUND, "promo card not found");
        }
        return card;
    }

    private List<DTDataView> savePromocard(Map<String, String> p, String identifier) throws Failure, JSONException {
        JSONObject card = identifier != null ? promocard(identifier) : new JSONObject();
        int notSaved = identifier != null ? DTErrorDataView.DT_ERROR_PROMOCARD_NOT_UPDATED : DTErrorDataView.DT_ERROR_PROMOCARD_NOT_CREATED;
        JSONObject type = find(seed.getJSONArray("promoTypes"), "identifier", req(p, "typeId"));
        if (type == null) {
            throw new Failure(notSaved, "unknown promo card type");
        }
        String code = req(p, "code").trim().toUpperCase(Locale.US);
        if (!code.matches(type.getString("pattern"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_VALID, "invalid code for " + type.getString("name"));
        }
        JSONObject same = find(array("promocards"), "code", code);
        if (same != null && same != card) {
            throw new Failure(notSaved, "promo card already saved");
        }
        if (identifier == null) {
            card.put("identifier", nextId("PC"));
            array("promocards").put(card);
        }
        card.put("typeId", type.getString("identifier"));
        card.put("code", code);
        card.put("expirationDate", now() + type.getLong("validityDays") * 86400);
        return views(promocardView(card));
    }

    private List<DTDataView> deletePromocard(Map<String, String> p) throws Failure, JSONException {
        removeBy(array("promocards"), "identifier", promocard(req(p, "identifier")).getString("identifier"));
        return views();
    }

    private List<DTDataView> promocards(Map<String, String> p) throws Failure, JSONException {
        if (p.get("identifier") != null) {
            return views(promocardView(promocard(p.get("identifier"))));
        }
        return page(array("promocards"), p, new Mapper() {
            public DTDataView map(JSONObject o) throws JSONException {
                return promocardView(o);
            }
        });
    }

    // ------------------------------------------------------------------ DropPay connections

    private DTConnectDataView connectionView(JSONObject c) throws JSONException {
        DTConnectDataView view = new DTConnectDataView();
        view.setIdentifier(c.getString("identifier"));
        view.setStatus(c.getLong("expirationDate") > now() ? "READY" : "EXPIRED");
        view.setType("droppay");
        view.setAction(c.getString("action"));
        view.setDetails(c.getString("details"));
        view.setExpirationDate(c.getLong("expirationDate"));
        return view;
    }

    private List<DTDataView> createConnection() throws Failure, JSONException {
        if (!logged()) {
            throw new Failure(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, "login required");
        }
        JSONArray connections = array("connections");
        JSONObject c = new JSONObject();
        c.put("identifier", nextId("DP"));
        c.put("details", "DropPay " + (connections.length() + 1));
        c.put("action", seed.getString("dropPayUrl") + "/connections/" + c.getString("identifier"));
        c.put("expirationDate", now() + 365L * 86400);
        connections.put(c);
        db.put("wizard", "ACCOUNT_CONFIRMED");
        return views(connectionView(c));
    }

    private JSONObject connection(String identifier) throws Failure, JSONException {
        JSONObject c = find(array("connections"), "identifier", identifier);
        if (c == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "connection not found");
        }
        return c;
    }

    private List<DTDataView> connections(Map<String, String> p) throws Failure, JSONException {
        if (p.get("identifier") != null) {
            return views(connectionView(connection(p.get("identifier"))));
        }
        return page(array("connections"), p, new Mapper() {
            public DTDataView map(JSONObject o) throws JSONException {
                return connectionView(o);
            }
        });
    }

    private List<DTDataView> updateConnection(Map<String, String> p) throws Failure, JSONException {
        JSONObject c = connection(req(p, "identifier"));
        if (p.get("description") != null && !p.get("description").trim().isEmpty()) {
            c.put("details", p.get("description").trim());
        }
        return views(connectionView(c));
    }

    private List<DTDataView> deleteConnection(Map<String, String> p) throws Failure, JSONException {
        String identifier = connection(req(p, "identifier")).getString("identifier");
        removeBy(array("connections"), "identifier", identifier);
        // its subscriptions can no longer renew
        JSONArray subscriptions = array("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            if (identifier.equals(subscriptions.getJSONObject(i).getString("connectionId"))) {
                subscriptions.getJSONObject(i).put("status", DTSubscriptionDataView.STATUS_FAILURE);
            }
        }
        return views();
    }

    private List<DTDataView> wizardStatus(Map<String, String> p) throws Failure, JSONException {
        List<String> steps = Arrays.asList("NOT_LOGGED", "LOGGED", "LOGGED_CONFIRMED", "ACCOUNT_CONFIRMED");
        if (p.get("status") != null) {
            if (!steps.contains(p.get("status"))) {
                throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "unknown status");
            }
            // the app reports the step the user has finished: the wizard moves on to the next
            db.put("wizard", steps.get(Math.min(steps.indexOf(p.get("status")) + 1, steps.size() - 1)));
        }
        String status = db.optString("wizard", "NOT_LOGGED");
        if (!logged()) {
            status = "NOT_LOGGED";
        } else if (status.equals("NOT_LOGGED")) {
            status = "LOGGED";
        }
        DTStringDataView view = new DTStringDataView();
        view.setValue(status);
        return views(view);
    }

    private List<DTDataView> dpConnectAuthorization(Map<String, String> p) throws Failure, JSONException {
        req(p, "url");
        // the pay token names the transaction; DropPay authorises it once the provider confirmed it (markPaid)
        if (!req(p, "token").startsWith("pay-") || !shop.paid(shop.transaction(req(p, "token").substring(4)))) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_BILLED, "payment not authorised");
        }
        return views();
    }

    // ------------------------------------------------------------------ subscriptions

    private DTSubscriptionDataView subscriptionView(JSONObject s) throws JSONException {
        DTSubscriptionDataView view = new DTSubscriptionDataView();
        view.setIdentifier(s.getString("identifier"));
        view.setConnectionId(s.getString("connectionId"));
        view.setProductId(s.getString("productId"));
        view.setName(s.getString("name"));
        view.setDetail(s.getString("detail"));
        view.setConnectionDetail(s.getString("connectionDetail"));
        view.setPrice(s.getInt("price"));
        view.setStatus(s.getString("status"));
        view.setRenewalDate(s.getLong("renewalDate"));
        if (DTSubscriptionDataView.STATUS_FAILURE.equals(s.getString("status"))) {
            view.setRenewalErrorCode(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_BILLED);
        }
        return view;
    }

    private List<DTDataView> createSubscription(Map<String, String> p) throws Failure, JSONException {
        JSONObject c = connection(req(p, "connectionId"));
        JSONObject product = product(req(p, "productId"));
        if (product == null || !product.has("price")) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVICE_NOT_FOUND, "product not found");
        }
        JSONObject s = new JSONObject();
        s.put("identifier", nextId("S"));
        s.put("connectionId", c.getString("identifier"));
        s.put("connectionDetail", c.getString("details"));
        s.put("productId", product.getString("code"));
        s.put("name", product.getString("name"));
        s.put("detail", product.getString("vendor"));
        s.put("price", product.getInt("price"));
        // the first charge waits for the bank, which never confirms one here
        s.put("status", DTSubscriptionDataView.STATUS_WAITING);
        s.put("renewalDate", now() + 30L * 86400);
        array("subscriptions").put(s);
        return views(subscriptionView(s));
    }

    private JSONObject subscription(String identifier) throws Failure, JSONException {
        JSONObject s = find(array("subscriptions"), "identifier", identifier);
        if (s == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "subscription not found");
        }
        return s;
    }

    private List<DTDataView> retrySubscription(Map<String, String> p) throws Failure, JSONException {
        JSONObject s = subscription(req(p, "subscriptionId"));
        connection(s.getString("connectionId"));
        s.put("status", DTSubscriptionDataView.STATUS_WAITING);
        return views(subscriptionView(s));
    }

    private List<DTDataView> deleteSubscription(Map<String, String> p) throws Failure, JSONException {
        removeBy(array("subscriptions"), "identifier", subscription(req(p, "identifier")).getString("identifier"));
        return views();
    }

    private List<DTDataView> subscriptions(Map<String, String> p) throws Failure, JSONException {
        if (p.get("identifier") != null) {
            return views(subscriptionView(subscription(p.get("identifier"))));
        }
        return page(array("subscriptions"), p, new Mapper() {
            public DTDataView map(JSONObject o) throws JSONException {
                return subscriptionView(o);
            }
        });
    }

    // ------------------------------------------------------------------ rewards

    private boolean stepDone(String code, String type) throws JSONException {
        switch (type) {
            case "LOGIN": return logged();
            case "ACCOUNT": return array("connections").length() > 0;
            case "CARD": return array("cards").length() > 0;
            default: return contains(array("rewards"), code);
        }
    }

    private DTRewardMissionDataView mission(String code) throws Failure, JSONException {
        JSONObject mission = code != null ? seed.getJSONObject("missions").optJSONObject(code) : null;
        if (mission == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "mission not found");
        }
        DTRewardMissionDataView view = new DTRewardMissionDataView();
        view.setIdentifier(code);
        view.setCode(code);
        view.setTitle(mission.getString("title"));
        view.setDescription(mission.getString("description"));
        view.setInfoUrl(mission.getString("infoUrl"));
        JSONArray steps = mission.getJSONArray("steps");
        List<DTRewardStepDataView> checkpoints = new ArrayList<>();
        boolean done = true;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            DTRewardStepDataView checkpoint = new DTRewardStepDataView();
            checkpoint.setType(step.getString("type"));
            checkpoint.setTitle(step.getString("title"));
            checkpoint.setDescription(step.getString("description"));
            boolean stepDone = stepDone(code, step.getString("type"));
            checkpoint.setStatus(stepDone ? "DONE" : "READY");
            done &= stepDone;
            DTRewardActionDataView action = new DTRewardActionDataView();
            action.setType(step.getJSONObject("action").getString("type"));
            action.setLink(step.getJSONObject("action").optString("link", null));
            action.setDescription(step.getJSONObject("action").getString("description"));
            checkpoint.setAction(action);
            checkpoints.add(checkpoint);
        }
        view.setCheckpoints(checkpoints.toArray(new DTRewardStepDataView[0]));
        view.setStatus(done ? "DONE" : "READY");
        return view;
    }

    private List<DTDataView> patchReward(Map<String, String> p) throws Failure, JSONException {
        String code = req(p, "identifier");
        DTRewardMissionDataView mission = mission(code);
        // the reward is claimed once every other step is done
        for (DTRewardStepDataView step : mission.getCheckpoints()) {
            if (step.getType() != DTRewardStepDataView.DTRewardStepType.REWARD && step.getStatus() != DTRewardStepDataView.DTRewardStepStatus.DONE) {
                throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "mission not completed");
            }
        }
        if (!contains(array("rewards"), code)) {
            array("rewards").put(code);
        }
        return views(mission(code));
    }

    // ------------------------------------------------------------------ inspector

    private JSONObject inspectorAccount(String username) throws Failure, JSONException {
        JSONObject account = username != null ? find(seed.getJSONArray("inspectors"), "username", username) : null;
        if (account == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_USER_NOT_FOUND, "unknown inspector");
        }
        return account;
    }

    private String inspectorPassword(JSONObject account) throws JSONException {
        JSONObject changed = db.optJSONObject("inspectorPasswords");
        return changed != null && changed.has(account.getString("username"))
                ? changed.getString(account.getString("username")) : account.getString("password");
    }

    private JSONObject inspector() throws Failure, JSONException {
        if (!db.has("inspector")) {
            throw new Failure(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, "inspector not logged in");
        }
        return inspectorAccount(db.getString("inspector"));
    }

    private DTInspectorUserDataView inspectorView(JSONObject account) throws JSONException {
        DTInspectorUserDataView view = new DTInspectorUserDataView();
        view.setIdentifier(account.getString("identifier"));
        view.setUsername(account.getString("username"));
        view.setCompany(account.getString("company"));
        return view;
    }

    private List<DTDataView> inspectorLogin(Map<String, String> p) throws Failure, JSONException {
        JSONObject account = inspectorAccount(p.get("username"));
        if (!inspectorPassword(account).equals(p.get("password"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_MATCH, "wrong password");
        }
        db.put("inspector", account.getString("username"));
        return views(inspectorView(account));
    }

    private List<DTDataView> inspectorChangePassword(Map<String, String> p) throws Failure, JSONException {
        JSONObject account = inspectorAccount(p.get("username"));
        String password = req(p, "newPassword");
        if (!inspectorPassword(account).equals(p.get("password")) || !password.equals(p.get("confirmNewPassword"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_MATCH, "passwords do not match");
        }
        if (password.equals(p.get("password"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_USER_PASSWORD_ALREADY_USED, "password already used");
        }
        if (password.length() < 8 || !password.matches(".*[0-9].*") || !password.matches(".*[A-Za-z].*")) {
            throw new Failure(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_SECURE, "password not secure");
        }
        if (!db.has("inspectorPasswords")) {
            db.put("inspectorPasswords", new JSONObject());
        }
        db.getJSONObject("inspectorPasswords").put(account.getString("username"), password);
        db.put("inspector", account.getString("username"));
        return views(inspectorView(account));
    }

    /** The ticket that a passenger shows (its identifier or import code), as the inspector's company sees it. */
    private JSONObject inspected(String company, String value) throws Failure, JSONException {
        JSONObject bundle = value != null ? find(bundleList(), "identifier", value) : null;
        if (bundle == null && value != null) {
            bundle = find(bundleList(), "code", value);
        }
        if (bundle == null || company != null && !company.equals(productOf(bundle).getString("vendorCode"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_CHECK_NOT_FOUND, "ticket not found");
        }
        refresh(bundle);
        return bundle;
    }

    private List<DTDataView> inspectorCheck(Map<String, String> p) throws Failure, JSONException {
        JSONObject account = inspector();
        String service = p.get("service");
        JSONObject bundle = inspected(p.containsKey("company") ? p.get("company") : account.getString("company"), req(p, "value"));
        if (service != null && !contains(productOf(bundle).getJSONArray("types"), service)) {
            throw new Failure(DTErrorDataView.DT_ERROR_CHECK_CHANNEL_NOT_FOUND, "ticket not valid for " + service);
        }
        return views(bundleView(bundle));
    }

    private List<DTDataView> inspectorManual(Map<String, String> p) throws Failure, JSONException {
        JSONObject account = inspector();
        JSONObject bundle = inspected(account.getString("company"), req(p, "ticketId"));
        Map<String, String> action = new HashMap<>(p);
        action.put("ticketIdentifier", bundle.getString("identifier"));
        action.put("checkinIdentifier", req(p, "checkinId"));
        JSONObject checkin = find(productOf(bundle).getJSONArray("checkins"), "identifier", p.get("checkinId"));
        action.put("action", checkin != null ? checkin.getString("action") : "");
        return performAction(action);
    }

    // ------------------------------------------------------------------ helpers

    interface Mapper {
        DTDataView map(JSONObject o) throws JSONException;
    }

    /** Pages of 10 from the offset param. */
    private List<DTDataView> page(JSONArray array, Map<String, String> p, Mapper mapper) throws JSONException {
        List<DTDataView> list = new ArrayList<>();
        for (int i = number(p.get("offset"), 0); i < array.length() && list.size() < 10; i++) {
            list.add(mapper.map(array.getJSONObject(i)));
        }
        return list;
    }

    static List<DTDataView> views(DTDataView... views) {
        return new ArrayList<>(Arrays.asList(views));
    }

    static DTActionDataView action(String action, String identifier, String details, JSONObject params) throws JSONException {
        DTActionDataView view = new DTActionDataView();
        view.setAction(action);
        view.setIdentifier(identifier);
        view.setDetails(details);
        if (params != null) {
            for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = params.get(key);
                view.getParams().put(key, value instanceof JSONArray || value instanceof JSONObject ? value.toString() : String.valueOf(value));
            }
        }
        return view;
    }

    /** A check-in form: one group of the listed inputs. */
    static DTContainerInputDataView container(JSONArray inputs) throws JSONException {
        List<DTInputDataView> list = new ArrayList<>();
        for (int i = 0; i < inputs.length(); i++) {
            JSONObject input = inputs.getJSONObject(i);
            DTInputDataView view = new DTInputDataView();
            view.setName(input.getString("name"));
            view.setType(input.getString("type"));
            view.setDetails(input.getString("details"));
            view.setRequired(input.optBoolean("required"));
            view.setCacheable(input.optBoolean("cacheable"));
            list.add(view);
        }
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(new ArrayList<>(list));
        DTContainerInputDataView container = new DTContainerInputDataView();
        container.setGroups(new ArrayList<>(Arrays.asList(group)));
        return container;
    }

    static String req(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "missing " + key);
        }
        return value;
    }

    static int number(String value, int fallback) {
        try {
            return value != null ? Integer.parseInt(value) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void putNonEmpty(JSONObject o, String key, String value) throws JSONException {
        if (value != null && !value.trim().isEmpty()) {
            o.put(key, value.trim());
        }
    }

    JSONArray array(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean removeBy(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean remove(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    static String[] strings(JSONArray array) throws JSONException {
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    String nextId(String prefix) throws JSONException {
        db.put("seq", db.optInt("seq") + 1);
        return prefix + db.getInt("seq");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time as dt-lib writes it, with its day when that isn't today. */
    static String clock(long seconds) {
        boolean today = DTRichContentBuilder.format(seconds, "yyyyMMdd").equals(DTRichContentBuilder.format(now(), "yyyyMMdd"));
        return DTRichContentBuilder.format(seconds, today ? TIME : DATETIME);
    }

    static String stamp(long seconds) {
        return DTRichContentBuilder.format(seconds, EXTENDED_DATETIME);
    }

    /** The ticket's code under its title, as the 2D code (a PNG) that an inspector's check reads. */
    private static String codeHtml(String value) {
        return "<p>" + DTRichContentBuilder.localize("dt_ticket_code") + "</p><img src=\"data:image/png;base64,"
                + DTRichContentBuilder.code2D(value, "QR_CODE", 240, 240).replace("\n", "") + "\"/>";
    }

    static String money(double euros) {
        return String.format(Locale.US, "€%.2f", euros);
    }

    private static String creditText(JSONObject product, double credit) {
        String unit = DTRichContentBuilder.localize(credit == 1 ? "dt_info_carnet_travel_unit" : "dt_info_carnet_travel_units");
        return product.has("rides") ? (int) credit + " " + unit + " left" : money(credit) + " left";
    }

    private static String statusText(int status) {
        switch (status) {
            case DTTicketDataView.ACTIVE_STATUS: return DTRichContentBuilder.localize("dt_info_active");
            case DTTicketDataView.EXPIRED_STATUS: return DTRichContentBuilder.localize("dt_info_expired");
            case DTTicketDataView.NO_CREDIT: return DTRichContentBuilder.localize("dt_info_no_credit");
            case DTTicketDataView.WAIT_FOR_TRANSFER_STATUS: return DTRichContentBuilder.localize("dt_info_wait_for_transfer");
            case DTTicketDataView.TRANFERRED_STATUS: return DTRichContentBuilder.localize("dt_info_transferred");
            case DTTicketDataView.REFUNDED_STATUS: return DTRichContentBuilder.localize("dt_info_refunded");
            default: return DTRichContentBuilder.localize("dt_info_wait_for_action");
        }
    }

    private void save() throws IOException, JSONException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(db.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
