/*
 * Collects the labels, prompts, messages and sample HTML snippets shown by the configuration pages
 * as public static final String fields. It has no methods and no changing state, so callers read
 * the fields directly. The values fall into groups: page titles and navigation, mail account
 * settings, print and monitoring choices, server and port settings, authentication and session
 * messages, and the text used to compose the outgoing e-mail. A few values are fragments of HTML,
 * so whether a value is escaped on output decides what the user sees.
 */
package com.zalberia.e2p.model;

/**
 * UI text constants. Several values hold HTML entities or tags, so they are meant to be inserted
 * as markup. Escaping them a second time would show the literal "&amp;" or the tag text.
 */
public class AppStrings {
    /**
     * Page title. It spells out the product label inside its own literal, so changing
     * EMAIL_TO_PRINT does not change this title.
     */
    public static final String GOPRINT_EMAIL_TO_PRINT_EMAIL_CONFIGURATION = "Email-to-PRINT - Email Configuration";
    public static final String EMAIL_TO_PRINT = "Email-to-PRINT";
    public static final String HOME = "Home";
    public static final String EMAIL_CONFIGURATION = "E-mail Configuration";
    public static final String DESCRIPTION = "Description";
    public static final String EMAIL = "E-mail";
    public static final String SIGNIN_TO_MICROSOFT = "SignIn to a Microsoft Account";
    public static final String EMAIL_PASSWORD = "E-mail Password";
    public static final String IMAP_HOST = "IMAP Host";
    public static final String IMAP_PORT = "IMAP Port";
    public static final String IMAP_PROTOCOL = "IMAP Protocol";
    public static final String SMTP_HOST = "SMTP Host";
    public static final String SMTP_PORT = "SMTP Port";
    public static final String SMTP_PROTOCOL = "SMTP Protocol";
    /**
     * Heading for the three print-option labels that follow. Those labels are text only, and this
     * class defines no number or order that links each one to a stored setting.
     */
    public static final String PRINT_OPTION = "Print option";
    /**
     * "&amp;" shows as a single ampersand only when rendered as HTML. Plain-text output shows the
     * entity itself.
     */
    public static final String BODY_ATTACHMENTS = "Body &amp; Attachments";
    public static final String ATTACHMENTS_ONLY = "Attachments only";
    public static final String BODY_ONLY = "Body only";
    public static final String PRINT_COLOR = "Print color";
    public static final String COLOR = "Color";
    /**
     * Carries the same "&amp;" entity as BODY_ATTACHMENTS, so it also needs HTML rendering to show
     * a single ampersand.
     */
    public static final String BLACK_WHITE = "Black &amp; White";
    public static final String MONITORING_FREQUENCY = "Monitoring frequency";
    /**
     * Frequency choices run from 10 to 300 seconds, and each count exists here only inside the
     * text, so a caller that needs the number of seconds cannot read it from these fields. The
     * leading underscore is there because a Java identifier cannot start with a digit.
     */
    public static final String _10_SECONDS = "10 seconds";
    public static final String _20_SECONDS = "20 seconds";
    public static final String _30_SECONDS = "30 seconds";
    public static final String _60_SECONDS = "60 seconds";
    public static final String _90_SECONDS = "90 seconds";
    public static final String _120_SECONDS = "120 seconds";
    public static final String _300_SECONDS = "300 seconds";
    public static final String SITE_CODE = "Site code";
    public static final String GOPRINT_CLOUD_PRINTER = "GoPrint Cloud Printer";
    /**
     * The "(optional)" note is part of the label text itself, so it enforces nothing: any
     * required-field check must be made by whatever reads the input.
     */
    public static final String SHARED_MAILBOX_ALIAS = "Shared Mailbox Alias (optional)";
    public static final String READ_THE_EMAILS_FROM_A_SHARED_MAILBOX = "Read the emails from a shared mailbox";
    public static final String THE_SHARED_MAILBOX_MUST_HAVE = "(the shared mailbox must have the same alias as the site code)";
    public static final String ACTIVE = "Active";
    public static final String SAVE = "Save";
    public static final String TEST_CONNECTION = "Test Connection";
    public static final String LOGOUT = "Logout";
    public static final String CONFIGURATION = "Configuration";
    public static final String SERVER = "Server";
    public static final String GOPRINT_PRINT_URL = "GoPrint Cloud URL";
    public static final String GOPRINT_PRINT_PORT = "GoPrint Cloud Port";
    public static final String GOPRINT_PRINT_USE_HTTPS = "GoPrint Cloud Use HTTPS";
    public static final String EMAIL_TO_PRINT_HTTP_PORT = "Email-to-PRINT HTTP Port";
    public static final String EMAIL_TO_PRINT_HTTPS_PORT = "Email-to-PRINT HTTPS Port";
    /**
     * These three hints state port numbers as fixed text. Nothing in this class reads a configured
     * default, so if a default port changes, these strings must be edited to match.
     */
    public static final String DEFAULT_HTTP_PORT_IS_7780 = "The default HTTP port is 7780";
    public static final String DEFAULT_HTTPS_PORT_IS_7781 = "The default HTTPS port is 7781";
    public static final String DEFAULT_PORT_IS_443 = "The default port is 443";
    public static final String SELECT = "Select";
    public static final String HOSTNAME = "Hostname";
    public static final String FAILED_TO_GET_DEVICES = "Failed to get the devices. Please check GoPrint Cloud configuration.";
    public static final String SELECT_A_DEVICE = "Select a device";
    public static final String DELETE_EMAIL_AFTER_PROCESS_IT = "Delete e-mail after process.";
    public static final String USE_OAUTH2 = "Use OAuth2";
    public static final String CHANGING_AUTH_TYPE_WILL_CLEAR_CURRENT_CONFIGURATION = "Changing the authentication type will clear the current configuration. Do you want to continue?";
    public static final String APPLICATION_ID = "Application ID";
    public static final String TENANT_ID = "Tenant ID";
    public static final String CLIENT_SECRET = "Client Secret";
    public static final String EMAIL_MESSAGE_GREETING = "Greeting";
    public static final String EMAIL_MESSAGE_SIGNATURE = "Signature";
    public static final String COMPOSE_EMAIL_GREETING = "Compose Email Greeting";
    public static final String COMPOSE_EMAIL_SIGNATURE = "Compose Email Signature";
    public static final String EMAIL_MESSAGE_LOGO_URL = "Logo URL";
    public static final String DISPLAY_RELEASE_ID_DESCRIPTION = "Display Release ID Description";
    public static final String CLIENT_EMAIL_DESCRIPTION = "Email Description";
    public static final String ENTER_AN_EMAIL = "Enter an email";
    public static final String OAUTH2 = "OAuth2";
    public static final String USE_BASIC_AUTHENTICATION = "Use Basic Authentication";
    public static final String AUTHENTICATION_FAILED = "Authentication failed";
    public static final String LOGOUT_FROM_MICROSOFT_ACCOUNT = "Logout from Microsoft account";
    public static final String LOGOUT_FROM_GOOGLE_ACCOUNT = "Logout from Google account";
    public static final String YOUR_SESSION_HAS_EXPIRED_PLEASE_LOGIN = "Your session has expired. Please login.";
    /**
     * Sample greeting made of four HTML paragraphs. The third paragraph holds only a line break,
     * which adds a blank line. The '+' joins literals only, so the whole value is still one
     * constant string.
     */
    public static final String EMAIL_GREETING_SAMPLE = "<p>Hi,</p>" +
            "<p>Your Email-to-PRINT job(s) are processed.</p>" +
            "<p><br></p>" +
            "<p>You may claim the jobs at a release station using the credential below:</p>";
    /**
     * Contains an anchor tag with a root-relative path, so it must be output unescaped to be
     * clickable. The link resolves against the current host and works only while the application
     * serves that path.
     */
    public static final String SERVER_CONFIGURATION_NOT_SET_CLICK_HERE_TO_SET_IT_UP = "Server configuration not set. Click <a href=\"/in/server-configuration\">here</a> to set it up.";
    /**
     * Sample signature made of three HTML paragraphs. Its link's "_blank" target makes browsers
     * open it in a new tab or window instead of replacing the page.
     */
    public static final String EMAIL_SIGNATURE_SAMPLE = "<p>Thank you.</p>" +
            "<p>GoPrint Cloud</p>" +
            "<p><a href=\"https://northwind.example/\" target=\"_blank\">Northwind Labs</a></p>";
}
