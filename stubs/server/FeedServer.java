// Replacement for the feed and tracking server, which can't be had here: serves each game's
// settings from games/<id>.json and logs each tracked event's query. Run by hand:
//   java stubs/server/FeedServer.java PORT [GAMES_DIR]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {

    private final HttpServer server;
    private final Path gamesDir;
    private final List<String> events = new ArrayList<>();

    public FeedServer(int port, Path gamesDir) throws IOException {
        this.gamesDir = gamesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = new byte[0];
        int status = 200;
        if (path.endsWith("/player/server/Feed.php")) {
            String id = query == null ? "" : query.replaceAll(".*(^|&)id=([^&]*).*", "$2");
            Path game = gamesDir.resolve(id + ".json");
            if (id.matches("\\d+") && Files.isRegularFile(game)) {
                body = Files.readAllBytes(game);
            }
        } else if (path.endsWith("/player/server/Track.php")) {
            synchronized (this) {
                events.add(query);
            }
            System.out.println("event: " + query);
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server/games");
        FeedServer feedServer = new FeedServer(Integer.parseInt(args[0]), dir);
        System.out.println("Feed server on http://127.0.0.1:" + feedServer.port() + " serving " + dir.toAbsolutePath());
    }
}
