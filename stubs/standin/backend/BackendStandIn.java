package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * STAND-IN for the app's backend, which can't be had here. A small working server on this machine
 * (nanohttpd) that computes every answer from its state: one customer read from the data folder
 * beside this file (customer.json, config.json, assets/, sdk.js, tasks/), and users, devices and
 * tokens kept in memory. The app reaches it through backend.baseUrl and backend.websocketUrl in
 * src/main/assets/app_config.properties. Not part of the app.
 */
public class BackendStandIn extends NanoWSD {

    public static final int PORT = 8080;
    public static final File DATA = new File("stubs/standin/backend/customer");

    private static BackendStandIn running;

    private final Gson gson = new Gson();
    private JsonObject customer;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Set<String> activatedDevices = new HashSet<>();
    private final Map<String, String> thirdPartyTokens = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, List<String>> logLines = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String minimumVersion;
    private String latestVersion;
    private boolean trialExpired;
    private final JsonObject configChanges = new JsonObject();
    /** The database server at backend.dbUrl (/db), which the stand-in hosts. */
    public final SyncGatewayStandIn syncGateway = new SyncGatewayStandIn();

    static class User {
        String email, password, token, firstName, lastName, company, country;
    }

    static class Device {
        String token, deviceId, email, pushId;
        boolean revoked;
    }

    private BackendStandIn() {
        super("localhost", PORT);
    }

    /** Starts the stand-in once per JVM on localhost:8080 and brings it back to the data folder's state. */
    public static synchronized BackendStandIn startOnce() throws IOException {
        if (running == null) {
            running = new BackendStandIn();
            running.start(0, true);
        }
        running.reset();
        return running;
    }

    public synchronized void reset() throws IOException {
        customer = readJson("customer.json").getAsJsonObject();
        syncGateway.reset(DATA);
        users.clear();
        devices.clear();
        activatedDevices.clear();
        thirdPartyTokens.clear();
        outbox.clear();
        logLines.clear();
        requests.clear();
        JsonObject versions = customer.getAsJsonObject("client_versions");
        minimumVersion = versions.get("minimum").getAsString();
        latestVersion = versions.get("latest").getAsString();
        trialExpired = customer.get("trial_expired").getAsBoolean();
        for (String name : new ArrayList<>(configChanges.keySet())) {
            configChanges.remove(name);
        }
    }

    // ----- the stand-in's own calls, for the start and the tests -----

    public String getBuildToken() {
        return customer.get("build_token").getAsString();
    }

    /** Creates a user of the customer, as its administrator would; returns the user's login token. */
    public synchronized String addUser(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        user.token = UUID.randomUUID().toString();
        users.put(email, user);
        return user.token;
    }

    /** The activation link that an invitation mail to this user holds. */
    public synchronized String activationLink(String email) {
        User user = users.get(email);
        String payload = Base64.getEncoder().encodeToString((user.email + ";" + user.token).getBytes(StandardCharsets.UTF_8));
        return "http://localhost:" + PORT + "/invitation/" + payload;
    }

    public synchronized List<String> mailsTo(String email) {
        List<String> mails = outbox.get(email);
        return mails == null ? Collections.<String>emptyList() : new ArrayList<>(mails);
    }

    public synchronized void revokeToken(String deviceToken) {
        devices.get(deviceToken).revoked = true;
    }

    public synchronized void setTrialExpired(boolean expired) {
        trialExpired = expired;
    }

    /** Sets a top-level field of the customer's device config, as its administrator would (JSON). */
    public synchronized void setConfig(String name, String json) {
        configChanges.add(name, new JsonParser().parse(json));
    }

    public synchronized void setActivations(int activations) {
        customer.addProperty("activations", activations);
    }

    public synchronized void setClientVersions(String minimum, String latest) {
        minimumVersion = minimum;
        latestVersion = latest;
    }

    public synchronized String pushIdOf(String deviceToken) {
        return devices.get(deviceToken).pushId;
    }

    public synchronized List<String> logLinesOf(String deviceToken) {
        List<String> lines = logLines.get(deviceToken);
        return lines == null ? Collections.<String>emptyList() : new ArrayList<>(lines);
    }

