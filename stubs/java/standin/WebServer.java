/*
 * Stand-in for the web sites the app reads: the game's site and picture host, the item site, the
 * strategy site, the record page and record server, and the video search. A small local HTTP server
 * answers every plain HTTP request of the app through the JVM's proxy setting and serves files from
 * its folders by host, path and query ("host/path?query"; "index.html" for a folder); 404 otherwise.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class WebServer implements HttpHandler {
    private final HttpServer mServer;
    private final File[] mRoots;

    /**
     * Starts serving the given folders (the first that holds a file wins) and points the JVM's
     * plain HTTP at this server.
     */
    public WebServer(File... roots) throws IOException {
        mRoots = roots;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String name = uri.getHost() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        byte[] body = null;
        for (File root : mRoots) {
            File file = new File(root, name);
            if (file.isDirectory())
                file = new File(file, "index.html");
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                break;
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }
}
