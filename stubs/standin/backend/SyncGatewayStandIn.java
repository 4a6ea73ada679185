/*
 * Answers the replication and maintenance calls from memory, under one lock on the instance, and
 * reads far fewer query options than a real Sync Gateway or CouchDB server does.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * STAND-IN for the app's database server (a Couchbase Sync Gateway behind backend.dbUrl), which
 * can't be had here. Served by BackendStandIn under /db/&lt;database&gt;/, it answers the CouchDB
 * replication calls that Couchbase Lite 1.4's replicator makes (_local checkpoints, _revs_diff,
 * _bulk_docs, PUT of a document with new_edits=false, _changes with longpoll, GET of a revision
 * with its history, _all_docs with keys) and the backend's maintenance call _requests?ts=. It keeps
 * documents, revisions and requests in memory, checks Basic auth against the storage user of the
 * customer's config.json and ignores replication filters. Not part of the app.
 */
public class SyncGatewayStandIn {

    private static final long LONGPOLL_MILLIS = 10000;

    private final Gson gson = new Gson();
    private final Map<String, Db> dbs = new HashMap<>();
    private String authorization;

    static class Doc {
        final Map<String, JsonObject> revs = new HashMap<>();
        final Map<String, List<String>> histories = new HashMap<>();
        String current;
        long seq;
    }

    static class Db {
        final Map<String, Doc> docs = new HashMap<>();
        final Map<String, JsonObject> local = new HashMap<>();
        final List<JsonObject> requests = new ArrayList<>();
        long seq;
    }

