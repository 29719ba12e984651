/*
 * Sends Weex HTTP requests over OkHttp. sendRequest turns a WXRequest into an OkHttp request by
 * copying its parameter map as headers and choosing a method and body; request() then runs it
 * asynchronously and maps the outcome into a WXResponse for the listener. One base client is built
 * lazily and cached in mClient, and each request derives its own client from it with per-request
 * timeouts and a progress interceptor. The listener gets onHttpStart first, then onHeadersReceived
 * and onHttpFinish when a response arrives, or only onHttpFinish on a transport failure.
 */
package org.apache.weex.adapter;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;
import org.json.JSONObject;

public class OkHttpWXHttpAdapter implements IWXHttpAdapter {

  /**
   * Overwritten from the network config the first time getClient builds the client, so later
   * config changes do not affect this instance.
   */
  private boolean firstIpv4 = true;
  private OkHttpClient mClient = null;

  @Override
  public void sendRequest(WXRequest request, OnHttpListener listener) {
    // Without a listener nothing is sent at all.
    if (listener == null)
      return;
    listener.onHttpStart();
    Request.Builder builder;
    builder = new Request.Builder().url(request.url);
    addHeader(builder, request.paramMap);
    Request okRequest = addBody(builder, request);
    request(okRequest, listener, request.timeoutMs);
  }

  /**
   * The config path is main → config → network → firstIpv4. If any level is missing, firstIpv4
   * stays true, so the IPv4-first resolver is installed unless the flag is explicitly false.
   */
  private OkHttpClient getClient(){
    if (null == mClient){
      LogUtils.d("OkHttpWXHttpAdapter", "getClient");
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      JSONObject config = GmuManager.getInstance().loadGmuConfig("main");
      if (null != config){
        JSONObject gmuConfig = config.optJSONObject("config");
        if (null != gmuConfig){
          JSONObject network = gmuConfig.optJSONObject("network");
          if (null != network){
            firstIpv4 = network.optBoolean("firstIpv4", true);
          }
        }
      }
      if (firstIpv4){
        LogUtils.d("OkHttpWXHttpAdapter", "firstIpv4");
        builder.dns(new HttpDns());
      }
      mClient = builder.retryOnConnectionFailure(true).build();
    }
    return mClient;
  }

  private void request(Request request, final OnHttpListener listener, int timeoutMs) {
    // newBuilder shares the cached client's connection pool and settings, so per-request timeouts
    // leave mClient unchanged.
    OkHttpClient.Builder builder = getClient().newBuilder();

    builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    final ProgressResponseBody.ProgressListener progressListener =
        new ProgressResponseBody.ProgressListener() {
          @Override
          public void update(long totalBytes, long remainingBytes, boolean done) {
            if (listener != null) {
              listener.onHttpResponseProgress((int) totalBytes);
            }
          }
        };
    // Added as a network interceptor, so the body that onResponse reads is the
    // ProgressResponseBody wrapper tied to progressListener.
    Interceptor interceptor = new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
            .build();
      }
    };
    builder.addNetworkInterceptor(interceptor);
    OkHttpClient mOkHttpClient = builder.build();
    mOkHttpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (listener == null)
          return;
        WXResponse response = new WXResponse();
        response.statusCode = "-1";
        response.errorCode = "-1";
        response.errorMsg = e.getMessage();
        listener.onHttpFinish(response);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (listener == null)
          return;
        Response rawResponse = response;
        WXResponse wxResponse = new WXResponse();
        int statusCode = rawResponse.code();
        wxResponse.statusCode = String.valueOf(statusCode);
        // Headers are reported before the body is read.
        listener.onHeadersReceived(statusCode, toMultimap(rawResponse.headers()));
        try {
          // isSuccessful covers codes 200 to 299. Any other code, such as 404, sets errorCode to
          // "404", puts the body text in errorMsg and leaves originalData unset.
          if (rawResponse.isSuccessful()) {
            wxResponse.originalData = rawResponse.body().bytes();
          } else {
            wxResponse.errorCode = String.valueOf(statusCode);
            if (rawResponse.body() != null) {
              wxResponse.errorMsg = readInputStream(rawResponse.body().byteStream());
            }
          }
        } catch (IOException e) {
          // A read failure replaces the real status code with "-1", the same shape onFailure
          // produces.
          wxResponse.statusCode = "-1";
          wxResponse.errorCode = "-1";
          wxResponse.errorMsg = e.getMessage();
        }
        if (listener != null) {
          listener.onHttpFinish(wxResponse);
        }
      }
    });
  }

  /**
   * Decodes with the platform default charset in 2048-char chunks until the end of the stream; a
   * null stream yields null.
   */
  private String readInputStream(InputStream ins) throws IOException {
    if (ins == null) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
    char[] buf = new char[2048];
    int len;
    while ((len = reader.read(buf)) != -1) {
      builder.append(buf, 0, len);
    }
    reader.close();
    return builder.toString();
  }

  public Map<String, List<String>> toMultimap(Headers headers) {
    // Case-insensitive ordering lets a lookup of "content-type" find values stored under
    // "Content-Type".
    Map<String, List<String>> multimap =
        new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for ( String name : headers.names()) {
      multimap.put(name, headers.values(name));
    }
    return multimap;
  }

  private Request addBody(Request.Builder builder, WXRequest request) {
    // A null or empty method becomes GET. The uppercased method is written back into the
    // WXRequest, so the caller's object changes too.
    if (TextUtils.isEmpty(request.method)) {
      request.method = "GET";
    }
    request.method = request.method.toUpperCase();
    RequestBody body = null;
    if (HttpMethod.permitsRequestBody(request.method)) {
      MediaType contentType = null;
      if (request.body != null) {
        if (request.paramMap != null) {
          // Header names are matched case-insensitively, and if several keys match, the last one
          // iterated wins. An unparsable value leaves contentType null, so the octet-stream
          // default is used.
          for (String k : request.paramMap.keySet()) {
            if (k != null && k.toLowerCase().equals("content-type")) {
              String v = request.paramMap.get(k);
              if (v != null) {
                contentType = MediaType.parse(v);
              }
            }
          }
        }
        body = RequestBody.create(contentType == null ? MediaType.parse("application/octet-stream; charset=utf-8") : contentType, request.body);
      }
      if (body == null) {
        // Methods that permit a body always get one, empty if none was given.
        body = RequestBody.create(null, new byte[0]);
      }
      return builder.method(request.method, body).build();
    } else {
      // Methods such as GET are sent without a body even when request.body was set.
      return builder.method(request.method, null).build();
    }
  }

  private void addHeader(Request.Builder builder, Map<String, String> params) {
    if (params == null || params.isEmpty()) {
      return;
    }
    Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      String key = entry.getKey();
      String value = entry.getValue();
      // Entries with a null key or value are skipped. addHeader appends, so a Content-Type entry
      // is sent as a header as well as setting the body type.
      if (key != null && value != null) {
        builder.addHeader(key, value);
      }
    }
  }

}
