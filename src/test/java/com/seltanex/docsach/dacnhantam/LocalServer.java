/*
 * Runs a real HTTP server on a free loopback port for the tests. Bodies are registered by path
 * with serve or servePng, and each request is counted by path whether or not a body exists. url
 * builds addresses from the bound port, and close stops the server immediately.
 */
package com.seltanex.docsach.dacnhantam;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** An HTTP server on 127.0.0.1 for the tests: serves set bodies by path and counts the requests. */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and url reads back the port that was bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The count goes up before the lookup, so requests that get 404 are counted too.
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            byte[] body = bodies.get(path);
            // An unknown path gets 404. A response length of -1 tells HttpServer to send no body,
            // which also covers a registered empty body returned with 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String serve(String path, byte[] body) {
        bodies.put(path, body);
        return url(path);
    }

    public String servePng(String path, int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank image of the given size as PNG, so clients can decode it and measure it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return serve(path, png.toByteArray());
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