    /** Method and path of every request received since the last reset. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ----- HTTP -----

    @Override
    public Response serve(IHTTPSession session) {
        return session.getUri().startsWith("/db/") ? syncGateway.serve(session) : super.serve(session);
    }

    @Override
    protected synchronized Response serveHttp(IHTTPSession session) {
        String path = session.getUri();
        requests.add(session.getMethod() + " " + path);
        try {
            if (session.getMethod() == Method.POST) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String body = files.get("postData");
                JsonObject json = body == null ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
                return post(path, json, session);
            }
            return get(path, session);
        } catch (Exception e) {
            return text(Response.Status.BAD_REQUEST, String.valueOf(e));
        }
    }

    private Response post(String path, JsonObject body, IHTTPSession session) {
        switch (path) {
            case "/api/v1/auth/device":
                return pairDevice(body);
            case "/api/v2/auth":
                return login(body, true);
            case "/api/v1/auth":
                return login(body, false);
            case "/api/v2/auth/customer":
                return signUp(body);
        }
        Device device = authorizedDevice(session);
        if (device == null) {
            return refusal(session);
        }
        switch (path) {
            case "/api/v1/auth/thirdparty/token/verify":
                String token = string(body, "token");
                return token != null && device.token.equals(thirdPartyTokens.get(token))
                        ? json(Response.Status.OK, new JsonObject()) : text(Response.Status.UNAUTHORIZED, "token refused");
            case "/api/v1/push":
                device.pushId = string(body, "id");
                return json(Response.Status.OK, new JsonObject());
        }
        return text(Response.Status.NOT_FOUND, path);
    }

    private Response pairDevice(JsonObject body) {
        if (!getBuildToken().equals(string(body, "customer_build_token"))) {
            return text(Response.Status.UNAUTHORIZED, "unknown build token");
        }
        if (!activate(string(body, "device_id"))) {
            return text(Response.Status.FORBIDDEN, "out of activations");
        }
        return json(Response.Status.OK, access(newDevice(body, null)));
    }

    /** v2 takes the password or the user's token; the legacy v1 login takes either in "pass". */
    private Response login(JsonObject body, boolean v2) {
        User user = users.get(string(body, "email"));
        String pass = string(body, "pass");
        String token = v2 ? string(body, "token") : pass;
        boolean valid = user != null && ((pass != null && pass.equals(user.password))
                || (token != null && token.equals(user.token)));
        if (!valid) {
            return text(Response.Status.UNAUTHORIZED, "wrong email or secret");
        }
        if (!activate(string(body, "device_id"))) {
            return text(Response.Status.FORBIDDEN, "out of activations");
        }
        return json(Response.Status.OK, access(newDevice(body, user.email)));
    }

    /** A trial sign-up creates the user and mails a password and an activation link. */
    private Response signUp(JsonObject body) {
        String email = string(body, "email");
        if (email == null) {
            return text(Response.Status.BAD_REQUEST, "email missing");
        }
        if (users.containsKey(email)) {
            return text(Response.Status.CONFLICT, "email taken");
        }
        String password = UUID.randomUUID().toString().substring(0, 12);
        addUser(email, password);
        User user = users.get(email);
        user.firstName = string(body, "first_name");
        user.lastName = string(body, "last_name");
        user.company = string(body, "company");
        user.country = string(body, "country");
        List<String> mails = new ArrayList<>();
        mails.add("Welcome " + user.firstName + "! Your password: " + password + "\nActivate this device: " + activationLink(email));
        outbox.put(email, mails);
        return text(Response.Status.ACCEPTED, "");
    }

    private boolean activate(String deviceId) {
        if (activatedDevices.contains(deviceId)) {
            return true;
        }
        if (activatedDevices.size() >= customer.get("activations").getAsInt()) {
            return false;
        }
        activatedDevices.add(deviceId);
        return true;
    }

    private Device newDevice(JsonObject body, String email) {
        Device device = new Device();
        device.token = UUID.randomUUID().toString();
        device.deviceId = string(body, "device_id");
        device.email = email;
        devices.put(device.token, device);
        return device;
    }

    private JsonObject access(Device device) {
        JsonObject access = new JsonObject();
        access.addProperty("token", device.token);
        access.addProperty("customer", customer.get("id").getAsString());
        access.addProperty("group", customer.get("group").getAsString());
        access.addProperty("email", device.email);
        return access;
    }

    private Response get(String path, IHTTPSession session) throws IOException {
        if (path.equals("/api/v1/dev/sdk")) {
            return file(Response.Status.OK, "application/javascript", Files.readAllBytes(new File(DATA, "sdk.js").toPath()), session);
        }
        if (path.equals("/auth")) {
            return externalAuthPage(session.getParms().get("token"));
        }
        Matcher version = Pattern.compile("/api/v1/client/version/(.+)").matcher(path);
        if (version.matches()) {
            JsonObject info = new JsonObject();
            JsonArray flags = new JsonArray();
            if (compareVersions(version.group(1), minimumVersion) < 0) {
                flags.add("UPDATE_REQUIRED");
            }
            if (compareVersions(version.group(1), latestVersion) < 0) {
                flags.add("UPDATE_RECOMMENDED");
            }
            info.add("flags", flags);
            return json(Response.Status.OK, info);
        }
        Device device = authorizedDevice(session);
        if (device == null) {
            return refusal(session);
        }
        if (trialExpired) {
            return text(Response.Status.GONE, "trial expired");
        }
        if (path.equals("/api/v1/config")) {
            return file(Response.Status.OK, "application/json", gson.toJson(deviceConfig(device)).getBytes(StandardCharsets.UTF_8), session);
        }
        if (path.equals("/api/v1/config/assets")) {
            File assets = new File(DATA, "assets");
            return assets.isDirectory() ? file(Response.Status.OK, "application/zip", zip(assets), session)
                    : text(Response.Status.NOT_FOUND, "no assets");
        }
        if (path.equals("/api/v2/activity")) {
            return file(Response.Status.OK, "application/json", gson.toJson(taskList()).getBytes(StandardCharsets.UTF_8), session);
        }
        Matcher task = Pattern.compile("/api/v2/activity/([^/]+)/([^/]+)").matcher(path);
        if (task.matches()) {
            File folder = new File(new File(DATA, "tasks"), task.group(1));
            if (!folder.isDirectory()) {
                return text(Response.Status.NOT_FOUND, "no such task");
            }
            if (task.group(2).equals("icon")) {
                File icon = new File(folder, "icon.png");
                return icon.isFile() ? file(Response.Status.OK, "image/png", Files.readAllBytes(icon.toPath()), session)
                        : text(Response.Status.NOT_FOUND, "no icon");
            }
            if (!task.group(2).equals(readJson("tasks/" + task.group(1) + "/task.json").getAsJsonObject().get("version").getAsString())) {
                return text(Response.Status.NOT_FOUND, "no such version");
            }
            return file(Response.Status.OK, "application/zip", zip(folder), session);
        }
        return text(Response.Status.NOT_FOUND, path);
    }

