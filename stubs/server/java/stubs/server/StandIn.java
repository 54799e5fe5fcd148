package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls and that can't be had here: the wallet backend, the game
 * server, the ping, upload and rates services, blockchain.info, Etherscan, an Ethereum node and the
 * picture host of data.json's icons and banners. It listens on 127.0.0.1 on the ports the app's URLs
 * imply (80 for http, 443 and 8084 for https with the certificate in stubs/server/standin.p12),
 * through Front, which hands each request to the one HttpServer on an inner port; stubs/hosts points
 * the host names there. It answers from its own state (State) and the reference data in
 * stubs/server/data.json.
 */
public final class StandIn {

    /** The Ethereum ledgers, which the wallet backend's HD wallet support reads too. */
    private static final EthereumArea ETHEREUM = new EthereumArea();

    /** The areas of the API, each in its own file. */
    private static final Routes.Area[] AREAS = {
            new AccountArea(),
            new AppInfoArea(),
            new FinanceArea(),
            new FlushOrderArea(),
            new RewardArea(),
            new GameArea(),
            new WalletArea(),
            new TransferArea(),
            new ExchangeArea(),
            new PosArea(),
            new PurchaseArea(),
            new RedPacketArea(),
            new AddressBookArea(),
            new NoticeArea(),
            new GoogleAuthArea(),
            new ThirdAppArea(),
            new BitcoinArea(),
            ETHEREUM,
            new HdWalletArea(ETHEREUM),
            new PictureArea(),
    };

    static final String DIR = "stubs/server";
    private static final String KEYSTORE_PASSWORD = "standin";

    private static boolean started;
    private static State state;
    private static JsonObject data;

    private StandIn() {
    }

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try (InputStream in = new FileInputStream(DIR + "/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        state = new State();
        Routes routes = new Routes();
        for (Routes.Area area : AREAS) {
            area.register(routes);
        }
        // One thread answers every port, so the state sees one request at a time.
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer inner = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        inner.createContext("/", routes);
        inner.setExecutor(executor);
        inner.start();
        int innerPort = inner.getAddress().getPort();
        Front.serve(bind(new ServerSocket(), loopback, 80), innerPort);
        Front.serve(bind(tlsServerSocket(), loopback, 8084), innerPort);
        Front.serve(bind(tlsServerSocket(), loopback, 443), innerPort);
        started = true;
    }

    public static State state() {
        return state;
    }

    /** The reference data (data.json) as read at start. */
    public static JsonObject data() {
        return data;
    }

    /** A text value of the reference data, e.g. data("version", "url"). */
    public static String data(String section, String key) {
        return data.getAsJsonObject(section).get(key).getAsString();
    }

    /**
     * Changes a text value of the reference data while the stand-in runs, e.g. the minimum app
     * version, and returns the value it had.
     */
    public static String setData(String section, String key, String value) {
        String old = data(section, key);
        data.getAsJsonObject(section).addProperty(key, value);
        return old;
    }

    /** Changes a text value of a coin of the reference data, e.g. a fee, and returns the value it had. */
    public static String setCoinData(String coin, String key, String value) {
        for (JsonObject each : Coins.all()) {
            if (Coins.name(each).equals(coin)) {
                String old = Coins.text(each, key);
                each.addProperty(key, value);
                return old;
            }
        }
        throw new IllegalArgumentException("no coin " + coin);
    }

    /**
     * Moves the stand-in's clock forward, e.g. by a day so that finance holdings earn one day's
     * profit, a new day's treasures and sign-in are due, and brushing completes its orders.
     */
    public static void advanceClock(long millis) {
        State.advanceClock(millis);
    }

    /** The SMS code last "sent" to a phone for a purpose (sendPhoneCaptcha.do type), or null. */
    public static String smsCode(String phone, String type) {
        return state.sentCode(phone, type);
    }

    /** The current Google Authenticator code of a phone's account (bound secret, else the one to bind), or null. */
    public static String googleCode(String phone) {
        State.Account account = state.account(phone);
        return account == null ? null : GoogleAuthArea.currentCode(account);
    }

    private static ServerSocket bind(ServerSocket socket, InetAddress address, int port) throws Exception {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port), 50);
        return socket;
    }

    /** An unbound server socket for https with the certificate in standin.p12. */
    private static ServerSocket tlsServerSocket() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/standin.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        // The JDK's own TLS: under Robolectric the first security provider is Conscrypt, whose
        // server side doesn't work here, and through which the JDK's TLS classes fail to set up;
        // so they are set up once with Conscrypt out of the way.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        Provider first = Security.getProviders()[0];
        boolean foreign = !first.getName().equals("SUN");
        if (foreign) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
            return context.getServerSocketFactory().createServerSocket();
        } finally {
            if (foreign) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] listening on 127.0.0.1 ports 80, 443 and 8084 (https); stop with Ctrl-C");
    }
}
