/*
 * Sends a third-party token to the backend for verification and reports the result through
 * AuthListener. verifyToken turns the token into JSON and posts it with the device's own access
 * token. The outcome arrives on the OkHttp callback: status 200 means verified, and any other
 * status or an I/O failure means rejected.
 */
package com.belritra.scandium.backend.auth2;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.backend.dto.DeviceAccess;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ThirdPartyAuthResource extends ApiClient {

  /**
   * Request body shape for Gson, which writes it as {"token": "..."}.
   */
  private class TokenRequest {
    @SerializedName("token")
    private String token;

    public TokenRequest(String token) {
      this.token = token;
    }
  }

  public interface AuthListener {
    void onVerified();
    void onRejected();
  }

  private DeviceAccess deviceAccess;

  public ThirdPartyAuthResource(Context context, String host, DeviceAccess deviceAccess) {
    super(context, host);
    this.deviceAccess = deviceAccess;
  }

  public void verifyToken(String token, final AuthListener listener) {
    Gson gson = new Gson();
    String jsonRequest = gson.toJson(new TokenRequest(token));

    // The request is authenticated with the device access token, so deviceAccess must be non-null
    // here.
    Request request = buildPostRequest(deviceAccess.getToken(), "/api/v1/auth/thirdparty/token/verify", JSON, jsonRequest);

    getHttpClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("ThirdPartyAuthResource", "#verify error: " + e);
        listener.onRejected();
      }

      @Override
      public void onResponse(Call call, Response response) {
        Log.i("ThirdPartyAuthResource", "#verify response: " + response);

        // Only an exact 200 counts, so a 204 or a 401 both reach onRejected.
        if (response.code() == 200) {
          listener.onVerified();
        } else {
          listener.onRejected();
        }

        response.body().close();
      }
    });
  }
}
