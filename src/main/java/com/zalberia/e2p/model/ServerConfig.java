/*
 * A plain holder read and written through FileUtils. EmailToPrintMain reads the ports and
 * certificate once at start, PrintCloudClient reads the print cloud address on every request, and
 * EmailMonitor reads the OAuth2 client credentials when it refreshes a token. ServerConfiguration
 * fills a new instance from its form.
 */
package com.zalberia.e2p.model;

/**
 * Settings of server.cfg, one field a key. String fields default to empty rather than null, as
 * EmailConfig's do. serverDirectory is not kept in server.cfg: FileUtils sets it to the upload
 * folder.
 */
public class ServerConfig {
    /**
     * Host part of the print cloud address, without scheme or port: PrintCloudClient puts http or
     * https before it and the port after it.
     */
    private String goPrintUrl = "";
    /**
     * Kept as text; when empty, the port is left out of the address.
     */
    private String goPrintPort = "";
    /**
     * Chooses https rather than http for the print cloud.
     */
    private boolean goPrintIsHttps = false;
    /**
     * Jetty ports, kept as text: empty means 7780 for HTTP and 7781 for HTTPS.
     */
    private String applicationHttpPort = "";
    private String applicationHttpsPort = "";
    private String applicationHostName = "";
    /**
     * Keystore path. Empty means no HTTPS connector, and certificatePassword opens the keystore.
     */
    private String certificatePath = "";
    private String certificatePassword = "";
    /**
     * Used to refresh the tokens of mailboxes whose OAuth2 server is not Google; the google pair
     * serves Google mailboxes.
     */
    private String microsoftClientId = "";
    private String microsoftClientSecret = "";
    private String googleClientId = "";
    private String googleClientSecret = "";
    /**
     * Only a setter is shown here, and the configuration form never sets it.
     */
    private String serverDirectory = "";

    // Default get/set methods
    public String getGoPrintUrl() {
        return goPrintUrl;
    }

    public void setGoPrintUrl(String goPrintUrl) {
        this.goPrintUrl = goPrintUrl;
    }

    public String getGoPrintPort() {
        return goPrintPort;
    }

    public void setGoPrintPort(String goPrintPort) {
        this.goPrintPort = goPrintPort;
    }

    public boolean isGoPrintIsHttps() {
        return goPrintIsHttps;
    }

    public void setGoPrintIsHttps(boolean goPrintIsHttps) {
        this.goPrintIsHttps = goPrintIsHttps;
    }

    public String getApplicationHttpPort() {
        return applicationHttpPort;
    }

    public void setApplicationHttpPort(String applicationHttpPort) {
        this.applicationHttpPort = applicationHttpPort;
    }

    public String getApplicationHttpsPort() {
        return applicationHttpsPort;
    }

    public void setApplicationHttpsPort(String applicationHttpsPort) {
        this.applicationHttpsPort = applicationHttpsPort;
    }

    public String getApplicationHostName() {
        return applicationHostName;
    }

    public void setApplicationHostName(String applicationHostName) {
        this.applicationHostName = applicationHostName;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    public String getMicrosoftClientId() {
        return microsoftClientId;
    }

    public void setMicrosoftClientId(String microsoftClientId) {
        this.microsoftClientId = microsoftClientId;
    }

    public String getMicrosoftClientSecret() {
        return microsoftClientSecret;
    }

    public void setMicrosoftClientSecret(String microsoftClientSecret) {
        this.microsoftClientSecret = microsoftClientSecret;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getGoogleClientSecret() {
        return googleClientSecret;
    }

    public void setGoogleClientSecret(String googleClientSecret) {
        this.googleClientSecret = googleClientSecret;
    }

    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }
}
