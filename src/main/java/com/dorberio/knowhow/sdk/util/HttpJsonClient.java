/*
 * Sends GET and POST requests and parses the response body as a JSON object, returning null when
 * the request, status or parsing fails. Both public methods open an HttpURLConnection, set
 * headers, read the body as UTF-8 text through readStream and disconnect in finally. Errors are
 * logged under one tag instead of thrown, so callers must check for null.
 */
package com.dorberio.knowhow.sdk.util;

import android.util.Log;

import com.dorberio.knowhow.sdk.api.Dorberio;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/** Small JSON HTTP client. */
public class HttpJsonClient {

  /**
   * No status code is checked here; the request carries the package name from Dorberio, and any
   * exception from opening, reading or parsing ends in the log and a null result.
   */
  public static JSONObject getJson(String url) {
    HttpURLConnection urlConnection = null;
    try {
      URL httpUrl = new URL(url);
      urlConnection = (HttpURLConnection) httpUrl.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("x-identity", Dorberio.getPkgName());
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());

      String resp = readStream(in);
      return new JSONObject(resp);
    } catch (Exception e) {
      Log.e("DORBERIO_SDK_LOG", "Get error when request url " + url + ",error:" + e.getLocalizedMessage());
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return null;
  }

  public static JSONObject postJson(String url, Map<String, Object> data, Map<String, String> header) {
    HttpURLConnection urlConnection = null;
    try {
      URL httpUrl = new URL(url);
      urlConnection = (HttpURLConnection) httpUrl.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
      urlConnection.setRequestProperty("x-referer", "android page");
      // Caller headers are set after the defaults, so a caller key such as Content-Type replaces
      // its default; a null header map throws and yields null.
      for (Map.Entry<String, String> entry : header.entrySet()) {
        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
      }
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
      JSONObject postData = new JSONObject(data);
      String strPost = postData.toString();
      bw.write(strPost);
      // Closing the writer flushes the JSON body before getResponseCode sends the request and
      // waits for the reply.
      bw.close();

      int responseCode = urlConnection.getResponseCode();
      String content = "";
      // Only 2xx counts as success; a 204 with an empty body still gives null, because parsing ""
      // throws and the exception is caught.
      boolean success = responseCode >= 200 && responseCode < 300;
      if (success) {
        content = readStream(urlConnection.getInputStream());
        Logger.debug("Request " + url + " success,response=" + content);
        return new JSONObject(content);
      } else {
        // A non-2xx reply has its error body, if any, logged, then falls through to return null.
        if (urlConnection.getErrorStream() != null) {
          InputStream is = urlConnection.getErrorStream();
          if (is != null) {
            content = readStream(is);
          }
        }
        Log.e("DORBERIO_SDK_LOG", "Request " + url + " error,status=" + responseCode + ",response=" + content);
      }

    } catch (Exception e) {
      Log.e("DORBERIO_SDK_LOG", e.getLocalizedMessage());
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return null;
  }

  /**
   * Decodes the stream as UTF-8 in 4096-char chunks until read returns -1; a null stream gives an
   * empty string.
   */
  private static String readStream(InputStream is) throws IOException {
    if (is == null) {
      return "";
    }

    StringBuilder sb = new StringBuilder(4096);
    InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
    char[] chars = new char[4096];
    int len;
    while ((len = reader.read(chars)) != -1) {
      sb.append(chars, 0, len);
    }
    return sb.toString();
  }
}
