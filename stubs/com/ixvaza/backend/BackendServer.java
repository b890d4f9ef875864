// Stand-in for the mPOS payment backend HTTP API (the server under AppConfig.getBaseUrl()): in memory, on this machine.
package com.ixvaza.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the endpoints the SDK calls and does their work on the seed data (seed.json): merchants log in and
 * check their token and PIN, payments create operations in the open batch of their payment method, refunds
 * and annulments act on the stored operation, batches are summed and closed, receipts are mailed (recorded)
 * and printed (a PDF made from the operation). Start with {@link #start(int)}; the seed is read from the file
 * named by the system property "backend.seed", else the classpath resource com/ixvaza/backend/seed.json,
 * else the file stubs/com/ixvaza/backend/seed.json under the working directory.
 */
public class BackendServer {

    static final String SEED = "com/ixvaza/backend/seed.json";

    static class Op {
        int id, userId, installmentId, batchId, referenceSaleId, customerId, annulId, installments = 1;
        String paymentMethod, currency, pan = "", holder = "", issuer = "", dateTime, email = "", customerName = "";
        String lat = "", lng = "", invoiceNumber = "", externalReceipt = "", status = "APPROVED", annulDate;
        Integer externalReference;
        double total, tip, totalCash, discount;
        long createdAt;
        boolean canceled, inverse;
        JsonArray products = new JsonArray(), discounts = new JsonArray();
        List<Op> refunds = new ArrayList<>();
    }

    static class Batch {
        int id, userId, installmentId;
        boolean closed;
        String openedAt, closedAt;
    }

    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, int code, String message, String error) {
            super(message);
            this.status = status;
            JsonObject r = new JsonObject();
            r.addProperty("code", code);
            r.addProperty("message", message);
            body.add("response", r);
            body.addProperty("error", error);
        }
    }

    private HttpServer server;
    private final JsonObject seed;
    private final List<JsonObject> merchants = new ArrayList<>();
    private final List<JsonObject> methods = new ArrayList<>();
    private final Map<Integer, Op> ops = new LinkedHashMap<>();
    private final List<Batch> batches = new ArrayList<>();
    private final Map<Integer, JsonObject> buyers = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, List<String>> invoices = new HashMap<>();
    private final Map<Integer, byte[]> signatures = new HashMap<>();
    private final List<Integer> printed = new ArrayList<>();
    private final List<JsonObject> closedBatches = new ArrayList<>();
    private int nextId = 1, nextBatch = 1, nextBuyer = 1, nextImage = 1;

    BackendServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.add("settings", seed.getAsJsonObject("settings").deepCopy());
            m.add("selectedReader", seed.getAsJsonObject("session").get("selectedReader"));
            merchants.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("paymentMethods")) methods.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("batches")) {
            JsonObject j = e.getAsJsonObject();
            Batch b = new Batch();
            b.id = j.get("batchId").getAsInt();
            b.userId = j.get("userId").getAsInt();
            b.installmentId = j.get("installmentId").getAsInt();
            b.closed = j.get("closed").getAsBoolean();
            b.openedAt = j.get("openedAt").getAsString();
            b.closedAt = j.has("closedAt") ? j.get("closedAt").getAsString() : null;
            batches.add(b);
            nextBatch = Math.max(nextBatch, b.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("operations")) nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsInt() + 1);
        for (JsonElement e : seed.getAsJsonArray("operations")) {
            Map<String, String> p = new HashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
            createOp(merchant(Integer.parseInt(p.get("userId"))), p);
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(loadSeed());
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Payment backend stand-in on http://localhost:" + s.getPort() + "/");
    }

    static JsonObject loadSeed() throws IOException {
        String file = System.getProperty("backend.seed");
        InputStream in = file != null ? new FileInputStream(file) : BackendServer.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) in = new FileInputStream("stubs/" + SEED);
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- state readable by tests ----

    /** The operation as the server answers it (with its "sdk" object), or null. */
    public synchronized JsonObject getOperation(int id) {
        Op o = ops.get(id);
        return o == null ? null : withSdk(opJson(o), o);
    }

    /** The latest operation sent with this external reference, or null. */
    public synchronized JsonObject getOperationByReference(int externalReference) {
        Op found = null;
        for (Op o : ops.values()) if (o.externalReference != null && o.externalReference == externalReference) found = o;
        return found == null ? null : getOperation(found.id);
    }

    /** The e-mail addresses a receipt of this operation was sent to. */
    public synchronized List<String> getSentInvoices(int operationId) {
        List<String> l = invoices.get(operationId);
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    /** The operation ids whose receipt PDF was made, in order. */
    public synchronized List<Integer> getPrintedOperations() {
        return new ArrayList<>(printed);
    }

    /** The "sdk" objects of the batches closed through closeBatch, in order. */
    public synchronized List<JsonObject> getClosedBatches() {
        return new ArrayList<>(closedBatches);
    }

    public synchronized boolean hasSignature(int operationId) {
        return signatures.containsKey(operationId);
    }

    public synchronized String getProfileImageUrl(int userId) {
        JsonObject m = merchant(userId);
        return m != null && m.has("profileImageUrl") ? m.get("profileImageUrl").getAsString() : null;
    }

    /** A copy of the merchant as stored: password, settings (language, currencies), subsidiaryId, selectedReader. */
    public synchronized JsonObject getMerchant(int userId) {
        JsonObject m = merchant(userId);
        return m == null ? null : m.deepCopy();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) parseMultipart(body, ct, p, files);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), p);
            Object r;
            synchronized (this) {
                r = route(path, p, files, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
            }
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = path.contains("images/") ? "image/jpeg" : "application/pdf";
            } else out = r.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = new Fail(500, 500, String.valueOf(e), "other_error").body.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
        int im = path.indexOf("images/");
        if (im >= 0) {
            byte[] b = images.get(path.substring(im + 7));
            if (b == null) throw new Fail(404, 1202, "Unknown image", "invalid_params");
            return b;
        }
        String[] seg = path.split("/");
        String ep = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
        if (ep.equals("users/login.json")) {
            for (JsonObject m : merchants)
                if (m.get("email").getAsString().equalsIgnoreCase(str(p, "email").trim()) && m.get("password").getAsString().equals(str(p, "password")))
                    return login(m);
            throw new Fail(400, 1001, "La combinación de email y contraseña es incorrecta.", "wrong_user");
        }
        if (ep.equals("users/resetPassword.json")) {
            JsonObject m = null;
            for (JsonObject x : merchants) if (x.get("email").getAsString().equalsIgnoreCase(str(p, "email").trim())) m = x;
            if (m == null) throw new Fail(400, 1001, "No existe un usuario con ese email.", "wrong_user");
            if (p.containsKey("password")) {
                String pw = p.get("password");
                if (pw.length() < 8 || pw.length() > 20) throw new Fail(400, 1204, "Contraseña inválida", "invalid_params");
                m.addProperty("password", pw);
            } else m.addProperty("passwordResetRequested", now());
            return new JsonObject();
        }
        JsonObject m = auth(p);
        int uid = m.get("userId").getAsInt();
        switch (ep) {
            case "users/isValidToken.json":
                return login(m);
            case "users/setSubsidiary.json": {
                int sid = (int) num(p.get("subsidiaryId"));
                if (subsidiaryName(m, sid) == null) throw new Fail(400, 1204, "Sucursal inválida", "invalid_params");
                m.addProperty("subsidiaryId", sid);
                return login(m);
            }
            case "users/checkPin.json":
                checkPin(m, p.get("pin"));
                return new JsonObject();
            case "users/selectReader.json": {
                m.addProperty("selectedReader", str(p, "selectedReader"));
                JsonObject r = new JsonObject();
                r.addProperty("selectedReader", str(p, "selectedReader"));
                return r;
            }
            case "users/readers.json": {
                JsonObject r = new JsonObject();
                r.addProperty("deviceModel", str(p, "deviceModel"));
                r.addProperty("deviceOS", str(p, "deviceOS"));
                r.addProperty("success", Boolean.parseBoolean(p.get("success")));
                if (!m.has("readerReports")) m.add("readerReports", new JsonArray());
                m.getAsJsonArray("readerReports").add(r);
                return new JsonObject();
            }
            case "settings/setLanguage.json":
                m.getAsJsonObject("settings").addProperty("language", str(p, "language"));
                return new JsonObject();
            case "settings/updateExchangeRate.json": {
                for (JsonElement c : m.getAsJsonObject("settings").getAsJsonArray("currencies"))
                    if (c.getAsJsonObject().get("code").getAsString().equals(p.get("code"))) {
                        c.getAsJsonObject().addProperty("exchangeRate", num(p.get("rate")));
                        return new JsonObject();
                    }
                throw new Fail(400, 1204, "Moneda inválida", "invalid_params");
            }
            case "installments/getInstallments.json": { // the sale's methods: card ones only (cash is not paid on the card screens)
                JsonArray a = new JsonArray();
                for (JsonElement e : methodsJson(Boolean.parseBoolean(p.get("enabled"))))
                    if (!"CASH".equals(e.getAsJsonObject().get("type").getAsString())) a.add(e);
                return data(a);
            }
            case "payments/makePayment.json": {
                Op o = createOp(m, p);
                JsonObject r = opJson(o);
                JsonObject s = m.getAsJsonObject("settings");
                double limit = s.has("signatureLimitAmount") ? s.get("signatureLimitAmount").getAsDouble() : 0;
                r.addProperty("showSignature", o.paymentMethod.equals("CARD") && s.get("signAvailable").getAsBoolean() && o.total >= limit);
                if (o.paymentMethod.equals("CARD") && p.containsKey("emvTags")) {
                    JsonObject icc = new JsonObject();
                    icc.addProperty("91", hex(authCode(o)) + "0000" + "3030");
                    r.add("iccResponseTags", icc);
                    r.addProperty("iccResponseTagsComplete", "8A023030910A" + icc.get("91").getAsString());
                }
                return withSdk(r, o);
            }
            case "payments/operationCompletion.json": {
                Op o = op(uid, (int) num(p.get("operationId")), null);
                if (!Boolean.parseBoolean(p.get("status")) && !o.canceled) {
                    o.canceled = true;
                    o.status = "REVERSED";
                }
                JsonObject r = new JsonObject();
                r.addProperty("operationId", o.id);
                r.addProperty("status", o.status);
                return r;
            }
            case "payments/adjustTip.json": {
                Op o = op(uid, (int) num(p.get("saleId")), null);
                if (o.canceled || o.inverse || batch(o.batchId).closed)
                    throw new Fail(400, 1208, "No se puede ajustar la propina de esta operación.", "transaction_error");
                double tip = num(p.get("tipAmount"));
                o.total = round(o.total - o.tip + tip);
                o.tip = tip;
                return new JsonObject();
            }
            case "payments/saveSignatureImage.json": {
                Op o = op(uid, (int) num(p.get("saleId")), null);
                if (files.isEmpty()) throw new Fail(400, 1204, "Falta la imagen de la firma", "invalid_params");
                signatures.put(o.id, files.values().iterator().next());
                return new JsonObject();
            }
            case "operations/getOperationInfo.json": {
                Op o = op(uid, intOrNull(p.get("operationId")), intOrNull(p.get("externalReference")));
                return withSdk(opJson(o), o);
            }
            case "operations/makeRefund.json":
                return refund(m, p);
            case "operations/makeAnnulation.json": {
                Op o = op(uid, (int) num(p.get("operationId")), null);
                if (p.containsKey("pin")) checkPin(m, p.get("pin"));
                if (o.canceled || o.inverse || !o.refunds.isEmpty())
                    throw new Fail(400, 1203, "Transaction is already refunded", "transaction_error");
                if (batch(o.batchId).closed)
                    throw new Fail(400, 1208, "La operación está en un lote cerrado: debe devolverse.", "transaction_error");
                o.canceled = true;
                o.status = "ANNULLED";
                o.annulId = nextId++;
                o.annulDate = now();
                if (p.containsKey("latitude")) o.lat = p.get("latitude");
                if (p.containsKey("longitude")) o.lng = p.get("longitude");
                return withSdk(opJson(o), o);
            }
            case "invoices/sendInvoice.json": {
                Op o = op(uid, intOrNull(p.get("saleId")), intOrNull(p.get("externalReference")));
                String email = str(p, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                    throw new Fail(400, 1205, "El email ingresado no es un email válido.", "email_invalid");
                if (!invoices.containsKey(o.id)) invoices.put(o.id, new ArrayList<String>());
                invoices.get(o.id).add(email);
                if (o.email.isEmpty()) o.email = email;
                JsonObject sdk = new JsonObject();
                sdk.addProperty("operationId", o.id);
                if (o.externalReference != null) sdk.addProperty("externalReference", o.externalReference);
                sdk.addProperty("email", email);
                sdk.addProperty("status", "SENT");
                sdk.addProperty("resend", Boolean.parseBoolean(p.get("resend")));
                JsonObject r = new JsonObject();
                r.add("sdk", sdk);
                return r;
            }
            case "invoices/getToPrint.json": {
                Op o = op(uid, intOrNull(p.get("saleId")), intOrNull(p.get("externalReference")));
                printed.add(o.id);
                return pdf(receipt(m, o));
            }
            case "batch/getPaymentMethods.json": {
                JsonArray a = new JsonArray();
                for (JsonElement e : methodsJson(Boolean.parseBoolean(p.get("enabled"))))
                    a.add(batchJson(e.getAsJsonObject(), current(uid, e.getAsJsonObject().get("installmentId").getAsInt(), false)));
                return data(a);
            }
            case "batch/closeBatch.json": { // the SDK posts the listed batchId as installmentId; 0 closes every batch
                int id = (int) num(p.get("installmentId"));
                JsonArray a = new JsonArray();
                for (JsonElement e : methodsJson(false)) {
                    JsonObject pm = e.getAsJsonObject();
                    Batch b = current(uid, pm.get("installmentId").getAsInt(), false);
                    if (id != 0 && b.id != id) continue;
                    if (!b.closed) {
                        b.closed = true;
                        b.closedAt = now();
                    }
                    JsonObject j = batchJson(pm, b);
                    closedBatches.add(j.getAsJsonObject("sdk"));
                    a.add(j);
                }
                if (a.size() == 0) throw new Fail(404, 1202, "Invalid batch id", "invalid_params");
                return data(a);
            }
            case "subsidiaries/uploadImage.json": {
                if (Boolean.parseBoolean(p.get("deleteProfileImage"))) {
                    m.remove("profileImageUrl");
                    return new JsonObject();
                }
                if (files.isEmpty()) throw new Fail(400, 1204, "Falta la imagen", "invalid_params");
                String url = base + "images/" + storeImage("profile_" + uid, files);
                m.addProperty("profileImageUrl", url);
                JsonObject r = new JsonObject();
                r.addProperty("profileImageUrl", url);
                return r;
            }
            case "buyers/getCountries.json":
                return data(seed.getAsJsonArray("countries"));
            case "buyers/saveBuyer.json":
                return saveBuyer(uid, p);
            case "buyers/deleteBuyer.json":
                buyer(uid, p.get("buyerId"));
                buyers.remove((int) num(p.get("buyerId")));
                return new JsonObject();
            case "buyers/saveImageBuyer.json": {
                JsonObject b = buyer(uid, p.get("buyerId"));
                if (files.isEmpty()) throw new Fail(400, 1204, "Falta la imagen", "invalid_params");
                b.addProperty("buyerImageUrl", base + "images/" + storeImage("buyer_" + b.get("buyerId").getAsInt(), files));
                return b;
            }
            default:
                throw new Fail(404, 404, "Unknown endpoint " + ep, "other_error");
        }
    }

    // ---- merchants ----

    private JsonObject merchant(int userId) {
        for (JsonObject m : merchants) if (m.get("userId").getAsInt() == userId) return m;
        return null;
    }

    private JsonObject auth(Map<String, String> p) {
        for (JsonObject m : merchants)
            if (m.get("token").getAsString().equals(p.get("token"))) {
                String uid = p.get("userId");
                if (uid == null || uid.isEmpty() || uid.equals(m.get("userId").getAsString())) return m;
            }
        throw new Fail(401, 1003, "Session expired", "unauthorized");
    }

    private void checkPin(JsonObject m, String pin) {
        if (!m.has("pin") || !m.get("pin").getAsString().equals(pin)) throw new Fail(400, 1206, "PIN incorrecto", "invalid_pin");
    }

    private String subsidiaryName(JsonObject m, int id) {
        for (JsonElement e : m.getAsJsonObject("settings").getAsJsonArray("subsidiaries"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("name").getAsString();
        return null;
    }

    /** The login object: user, settings and session in one object, as login and isValidToken answer. */
    private JsonObject login(JsonObject m) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("userFlags").entrySet()) j.add(e.getKey(), e.getValue());
        for (String k : new String[]{"userId", "token", "countryCode", "countryCodeNumeric", "profileImageUrl", "selectedReader"})
            if (m.has(k)) j.add(k, m.get(k));
        for (String k : new String[]{"email", "firstName", "lastName", "phone", "address", "city", "zipCode"})
            if (m.has(k)) j.addProperty(k, enc(m.get(k).getAsString()));
        j.addProperty("hasPin", m.has("pin"));
        JsonObject s = m.getAsJsonObject("settings").deepCopy();
        for (String k : new String[]{"helpURLes", "helpURLen"}) if (s.has(k)) s.addProperty(k, enc(s.get(k).getAsString()));
        String sub = subsidiaryName(m, m.has("subsidiaryId") ? m.get("subsidiaryId").getAsInt() : 0);
        if (sub != null) s.addProperty("subsidiaryName", enc(sub));
        for (JsonElement c : s.getAsJsonArray("currencies")) enc(c.getAsJsonObject(), "symbol", "es", "en");
        for (Map.Entry<String, JsonElement> e : s.entrySet()) j.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("session").entrySet())
            if (!j.has(e.getKey())) j.add(e.getKey(), e.getValue());
        j.add("installments", methodsJson(false));
        return j;
    }

    // ---- payment methods and batches ----

    private JsonArray methodsJson(boolean enabledOnly) {
        JsonArray a = new JsonArray();
        for (JsonObject pm : methods) {
            if (enabledOnly && !pm.get("enabled").getAsBoolean()) continue;
            JsonObject c = pm.deepCopy();
            enc(c, "name", "imageUrl", "imageSmallUrl", "currencySymbol", "es", "en");
            a.add(c);
        }
        return a;
    }

    private JsonObject method(int installmentId) {
        for (JsonObject pm : methods) if (pm.get("installmentId").getAsInt() == installmentId) return pm;
        return null;
    }

    private Batch batch(int id) {
        for (Batch b : batches) if (b.id == id) return b;
        return null;
    }

    /** The merchant's latest batch of a payment method; a new open one when there is none, or when asked to be open. */
    private Batch current(int userId, int installmentId, boolean open) {
        Batch last = null;
        for (Batch b : batches) if (b.userId == userId && b.installmentId == installmentId) last = b;
        if (last == null || (open && last.closed)) {
            last = new Batch();
            last.id = nextBatch++;
            last.userId = userId;
            last.installmentId = installmentId;
            last.openedAt = now();
            batches.add(last);
        }
        return last;
    }

    /** The payment method with its batch fields and the batch's "sdk" object, totals summed from its operations. */
    private JsonObject batchJson(JsonObject pm, Batch b) {
        int sales = 0, refunds = 0, annulled = 0, lastId = 0;
        double salesAmount = 0, tips = 0, refundsAmount = 0;
        for (Op o : ops.values()) {
            if (o.batchId != b.id) continue;
            lastId = Math.max(lastId, o.id);
            if (o.canceled) annulled++;
            else if (o.inverse) {
                refunds++;
                refundsAmount += o.total;
            } else {
                sales++;
                salesAmount += o.total;
                tips += o.tip;
            }
        }
        String lastClose = null;
        for (Batch x : batches)
            if (x.userId == b.userId && x.installmentId == b.installmentId && x.closed) lastClose = x.closedAt;
        JsonObject j = pm.deepCopy();
        j.addProperty("totalAmount", round(salesAmount - refundsAmount));
        j.addProperty("hasToClose", !b.closed && sales + refunds + annulled > 0);
        if (lastClose != null) j.addProperty("lastCloseDateTime", lastClose);
        if (lastId > 0) j.addProperty("lastTrxId", String.valueOf(lastId));
        JsonObject sdk = new JsonObject();
        sdk.addProperty("batchId", b.id);
        sdk.addProperty("installmentId", b.installmentId);
        sdk.addProperty("paymentMethodName", method(b.installmentId).get("name").getAsString());
        sdk.addProperty("currency", pm.has("currency") ? pm.get("currency").getAsString() : "");
        sdk.addProperty("status", b.closed ? "CLOSED" : "OPEN");
        sdk.addProperty("openedAt", b.openedAt);
        if (b.closedAt != null) sdk.addProperty("closedAt", b.closedAt);
        sdk.addProperty("salesCount", sales);
        sdk.addProperty("salesAmount", round(salesAmount));
        sdk.addProperty("tipAmount", round(tips));
        sdk.addProperty("refundsCount", refunds);
        sdk.addProperty("refundsAmount", round(refundsAmount));
        sdk.addProperty("annulledCount", annulled);
        sdk.addProperty("totalAmount", round(salesAmount - refundsAmount));
        j.add("sdk", sdk);
        return j;
    }

    // ---- operations ----

    private Op op(int userId, Integer id, Integer externalReference) {
        Op found = null;
        if (id != null) found = ops.get(id);
        else if (externalReference != null)
            for (Op o : ops.values()) if (o.externalReference != null && o.externalReference.equals(externalReference) && o.userId == userId) found = o;
        if (found == null || found.userId != userId) throw new Fail(404, 1202, "Invalid operation id", "invalid_params");
        return found;
    }

    /** A payment from the makePayment fields (also the seed operations, which add id, batchId and dateTime). */
    private Op createOp(JsonObject m, Map<String, String> p) {
        JsonObject info = p.containsKey("saleInformationJson") ? JsonParser.parseString(p.get("saleInformationJson")).getAsJsonObject() : new JsonObject();
        boolean cash = "cash".equalsIgnoreCase(p.get("paymentMethod"));
        JsonObject pm = method((int) num(p.get("installmentId")));
        if (pm == null || "CASH".equals(pm.get("type").getAsString()) != cash) throw new Fail(400, 1204, "Medio de pago inválido", "invalid_params");
        double total = num(p.get("totalAmount"));
        if (total <= 0) total = num(p.get("realAmout"));
        if (total <= 0) total = info.has("totalAmount") ? num(info.get("totalAmount").getAsString()) : 0;
        if (total <= 0) total = num(p.get("totalCash"));
        if (total <= 0) throw new Fail(400, 1204, "Monto inválido", "invalid_params");
        Op o = new Op();
        if (!cash) {
            String pan = str(p, "cardNumber").replaceAll("[^0-9*]", "");
            String[] read = (pan.isEmpty() || pan.contains("*")) ? readerCard(p) : null;
            if (read != null) pan = read[0];
            else if (pan.isEmpty() || pan.contains("*") && p.containsKey("track2data")) pan = str(p, "track2data").split("[=D]")[0].replaceAll("[^0-9]", "");
            if (pan.length() < 12) throw new Fail(400, 1207, "Hubo un error con la tarjeta.", "card_invalid");
            for (JsonElement e : seed.getAsJsonArray("declinedCards"))
                if (e.getAsJsonObject().get("pan").getAsString().equals(pan)) {
                    Fail f = new Fail(402, 1201, e.getAsJsonObject().get("message").getAsString(), "transaction_error");
                    f.body.getAsJsonObject("response").add("customCode", e.getAsJsonObject().get("customCode"));
                    throw f;
                }
            o.pan = "************" + pan.substring(pan.length() - 4);
            o.issuer = pan.startsWith("4") ? "VISA" : pan.matches("5[1-5].*|2[2-7].*") ? "MASTERCARD" : pan.matches("3[47].*") ? "AMEX" : "CARD";
            o.holder = read != null && read[1] != null ? read[1] : str(p, "cardHolderName").trim();
            if (p.containsKey("installments")) o.installments = Math.max(1, (int) num(p.get("installments")));
        }
        o.id = p.containsKey("id") ? Integer.parseInt(p.get("id")) : nextId++;
        o.userId = m.get("userId").getAsInt();
        o.installmentId = pm.get("installmentId").getAsInt();
        o.batchId = p.containsKey("batchId") ? Integer.parseInt(p.get("batchId")) : current(o.userId, o.installmentId, true).id;
        o.paymentMethod = cash ? "CASH" : "CARD";
        o.currency = p.containsKey("currency") ? p.get("currency") : pm.get("currency").getAsString();
        o.total = round(total);
        o.totalCash = cash ? (p.containsKey("totalCash") ? num(p.get("totalCash")) : total) : 0;
        o.tip = info.has("tipAmount") ? num(info.get("tipAmount").getAsString()) : 0;
        o.externalReference = intOrNull(p.get("externalReference"));
        o.externalReceipt = str(p, "externalReceipt");
        o.invoiceNumber = str(p, "invoiceNumber");
        o.lat = str(p, "latitude");
        o.lng = str(p, "longitude");
        o.dateTime = p.containsKey("dateTime") ? p.get("dateTime") : now();
        o.createdAt = time(o.dateTime) / 1000;
        if (info.has("items")) {
            int n = 1;
            for (JsonElement e : info.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject(), s = new JsonObject();
                s.addProperty("id", o.id * 100 + n++);
                s.addProperty("quantity", i.has("quantity") ? (int) num(i.get("quantity").getAsString()) : 1);
                s.addProperty("total", i.has("totalAmount") ? num(i.get("totalAmount").getAsString()) : 0);
                s.addProperty("productName", i.has("productName") ? i.get("productName").getAsString() : "");
                s.addProperty("unitPrice", i.has("productPrice") ? num(i.get("productPrice").getAsString()) : 0);
                s.addProperty("isCustomAmount", i.has("isCustomAmount") && i.get("isCustomAmount").getAsString().matches("(?i)true|1"));
                s.addProperty("productBackgroundColor", i.has("productBackgroundColor") ? i.get("productBackgroundColor").getAsString() : "");
                s.addProperty("discountAmount", 0);
                o.products.add(s);
            }
        }
        if (info.has("discounts")) {
            for (JsonElement e : info.getAsJsonArray("discounts")) {
                JsonObject d = e.getAsJsonObject(), s = new JsonObject();
                double amount = d.has("discountAmount") ? num(d.get("discountAmount").getAsString()) : 0;
                s.addProperty("discountName", d.has("discountName") ? d.get("discountName").getAsString() : "");
                s.addProperty("discountAmount", amount);
                s.addProperty("discountPercentage", d.has("discountPercentage") ? num(d.get("discountPercentage").getAsString()) : 0);
                o.discounts.add(s);
                o.discount += amount;
            }
        }
        ops.put(o.id, o);
        return o;
    }

    /**
     * The card in what a reader sent: its EMV data (tags 5A and 5F20) or its magnetic tracks encrypted under the
     * reader's data key (TDES-CBC; the key this server holds for each reader serial, as injected into the reader:
     * the first 16 bytes of SHA-256("key" + serial)). Returns {pan, holder} or null.
     */
    private static String[] readerCard(Map<String, String> p) {
        String emv = str(p, "emvTags").toUpperCase(Locale.ROOT), pan = tag(emv, "5A"), name = tag(emv, "5F20");
        if (pan != null) return new String[]{pan.replace("F", ""), name == null ? null : ascii(name).trim()};
        String track = str(p, "track2data");
        if (!p.containsKey("serialNumber") || !track.matches("([0-9A-Fa-f]{16})+")) return null;
        try {
            byte[] k = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("key" + p.get("serialNumber")).getBytes(StandardCharsets.UTF_8)), 24);
            System.arraycopy(k, 0, k, 16, 8);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k, "DESede"),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));
            String clear = new String(c.doFinal(unhex(track)), StandardCharsets.US_ASCII);
            java.util.regex.Matcher t2 = java.util.regex.Pattern.compile(";(\\d{12,19})=").matcher(clear);
            java.util.regex.Matcher t1 = java.util.regex.Pattern.compile("%B\\d+\\^([^^]*)\\^").matcher(clear);
            return t2.find() ? new String[]{t2.group(1), t1.find() ? t1.group(1).trim() : null} : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The value (hex) of a tag in BER-TLV data given as hex, or null. */
    private static String tag(String hex, String tag) {
        for (int i = 0; i + 4 <= hex.length(); ) {
            int start = i;
            if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F)
                do i += 2; while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0);
            i += 2;
            String t = hex.substring(start, i);
            int len = Integer.parseInt(hex.substring(i, i + 2), 16), n = len > 0x80 ? len & 0x7F : 0;
            i += 2;
            if (n > 0) {
                len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
                i += 2 * n;
            }
            if (i + 2 * len > hex.length()) return null;
            if (t.equals(tag)) return hex.substring(i, i + 2 * len);
            i += 2 * len;
        }
        return null;
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String ascii(String hex) {
        return new String(unhex(hex), StandardCharsets.US_ASCII);
    }

    private JsonObject refund(JsonObject m, Map<String, String> p) {
        Op o = op(m.get("userId").getAsInt(), (int) num(p.containsKey("operationId") ? p.get("operationId") : p.get("saleId")), null);
        if (o.inverse) throw new Fail(404, 1202, "Invalid operation id", "invalid_params");
        if (o.canceled) throw new Fail(400, 1203, "Transaction is already refunded", "transaction_error");
        double amount = round(num(p.get("amount")));
        double balance = balance(o);
        if (balance <= 0) throw new Fail(400, 1203, "Transaction is already refunded", "cant_refund_more");
        if (amount <= 0) throw new Fail(400, 1204, "Monto inválido", "invalid_params");
        if (amount > balance + 0.004) throw new Fail(400, 1203, "No se puede devolver más del importe total de la venta.", "cant_refund_more");
        if (p.containsKey("currency") && !p.get("currency").equals(o.currency)) throw new Fail(400, 1204, "La devolución debe hacerse en la moneda de la venta.", "invalid_params");
        Op r = new Op();
        r.id = nextId++;
        r.userId = o.userId;
        r.installmentId = o.installmentId;
        r.batchId = current(o.userId, o.installmentId, true).id;
        r.paymentMethod = o.paymentMethod;
        r.currency = o.currency;
        r.pan = o.pan;
        r.issuer = o.issuer;
        r.holder = o.holder;
        r.total = amount;
        r.inverse = true;
        r.referenceSaleId = o.id;
        r.status = "REFUND";
        r.dateTime = now();
        r.createdAt = time(r.dateTime) / 1000;
        r.lat = str(p, "latitude");
        r.lng = str(p, "longitude");
        ops.put(r.id, r);
        o.refunds.add(r);
        o.status = balance(o) > 0 ? "PARTIALLY_REFUNDED" : "REFUNDED";
        return withSdk(opJson(r), r);
    }

    private double balance(Op o) {
        double b = o.total;
        for (Op r : o.refunds) if (!r.canceled) b -= r.total;
        return round(b);
    }

    /** The operation in the form OperationJson.parseOperation reads. */
    private JsonObject opJson(Op o) {
        boolean closed = batch(o.batchId).closed;
        JsonObject pm = method(o.installmentId);
        JsonObject m = merchant(o.userId);
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("hash", String.format("%08x", (o.id * 2654435761L) & 0xffffffffL));
        j.addProperty("authorizationCode", authCode(o));
        j.addProperty("referenceNumber", referenceNumber(o));
        j.addProperty("ticketNumber", String.valueOf(o.id));
        if (pm.has("terminalID")) j.addProperty("terminalID", pm.get("terminalID").getAsString());
        if (!o.invoiceNumber.isEmpty()) j.addProperty("invoiceNumber", o.invoiceNumber);
        j.addProperty("paymentMethodId", o.installmentId);
        j.addProperty("paymentMethodName", pm.get("name").getAsString());
        j.addProperty("adjustTipAvailable", !o.inverse && !o.canceled && !closed && pm.has("hasTip") && pm.get("hasTip").getAsBoolean());
        j.addProperty("customerId", o.customerId);
        j.addProperty("email", o.email);
        j.addProperty("customerName", o.customerName);
        j.addProperty("hasRefund", !o.refunds.isEmpty());
        j.addProperty("issuerImageUrl", "");
        j.addProperty("installments", o.installments);
        j.addProperty("paymentMethod", o.paymentMethod);
        j.addProperty("total", o.total);
        j.addProperty("serviceAmount", 0);
        j.addProperty("totalCash", o.totalCash);
        j.addProperty("userName", m.get("firstName").getAsString() + " " + m.get("lastName").getAsString());
        j.addProperty("userId", o.userId);
        j.addProperty("canceled", o.canceled);
        j.addProperty("dateTime", o.dateTime);
        j.addProperty("createdAt", o.createdAt);
        j.addProperty("hasTip", o.tip > 0);
        j.addProperty("pan", o.pan);
        j.addProperty("issuerName", o.issuer);
        j.addProperty("cardHolderName", o.holder);
        j.addProperty("currencyCode", o.currency);
        j.addProperty("latitude", o.lat);
        j.addProperty("longitude", o.lng);
        j.addProperty("localTimezone", "America/Guatemala");
        j.addProperty("canRefund", !o.inverse && !o.canceled && closed && balance(o) > 0);
        j.addProperty("canAnnulate", !o.inverse && !o.canceled && !closed && o.refunds.isEmpty());
        j.addProperty("isInverse", o.inverse);
        if (o.inverse) j.addProperty("referenceSaleId", o.referenceSaleId);
        j.addProperty("tipAmount", o.tip);
        j.addProperty("taxAmount", 0);
        j.addProperty("isClose", closed);
        j.addProperty("discountAmount", round(o.discount));
        j.addProperty("externalReceipt", o.externalReceipt);
        j.addProperty("operationId", o.id);
        j.add("saleProducts", o.products.deepCopy());
        j.add("discounts", o.discounts.deepCopy());
        JsonArray refunds = new JsonArray();
        for (Op r : o.refunds) refunds.add(opJson(r));
        j.add("refunds", refunds);
        if (o.annulDate != null) {
            JsonObject a = new JsonObject(), u = new JsonObject();
            a.addProperty("id", o.annulId);
            a.addProperty("total", o.total);
            a.addProperty("dateTime", o.annulDate);
            u.addProperty("fullName", j.get("userName").getAsString());
            a.add("user", u);
            j.add("annulation", a);
        }
        return j;
    }

    /** Adds the "sdk" object handed to the app. */
    private JsonObject withSdk(JsonObject j, Op o) {
        JsonObject s = new JsonObject();
        s.addProperty("operationId", o.id);
        s.addProperty("status", o.status);
        s.addProperty("amount", o.total);
        s.addProperty("tipAmount", o.tip);
        s.addProperty("currency", o.currency);
        if (o.externalReference != null) s.addProperty("externalReference", o.externalReference);
        s.addProperty("paymentMethod", o.paymentMethod);
        s.addProperty("installmentId", o.installmentId);
        s.addProperty("paymentMethodName", method(o.installmentId).get("name").getAsString());
        s.addProperty("installments", o.installments);
        s.addProperty("authorizationCode", authCode(o));
        s.addProperty("referenceNumber", referenceNumber(o));
        s.addProperty("cardNumber", o.pan);
        s.addProperty("cardBrand", o.issuer);
        s.addProperty("cardHolderName", o.holder);
        s.addProperty("dateTime", o.dateTime);
        s.addProperty("batchId", o.batchId);
        s.addProperty("batchClosed", batch(o.batchId).closed);
        if (o.inverse) s.addProperty("refundedOperationId", o.referenceSaleId);
        else {
            s.addProperty("refundedAmount", round(o.total - balance(o)));
            s.addProperty("balance", balance(o));
        }
        j.add("sdk", s);
        return j;
    }

    private static String authCode(Op o) {
        return String.format("%06d", (o.id * 7919L + 104729L) % 1000000L);
    }

    private static String referenceNumber(Op o) {
        return String.format("%012d", o.createdAt % 1000000L * 1000000L + o.id % 1000000L);
    }

    // ---- buyers and images ----

    private JsonObject buyer(int userId, String id) {
        JsonObject b = buyers.get((int) num(id));
        if (b == null || b.get("userId").getAsInt() != userId) throw new Fail(404, 1202, "Comprador inexistente", "invalid_params");
        return b;
    }

    private JsonObject saveBuyer(int userId, Map<String, String> p) {
        String email = str(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, 1205, "El email ingresado no es un email válido.", "email_invalid");
        JsonObject b = num(p.get("buyerId")) > 0 ? buyer(userId, p.get("buyerId")) : new JsonObject();
        if (!b.has("buyerId")) {
            b.addProperty("buyerId", nextBuyer++);
            b.addProperty("userId", userId);
            buyers.put(b.get("buyerId").getAsInt(), b);
        }
        for (String k : new String[]{"email", "fullName", "firstName", "lastName", "identificationType", "identificationNumber",
                "address", "province", "zipCode", "birthdate", "phone", "city"})
            if (p.containsKey(k)) b.addProperty(k, p.get(k).trim());
        if (p.containsKey("countryId")) {
            b.addProperty("countryId", (int) num(p.get("countryId")));
            for (JsonElement c : seed.getAsJsonArray("countries"))
                if (c.getAsJsonObject().get("countryId").getAsInt() == (int) num(p.get("countryId")))
                    b.addProperty("country", c.getAsJsonObject().get("countryName").getAsString());
        }
        if ("1".equals(p.get("deleteImage"))) b.remove("buyerImageUrl");
        if (p.containsKey("saleId")) {
            Op o = op(userId, (int) num(p.get("saleId")), null);
            o.customerId = b.get("buyerId").getAsInt();
            o.email = email;
            o.customerName = b.has("fullName") ? b.get("fullName").getAsString() : "";
        }
        return b;
    }

    private String storeImage(String prefix, Map<String, byte[]> files) {
        String name = prefix + "_" + nextImage++ + ".jpg";
        images.put(name, files.values().iterator().next());
        return name;
    }

    // ---- receipt PDF ----

    private List<String> receipt(JsonObject m, Op o) {
        String sym = o.currency;
        for (JsonElement c : m.getAsJsonObject("settings").getAsJsonArray("currencies"))
            if (c.getAsJsonObject().get("code").getAsString().equals(o.currency)) sym = c.getAsJsonObject().get("symbol").getAsString();
        List<String> l = new ArrayList<>();
        l.add(m.get("firstName").getAsString() + " " + m.get("lastName").getAsString());
        String sub = subsidiaryName(m, m.has("subsidiaryId") ? m.get("subsidiaryId").getAsInt() : 0);
        if (sub != null) l.add(sub);
        l.add(o.inverse ? "COMPROBANTE DE DEVOLUCION" : "COMPROBANTE DE VENTA");
        l.add("Operacion: " + o.id + (o.inverse ? "  (venta " + o.referenceSaleId + ")" : ""));
        if (o.externalReference != null) l.add("Referencia externa: " + o.externalReference);
        l.add("Fecha: " + o.dateTime);
        l.add("Medio de pago: " + method(o.installmentId).get("name").getAsString());
        if (o.paymentMethod.equals("CARD")) {
            l.add("Tarjeta: " + o.issuer + " " + o.pan + (o.installments > 1 ? "  " + o.installments + " cuotas" : ""));
            if (!o.holder.isEmpty()) l.add("Titular: " + o.holder);
            l.add("Autorizacion: " + authCode(o) + "  Ref: " + referenceNumber(o));
        }
        l.add("");
        for (JsonElement e : o.products) {
            JsonObject i = e.getAsJsonObject();
            l.add(i.get("quantity").getAsInt() + " x " + i.get("productName").getAsString() + "   " + sym + " " + money(i.get("total").getAsDouble()));
        }
        if (o.discount > 0) l.add("Descuento: -" + sym + " " + money(o.discount));
        if (o.tip > 0) l.add("Propina: " + sym + " " + money(o.tip));
        l.add("TOTAL: " + sym + " " + money(o.total));
        if (o.canceled) l.add(o.status.equals("ANNULLED") ? "ANULADA " + o.annulDate : "REVERTIDA");
        for (Op r : o.refunds) l.add("Devolucion " + r.id + ": -" + sym + " " + money(r.total) + "  " + r.dateTime);
        return l;
    }

    /** A one-page PDF with the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 11 Tf 14 TL 40 800 Td\n");
        for (String s : lines) c.append('(').append(s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        c.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + latin1(c.toString()).length + " >>\nstream\n" + c + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return latin1(pdf.toString());
    }

    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- helpers ----

    private static JsonObject data(JsonArray a) {
        JsonObject j = new JsonObject();
        j.add("data", a);
        return j;
    }

    private static String str(Map<String, String> p, String k) {
        return p.containsKey(k) ? p.get(k) : "";
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Integer intOrNull(String s) {
        return s == null || s.trim().isEmpty() ? null : (int) num(s);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String money(double d) {
        return String.format(Locale.US, "%,.2f", d);
    }

    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.US_ASCII)) b.append(String.format("%02X", x));
        return b.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static long time(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void enc(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) o.addProperty(k, enc(o.get(k).getAsString()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts go to p (a Gson-quoted value loses its quotes), parts with a file name to files. */
    private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) files.put(name.group(1), latin1(value));
            else {
                String v = new String(latin1(value), StandardCharsets.UTF_8);
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                p.put(name.group(1), v);
            }
        }
    }
}
