/*
 * Serves the email-account settings page and saves its form. doGet has two paths. When a `code`
 * parameter arrives with a `state` ending in "@@" plus the session's csrfToken, it trades the code
 * for a Token, writes it into the stored configs for that address and saves the file. Otherwise it
 * loads one config for the edit or copy links. Both paths then forward to the JSP with token and
 * error attributes. doPost updates the config matching address and shared mailbox, or appends a
 * new one, mirrors it into the CacheConfig map under "email@sharedMailbox", saves the list,
 * redirects home and then calls run() on the EmailToPrintManager instance.
 */
package com.zalberia.e2p.servlet;

import com.google.gson.Gson;
import com.zalberia.e2p.email.EmailToPrintManager;
import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.lib.oAuth2.OAuthUtils;
import com.zalberia.e2p.lib.oAuth2.Token;
import com.zalberia.e2p.model.CacheConfig;
import com.zalberia.e2p.model.EmailConfig;
import com.zalberia.e2p.model.ServerConfig;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;

public class EmailConfiguration extends HttpServlet {

	private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		RequestDispatcher view = request.getRequestDispatcher("/pages/email-configuration.jsp");
		// getSession(false) never creates a session, so a visitor with no session, or one without
		// currentUser, falls through to the login redirect at the end.
		HttpSession session = request.getSession(false);

