/*
 * Shared setup and helpers for the integration tests. start launches StandIns and the program once
 * per JVM, and every test class gets the same server and the same configuration files. Tests
 * change server.cfg through serverConfig and save mailboxes through Browser, which keeps cookies
 * and reads Location headers instead of following redirects. They put mail in with send and read
 * it back through the StandIns GreenMail server with inbox and answers. printed() lists the
 * documents in JOBS, and await polls until a condition holds.
 */
package com.zalberia.e2p;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.ServerConfig;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import stubs.StandIns;

/** One program and one set of stand-ins for the whole test run, as the README starts them. */
final class TestSupport {
    /**
     * Must match the application port of 17780 that serverConfig writes to server.cfg.
     */
    static final String BASE = "http://localhost:17780";
    /**
     * The program's own configuration folder: the tests write email.cfg and server.cfg there, and
     * the shutdown hook deletes both.
     */
    static final Path CONFIG = Path.of(FileUtils.getConfigFilesPath());
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    static final Path JOBS = Path.of("target/test-print-jobs");
        static StandIns standIns;
    /**
     * Non-null once start has run; it guards against a second start.
     */
    private static Server server;

    /**
     * synchronized together with the null check starts everything only once, even if test classes
     * call this concurrently. Every call returns the servlet context.
     */
    static synchronized ServletContext start() throws Exception {
        if (server == null) {
            // javax.mail (the program) and jakarta.mail (GreenMail) share this JVM and both read
            // every META-INF/mailcap: each is given its own content handlers first
            for (String type : new String[] {"text_plain text/plain", "text_html text/html", "multipart_mixed multipart/*", "message_rfc822 message/rfc822"}) {
                // For example, "text_plain text/plain" gives handler[0] "text_plain" and
                // handler[1] "text/plain". javax then maps text/plain to
                // com.sun.mail.handlers.text_plain, and jakarta maps it to
                // org.eclipse.angus.mail.handlers.text_plain.
                String[] handler = type.split(" ");
                ((javax.activation.MailcapCommandMap) javax.activation.CommandMap.getDefaultCommandMap())
                        .addMailcap(handler[1] + ";; x-java-content-handler=com.sun.mail.handlers." + handler[0]);
                ((jakarta.activation.MailcapCommandMap) jakarta.activation.CommandMap.getDefaultCommandMap())
                        .addMailcap(handler[1] + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + handler[0]);
            }
            // The run starts with no saved mailboxes.
            Files.deleteIfExists(CONFIG.resolve("email.cfg"));
            // server.cfg is written before the program starts, so it listens on 17780 with local
            // sign-in.
            serverConfig("");
            standIns = StandIns.start(Path.of("stubs"), JOBS);
            server = EmailToPrintMain.start();
            // Removes both configuration files when the JVM exits. File.delete returns false
            // rather than throwing if a file is missing.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                CONFIG.resolve("email.cfg").toFile().delete();
                CONFIG.resolve("server.cfg").toFile().delete();
            }));
        }
        // Expects the program's handler to be a ServletContextHandler; any other handler fails
        // this cast.
        return ((ServletContextHandler) server.getHandler()).getServletContext();
    }

    /** server.cfg on port 17780, with the print cloud stand-in when goPrintUrl is set. */
    static ServerConfig serverConfig(String goPrintUrl) {
        // A new ServerConfig is used each time, so settings not set here, such as the HTTPS port
        // or certificate, are dropped from server.cfg.
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setApplicationHttpPort("17780");
        serverConfig.setGoPrintUrl(goPrintUrl);
        // An empty URL also gets an empty port. "localhost" gets StandIns.PRINT_CLOUD_PORT, so
        // sign-in and printing go to the print cloud.
        serverConfig.setGoPrintPort(goPrintUrl.isEmpty() ? "" : String.valueOf(StandIns.PRINT_CLOUD_PORT));
        FileUtils.updateServerConfig(serverConfig);
        return serverConfig;
    }

    static GreenMailUser mailUser(String email) {
        // The login is the address itself, and "secret" matches the email-password that
        // mailboxForm sends by default.
        return standIns.greenMail.setUser(email, email, "secret");
    }

    static List<StoredMessage> inbox(String email) {
        try {
            // Checked exceptions are wrapped as unchecked ones, so inbox can be called inside the
            // lambdas given to await.
            return standIns.greenMail.getManagers().getImapHostManager().getInbox(standIns.greenMail.getUserManager().getUser(email)).getMessages();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a plain message, with a text attachment named attachment (content: its name) when given. */
    static void send(String to, String from, String subject, String body, String attachment) throws Exception {
        Properties properties = new Properties();
        // Sends over SMTP with javax.mail to the GreenMail SMTP port. Reading back goes through
        // GreenMail's jakarta.mail types instead.
        properties.put("mail.smtp.host", "127.0.0.1");
        properties.put("mail.smtp.port", String.valueOf(StandIns.SMTP_PORT));
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(from);
        message.setRecipients(Message.RecipientType.TO, to);
        message.setSubject(subject);
        if (attachment == null) {
            message.setText(body);
        } else {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body);
            MimeBodyPart file = new MimeBodyPart();
            // The attachment's content is its own file name, so report.txt contains "report.txt".
            file.setText(attachment);
            file.setFileName(attachment);
            file.setDisposition(Part.ATTACHMENT);
            message.setContent(new MimeMultipart(text, file));
        }
        Transport.send(message);
    }

    /** The answers that the sender got to the subject. */
    static List<String> answers(String sender, String subject) {
        // Keeps only messages whose subject is exactly "Re: " plus the original subject, and
        // returns their bodies as text.
        return inbox(sender).stream().map(StoredMessage::getMimeMessage).filter(m -> subject(m).equals("Re: " + subject))
                .map(GreenMailUtil::getBody)
                .collect(Collectors.toList());
    }

    private static String subject(jakarta.mail.internet.MimeMessage message) {
        try {
            return message.getSubject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The documents that the print cloud stand-in took, by file name. */
    static List<String> printed() {
        // try-with-resources closes the directory stream. Sorting gives a stable order for the
        // assertion messages.
        try (Stream<Path> files = Files.list(JOBS)) {
            return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The mailbox form as the page sends it, with the given fields changed. */
    static Map<String, String> mailboxForm(String email, String... changes) {
        // LinkedHashMap keeps the fields in the page's order. put on an existing key changes its
        // value in place.
        Map<String, String> form = new LinkedHashMap<>();
        String[] fields = {"description", "Test " + email, "email-address", email, "email-password", "secret",
                "imap-host", "localhost", "imap-port", String.valueOf(StandIns.IMAP_PORT), "imap-protocol", "imap",
                "smtp-host", "localhost", "smtp-port", String.valueOf(StandIns.SMTP_PORT), "smtp-protocol", "smtp",
                "print-option", "0", "monitoring-frequency", "10", "device-id", "SITE1", "active", "active",
                "print-color", "1", "shared-mailbox", "", "showPassCode", "true", "delete-after-read", "active",
                "auth-token", "", "auth-server", ""};
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        // The changes are key/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
        // mailboxForm(x, "active", null) first sets active to null.
        for (int i = 0; i < changes.length; i += 2) form.put(changes[i], changes[i + 1]);
        // Fields set to null are removed, so the form is sent as if those checkboxes were
        // unchecked.
        form.values().removeIf(java.util.Objects::isNull);
        return form;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 300 checks 100 ms apart, about 30 seconds. The check after the loop still
        // counts a condition that became true during the last sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        if (!condition.getAsBoolean()) throw new AssertionError("Not reached in 30 seconds");
    }

    /** A browser: keeps its cookies and does not follow redirects. */
    static final class Browser {
        /**
         * Each Browser has its own CookieManager and so its own session. HttpClient does not
         * follow redirects by default, which leaves the Location header to read.
         */
        final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        static Browser signedIn(String username, String password) throws Exception {
            Browser browser = new Browser();
            HttpResponse<String> response = browser.post("/", Map.of("username", username, "password", password));
            // Sign-in counts as successful only when it redirects to /in/home.
            if (!location(response).equals(BASE + "/in/home")) throw new AssertionError(location(response));
            return browser;
        }

        HttpResponse<String> get(String url) throws Exception {
            // Paths starting with "/" are resolved against BASE, and full URLs such as callbacks
            // and provider links are used as given.
            return client.send(HttpRequest.newBuilder(URI.create(url.startsWith("/") ? BASE + url : url)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        /** Follows the home page's delete link of the mailbox. */
        HttpResponse<String> delete(String email, String sharedMailbox) throws Exception {
            // The link appears HTML-escaped in the page. For ("pages@localhost", "SITE1") the
            // pattern looks for
            // href="/in/home?action=delete&amp;id=pages%40localhost&amp;sharedMailbox=SITE1&amp;…".
            // The trailing &amp; stops SITE1 from matching SITE10. sharedMailbox is matched
            // without URL encoding.
            String query = "id=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&amp;sharedMailbox=" + sharedMailbox + "&amp;";
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(/in/home\\?action=delete&amp;"
                    + java.util.regex.Pattern.quote(query) + "[^\"]*)\"").matcher(get("/in/home").body());
            if (!link.find()) throw new AssertionError("No delete link for " + email);
            return get(link.group(1).replace("&amp;", "&"));
        }

        HttpResponse<String> post(String path, Map<String, String> form) throws Exception {
            // URLEncoder writes spaces as '+' and escapes '=', '&' and ';' inside values, as an
            // HTML form would.
            String body = form.entrySet().stream()
                    .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            return client.send(HttpRequest.newBuilder(URI.create(BASE + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        }
    }

    static String location(HttpResponse<?> response) {
        // A missing header gives "", so comparisons fail with a readable message rather than
        // throwing.
        return response.headers().firstValue("Location").orElse("");
    }
}
