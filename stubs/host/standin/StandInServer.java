/*
 * Stand-in for the servers the app talks to, none of which can be had here: the catalogue
 * (catalog.example), the game's story server (storyserver.example) and the two cover hosts
 * (reading.example, covers.example). One HTTPS server on this machine's port 443 answers for all
 * four names: the JVM's jdk.net.hosts.file points them at 127.0.0.1, and its trust store holds the
 * certificate that the build makes. The catalogue and the covers are files under stubs/data; the
 * story server keeps its accounts in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.OpenSSLProvider;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    private static final Path DATA = Paths.get("stubs", "data");

    /** The catalogue file that catalog.example serves. */
    public static volatile Path catalogue = DATA.resolve("catalogo.json");

    /** Registered accounts: email to password. */
    private static final Map<String, String> accounts = new ConcurrentHashMap<>();

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls find it running. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        char[] password = System.getProperty("standin.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        // Under Robolectric Conscrypt is the first security provider, and the JDK's own TLS server
        // breaks beside it: the server side uses Conscrypt too.
        SSLContext tls = SSLContext.getInstance("TLS", new OpenSSLProvider());
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.started", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (host.equals("catalog.example") && path.equals("listadelibros")) {
                body = Files.readAllBytes(catalogue);
            } else if (host.equals("storyserver.example") && path.equals("user/app")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>Cuento " + form.get("cuento") + "</h1><p>"
                        + (form.getOrDefault("email", "").isEmpty() ? "Sin cuenta" : form.get("email"))
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("storyserver.example") && path.startsWith("user/")) {
                body = api(path, form).toString().getBytes(StandardCharsets.UTF_8);
            } else if ((host.equals("reading.example") || host.equals("covers.example"))
                    && Files.isRegularFile(DATA.resolve(path))) {
                type = "image/png";
                body = Files.readAllBytes(DATA.resolve(path));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The story server's answers: {"success", "message"}, and a token for an account. */
    private static JSONObject api(String endpoint, Map<String, String> form) throws JSONException {
        String email = form.getOrDefault("email", "");
        String password = form.getOrDefault("password", "");
        JSONObject answer = new JSONObject();
        switch (endpoint) {
            case "user/registro":
                if (accounts.putIfAbsent(email, password) != null) {
                    return answer.put("success", "false").put("message", "El email " + email + " ya está registrado");
                }
                return answer.put("success", "true").put("message", "Cuenta creada: " + email)
                        .put("token", UUID.randomUUID().toString());
            case "user/login":
                if (!password.equals(accounts.get(email))) {
                    return answer.put("success", "false").put("message", "Email o contraseña incorrectos");
                }
                return answer.put("success", "true").put("message", "Hola, " + email)
                        .put("token", UUID.randomUUID().toString());
            default:
                return answer.put("success", "true").put("message", "Registrado " + endpoint
                        + ": cuento_id=" + form.get("cuento_id") + ", tipo_id=" + form.get("tipo_id")
                        + ", personaje_id=" + form.get("personaje_id"));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
