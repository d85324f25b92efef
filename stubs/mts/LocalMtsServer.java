package mts;

import android.content.Context;
import android.net.Uri;

import app.resources.StringResources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ticketing SDK's servers: the "MtsService" JSON service (base_url +
 * "MtsService.svc/<call>") and the web shop (its purchase page and the ticket token service at
 * get_ticket_token_endpoint_url). A local HTTPS server on loopback at the host and port of
 * base_url, with a certificate made at start for certificate_issued_to, which the process then
 * trusts (beside the JDK's authorities) while the server runs, as a device trusts the real
 * server's authority. Every POST must carry ShaSign =
 * sha256(reseller key + body) and every reply carries the same over its own body. Replies are
 * computed from the request and the server's store: resellers, accounts and their devices,
 * purchased tickets, the client key it generates and its clock.
 */
public class LocalMtsServer {

    private static final String SERVICE = "MtsService.svc/";
    private static final String SHOP_PAGE = "shop/purchase";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static LocalMtsServer running;
    private static final Map<String, SSLContext> certificates = new HashMap<>();

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final FileLock lock;
    private final String baseUrl;
    private final String tokenPath;
    private final String webLogicKey;
    private final KeyPair clientKey;
    private final int clientKeyId = 1;
    private final SSLContext previousContext;
    private final SSLSocketFactory previousFactory;

    private final Map<String, Reseller> resellers = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, Long> purchaseSessions = new HashMap<>();
    private final List<TicketType> catalogue = new ArrayList<>();
    private long nextAccountId = 1001;
    private long nextTicketId = 5001;
    private long clockOffset;

    static class Reseller {
        String key;
        boolean shop = true;
        boolean onlineActivation = true;
        int instanceValidityTime = 30;
        int dailyLogoutMinutes = -1;
    }

    static class Account {
        long id;
        String name, email, password, device, photo;
        long deferredUntil, resetRequested;
        Map<String, String> fiscal = new HashMap<>();
    }

    static class TicketType {
        int code, price, timeOfValidity;
        String name, description;
        boolean singleRide;

        TicketType(int code, String name, String description, int price, int timeOfValidity, boolean singleRide) {
            this.code = code;
            this.name = name;
            this.description = description;
            this.price = price;
            this.timeOfValidity = timeOfValidity;
            this.singleRide = singleRide;
        }
    }

    static class Ticket {
        long id, userId, purchased, activated, expired, singleRideActivated;
        TicketType type;
        String token, device;
        double latitude, longitude;
    }

    static class ServerError extends Exception {
        final int code;
        final String parameter;

        ServerError(int code, String message, String parameter) {
            super(message);
            this.code = code;
            this.parameter = parameter;
        }
    }

    /**
     * Starts the server at the address of the app's base_url (or returns the one running). A file
     * lock per port makes processes on this machine wait for each other's server.
     */
    public static synchronized LocalMtsServer start(Context context) throws Exception {
        if (running == null)
            running = new LocalMtsServer(context.getString(StringResources.base_url),
                    context.getString(StringResources.certificate_issued_to),
                    context.getString(StringResources.get_ticket_token_endpoint_url),
                    context.getString(StringResources.web_logic_connection_key));
        return running;
    }

    private LocalMtsServer(String baseUrl, String issuedTo, String tokenUrl, String webLogicKey) throws Exception {
        this.baseUrl = baseUrl;
        this.webLogicKey = webLogicKey;
        Uri base = Uri.parse(baseUrl);
        tokenPath = Uri.parse(tokenUrl).getPath();
        int port = base.getPort();
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "mts-stand-in-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        try {
            SSLContext ssl = certificates.get(issuedTo + base.getHost());
            if (ssl == null)
                certificates.put(issuedTo + base.getHost(), ssl = sslContext(issuedTo, base.getHost()));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024); // the QR payload gives a field at most 255 bytes: a 128-byte signature
            clientKey = generator.generateKeyPair();

            Reseller reseller = new Reseller();
            reseller.key = "YOUR_CONNECTION_KEY";
            resellers.put("YOUR_RESELLER_ID", reseller);
            catalogue.add(new TicketType(1, "BIT", "Integrated ticket, 100 minutes", 150, 100, false));
            catalogue.add(new TicketType(2, "ROMA 24H", "Integrated ticket, 24 hours", 700, 1440, false));
            catalogue.add(new TicketType(3, "METRO", "Single metro ride", 150, 100, true));

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            previousContext = SSLContext.getDefault();
            previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            SSLContext.setDefault(ssl);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            server.start();
        } catch (Exception e) {
            lock.release();
            lock.channel().close();
            throw e;
        }
    }

    /**
     * A key pair and a certificate for the name the client checks, made with the JDK's keytool.
     */
    private static SSLContext sslContext(String issuedTo, String host) throws Exception {
        Path dir = Files.createTempDirectory("mts-stand-in");
        File store = dir.resolve("server.p12").toFile();
        char[] pass = UUID.randomUUID().toString().toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass),
                "-alias", "mts", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + issuedTo, "-ext", "SAN=dns:" + host)
                .redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed: " + new String(Files.readAllBytes(dir.resolve("keytool.log"))));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        store.delete();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
            trusted.load(in, "changeit".toCharArray());
        }
        trusted.setCertificateEntry("mts", (X509Certificate) keyStore.getCertificate("mts"));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    public synchronized void stop() throws IOException {
        server.stop(0);
        executor.shutdownNow();
        SSLContext.setDefault(previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        lock.release();
        lock.channel().close();
        running = null;
    }

    // ---- the store, as the back office sets it

    public synchronized void addReseller(String id, String key, boolean shop) {
        Reseller reseller = new Reseller();
        reseller.key = key;
        reseller.shop = shop;
        resellers.put(id, reseller);
    }

    public synchronized void setOnlineActivation(String resellerId, boolean enabled) {
        resellers.get(resellerId).onlineActivation = enabled;
    }

    /** Turns on the automatic daily logout at the given minute of the day (-1 turns it off). */
    public synchronized void setDailyLogout(String resellerId, int minutes) {
        resellers.get(resellerId).dailyLogoutMinutes = minutes;
    }

    /** Moves the server's clock away from the machine's. */
    public synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    /** The public half of the client key the server hands out, to check ticket signatures. */
    public PublicKey getClientPublicKey() {
        return clientKey.getPublic();
    }

    /** The web page of the reset link: the user sets a new password, hashed as the app hashes it. */
    public synchronized void completePasswordReset(String email, String password) throws Exception {
        Account account = byEmail(email);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((email.toLowerCase() + password).getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        account.password = hex.toString();
        account.resetRequested = 0;
    }

    public synchronized boolean isPasswordResetRequested(String email) {
        Account account = byEmail(email);
        return account != null && account.resetRequested > 0;
    }

    /** Where and when the server recorded the ticket's activation: {latitude, longitude, time}. */
    public synchronized double[] getActivation(long ticketId) {
        Ticket ticket = tickets.get(ticketId);
        return new double[]{ticket.latitude, ticket.longitude, ticket.activated};
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                if (path.endsWith(SERVICE + "getSystemTime"))
                    reply(exchange, 200, success().put("SystemTimeUtc", date(now())).toString(), null);
                else if (path.endsWith(SHOP_PAGE))
                    reply(exchange, 200, purchasePage(exchange.getRequestURI().getRawQuery()), null);
                else
                    reply(exchange, 404, "", null);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(body);
            Reseller reseller = resellers.get(request.optString("ResellerId"));
            String reply;
            try {
                if (reseller == null)
                    throw new ServerError(1, "Unknown reseller", "ResellerId");
                if (!sha256(reseller.key + body).equals(exchange.getRequestHeaders().getFirst("ShaSign")))
                    throw new ServerError(2, "Invalid request signature", "ShaSign");
                Long timestamp = parseDate(request.optString("Timestamp", null));
                if (timestamp == null || Math.abs(timestamp - now()) > 300_000)
                    throw new ServerError(154, "Timestamp invalid", "Timestamp");
                reply = answer(path, request, reseller).toString();
            } catch (ServerError e) {
                reply = new JSONObject().put("Success", false).put("Errors", new JSONArray().put(new JSONObject()
                        .put("ErrorCode", e.code).put("ErrorMessage", e.getMessage()).put("ParameterName", e.parameter))).toString();
            }
            reply(exchange, 200, reply, reseller == null ? "" : reseller.key);
        } catch (JSONException e) {
            reply(exchange, 400, e.getMessage(), null);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body, String key) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (key != null)
            exchange.getResponseHeaders().set("ShaSign", sha256(key + body));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request, Reseller reseller) throws ServerError, JSONException {
        if (path.equals(tokenPath))
            return ticketToken(request);
        String call = path.substring(path.indexOf(SERVICE) + SERVICE.length());
        String device = request.optString("DeviceNumber");
        switch (call) {
            case "getConfiguration":
                JSONObject configuration = success().put("TimeAdjustmentRequired", true).put("SystemTimeUtc", date(now()))
                        .put("OnlineTicketActivation", reseller.onlineActivation)
                        .put("TicketInstanceValidityTime", reseller.instanceValidityTime)
                        .put("AutomaticClientDailyLogout", reseller.dailyLogoutMinutes >= 0)
                        .put("AutomaticClientDailyLogoutTime", Math.max(reseller.dailyLogoutMinutes, 0))
                        .put("TopologyVersionId", 1).put("RsaKeyId", clientKeyId).put("ValroZoAnimationId", 1);
                return reseller.shop ? configuration.put("TicketSelectionAddress", baseUrl + SHOP_PAGE) : configuration;
            case "actualClientPrivateKey":
                return success().put("KeyId", clientKeyId)
                        .put("ClientPrivateKey", Base64.getEncoder().encodeToString(clientKey.getPrivate().getEncoded()));
            case "valroZoAnimation":
                return success().put("ValroZoAnimations", animations(request.optString("ResellerId")));
            case "ticketTypes":
                return topology();
            case "registration/clients":
                return register(request, device);
            case "login":
                return login(request, device);
            case "resetPassword":
                Account reset = request.has("ClientId") ? accounts.get(request.getLong("ClientId")) : byEmail(request.getString("Email"));
                if (reset == null)
                    throw new ServerError(4, "Unknown user", request.has("ClientId") ? "ClientId" : "Email");
                reset.resetRequested = now();
                return success();
            case "changeUserDetails":
                Account changed = authorised(request, "Password", device);
                if (request.has("Name"))
                    changed.name = request.getString("Name");
                if (request.has("Email")) {
                    changed.email = request.getString("Email");
                    changed.password = request.getString("NewPassword");
                }
                return success();
            case "changePassword":
                authorised(request, "Password", device).password = request.getString("NewPassword");
                return success();
            case "deleteAccount":
                Account deleted = authorised(request, "Password", device);
                accounts.remove(deleted.id);
                tickets.values().removeIf(t -> t.userId == deleted.id);
                return success();
            case "uploadUserPhoto":
                authorised(request, "Token", device).photo = request.getString("Photo");
                return success();
            case "getUserPhoto":
                Account withPhoto = authorised(request, "Token", device);
                if (withPhoto.photo == null)
                    throw new ServerError(12, "No photo", "ClientId");
                return success().put("Photo", withPhoto.photo);
            case "fillPersonalData":
                Account filled = authorised(request, "Token", device);
                for (String field : new String[]{"VatNumber", "SdiAddress", "TaxCode", "Address", "City", "ZipCode", "Province"})
                    filled.fiscal.put(field, request.optString(field, null));
                return success();
            case "getPersonalData":
                JSONObject data = success();
                for (Map.Entry<String, String> field : authorised(request, "Token", device).fiscal.entrySet())
                    data.put(field.getKey(), field.getValue());
                return data;
            case "purchasedTickets":
                return purchasedTickets(request, device);
            case "purchasedTicketActivation":
                return activations(request, device);
            default:
                throw new ServerError(999, "Unknown call " + call, "");
        }
    }

    // ---- accounts

    private Account byEmail(String email) {
        for (Account account : accounts.values())
            if (account.email.equalsIgnoreCase(email))
                return account;
        return null;
    }

    private JSONObject register(JSONObject request, String device) throws ServerError, JSONException {
        if (byEmail(request.getString("Email")) != null)
            throw new ServerError(103, "User already registered", "Email");
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = request.getString("Name");
        account.email = request.getString("Email");
        account.password = request.getString("Password");
        account.device = device;
        accounts.put(account.id, account);
        return accountReply(account);
    }

    /**
     * A login binds the account to one device; a login naming a new password moves it to the
     * calling device, and the account waits until the tickets active on the old one expire.
     */
    private JSONObject login(JSONObject request, String device) throws ServerError, JSONException {
        Account account = byEmail(request.getString("Email"));
        if (account == null || !account.password.equals(request.getString("Password")))
            throw new ServerError(3, "Incorrect email or password", "Password");
        if (request.has("NewPassword")) {
            if (!device.equals(account.device)) {
                for (Ticket ticket : tickets.values())
                    if (ticket.userId == account.id && account.device.equals(ticket.device) && ticket.expired > now())
                        account.deferredUntil = Math.max(account.deferredUntil, ticket.expired);
                account.device = device;
            }
            account.password = request.getString("NewPassword");
        } else if (!device.equals(account.device)) {
            throw new ServerError(116, "The account is registered on another device", "DeviceNumber");
        }
        return accountReply(account);
    }

    private JSONObject accountReply(Account account) throws JSONException {
        return success().put("ClientId", account.id).put("Name", account.name).put("Email", account.email)
                .put("DeferredUntil", account.deferredUntil > now() ? date(account.deferredUntil) : JSONObject.NULL);
    }

    /** The account named by ClientId, checked against its password hash (or token) and its device. */
    private Account authorised(JSONObject request, String secret, String device) throws ServerError, JSONException {
        Account account = accounts.get(request.getLong("ClientId"));
        if (account == null || !account.password.equals(request.getString(secret)))
            throw new ServerError(3, "Incorrect email or password", secret);
        if (!device.equals(account.device))
            throw new ServerError(116, "The account is registered on another device", "DeviceNumber");
        return account;
    }

    // ---- tickets

    private JSONObject purchasedTickets(JSONObject request, String device) throws ServerError, JSONException {
        Account account = accounts.get(request.getLong("ClientId"));
        if (account == null)
            throw new ServerError(11, "Unknown client", "ClientId");
        if (!device.equals(account.device))
            throw new ServerError(116, "The account is registered on another device", "DeviceNumber");
        if (account.deferredUntil > now())
            throw new ServerError(165, "The account is deferred", date(account.deferredUntil));
        JSONArray list = new JSONArray();
        for (Ticket ticket : tickets.values())
            if (ticket.userId == account.id)
                list.put(ticketJson(ticket));
        return success().put("PurchasedTickets", list);
    }

    private JSONObject ticketJson(Ticket ticket) throws JSONException {
        TicketType type = ticket.type;
        JSONObject json = new JSONObject()
                .put("PurchasedTicketId", ticket.id).put("TicketToken", ticket.token)
                .put("Fields", new JSONArray().put(field(4, type.code)).put(field(7, 1)).put(field(1, ticket.id)))
                .put("ConcessionName", "Ordinary").put("IsActive", ticket.activated > 0).put("Price", type.price)
                .put("RouteName", "Urban network").put("IsPersonalized", false).put("TicketTypeName", type.name)
                .put("TicketTypeDescription", type.description).put("ZoneName", "Urban").put("Currency", "EUR")
                .put("PurchasedDate", date(ticket.purchased)).put("StartDateTime", date(ticket.purchased))
                .put("EndDateTime", date(ticket.purchased + 365 * DAY))
                .put("ActivatedDate", ticket.activated > 0 ? date(ticket.activated) : JSONObject.NULL)
                .put("ExpiredDate", ticket.expired > 0 ? date(ticket.expired) : JSONObject.NULL)
                .put("PeriodOfValidity", JSONObject.NULL).put("TimeOfValidity", type.timeOfValidity)
                .put("ExpirationDays", JSONObject.NULL).put("IsSingleRide", type.singleRide)
                .put("SingleRideActivationDate", ticket.singleRideActivated > 0 ? date(ticket.singleRideActivated) : JSONObject.NULL)
                .put("SalesId", ticket.id).put("TransferStatus", 0);
        return ticket.device == null ? json : json.put("DeviceNumber", ticket.device);
    }

    private static JSONObject field(int id, long value) throws JSONException {
        return new JSONObject().put("Id", id).put("Value", value);
    }

    /** Activations made on the device the account is bound to; the ticket stays bound to that device. */
    private JSONObject activations(JSONObject request, String device) throws ServerError, JSONException {
        Account account = accounts.get(request.getLong("ClientId"));
        if (account == null)
            throw new ServerError(11, "Unknown client", "ClientId");
        if (!device.equals(account.device))
            throw new ServerError(113, "The device has been superseded", "DeviceNumber");
        JSONArray list = request.getJSONArray("PurchasedTickets");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            Ticket ticket = tickets.get(entry.getLong("PurchasedTicketId"));
            if (ticket == null || ticket.userId != account.id)
                throw new ServerError(110, "Unknown ticket", "PurchasedTicketId");
            Long activated = parseDate(entry.optString("ActivatedDate", null));
            if (activated != null && ticket.activated == 0) {
                ticket.activated = activated;
                ticket.expired = parseDate(entry.getString("ExpiredDate"));
                ticket.latitude = entry.optDouble("Latitude", 0);
                ticket.longitude = entry.optDouble("Longitude", 0);
            }
            Long singleRide = parseDate(entry.optString("SingleRideActivationDate", null));
            if (singleRide != null)
                ticket.singleRideActivated = singleRide;
            ticket.device = device;
        }
        return success();
    }

    // ---- the web shop

    /**
     * The purchase page the app opens: checks the hash over the query with the web shop's key and
     * sells the ticket type named by TicketTypeCode (the first one without it) to the user.
     */
    private synchronized String purchasePage(String rawQuery) throws JSONException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String hash = sha256(query.get("UserID") + query.get("SessionID") + query.get("Timestamp") + query.get("Lang") + webLogicKey);
        if (!hash.equals(query.get("Hash")))
            return new JSONObject().put("Success", false).put("Message", "Invalid hash").toString();
        Account account = accounts.get(Long.parseLong(query.get("UserID")));
        if (account == null)
            return new JSONObject().put("Success", false).put("Message", "Unknown user").toString();
        TicketType type = catalogue.get(0);
        for (TicketType t : catalogue)
            if (String.valueOf(t.code).equals(query.get("TicketTypeCode")))
                type = t;
        Ticket ticket = new Ticket();
        ticket.id = nextTicketId++;
        ticket.userId = account.id;
        ticket.type = type;
        ticket.purchased = now();
        ticket.token = sha256(ticket.id + query.get("SessionID")).substring(0, 16).toUpperCase();
        tickets.put(ticket.id, ticket);
        purchaseSessions.put(query.get("SessionID"), ticket.id);
        return new JSONObject().put("Success", true).put("TicketToken", ticket.token).toString();
    }

    private JSONObject ticketToken(JSONObject request) throws ServerError, JSONException {
        Long id = purchaseSessions.get(request.getString("SessionID"));
        Ticket ticket = id == null ? null : tickets.get(id);
        if (ticket == null || ticket.userId != request.getLong("UserID"))
            throw new ServerError(120, "No purchase in this session", "SessionID");
        return success().put("TicketToken", ticket.token).put("Price", ticket.type.price)
                .put("TicketTypeName", ticket.type.name).put("TicketTypeDescription", ticket.type.description)
                .put("CategoryName", "Tickets").put("ZoneName", "Urban").put("StartDateTime", date(ticket.purchased))
                .put("EndDateTime", date(ticket.purchased + 365 * DAY)).put("TimeOfValidity", ticket.type.timeOfValidity)
                .put("IsPersonalized", false);
    }

    // ---- data

    /** One animation a day at midnight UTC, from yesterday to a week on, chosen from the reseller and the day. */
    private JSONArray animations(String resellerId) throws JSONException {
        JSONArray list = new JSONArray();
        long today = now() / DAY * DAY;
        for (long day = today - DAY; day <= today + 7 * DAY; day += DAY) {
            int pick = Math.abs((resellerId + day).hashCode());
            list.put(new JSONObject().put("ColorCode", 1 + pick % 6).put("ShapeCode", 1 + pick / 6 % 4).put("Date", date(day)));
        }
        return list;
    }

    private JSONObject topology() throws JSONException {
        JSONArray types = new JSONArray();
        for (TicketType type : catalogue)
            types.put(new JSONObject().put("Id", type.code).put("Code", type.code).put("Name", type.name)
                    .put("Description", type.description).put("Currency", "EUR")
                    .put("StartDateTime", date(now() - DAY)).put("EndDateTime", date(now() + 365 * DAY))
                    .put("TimeOfValidity", type.timeOfValidity).put("RouteId", 1).put("ZoneId", 1)
                    .put("Prices", new JSONArray().put(new JSONObject().put("ConcessionId", 1).put("Value", type.price)))
                    .put("TicketCategories", new JSONArray().put(new JSONObject().put("CategoryId", 1))));
        return success().put("TicketTypes", types)
                .put("Categories", new JSONArray().put(entry(1, "Tickets")))
                .put("Zones", new JSONArray().put(entry(1, "Urban")))
                .put("Routes", new JSONArray().put(entry(1, "Urban network")))
                .put("Concessions", new JSONArray().put(entry(1, "Ordinary")));
    }

    private static JSONObject entry(int id, String name) throws JSONException {
        return new JSONObject().put("Id", id).put("Code", id).put("Name", name).put("Description", name);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("Success", true);
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    private static Long parseDate(String date) {
        if (date == null || !date.startsWith("/Date("))
            return null;
        return Long.valueOf(date.substring(6, date.indexOf(')')));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
