/*
 * Runs one pass over one mailbox. run takes a per-mailbox lock and gets the password or an OAuth2
 * access token, then readInbox connects over IMAP and hands each unseen INBOX message to
 * processMessage. processMessage asks PrintCloudClient whether the sender may print, sends the
 * chosen body and attachments under one fresh pass code, and answers the message over SMTP with
 * that code. Each message is then flagged seen and, when configured, deleted. accessToken writes a
 * refreshed token into this monitor's EmailConfig and into the saved email configurations, so
 * later passes reuse it.
 */
package com.zalberia.e2p.email;

import com.google.gson.Gson;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.lib.oAuth2.OAuthUtils;
import com.zalberia.e2p.lib.oAuth2.Token;
import com.zalberia.e2p.model.AppStrings;
import com.zalberia.e2p.model.EmailConfig;
import com.zalberia.e2p.model.PrinterResponse;
import com.zalberia.e2p.model.ServerConfig;
import com.zalberia.e2p.model.ZPayDevice;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FlagTerm;

import org.apache.log4j.Logger;

/**
 * One monitoring pass over one mailbox: each unseen message of the INBOX is sent to the print
 * cloud device of the mailbox's site code, and its sender is answered with the release pass code.
 */
public class EmailMonitor implements Runnable {
    private static final Logger LOG = Logger.getLogger(EmailMonitor.class.getName());
    private static final String LETTERS_AND_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    // One pass at a time for each mailbox, also across a reschedule
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

    private final EmailConfig emailConfig;
    /**
     * Identifies the mailbox in locks and logs: email "u" with shared mailbox "s" gives "u@s". Two
     * EmailConfig objects for the same mailbox get the same key and so share a lock.
     */
    private final String key;

    public EmailMonitor(EmailConfig emailConfig) {
        this.emailConfig = emailConfig;
        this.key = emailConfig.getEmail() + "@" + emailConfig.getSharedMailbox();
    }

    @Override
    public void run() {
        // computeIfAbsent returns the same lock object to every monitor with this key, so a pass
        // scheduled after a reschedule waits for one still running. Entries stay in LOCKS once
        // made.
        synchronized (LOCKS.computeIfAbsent(key, k -> new Object())) {
            try {
                // With OAuth2 the password is an access token, and null means the sign-in must be
                // renewed, so the pass ends without touching the mailbox.
                String password = emailConfig.isoAuth2() ? accessToken() : emailConfig.getPassword();
                if (password != null) {
                    readInbox(password);
                }
            } catch (Exception e) {
                LOG.error("Unable to process the mailbox " + key + ": " + e.getMessage());
            }
        }
    }

