package com.lantadex.dtmodule;

import static com.lantadex.dtmodule.DTLibEngine.action;
import static com.lantadex.dtmodule.DTLibEngine.find;
import static com.lantadex.dtmodule.DTLibEngine.money;
import static com.lantadex.dtmodule.DTLibEngine.now;
import static com.lantadex.dtmodule.DTLibEngine.number;
import static com.lantadex.dtmodule.DTLibEngine.req;
import static com.lantadex.dtmodule.DTLibEngine.strings;
import static com.lantadex.dtmodule.DTLibEngine.views;

import com.lantadex.dtmodule.DTLibEngine.Failure;
import com.lantadex.dtmodule.forms.DTFormDataView;
import com.lantadex.dtmodule.forms.DTInputsStepDataView;
import com.lantadex.dtmodule.forms.DTOfferDataView;
import com.lantadex.dtmodule.forms.DTOfferServiceDataView;
import com.lantadex.dtmodule.forms.DTPassengerDataView;
import com.lantadex.dtmodule.forms.DTPassengersStepDataView;
import com.lantadex.dtmodule.forms.DTProductsStepDataView;
import com.lantadex.dtmodule.forms.DTRefundStepDataView;
import com.lantadex.dtmodule.forms.DTRouteDataView;
import com.lantadex.dtmodule.forms.DTRoutesStepDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTSolutionStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the shop side of the ticketing server behind dt-lib (used by DTLibEngine): the
 * catalogue (dt-lib-catalogue.json) with search and filters, the booking forms and their steps,
 * and purchases, whose paid transactions issue tickets into the engine's wallet. The payment
 * providers never confirm a payment; DTLibEngine.markPaid stands for their confirmation.
 */
class DTLibShop {

    private static final String CATALOGUE = "dt-lib-catalogue.json";

    private final DTLibEngine engine;
    private JSONObject catalogue;

    DTLibShop(DTLibEngine engine) {
        this.engine = engine;
    }

    private JSONObject catalogue() throws JSONException {
        if (catalogue == null) {
            try (InputStream in = DTLibShop.class.getResourceAsStream(CATALOGUE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalogue;
    }

    List<DTDataView> handle(String command, Map<String, String> p) throws Failure, JSONException {
        switch (command) {
            case "shop.home": return views(page(catalogue().getJSONObject("home"), p));
            case "shop.page": return views(page(shopPage(p), p));
            case "shop.section": return views(shopSection(p));
            case "shop.item": return views(item(p));
            case "shop.keywords": return keywords(p);
            case "shop.items.keyword": return views(searchSection(req(p, "keyword"), p));
            case "getfilter": return views(filter(p));
            case "getfilterinputs": return filterInputs(p);
            case "forms.createform": return createForm(p);
            case "forms.updateform": return updateForm(p);
            case "forms.updatestep": return updateStep(p);
            case "transaction": return transactionCommand(p);
            case "gettransaction": return views(transactionView(transaction(req(p, "identifier"))));
            case "begintransaction": return beginTransaction(p);
            case "createpayorder": return createPayOrder(p);
            case "committransaction": return commit(p);
            case "importtransaction": return importTransaction(p);
            default:
                throw new Failure(DTErrorDataView.DT_ERROR_COMMAND_NOT_FOUND, "unknown command " + command);
        }
    }

    // ------------------------------------------------------------------ catalogue

    private JSONObject named(String list, String identifier, int notFound) throws Failure, JSONException {
        JSONObject o = find(catalogue().getJSONArray(list), "identifier", identifier);
        if (o == null) {
            throw new Failure(notFound, identifier + " not found");
        }
        return o;
    }

    /** Whether the item is sold around the point the caller sent (anywhere without a point or an area). */
    private static boolean near(JSONObject item, Map<String, String> p) throws JSONException {
        JSONArray area = item.optJSONArray("area");
        if (area == null || p.get("latitude") == null || p.get("longitude") == null) {
            return true;
        }
        double lat = Double.parseDouble(p.get("latitude"));
        double dLat = (lat - area.getDouble(0)) * 111.32;
        double dLng = (Double.parseDouble(p.get("longitude")) - area.getDouble(1)) * 111.32 * Math.cos(Math.toRadians(lat));
        return Math.hypot(dLat, dLng) <= area.getDouble(2);
    }

    /** Whether the item has the values the caller sent for a filter's inputs (a filter's result page). */
    private boolean chosen(JSONObject item, Map<String, String> p) throws JSONException {
        JSONObject values = item.optJSONObject("values") != null ? item.getJSONObject("values") : new JSONObject();
        JSONArray filters = catalogue().getJSONArray("filters");
        for (int i = 0; i < filters.length(); i++) {
            JSONArray inputs = filters.getJSONObject(i).getJSONArray("inputs");
            for (int j = 0; j < inputs.length(); j++) {
                String name = inputs.getJSONObject(j).getString("name");
                if (p.get(name) != null && !p.get(name).equals(values.optString(name))) {
                    return false;
                }
            }
        }
        return true;
    }

    private List<JSONObject> visibleItems(JSONObject section, Map<String, String> p) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray ids = section.getJSONArray("items");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = find(catalogue().getJSONArray("items"), "identifier", ids.getString(i));
            if (near(item, p) && chosen(item, p)) {
                items.add(item);
            }
        }
        return items;
    }

    private JSONObject shopPage(Map<String, String> p) throws Failure, JSONException {
        if (p.get("serviceIdentifier") != null) {
            JSONObject page = find(catalogue().getJSONArray("pages"), "service", p.get("serviceIdentifier"));
            if (page == null) {
                throw new Failure(DTErrorDataView.DT_SHOP_PAGE_NOT_FOUND, "no page for " + p.get("serviceIdentifier"));
            }
            return page;
        }
        // the home page pages on like any other
        if (catalogue().getJSONObject("home").getString("identifier").equals(p.get("identifier"))) {
            return catalogue().getJSONObject("home");
        }
        return named("pages", req(p, "identifier"), DTErrorDataView.DT_SHOP_PAGE_NOT_FOUND);
    }

    /** A page of sections (pageSize per offset), leaving out sections with nothing sold around the point. */
    private DTPageDataView page(JSONObject page, Map<String, String> p) throws Failure, JSONException {
        int size = catalogue().getInt("pageSize");
        int offset = number(p.get("offset"), 0);
        List<DTSectionDataView> sections = new ArrayList<>();
        JSONArray ids = page.getJSONArray("sections");
        int visible = 0;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject section = named("sections", ids.getString(i), DTErrorDataView.DT_SHOP_SECTION_NOT_FOUND);
            if (!visibleItems(section, p).isEmpty() && visible++ >= offset * size && sections.size() < size) {
                sections.add(section(section, p, 0));
            }
        }
        DTPageDataView view = new DTPageDataView();
        view.setIdentifier(page.getString("identifier"));
        view.setShortDescription(page.getString("shortDescription"));
        view.setLongDescription(page.getString("longDescription"));
        view.setOffset(offset);
        view.setHasMore(visible > (offset + 1) * size);
        view.setHasInfiniteScroll(page.optBoolean("infiniteScroll"));
        view.setSections(sections.toArray(new DTSectionDataView[0]));
        return view;
    }

