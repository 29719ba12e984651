package com.dorvalia.countly;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Local replacement of the UBAS log server (127.0.0.1, port 0): keeps each POST body and answers {@link #status};
 * a GET gets {@link #config} (the tag mapping NetworksCountly.applyConfigUrl loads).
 */
class LogServer implements AutoCloseable {

    final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    volatile int status = 200;
    volatile String config = "{}";
    private final HttpServer server;

    LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] bytes = config.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            } else {
                bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ex.sendResponseHeaders(status, -1);
            }
            ex.close();
        });
        server.start();
    }

    /** The upload address as the gateway config gives it: server + "/logstorage/request/handleWithValid.hsn". */
    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logstorage/request/handleWithValid.hsn";
    }

    /** The next body, URL-decoded (the fields are URL-encoded); fails after 15 s. */
    String next() throws InterruptedException {
        String body = bodies.poll(15, TimeUnit.SECONDS);
        if (body == null) {
            throw new AssertionError("no upload reached the log server");
        }
        return URLDecoder.decode(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
