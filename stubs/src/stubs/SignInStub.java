/*
 * Stand-in for the sign-in services that the program's fixed addresses name
 * (login.microsoftonline.com, accounts.google.com, oauth2.googleapis.com), served over HTTPS on
 * this machine; the JVM reaches it through stubs/hosts. The authorize pages redirect back to
 * redirect_uri with a new code and the state; the token endpoints take the authorization_code
 * and refresh_token grants for the codes and tokens that it issued, and answer a new access token
 * with a short expires_in and an id_token whose payload holds the login_hint account's email.
 * Anything else gets {"error": "invalid_grant"} and a 400. Each access token it issues is handed
 * to the listener, so that the mail stand-in takes it as that account's XOAUTH2 token.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a minimal OAuth flow on one HTTPS server: authorize maps a new single-use code to the
 * hinted email, and token trades that code, or a refresh token it remembers, for a new access
 * token, which goes to the listener before the reply is sent.
 */
public class SignInStub {
    public static final int EXPIRES_IN = 60;

    // code or refresh token -> account email
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final BiConsumer<String, String> accessTokenListener;
    private HttpsServer server;

    public SignInStub(BiConsumer<String, String> accessTokenListener) {
        this.accessTokenListener = accessTokenListener;
    }

    public void start(int port, Path keyStoreFile, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, new SecureRandom());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/common/oauth2/v2.0/authorize", this::authorize);
        server.createContext("/o/oauth2/v2/auth", this::authorize);
        server.createContext("/common/oauth2/v2.0/token", this::token);
        server.createContext("/token", this::token);
        server.start();
        System.out.println("Sign-in stand-in on https://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String redirectURI = query.get("redirect_uri");
        String email = query.get("login_hint");
        // The account is taken only from login_hint and no sign-in page is shown, whereas the real
        // authorize endpoints prompt for sign-in and do not require login_hint.
        if (redirectURI == null || email == null || email.isEmpty()) {
            send(exchange, 400, error());
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, email);
        String state = query.getOrDefault("state", "");
        exchange.getResponseHeaders().set("Location", redirectURI + (redirectURI.contains("?") ? "&" : "?")
                + "code=" + code + "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grantType = form.getOrDefault("grant_type", "");
        String email = null;
        String refreshToken = null;
        // client_id, client_secret, redirect_uri and any PKCE code_verifier are ignored here,
        // while the real token endpoints check them before they grant a token.
        if (grantType.equals("authorization_code") && form.get("code") != null) {
            email = codes.remove(form.get("code"));
            refreshToken = UUID.randomUUID().toString();
        } else if (grantType.equals("refresh_token") && form.get("refresh_token") != null) {
            refreshToken = form.get("refresh_token");
            email = refreshTokens.get(refreshToken);
        }
        if (email == null) {
            send(exchange, 400, error());
            return;
        }
        refreshTokens.put(refreshToken, email);

        String accessToken = UUID.randomUUID().toString();
        accessTokenListener.accept(email, accessToken);

        JsonObject claims = new JsonObject();
        claims.addProperty("email", email);
        claims.addProperty("preferred_username", email);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The id_token is unsigned (alg none), unlike the real services, whose id_tokens are
        // signed JWTs.
        String idToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";

        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("refresh_token", refreshToken);
        token.addProperty("expires_in", EXPIRES_IN);
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", form.getOrDefault("scope", ""));
        token.addProperty("id_token", idToken);
        send(exchange, 200, token);
    }

    private static JsonObject error() {
        JsonObject error = new JsonObject();
        error.addProperty("error", "invalid_grant");
        return error;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, JsonObject response) throws IOException {
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
