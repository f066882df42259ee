/*
 * Stand-in for the two outside web services the app reads (no such service can be reached here):
 * the exchange-rate service (http://exrate.example:8081/exchange_rate.json, read by
 * com.synovel.app.conversion.RateFetcher) and the news service
 * (http://news.example/api/v1/news, read by CalculatorScreen through JsonConfigLoader).
 * One small HTTP server answers both paths with the JSON files in a data folder, read anew on
 * every request: exchange_rate.json and news.json.
 *
 * Run:   java stubs/services/ServiceServer.java [port] [dataDir]     (defaults 8081, stubs/services)
 * or from code: ServiceServer.start(port, dataDir), and stop(0) on the returned server.
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ServiceServer
{
    public static final String RATES_PATH = "/exchange_rate.json";
    public static final String NEWS_PATH = "/api/v1/news";

    public static HttpServer start(int port, File dataDir) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        serveFile(server, RATES_PATH, new File(dataDir, "exchange_rate.json"));
        serveFile(server, NEWS_PATH, new File(dataDir, "news.json"));
        server.start();
        return server;
    }

    /**
     * Answers GET on exactly path with the file's bytes; anything else, or a missing file, is 404.
     */
    static void serveFile(HttpServer server, final String path, final File file)
    {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body;
                int status;
                if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals(path) && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    status = 200;
                }
                else {
                    body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                    status = 404;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/services");
        start(port, dataDir);
        System.out.println("Serving " + RATES_PATH + " and " + NEWS_PATH + " from " + dataDir.getAbsolutePath() + " on port " + port);
    }
}