    /** Forgets every database and reads the storage user from the data folder's config.json. */
    public synchronized void reset(File data) throws IOException {
        dbs.clear();
        JsonObject storage = new JsonParser().parse(new String(Files.readAllBytes(new File(data, "config.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("services").getAsJsonObject("storage");
        authorization = "Basic " + Base64.getEncoder().encodeToString((storage.get("user").getAsString() + ":"
                + storage.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
        notifyAll();
    }

    // ----- the stand-in's own calls, for the tests -----

    /** Stores a document as a client of the server would (a new revision); returns its revision id. */
    public synchronized String putDocument(String database, String json) {
        JsonObject body = new JsonParser().parse(json).getAsJsonObject();
        Db db = db(database);
        String id = body.has("_id") ? body.get("_id").getAsString() : UUID.randomUUID().toString();
        Doc doc = db.docs.get(id);
        List<String> history = new ArrayList<>();
        int generation = 1;
        if (doc != null) {
            history.addAll(doc.histories.get(doc.current));
            generation = generation(doc.current) + 1;
        }
        String rev = generation + "-" + BackendStandIn.sha1((json + history).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
        history.add(0, rev);
        body.addProperty("_id", id);
        body.addProperty("_rev", rev);
        store(db, id, rev, body, history);
        return rev;
    }

    /** The current revision of a document, or null. */
    public synchronized String document(String database, String id) {
        Doc doc = db(database).docs.get(id);
        return doc == null ? null : gson.toJson(doc.revs.get(doc.current));
    }

    /** Adds a maintenance request ({"ts":…, "request":…, "payload":…}) that _requests answers with. */
    public synchronized void addRequest(String database, String json) {
        db(database).requests.add(new JsonParser().parse(json).getAsJsonObject());
    }

    // ----- HTTP -----

    public Response serve(IHTTPSession session) {
        try {
            if (!authorizationOk(session)) {
                Response refusal = json(Response.Status.UNAUTHORIZED, error("unauthorized", "login required"));
                refusal.addHeader("WWW-Authenticate", "Basic realm=\"db\"");
                return refusal;
            }
            String[] parts = session.getUri().substring("/db/".length()).split("/", 2);
            String database = parts[0];
            String path = parts.length > 1 ? parts[1] : "";
            NanoHTTPD.Method method = session.getMethod();
            if (path.equals("_changes")) {
                return changes(database, session.getParms());
            }
            byte[] body = method == NanoHTTPD.Method.POST || method == NanoHTTPD.Method.PUT ? body(session) : new byte[0];
            synchronized (this) {
                // Any database name is created on its first use, whereas Sync Gateway and CouchDB
                // answer 404 for a database that does not exist.
                Db db = db(database);
                if (path.isEmpty()) {
                    JsonObject info = new JsonObject();
                    info.addProperty("db_name", database);
                    info.addProperty("update_seq", db.seq);
                    return json(Response.Status.OK, info);
                }
                if (path.startsWith("_local/")) {
                    return local(db, path, method, body);
                }
                switch (path) {
                    case "_requests":
                        return requests(db, session.getParms().get("ts"));
                    case "_revs_diff":
                        return revsDiff(db, parse(body).getAsJsonObject());
                    // Each document keeps its own _rev and _revisions, as if new_edits=false had
                    // been sent; the new_edits flag is never read, whereas CouchDB assigns new
                    // revisions when it is true or absent.
                    case "_bulk_docs":
                        for (JsonElement doc : parse(body).getAsJsonObject().getAsJsonArray("docs")) {
                            storeReplicated(db, doc.getAsJsonObject());
                        }
                        return json(Response.Status.CREATED, new JsonArray());
                    case "_all_docs":
                        return allDocs(db, parse(body).getAsJsonObject().getAsJsonArray("keys"));
                }
                // The id comes from the body's _id, not from the URL path, and new_edits is not
                // read.
                if (method == NanoHTTPD.Method.PUT) {
                    JsonObject doc = documentOf(body, session.getHeaders().get("content-type"));
                    storeReplicated(db, doc);
                    JsonObject ok = new JsonObject();
                    ok.addProperty("ok", true);
                    ok.addProperty("id", doc.get("_id").getAsString());
                    ok.addProperty("rev", doc.get("_rev").getAsString());
                    return json(Response.Status.CREATED, ok);
                }
                if (method == NanoHTTPD.Method.GET) {
                    return revision(db, path, session.getParms().get("rev"));
                }
                return json(Response.Status.NOT_FOUND, error("not_found", path));
            }
        } catch (Exception e) {
            return json(Response.Status.BAD_REQUEST, error("bad_request", String.valueOf(e)));
        }
    }

    private synchronized boolean authorizationOk(IHTTPSession session) {
        return authorization.equals(session.getHeaders().get("authorization"));
    }

    private Response local(Db db, String path, NanoHTTPD.Method method, byte[] body) {
        JsonObject stored = db.local.get(path);
        if (method == NanoHTTPD.Method.GET) {
            return stored == null ? json(Response.Status.NOT_FOUND, error("not_found", "missing")) : json(Response.Status.OK, stored);
        }
        JsonObject doc = parse(body).getAsJsonObject();
        String given = doc.has("_rev") ? doc.get("_rev").getAsString() : null;
        String current = stored == null ? null : stored.get("_rev").getAsString();
        if (current != null && !current.equals(given)) {
            return json(Response.Status.CONFLICT, error("conflict", "Document update conflict"));
        }
        String rev = "0-" + (current == null ? 1 : generation(current) + 1);
        doc.addProperty("_id", path);
        doc.addProperty("_rev", rev);
        db.local.put(path, doc);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        ok.addProperty("id", path);
        ok.addProperty("rev", rev);
        return json(Response.Status.CREATED, ok);
    }

    private Response requests(Db db, String ts) {
        long since = ts == null ? 0 : Long.parseLong(ts);
        JsonArray newer = new JsonArray();
        for (JsonObject request : db.requests) {
            if (request.get("ts").getAsLong() > since) {
                newer.add(request);
            }
        }
        return json(Response.Status.OK, newer);
    }

    private Response revsDiff(Db db, JsonObject asked) {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : asked.entrySet()) {
            Doc doc = db.docs.get(entry.getKey());
            JsonArray missing = new JsonArray();
            for (JsonElement rev : entry.getValue().getAsJsonArray()) {
                if (doc == null || !doc.revs.containsKey(rev.getAsString())) {
                    missing.add(rev);
                }
            }
            if (missing.size() > 0) {
                JsonObject item = new JsonObject();
                item.add("missing", missing);
                answer.add(entry.getKey(), item);
            }
        }
        return json(Response.Status.OK, answer);
    }

    /** A document as the replicator sends it with new_edits=false: its _rev and _revisions kept. */
    private void storeReplicated(Db db, JsonObject body) {
        String id = body.get("_id").getAsString();
        String rev = body.get("_rev").getAsString();
        List<String> history = new ArrayList<>();
        JsonObject revisions = body.has("_revisions") ? body.remove("_revisions").getAsJsonObject() : null;
        if (revisions != null) {
            int start = revisions.get("start").getAsInt();
            for (JsonElement hash : revisions.getAsJsonArray("ids")) {
                history.add(start-- + "-" + hash.getAsString());
            }
        } else {
            history.add(rev);
        }
        store(db, id, rev, body, history);
    }

    private void store(Db db, String id, String rev, JsonObject body, List<String> history) {
        Doc doc = db.docs.get(id);
        if (doc == null) {
            doc = new Doc();
            db.docs.put(id, doc);
        }
        doc.revs.put(rev, body);
        doc.histories.put(rev, history);
        if (doc.current == null || generation(rev) > generation(doc.current)
                || (generation(rev) == generation(doc.current) && rev.compareTo(doc.current) > 0)) {
            doc.current = rev;
        }
        doc.seq = ++db.seq;
        notifyAll();
    }

    /** normal or longpoll feed; a longpoll with nothing new waits for a change (10 s at most). */
    private Response changes(String database, Map<String, String> params) throws InterruptedException {
        long since = params.get("since") == null ? 0 : Long.parseLong(params.get("since").replaceAll("\\D", "0"));
        // The longpoll wait is fixed at 10 s, and any timeout or heartbeat parameter is ignored;
        // CouchDB honours timeout for a longpoll feed.
        long until = System.currentTimeMillis() + LONGPOLL_MILLIS;
        synchronized (this) {
            Db db = db(database);
            while ("longpoll".equals(params.get("feed")) && db.seq <= since && System.currentTimeMillis() < until
                    && dbs.get(database) == db) {
                wait(Math.max(1, until - System.currentTimeMillis()));
            }
            List<Map.Entry<String, Doc>> changed = new ArrayList<>();
            for (Map.Entry<String, Doc> entry : db.docs.entrySet()) {
                if (entry.getValue().seq > since) {
                    changed.add(entry);
                }
            }
            changed.sort((a, b) -> Long.compare(a.getValue().seq, b.getValue().seq));
            JsonArray results = new JsonArray();
            for (Map.Entry<String, Doc> entry : changed) {
                Doc doc = entry.getValue();
                JsonObject change = new JsonObject();
                change.addProperty("seq", doc.seq);
                change.addProperty("id", entry.getKey());
                JsonArray revs = new JsonArray();
                JsonObject rev = new JsonObject();
                // Only the current revision is listed, so conflicting leaves are never reported,
                // even with style=all_docs, which CouchDB answers with every leaf.
                rev.addProperty("rev", doc.current);
                revs.add(rev);
                change.add("changes", revs);
                if (isDeleted(doc.revs.get(doc.current))) {
                    change.addProperty("deleted", true);
                }
                results.add(change);
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            answer.addProperty("last_seq", changed.isEmpty() ? Math.max(since, 0) : changed.get(changed.size() - 1).getValue().seq);
            return json(Response.Status.OK, answer);
        }
    }

    private Response revision(Db db, String id, String rev) {
        Doc doc = db.docs.get(id);
        JsonObject body = doc == null ? null : doc.revs.get(rev == null ? doc.current : rev);
        if (body == null) {
            return json(Response.Status.NOT_FOUND, error("not_found", "missing"));
        }
        // _revisions is always added, whereas CouchDB adds it only when revs=true is asked.
        return json(Response.Status.OK, withRevisions(body, doc.histories.get(body.get("_rev").getAsString())));
    }

    private Response allDocs(Db db, JsonArray keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement key : keys) {
            Doc doc = db.docs.get(key.getAsString());
            JsonObject row = new JsonObject();
            row.add("key", key);
            if (doc == null) {
                row.addProperty("error", "not_found");
            } else {
                JsonObject value = new JsonObject();
                value.addProperty("rev", doc.current);
                row.addProperty("id", key.getAsString());
                row.add("value", value);
                // The body is always included, whereas CouchDB includes it only with
                // include_docs=true; the keys must come in a request body, so a GET without one
                // fails with bad_request.
                row.add("doc", doc.revs.get(doc.current));
            }
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_rows", db.docs.size());
        answer.add("rows", rows);
        return json(Response.Status.OK, answer);
    }

    private static JsonObject withRevisions(JsonObject body, List<String> history) {
        JsonObject copy = body.deepCopy();
        JsonObject revisions = new JsonObject();
        revisions.addProperty("start", generation(history.get(0)));
        JsonArray ids = new JsonArray();
        for (String rev : history) {
            ids.add(rev.substring(rev.indexOf('-') + 1));
        }
        revisions.add("ids", ids);
        copy.add("_revisions", revisions);
        return copy;
    }

    /** The JSON of a PUT body: plain JSON, or the first part of multipart/related with attachments inlined. */
    private JsonObject documentOf(byte[] body, String contentType) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return parse(body).getAsJsonObject();
        }
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(at + boundary.length(), next);
            int content = part.indexOf("\r\n\r\n");
            parts.add(part.substring(content + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            at = next;
        }
        JsonObject doc = parse(parts.get(0)).getAsJsonObject();
        if (doc.has("_attachments")) {
            int index = 1;
            for (Map.Entry<String, JsonElement> attachment : doc.getAsJsonObject("_attachments").entrySet()) {
                JsonObject meta = attachment.getValue().getAsJsonObject();
                if (meta.has("follows") && index < parts.size()) {
                    meta.remove("follows");
                    meta.addProperty("data", Base64.getEncoder().encodeToString(parts.get(index++)));
                }
            }
        }
        return doc;
    }

    // ----- helpers -----

    private Db db(String name) {
        Db db = dbs.get(name);
        if (db == null) {
            db = new Db();
            dbs.put(name, db);
        }
        return db;
    }

    private static boolean isDeleted(JsonObject body) {
        return body.has("_deleted") && body.get("_deleted").getAsBoolean();
    }

    private static int generation(String rev) {
        return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static byte[] body(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        DataInputStream in = new DataInputStream(session.getInputStream());
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length)];
            in.readFully(body);
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in).trim();
            int chunk = size.isEmpty() ? 0 : Integer.parseInt(size.split(";")[0], 16);
            if (chunk == 0) {
                readLine(in);
                return out.toByteArray();
            }
            byte[] bytes = new byte[chunk];
            in.readFully(bytes);
            out.write(bytes);
            readLine(in);
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            line.append((char) c);
        }
        return line.toString();
    }

    private static JsonObject error(String error, String reason) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("reason", reason);
        return json;
    }

    private Response json(Response.Status status, JsonElement json) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", gson.toJson(json));
    }
}
