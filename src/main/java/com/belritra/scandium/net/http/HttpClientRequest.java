package com.belritra.scandium.net.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belritra.scandium.net.clientcertificates.ClientCertificateCache;
import com.belritra.scandium.net.clientcertificates.InteractiveKeyChainKeyManager;
import com.belritra.scandium.net.clientcertificates.KeyChainKeyManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Class to handle request cycle in the {@link HttpClient} class.
 */
public class HttpClientRequest {

    /**
     * A boolean return of true means the callback handled the event, and the default failure or
     * response path is skipped.
     */
    public interface HttpClientRequestCallback {
        void onInvalidUrl(Exception e);
        void onMissingFile(String path);
        void onFailure(Call call, IOException e, long startTime);
        boolean on30xRedirect(String newUrl);
        void onResponse(Call call, Response okResponse, long startTime);
        boolean onSslFailure();
    }

    // Request data
    private final HttpRequest request;
    private final HttpClientRequestCallback callback;
    private final KeyChainKeyManager keyManager;
    private final SSLContext sslContext;
    private final X509TrustManager trustManager;
    private final ClientCertificateCache certificateCache;
    private final String alias;

    /**
     * Constructor for the request object.
     *
     * @param context           the context
     * @param request           the request
     */
    public HttpClientRequest(final Context context, final HttpRequest request, final HttpClientRequestCallback callback) {
        // Set request members
        this.request = request;
        this.callback = callback;

        // Determine hostname and port
        URL u = null;
        try {
            u = new URL(request.getUrl());
        } catch (MalformedURLException ignored) {
            // Handled later
        }
        // A malformed URL leaves hostname null and port -1, but construction continues. The error
        // reaches the caller later in execute() through onInvalidUrl. URL.getPort() also returns
        // -1 when the URL has no explicit port.
        final String hostname = (u == null) ? null : u.getHost();
        final Integer port = (u == null) ? -1 : u.getPort();

        // Create certificate cache and read startup alias
        certificateCache = new ClientCertificateCache(context, "http:", hostname, port);
        alias = certificateCache.getAlias();

        // Create key manager to select client certificates
        if (context instanceof Activity) {
            keyManager = new InteractiveKeyChainKeyManager((Activity) context, alias, hostname, port);
        } else {
            keyManager = new KeyChainKeyManager(context, alias);
        }
        // If TLS cannot be obtained or initialised, sslContext stays null, and execute() keeps the
        // client's default socket factory.
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            try {
                // The platform's default trust manager, which OkHttp is handed as well, because it
                // can't read it out of the socket factory on newer Android. A null random source
                // makes SSLContext fall back to the platform default.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                sslContext.init(new KeyManager[]{ keyManager }, new TrustManager[]{ trustManager }, null);
            } catch (KeyManagementException | KeyStoreException e) {
                Log.e("HttpClientRequest", e.getMessage());
                sslContext = null;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("HttpClientRequest", e.getMessage());
        }
        this.sslContext = sslContext;
        this.trustManager = trustManager;
    }

    /**
     * Execute the request.
     *
     * @param client    original client to use, will be copied and customized
     */
    public void execute(OkHttpClient client) {
        // Build request
        final Request.Builder okRequestBuilder = new Request.Builder();
        // url() throws on null or unparsable URLs. buildUrl() can throw IllegalStateException. Any
        // of these is reported through onInvalidUrl, and nothing is sent.
        try {
            okRequestBuilder.url(buildUrl(request));
        } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
            callback.onInvalidUrl(e);
            return;
        }

