/*
 * Tests printing from mail from end to end. Messages are put into GreenMail mailboxes with send,
 * the mailbox is saved through the admin form, and await polls until the PrintCloudStub has
 * written the documents into JOBS and GreenMail holds the program's replies. Before each test,
 * server.cfg is pointed at the print cloud on localhost and JOBS is emptied, so printed() lists
 * only that test's documents. Mailboxes saved by one test stay in email.cfg for the rest of the
 * run.
 */
package com.zalberia.e2p;

import static com.zalberia.e2p.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import jakarta.mail.Flags;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailToPrintTest {
    private static Browser admin;

    @BeforeAll
    static void start() throws Exception {
        TestSupport.start();
        serverConfig("localhost");
        // The login goes to the print cloud, so this account must be a user in the
        // PrintCloudStub's data file.
        admin = Browser.signedIn("admin", "print-admin");
    }

    @BeforeEach
    void clearPrintedDocuments() throws Exception {
        // Another test class may have reset server.cfg to local sign-in, so each test sets the
        // print cloud again.
        serverConfig("localhost");
        for (String document : printed()) Files.delete(JOBS.resolve(document));
    }

    @Test
    void printCloudSignsInItsAdministratorsAndRefusesOthers() throws Exception {
        assertEquals(200, admin.get("/in/home").statusCode());
        HttpResponse<String> wrong = new Browser().post("/", Map.of("username", "admin", "password", "wrong"));
        // The print cloud's refusal text is passed on in the error parameter.
        assertEquals(BASE + "/?error=Unknown user or wrong password.", location(wrong));
    }

    @Test
    void messagesArePrintedAndSendersAnsweredWithTheirPassCode() throws Exception {
        // Creates the account with the password "secret", which mailboxForm sends by default.
        mailUser("desk@localhost");
        send("desk@localhost", "alice@localhost", "Plain", "Hello printer", null);
        send("desk@localhost", "alice@localhost", "Attached", "See the report", "report.txt");
        // The messages are already waiting, and saving the mailbox starts it being watched.
        admin.post("/in/email-configuration", mailboxForm("desk@localhost"));

        // With the default form there are three documents: the body of Plain, and both the body
        // and report.txt of Attached.
        await(() -> printed().size() == 3 && answers("alice@localhost", "Attached").size() == 1 && answers("alice@localhost", "Plain").size() == 1);
        // The pass code is the part of each name before the first underscore. Each message has one
        // code, so two messages give two codes.
        List<String> codes = printed().stream().map(name -> name.split("_")[0]).distinct().collect(Collectors.toList());
        assertEquals(2, codes.size(), printed().toString());
        for (String code : codes) assertTrue(code.matches("[A-Z0-9]{6}"), code);
        // The default print-color of "1" gives "color", and the default print-option of "0" prints
        // both bodies and attachments.
        assertTrue(printed().stream().allMatch(name -> name.matches("[A-Z0-9]{6}_color_alice@localhost_(body|report)\\.txt")), printed().toString());
        // send writes each attachment's name as its content.
        assertEquals("report.txt", Files.readString(JOBS.resolve(printed().stream().filter(n -> n.endsWith("report.txt")).findFirst().get())));

        String answer = answers("alice@localhost", "Attached").get(0);
        // The reply shows the pass code of that message's documents in bold.
        assertTrue(answer.contains("<b>" + printed().stream().filter(n -> n.endsWith("report.txt")).findFirst().get().split("_")[0] + "</b>"), answer);
        assertTrue(answer.startsWith(com.zalberia.e2p.model.AppStrings.EMAIL_GREETING_SAMPLE), answer);
        // The default delete-after-read setting empties the mailbox once its messages are handled.
        await(() -> inbox("desk@localhost").isEmpty());
    }

    @Test
    void printOptionColourAndDeviceDecideWhatIsPrintedAndAnswered() throws Exception {
        mailUser("library@localhost");
        mailUser("bodies@localhost");
        send("library@localhost", "alice@localhost", "Library", "Body not printed", "notes.txt");
        send("library@localhost", "eve@localhost", "Stranger", "Not allowed", null);
        send("bodies@localhost", "bob@localhost", "Bodies", "Only the body", "skipped.txt");
        // The library mailbox prints on SITE2 with print-option 1 and in black and white. The pass
        // code is not shown and read messages are kept.
        admin.post("/in/email-configuration", mailboxForm("library@localhost", "device-id", "SITE2", "print-option", "1",
                "print-color", "0", "showPassCode", null, "delete-after-read", null));
        admin.post("/in/email-configuration", mailboxForm("bodies@localhost", "print-option", "2"));

        // Two documents are expected: alice's attachment from the library mailbox and bob's body
        // from print-option 2. eve's message prints nothing.
        await(() -> printed().size() == 2 && inbox("library@localhost").stream().allMatch(m -> m.isSet(Flags.Flag.SEEN)));
        assertTrue(printed().stream().anyMatch(name -> name.matches("[A-Z0-9]{6}_color_bob@localhost_body\\.txt")), printed().toString());
        // This document's pass code is four digits, unlike the six characters of the default
        // mailbox.
        assertTrue(printed().stream().anyMatch(name -> name.matches("[0-9]{4}_bw_alice@localhost_notes\\.txt")), printed().toString());

        await(() -> answers("alice@localhost", "Library").size() == 1);
        String answer = answers("alice@localhost", "Library").get(0);
        assertEquals("<p>Hello from the library.</p><p>The library team</p>", answer);
        // delete-after-read is off, so both messages stay in the mailbox, marked as seen.
        assertEquals(2, inbox("library@localhost").size());
        assertTrue(answers("eve@localhost", "Stranger").isEmpty());
    }

    @Test
    void deletedMailboxIsNoLongerWatched() throws Exception {
        mailUser("gone@localhost");
        admin.post("/in/email-configuration", mailboxForm("gone@localhost"));
        // Sleeps so that the delete below does not race the first pass.
        Thread.sleep(2_000); // the first pass, which the save starts, is over
        admin.delete("gone@localhost", "");
        send("gone@localhost", "alice@localhost", "Gone", "Not watched", null);
        // Waits long enough for a further pass, had the mailbox still been watched.
        Thread.sleep(12_000);
        assertTrue(printed().isEmpty(), printed().toString());
        // The message is still unread, so no pass reached it after the delete.
        assertFalse(inbox("gone@localhost").get(0).isSet(Flags.Flag.SEEN));
    }
}