    /** A section with one page of its items (pageSize per offset). */
    private DTSectionDataView section(JSONObject section, Map<String, String> p, int offset) throws Failure, JSONException {
        int size = catalogue().getInt("pageSize");
        List<JSONObject> items = visibleItems(section, p);
        List<DTItemDataView> page = new ArrayList<>();
        for (int i = offset * size; i < items.size() && page.size() < size; i++) {
            page.add(itemView(items.get(i)));
        }
        DTSectionDataView view = new DTSectionDataView();
        view.setIdentifier(section.getString("identifier"));
        view.setType(section.getString("type"));
        view.setShortDescription(section.getString("shortDescription"));
        view.setLongDescription(section.getString("longDescription"));
        view.setAction("detail(section://" + section.getString("identifier") + ")");
        view.setOffset(offset);
        view.setHasMore(items.size() > (offset + 1) * size);
        view.setItems(page.toArray(new DTItemDataView[0]));
        return view;
    }

    private DTTicketItemDataView itemView(JSONObject item) throws Failure, JSONException {
        JSONObject product = engine.product(item.getString("product"));
        int price = product.getInt("price");
        DTTicketItemDataView view = new DTTicketItemDataView();
        view.setIdentifier(item.getString("identifier"));
        view.setType(DTItemDataView.PRODUCT);
        view.setShortDescription(item.getString("shortDescription"));
        view.setLongDescription(item.getString("longDescription"));
        view.setVendorCode(product.getString("vendorCode"));
        view.setServiceTypes(strings(product.getJSONArray("types")));
        view.setBanner(item.optString("banner", null));
        if (item.has("filter")) {
            view.setAction("perform(arst://" + item.getString("filter") + ")");
        } else if (item.has("form")) {
            view.setAction("perform(form://" + item.getString("form") + ")");
        } else {
            view.setAction("detail(product://" + item.getString("identifier") + ")");
            view.setPrice(money(price / 100.0));
            view.setCaption(money(price / 100.0));
        }
        view.setRichContent("<html><body><h3>" + item.getString("shortDescription") + "</h3><p>" + item.getString("longDescription") + "</p></body></html>");
        view.setProvider(provider(product, price, item.optInt("maxQuantity", 1)));
        return view;
    }

    /** The purchasable bundle behind an item: its identifier is what a transaction is created from. */
    private DTProviderDataView provider(JSONObject product, int price, int quantity) throws JSONException {
        JSONObject vendor = catalogue().getJSONObject("vendors").getJSONObject(product.getString("vendorCode"));
        DTProviderDataView view = new DTProviderDataView();
        view.setIdentifier(product.getString("code"));
        view.setName(product.getString("name"));
        view.setVendor(product.getString("vendor"));
        view.setVendorCode(product.getString("vendorCode"));
        view.price = money(price / 100.0);
        view.setQuantity(quantity);
        view.setTypes(strings(product.getJSONArray("types")));
        view.setPayChannels(payChannels(vendor).toArray(new DTActionDataView[0]));
        view.setInputs(inputs(vendor.getJSONArray("inputs"), null).toArray(new DTInputDataView[0]));
        return view;
    }

    private DTItemDataView item(Map<String, String> p) throws Failure, JSONException {
        if (p.get("formId") != null) {
            JSONObject form = form(p.get("formId"));
            if (!DTFormDataView.kDTStatusCompleted.equals(form.getString("status"))) {
                throw new Failure(DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND, "form not completed");
            }
            DTTicketItemDataView view = itemView(named("items", form.getString("item"), DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND));
            view.setIdentifier(form.getString("identifier"));
            view.setShortDescription(form.getString("summary"));
            view.setPrice(money(form.getInt("total") / 100.0));
            view.getProvider().price = view.getPrice();
            view.getProvider().setQuantity(1);
            return view;
        }
        if (p.get("bundleIdentifier") != null) {
            JSONObject item = find(catalogue().getJSONArray("items"), "product", p.get("bundleIdentifier"));
            if (item == null) {
                throw new Failure(DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND, "bundle not sold");
            }
            // the bundle itself is bought, at its price, also a form item's
            DTTicketItemDataView view = itemView(item);
            view.setPrice(view.getProvider().price);
            return view;
        }
        return itemView(named("items", req(p, "identifier"), DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND));
    }

    private List<DTDataView> keywords(Map<String, String> p) throws JSONException {
        String typed = p.get("keyword") != null ? p.get("keyword").trim().toLowerCase(Locale.ROOT) : "";
        TreeSet<String> found = new TreeSet<>();
        JSONArray items = catalogue().getJSONArray("items");
        for (int i = 0; i < items.length() && !typed.isEmpty(); i++) {
            JSONArray keywords = items.getJSONObject(i).getJSONArray("keywords");
            for (int j = 0; j < keywords.length(); j++) {
                if (keywords.getString(j).startsWith(typed)) {
                    found.add(keywords.getString(j));
                }
            }
        }
        List<DTDataView> list = new ArrayList<>();
        for (String keyword : found) {
            DTStringDataView view = new DTStringDataView();
            view.setValue(keyword);
            list.add(view);
        }
        return list;
    }

    /** A catalogue section, or the section of a keyword's results, which is named after the keyword. */
    private DTSectionDataView shopSection(Map<String, String> p) throws Failure, JSONException {
        String identifier = req(p, "identifier");
        if (find(catalogue().getJSONArray("sections"), "identifier", identifier) == null && !keywords(Map.of("keyword", identifier.replaceFirst("^K-", ""))).isEmpty()) {
            return searchSection(identifier, p);
        }
        return section(named("sections", identifier, DTErrorDataView.DT_SHOP_SECTION_NOT_FOUND), p, number(p.get("offset"), 0));
    }

