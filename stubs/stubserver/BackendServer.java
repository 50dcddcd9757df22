// Stand-in for the app's backend (a server this machine cannot reach): serves the movie list from
// the movies.json file shipped beside it and the download PIN given to it, on 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private final HttpServer server;

    /**
     * Port 0 takes a free port.
     */
    public BackendServer(int port, String downloadPin) throws IOException {
        String movies;
        try (InputStream in = BackendServer.class.getResourceAsStream("movies.json")) {
            movies = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/movies", exchange ->
                StubHttp.send(exchange, 200, "application/json; charset=utf-8", movies));
        server.createContext("/download_pin", exchange ->
                StubHttp.sendJson(exchange, 200, List.of(Map.of("download_pin", downloadPin))));
        server.start();
    }

    /**
     * What the app stores as API_URL.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
