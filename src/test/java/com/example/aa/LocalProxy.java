package com.example.aa;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A test's own HTTP proxy on 127.0.0.1: the app's URLs stay as written and reach it through
 * http.proxyHost/Port. {@link #answer} gives {status, body} for each request URI.
 */
public class LocalProxy {
  /** Each request as {method, uri, Authorization, body (ISO-8859-1)}. */
  public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
  public volatile Function<String, Object[]> answer = uri -> new Object[] {200, "{}"};
  private final HttpServer server;

  public LocalProxy() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = ex.getRequestBody().readAllBytes();
      String uri = ex.getRequestURI().toString();
      requests.add(new String[] {ex.getRequestMethod(), uri,
          ex.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.ISO_8859_1)});
      Object[] a = answer.apply(uri);
      byte[] out = a[1] instanceof byte[] ? (byte[]) a[1] : ((String) a[1]).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders((Integer) a[0], out.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(out);
      }
    });
    server.start();
    use();
  }

  /** Points the JVM proxy at this server. */
  public void use() {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
  }

  /** Points the JVM proxy at a port nothing listens on: requests get no answer. */
  public static void none() throws IOException {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  public void stop() {
    server.stop(0);
  }

  public String[] last() {
    return requests.get(requests.size() - 1);
  }
}
