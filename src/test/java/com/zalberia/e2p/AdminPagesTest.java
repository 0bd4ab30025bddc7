/*
 * Tests the admin web pages of the running program over HTTP, using TestSupport's Browser: the
 * login page, local sign-in, redirects for pages opened without a session, adding and changing
 * mailboxes, the server configuration form, and HTTPS when a keystore is set. Most tests first
 * call serverConfig(""), which leaves the print cloud URL empty so the local administrator epadmin
 * can sign in. TestSupport.start runs one program for every test class in the JVM, and all of them
 * share server.cfg and email.cfg. Tests that change server.cfg therefore reset it with
 * serverConfig("") before they end.
 */
package com.zalberia.e2p;

import static com.zalberia.e2p.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.CryptoUtils;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.AppStrings;
import com.zalberia.e2p.model.ServerConfig;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdminPagesTest {
    /**
     * The password the local administrator epadmin signs in with while server.cfg has no print
     * cloud URL.
     */
    private static final String LOCAL_PASSWORD = "<DEFAULT_ADMIN_PASSWORD>";
    /**
     * The whole Location header expected when a protected page is opened without a session; the
     * spaces in the message are compared exactly as the header carries them.
     */
    private static final String EXPIRED = BASE + "/?error=Your session has expired. Please login.";

    @BeforeAll
    static void start() throws Exception {
        // Only the first call in the JVM starts anything, so each test class can call this in its
        // own @BeforeAll in any order.
        TestSupport.start();
    }

    @Test
    void loginPageShowsTheErrorMessageEscaped() throws Exception {
        // The error parameter is <b>Bad</b> percent-encoded, and the page must show it as entities
        // rather than as markup.
        HttpResponse<String> page = new Browser().get("/?error=%3Cb%3EBad%3C/b%3E");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("name=\"username\"") && page.body().contains("name=\"password\""));
        assertTrue(page.body().contains("&lt;b&gt;Bad&lt;/b&gt;"));
        assertTrue(page.body().contains("V26.09.21"));
        // server.cfg was written by serverConfig before the program started, and it must carry the
        // goprint.server.url key.
        assertTrue(Files.readString(CONFIG.resolve("server.cfg")).contains("goprint.server.url="));
    }

    @Test
    void localAdministratorSignsInOnlyWithItsPassword() throws Exception {
        // An empty print cloud URL selects the local sign-in path that LOCAL_PASSWORD works on.
        serverConfig("");
        // signedIn throws unless the login redirects to /in/home, so a refused password fails the
        // test here.
        Browser browser = Browser.signedIn("epadmin", LOCAL_PASSWORD);
        assertEquals(200, browser.get("/in/home").statusCode());

        // A new Browser sends no session cookie, so only the wrong password decides the answer.
        HttpResponse<String> wrong = new Browser().post("/", Map.of("username", "epadmin", "password", "wrong"));
        assertTrue(location(wrong).startsWith(BASE + "/?error="), location(wrong));

        // A print cloud that can't be reached lets no one in
        ServerConfig unreachable = serverConfig("localhost");
        // Port 1 on localhost is expected to refuse the connection, so the login cannot reach the
        // print cloud.
        unreachable.setGoPrintPort("1");
        FileUtils.updateServerConfig(unreachable);
        // While a print cloud URL is set, this password gets the connection error rather than a
        // session.
        HttpResponse<String> fallback = new Browser().post("/", Map.of("username", "epadmin", "password", "<FALLBACK_ADMIN_PASSWORD>"));
        assertEquals(BASE + "/?error=Error connecting to the server.", location(fallback));
        // Restores the local sign-in setup for the tests that follow.
        serverConfig("");
    }

    @Test
    void pagesWithoutSessionGoBackToLogin() throws Exception {
        for (String page : new String[] {"/in/home", "/in/email-configuration", "/in/server-configuration"}) {
            // The page path is the assertion message, which shows the page that failed.
            assertEquals(EXPIRED, location(new Browser().get(page)), page);
        }
    }

    @Test
    void mailboxIsAddedEditedCopiedAndDeleted() throws Exception {
        serverConfig("");
        Browser browser = Browser.signedIn("epadmin", LOCAL_PASSWORD);
        // With no print cloud URL, the home page shows the notice that the server configuration is
        // not set.
        assertTrue(browser.get("/in/home").body().contains(AppStrings.SERVER_CONFIGURATION_NOT_SET_CLICK_HERE_TO_SET_IT_UP));

        // Passing null for active removes that field, as an unchecked checkbox would. The quotes
        // in the description test HTML escaping. The semicolon in the password tests a value that
        // contains the field separator used in the mailbox file written in the next test.
        HttpResponse<String> saved = browser.post("/in/email-configuration", mailboxForm("pages@localhost", "active", null, "description", "Desk \"A\"", "email-password", "se;cret"));
        assertEquals(BASE + "/in/home?updateSuccess=true", location(saved));
        // email.cfg is read as ISO-8859-1 because its bytes are encrypted, and the address must
        // not appear in them as plain text.
        assertFalse(Files.readString(CONFIG.resolve("email.cfg"), StandardCharsets.ISO_8859_1).contains("pages@localhost"));
        assertTrue(browser.get("/in/home").body().contains("Desk &quot;A&quot;"));

        // @ is sent as %40, and the empty sharedMailbox selects the entry that has no shared
        // mailbox.
        String edit = browser.get("/in/email-configuration?action=edit&id=pages%40localhost&sharedMailbox=").body();
        // The edit form fills the fields back in HTML-escaped, and the semicolon survives the
        // round trip through the file.
        assertTrue(edit.contains("value=\"Desk &quot;A&quot;\"") && edit.contains("value=\"se;cret\""), edit);
        // The same address with an empty shared mailbox replaces the existing entry, so its
        // description becomes Desk B.
        browser.post("/in/email-configuration", mailboxForm("pages@localhost", "active", null, "description", "Desk B"));
        assertTrue(browser.get("/in/home").body().contains("Desk B"));

        String copy = browser.get("/in/email-configuration?action=copy&id=pages%40localhost&sharedMailbox=").body();
        // The copy page offers the description with " copy" appended.
        assertTrue(copy.contains("value=\"Desk B copy\""));
        // The copy is saved with shared mailbox SITE1 and with no imap-host field. The address now
        // has two entries, told apart by their shared mailbox.
        browser.post("/in/email-configuration", mailboxForm("pages@localhost", "active", null, "description", "Desk B copy", "shared-mailbox", "SITE1", "imap-host", null));
        assertTrue(browser.get("/in/home").body().contains("Desk B copy"));
        // A mailbox saved without imap-host shows that field as empty.
        assertTrue(browser.get("/in/email-configuration?action=edit&id=pages%40localhost&sharedMailbox=SITE1").body().contains("name=\"imap-host\" value=\"\""));

        // Only the page's own delete link deletes
        browser.get("/in/home?action=delete&id=pages%40localhost&sharedMailbox=SITE1");
        HttpResponse<String> deleted = browser.delete("pages@localhost", "SITE1");
        assertEquals(BASE + "/in/home?deleteSuccess=true", location(deleted));
        String home = browser.get("/in/home").body();
        assertFalse(home.contains("Desk B copy"));
        // "Desk B copy" also contains "Desk B", so this check only means something because the one
        // before it has ruled out the copy.
        assertTrue(home.contains("Desk B"));
    }

    @Test
    void anUnreadableMailboxFileIsNeitherOverwrittenNorLeftDecrypted() throws Exception {
        serverConfig("");
        Browser browser = Browser.signedIn("epadmin", LOCAL_PASSWORD);
        Path emailConfig = CONFIG.resolve("email.cfg");
        // The real mailbox file is kept and written back in finally, so later tests still find
        // their mailboxes.
        byte[] saved = Files.readAllBytes(emailConfig);
        Path plain = CONFIG.resolve("unreadable.cfg");
        Files.writeString(plain, "monitoring.email=kept@localhost;monitoring.frequency=often;\n");
        // Encrypts a plain mailbox line with this key over email.cfg. The test expects the program
        // to fail to read the result.
        CryptoUtils.encrypt("EMAIL_CONFIG_KEY_PLACEHOLDER", plain.toFile(), emailConfig.toFile());
        // Removes the plain text so that no readable copy stays in the configuration folder.
        Files.delete(plain);
        byte[] unreadable = Files.readAllBytes(emailConfig);
        try {
            // Saving a mailbox must answer 500 when the existing file cannot be read.
            assertEquals(500, browser.post("/in/email-configuration", mailboxForm("new@localhost", "active", null)).statusCode());
            // The unreadable file must be left byte for byte as it was.
            assertArrayEquals(unreadable, Files.readAllBytes(emailConfig));
            // No decrypted working copy may be left behind by the failed read.
            assertFalse(Files.exists(CONFIG.resolve("email_decrypted.cfg")));
        } finally {
            Files.write(emailConfig, saved);
        }
    }

    @Test
    void serverConfigurationIsSavedAndShownAgain() throws Exception {
        serverConfig("");
        Browser browser = Browser.signedIn("epadmin", LOCAL_PASSWORD);
        // The form includes the Google client secret field.
        assertTrue(browser.get("/in/server-configuration").body().contains("name=\"oauth.google.client.secret\""));

        // The secret contains '=' to check that a value with the key/value separator survives
        // saving and reloading. No goprint.server.https field is sent, so it must be saved as
        // false.
        Map<String, String> form = Map.of("goprint.server.url", "localhost", "goprint.server.port", "7790",
                "application.http.port", "17780", "oauth.google.client.id", "google-id", "oauth.google.client.secret", "sec=ret=");
        assertEquals(BASE + "/in/home?updateSuccess=true", location(browser.post("/in/server-configuration", form)));
        String cfg = Files.readString(CONFIG.resolve("server.cfg"));
        // Each expected entry ends with "\n", so a longer value on the same line would not match.
        assertTrue(cfg.contains("goprint.server.url=localhost\n") && cfg.contains("goprint.server.https=false\n")
                && cfg.contains("oauth.google.client.id=google-id\n"), cfg);
        String page = browser.get("/in/server-configuration").body();
        assertTrue(page.contains("value=\"google-id\"") && page.contains("value=\"sec=ret=\""), page);
        // Once a print cloud URL is saved, the home page no longer shows the not-set notice.
        assertFalse(browser.get("/in/home").body().contains(AppStrings.SERVER_CONFIGURATION_NOT_SET_CLICK_HERE_TO_SET_IT_UP));
        serverConfig("");
    }

    @Test
    void httpsAnswersWhenAKeystoreIsSet() throws Exception {
        Path keyStore = CONFIG.resolve("test-https.p12");
        // keytool -genkeypair fails if the alias already exists in the keystore, so any store left
        // by an earlier run is removed first.
        Files.deleteIfExists(keyStore);
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "e2p", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "secret1").inheritIO().start();
        // The JDK's keytool must be on the PATH and must exit with 0.
        assertEquals(0, keytool.waitFor());
        ServerConfig serverConfig = serverConfig("");
        // Ports other than 17780 let a second server start while the shared one keeps running.
        serverConfig.setApplicationHttpPort("17782");
        serverConfig.setApplicationHttpsPort("17783");
        serverConfig.setCertificatePath(keyStore.toString());
        serverConfig.setCertificatePassword("secret1");
        FileUtils.updateServerConfig(serverConfig);

        // The second start watches no mailbox: its monitoring would outlive its stop
        Path emailConfig = CONFIG.resolve("email.cfg");
        Path aside = CONFIG.resolve("email.cfg.aside");
        // email.cfg is moved back right after the start, so the shared program and later tests
        // still see the mailboxes.
        Files.move(emailConfig, aside, StandardCopyOption.REPLACE_EXISTING);
        Server https = EmailToPrintMain.start();
        Files.move(aside, emailConfig, StandardCopyOption.REPLACE_EXISTING);
        try {
            // The keytool certificate is self-signed, so this client accepts any certificate and
            // the check is limited to getting an answer over HTTPS.
            SSLContext trustAll = SSLContext.getInstance("TLS");
            trustAll.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            HttpClient client = HttpClient.newBuilder().sslContext(trustAll).build();
            HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create("https://localhost:17783/")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, page.statusCode());
        } finally {
            // Stops only the second server. serverConfig("") then writes a fresh ServerConfig,
            // which drops the HTTPS port and certificate settings.
            https.stop();
            serverConfig("");
        }
    }
}
