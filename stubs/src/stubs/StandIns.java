/*
 * Starts every stand-in of a run in one process: GreenMail (IMAP 3143, IMAPS 993, SMTP 587, with
 * the users of stubs/mail-users.properties), the print cloud stand-in (port 7790) and the sign-in
 * stand-in (HTTPS 443). TLS is served with stubs/target/standins.p12, which make-keystore.sh makes.
 * Usage: StandIns [STUBS_FOLDER] (default: stubs).
 */
package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class StandIns {
    public static final int PRINT_CLOUD_PORT = 7790;
    public static final int IMAP_PORT = 3143;
    public static final int SMTP_PORT = 587;

    public final GreenMail greenMail;
    public final PrintCloudStub printCloud;
    public final SignInStub signIn;

    private StandIns(GreenMail greenMail, PrintCloudStub printCloud, SignInStub signIn) {
        this.greenMail = greenMail;
        this.printCloud = printCloud;
        this.signIn = signIn;
    }

    public static StandIns start(Path stubsFolder, Path jobsFolder) throws Exception {
        Path keyStore = stubsFolder.resolve("target/standins.p12");
        System.setProperty("greenmail.tls.keystore.file", keyStore.toString());
        System.setProperty("greenmail.tls.keystore.password", "changeit");
        System.setProperty("greenmail.tls.key.password", "changeit");

        GreenMail greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(IMAP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) });
        greenMail.start();
        Properties users = new Properties();
        try (Reader reader = Files.newBufferedReader(stubsFolder.resolve("mail-users.properties"))) {
            users.load(reader);
        }
        for (String email : users.stringPropertyNames()) {
            greenMail.setUser(email, email, users.getProperty(email));
        }
        System.out.println("GreenMail: IMAP " + IMAP_PORT + ", IMAPS 993, SMTP " + SMTP_PORT + ", users " + users.stringPropertyNames());

        PrintCloudStub printCloud = new PrintCloudStub(stubsFolder.resolve("print-cloud.json"), jobsFolder);
        printCloud.start(PRINT_CLOUD_PORT);

        SignInStub signIn = new SignInStub((email, accessToken) -> greenMail.setUser(email, email, accessToken));
        signIn.start(443, keyStore, "changeit");
        return new StandIns(greenMail, printCloud, signIn);
    }

    public void stop() {
        signIn.stop();
        printCloud.stop();
        greenMail.stop();
    }

    public static void main(String[] args) throws Exception {
        Path stubsFolder = Path.of(args.length > 0 ? args[0] : "stubs");
        start(stubsFolder, stubsFolder.resolve("target/print-jobs"));
    }
}