    /** The customer's config, completed with who this device is. */
    private JsonObject deviceConfig(Device device) throws IOException {
        JsonObject config = readJson("config.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> change : configChanges.entrySet()) {
            config.add(change.getKey(), change.getValue());
        }
        config.addProperty("customer_id", customer.get("id").getAsString());
        config.addProperty("customer_name", customer.get("name").getAsString());
        config.addProperty("group", customer.get("group").getAsString());
        config.addProperty("device_name", "Device " + device.deviceId);
        User user = device.email == null ? null : users.get(device.email);
        if (user != null) {
            config.addProperty("user_id", user.email);
            config.addProperty("first_name", user.firstName);
            config.addProperty("last_name", user.lastName);
        }
        return config;
    }

    private JsonArray taskList() throws IOException {
        JsonArray list = new JsonArray();
        File[] folders = new File(DATA, "tasks").listFiles();
        if (folders != null) {
            java.util.Arrays.sort(folders);
            for (File folder : folders) {
                JsonObject task = readJson("tasks/" + folder.getName() + "/task.json").getAsJsonObject();
                task.addProperty("id", folder.getName());
                task.addProperty("hasIcon", new File(folder, "icon.png").isFile());
                list.add(task);
            }
        }
        return list;
    }

    /** The external sign-in page: signing in issues a third-party token and hands it to the app. */
    private Response externalAuthPage(String deviceToken) {
        Device device = deviceToken == null ? null : devices.get(deviceToken);
        if (device == null || device.revoked) {
            return text(Response.Status.UNAUTHORIZED, "unknown device");
        }
        String token = UUID.randomUUID().toString();
        thirdPartyTokens.put(token, device.token);
        String html = "<!DOCTYPE html><html><body><h1>Company sign-in</h1>"
                + "<button id=\"signin\" onclick=\"Native_Authentication.callback('" + token + "')\">Sign in</button>"
                + "</body></html>";
        return newFixedLengthResponse(Response.Status.OK, "text/html", html);
    }

    private Device authorizedDevice(IHTTPSession session) {
        Device device = devices.get(session.getHeaders().get("authorization"));
        return device == null || device.revoked ? null : device;
    }

    private Response refusal(IHTTPSession session) {
        return devices.containsKey(session.getHeaders().get("authorization"))
                ? text(Response.Status.FORBIDDEN, "token revoked") : text(Response.Status.UNAUTHORIZED, "token missing");
    }

    // ----- activity-log WebSocket -----

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        final String token = handshake.getParms().get("token");
        return new WebSocket(handshake) {
            @Override
            protected void onOpen() {
                requests.add("WEBSOCKET " + handshake.getUri());
            }

            @Override
            protected void onMessage(WebSocketFrame message) {
                synchronized (BackendStandIn.this) {
                    Device device = devices.get(token);
                    if (device != null && !device.revoked) {
                        List<String> lines = logLines.get(token);
                        if (lines == null) {
                            lines = new ArrayList<>();
                            logLines.put(token, lines);
                        }
                        lines.add(message.getTextPayload());
                    }
                }
            }

            @Override
            protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            }

            @Override
            protected void onPong(WebSocketFrame pong) {
            }

            @Override
            protected void onException(IOException exception) {
            }
        };
    }

    // ----- helpers -----

    private JsonElement readJson(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A body with its ETag, or 304 when the client already holds it. */
    private Response file(Response.Status status, String mime, byte[] data, IHTTPSession session) {
        String etag = sha1(data);
        if (etag.equals(session.getHeaders().get("if-none-match"))) {
            return newFixedLengthResponse(Response.Status.NOT_MODIFIED, mime, "");
        }
        Response response = newFixedLengthResponse(status, mime, new java.io.ByteArrayInputStream(data), data.length);
        response.addHeader("ETag", etag);
        return response;
    }

    private Response json(Response.Status status, JsonElement json) {
        return newFixedLengthResponse(status, "application/json", gson.toJson(json));
    }

    private Response text(Response.Status status, String text) {
        return newFixedLengthResponse(status, "text/plain", text);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else if (!file.getName().equals("task.json")) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? number(left[i]) : 0;
            int r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
