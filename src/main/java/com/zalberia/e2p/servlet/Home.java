/*
 * Lists the stored email configs for a logged-in session and handles the delete link. A delete
 * needs action=delete, a non-empty id and a csrfToken parameter equal to the session's token. It
 * removes the entry from the file and from the CacheConfig map under the "email@sharedMailbox"
 * key, reruns the EmailToPrintManager and redirects back with deleteSuccess. Any other request
 * loads every config and forwards to home.jsp.
 */
package com.zalberia.e2p.servlet;

import com.zalberia.e2p.email.EmailToPrintManager;
import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.CacheConfig;
import com.zalberia.e2p.model.EmailConfig;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;

public class Home extends HttpServlet{
	private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("currentUser") != null) {
			RequestDispatcher view = request.getRequestDispatcher("/pages/home.jsp");
			
			String email = request.getParameter("id");
			String sharedMailbox = request.getParameter("sharedMailbox") == null ? "" : request.getParameter("sharedMailbox") ;
			String action = request.getParameter("action");
			String csrfToken = request.getParameter("csrfToken");
			// A delete request that fails the token check is not rejected; it simply shows the
			// list.
			if (action != null && action.equals("delete") && email != null && !email.isEmpty() && csrfToken != null && csrfToken.equals(session.getAttribute("csrfToken"))) {
				
				int responseDelete = FileUtils.deleteEmailConfig(email,sharedMailbox);
				CacheConfig cacheConfig = CacheConfig.getInstance(this.getServletContext());
				// The cache entry is removed even when the file delete reports nothing deleted.
				cacheConfig.getEmailConfigs().remove(email+"@"+sharedMailbox);
				LOG.info("Item \"" + email + "\" deleted successfully: " + (responseDelete > 0));
				
				refreshThread();
				
				// Redirecting instead of forwarding keeps the delete URL out of the browser's
				// current address, so a reload shows the list.
				response.sendRedirect(((Request) request).getRootURL() + "/in/home?deleteSuccess=" + (responseDelete > 0));
				
	
			} else {
				List<EmailConfig> emailConfigs = FileUtils.getEmailsConfig();
				request.setAttribute("emailConfigs", emailConfigs);
				LOG.info("Loading "+emailConfigs.size()+" email configuration(s).");
				view.forward(request, response);
			}
			
		} else {
			response.sendRedirect(((Request) request).getRootURL().toString()+"/?error=Your session has expired. Please login.");
		}
		
	}

	
	/**
	 * POST produces an empty response.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	}

	private void refreshThread() {
		try {
			EmailToPrintManager.getInstance(getServletContext()).run();
		} catch (Exception e) {
			LOG.error("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}	

}
