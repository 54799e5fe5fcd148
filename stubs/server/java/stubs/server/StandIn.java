package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
 * server, the ping, upload and rates services, blockchain.info, Etherscan and an Ethereum node. It
 * listens on 127.0.0.1 on the ports the app's URLs imply (80 and 8084 for http, 443 for https with
 * the certificate in stubs/server/standin.p12); stubs/hosts points the host names there. It answers
 * from its own state (State) and the reference data in stubs/server/data.json.
 */
public final class StandIn {

    /** The areas of the API, each in its own file. */
    private static final Routes.Area[] AREAS = {
            new AccountArea(),
            new AppInfoArea(),
    };

    private static final String DIR = "stubs/server";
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
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer[] servers = {
                HttpServer.create(new InetSocketAddress(loopback, 80), 50),
                HttpServer.create(new InetSocketAddress(loopback, 8084), 50),
                https,
        };
        for (HttpServer server : servers) {
            server.createContext("/", routes);
            server.setExecutor(executor);
            server.start();
        }
        started = true;
    }

    public static State state() {
        return state;
    }

    /** The reference data (data.json) as read at start. */
    public static JsonObject data() {
        return data;
    }

    /** The SMS code last "sent" to a phone for a purpose (sendPhoneCaptcha.do type), or null. */
    public static String smsCode(String phone, String type) {
        return state.sentCode(phone, type);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/standin.p12")) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        // The JDK's own TLS: under Robolectric the first security provider is Conscrypt, whose
        // server side doesn't work with HttpsServer, and through which the JDK's TLS classes fail
        // to set up; so they are set up once with Conscrypt out of the way.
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
        } finally {
            if (foreign) {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] listening on 127.0.0.1 ports 80, 8084 and 443 (https); stop with Ctrl-C");
    }
}
