// Stand-in for the Giphy API server, which can't be had here. It answers GET /v1/gifs/random with
// JSON whose data.id is a random one of the GIFs that it holds under the requested tag. The app
// reaches it as the HTTP proxy for its plain-http API host, set by the JVM's
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Start: java -cp target/classes giphy.GiphyServer [port, 8099 when none]
package giphy;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GiphyServer {
    /** The GIF ids it holds, by tag. */
    public static final Map<String, List<String>> GIFS = Map.of(
            "funny", List.of("3o7TKSjRrfIPjeiVyM", "l0MYt5jPR6QX5pnqM", "xT0xezQGU5xCDJuCPe"),
            "cats", List.of("JIX9t2j0ZTN9S", "mlvseq9yvZhba"));

    private final HttpServer server;
    private final Random random = new Random();

    public GiphyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/gifs/random", exchange -> {
            // Only the tag is read, still URL-encoded, so a tag with an escaped character never
            // matches; Giphy decodes it and also refuses a request without a valid api_key.
            List<String> ids = GIFS.get(tag(exchange.getRequestURI().getRawQuery()));
            // Only data.id is sent; Giphy's reply also carries a meta object and many more GIF
            // fields.
            String body = ids == null ? "{\"data\":[]}"
                    : "{\"data\":{\"id\":\"" + ids.get(random.nextInt(ids.size())) + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    private static String tag(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("tag=")) {
                return pair.substring(4);
            }
        }
        return "";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GiphyServer server = new GiphyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Giphy stand-in on 127.0.0.1:" + server.getPort());
    }
}
