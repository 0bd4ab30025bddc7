<%@ page contentType="text/html;charset=UTF-8" import="com.zalberia.e2p.model.*,com.zalberia.e2p.lib.StrUtil" %>
<% ServerConfig serverConfig = (ServerConfig) request.getAttribute("serverConfig"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= AppStrings.EMAIL_TO_PRINT %> - <%= AppStrings.SERVER %> <%= AppStrings.CONFIGURATION %></title></head>
<body>
<h1><%= AppStrings.SERVER %> <%= AppStrings.CONFIGURATION %></h1>
<p><a href="/in/home"><%= AppStrings.HOME %></a></p>
<form method="post" action="/in/server-configuration">
    <p><label><%= AppStrings.GOPRINT_PRINT_URL %> <input type="text" name="goprint.server.url" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getGoPrintUrl()) %>"></label></p>
    <p><label><%= AppStrings.GOPRINT_PRINT_PORT %> <input type="text" name="goprint.server.port" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getGoPrintPort()) %>"></label> <%= AppStrings.DEFAULT_PORT_IS_443 %></p>
    <p><label><input type="checkbox" name="goprint.server.https" value="true"<%= serverConfig.isGoPrintIsHttps() ? " checked" : "" %>> <%= AppStrings.GOPRINT_PRINT_USE_HTTPS %></label></p>
    <p><label><%= AppStrings.EMAIL_TO_PRINT_HTTP_PORT %> <input type="text" name="application.http.port" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getApplicationHttpPort()) %>"></label> <%= AppStrings.DEFAULT_HTTP_PORT_IS_7780 %></p>
    <p><label><%= AppStrings.EMAIL_TO_PRINT_HTTPS_PORT %> <input type="text" name="application.https.port" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getApplicationHttpsPort()) %>"></label> <%= AppStrings.DEFAULT_HTTPS_PORT_IS_7781 %></p>
    <p><label><%= AppStrings.HOSTNAME %> <input type="text" name="application.hostname" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getApplicationHostName()) %>"></label></p>
    <p><label>Certificate keystore <input type="text" name="application.certificate.path" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getCertificatePath()) %>"></label></p>
    <p><label>Certificate password <input type="password" name="application.certificate.password" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getCertificatePassword()) %>"></label></p>
    <p><label>Microsoft <%= AppStrings.APPLICATION_ID %> <input type="text" name="oauth.microsoft.client.id" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getMicrosoftClientId()) %>"></label></p>
    <p><label>Microsoft <%= AppStrings.CLIENT_SECRET %> <input type="password" name="oauth.microsoft.client.secret" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getMicrosoftClientSecret()) %>"></label></p>
    <p><label>Google <%= AppStrings.APPLICATION_ID %> <input type="text" name="oauth.google.client.id" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getGoogleClientId()) %>"></label></p>
    <p><label>Google <%= AppStrings.CLIENT_SECRET %> <input type="password" name="oauth.google.client.secret" value="<%= StrUtil.escapeHtmlAttribute(serverConfig.getGoogleClientSecret()) %>"></label></p>
    <p><button type="submit"><%= AppStrings.SAVE %></button></p>
</form>
<%@ include file="footer.jsp" %>
</body>
</html>
