/*
 * Authenticates a login form against a fixed remote Auth URL, with the same JSON body and the same
 * success handling as Login. It has no local fallback and no try/catch, so any exception from the
 * HTTP call or the reading of the body leaves doPost. On success it invalidates the old session,
 * creates a new one with currentUser and a random csrfToken, sets an HttpOnly cookie and redirects
 * home; otherwise it redirects to the root page with error=true.
 */
package com.zalberia.e2p.servlet;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.model.LoginResponse;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;

/**
 * Exposes the same GET page and login fields as Login, but only for the fixed cloud endpoint.
 */
public class LoginCloudPrinting extends HttpServlet{

	private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		RequestDispatcher view = request.getRequestDispatcher("/pages/login.jsp");
		view.forward(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String username = request.getParameter("username");
		String password = request.getParameter("password");

		CloseableHttpClient httpClient = HttpClientBuilder.create().build();

		// The endpoint is fixed here, unlike Login, which builds it from ServerConfig.
		HttpPost httpRequest = new HttpPost("https://auth.service.example:7770/services/admin/Auth");

		JsonObject body = new JsonObject();
		body.addProperty("SecureID", "<SECURE_ID>");
		body.addProperty("SecureKey", "<SECURE_KEY>");
		body.addProperty("ApplicationID", "EmailToPrint");
		body.addProperty("UserName", username);
		body.addProperty("Password", password);
		String json = new Gson().toJson(body);

		HttpEntity params = new StringEntity(json);

		httpRequest.addHeader("content-type", "application/json");
		httpRequest.addHeader("Accept", "application/json");
		httpRequest.setEntity(params);

		// Response from server
		HttpResponse httpResponse = httpClient.execute(httpRequest);

		HttpEntity resEntity = httpResponse.getEntity();

		// The body is read into a string before the client is closed, because the entity cannot be
		// read after closing.
		String responseString = EntityUtils.toString(resEntity, "UTF-8");
		httpClient.close();

		Gson gson = new Gson();
		LoginResponse loginResponse = gson.fromJson(responseString, LoginResponse.class);

		
		// The null check covers an empty body, for which Gson returns null.
		if (loginResponse != null && loginResponse.isSuccess()) {
			LOG.info("Logged User: " + username);
			//Session
			HttpSession oldSession = request.getSession(false);
			if (oldSession != null) {
				oldSession.invalidate();
			}
			HttpSession newSession = request.getSession(true);
			
			// 1200 seconds of inactivity, after which the session check in Home and
			// EmailConfiguration sends the user back to login.
			newSession.setMaxInactiveInterval(1200); // 20 minutes
		    newSession.setAttribute("currentUser", username);
		    newSession.setAttribute("csrfToken", UUID.randomUUID().toString());
		    //Cookie
		    Cookie message = new Cookie("currentUser", username);
		    message.setHttpOnly(true);
		    response.addCookie(message);
	        response.sendRedirect(((Request) request).getRootURL() + "/in/home");
		} else {
	        // No detail from the server is passed on; the login page only learns that an error
	        // happened.
	        response.sendRedirect(((Request) request).getRootURL() + "/?error=true");
		}
	}

}
