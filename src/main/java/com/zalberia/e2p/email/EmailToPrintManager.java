/*
 * Keeps one scheduler for each servlet context. On each run call it replaces the schedule with one
 * repeating EmailMonitor pass for every active EmailConfig in CacheConfig. run returns after
 * scheduling, and the passes run on the pool's threads.
 */
package com.zalberia.e2p.email;

import com.zalberia.e2p.model.CacheConfig;
import com.zalberia.e2p.model.EmailConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Schedules one monitoring pass for each active mailbox of CacheConfig, every frequency seconds.
 * One manager a servlet context, kept in the context as CacheConfig keeps itself.
 */
public class EmailToPrintManager {
    private static final String ATTRIBUTE_NAME = "com.zalberia.e2p.email.EmailToPrintManager";
    private static final Logger LOG = Logger.getLogger(EmailToPrintManager.class.getName());

    private final ServletContext servletContext;
    /**
     * Four daemon threads, all named email-to-print, so up to four mailboxes are read at once and
     * the pool never keeps the JVM alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "email-to-print");
        thread.setDaemon(true);
        return thread;
    });
    private final List<ScheduledFuture<?>> passes = new ArrayList<>();

    private EmailToPrintManager(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public static synchronized EmailToPrintManager getInstance(ServletContext servletContext) {
        EmailToPrintManager manager = (EmailToPrintManager) servletContext.getAttribute(ATTRIBUTE_NAME);
        if (manager == null) {
            manager = new EmailToPrintManager(servletContext);
            servletContext.setAttribute(ATTRIBUTE_NAME, manager);
        }
        return manager;
    }

    /**
     * Drops the passes scheduled before and schedules the active mailboxes anew; returns at once.
     */
    public synchronized void run() {
        for (ScheduledFuture<?> pass : passes) {
            // cancel(false) lets a running pass finish, and EmailMonitor's per-mailbox lock keeps
            // it from overlapping the new schedule's first pass.
            pass.cancel(false);
        }
        passes.clear();

        for (EmailConfig emailConfig : CacheConfig.getInstance(servletContext).getEmailConfigs().values()) {
            if (emailConfig.isActive()) {
                // A frequency of 0 or less becomes 1 second. The first pass starts at once, and
                // each delay counts from the end of the previous pass.
                long frequency = Math.max(1, emailConfig.getFrequency());
                passes.add(scheduler.scheduleWithFixedDelay(new EmailMonitor(emailConfig), 0, frequency, TimeUnit.SECONDS));
            }
        }
        LOG.info("Monitoring " + passes.size() + " mailbox(es).");
    }
}
