package omz.elate.mobile.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The tracking backend of the tests: a real HTTP server on loopback, at the address that
 * ElateSDK posts to (the elate.backend.url property that surefire sets).
 */
public final class Backend {

    private static final LinkedBlockingQueue<String> sRequests = new LinkedBlockingQueue<>();
    private static HttpServer sServer;

    /** Starts the server once, and forgets what earlier tests sent. */
    public static void start() throws IOException {
        if (sServer == null) {
            int port = URI.create(System.getProperty("elate.backend.url")).getPort();
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            sServer.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                sRequests.add(exchange.getRequestURI().getPath() + " " + body);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            sServer.start();
        }
        sRequests.clear();
    }

    /** Waits up to ten seconds for a request, "path body", that holds all the parts. */
    public static String await(String... parts) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String request;
        while ((request = sRequests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return request;
            }
        }
        throw new AssertionError("the backend received no request with " + Arrays.toString(parts));
    }
}
