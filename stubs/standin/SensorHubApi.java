// Stand-in for the sensorhub API server: accepts the JSON posts to /rpc/thermodata and /rpc/thermo_gateway on 127.0.0.1, keeps and prints them, answers 400 to a body that is not JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SensorHubApi {
    /** Each accepted post: path, Authorization header (or null) and body. */
    public final List<String[]> accepted = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public SensorHubApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rpc/thermodata", this::handle);
        server.createContext("/rpc/thermo_gateway", this::handle);
        server.start();
    }

    /** The base URL that the app's `sensorhub.api` setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        try {
            new JSONObject(body);
            accepted.add(new String[] {path, exchange.getRequestHeaders().getFirst("Authorization"), body});
            System.out.println("API " + path + " accepted: " + body);
        } catch (JSONException e) {
            code = 400;
            System.out.println("API " + path + " refused (400): " + body);
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
