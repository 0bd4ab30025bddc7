/*
 * Shows the login page on GET and authenticates on POST. When no GoPrint URL is configured, a
 * fixed local account is accepted. Otherwise the username and password are posted as JSON to the
 * configured Auth service, and its reply is read as a LoginResponse. On success the session is
 * replaced by a new one holding currentUser and a random csrfToken, the value the other servlets
 * compare against. The user is then redirected home; on failure the user goes back to the root
 * page with an error message.
 */
package com.zalberia.e2p.servlet;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalberia.e2p.init.EmailToPrintMain;
import com.zalberia.e2p.lib.FileUtils;
import com.zalberia.e2p.model.LoginResponse;
import com.zalberia.e2p.model.ServerConfig;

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

public class Login extends HttpServlet{

	private static final Logger LOG = Logger.getLogger(EmailToPrintMain.class.getName());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		RequestDispatcher view = request.getRequestDispatcher("/pages/login.jsp");
		view.forward(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String username = request.getParameter("username");
		String password = request.getParameter("password");

		LoginResponse loginResponse;
		
		ServerConfig serverConfig = FileUtils.getServerConfig();
		String errorMsg = "";
	
		// Local login when no authentication server is configured
		if (serverConfig.getGoPrintUrl().isEmpty() &&  username.equals("epadmin") && password.equals("<DEFAULT_ADMIN_PASSWORD>")) {
			loginResponse = new LoginResponse();
			loginResponse.setSuccess(true);
			
		} else {
		
			// Call Authentication Servlet 
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
				
				 String authURL = (serverConfig.isGoPrintIsHttps() ? "https" : "http") + "://" + serverConfig.getGoPrintUrl() ;
				 if (!serverConfig.getGoPrintPort().isEmpty())	authURL += ":" + serverConfig.getGoPrintPort();
				 authURL += "/services/admin/Auth";
				 
				HttpPost httpRequest = new HttpPost(authURL);
	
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
	
				String responseString = EntityUtils.toString(resEntity, "UTF-8");
	
				Gson gson = new Gson();
				loginResponse = gson.fromJson(responseString, LoginResponse.class);
				// Gson gives null for an empty body, which is turned into an exception so the
				// catch below reports it as a connection error.
				if (loginResponse == null) throw new IOException("Empty answer from " + authURL);
				
			} catch (Exception e) {
				LOG.error("Error: " + e.getMessage());
				// Replacing the response here means loginResponse is never null when success is
				// checked below.
				loginResponse = new LoginResponse();
				errorMsg = "Error connecting to the server.";
			} 
		}

		if (loginResponse.isSuccess()) {
			LOG.info("Logged User: " + username);
			//Session
			HttpSession oldSession = request.getSession(false);
			if (oldSession != null) {
				oldSession.invalidate();
			}
			HttpSession newSession = request.getSession(true);
			
			newSession.setMaxInactiveInterval(1200); // 20 minutes
		    newSession.setAttribute("currentUser", username);
		    newSession.setAttribute("csrfToken", UUID.randomUUID().toString());
		    //Cookie
		    Cookie message = new Cookie("currentUser", username);
		    message.setHttpOnly(true);
		    response.addCookie(message);
	        response.sendRedirect(((Request) request).getRootURL() + "/in/home");
	        
		} else {
			// Message order: the server's own msg first, then the connection error set in the
			// catch, then the generic wrong-credentials text.
			if (loginResponse.getMsg() != null && !loginResponse.getMsg().isEmpty()) {
				errorMsg = loginResponse.getMsg();
			} else if (errorMsg.isEmpty()) {
				errorMsg = "Username or password is not correct!";
			}
	        response.sendRedirect(((Request) request).getRootURL() + "/?error=" + errorMsg);
		}
	}

}
