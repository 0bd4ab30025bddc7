/*
 * Shows and saves the server settings for a signed-in user. doGet puts the current ServerConfig on
 * the request for the JSP page. doPost builds a new ServerConfig from the form, writes it through
 * FileUtils and redirects home with the result. Both first call isLogged, which redirects to the
 * login page when the session holds no currentUser.
 */
package com.zalberia.e2p.servlet;

import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.ServerConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;

public class ServerConfiguration extends HttpServlet {

	private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// When false, isLogged has already sent the redirect, so nothing more is written.
		if (isLogged(request, response)) {
			request.setAttribute("serverConfig", FileUtils.getServerConfig());
			request.getRequestDispatcher("/pages/server-configuration.jsp").forward(request, response);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (isLogged(request, response)) {
			// Every setting is taken from the form, so one missing from it is saved as empty or
			// false.
			ServerConfig serverConfig = new ServerConfig();
			serverConfig.setGoPrintUrl(parameter(request, "goprint.server.url"));
			serverConfig.setGoPrintPort(parameter(request, "goprint.server.port"));
			// A checkbox: only the value true turns https on, and an unchecked box sends nothing,
			// which gives false.
			serverConfig.setGoPrintIsHttps("true".equals(request.getParameter("goprint.server.https")));
			serverConfig.setApplicationHttpPort(parameter(request, "application.http.port"));
			serverConfig.setApplicationHttpsPort(parameter(request, "application.https.port"));
			serverConfig.setApplicationHostName(parameter(request, "application.hostname"));
			serverConfig.setCertificatePath(parameter(request, "application.certificate.path"));
			serverConfig.setCertificatePassword(parameter(request, "application.certificate.password"));
			serverConfig.setMicrosoftClientId(parameter(request, "oauth.microsoft.client.id"));
			serverConfig.setMicrosoftClientSecret(parameter(request, "oauth.microsoft.client.secret"));
			serverConfig.setGoogleClientId(parameter(request, "oauth.google.client.id"));
			serverConfig.setGoogleClientSecret(parameter(request, "oauth.google.client.secret"));

			// A result above 0 counts as saved.
			int responseUpdate = FileUtils.updateServerConfig(serverConfig);
			LOG.info("Server configuration saved: " + (responseUpdate > 0));
			// getRootURL comes from Jetty's Request, so this cast relies on running under Jetty.
			// updateSuccess tells the home page the outcome.
			response.sendRedirect(((Request) request).getRootURL() + "/in/home?updateSuccess=" + (responseUpdate > 0));
		}
	}

	private static String parameter(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		// Absent parameters become empty strings and values are trimmed, so " 8080 " is saved as
		// 8080 and later parses as a port.
		return value == null ? "" : value.trim();
	}

	private static boolean isLogged(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// false keeps a visitor without a session from getting a new one just by calling this.
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("currentUser") != null) {
			return true;
		}
		response.sendRedirect(((Request) request).getRootURL().toString() + "/?error=Your session has expired. Please login.");
		return false;
	}
}