    private void readInbox(String password) throws MessagingException, IOException {
        Store store;
        if (emailConfig.isoAuth2()) {
            Properties properties = OAuthUtils.getServerPropertiesIMAP(emailConfig.getoAuthServer());
            store = Session.getInstance(properties).getStore("imap");
            store.connect(properties.getProperty("mail.imap.host"), emailConfig.getEmail(), password);
        } else {
            String protocol = emailConfig.getImapProtocol().isEmpty() ? "imap" : emailConfig.getImapProtocol();
            // With a shared mailbox the login is the email, a backslash, then the mailbox name,
            // e.g. u\Printers for email u and shared mailbox Printers.
            String user = emailConfig.getSharedMailbox().isEmpty() ? emailConfig.getEmail() : emailConfig.getEmail() + "\\" + emailConfig.getSharedMailbox();
            store = Session.getInstance(new Properties()).getStore(protocol);
            // The port is text in the config, and an empty or non-numeric value throws
            // NumberFormatException, which run logs.
            store.connect(emailConfig.getImapHost(), Integer.parseInt(emailConfig.getImapPort()), user, password);
        }

        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            // Only messages without the SEEN flag are returned, so a message marked at the end of
            // one pass is not printed again in the next.
            for (Message message : inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))) {
                processMessage((MimeMessage) message, password);
                // Flags are set only after processMessage returns, including when the sender was
                // refused. If processMessage throws, the loop stops and the remaining messages
                // wait for a later pass.
                message.setFlag(Flags.Flag.SEEN, true);
                // Passing false clears a DELETED flag, so only deleteAfterRead marks messages for
                // removal.
                message.setFlag(Flags.Flag.DELETED, emailConfig.isDeleteAfterRead());
            }
            // true expunges the messages flagged DELETED. After an exception this is skipped, and
            // finally only closes the store.
            inbox.close(true);
        } finally {
            store.close();
        }
    }

    private void processMessage(MimeMessage message, String password) throws MessagingException, IOException {
        String sender = ((InternetAddress) message.getFrom()[0]).getAddress();
        PrinterResponse printerResponse = PrintCloudClient.getPrinter(emailConfig.getDeviceID(), sender);

        // A refused sender, an unknown device or a failed lookup ends the message here: nothing is
        // printed and no reply is sent, yet readInbox still flags it seen.
        if (printerResponse == null || !printerResponse.isAuthorized() || printerResponse.getPrinter() == null) {
            LOG.info("Message from " + sender + " to " + key + " not printed: " + (printerResponse == null ? "" : printerResponse.getNote()));
            return;
        }

        ZPayDevice device = printerResponse.getPrinter();
        // One pass code serves the whole message: every document and the reply carry it.
        String passCode = passCode(device);
        List<Part> bodies = new ArrayList<>();
        List<Part> attachments = new ArrayList<>();
        collectParts(message, bodies, attachments);

        List<Part> documents = new ArrayList<>();
        // printOption 1 prints attachments only, 2 prints the body only, and any other value
        // prints both. The body is bodies.get(0), which is the HTML part when there is one.
        if (emailConfig.getPrintOption() != 1 && !bodies.isEmpty()) documents.add(bodies.get(0));
        if (emailConfig.getPrintOption() != 2) documents.addAll(attachments);

        for (Part document : documents) {
            // Unnamed parts are bodies sent as body.html or body.txt. Other names are decoded from
            // MIME encoded words.
            String fileName = document.getFileName() == null ? "body." + (document.isMimeType("text/html") ? "html" : "txt") : MimeUtility.decodeText(document.getFileName());
            // getBaseType drops parameters, so "text/plain; charset=UTF-8" becomes "text/plain".
            // The whole part is read into memory for Base64 encoding.
            PrinterResponse printResponse = PrintCloudClient.print(emailConfig.getDeviceID(), sender, passCode, emailConfig.getPrintColor() == 1,
                    fileName, new ContentType(document.getContentType()).getBaseType(), document.getInputStream().readAllBytes());
            // A refused document is only logged: the loop goes on and the reply is still sent.
            LOG.info("Document " + fileName + " from " + sender + " sent to " + emailConfig.getDeviceID() + ": "
                    + (printResponse != null && printResponse.isAuthorized() ? "accepted" : printResponse == null ? "" : printResponse.getNote()));
        }

        reply(message, device, passCode, password);
    }

    /**
     * The HTML body first, else the plain one; parts with a file name are attachments.
     */
    private static void collectParts(Part part, List<Part> bodies, List<Part> attachments) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), bodies, attachments);
            }
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null) {
            attachments.add(part);
        } else if (part.isMimeType("text/html")) {
            // HTML goes to the front and plain text to the back, so a text/plain then text/html
            // alternative gives [html, plain]. Unnamed parts of other types are ignored.
            bodies.add(0, part);
        } else if (part.isMimeType("text/plain")) {
            bodies.add(part);
        }
    }

    private static String passCode(ZPayDevice device) {
        String characters = device.isAlphanumeric() ? LETTERS_AND_DIGITS : DIGITS;
        StringBuilder passCode = new StringBuilder();
        // The length is the device's minimum pass code length: 4 gives four symbols, and 0 or less
        // gives an empty code.
        for (int i = 0; i < device.getMinPassCode(); i++) {
            passCode.append(characters.charAt(RANDOM.nextInt(characters.length())));
        }
        return passCode.toString();
    }

    private void reply(MimeMessage message, ZPayDevice device, String passCode, String password) throws MessagingException {
        String greeting = FileUtils.isEmpty(device.getePGreeting()) ? AppStrings.EMAIL_GREETING_SAMPLE : device.getePGreeting();
        String signature = FileUtils.isEmpty(device.getePSignature()) ? AppStrings.EMAIL_SIGNATURE_SAMPLE : device.getePSignature();

        Properties properties;
        String protocol;
        String host;
        int port;
        if (emailConfig.isoAuth2()) {
            properties = OAuthUtils.getServerPropertiesSMTP(emailConfig.getoAuthServer());
            protocol = "smtp";
            host = properties.getProperty("mail.smtp.host");
            port = Integer.parseInt(properties.getProperty("mail.smtp.port"));
        } else {
            properties = new Properties();
            protocol = emailConfig.getSmtpProtocol().isEmpty() ? "smtp" : emailConfig.getSmtpProtocol();
            host = emailConfig.getSmtpHost();
            port = Integer.parseInt(emailConfig.getSmtpPort());
            // Without mail.<protocol>.auth set to true, the transport would not log in with the
            // user and password given to connect.
            properties.put("mail." + protocol + ".auth", "true");
        }
        Session session = Session.getInstance(properties);

        // reply(false) answers the sender only, not every recipient, and sets the Re: subject and
        // the reply headers.
        MimeMessage answer = (MimeMessage) message.reply(false);
        answer.setFrom(new InternetAddress(emailConfig.getEmail()));
        // The pass code appears in bold between greeting and signature only when showPassCode is
        // on. Both texts are sent as HTML.
        answer.setContent(greeting + (emailConfig.isShowPassCode() ? "<p><b>" + passCode + "</b></p>" : "") + signature, "text/html; charset=UTF-8");
        answer.saveChanges();

        try (Transport transport = session.getTransport(protocol)) {
            transport.connect(host, port, emailConfig.getEmail(), password);
            transport.sendMessage(answer, answer.getAllRecipients());
        }
    }

    /**
     * The OAuth2 access token, refreshed first when it has expired; null when the mailbox must be
     * signed in again.
     */
    private String accessToken() throws IOException {
        Gson gson = new Gson();
        Token token = gson.fromJson(emailConfig.getoAuthToken(), Token.class);
        long now = System.currentTimeMillis();

        // oAuthExpiringDate ends the whole sign-in: once it has passed, or with no stored token,
        // no refresh is tried.
        if (emailConfig.getoAuthExpiringDate() < now || token == null) {
            LOG.error("The OAuth2 sign-in of " + key + " has expired. Please sign in again.");
            return null;
        }
        // The stored access token is reused until its own expiry, which setToken sets; only after
        // that is the refresh call made.
        if (emailConfig.getoAuthAccessTokenExpiringDate() > now) {
            return token.getAccessToken();
        }

        ServerConfig serverConfig = FileUtils.getServerConfig();
        // Any server name other than Google's uses the Microsoft client id and secret.
        boolean google = emailConfig.getoAuthServer().equals(OAuthUtils.OAuthServer.GOOGLE.getName());
        Token newToken = OAuthUtils.refreshToken(emailConfig.getoAuthServer(), emailConfig.getoAuthRedirectURL(), token.getRefreshToken(),
                google ? serverConfig.getGoogleClientId() : serverConfig.getMicrosoftClientId(),
                google ? serverConfig.getGoogleClientSecret() : serverConfig.getMicrosoftClientSecret());
        if (newToken == null || newToken.getAccessToken() == null) {
            LOG.error("Unable to refresh the OAuth2 token of " + key);
            return null;
        }
        // A refresh answer without a refresh token keeps the old one, so the next refresh can
        // still run.
        if (newToken.getRefreshToken() == null) {
            newToken.setRefreshToken(token.getRefreshToken());
        }
        LOG.info("OAuth2 token of " + key + " refreshed");

        String tokenJson = gson.toJson(newToken);
        int expiresIn = Integer.parseInt(newToken.getExpiresIn());
        // This monitor's own config is updated first, so its next pass uses the new token even if
        // saving fails.
        setToken(emailConfig, tokenJson, expiresIn);
        List<EmailConfig> emailConfigs = FileUtils.getEmailsConfig();
        for (EmailConfig config : emailConfigs) {
            // Every saved config with the same email and shared mailbox gets the token, duplicates
            // included.
            if (config.getEmail().equals(emailConfig.getEmail()) && config.getSharedMailbox().equals(emailConfig.getSharedMailbox())) {
                setToken(config, tokenJson, expiresIn);
            }
        }
        // A failed save is only logged, and the new access token is still returned.
        if (FileUtils.updateEmailConfigs(emailConfigs) < 1) {
            LOG.error("Unable to save Email Configurations");
        }
        return newToken.getAccessToken();
    }

    private static void setToken(EmailConfig config, String tokenJson, int expiresIn) {
        // Both expiry dates count from now, in epoch milliseconds. expiresIn 3600 puts the access
        // token expiry an hour ahead, and the sign-in expiry moves forward with every refresh.
        Calendar expiringDate = Calendar.getInstance();
        expiringDate.add(Calendar.DATE, 80); // Refresh token expiry assumed to be 80 days
        Calendar accessTokenExpiringDate = Calendar.getInstance();
        accessTokenExpiringDate.add(Calendar.SECOND, expiresIn);
        config.setoAuthToken(tokenJson);
        config.setoAuthExpiringDate(expiringDate.getTimeInMillis());
        config.setoAuthAccessTokenExpiringDate(accessTokenExpiringDate.getTimeInMillis());
    }
}
