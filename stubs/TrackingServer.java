// A stand-in for the ElateSDK tracking backend, which can't be had here. It takes every request
// (the SDK posts to tracker/ and rating/), answers 200 with no body, and prints each one as it
// arrives: method, path and body. Run: java stubs/TrackingServer.java 8081
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TrackingServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Tracking stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
