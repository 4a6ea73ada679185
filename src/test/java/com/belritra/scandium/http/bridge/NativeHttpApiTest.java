package com.belritra.scandium.http.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritra.error.ErrorInfo;
import com.belritra.scandium.javascript.NativeApi;
import com.belritra.scandium.net.TaskPage;
import com.belritra.scandium.net.http.deferred.DeferredHttpService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native_Net_Http as a task's page calls it, against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NativeHttpApiTest {

    private HttpServer server;
    private String base;
    private final List<String> served = new ArrayList<>();
    private final AtomicInteger flakyCalls = new AtomicInteger();
    private TaskPage page;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Echoes what it got; /slow answers late, /moved redirects with 307, /flaky answers 503
        // the first time and redirects after that.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            synchronized (served) {
                served.add(path);
            }
            try {
                if (path.equals("/slow")) {
                    Thread.sleep(2500);
                }
                if (path.equals("/flaky") && flakyCalls.incrementAndGet() == 1) {
                    exchange.sendResponseHeaders(503, -1);
                    return;
                }
                if (path.equals("/moved") || path.equals("/flaky")) {
                    Thread.sleep(300);
                    exchange.getResponseHeaders().add("Location", base + "/echo?moved=1");
                    exchange.sendResponseHeaders(path.equals("/moved") ? 307 : 308, -1);
                    return;
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                if (exchange.getResponseCode() > 0) {
                    exchange.close();
                }
            }
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("uri", exchange.getRequestURI().toString());
            echo.addProperty("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            echo.addProperty("test", exchange.getRequestHeaders().getFirst("X-Test"));
            echo.addProperty("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            echo.addProperty("body", body);
            byte[] out = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served", "echo");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.close();
        }
        server.stop(0);
        ErrorInfo.setLogLevel(1);
    }

    private JsonObject answer(NativeHttpApi http, String options) throws Exception {
        String key = "s" + System.nanoTime();
        http.request(key, "e" + key, options);
        return page.await(key).getAsJsonObject();
    }

    private static JsonObject echoOf(JsonObject answer) {
        return new JsonParser().parse(answer.get("body").getAsString()).getAsJsonObject();
    }

    @Test
    public void requestAnswersWithWhatTheServerGot() throws Exception {
        page = new TaskPage();
        NativeHttpApi http = page.bridge("Native_Net_Http");
        ((NativeApi) page.bridge("Native")).setInternalApiVersion(2);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File text = new File(dir, "note.txt");
        FileUtils.writeStringToFile(text, "counted 12", StandardCharsets.UTF_8);
        File binary = new File(dir, "scan.bin");
        FileUtils.writeByteArrayToFile(binary, new byte[] { 1, 2, (byte) 0xff });

        JsonObject get = answer(http, "{url:'" + base + "/echo', params:{q:'a b'}, headers:{'X-Test':'t1'}}");
        assertEquals(200, get.get("code").getAsInt());
        assertEquals("echo", get.getAsJsonObject("headers").get("X-served").getAsString());
        JsonObject echo = echoOf(get);
        assertEquals("GET /echo?q=a+b t1", echo.get("method").getAsString() + " " + echo.get("uri").getAsString() + " " + echo.get("test").getAsString());
        // Params join a query the URL already has, and a null one is sent as a bare key.
        assertEquals("/echo?x=1&q=a+b&flag", echoOf(answer(http, "{url:'" + base + "/echo?x=1', params:{q:'a b', flag:null}}")).get("uri").getAsString());

        echo = echoOf(answer(http, "{method:'POST', url:'" + base + "/echo', payload:'{\"n\":1}', headers:{'Content-Type':'application/json'}}"));
        assertEquals("POST {\"n\":1}", echo.get("method").getAsString() + " " + echo.get("body").getAsString());
        assertTrue(echo.get("type").getAsString().startsWith("application/json"));

        echo = echoOf(answer(http, "{method:'PUT', url:'" + base + "/echo', binaryFile:'file://" + binary.getAbsolutePath() + "'}"));
        assertEquals("PUT application/octet-stream \u0001\u0002\u00ff", echo.get("method").getAsString() + " " + echo.get("type").getAsString() + " " + echo.get("body").getAsString());

        echo = echoOf(answer(http, "{method:'POST', url:'" + base + "/echo', files:{upload:'file://" + text.getAbsolutePath() + "'}, formData:{note:'hi'}}"));
        String form = echo.get("body").getAsString();
        assertTrue(echo.get("type").getAsString().startsWith("multipart/form-data"));
        assertTrue(form, form.contains("name=\"upload\"; filename=\"note.txt\"") && form.contains("counted 12") && form.contains("name=\"note\"") && form.contains("hi"));

        assertEquals("DELETE", echoOf(answer(http, "{method:'DELETE', url:'" + base + "/echo'}")).get("method").getAsString());

        // A 307 sends the same request again to the new URL.
        JsonObject moved = answer(http, "{method:'POST', url:'" + base + "/moved', payload:'again'}");
        assertEquals(200, moved.get("code").getAsInt());
        echo = echoOf(moved);
        assertEquals("POST /echo?moved=1 again", echo.get("method").getAsString() + " " + echo.get("uri").getAsString() + " " + echo.get("body").getAsString());

        // Errors: read timeout (seconds) and a port nobody listens on.
        http.request("s", "timeout", "{url:'" + base + "/slow', timeout:1}");
        assertEquals(ErrorInfo.ErrorCode.HTTP_TIMEOUT.getValue(), page.await("timeout").getAsJsonObject().get("code").getAsInt());
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        http.request("s", "unreachable", "{url:'http://127.0.0.1:" + closedPort + "/echo'}");
        assertEquals(ErrorInfo.ErrorCode.HTTP_UNREACHABLE.getValue(), page.await("unreachable").getAsJsonObject().get("code").getAsInt());
    }

    private void setOnline(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static final NetworkInfo OFFLINE = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);

    @Test
    public void deferredRequestIsSentWhenOnlineAndRetriedOnItsStatusCodes() throws Exception {
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(OFFLINE);
        page = new TaskPage(DeferredHttpService.class);
        NativeHttpApi http = page.bridge("Native_Net_Http");
        assertFalse(http.isOnline());
        http.getWorkerState("state", "e");
        assertEquals("OFFLINE", page.await("state").getAsString());
        http.addDeferredRequestsListener("deferredRequestStateChange", "changed");
        http.addDeferredRequestsListener("deferredRequestsWorkerStateChange", "worker");

        http.request("queued", "e", "{deferred:true, method:'POST', url:'" + base + "/flaky', payload:'stock', headers:{Cookie:'session=7'}, "
                + "retryStatusCodes:['5**'], maxRetries:1, retryInterval:1, tag:'count'}");
        JsonObject queued = page.await("queued").getAsJsonObject().getAsJsonObject("request");
        assertEquals("PENDING count", queued.get("state").getAsString() + " " + queued.get("tag").getAsString());
        assertEquals("PENDING", page.await("changed").getAsJsonObject().getAsJsonObject("request").get("state").getAsString());
        assertTrue(served.isEmpty());

        setOnline(online);
        assertEquals("{\"oldState\":\"OFFLINE\",\"newState\":\"IDLE\"}", page.await("worker").toString());
        // The 503 keeps it pending with one retry counted; a second later it is sent again, is
        // redirected with 308 and completes with the redirected answer.
        JsonObject failed = page.await("changed").getAsJsonObject().getAsJsonObject("request");
        assertEquals("PENDING 1 503", failed.get("state").getAsString() + " " + failed.get("retries").getAsInt() + " "
                + failed.getAsJsonObject("lastFail").getAsJsonObject("response").get("code").getAsInt());
        JsonObject done = page.await("changed").getAsJsonObject().getAsJsonObject("request");
        assertEquals("COMPLETED", done.get("state").getAsString());
        assertEquals(200, done.getAsJsonObject("response").get("code").getAsInt());
        JsonObject echo = echoOf(done.getAsJsonObject("response"));
        assertEquals("POST /echo?moved=1 stock session=7", echo.get("method").getAsString() + " " + echo.get("uri").getAsString() + " "
                + echo.get("body").getAsString() + " " + echo.get("cookie").getAsString());
        assertEquals("[/flaky, /flaky, /echo]", served.toString());
    }

    @Test
    public void deferredRequestsAreFoundCancelledRetriedAndForgottenByQuery() throws Exception {
        setOnline(OFFLINE);
        page = new TaskPage(DeferredHttpService.class);
        NativeHttpApi http = page.bridge("Native_Net_Http");
        http.request("a", "e", "{deferred:true, url:'" + base + "/echo', tag:'a'}");
        page.await("a");
        http.request("b", "e", "{deferred:true, url:'" + base + "/echo', tag:'b'}");
        page.await("b");

        http.findDeferredRequests("{tag:{$eq:'a'}}", "{}", "found", "e");
        JsonArray found = page.await("found").getAsJsonArray();
        assertEquals("1 a PENDING", found.size() + " " + found.get(0).getAsJsonObject().get("tag").getAsString() + " "
                + found.get(0).getAsJsonObject().get("state").getAsString());
        http.cancelDeferredRequests("{tag:{$in:['a']}}", "cancelled", "e");
        assertEquals("CANCELED", page.await("cancelled").getAsJsonArray().get(0).getAsJsonObject().get("state").getAsString());
        http.retryDeferredRequests("{tag:{$eq:'a'}}", "retried", "e");
        JsonObject retried = page.await("retried").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("PENDING 1", retried.get("state").getAsString() + " " + retried.get("retries").getAsInt());
        // A pending request is not retried again, and the answer says so.
        http.retryDeferredRequests("{tag:{$eq:'a'}}", "again", "e");
        retried = page.await("again").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("PENDING 1", retried.get("state").getAsString() + " " + retried.get("retries").getAsInt());
        http.forgetDeferredRequests("{tag:{$eq:'b'}}", "forgotten", "e");
        assertTrue(page.await("forgotten").isJsonNull());

        http.findDeferredRequests("{}", "{orderBy:[{createdAt:'asc'}]}", "all", "e");
        JsonArray all = page.await("all").getAsJsonArray();
        assertEquals("1 a", all.size() + " " + all.get(0).getAsJsonObject().get("tag").getAsString());
        http.findDeferredRequests("{url:{$eq:'x'}}", "{}", "s", "invalid");
        assertEquals("`url` field is not supported", page.await("invalid").getAsString());
        assertTrue(served.isEmpty());
    }
}
