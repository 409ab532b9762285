// Stand-in for the IP-info service at pro.ip-api.com:443 (a server that can't be had here): an
// HTTPS server that answers GET /json/?key=... about the caller's address.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * A request without a key gets 403. A caller in a reserved range (loopback, private, link-local)
 * gets {"status":"fail","message":"reserved range","query":"<address>"}, as from the service; this
 * stand-in holds no location data, so any other caller gets a fail that says so.
 */
public class IpInfoStandIn implements AutoCloseable {
    public static final String HOST = "pro.ip-api.com";
    public static final int PORT = 443;
    private final HttpsServer mServer;

    public IpInfoStandIn() throws IOException, GeneralSecurityException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(StandInTls.sslContext()));
        mServer.createContext("/json/", this::answer);
        mServer.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        boolean reserved = caller.isLoopbackAddress() || caller.isSiteLocalAddress() || caller.isLinkLocalAddress();
        String body = "{\"status\":\"fail\",\"message\":\"" + (reserved ? "reserved range" : "no location data in this stand-in")
                + "\",\"query\":\"" + caller.getHostAddress() + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