    /** The items with a keyword beginning so, wherever they are sold: a keyword search sends no point, so its later pages leave out the point too. */
    private DTSectionDataView searchSection(String typed, Map<String, String> p) throws Failure, JSONException {
        String keyword = typed.replaceFirst("^K-", "").trim().toLowerCase(Locale.ROOT);
        JSONObject section = new JSONObject();
        section.put("identifier", typed);
        section.put("type", DTSectionDataView.VERTICAL);
        section.put("shortDescription", keyword);
        section.put("longDescription", "");
        JSONArray ids = new JSONArray();
        JSONArray items = catalogue().getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONArray keywords = items.getJSONObject(i).getJSONArray("keywords");
            for (int j = 0; j < keywords.length(); j++) {
                if (keywords.getString(j).startsWith(keyword)) {
                    ids.put(items.getJSONObject(i).getString("identifier"));
                    break;
                }
            }
        }
        section.put("items", ids);
        DTSectionDataView view = section(section, Map.of(), number(p.get("offset"), 0));
        // its '›' opens the results on a page of their own, under an id of their own (K-keyword)
        view.setAction("detail(section://K-" + keyword + ")");
        return view;
    }

    // ------------------------------------------------------------------ filters

    private DTFilterDataView filter(Map<String, String> p) throws Failure, JSONException {
        JSONObject filter = named("filters", req(p, "identifier"), DTErrorDataView.DT_ERROR_FILTER_NOT_FOUND);
        DTFilterDataView view = new DTFilterDataView();
        view.setIdentifier(filter.getString("identifier"));
        view.setName(filter.getString("name"));
        view.setDetails(filter.getString("details"));
        view.setInputs(inputs(filter.getJSONArray("inputs"), p).toArray(new DTInputDataView[0]));
        return view;
    }

    private List<DTDataView> filterInputs(Map<String, String> p) throws Failure, JSONException {
        return new ArrayList<DTDataView>(filter(p).getInputs());
    }

    /**
     * Inputs with the values chosen so far; an input that depends on another offers the options of
     * the value chosen there, and a value no longer offered is dropped.
     */
    private static List<DTInputDataView> inputs(JSONArray definitions, Map<String, String> chosen) throws JSONException {
        List<DTInputDataView> inputs = new ArrayList<>();
        for (int i = 0; i < definitions.length(); i++) {
            JSONObject d = definitions.getJSONObject(i);
            DTInputDataView input = new DTInputDataView();
            input.setName(d.getString("name"));
            input.setType(d.getString("type"));
            input.setDetails(d.getString("details"));
            input.setRequired(d.optBoolean("required"));
            input.setRegex(d.optString("regex", null));
            input.setExample(d.optString("example", null));
            // an input that others depend on asks for the update of the inputs when it changes
            for (int j = 0; j < definitions.length(); j++) {
                input.setSyncable(input.isSynchable() || d.getString("name").equals(definitions.getJSONObject(j).optString("dependsOn")));
            }
            Map<String, String> params = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = d.has("params") ? d.getJSONObject("params").keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, d.getJSONObject("params").getString(key));
            }
            input.setParams(params);
            JSONArray options = d.optJSONArray("options");
            if (d.has("dependsOn")) {
                String on = chosen != null ? chosen.get(d.getString("dependsOn")) : null;
                options = on != null ? d.getJSONObject("options").optJSONArray(on) : null;
                input.setEditable(options != null);
            }
            String value = chosen != null ? chosen.get(d.getString("name")) : null;
            if (value == null && d.has("value")) {
                value = d.getString("value");
            }
            List<DTOptionDataView> list = new ArrayList<>();
            for (int j = 0; options != null && j < options.length(); j++) {
                DTOptionDataView option = new DTOptionDataView();
                option.setValue(options.getJSONObject(j).getString("value"));
                option.setDetails(options.getJSONObject(j).getString("details"));
                list.add(option);
                if (option.getValue().equals(value)) {
                    input.setValueDetails(option.getDetails());
                }
            }
            if (d.has("options") && input.getValueDetails() == null) {
                value = null;
            }
            if (!d.has("options")) {
                // shown as typed, as the app's cells keep it (a date cell shows it formatted)
                input.setValueDetails(value);
            }
            input.setValue(value);
            input.setOptions(list.toArray(new DTOptionDataView[0]));
            inputs.add(input);
        }
        return inputs;
    }

    // ------------------------------------------------------------------ booking forms

    private JSONObject formDefinition(JSONObject form) throws JSONException {
        return catalogue().getJSONObject("forms").getJSONObject(form.getString("form"));
    }

    private JSONObject form(String identifier) throws Failure, JSONException {
        JSONObject form = identifier != null ? find(engine.array("forms"), "identifier", identifier) : null;
        if (form == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "form not found");
        }
        return form;
    }

    private List<DTDataView> createForm(Map<String, String> p) throws Failure, JSONException {
        // a wallet operation sends the form in formIssuerId and its ticket as identifier
        String name = p.containsKey("formIssuerId") ? p.get("formIssuerId") : req(p, "identifier");
        if (!catalogue().getJSONObject("forms").has(name)) {
            throw new Failure(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, "form not found");
        }
        JSONObject form = new JSONObject();
        form.put("identifier", engine.nextId("F"));
        form.put("form", name);
        form.put("status", DTFormDataView.kDTStatusReady);
        form.put("choices", new JSONObject());
        JSONObject item = find(catalogue().getJSONArray("items"), "form", name);
        if (item != null) {
            form.put("item", item.getString("identifier"));
        }
        String step;
        switch (name) {
            case "TRAIN": step = DTStepDataView.INPUTS_STEP; break;
            case "BUS": step = DTStepDataView.ROUTES_STEP; break;
            default:
                JSONObject bundle = engine.bundle(p.containsKey("bundleId") ? p.get("bundleId") : req(p, "identifier"));
                if (bundle.getInt("status") == DTTicketDataView.REFUNDED_STATUS) {
                    throw new Failure(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, "ticket refunded");
                }
                if (bundle.getJSONArray("rides").length() > 0 || bundle.has("session") || bundle.getInt("status") != DTTicketDataView.WAIT_FOR_ACTION_STATUS) {
                    throw new Failure(DTErrorDataView.DT_ERROR_TRANSFER_TICKET_IS_ACTIVE, "ticket already used");
                }
                form.getJSONObject("choices").put("ticket", bundle.getString("identifier"));
                step = DTStepDataView.REFUND_STEP;
        }
        form.put("step", step);
        form.put("reached", new JSONArray().put(new JSONArray().put(step).put(new JSONObject(form.getJSONObject("choices").toString()))));
        engine.array("forms").put(form);
        return views(formView(form), step(form, step, DTFormDataView.kDTStatusReady, 0, 5));
    }

    /** The step's choices are checked and kept; a completed step comes back with the next one. */
    private List<DTDataView> updateForm(Map<String, String> p) throws Failure, JSONException {
        JSONObject form = form(req(p, "formId"));
        String step = req(p, "stepIdentifier");
        JSONArray reached = form.getJSONArray("reached");
        int at = reached(form, step);
        if (at >= 0 && (at < reached.length() - 1 || DTFormDataView.kDTStatusCompleted.equals(form.getString("status")))) {
            // a step reached before, sent again (back in the app): the form reopens there, later choices dropped
            form.put("step", step).put("status", DTFormDataView.kDTStatusReady).put("choices", new JSONObject(reached.getJSONArray(at).getJSONObject(1).toString()));
            while (reached.length() > at + 1) {
                reached.remove(at + 1);
            }
        }
        if (!DTFormDataView.kDTStatusReady.equals(form.getString("status")) || !step.equals(form.getString("step"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "step " + step + " is not open");
        }
        JSONObject choices = form.getJSONObject("choices");
        JSONObject definition = formDefinition(form);
        String next;
        switch (step) {
            case DTStepDataView.INPUTS_STEP:
                String from = req(p, "boardingStation");
                String to = req(p, "arrivalStation");
                if (line(definition, from, to) == null) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "no trains between these stations");
                }
                int adults = number(p.get("adults"), 1);
                int children = number(p.get("children"), 0);
                if (adults < 1 || children < 0 || adults + children > 9) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "1 to 9 passengers, one adult at least");
                }
                choices.put("from", from).put("to", to).put("date", day(p.get("departureDate"))).put("adults", adults).put("children", children);
                // the other values of the step are kept; some narrow the solutions
                for (String name : new String[] {"after", "returnDate", "direct", "seat", "price"}) {
                    choices.put(name, p.get(name));
                }
                next = DTStepDataView.SOLUTIONS_STEP;
                break;
            case DTStepDataView.SOLUTIONS_STEP:
            case DTStepDataView.SOLUTION_STEP:
                if (step.equals(DTStepDataView.SOLUTIONS_STEP) && p.get("solution") == null) {
                    // filter or sort values: the step comes back with the solutions they leave
                    JSONObject chosen = choices.has("filter") ? choices.getJSONObject("filter") : new JSONObject();
                    for (String name : new String[] {"time", "sort"}) {
                        if (p.get(name) != null) {
                            chosen.put(name, p.get(name));
                        }
                    }
                    choices.put("filter", chosen);
                    return views(formView(form), step(form, step, DTFormDataView.kDTStatusReady, 0, 5));
                }
                String solution = step.equals(DTStepDataView.SOLUTIONS_STEP) ? req(p, "solution") : choices.getString("solution");
                if (!solutions(form).contains(solution)) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "unknown solution");
                }
                JSONObject offer = p.get("offer") != null ? find(definition.getJSONArray("offers"), "identifier", p.get("offer")) : definition.getJSONArray("offers").getJSONObject(0);
                JSONObject service = p.get("service") != null ? find(definition.getJSONArray("services"), "identifier", p.get("service")) : definition.getJSONArray("services").getJSONObject(0);
                if (offer == null || service == null) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "unknown offer");
                }
                choices.put("solution", solution).put("offer", offer.getString("identifier")).put("service", service.getString("identifier"));
                next = step.equals(DTStepDataView.SOLUTIONS_STEP) ? DTStepDataView.SOLUTION_STEP : DTStepDataView.PASSENGERS_STEP;
                break;
            case DTStepDataView.PASSENGERS_STEP:
                JSONObject travellers = new JSONObject();
                for (String passenger : passengers(choices)) {
                    JSONArray fields = definition.getJSONArray("passenger");
                    for (int i = 0; i < fields.length(); i++) {
                        String name = passenger + "_" + fields.getJSONObject(i).getString("name");
                        travellers.put(name, fields.getJSONObject(i).optBoolean("required") ? req(p, name) : p.get(name));
                    }
                }
                form.put("travellers", travellers);
                form.put("total", passengersPrice(form));
                form.put("summary", solutionName(form));
                next = null;
                break;
            case DTStepDataView.ROUTES_STEP:
                JSONObject route = find(definition.getJSONArray("routes"), "identifier", req(p, "route"));
                if (route == null) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "unknown route");
                }
                choices.put("route", route.getString("identifier"));
                next = DTStepDataView.PRODUCTS_STEP;
                break;
            case DTStepDataView.PRODUCTS_STEP:
                JSONObject chosen = null;
                for (JSONObject product : busProducts(form)) {
                    if (product.getString("identifier").equals(p.get("product"))) {
                        chosen = product;
                    }
                }
                if (chosen == null) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "unknown product");
                }
                form.put("total", chosen.getInt("price"));
                form.put("summary", chosen.getString("name"));
                next = null;
                break;
            default:
                JSONObject bundle = engine.bundle(choices.getString("ticket"));
                if (!step.equals(p.get("ticket"))) {
                    throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "refund not confirmed");
                }
                bundle.put("status", DTTicketDataView.REFUNDED_STATUS);
                bundle.put("credit", 0);
                bundle.put("changed", true);
                form.put("status", DTFormDataView.kDTStatusDone);
                return views(formView(form), step(form, step, DTFormDataView.kDTStatusCompleted, 0, 0));
        }
        if (next == null) {
            // the last step completes the form, which is then bought
            form.put("status", DTFormDataView.kDTStatusCompleted);
            return views(formView(form), step(form, step, DTFormDataView.kDTStatusCompleted, 0, 0));
        }
        form.put("step", next);
        reached.put(new JSONArray().put(next).put(new JSONObject(choices.toString())));
        return views(formView(form), step(form, step, DTFormDataView.kDTStatusCompleted, 0, 0), step(form, next, DTFormDataView.kDTStatusReady, 0, 5));
    }

    private List<DTDataView> updateStep(Map<String, String> p) throws Failure, JSONException {
        JSONObject form = form(req(p, "formId"));
        String step = req(p, "stepIdentifier");
        if (reached(form, step) < 0) {
            throw new Failure(DTErrorDataView.DT_ERROR_INVALID_PARAMS, "step " + step + " is not open");
        }
        return views(formView(form), step(form, step, DTFormDataView.kDTStatusReady, number(p.get("offset"), 0), number(p.get("limit"), 5)));
    }

    /** Where the step stands among the steps the form has reached, in turn (-1: never reached). */
    private static int reached(JSONObject form, String step) throws JSONException {
        JSONArray reached = form.getJSONArray("reached");
        for (int i = 0; i < reached.length(); i++) {
            if (reached.getJSONArray(i).getString(0).equals(step)) {
                return i;
            }
        }
        return -1;
    }

    private DTFormDataView formView(JSONObject form) throws JSONException {
        DTFormDataView view = new DTFormDataView();
        view.setIdentifier(form.getString("identifier"));
        view.setStatus(form.getString("status"));
        if (DTFormDataView.kDTStatusCompleted.equals(form.getString("status"))) {
            JSONObject params = new JSONObject().put("id", form.getString("identifier"));
            view.setAction(action(DTActionDataView.FORM_ACTION_BUY, form.getString("identifier"), form.getString("summary"), params));
        }
        return view;
    }

    private DTStepDataView step(JSONObject form, String type, String status, int offset, int limit) throws Failure, JSONException {
        JSONObject definition = formDefinition(form);
        JSONObject choices = form.getJSONObject("choices");
        DTStepDataView step;
        switch (type) {
            case DTStepDataView.INPUTS_STEP: {
                JSONArray groups = definition.getJSONArray("inputs");
                DTGroupInputDataView[] views = new DTGroupInputDataView[groups.length()];
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray fields = new JSONArray(groups.getJSONArray(g).toString());
                    for (int i = 0; i < fields.length(); i++) {
                        // the station inputs offer the form's stations, the date starts today
                        if ("stations".equals(fields.getJSONObject(i).opt("options"))) {
                            fields.getJSONObject(i).put("options", definition.getJSONArray("stations"));
                        }
                        if (DTInputDataView.TYPE_DATE.equals(fields.getJSONObject(i).getString("type"))) {
                            fields.getJSONObject(i).put("value", String.valueOf(day(null)));
                        }
                    }
                    views[g] = new DTGroupInputDataView();
                    views[g].setInputs(inputs(fields, null).toArray(new DTInputDataView[0]));
                }
                DTContainerInputDataView container = new DTContainerInputDataView();
                container.setIdentifier(type);
                container.setGroups(views);
                DTInputsStepDataView inputs = new DTInputsStepDataView();
                inputs.setContainer(container);
                step = inputs;
                step.setName(definition.getString("name"));
                break;
            }
            case DTStepDataView.SOLUTIONS_STEP: {
                List<String> all = solutions(form);
                List<DTSolutionDataView> page = new ArrayList<>();
                for (int i = offset; i < all.size() && page.size() < limit; i++) {
                    page.add(solution(form, all.get(i), null, null));
                }
                DTSolutionsStepDataView solutions = new DTSolutionsStepDataView();
                solutions.setChoiceName("solution");
                solutions.setPagingOffset(offset);
                solutions.setPagingCount(page.size());
                solutions.setSolutions(page.toArray(new DTSolutionDataView[0]));
                Map<String, String> chosen = filterChoices(choices);
                DTGroupInputDataView group = new DTGroupInputDataView();
                group.setInputs(inputs(new JSONArray().put(definition.getJSONObject("filter")), chosen).toArray(new DTInputDataView[0]));
                DTContainerInputDataView filter = new DTContainerInputDataView();
                filter.setIdentifier("filter");
                filter.setHeaderDetails("Filter trains");
                filter.setGroups(new DTGroupInputDataView[] {group});
                solutions.setFilter(filter);
                solutions.setFiltersCount(group.getInputs().get(0).getValue() != null ? 1 : 0);
                solutions.setSort(inputs(new JSONArray().put(definition.getJSONObject("sort")), chosen).get(0));
                step = solutions;
                step.setName(station(definition, choices.getString("from")) + " - " + station(definition, choices.getString("to")));
                break;
            }
            case DTStepDataView.SOLUTION_STEP: {
                DTSolutionStepDataView solution = new DTSolutionStepDataView();
                solution.setSolution(solution(form, choices.getString("solution"), choices.optString("offer", null), choices.optString("service", null)));
                step = solution;
                step.setName(solutionName(form));
                break;
            }
            case DTStepDataView.PASSENGERS_STEP: {
                DTPassengersStepDataView passengers = new DTPassengersStepDataView();
                List<DTPassengerDataView> adults = new ArrayList<>();
                List<DTPassengerDataView> boys = new ArrayList<>();
                for (String passenger : passengers(choices)) {
                    (passenger.startsWith(DTPassengerDataView.kDTAdultPassenger) ? adults : boys).add(passenger(definition, passenger));
                }
                passengers.setAdultsPassengers(adults.toArray(new DTPassengerDataView[0]));
                passengers.setBoysPassengers(boys.toArray(new DTPassengerDataView[0]));
                passengers.setPrice(passengersPrice(form));
                passengers.setDescription(adults.size() + " adults, " + boys.size() + " children: " + money(passengersPrice(form) / 100.0));
                step = passengers;
                step.setName(solutionName(form));
                break;
            }
            case DTStepDataView.ROUTES_STEP: {
                JSONArray routes = definition.getJSONArray("routes");
                List<DTRouteDataView> list = new ArrayList<>();
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject r = routes.getJSONObject(i);
                    DTRouteDataView route = new DTRouteDataView();
                    route.setIdentifier(r.getString("identifier"));
                    route.setFrom(r.getString("from"));
                    route.setTo(r.getString("to"));
                    route.setDetails(r.getInt("minutes") + " min");
                    route.setPrice(money(r.getInt("cents") / 100.0));
                    list.add(route);
                }
                DTRoutesStepDataView routesStep = new DTRoutesStepDataView();
                routesStep.setChoiceName("route");
                routesStep.setRoutes(list.toArray(new DTRouteDataView[0]));
                step = routesStep;
                step.setName(definition.getString("name"));
                break;
            }
            case DTStepDataView.PRODUCTS_STEP: {
                List<DTTicketItemDataView> list = new ArrayList<>();
                for (JSONObject product : busProducts(form)) {
                    DTTicketItemDataView item = itemView(named("items", form.getString("item"), DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND));
                    item.setIdentifier(product.getString("identifier"));
                    item.setShortDescription(product.getString("name"));
                    item.setPrice(money(product.getInt("price") / 100.0));
                    list.add(item);
                }
                DTProductsStepDataView products = new DTProductsStepDataView();
                products.setChoiceName("product");
                products.setPagingCount(list.size());
                products.setProducts(list.toArray(new DTTicketItemDataView[0]));
                step = products;
                step.setName(definition.getString("name"));
                break;
            }
            default: {
                JSONObject bundle = engine.bundle(choices.getString("ticket"));
                int price = bundle.getInt("price");
                DTRefundStepDataView refund = new DTRefundStepDataView();
                refund.setOutputName("ticket");
                refund.setPrice(price);
                refund.setRefundPrice(price - price * definition.getInt("feePercent") / 100);
                refund.setDescription(bundle.getString("name"));
                refund.setForwardSolution(ticketJourney(bundle));
                step = refund;
                step.setName(definition.getString("name"));
            }
        }
        if (step.getIdentifier() == null) {
            step.setIdentifier(type);
        }
        step.setType(type);
        step.setStatus(status);
        step.setFormIdentifier(form.getString("identifier"));
        step.setLast(type.equals(DTStepDataView.PASSENGERS_STEP) || type.equals(DTStepDataView.PRODUCTS_STEP) || type.equals(DTStepDataView.REFUND_STEP));
        return step;
    }

    private static JSONObject line(JSONObject definition, String from, String to) throws JSONException {
        JSONArray lines = definition.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (line.getString("from").equals(from) && line.getString("to").equals(to)
                    || line.getString("from").equals(to) && line.getString("to").equals(from)) {
                return line;
            }
        }
        return null;
    }

    private static String station(JSONObject definition, String code) throws JSONException {
        return find(definition.getJSONArray("stations"), "value", code).getString("details");
    }

    /** Midnight (in the device's zone, where the app writes its dates) of the day asked for, in seconds: from seconds, yyyy-MM-dd or today. */
    private static long day(String date) {
        long seconds = now();
        if (date != null) {
            try {
                seconds = Long.parseLong(date);
            } catch (NumberFormatException e) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    seconds = format.parse(date).getTime() / 1000;
                } catch (java.text.ParseException ignored) {
                    // today
                }
            }
        }
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(seconds * 1000);
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return midnight.getTimeInMillis() / 1000;
    }

    /** The departures of the day on the line between the chosen stations, as solution ids. */
    private List<String> solutions(JSONObject form) throws JSONException {
        JSONObject choices = form.getJSONObject("choices");
        JSONObject line = line(formDefinition(form), choices.getString("from"), choices.getString("to"));
        Map<String, String> chosen = filterChoices(choices);
        JSONObject time = chosen.get("time") != null ? find(formDefinition(form).getJSONObject("filter").getJSONArray("options"), "value", chosen.get("time")) : null;
        List<String> list = new ArrayList<>();
        // leaving after a time of day (its seconds, on any day, in the device's zone), direct trains only, a price range in euros
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(choices.optString("after", "").isEmpty() ? 0 : Long.parseLong(choices.getString("after")) * 1000);
        long after = choices.optString("after", "").isEmpty() ? 0 : at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        String[] price = choices.optString("price", "0," + Integer.MAX_VALUE / 100).split(",");
        boolean leaves = !(choices.optBoolean("direct") && line.getJSONArray("changes").length() > 0)
                && line.getInt("cents") >= Integer.parseInt(price[0]) * 100 && line.getInt("cents") <= Integer.parseInt(price[1]) * 100;
        for (int minute = line.getInt("first"); leaves && minute <= line.getInt("last"); minute += line.getInt("every")) {
            if ((time == null || minute >= time.getInt("from") && minute < time.getInt("to")) && minute >= after) {
                // the departure's hour and minute on the day, in the device's zone (a clock-change day has 23 or 25 hours)
                Calendar departure = Calendar.getInstance();
                departure.setTimeInMillis(choices.getLong("date") * 1000);
                departure.set(Calendar.HOUR_OF_DAY, minute / 60);
                departure.set(Calendar.MINUTE, minute % 60);
                list.add(departure.getTimeInMillis() / 1000 + "");
            }
        }
        if ("latest".equals(chosen.get("sort"))) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    /** The solutions' filter and sort values chosen so far (an empty value is none). */
    private static Map<String, String> filterChoices(JSONObject choices) throws JSONException {
        Map<String, String> chosen = new java.util.HashMap<>();
        JSONObject filter = choices.optJSONObject("filter");
        for (java.util.Iterator<String> keys = filter != null ? filter.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            if (!filter.getString(key).isEmpty()) {
                chosen.put(key, filter.getString(key));
            }
        }
        return chosen;
    }

    private static String hhmm(long seconds) {
        return DTRichContentBuilder.format(seconds, "HH:mm");
    }

    private DTSolutionDataView solution(JSONObject form, String identifier, String offerId, String serviceId) throws JSONException {
        JSONObject definition = formDefinition(form);
        JSONObject choices = form.getJSONObject("choices");
        JSONObject line = line(definition, choices.getString("from"), choices.getString("to"));
        long departure = Long.parseLong(identifier);
        long arrival = departure + line.getInt("minutes") * 60L;
        String from = station(definition, choices.getString("from"));
        String to = station(definition, choices.getString("to"));
        DTSegmentDataView segment = new DTSegmentDataView();
        segment.setIdentifier(identifier + "-1");
        segment.setTrain(line.getString("train"));
        segment.setDepartureDate(departure);
        segment.setArrivalDate(arrival);
        segment.setDuration(arrival - departure);
        segment.setBoardingStation(from);
        segment.setArrivalStation(to);
        segment.setFormattedDepartureTime(hhmm(departure));
        segment.setFormattedArrivalTime(hhmm(arrival));
        segment.setFormattedDuration(line.getInt("minutes") / 60 + "h " + line.getInt("minutes") % 60 + "m");
        segment.setOfferChoiceName("offer");
        JSONArray offers = definition.getJSONArray("offers");
        JSONArray services = definition.getJSONArray("services");
        List<DTOfferDataView> offerViews = new ArrayList<>();
        int chosen = 0;
        for (int i = 0; i < offers.length(); i++) {
            JSONObject o = offers.getJSONObject(i);
            DTOfferDataView offer = new DTOfferDataView();
            offer.setIdentifier(o.getString("identifier"));
            offer.setName(o.getString("name"));
            offer.setDetails(o.getString("details"));
            offer.setChoiceName("service");
            List<DTOfferServiceDataView> serviceViews = new ArrayList<>();
            for (int j = 0; j < services.length(); j++) {
                JSONObject s = services.getJSONObject(j);
                DTOfferServiceDataView service = new DTOfferServiceDataView();
                service.setIdentifier(s.getString("identifier"));
                service.setName(s.getString("name"));
                service.setDetails(s.getString("details"));
                service.setPrice((int) Math.round(line.getInt("cents") * o.getDouble("factor")) + s.getInt("extra"));
                serviceViews.add(service);
                if (s.getString("identifier").equals(serviceId) || j == 0) {
                    offer.setChosenService(service);
                    offer.setChosenServiceIndex(j);
                }
            }
            offer.setServices(serviceViews.toArray(new DTOfferServiceDataView[0]));
            offerViews.add(offer);
            if (o.getString("identifier").equals(offerId)) {
                chosen = i;
            }
        }
        segment.setOffers(offerViews.toArray(new DTOfferDataView[0]));
        segment.setChosenOfferIndex(chosen);
        segment.setChosenOffer(offerViews.get(chosen));
        DTSolutionDataView solution = new DTSolutionDataView();
        solution.setIdentifier(identifier);
        solution.setDepartureDate(departure);
        solution.setArrivalDate(arrival);
        solution.setDuration(arrival - departure);
        solution.setBoardingStation(from);
        solution.setArrivalStation(to);
        solution.setFormattedDate(DTRichContentBuilder.format(departure, "yyyy-MM-dd"));
        solution.setFormattedDepartureTime(hhmm(departure));
        solution.setFormattedArrivalTime(hhmm(arrival));
        solution.setFormattedDuration(segment.getFormattedDuration());
        // a line whose trains change somewhere says where
        List<String> changes = new ArrayList<>();
        for (int i = 0; i < line.getJSONArray("changes").length(); i++) {
            changes.add(station(definition, line.getJSONArray("changes").getString(i)));
        }
        solution.setFormattedChanges(changes.isEmpty() ? "Direct" : "Change at " + String.join(", ", changes));
        solution.setPrice(offerViews.get(chosen).getChosenService().getPrice());
        solution.setFormattedPrice(money(solution.getPrice() / 100.0));
        solution.setSegments(new DTSegmentDataView[] {segment});
        return solution;
    }

    /** The refunded ticket as the journey it pays for: one segment over its validity from its issue. */
    private DTSolutionDataView ticketJourney(JSONObject bundle) throws JSONException {
        JSONObject product = engine.product(bundle.getString("product"));
        long from = bundle.getLong("time");
        long minutes = product.optLong("validity") / 60;
        DTOfferServiceDataView service = new DTOfferServiceDataView();
        service.setName(money(bundle.getInt("price") / 100.0));
        service.setPrice(bundle.getInt("price"));
        DTOfferDataView offer = new DTOfferDataView();
        offer.setName(product.getString("name"));
        offer.setChosenService(service);
        DTSegmentDataView segment = new DTSegmentDataView();
        segment.setIdentifier(bundle.getString("identifier"));
        segment.setTrain(bundle.getString("name"));
        segment.setBoardingStation(product.getString("vendor"));
        segment.setArrivalStation(String.join(", ", strings(product.getJSONArray("types"))));
        segment.setFormattedDepartureTime(hhmm(from));
        segment.setFormattedArrivalTime(hhmm(from + minutes * 60));
        segment.setFormattedDuration(minutes / 60 + "h " + minutes % 60 + "m");
        segment.setChosenOffer(offer);
        DTSolutionDataView solution = new DTSolutionDataView();
        solution.setIdentifier(bundle.getString("identifier"));
        solution.setFormattedDate(DTRichContentBuilder.format(from, "yyyy-MM-dd"));
        solution.setFormattedDuration(segment.getFormattedDuration());
        solution.setSegments(new DTSegmentDataView[] {segment});
        return solution;
    }

    private String solutionName(JSONObject form) throws JSONException {
        DTSolutionDataView solution = solution(form, form.getJSONObject("choices").getString("solution"), null, null);
        return solution.getBoardingStation() + " - " + solution.getArrivalStation() + " " + solution.getFormattedDate() + " " + solution.getFormattedDepartureTime();
    }

    private static List<String> passengers(JSONObject choices) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= choices.getInt("adults"); i++) {
            list.add(DTPassengerDataView.kDTAdultPassenger + i);
        }
        for (int i = 1; i <= choices.getInt("children"); i++) {
            list.add(DTPassengerDataView.kDTBoyPassenger + i);
        }
        return list;
    }

    private static DTPassengerDataView passenger(JSONObject definition, String identifier) throws JSONException {
        JSONArray fields = new JSONArray(definition.getJSONArray("passenger").toString());
        for (int i = 0; i < fields.length(); i++) {
            fields.getJSONObject(i).put("name", identifier + "_" + fields.getJSONObject(i).getString("name"));
        }
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(inputs(fields, null).toArray(new DTInputDataView[0]));
        DTPassengerDataView passenger = new DTPassengerDataView();
        passenger.setIdentifier(identifier);
        passenger.setType(identifier.startsWith(DTPassengerDataView.kDTAdultPassenger) ? DTPassengerDataView.kDTAdultPassenger : DTPassengerDataView.kDTBoyPassenger);
        passenger.setDescriptionFormat("{{" + identifier + "_name}} {{" + identifier + "_surname}}");
        passenger.setGroups(new DTGroupInputDataView[] {group});
        return passenger;
    }

    /** Adults pay the chosen offer and service, children half of it. */
    private int passengersPrice(JSONObject form) throws JSONException {
        JSONObject choices = form.getJSONObject("choices");
        int fare = solution(form, choices.getString("solution"), choices.getString("offer"), choices.getString("service")).getPrice();
        return choices.getInt("adults") * fare + choices.getInt("children") * fare / 2;
    }

    /** A single and a return ticket (10% off) on the chosen coach route. */
    private List<JSONObject> busProducts(JSONObject form) throws JSONException {
        JSONObject route = find(formDefinition(form).getJSONArray("routes"), "identifier", form.getJSONObject("choices").getString("route"));
        String name = route.getString("from") + " - " + route.getString("to");
        List<JSONObject> list = new ArrayList<>();
        list.add(new JSONObject().put("identifier", route.getString("identifier") + "-S").put("name", name).put("price", route.getInt("cents")));
        list.add(new JSONObject().put("identifier", route.getString("identifier") + "-R").put("name", name + " and back").put("price", route.getInt("cents") * 2 * 9 / 10));
        return list;
    }

    // ------------------------------------------------------------------ purchase

    JSONObject transaction(String identifier) throws Failure, JSONException {
        JSONObject t = find(engine.array("transactions"), "identifier", identifier);
        if (t == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_FOUND, "transaction not found");
        }
        return t;
    }

    private List<DTActionDataView> payChannels(JSONObject vendor) throws JSONException {
        List<DTActionDataView> list = new ArrayList<>();
        JSONArray channels = vendor.getJSONArray("payChannels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject params = new JSONObject();
            if (channels.getString(i).equals(DTActionDataView.SMS)) {
                params = new JSONObject(catalogue().getJSONObject("sms").toString());
            }
            if (channels.getString(i).equals(DTActionDataView.WEB)) {
                // the card page offers to keep the card; each kept card is offered as its own way to pay
                params.put("createWallet", "true");
                JSONArray cards = engine.array("cards");
                for (int c = 0; c < cards.length(); c++) {
                    JSONObject card = cards.getJSONObject(c);
                    list.add(action(DTActionDataView.CREDIT_CARD, card.getString("identifier"), card.optString("issuer", "card") + " " + card.optString("description"),
                            new JSONObject().put("walletid", card.getString("token"))));
                }
            }
            list.add(action(channels.getString(i), channels.getString(i), catalogue().getJSONObject("payChannelNames").getString(channels.getString(i)), params));
        }
        return list;
    }

    private List<DTDataView> transactionCommand(Map<String, String> p) throws Failure, JSONException {
        JSONObject t = p.get("bundleIdentifier") != null ? create(p) : transaction(req(p, "identifier"));
        String status = t.getString("status");
        // one that waits for its payment is closed again with the channel chosen now, keeping a payment the provider confirmed while its price stays
        if (!status.equals("DRAFT") && !status.equals("READY") && !status.equals("WAITING")) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_ALREADY_USED, "transaction already closed");
        }
        JSONObject vendor = catalogue().getJSONObject("vendors").getJSONObject(engine.product(t.getString("product")).getString("vendorCode"));
        if (p.get("quantity") != null) {
            int quantity = number(p.get("quantity"), 0);
            if (quantity < 1 || quantity > t.getInt("maxQuantity")) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "quantity from 1 to " + t.getInt("maxQuantity"));
            }
            t.put("quantity", quantity);
        }
        if (p.get("coupon") != null) {
            JSONObject coupon = find(catalogue().getJSONArray("coupons"), "code", p.get("coupon").trim().toUpperCase(Locale.ROOT));
            if (coupon == null) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "coupon not valid");
            }
            t.put("coupon", coupon.getString("code"));
        }
        JSONArray inputs = vendor.getJSONArray("inputs");
        for (int i = 0; i < inputs.length(); i++) {
            String name = inputs.getJSONObject(i).getString("name");
            if (p.get(name) != null) {
                t.getJSONObject("inputs").put(name, p.get(name));
            }
        }
        if (p.get("channel") != null) {
            if (!DTLibEngine.contains(vendor.getJSONArray("payChannels"), p.get("channel"))) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "payment channel not available");
            }
            t.put("channel", p.get("channel"));
        }
        if ("true".equals(p.get("isReady"))) {
            for (int i = 0; i < inputs.length(); i++) {
                if (inputs.getJSONObject(i).optBoolean("required") && !t.getJSONObject("inputs").has(inputs.getJSONObject(i).getString("name"))) {
                    throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "missing " + inputs.getJSONObject(i).getString("details"));
                }
            }
            if (price(t) > 0 && !t.has("channel")) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "choose a payment channel");
            }
            // a free purchase needs no provider
            t.put("status", price(t) == 0 ? "DONE" : "WAITING");
            t.put("paid", price(t) == 0);
        } else {
            t.put("status", "READY");
        }
        return views(transactionView(t));
    }

    private JSONObject create(Map<String, String> p) throws Failure, JSONException {
        JSONObject product = engine.product(p.get("bundleIdentifier"));
        if (product == null || find(catalogue().getJSONArray("items"), "product", p.get("bundleIdentifier")) == null) {
            throw new Failure(DTErrorDataView.DT_ERROR_BUNDLE_NOT_FOUND, "bundle not sold");
        }
        JSONObject item = find(catalogue().getJSONArray("items"), "product", product.getString("code"));
        JSONObject t = new JSONObject();
        t.put("identifier", engine.nextId("TX"));
        t.put("product", product.getString("code"));
        t.put("status", "DRAFT");
        t.put("quantity", 1);
        t.put("maxQuantity", item.optInt("maxQuantity", 1));
        t.put("unitPrice", product.getInt("price"));
        t.put("summary", product.getString("name"));
        t.put("inputs", new JSONObject());
        if (p.get("formId") != null) {
            JSONObject form = form(p.get("formId"));
            if (!DTFormDataView.kDTStatusCompleted.equals(form.getString("status")) || !product.getString("code").equals(engine.product(find(catalogue().getJSONArray("items"), "identifier", form.getString("item")).getString("product")).getString("code"))) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_CREATED, "form not completed for this bundle");
            }
            t.put("form", form.getString("identifier"));
            t.put("unitPrice", form.getInt("total"));
            t.put("summary", form.getString("summary"));
            t.put("maxQuantity", 1);
        }
        if (p.get("rechargingTicketId") != null) {
            JSONObject bundle = engine.bundle(p.get("rechargingTicketId"));
            if (!bundle.getString("product").equals(product.getString("code"))) {
                throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_CREATED, "ticket cannot be recharged with this bundle");
            }
            t.put("recharge", bundle.getString("identifier"));
        }
        engine.array("transactions").put(t);
        return t;
    }

    /** Paid while its price is 0 once closed, or the price the provider confirmed (markPaid). */
    boolean paid(JSONObject t) throws JSONException {
        return price(t) == 0 ? t.optBoolean("paid") : price(t) == t.optInt("paidPrice", -1);
    }

    int price(JSONObject t) throws JSONException {
        int price = t.getInt("unitPrice") * t.getInt("quantity");
        JSONObject coupon = t.has("coupon") ? find(catalogue().getJSONArray("coupons"), "code", t.getString("coupon")) : null;
        return coupon != null ? price - price * coupon.getInt("percent") / 100 : price;
    }

    private DTTransactionDataView transactionView(JSONObject t) throws JSONException {
        JSONObject product = engine.product(t.getString("product"));
        JSONObject vendor = catalogue().getJSONObject("vendors").getJSONObject(product.getString("vendorCode"));
        DTTransactionDataView view = new DTTransactionDataView();
        view.setIdentifier(t.getString("identifier"));
        view.setProductIdentifier(t.getString("product"));
        view.setFormIdentifier(t.optString("form", null));
        view.setSummary(t.getString("summary") + (t.getInt("quantity") > 1 ? " x " + t.getInt("quantity") : ""));
        view.setStatus(t.getString("status"));
        view.setQuantity(t.getInt("quantity"));
        view.setMaxQuantity(t.getInt("maxQuantity"));
        view.setOriginalPrice(t.getInt("unitPrice") * t.getInt("quantity"));
        view.setFormattedOriginalPrice(money(view.getOriginalPrice() / 100.0));
        view.setPrice(price(t));
        view.setFormattedPrice(money(price(t) / 100.0));
        view.setFree(price(t) == 0);
        Map<String, String> chosen = new java.util.HashMap<>();
        JSONObject given = t.getJSONObject("inputs");
        for (java.util.Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            chosen.put(key, given.getString(key));
        }
        view.setInputs(inputs(vendor.getJSONArray("inputs"), chosen).toArray(new DTInputDataView[0]));
        List<DTActionDataView> channels = payChannels(vendor);
        view.setPayChannels(channels.toArray(new DTActionDataView[0]));
        Map<String, String> params = new java.util.HashMap<>();
        if (t.has("coupon")) {
            params.put(DTTransactionDataView.PAR_COUPON_CODE, t.getString("coupon"));
            params.put(DTTransactionDataView.PAR_COUPON_DETAILS, find(catalogue().getJSONArray("coupons"), "code", t.getString("coupon")).getString("details"));
        }
        view.setParams(params);
        if (t.has("channel")) {
            for (DTActionDataView channel : channels) {
                if (channel.getAction().equals(t.getString("channel"))) {
                    if (channel.getAction().equals(DTActionDataView.DPCONNECT)) {
                        channel.getParams().put("payToken", "pay-" + t.getString("identifier"));
                    }
                    view.setPaymentChannel(channel);
                }
            }
            // the provider's page, bank app or DropPay request for this transaction
            view.setAction(catalogue().getString("paymentUrl") + "/" + t.getString("channel") + "/" + t.getString("identifier"));
        }
        return view;
    }

    private List<DTDataView> beginTransaction(Map<String, String> p) throws Failure, JSONException {
        Map<String, String> create = new java.util.HashMap<>(p);
        create.put("bundleIdentifier", req(p, "identifier"));
        create.put("isReady", "true");
        return transactionCommand(create);
    }

    private List<DTDataView> createPayOrder(Map<String, String> p) throws Failure, JSONException {
        Map<String, String> create = new java.util.HashMap<>(p);
        create.put("bundleIdentifier", req(p, "identifier"));
        create.remove("identifier");
        DTTransactionDataView transaction = (DTTransactionDataView) transactionCommand(create).get(0);
        DTOrderDataView order = new DTOrderDataView();
        order.setIdentifier(transaction.getIdentifier());
        order.setPrice(transaction.getFormattedPrice());
        order.setListPrice(transaction.getFormattedOriginalPrice());
        order.setCoupon(transaction.getParams().get(DTTransactionDataView.PAR_COUPON_CODE));
        order.setCouponDetails(transaction.getParams().get(DTTransactionDataView.PAR_COUPON_DETAILS));
        JSONObject product = engine.product(transaction.getProductIdentifier());
        return views(order, provider(product, product.getInt("price"), transaction.getMaxQuantity()));
    }

    /** Issues the paid transaction's tickets into the wallet, once; the first is returned, the others the active tickets' poll reports. */
    private JSONObject deliver(JSONObject t) throws Failure, JSONException {
        if (!paid(t)) {
            t.put("status", "PAYMENT_ERROR");
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_BILLED, "payment not received");
        }
        if (!t.has("ticket")) {
            JSONObject product = engine.product(t.getString("product"));
            JSONObject first = null;
            if (t.has("recharge")) {
                first = engine.bundle(t.getString("recharge"));
                first.put("credit", first.getDouble("credit") + product.optDouble("credit", product.optInt("rides", 1)) * t.getInt("quantity"));
                engine.refresh(first);
            } else {
                for (int i = 0; i < t.getInt("quantity"); i++) {
                    JSONObject bundle = engine.issue(product, t.getString("identifier") + "-" + (i + 1), t.getString("summary"), price(t) / t.getInt("quantity"));
                    if (first != null) bundle.put("changed", true);
                    first = first == null ? bundle : first;
                }
            }
            t.put("ticket", first.getString("identifier"));
            t.put("status", "DONE");
        }
        return engine.bundle(t.getString("ticket"));
    }

    private List<DTDataView> commit(Map<String, String> p) throws Failure, JSONException {
        JSONObject t = transaction(req(p, "transaction"));
        if (!t.getString("product").equals(req(p, "identifier"))) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "transaction of another bundle");
        }
        if (!req(p, "action").equals(t.optString("channel", req(p, "action")))) {
            throw new Failure(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, "paid with another channel");
        }
        return views(engine.bundleView(deliver(t)));
    }

    private List<DTDataView> importTransaction(Map<String, String> p) throws Failure, JSONException {
        return views(engine.bundleView(deliver(transaction(req(p, "identifier")))));
    }
}
