/*
 * Serves files from stubs/server over HTTP on a loopback port, points the AppPrefs fetch URLs at
 * it and logs each request URI. Create it before the activity fetches, and stop it afterwards.
 */
package solnenor.unzipfileextracter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import solnenor.unzipfileextracter.utils.AppPrefs;

/**
 * Serves stubs/server on a free local port, as README's server does, points AppPrefs at it and
 * records the requests.
 */
public class StubServer {
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public StubServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The log keeps the query string, but the file is chosen by path alone, so a
            // "/token?..." request is answered with stubs/server/token.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppPrefs.splashAppsUrl = url + "splash.json";
        AppPrefs.exitAppsUrl = url + "exit.json";
        AppPrefs.tokenUrl = url + "token";
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server", name)), StandardCharsets.UTF_8);
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
