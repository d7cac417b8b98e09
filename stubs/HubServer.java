// Stand-in for the tracking hub server, which can't be had here. Receives the SDK's uploads
// (POST, JSON {"events":[...]}), prints one line per event and answers 200; a body that isn't a
// tracking request (not JSON, or no events) gets 400.
// Run: java -cp <gson jar> stubs/HubServer.java PORT
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HubServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", HubServer::handle);
        server.start();
        System.out.println("hub listening on http://127.0.0.1:" + args[0] + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder lines = new StringBuilder();
        int status = 400;
        try {
            JsonArray events = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("events");
            for (JsonElement element : events) {
                JsonObject event = element.getAsJsonObject();
                lines.append("event ").append(event.get("eventName")).append(" id=").append(event.get("eventId"))
                        .append(" session=").append(event.get("sessionId")).append('\n');
            }
            status = events.isEmpty() ? 400 : 200;
        } catch (RuntimeException ignored) {
        }
        System.out.print(status == 200 ? lines : "refused: not a tracking request\n");
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
