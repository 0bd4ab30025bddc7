/*
 * Tests OAuth sign-in for mailboxes, run through the edit page. signIn saves a plain mailbox,
 * follows the provider link from its edit page in a new browser, and opens the callback in the
 * admin session. It then posts back the hidden auth-token and auth-server fields, which stores the
 * token in email.cfg. Other tests reuse the link's state to check failed and foreign callbacks.
 * The ServletContext kept from start reaches the program's CacheConfig, where the last test
 * expires the access token.
 */
package com.zalberia.e2p;

import static com.zalberia.e2p.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.AppStrings;
import com.zalberia.e2p.model.CacheConfig;
import com.zalberia.e2p.model.EmailConfig;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.ServletContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OAuthTest {
    /**
     * Kept from TestSupport.start to reach the program's CacheConfig.
     */
    private static ServletContext context;
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        context = TestSupport.start();
        serverConfig("localhost");
        admin = Browser.signedIn("admin", "print-admin");
    }

    /** Saves a basic mailbox, signs it in at the provider from its edit page and saves the token. */
    private static String signIn(String email, String provider, String signInHost) throws Exception {
        mailUser(email);
        // The mailbox is first saved inactive, because the form leaves out the active field.
        admin.post("/in/email-configuration", mailboxForm(email, "active", null));
        // A new Browser follows the provider link, so the link works with no admin cookie. Only
        // the callback is opened in the admin session.
        String callback = location(new Browser().get(signInLink(email, signInHost)));
        assertTrue(callback.startsWith(BASE + "/in/email-configuration?code="), callback);
        String form = admin.get(callback).body();
        assertTrue(form.contains("<p id=\"account\">" + email), form);

        // The password and hosts are blanked, so the saved mailbox depends on the token alone.
        admin.post("/in/email-configuration", mailboxForm(email, "auth-token", hidden(form, "auth-token"), "auth-server", hidden(form, "auth-server"),
                "email-password", "", "imap-host", "", "smtp-host", ""));
        EmailConfig saved = FileUtils.getEmailConfig(email, "");
        assertTrue(saved.isoAuth2());
        assertEquals(provider, saved.getoAuthServer());
        return saved.getoAuthToken();
    }

    /** The sign-in link on the mailbox's edit page. */
    private static String signInLink(String email, String signInHost) throws Exception {
        String edit = admin.get("/in/email-configuration?action=edit&id=" + email + "&sharedMailbox=").body();
        // Pattern.quote escapes the dots in the host, and the first matching href is used.
        Matcher link = Pattern.compile("href=\"(https://" + Pattern.quote(signInHost) + "/[^\"]*)\"").matcher(edit);
        assertTrue(link.find(), edit);
        // The href is HTML-escaped in the page, so &amp; is turned back into & before the link is
        // requested.
        return link.group(1).replace("&amp;", "&");
    }

    private static String hidden(String page, String name) {
        Matcher value = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(value.find(), page);
        // Only &quot; is unescaped, so any other entity in a value would stay escaped.
        return value.group(1).replace("&quot;", "\"");
    }

    @Test
    void mailboxesSignInWithMicrosoftAndGoogleAndKeepTheirToken() throws Exception {
        String token = signIn("office@localhost", "microsoft", "login.microsoftonline.com");
        String edit = admin.get("/in/email-configuration?action=edit&id=office@localhost&sharedMailbox=").body();
        // The edit page loads the stored token back into the hidden field.
        assertEquals(token, hidden(edit, "auth-token"));
        assertEquals("microsoft", hidden(edit, "auth-server"));
        assertTrue(edit.contains(AppStrings.LOGOUT_FROM_MICROSOFT_ACCOUNT));

        signIn("gmail@localhost", "google", "accounts.google.com");
        assertTrue(admin.get("/in/email-configuration?action=edit&id=gmail@localhost&sharedMailbox=").body().contains(AppStrings.LOGOUT_FROM_GOOGLE_ACCOUNT));
    }

    @Test
    void callbackWithACodeNeverIssuedFailsAndKeepsTheStoredToken() throws Exception {
        String token = signIn("refused@localhost", "microsoft", "login.microsoftonline.com");
        // The greedy .* removes everything up to the last "&state=". For example,
        // "...&client_id=x&state=abc" becomes "abc". The callback therefore carries a genuine
        // state with a code that was never issued.
        String state = signInLink("refused@localhost", "login.microsoftonline.com").replaceAll(".*&state=", "");
        HttpResponse<String> response = admin.get("/in/email-configuration?code=never-issued&state=" + state);
        assertEquals(200, response.statusCode());
        String page = response.body();
        assertTrue(page.contains(AppStrings.AUTHENTICATION_FAILED), page);
        // The failed callback fills in an empty token, while the stored token stays unchanged.
        assertEquals("", hidden(page, "auth-token"));
        assertEquals(token, FileUtils.getEmailConfig("refused@localhost", "").getoAuthToken());
    }

    @Test
    void callbackFollowedInAnotherSessionIsIgnored() throws Exception {
        admin.post("/in/email-configuration", mailboxForm("target@localhost", "active", null));
        String callback = location(new Browser().get(signInLink("target@localhost", "login.microsoftonline.com")));
        // A second admin session, not the one whose page made the link, opens the callback. The
        // page still loads, but no token is saved.
        assertEquals(200, Browser.signedIn("admin", "print-admin").get(callback).statusCode());
        assertEquals("", FileUtils.getEmailConfig("target@localhost", "").getoAuthToken());
    }

    @Test
    void signedInMailboxIsReadAndAnsweredWithXOAuth2AndItsTokenRefreshed() throws Exception {
        String token = signIn("xoauth@localhost", "google", "accounts.google.com");
        send("xoauth@localhost", "bob@localhost", "Before refresh", "Print me", null);
        await(() -> answers("bob@localhost", "Before refresh").size() == 1 && inbox("xoauth@localhost").isEmpty());

        // The access token has expired: the next pass refreshes it at the sign-in stand-in first
        CacheConfig.getInstance(context).getEmailConfig("xoauth@localhost", "").setoAuthAccessTokenExpiringDate(0);
        send("xoauth@localhost", "bob@localhost", "After refresh", "Print me too", null);
        await(() -> answers("bob@localhost", "After refresh").size() == 1);
        // After the refresh, a different token is stored in email.cfg.
        assertNotEquals(token, FileUtils.getEmailConfig("xoauth@localhost", "").getoAuthToken());
        assertTrue(printed().stream().anyMatch(job -> job.contains("_bob@localhost_body")));
    }
}
