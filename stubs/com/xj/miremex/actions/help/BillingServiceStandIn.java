/*
 * Stand-in for the billing service that sells support renewals, which is not part of this
 * repository: a small HTTP server on this machine whose every answer is "unpaid", so no
 * purchase is ever taken as paid through it. Start it with
 * "java -cp target/classes com.xj.miremex.actions.help.BillingServiceStandIn [port]" and point the
 * preference BILLING_URL of com.xj.miremex.ui at it (http://127.0.0.1:port).
 */
package com.xj.miremex.actions.help;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class BillingServiceStandIn {

    /** The one answer of this stand-in. */
    public static final String UNPAID = "unpaid"; //$NON-NLS-1$

    private final HttpServer server;

    /**
     * Listens on the loopback interface; port 0 takes a free one.
     */
    public BillingServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = UNPAID.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /**
     * @return the address to put in the preference BILLING_URL
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort(); //$NON-NLS-1$
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BillingServiceStandIn standIn = new BillingServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.getAddress());
    }
}
