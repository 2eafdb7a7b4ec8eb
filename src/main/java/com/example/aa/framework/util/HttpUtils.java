/*
 * Sends HTTP requests through one shared transport. execute builds each request, adds the stored
 * sid as the Authorization header when one is set, and returns the response body stream. download
 * streams that body into a file, and uploadToOss posts a multipart form. The sid is static state:
 * setAuthorizationCode writes it and every execute call reads it, so it must be set before any
 * request that needs it. uploadToOss builds its own request and never adds that header.
 */
package com.example.aa.framework.util;

import android.text.TextUtils;

import com.example.aa.util.LogUtil;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.Charsets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class HttpUtils {
  /**
   * One NetHttpTransport is shared by all instances; each call makes a fresh request factory from
   * it.
   */
  private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
  // 登录后的sid，作为之后请求的Authorization头
  private static String sAuthorizationCode;

  /**
   * Passing null or an empty string stops execute from sending the header, since TextUtils.isEmpty
   * treats both as empty.
   */
  public static void setAuthorizationCode(String sid) {
    sAuthorizationCode = sid;
  }

  /**
   * Returns the body of a 2xx answer; the caller closes it. Other answers throw
   * HttpResponseException, a 401 throws TokenExpireException. The cache policy is not used.
   */
  public InputStream execute(String method, String url, HttpContent content, int cachePolicy) throws IOException {
    LogUtil.d("HTTP " + method + ": " + url);
    HttpRequest request = HTTP_TRANSPORT.createRequestFactory().buildRequest(method, new GenericUrl(url), content);
    if (!TextUtils.isEmpty(sAuthorizationCode)) {
      request.getHeaders().setAuthorization(sAuthorizationCode);
    }
    try {
      return request.execute().getContent();
    } catch (HttpResponseException e) {
      // Only status 401 is turned into TokenExpireException; every other error status is rethrown
      // as the original HttpResponseException.
      if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
        throw new TokenExpireException(e.getMessage());
      }
      throw e;
    }
  }

  /**
   * Returns true once the whole body is written; any failure throws instead, so false is never
   * returned. An existing file is overwritten, and a copy that fails midway can leave a partial
   * file.
   */
  public boolean download(String url, File file) throws IOException {
    InputStream in = execute("GET", url, null, 0);
    // getParentFile is null for a bare file name, so file must carry a directory part.
    file.getParentFile().mkdirs();
    OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
    try {
      byte[] buffer = new byte[8192];
      int len;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
    } finally {
      // Both streams are closed even when reading or writing throws; closing the buffered stream
      // also flushes its last bytes to the file.
      out.close();
      in.close();
    }
    LogUtil.d("DOWNLOAD SUCCESS: " + file.getAbsolutePath());
    return true;
  }

  /**
   * OSS PostObject form: the params as form fields, then the files as the "file" field.
   */
  public boolean uploadToOss(String url, Map<String, String> params, List<File> files) throws IOException {
    // multipart/form-data with a fixed boundary; the fields go before the files, in the map's
    // iteration order.
    MultipartContent content = new MultipartContent()
        .setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "__END_OF_PART__"));
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        HttpHeaders headers = new HttpHeaders()
            .set("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"");
        // Field parts have no content type and carry the value as UTF-8 bytes; a null value in the
        // map throws here.
        content.addPart(new MultipartContent.Part(headers,
            new ByteArrayContent(null, entry.getValue().getBytes(Charsets.UTF_8))));
      }
    }
    if (files != null) {
      for (File file : files) {
        HttpHeaders headers = new HttpHeaders()
            .set("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\"");
        // Every file uses the same field name, file, with its own name as the filename, and is
        // sent as application/octet-stream.
        content.addPart(new MultipartContent.Part(headers, new FileContent("application/octet-stream", file)));
      }
    }
    LogUtil.d("HTTP UPLOAD: " + url);
    // The upload hosts are given without a path ("http://bucket.host"): post to their root "/".
    GenericUrl target = new GenericUrl(url);
    if (target.getRawPath() == null || target.getRawPath().isEmpty()) {
      target.setRawPath("/");
    }
    HttpResponse response = HTTP_TRANSPORT.createRequestFactory().buildPostRequest(target, content).execute();
    // Only the status is read; the body is dropped, and disconnect releases the connection.
    boolean success = response.isSuccessStatusCode();
    response.disconnect();
    return success;
  }
}
