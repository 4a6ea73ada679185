/*
 * Holds the status code, the fully read body and one value per header name as HttpClient fills
 * them, with field names set for Gson.
 */
package com.belritra.scandium.net.http;

import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.net.Response;

import java.util.Map;

public class HttpResponse extends Response {
    @SerializedName("body")
    protected String body;

    @SerializedName("headers")
    protected Map<String, String> headers;

    public HttpResponse(int code, String body, Map<String, String> headers) {
        super(code);

        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String toString() {
        // The body is shown as "[...]", so logging a response through toString does not print its
        // content.
        return "HttpResponse{" +
                "code=" + code +
                ", body=[...]," +
                ", headers=" + headers +
                '}';
    }
}