		if (session != null && session.getAttribute("currentUser") != null) {
			
			String email = "";
			String action = "";
			String accessCode = request.getParameter("code");

			boolean authError = false;
			String state = request.getParameter("state");
			// Defaults to "" so the equals checks and the "email@sharedMailbox" cache keys below
			// never see null.
			String sharedMailbox = request.getParameter("sharedMailbox") == null ? "" : request.getParameter("sharedMailbox");
			String tokenJson = "";
			Token authToken = null;
			Gson gson = new Gson();
			EmailConfig currentEmailConfig = null;

			ServerConfig serverConfig = FileUtils.getServerConfig();
			
			if (accessCode != null && !accessCode.isEmpty() && state != null && state.endsWith("@@" + session.getAttribute("csrfToken"))) {
				String[] stateSplit = state.split("@@");
				if (stateSplit.length > 1) {
					String[] emailSplit = stateSplit[1].split("/");
					email = emailSplit[0];
					if (emailSplit.length > 1) {
						sharedMailbox = emailSplit[1];
					}
				}
				// stateSplit[0] is the server name; it picks the client credentials, is passed to
				// the token request and is stored on the matching configs.
				request.setAttribute("authServer", stateSplit[0]);
				
				action = "edit";
				try {
					// Any server name other than the GOOGLE entry's name gets the Microsoft client
					// id and secret.
					String oauthClientId = stateSplit[0].equals(OAuthUtils.OAuthServer.GOOGLE.getName()) ? serverConfig.getGoogleClientId() : serverConfig.getMicrosoftClientId();
					String oauthClientSecret = stateSplit[0].equals(OAuthUtils.OAuthServer.GOOGLE.getName()) ? serverConfig.getGoogleClientSecret() : serverConfig.getMicrosoftClientSecret();
					// This request's URL, without its query string, is sent as the redirect URL,
					// so it has to equal the one used when authorization started.
					authToken = OAuthUtils.getAuthorizationToken(stateSplit[0],request.getRequestURL().toString(), accessCode,oauthClientId,oauthClientSecret);
					if (authToken != null && authToken.getAccessToken() != null) {
						tokenJson = gson.toJson(authToken);
					} else {
						LOG.error("Not able to request Access Token.");
						authError = true;
					}
				} catch (Exception e) {
					LOG.error("Not able to request Access Token: "+e.getMessage());
					authError = true;
				}

				// tokenJson is filled only when a token with an access token came back, so an
				// empty value marks every failed exchange, thrown or not.
				if (tokenJson.isEmpty()) {
					LOG.error("Not able to request Access Token. Token is empty");
					authError = true;
				}
				
				// Updating email config system with the new Access Token
				List<EmailConfig> emailConfigs = FileUtils.getEmailsConfig();

				// Every config with this address gets the token, whatever its shared mailbox; only
				// the one whose shared mailbox also matches is kept for the page. On authError
				// nothing is changed, yet the file is still rewritten.
				for (EmailConfig emailConfig : emailConfigs) {
					if (!authError && emailConfig.getEmail().equals(email)) {
						emailConfig.setoAuthToken(tokenJson);
						emailConfig.setoAuthServer(stateSplit[0]);

						// If the shared mailbox matches the authorization request save in the variable currentEmailConfig
						if (emailConfig.getSharedMailbox().equals(sharedMailbox)) {
							currentEmailConfig = emailConfig;
						}

						Calendar expiringDate = Calendar.getInstance();
						expiringDate.add(Calendar.DATE, 80); // Refresh token expiry assumed to be 80 days
						emailConfig.setoAuthExpiringDate(expiringDate.getTimeInMillis()); 
												
						Calendar accessTokenExpiringDate = Calendar.getInstance();
						// expiresIn is a count of seconds held as a string, e.g. "3600" gives now
						// plus one hour; a non-numeric value throws NumberFormatException, which
						// nothing here catches.
						accessTokenExpiringDate.add(Calendar.SECOND, Integer.parseInt(authToken.getExpiresIn()));
						emailConfig.setoAuthAccessTokenExpiringDate(accessTokenExpiringDate.getTimeInMillis());
						
						String key = emailConfig.getEmail() + "@" + emailConfig.getSharedMailbox();
						CacheConfig cacheConfig = CacheConfig.getInstance(getServletContext());
						cacheConfig.getEmailConfigs().put(key, emailConfig);
						
					}
				}
				
				// Save the configuration file with the new tokens
				int responseUpdate = FileUtils.updateEmailConfigs(emailConfigs);
				// A result below 1 is treated as a failed save; it is only logged and the page
				// still renders.
				if (responseUpdate < 1)
					LOG.error("Unable to save Email Configurations");
				
				
			} else {
				// Coming from the edit or copy link
				email = request.getParameter("id");
				// Edit and copy links pass id, sharedMailbox and action as query parameters.
				sharedMailbox = request.getParameter("sharedMailbox") == null ? "" : request.getParameter("sharedMailbox");
				action = request.getParameter("action");

			}
			request.setAttribute("serverConfig", serverConfig);
			// Without an edit or copy action and an address, no emailConfig attribute is set and
			// the page gets an empty form.
			if (action != null && (action.equals("edit") || action.equals("copy")) && email != null && !email.isEmpty()) {
				// Get Email Configuration Information of the current email address
				// If the email address is in currentEmailConfig we don't need to load it again 
				if (currentEmailConfig == null)	currentEmailConfig = FileUtils.getEmailConfig(email, sharedMailbox);

				if (currentEmailConfig != null) {

					// Copy changes only the object forwarded to the page; nothing in this method
					// saves it.
					if (action.equals("copy")) {
						LOG.info("Copying Email " + email);
						currentEmailConfig.setDescription(currentEmailConfig.getDescription() + " copy");
						currentEmailConfig.setSharedMailbox("");
					}

					if (currentEmailConfig.getoAuthRedirectURL().isEmpty()) {
						currentEmailConfig.setoAuthRedirectURL(request.getRequestURL().toString());
					}
					request.setAttribute("emailConfig", currentEmailConfig);
					// Takes the stored token JSON so that, when no exchange happened, the page
					// still gets a parsed token below.
					tokenJson = currentEmailConfig.getoAuthToken();
				}
				
				request.setAttribute("action", action);
				
			}

			request.setAttribute("authRedirectURL", request.getRequestURL().toString());

			// A token from this request's exchange is kept as is; otherwise the stored JSON is
			// parsed, and a parse failure sets authError.
			if (authToken == null) {
				try {
					authToken = gson.fromJson(tokenJson, Token.class);
				} catch (Exception e) {
					LOG.error("Not able to connect to email " + email);
					authError = true;
				}
			} 
			 
			request.setAttribute("authToken", authToken);
			request.setAttribute("authError", authError);

			view.forward(request, response);
		} else {
			// The cast to Jetty's Request is what supplies getRootURL, so this servlet must run
			// inside Jetty.
			response.sendRedirect(((Request) request).getRootURL().toString() + "/?error=Your session has expired. Please login.");
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String description = request.getParameter("description");
		String email = request.getParameter("email-address");
		String emailPassword = request.getParameter("email-password");
		String imapHost = request.getParameter("imap-host");
		String imapPort = request.getParameter("imap-port");
		String imapProtocol = request.getParameter("imap-protocol");
		String smtpHost = request.getParameter("smtp-host");
		String smtpPort = request.getParameter("smtp-port");
		String smtpProtocol = request.getParameter("smtp-protocol");
		String printOption = request.getParameter("print-option");
		String frequency = request.getParameter("monitoring-frequency");
		String deviceID = request.getParameter("device-id");
		String active = request.getParameter("active");
		String printColor = request.getParameter("print-color");
		String sharedMailbox = request.getParameter("shared-mailbox");
		String showPassCode = request.getParameter("showPassCode");
		String deleteAfterRead = request.getParameter("delete-after-read");
		String oauthToken = request.getParameter("auth-token");
		String oauthServer = request.getParameter("auth-server");
		
		ServerConfig serverConfig = FileUtils.getServerConfig();
		
		
		// A host name without a dot is replaced by "localhost", e.g. "printsrv" becomes
		// "localhost" while "mail.example.org" is kept.
		String serverName = serverConfig.getApplicationHostName().contains(".") ? serverConfig.getApplicationHostName() : "localhost";
		String port = "";
		
		if (request.getRequestURL().toString().substring(request.getScheme().length() + 3).contains(":")) {
			port = ":" + request.getServerPort();
		}
		
		String oauthRedirectURL = request.getScheme() + "://" + serverName  + port + "/in/email-configuration";
		
		List<EmailConfig> emailConfigs = FileUtils.getEmailsConfig();
		
		boolean update = false;
		boolean success = true;
		Token token = null;
		Gson gson = new Gson();
		
		// The posted token is parsed only to read expiresIn; the raw JSON string is what gets
		// stored.
		if (oauthToken != null) {
			token = gson.fromJson(oauthToken, Token.class);
		}
		
		for (EmailConfig emailConfig : emailConfigs) {
			if (emailConfig.getEmail().equals(email) && emailConfig.getSharedMailbox().equals(sharedMailbox)) {
				LOG.info("Updating Email " + email);
				emailConfig.setDescription(description);
				emailConfig.setEmail(email);
				emailConfig.setPassword(emailPassword);
				emailConfig.setImapHost(imapHost);
				emailConfig.setImapPort(imapPort);
				emailConfig.setImapProtocol(imapProtocol);
				emailConfig.setSmtpHost(smtpHost);
				emailConfig.setSmtpPort(smtpPort);
				emailConfig.setSmtpProtocol(smtpProtocol);
				// Integer.parseInt and Long.valueOf throw on a missing or non-numeric field, which
				// ends the request before anything is saved.
				emailConfig.setPrintOption(Integer.parseInt(printOption));
				emailConfig.setFrequency(Long.valueOf(frequency));
				emailConfig.setDeviceID(deviceID);
				emailConfig.setActive(active != null && active.equals("active"));
				emailConfig.setPrintColor(Integer.parseInt(printColor));
				emailConfig.setSharedMailbox(sharedMailbox);
				emailConfig.setShowPassCode(showPassCode != null && showPassCode.equalsIgnoreCase("true"));
				emailConfig.setDeleteAfterRead(deleteAfterRead != null && deleteAfterRead.equals("active"));
				emailConfig.setoAuthRedirectURL(oauthRedirectURL);
				// OAuth use is decided only by whether the auth-token field is non-empty, even
				// when the token itself is left unchanged below.
				emailConfig.setoAuth2(oauthToken != null && !oauthToken.isEmpty());
				
				
				// Only updates the token information if the token has changed.  
				// This information is provided in field auth-token (oauthToken)
				// otherwise leaves the previous information
				if (oauthToken != null && !oauthToken.isEmpty() && !oauthToken.equals(emailConfig.getoAuthToken()) ) {
					
					emailConfig.setoAuthServer(oauthServer);
					emailConfig.setoAuthToken(oauthToken);

					Calendar expiringDate = Calendar.getInstance();
					expiringDate.add(Calendar.DATE, 80); // Refresh token expiry assumed to be 80 days
					emailConfig.setoAuthExpiringDate(expiringDate.getTimeInMillis());
					
					if (token != null) {
						Calendar accessTokenExpiringDate = Calendar.getInstance();
						accessTokenExpiringDate.add(Calendar.SECOND, Integer.parseInt(token.getExpiresIn()));
						emailConfig.setoAuthAccessTokenExpiringDate(accessTokenExpiringDate.getTimeInMillis());
					}
				}
				
				CacheConfig cacheConfig = CacheConfig.getInstance(getServletContext());
				String key = emailConfig.getEmail() + "@" + emailConfig.getSharedMailbox();
				cacheConfig.getEmailConfigs().put(key, emailConfig);
				update = true;
				
			}
		}

		// No stored config matched address and shared mailbox, so a new one is appended. It gets
		// the 80-day date even without a token, and it gets an access-token date only when a token
		// was posted.
		if (!update) {
			LOG.info("Adding Email " + email);
			EmailConfig newEmailConfig = new EmailConfig();
			newEmailConfig.setDescription(description);
			newEmailConfig.setEmail(email);
			newEmailConfig.setPassword(emailPassword);
			newEmailConfig.setImapHost(imapHost);
			newEmailConfig.setImapPort(imapPort);
			newEmailConfig.setImapProtocol(imapProtocol);
			newEmailConfig.setSmtpHost(smtpHost);
			newEmailConfig.setSmtpPort(smtpPort);
			newEmailConfig.setSmtpProtocol(smtpProtocol);
			newEmailConfig.setPrintOption(Integer.parseInt(printOption));
			newEmailConfig.setFrequency(Long.valueOf(frequency));
			newEmailConfig.setDeviceID(deviceID);
			newEmailConfig.setActive(active != null && active.equals("active"));
			newEmailConfig.setPrintColor(Integer.parseInt(printColor));
			newEmailConfig.setSharedMailbox(sharedMailbox);
			newEmailConfig.setShowPassCode(showPassCode != null && showPassCode.equalsIgnoreCase("true"));
			newEmailConfig.setDeleteAfterRead(deleteAfterRead != null && deleteAfterRead.equals("active"));
			newEmailConfig.setoAuthToken(oauthToken);
			newEmailConfig.setoAuthServer(oauthServer);
			newEmailConfig.setoAuthRedirectURL(oauthRedirectURL);
			newEmailConfig.setoAuth2(oauthToken != null && !oauthToken.isEmpty());
			
			Calendar expiringDate = Calendar.getInstance();
			expiringDate.add(Calendar.DATE, 80); // Refresh token expiry assumed to be 80 days
			newEmailConfig.setoAuthExpiringDate(expiringDate.getTimeInMillis());
			
			if (token != null) {
				Calendar accessTokenExpiringDate = Calendar.getInstance();
				accessTokenExpiringDate.add(Calendar.SECOND, Integer.parseInt(token.getExpiresIn()));
				newEmailConfig.setoAuthAccessTokenExpiringDate(accessTokenExpiringDate.getTimeInMillis());
			}
			
			CacheConfig cacheConfig = CacheConfig.getInstance(getServletContext());
			String key = newEmailConfig.getEmail() + "@" + newEmailConfig.getSharedMailbox();
			
			cacheConfig.getEmailConfigs().put(key, newEmailConfig);
			emailConfigs.add(newEmailConfig);
		}

		// The whole list, updated entries included, is written back in one call; a result below 1
		// selects the failure redirect.
		int responseUpdate = FileUtils.updateEmailConfigs(emailConfigs);
		
		if (responseUpdate < 1)	success = false;
		
		if (success) {
			response.sendRedirect(((Request) request).getRootURL() + "/in/home?updateSuccess=true" + (!oauthServer.isEmpty() ? "&oAuthServer=" + oauthServer :""));
		} else {
			response.sendRedirect(((Request) request).getRootURL() + "/in/home?updateSuccess=false");
		}
		
		// run() is called directly on this request's thread, after the redirect has been sent.
		refreshThread();

	}
	

	/**
	 * Catches and logs every exception from the manager, so a failed run does not surface as an
	 * error for a request that has already been redirected.
	 */
	private void refreshThread() {

		try {
			EmailToPrintManager.getInstance(getServletContext()).run();
		} catch (Exception e) {
			LOG.error("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
