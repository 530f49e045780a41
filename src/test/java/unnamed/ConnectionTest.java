/*
 * Tests NotificationUtil's GET and POST helpers against a loopback HttpServer created fresh for
 * each test, and ConnectionFactory's choice of connection by URL scheme.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // answers the X-Team header and the posted body; any path but /Ok answers 404
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("X-Team") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/Ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void httpGetAndPostSendHeadersAndReturnBody() throws Exception {
        // Headers are name:value pairs split by '|', and only the first colon splits each pair, so
        // X-Team arrives as "MU:1"; a GET sends no body, which leaves the trailing space.
        Hashtable<String, Object> got = NotificationUtil.httpGet(url + "/Ok", "Accept:text/plain|X-Team:MU:1");
        assertEquals("MU:1 ", got.get("HTML"));
        // The result also carries the response headers under "HEADERS".
        assertTrue(got.containsKey("HEADERS"));
        assertEquals("MU score=3-0", NotificationUtil.httpPost(url + "/Ok", "score=3-0", "X-Team:MU").get("HTML"));
        // A 404 answer gives an empty table, not the body the server sent.
        assertTrue(NotificationUtil.httpGet(url + "/missing", "").isEmpty());
        // The baseUrl gives an HttpConnection that wraps an HttpsURLConnection.
        assertTrue(((HttpConnection) ConnectionFactory.fromUrl(NotificationUtil.baseUrl)).connection instanceof HttpsURLConnection);
    }

    @Test
    public void socketUrlTalksToHostAndPort() throws Exception {
        // fromUrl connects during the call, so the connection waits in the listener's backlog of 1
        // until accept takes it.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Connection connection = ConnectionFactory.fromUrl("socket://127.0.0.1:" + listener.getLocalPort());
            try (Socket peer = listener.accept()) {
                // One byte each way shows that both streams are tied to the same socket.
                connection.openOutputStream().write('A');
                assertEquals('A', peer.getInputStream().read());
                peer.getOutputStream().write('B');
                assertEquals('B', connection.openInputStream().read());
            }
            connection.disconnect();
        }
        // An unknown scheme and a socket URL without a port both give null.
        assertNull(ConnectionFactory.fromUrl("ftp://x"));
        assertNull(ConnectionFactory.fromUrl("socket://x"));
    }
}
