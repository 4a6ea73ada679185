/*
 * Fetches the information for one client version from the backend and passes the parsed
 * VersionInfo to a listener. fetchVersionInfo checks for a device token before sending anything,
 * then issues an authenticated GET. It finishes in OkHttp's asynchronous callback, where every
 * failure path ends in onError.
 */
package com.belritra.scandium.backend.version;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belritra.scandium.backend.DeviceAccessException;
import com.belritra.scandium.backend.base.ApiClient;
import com.belritra.scandium.backend.dto.DeviceAccess;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class VersionInfoClient extends ApiClient {

  public interface VersionInfoListener {
    void onSuccess(VersionInfo versionInfo);
    void onError();
  }

  private DeviceAccess deviceAccess;

  public VersionInfoClient(Context context, String host, DeviceAccess deviceAccess) {
    super(context, host);
    this.deviceAccess = deviceAccess;
  }

  /**
   * Throws DeviceAccessException before any request when there is no token. The version string
   * goes into the path as given, so "2.1" requests /api/v1/client/version/2.1.
   */
  public void fetchVersionInfo(String version, final VersionInfoListener listener) throws DeviceAccessException {
    if (deviceAccess == null || deviceAccess.getToken() == null) {
      throw new DeviceAccessException("Needs device access token to request the version info");
    }
    Request request = buildGetRequest(deviceAccess.getToken(),
        null, String.format(Locale.US, "/api/v1/client/version/%s", version));

    getHttpClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("VersionInfoResource", "#version error: " + e);
        listener.onError();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String body;
        try {
          // The body is read once here so it can be both logged and parsed. A read failure reports
          // onError and returns without parsing.
          body = response.body().string();
        } catch (IOException e) {
          Log.e("VersionInfoResource", "#version read error: " + e);
          listener.onError();
          return;
        }
        Log.i("VersionInfoResource", "#version response: " + body);

        // Non-200 replies are not parsed. A 200 with malformed JSON also ends in onError, and
        // since onSuccess runs inside the try, an exception thrown by the listener is turned into
        // onError as well.
        if (response.code() == 200) {
          try {
            VersionInfo versionInfo = new Gson().fromJson(body, VersionInfo.class);

            listener.onSuccess(versionInfo);
          } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
          }
        } else {
          listener.onError();
        }

        response.body().close();
      }
    });
  }
}
