/*
 * Stand-in for the portal's notices API, which this machine cannot reach: a small HTTP server on
 * 127.0.0.1 that answers GET /api/avisos?desde=yyyy-MM-dd with a JSON array of the notices
 * published to it on or after that day. The app reaches it through the "ud" preference "portal".
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PortalStub {
    private final HttpServer server;
    private final List<String[]> avisos = new CopyOnWriteArrayList<>();

    public PortalStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/avisos", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String desde = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("desde=")) {
                    desde = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
            StringBuilder body = new StringBuilder("[");
            for (String[] aviso : avisos) {
                if (aviso[0].compareTo(desde) >= 0) {
                    body.append(body.length() > 1 ? "," : "").append(aviso[1]);
                }
            }
            byte[] bytes = body.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    // Publishes a notice, a JSON object with id, titulo, texto, canal and url, dated data.
    public void publicar(String data, String aviso) {
        avisos.add(new String[]{data, aviso});
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
