/*
 * Stand-in for the app's news server (Notify.aspx), which can't be had here.
 * It serves the news items of a text file, one item a line, tab-separated: number, message, options, summary
 * (summary may be missing). GET /notify.aspx answers the first item whose number is greater than the request's uid
 * (an empty uid counts as 0) as the lines: message, number, options, and summary when the item has one; an empty
 * body when no item is newer. The file is read at each request.
 * Run alone: java stubs/NotifyServer.java PORT FILE
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NotifyServer {

    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            boolean notify = exchange.getRequestURI().getPath().equalsIgnoreCase("/notify.aspx")
                    && exchange.getRequestMethod().equals("GET");
            byte[] body = notify ? answer(file, uid(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(notify ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static long uid(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("uid=") && pair.length() > 4)
                return Long.parseLong(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8));
        }
        return 0;
    }

    static String answer(Path file, long uid) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] item = line.split("\t");
            if (item.length >= 3 && Long.parseLong(item[0].trim()) > uid)
                return item[1] + "\n" + item[0].trim() + "\n" + item[2] + (item.length > 3 ? "\n" + item[3] : "");
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("NotifyServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
    }
}
