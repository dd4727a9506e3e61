// Stand-in for the game's server: a small working replacement on loopback for the backend that api/*.kt and
// service/*.kt call (config, account, version, ads, tasks, invitations, events, address, prizes, check-in, active
// welfare, real name) and for the H5 pages the app opens. It keeps what the app posts, per device (header
// deviceId), and answers from it; requests are printed. Started by the start command and by the tests:
//     GameServer server = GameServer.start(8080);  ...  server.stop();
// network.ChannelChecker's default base URL (and so helper.H5Urls') is http://127.0.0.1:8080/.
package gameserver;

import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDate;

public class GameServer {

    /** The port of ChannelChecker's default base URL. */
    public static final int DEFAULT_PORT = 8080;

    public final String host = "127.0.0.1";
    public final int port;
    public final GameStore store = new GameStore();
    /** The key signed requests are made with (the app's property game.signKey). */
    public final String signKey = System.getProperty("game.signKey", "");

    private final GameApi api;
    private final PrintStream out;

    private GameServer(int port, PrintStream out) {
        this.port = port;
        this.out = out;
        this.api = new GameApi(store, this);
    }

    /** Starts the server on 127.0.0.1:port. */
    public static GameServer start(int port) throws IOException {
        return start(port, System.out);
    }

    public static GameServer start(int port, PrintStream out) throws IOException {
        GameServer server = new GameServer(port, out);
        server.api.start(server.host, port);
        server.event("game server on " + server.url());
        return server;
    }

    public void stop() {
        api.stop();
    }

    /** The server's root, ending in "/" (what ChannelChecker.baseUrl() holds by default). */
    public String url() {
        return "http://" + host + ":" + port + "/";
    }

    /** The day the server's daily rules count in. */
    LocalDate today() {
        return LocalDate.now();
    }

    void event(String text) {
        synchronized (out) {
            out.println("[gameserver] " + text);
        }
    }

    /** java gameserver.GameServer [port] */
    public static void main(String[] args) throws IOException {
        final GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
