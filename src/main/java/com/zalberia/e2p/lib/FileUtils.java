/*
 * Stores and loads the application's two configuration files, both kept in the parent folder of
 * the location the running code was loaded from. server.cfg holds plain key=value lines. email.cfg
 * is encrypted and holds one line per mailbox of ';'-separated key=value pairs. Readers parse text
 * into ServerConfig or EmailConfig objects and writers render those objects back with the same
 * keys, so a key added to a writer must also be added to its parser. Reading and writing email.cfg
 * both pass through a short-lived plaintext email_decrypted.cfg beside it, and the email methods
 * are synchronized on the class, so calls among them run one at a time.
 */
package com.zalberia.e2p.lib;

import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.model.EmailConfig;
import com.zalberia.e2p.model.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class FileUtils {

    /**
     * Used only by createEmailConfigFile, which logs its failures at debug level.
     */
    private static final Logger LOG = Logger.getLogger(FileUtils.class.getName());

    /**
     * Returns the folder holding the code location. A jar at /opt/app/lib/app.jar gives
     * /opt/app/lib, and a classes folder /opt/app/classes/ gives /opt/app.
     */
    public static String getConfigFilesPath() {
        File file = FileUtils.getHomeDirectory();

        return file.getParent();
    }

    public static File getHomeDirectory() {
       try {
            // toURI().getPath() decodes percent escapes such as %20, so a folder name containing
            // spaces yields a usable file path.
            return new File(EmailToPrintMain.class.getProtectionDomain()
                                    .getCodeSource().getLocation().toURI().getPath());
        }

        catch (URISyntaxException ex) {
            // Only a malformed location URI reaches this fallback: the application.home property,
            // else the working directory.
            // Fall back to the system property
            String homeDir = System.getProperty("application.home");
            if (homeDir == null) {
                homeDir = ".";
            }

            // Made absolute so that getConfigFilesPath's getParent has a parent to return; on the
            // bare relative "." it would return null.
            return new File(homeDir).getAbsoluteFile();
        }
    }

    /**
     * Returns the uploadedFiles folder under the config folder, creating any missing parents. If
     * the folder is absent and cannot be made, it returns "" instead of throwing.
     */
    private static String getUploadDirectory() {
        String dir =  FileUtils.getConfigFilesPath() + File.separator + "uploadedFiles";
        File folder = new File(dir);
        
        if (folder.exists())
           return dir;
        else if(folder.mkdirs())
            return dir;
        else
            return "";
    }
    
    //<editor-fold defaultstate="collapsed" desc="server.cfg">     
    public static ServerConfig getServerConfig() {
        // Returned unchanged, with no field set, when the folder check fails or when server.cfg
        // did not exist yet and the template was just written.
        ServerConfig serverConfig = new ServerConfig();
        //Obtain the parent path of the application
        String filesPath = FileUtils.getConfigFilesPath();

        // Neither reading nor creating server.cfg happens unless this check succeeds.
        if(Utils.createFolder(filesPath)) {
            // Check if the files exists
            String filePath = filesPath + File.separator + "server.cfg";

            //Check if the Config file Exists
            if(Utils.fileExists(filePath)) {
                //Read the file
                String config = Utils.readFileAsString(filePath);

                //Parse the config
                serverConfig = processServerConfigParams(config);
                // Set only after a successful read; the file carries no upload directory key, so
                // processServerConfigParams never sets this field.
                serverConfig.setServerDirectory(FileUtils.getUploadDirectory());
            }
            else {
                //Create it with empty values
                List<String> lines = Arrays.asList( "goprint.server.url=",
                                                    "goprint.server.port=",
                                                    "goprint.server.https=",
                                                    "application.http.port=",
                                                    "application.https.port=",
                                                    "application.hostname=",
                                                    "application.certificate.path=",
                                                    "application.certificate.password=",
                                                    "oauth.microsoft.client.id=",
                                                    "oauth.microsoft.client.secret=",
                                                    "oauth.google.client.id=",
                                                    "oauth.google.client.secret=");
                
                // On the first run this writes a template of empty keys and does not parse it. The
                // next call reads it back as empty strings, with https false because
                // Boolean.valueOf("") is false.
                Path path = Paths.get(filePath);
                try {
                    Files.write(path, lines, Charset.forName("UTF-8"));
                } catch (IOException e) {
                    // A failed write is only printed; the caller still receives the blank config
                    // and sees no error.
                    e.printStackTrace();
                }
            }
        }
        
        return serverConfig;
    }
    
    /**
     * Parses one key=value per line, splitting on the first '=' only, so
     * "application.hostname=a=b" sets the host name to "a=b". Unknown keys are ignored, and for a
     * repeated key the last line wins.
     */
    private static ServerConfig processServerConfigParams(String params) {
        ServerConfig serverConfig = new ServerConfig();

        // Accepts both CRLF and LF line ends; split drops trailing empty strings, so a final
        // newline adds no extra line.
        String[] paramsArray = params.split("\r?\n");
                
        for (String par : paramsArray) {
            String[] paramValue = par.split("=", 2);
            String key = paramValue[0];

            // Keys are compared exactly, so a line written with spaces around '=' matches no key.
            // A key with no '=' gives a one-element array and the field is set to "".
            if(key.equals("goprint.server.url"))
                serverConfig.setGoPrintUrl((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("goprint.server.port"))
                serverConfig.setGoPrintPort((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("goprint.server.https"))
                serverConfig.setGoPrintIsHttps((paramValue.length==2) ? Boolean.valueOf(paramValue[1]) : false);
            else if(key.equals("application.http.port"))
                serverConfig.setApplicationHttpPort((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("application.https.port"))
                serverConfig.setApplicationHttpsPort((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("application.hostname"))
                serverConfig.setApplicationHostName((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("application.certificate.path"))
                serverConfig.setCertificatePath((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("application.certificate.password"))
                serverConfig.setCertificatePassword((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("oauth.microsoft.client.id"))
                serverConfig.setMicrosoftClientId((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("oauth.microsoft.client.secret"))
                serverConfig.setMicrosoftClientSecret((paramValue.length==2) ? paramValue[1] : "");
            else if(key.equals("oauth.google.client.id")) {
                serverConfig.setGoogleClientId((paramValue.length==2) ? paramValue[1] : "");
            }
            else if(key.equals("oauth.google.client.secret")) {
                serverConfig.setGoogleClientSecret((paramValue.length==2) ? paramValue[1] : "");
            }
        }

        return serverConfig;
    }
    
    /**
     * Returns 1 once the new file is written, and -1 if the old file cannot be deleted, its folder
     * cannot be made or the write fails.
     */
    public static int updateServerConfig(ServerConfig serverConfig) {
        String serverConfigPath = FileUtils.getConfigFilesPath() + File.separator + "server.cfg";

        // Check if the server config file exists
        File serverConfigFile = new File(serverConfigPath);
        // Deleting first means that if createServerConfigFile then fails, no server.cfg remains,
        // and the next getServerConfig writes the empty template again.
        if(serverConfigFile.exists()) {
            //Delete it
            if(serverConfigFile.delete()) {
                //Once deleted, process the input configuration and create a new file
                if(!createServerConfigFile(serverConfig)) return -1;
            }
            else {
                //Return error
                return -1;
            }
        }
        else {
            //Make the parent dir
            File parentFolder = serverConfigFile.getParentFile();
            // mkdirs returns false for a folder that already exists, so existence is tested first.
            if(parentFolder.exists() || parentFolder.mkdirs()) {
                //Once folder has been created, create the file and add the params
                if(!createServerConfigFile(serverConfig)) return -1;
            }
            else {
                //Return error
                return -1;
            }
        }

        return 1;

    }

    /**
     * Renders each field as key=value, with the same keys and order as the template in
     * getServerConfig, replacing nulls with defaults. The upload directory is not written.
     */
    private static boolean createServerConfigFile(ServerConfig serverConfig) {
        // A null port is written as 443 and a null URL as a fixed default host. The https line
        // tests the URL, not the flag: with a null URL it is written true whatever
        // isGoPrintIsHttps returns.
        List<String> lines = Arrays.asList("goprint.server.url="+((serverConfig.getGoPrintUrl()==null) ? "portal.goprint.cloud" : serverConfig.getGoPrintUrl()),
                                            	   "goprint.server.port="+((serverConfig.getGoPrintPort()==null) ? "443" : serverConfig.getGoPrintPort()),
                                            	   "goprint.server.https="+((serverConfig.getGoPrintUrl()==null) ? "true" : (serverConfig.isGoPrintIsHttps()) ? "true" : "false"),
                                                   "application.http.port="+((serverConfig.getApplicationHttpPort()==null) ? "" : serverConfig.getApplicationHttpPort()),
                                                   "application.https.port="+((serverConfig.getApplicationHttpsPort()==null) ? "" : serverConfig.getApplicationHttpsPort()),
                                                   "application.hostname="+((serverConfig.getApplicationHostName()==null) ? "" : serverConfig.getApplicationHostName()),
                                                   "application.certificate.path="+((serverConfig.getCertificatePath()==null) ? "" : serverConfig.getCertificatePath()),
                                                   "application.certificate.password="+((serverConfig.getCertificatePassword()==null) ? "" : serverConfig.getCertificatePassword()),
                                                   "oauth.microsoft.client.id="+((serverConfig.getMicrosoftClientId()==null) ? "" : serverConfig.getMicrosoftClientId()),
                                                   "oauth.microsoft.client.secret="+((serverConfig.getMicrosoftClientSecret()==null) ? "" : serverConfig.getMicrosoftClientSecret()),
                                                   "oauth.google.client.id="+((serverConfig.getGoogleClientId()==null) ? "" : serverConfig.getGoogleClientId()),
                                                   "oauth.google.client.secret="+((serverConfig.getGoogleClientSecret()==null) ? "" : serverConfig.getGoogleClientSecret()));
        // Files.write with no open options creates the file, or truncates an existing one, before
        // writing.
        Path path = Paths.get(FileUtils.getConfigFilesPath() + File.separator + "server.cfg");
        try {
            Files.write(path, lines, Charset.forName("UTF-8"));
            return true;
        } catch (IOException e) {
            // updateServerConfig turns this false into -1.
            e.printStackTrace();
            return false;
        }
    }
    //</editor-fold>    
    
    //<editor-fold defaultstate="collapsed" desc="email.cfg">
    public static synchronized List<EmailConfig> getEmailsConfig() {
        List<EmailConfig> emails = new ArrayList<>();
        //Obtain the parent path of the application
        String filesPath = FileUtils.getConfigFilesPath();

        if(Utils.fileExists(filesPath)) {
            // Check if the file exists
            String filePath = filesPath + File.separator + "email.cfg";

            //Check if the encrypted file exists
            if(Utils.fileExists(filePath)) {
                // The decrypted copy sits next to email.cfg only between decrypt and parse, and is
                // deleted after parsing, whether or not it succeeds.
                String fileDecryptedPath = FileUtils.getConfigFilesPath() + File.separator + "email_decrypted.cfg";

                try {
                    // decrypt receives the encrypted file as input and this path as output; the
                    // plaintext is then read back from that path.
                    File fileDecrypted = new File(fileDecryptedPath);
                    File fileEncrypted = new File(filePath);

                    //Decrypt the file
                    CryptoUtils.decrypt("EMAIL_CONFIG_KEY_PLACEHOLDER", fileEncrypted, fileDecrypted);

                    //Read the decrypted file
                    String config = Utils.readFileAsString(fileDecryptedPath);

                    //Parse the config
                    emails = processEmailConfigParams(config);
                }
                catch (Exception e) {
                    // An unreadable file is not an empty one: callers that rewrite email.cfg must
                    // not overwrite its accounts.
                    throw new IllegalStateException("Unable to read " + filePath, e);
                }
                finally {
                    //Delete the decoded
                    new File(fileDecryptedPath).delete();
                }
            }
            else {
                //Create empty file
                createEmailConfigFile(emails);
            }
        }

        // Read failures never reach this line, because the catch rethrows; an empty list therefore
        // means a missing or empty file.
        return emails;
    }
    
    /**
     * Matches on exact, case-sensitive email and shared mailbox. If several entries match, the
     * last one in the file wins, and null means none matched. Each call decrypts and parses the
     * whole file again.
     */
    public static EmailConfig getEmailConfig(String email, String sharedMailbox) {

        EmailConfig emailConfig = null;

        List<EmailConfig> emails = FileUtils.getEmailsConfig();

        for(EmailConfig config: emails) {
            if(email.equals(config.getEmail())) {
                if(config.getSharedMailbox().equals(sharedMailbox))
                    emailConfig = config;
            }
        }

        return emailConfig;
    }

    private static List<EmailConfig> processEmailConfigParams(String params) {
        List<EmailConfig> emails = new ArrayList<>();

        // "".split returns one empty string, which would otherwise produce a single blank
        // EmailConfig from an empty file.
        String[] emailsArray = (params.isEmpty()) ? new String[0] : params.split("\r?\n");

        for (String par : emailsArray) {
            // A ';' ends a value only where a known key or the line's end follows, so values
            // such as passwords may hold ';'.
            String[] paramsValues = par.split(";(?=(description|imap\\.\\w+|smtp\\.\\w+|monitoring\\.[\\w.]+|email\\.deleteAfterRead|oauth2?\\.\\w+)=|$)");

            // Example: "monitoring.password=a;b;monitoring.sharedMailbox=x;" splits into
            // "monitoring.password=a;b" and "monitoring.sharedMailbox=x". The ';' after a is kept
            // because "b;" does not start a known key.
            EmailConfig emailConfig = new EmailConfig();
            for (String param : paramsValues) {
                // Splits on the first '=' only, so "oauth.token=abc==" keeps "abc==" as the value.
                String[] paramSplit = param.split( "=", 2);
                String key = paramSplit[0];

                //Set the correspondant param into its field
                switch (key) {
                    // Unknown keys match no case and are skipped. A key missing from the line
                    // leaves that field at EmailConfig's own default.
                    case "description":
                        emailConfig.setDescription((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "imap.host":
                        emailConfig.setImapHost((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "imap.port":
                        emailConfig.setImapPort((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "imap.protocol":
                        emailConfig.setImapProtocol((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "smtp.host":
                        emailConfig.setSmtpHost((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "smtp.port":
                        emailConfig.setSmtpPort((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "smtp.protocol":
                        emailConfig.setSmtpProtocol((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "monitoring.email":
                        emailConfig.setEmail((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "monitoring.password":
                        emailConfig.setPassword((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "monitoring.sharedMailbox":
                        emailConfig.setSharedMailbox((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "monitoring.print.option":
                        // A missing value defaults to 1, but a non-numeric one throws
                        // NumberFormatException, which getEmailsConfig reports as unreadable.
                        emailConfig.setPrintOption(Integer.parseInt((paramSplit.length==2) ? paramSplit[1] : "1"));
                        break;
                    case "monitoring.active":
                        // Only a case-insensitive "true" enables it; any other value, or a missing
                        // one, gives false.
                        emailConfig.setActive((paramSplit.length==2) && paramSplit[1].equalsIgnoreCase("true"));
                        break;
                    case "monitoring.frequency":
                        // A missing frequency defaults to 1. A non-numeric one throws
                        // NumberFormatException, which getEmailsConfig reports as an unreadable
                        // file.
                        emailConfig.setFrequency((paramSplit.length==2) ? Long.valueOf(paramSplit[1]) : 1);
                        break;
                    case "monitoring.sitecode":
                        emailConfig.setDeviceID((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "monitoring.print.color":
                        // Any integer is accepted here, but createEmailConfigFile writes back 1
                        // only for 1 and 0 for anything else, so a stored 2 becomes 0 on the next
                        // save.
                        emailConfig.setPrintColor(Integer.parseInt((paramSplit.length==2) ? paramSplit[1] : "1"));
                        break;
                    case "monitoring.showPassCode":
                        emailConfig.setShowPassCode((paramSplit.length==2) && paramSplit[1].equalsIgnoreCase("true"));
                        break;
                    case "email.deleteAfterRead":
                        emailConfig.setDeleteAfterRead((paramSplit.length==2) && paramSplit[1].equalsIgnoreCase("true"));
                        break;
                    case "oauth2.isOAuth2":
                        emailConfig.setoAuth2((paramSplit.length==2) && paramSplit[1].equalsIgnoreCase("true"));
                        break;
                    case "oauth.token":
                        emailConfig.setoAuthToken((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "oauth.expiringDate":
                        // A missing expiry defaults to 0; a non-numeric one throws, as with
                        // print.option.
                        emailConfig.setoAuthExpiringDate(Long.parseLong((paramSplit.length==2) ? paramSplit[1] : "0"));
                        break;
                    case "oauth.accessTokenExpiringDate":
                        emailConfig.setoAuthAccessTokenExpiringDate(Long.parseLong((paramSplit.length==2) ? paramSplit[1] : "0"));
                        break;
                    case "oauth.server":
                        emailConfig.setoAuthServer((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                    case "oauth.redirectURL":
                        emailConfig.setoAuthRedirectURL((paramSplit.length==2) ? paramSplit[1] : "");
                        break;
                }
            }

            // Every line becomes an entry, including a blank line between two others and a line
            // with no recognized keys.
            emails.add(emailConfig);
        }
        
        return emails;
    }

    /**
     * Replaces email.cfg with the given list and returns 1 on success, -1 otherwise. The current
     * file is first renamed to email_old.cfg and is deleted only after the new file is written.
     */
    public static synchronized int updateEmailConfigs(List<EmailConfig> emailConfigs) {

        // Check if  file exists
        File emailConfigFile = new File(FileUtils.getConfigFilesPath() + File.separator + "email.cfg");

        //If it exists, save a copy and then delete the original
        if(emailConfigFile.exists()) {
            File emailConfigFileOld = new File(FileUtils.getConfigFilesPath() + File.separator + "email_old.cfg");

            //rename the current
            if(emailConfigFile.renameTo(emailConfigFileOld)) {
                //Create new email for config
                if(createEmailConfigFile(emailConfigs)) {
                    //Delete the old
                    emailConfigFileOld.delete();
                    return 1;
                }
                else {
                    // email_old.cfg is left in place, still holding the previous accounts.
                    return -1;
                }

            }
            else {
                //Return error
                return -1;
            }

        }

        //If the file does not exists, create it (including its parent folder)
        else {
            File parentFolder = emailConfigFile.getParentFile();
            // As in updateServerConfig, existence is tested first because mkdirs returns false for
            // an existing folder.
            if(parentFolder.exists() || parentFolder.mkdirs()) {
                if(createEmailConfigFile(emailConfigs)) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
            else {
                //Return error
                return -1;
            }
        }
    }

    /**
     * Removes every entry whose email and shared mailbox both match, then rewrites the file from
     * the rest. It returns 1 even when nothing matched, since the file is rewritten anyway.
     */
    public static synchronized int deleteEmailConfig(String email, String sharedMailbox) {
        // If reading fails, getEmailsConfig throws IllegalStateException before anything is
        // deleted, so the stored accounts remain.
        List<EmailConfig> emailConfigs = getEmailsConfig();
        List<EmailConfig> emailConfigsRemained = new ArrayList<>();

        for(EmailConfig config: emailConfigs) {
            if(!(config.getEmail().equals(email) && config.getSharedMailbox().equals(sharedMailbox)))
                emailConfigsRemained.add(config);
        }

        String emailConfigPath = FileUtils.getConfigFilesPath() + File.separator + "email.cfg";

        //Delete the original file
        File emailConfigFile = new File(emailConfigPath);
        // delete returns false when email.cfg is missing, so -1 is returned without writing. After
        // a successful delete, a failed write returns -1 with no email.cfg left.
        if(emailConfigFile.delete()) {
            //Once deleted, process the input configuration and create a new file
            if(createEmailConfigFile(emailConfigsRemained)) {
                return 1;
            }
            else {
                return -1;
            }
        }
        else {
            //Return error
            return -1;
        }
    }

    /**
     * Serializes each EmailConfig to one line of key=value pairs, each ending in ';'. The lines go
     * to email_decrypted.cfg, which is encrypted into email.cfg and then removed. Any exception is
     * logged at debug level and gives false.
     */
    private static boolean createEmailConfigFile(List<EmailConfig> emailConfigs) {
        try {
            List<String> lines = new ArrayList<>();

            // Keys must match the cases in processEmailConfigParams. Null strings are written as
            // empty values, and no value may contain a line break, because reading splits entries
            // on line ends.
            for(EmailConfig config: emailConfigs) {
                //Create and add the line
                String line = "description=" + Objects.toString(config.getDescription(), "") + ";" +
                        "imap.host=" + Objects.toString(config.getImapHost(), "") + ";" +
                        "imap.port=" + Objects.toString(config.getImapPort(), "") + ";" +
                        "imap.protocol=" + Objects.toString(config.getImapProtocol(), "") + ";" +
                        "smtp.host=" + Objects.toString(config.getSmtpHost(), "") + ";" +
                        "smtp.port=" + Objects.toString(config.getSmtpPort(), "") + ";" +
                        "smtp.protocol=" + Objects.toString(config.getSmtpProtocol(), "") + ";" +
                        "monitoring.email=" + Objects.toString(config.getEmail(), "") + ";" +
                        "monitoring.password=" + Objects.toString(config.getPassword(), "") + ";" +
                        "monitoring.sharedMailbox=" + Objects.toString(config.getSharedMailbox(), "") + ";" +
                        "monitoring.print.option=" + config.getPrintOption() + ";" +
                        "monitoring.active=" + ((config.isActive()) ? "true" : "false") + ";" +
                        "monitoring.frequency=" + config.getFrequency() + ";" +
                        "monitoring.sitecode=" + Objects.toString(config.getDeviceID(), "") + ";" +
                        "monitoring.print.color=" + ((config.getPrintColor() == 1) ? "1" : "0") + ";" +
                        "monitoring.showPassCode=" + ((config.isShowPassCode()) ? "true" : "false") + ";" +
                        "email.deleteAfterRead=" + ((config.isDeleteAfterRead()) ? "true" : "false") + ";" +
                        "oauth2.isOAuth2=" + ((config.isoAuth2()) ? "true" : "false") + ";" +
                        "oauth.token=" + Objects.toString(config.getoAuthToken(), "") + ";" +
                        "oauth.expiringDate=" + config.getoAuthExpiringDate() + ";" +
                        "oauth.accessTokenExpiringDate=" + config.getoAuthAccessTokenExpiringDate() + ";" +
                        "oauth.server=" + Objects.toString(config.getoAuthServer(), "") + ";" +
                        "oauth.redirectURL=" + Objects.toString(config.getoAuthRedirectURL(), "") + ";";
                lines.add(line);
            }

            // This is the same temporary path getEmailsConfig uses. Every caller of this method is
            // synchronized on the class, so the two never use it at the same time.
            String fileDecryptedPath = FileUtils.getConfigFilesPath() + File.separator + "email_decrypted.cfg";
            String fileEncryptedPath = FileUtils.getConfigFilesPath() + File.separator + "email.cfg";

            //Create the file decoded
            Path path = Paths.get(fileDecryptedPath);
            try {
                // An empty list writes an empty file, which is still encrypted, so email.cfg
                // exists afterwards.
                Files.write(path, lines, Charset.forName("UTF-8"));

                File fileDecrypted = new File(fileDecryptedPath);
                File fileEncrypted = new File(fileEncryptedPath);

                //Encrypt the file
                CryptoUtils.encrypt("EMAIL_CONFIG_KEY_PLACEHOLDER", fileDecrypted, fileEncrypted);

                //Delete the decoded
                fileDecrypted.delete();

                return true;
            } catch (Exception e) {
                FileUtils.LOG.debug("createEmailConfigFile: Exception while handling file decypting " + e.toString());
                return false;
            }

        }
        catch (Exception ex) {
            FileUtils.LOG.debug("createEmailConfigFile: Exception " + ex.toString());
            return false;
        }
    }
    //</editor-fold>      

    public static boolean isEmpty(String str) {
        // True only for null or zero length; a string of spaces is not empty.
        return str == null || str.length() == 0;
    }
}