        // Add headers
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            // Names and values are stripped to printable ASCII before use. A header with the same
            // name set earlier in the map is replaced.
            okRequestBuilder.header(
                    HttpUtils.encodeHeaderValue(entry.getKey()),
                    HttpUtils.encodeHeaderValue(entry.getValue()));
        }

        String method = request.getMethod();
        // Any non-empty file map forces POST, whatever method was requested.
        if (request.isFileUpload()) {
            // If the request has files to be added to the form, change the method to POST
            method = "POST";
        }

        switch (method) {
            case "GET":
                okRequestBuilder.get();
                break;
            // A POST without files (or with a binary file) and without form data falls through to
            // default. There it sends the binary file, the payload or an empty body.
            case "POST":
                // Files to upload or form data make this a 'multipart/form-data' request,
                // with the form data entries and the files added as parts
                if ((request.getBinaryFilePath() == null && request.isFileUpload()) ||
                        (request.getFormData() != null)) {
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);

                    // Append files
                    if (request.isFileUpload()) {
                        for (Map.Entry<String, String> entry : request.getFilePaths().entrySet()) {
                            String field = entry.getKey();
                            String path = entry.getValue();

                            File file = new File(path);
                            // One missing file aborts the whole request with onMissingFile, so a
                            // partial form is never sent.
                            if (!file.exists()) {
                                Log.w("HttpClientRequest", String.format(Locale.US, "The file meant to be sent doesn't exist and has been skipped: %s", path));
                                callback.onMissingFile(path);
                                return;
                            }

                            // The content type is guessed from the file name. For example, "a.png"
                            // gives image/png, and an unknown extension gives
                            // application/octet-stream.
                            String type = URLConnection.guessContentTypeFromName(path);
                            if (type == null || type.isEmpty()) {
                                type = "application/octet-stream";
                            }
                            builder.addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\""),
                                    RequestBody.create(MediaType.parse(type), file));
                        }
                    }

                    // Append form data
                    if (request.getFormData() != null) {
                        for (Map.Entry entry : request.getFormData().entrySet()) {
                            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                                    RequestBody.create(null, entry.getValue().toString()));
                        }
                    }

                    okRequestBuilder.post(builder.build());
                    break;
                }
            default:
                // The whole binary file is read into memory and sent with the request's own
                // method. A read failure, or a method that rejects a body, is reported as
                // onMissingFile.
                if (request.getBinaryFilePath() != null) {
                    String filePath = request.getBinaryFilePath();

                    File file = new File(filePath);
                    if (!file.exists()) {
                        Log.w("HttpClientRequest", String.format(Locale.US, "The file meant to be sent doesn't exist and has been skipped: %s", filePath));
                        callback.onMissingFile(filePath);
                        return;
                    }

                    try {
                        byte[] bytes = FileUtils.readFileToByteArray(file);
                        okRequestBuilder.method(method, RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                        callback.onMissingFile(filePath);
                        return;
                    }
                } else if (request.getPayload() != null && !request.getPayload().isEmpty()) {
                    try {
                        // Methods that forbid a body, such as HEAD, throw here. The request then
                        // goes out without the payload.
                        okRequestBuilder.method(method, RequestBody.create(resolveContentType(request), request.getPayload()));
                    } catch (IllegalArgumentException e) {
                        okRequestBuilder.method(method, null);
                    }
                } else {
                    try {
                        // Methods that require a body, such as PUT or PATCH, throw on null. The
                        // retry sends an empty body with the resolved content type.
                        okRequestBuilder.method(method, null);
                    } catch (IllegalArgumentException e) {
                        okRequestBuilder.method(method, RequestBody.create(resolveContentType(request), ""));
                    }
                }
        }

        // Customize the client
        OkHttpClient.Builder builder = client.newBuilder();

        // Set timeouts
        if (request.getTimeout() != null || request.getConnectionTimeout() != null) {
            if (request.getConnectionTimeout() != null) {
                builder.connectTimeout(request.getConnectionTimeout(), TimeUnit.SECONDS);
            } else {
                builder.connectTimeout(request.getTimeout(), TimeUnit.SECONDS);
            }

            if (request.getTimeout() != null) {
                builder.readTimeout(request.getTimeout(), TimeUnit.SECONDS);
                builder.writeTimeout(request.getTimeout(), TimeUnit.SECONDS);
            }
        }

        // Add SSL context if one could be configured
        if (sslContext != null) {
            // Gives only this call's copy the key manager, so the client certificate choice stays
            // per request.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        // Start timer
        final long startTime = System.currentTimeMillis();

        // Print started message
        Log.i("HttpClientRequest", String.format(Locale.US, "Starting request %s %s", method, request.getUrl()));

        // Execute the request
        builder.build().newCall(okRequestBuilder.build()).enqueue(createCallback(startTime));
    }

    private Callback createCallback(final long startTime) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                boolean notifyError = true;

                // Treated as a certificate failure only when a client certificate was actually
                // chosen during the handshake.
                if (e instanceof SSLHandshakeException && keyManager.getUsedAlias() != null) {
                    // Remove the cached alias so the failing certificate is not reused
                    if (alias != null) {
                        // Only an alias that came from the cache at construction is removed.
                        certificateCache.removeAlias();
                        Log.i("HttpClientRequest", "Removed non-working client certificate alias from the list");
                    }
                    // Notify callback about the SSL failure, giving a chance of retrying the request
                    notifyError = !callback.onSslFailure();
                }
                if (notifyError) {
                    // Notify callback about other errors
                    callback.onFailure(call, e, startTime);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any response counts as a successful handshake, including 4xx. A newly chosen
                // alias is cached only when none was cached before.
                if (keyManager.getUsedAlias() != null) {
                    // A client certificate was used, either the cached one or a new one
                    if (alias != null) {
                        Log.i("HttpClientRequest", "Successfully used cached client certificate");
                    } else {
                        // No alias was cached yet, so the used one is put in the cache
                        certificateCache.storeAlias(keyManager.getUsedAlias());
                        Log.i("HttpClientRequest", "Successfully used and added new client certificate to the cache");
                    }
                }

                // Redirects with status code 307 or 308 are handed to the callback
                if (response.code() == 307 || response.code() == 308) {
                    String location = response.header("Location");
                    Log.i("HttpClientRequest", "Possible redirect, received status code " + response.code());
                    // Without a Location header, or when the callback declines, the 307/308
                    // response is delivered through onResponse like any other.
                    if (location != null) {
                        Log.i("HttpClientRequest", "Asking for redirect to " + location);
                        boolean followRedirect = callback.on30xRedirect(location);
                        if (followRedirect) {
                            Log.i("HttpClientRequest", "Redirecting...");
                            response.close();
                            return;
                        }
                    }
                }
                callback.onResponse(call, response, startTime);
            }
        };
    }

    /**
     * Get the content-type header of the request according to the passed 'Content-Type'/'Content_Type' value
     * in the header map. If no 'Content-Type'/'Content_Type' is provided, 'text/plain' will be returned as
     * default content-type value.
     *
     * @param request the request
     * @return the parsed media type
     */
    private MediaType resolveContentType(HttpRequest request) {
        // Header names match case-insensitively, and an underscore form is accepted as well. The
        // first match wins. If MediaType.parse() cannot read the value it returns null, and the
        // body is then sent without a type.
        boolean contentTypeProvided = false;
        String keyWithContentType = "";

        for (String key : request.getHeaders().keySet()) {
            if (key.toUpperCase(Locale.US).equals("CONTENT-TYPE") || key.toUpperCase(Locale.US).equals("CONTENT_TYPE")) {
                contentTypeProvided = true;
                keyWithContentType = key;
                break;
            }
        }

        return contentTypeProvided ? MediaType.parse(request.getHeaders().get(keyWithContentType)) : MediaType.parse("text/plain");
    }

    /**
     * Build the url of the request with the properties set.
     *
     * @param request   the request
     * @return the url
     */
    private String buildUrl(HttpRequest request) {
        String url;

        if (request.getParams() == null || request.getParams().isEmpty()) {
            url = request.getUrl();
        } else {
            boolean first = true;
            StringBuilder query = new StringBuilder(request.getUrl());
            query.append(request.getUrl().indexOf('?') >= 0 ? "&" : "?");
            for (Map.Entry<Object, Object> entry : request.getParams().entrySet()) {
                if (!first) {
                    query.append("&");
                }

                try {
                    query.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    String v = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                    if (v != null) {
                        query.append('=');
                        query.append(URLEncoder.encode(v, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8. execute() reports this exception as an
                    // invalid URL.
                    throw new IllegalStateException("No UTF-8");
                }
                first = false;
            }
            url = query.toString();
        }

        return url;
    }
}
