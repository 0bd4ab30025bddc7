/*
 * Starts the application. It reads server.cfg and builds a Jetty server with an HTTP connector,
 * plus an HTTPS one when a certificate path is set. It serves the JSP pages and the login, home
 * and configuration servlets, and only after the server has started does it build the mailbox
 * cache and start mail monitoring. Ports and certificate are read once here, so changes to them
 * take effect on the next start.
 */
package com.zalberia.e2p.init;

import com.zalberia.e2p.email.EmailToPrintManager;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.CacheConfig;
import com.zalberia.e2p.model.ServerConfig;
import com.zalberia.e2p.servlet.EmailConfiguration;
import com.zalberia.e2p.servlet.Home;
import com.zalberia.e2p.servlet.Login;
import com.zalberia.e2p.servlet.ServerConfiguration;

import java.io.File;
import java.net.URLClassLoader;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * The start: serves the servlets and pages on embedded Jetty, builds the mailbox cache and starts
 * monitoring the mailboxes.
 */
public class EmailToPrintMain {

    private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());

    public static void main(String[] args) throws Exception {
        // start returns once the server runs, and join keeps main waiting until the server stops.
        start().join();
    }

    public static Server start() throws Exception {
        // Writes the empty server.cfg on the first start
        ServerConfig serverConfig = FileUtils.getServerConfig();

        Server server = new Server();
        ServerConnector http = new ServerConnector(server);
        // An empty port setting means 7780. A non-numeric one throws, and the server does not
        // start.
        http.setPort(port(serverConfig.getApplicationHttpPort(), 7780));
        server.addConnector(http);

        // The keystore at the certificate path, opened with its password, serves HTTPS on the
        // configured port or on 7781.
        if (!serverConfig.getCertificatePath().isEmpty()) {
            SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
            sslContextFactory.setKeyStorePath(serverConfig.getCertificatePath());
            sslContextFactory.setKeyStorePassword(serverConfig.getCertificatePassword());
            ServerConnector https = new ServerConnector(server, sslContextFactory);
            https.setPort(port(serverConfig.getApplicationHttpsPort(), 7781));
            server.addConnector(https);
        }

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        // Pages and static files come from the webapp folder on the classpath.
        context.setResourceBase(EmailToPrintMain.class.getResource("/webapp").toExternalForm());

        // JSP support: Jasper compiles the pages into the scratch folder with this class loader
        File scratchDir = new File(System.getProperty("java.io.tmpdir"), "email-to-print-jsp");
        scratchDir.mkdirs();
        context.setAttribute("javax.servlet.context.tempdir", scratchDir);
        // The context gets its own class loader, which delegates every lookup to the application's
        // loader, for the JSP compiler to load classes through.
        context.setClassLoader(new URLClassLoader(new URL[0], EmailToPrintMain.class.getClassLoader()));
        // Runs the Jasper initializer when the context starts, which sets up JSP support before
        // the jsp servlet loads.
        context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));
        ServletHolder jsp = new ServletHolder("jsp", JettyJspServlet.class);
        jsp.setInitOrder(0);
        // Pages compile inside this process, at the Java 8 language level.
        jsp.setInitParameter("fork", "false");
        jsp.setInitParameter("compilerSourceVM", "1.8");
        jsp.setInitParameter("compilerTargetVM", "1.8");
        context.addServlet(jsp, "*.jsp");

        // Mapped to /, Login also answers every path that no other servlet matches.
        context.addServlet(Login.class, "/");
        context.addServlet(Home.class, "/in/home");
        context.addServlet(EmailConfiguration.class, "/in/email-configuration");
        context.addServlet(ServerConfiguration.class, "/in/server-configuration");
        server.setHandler(context);
        server.start();

        // The CacheConfig must exist before the manager runs, because run reads the mailboxes from
        // CacheConfig.getInstance of the same context.
        new CacheConfig(context.getServletContext());
        EmailToPrintManager.getInstance(context.getServletContext()).run();
        LOG.info("Email-to-PRINT started, config files in " + FileUtils.getConfigFilesPath());
        return server;
    }

    private static int port(String value, int defaultPort) {
        return value.isEmpty() ? defaultPort : Integer.parseInt(value);
    }
}
