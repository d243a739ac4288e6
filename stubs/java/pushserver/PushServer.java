/*
 * Stand-in for the game's push server: it keeps the messages posted to it for a device id and answers
 * that device's poll with them, once each. Run it as: java stubs/java/pushserver/PushServer.java PORT
 *   post: curl --data-binary $'1\tTitle\tContent' 'http://127.0.0.1:PORT/?deviceid=ID' (one message a line)
 *   poll: GET http://127.0.0.1:PORT/?deviceid=ID&sid=..&pid=..&rid=.. answers "id<TAB>title<TAB>content" lines
 */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PushServer {
    public static void main(String[] args) throws Exception {
        System.out.println("push server on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    public static HttpServer start(int port) throws Exception {
        final Map<String, StringBuilder> messages = new HashMap<String, StringBuilder>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String device = query == null ? "" : query.replaceAll("^(?:.*&)?deviceid=([^&]*).*$", "$1");
            byte[] answer;
            synchronized (messages) {
                StringBuilder kept = messages.computeIfAbsent(device, d -> new StringBuilder());
                if ("POST".equals(exchange.getRequestMethod())) {
                    String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    kept.append(posted).append(posted.isEmpty() ? "" : "\n");
                    answer = new byte[0];
                } else {
                    answer = kept.toString().getBytes(StandardCharsets.UTF_8);
                    kept.setLength(0);
                }
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            OutputStream body = exchange.getResponseBody();
            body.write(answer);
            body.close();
        });
        server.start();
        return server;
    }
}
