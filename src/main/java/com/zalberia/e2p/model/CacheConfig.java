/*
 * Keeps the saved e-mail configurations in one map, keyed by account and shared mailbox, and
 * shares a single cache through the servlet context. getInstance builds it on the first call, and
 * the constructor registers itself as a context attribute before filling the map from
 * FileUtils.getEmailsConfig(). setEmailConfigs replaces the whole contents, and getEmailConfig
 * looks up one entry.
 */
package com.zalberia.e2p.model;

import com.zalberia.e2p.lib.FileUtils;

import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

public class CacheConfig {
    private static final String ATTRIBUTE_NAME = "com.zalberia.e2p.model.CacheConfig";
    private HashMap<String, EmailConfig> emailConfigs;
    private static CacheConfig instance;

    public CacheConfig(ServletContext servletContext){
        // Register this instance in the servlet context
        servletContext.setAttribute(ATTRIBUTE_NAME, this);

        List<EmailConfig> emailConfigList = FileUtils.getEmailsConfig();

        if(emailConfigs == null)
            emailConfigs = new HashMap<>();

        for(EmailConfig item : emailConfigList){
            // The key is the address, then "@", then the shared mailbox. Address "a@b" with
            // mailbox "box" gives "a@b@box", and an empty mailbox gives "a@b@". When two items
            // share a pair, only the later one stays in the map.
            String key = item.getEmail() + "@" + item.getSharedMailbox();
            emailConfigs.put(key, item);
        }
    }

    public static synchronized CacheConfig getInstance(ServletContext servletContext) {
        if (instance == null) {
            instance = new CacheConfig(servletContext);
        }
        return (CacheConfig) servletContext.getAttribute(ATTRIBUTE_NAME);
    }

    /**
     * Returns the live map, not a copy, and does not take the lock that the other methods use.
     */
    public HashMap<String, EmailConfig> getEmailConfigs(){
        return emailConfigs;
    }

    public synchronized void setEmailConfigs(HashMap<String, EmailConfig> emailConfig){
        this.emailConfigs.clear();
        this.emailConfigs.putAll(emailConfig);
    }

    public synchronized EmailConfig getEmailConfig(String email, String sharedBox){
        return this.emailConfigs.get(email + "@" + sharedBox);
    }
}
