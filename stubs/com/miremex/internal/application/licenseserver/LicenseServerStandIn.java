/*
 * Stand-in for the team licence server, which is not part of this repository: a small HTTP
 * server on this machine that answers every licence request (GetLicense, LeaseLicense,
 * DropLicense) as a licence server that refuses, so no licence is ever granted through it.
 * Start it with "java -cp target/classes com.miremex.internal.application.licenseserver.LicenseServerStandIn [port]"
 * and point the preferences LICENSE_SERVER_HOST and LICENSE_SERVER_PORT of com.xj.miremex.ui at it.
 */
package com.miremex.internal.application.licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServerStandIn {

    private final HttpServer server;

    /**
     * Listens on the loopback interface; port 0 takes a free one.
     */
    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] refusal = ("{\"errno\":\"403\",\"error\":\"No licence is available from this server: "
                    + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add(LicenseServerSettings.SERVER_HEADER, LicenseServerSettings.SERVER_NAME + "/1.0");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, refusal.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(refusal);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : LicenseServerSettings.DEFAULT_PORT);
        System.out.println("Licence server stand-in refusing every request on port " + standIn.getPort());
    }
}
