// Stand-in for the cloud config server: serves <folder>/<configName>.json.
package cloud;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/liuli/logic/getConfigByClient", exchange -> {
            JSONObject request = new JSONObject(new JSONTokener(exchange.getRequestBody()));
            System.out.println(request);
            Path file = Path.of(args[1], request.getString("configName") + ".json");
            JSONObject answer = Files.exists(file)
                    ? new JSONObject().put("code", 200).put("data", new JSONObject().put("content", new JSONObject(Files.readString(file))))
                    : new JSONObject().put("code", 404).put("msg", "no file " + file);
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.toString().getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
    }
}
