/*
 * Holds one monitored mailbox's settings as a plain bean: mail server hosts, ports and protocols,
 * login credentials, print choices, polling frequency, target device, shared mailbox and OAuth2
 * token data. Every field starts with a value, and every string starts as "", so a new instance
 * returns no null until a setter stores one. Only the two protocol getters turn a stored null back
 * into "".
 */
package com.zalberia.e2p.model;

public class EmailConfig {
    private String description = "";
    private String imapHost = "";
    /**
     * Ports are kept as text, not numbers, so nothing here checks range or format. A value such as
     * "993" or "" is stored exactly as given.
     */
    private String imapPort = "";
    private String smtpHost = "";
    private String smtpPort = "";
    private String imapProtocol = "";
    private String smtpProtocol = "";
    private String email = "";
    private String password = "";
    /**
     * printOption and printColor are numeric codes that start at 0 and 1. This class defines no
     * meaning or allowed range for them and accepts any int.
     */
    private int printOption = 0;
    /**
     * Starts at 1 and accepts any long, including 0 or a negative value. This class does not fix
     * its unit.
     */
    private long frequency = 1;
    private boolean active  = true;
    private int printColor = 1;
    private String deviceID = "";
    private String sharedMailbox = "";
    private boolean showPassCode = true;
    private boolean deleteAfterRead = true;
    private boolean oAuth2 = false;
    private String oAuthToken = "";
    /**
     * The two expiry fields have no initializer, so they read 0 until they are set. Their unit is
     * not fixed here.
     */
    private long oAuthExpiringDate;
    private long oAuthAccessTokenExpiringDate;
    private String oAuthServer = "";
    private String oAuthRedirectURL = "";

    // Default get/set methods
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImapHost() {
        return imapHost;
    }

    public void setImapHost(String imapHost) {
        this.imapHost = imapHost;
    }

    public String getImapPort() {
        return imapPort;
    }

    public void setImapPort(String imapPort) {
        this.imapPort = imapPort;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    /**
     * Returns "" instead of null, so a caller can call methods on the result or compare it without
     * a null check. For example, setImapProtocol(null) stores null, but this getter still yields
     * "".
     */
    public String getImapProtocol() {
        if(imapProtocol == null)
            return "";
        else
            return imapProtocol;
    }

    public void setImapProtocol(String imapProtocol) {
        this.imapProtocol = imapProtocol;
    }

    /**
     * Follows the same null-to-"" rule as getImapProtocol.
     */
    public String getSmtpProtocol() {
        if(smtpProtocol == null)
            return "";
        else
            return smtpProtocol;
    }

    public void setSmtpProtocol(String smtpProtocol) {
        this.smtpProtocol = smtpProtocol;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPrintOption() {
        return printOption;
    }

    public void setPrintOption(int printOption) {
        this.printOption = printOption;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPrintColor() {
        return printColor;
    }

    public void setPrintColor(int printColor) {
        this.printColor = printColor;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getSharedMailbox() {
        return sharedMailbox;
    }

    public void setSharedMailbox(String sharedMailbox) {
        this.sharedMailbox = sharedMailbox;
    }

    public boolean isShowPassCode() {
        return showPassCode;
    }

    public void setShowPassCode(boolean showPassCode) {
        this.showPassCode = showPassCode;
    }

    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }

    public void setDeleteAfterRead(boolean deleteAfterRead) {
        this.deleteAfterRead = deleteAfterRead;
    }

    public boolean isoAuth2() {
        return oAuth2;
    }

    public void setoAuth2(boolean oAuth2) {
        this.oAuth2 = oAuth2;
    }

    public String getoAuthToken() {
        return oAuthToken;
    }

    public void setoAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
    }

    public long getoAuthExpiringDate() {
        return oAuthExpiringDate;
    }

    public void setoAuthExpiringDate(long oAuthExpiringDate) {
        this.oAuthExpiringDate = oAuthExpiringDate;
    }

    public long getoAuthAccessTokenExpiringDate() {
        return oAuthAccessTokenExpiringDate;
    }

    public void setoAuthAccessTokenExpiringDate(long oAuthAccessTokenExpiringDate) {
        this.oAuthAccessTokenExpiringDate = oAuthAccessTokenExpiringDate;
    }

    public String getoAuthServer() {
        return oAuthServer;
    }

    public void setoAuthServer(String oAuthServer) {
        this.oAuthServer = oAuthServer;
    }

    public String getoAuthRedirectURL() {
        return oAuthRedirectURL;
    }

    public void setoAuthRedirectURL(String oAuthRedirectURL) {
        this.oAuthRedirectURL = oAuthRedirectURL;
    }
}
