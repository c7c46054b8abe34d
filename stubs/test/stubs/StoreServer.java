package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the store server, on 127.0.0.1. /more-apps/ answers with the list file
 * more-apps.json of its folder, /more-apps/NAME with the file NAME of that folder, and
 * /gcm/customegcmusers1.php prints and keeps the appname of each registration.
 */
public class StoreServer {

    public final List<String> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StoreServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/more-apps/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/more-apps/".length());
                File file = new File(folder, name.isEmpty() ? "more-apps.json" : name);
                if (file.isFile()) {
                    answer(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            }
        });
        server.createContext("/gcm/customegcmusers1.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                for (String pair : body.split("&")) {
                    if (pair.startsWith("appname=")) {
                        String appname = URLDecoder.decode(pair.substring("appname=".length()), "UTF-8");
                        System.out.println("store: registered " + appname);
                        registrations.add(appname);
                    }
                }
                answer(exchange, 200, "success".getBytes("UTF-8"));
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
