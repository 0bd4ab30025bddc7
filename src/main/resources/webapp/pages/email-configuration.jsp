<%@ page contentType="text/html;charset=UTF-8" import="java.net.URLEncoder,com.google.gson.Gson,com.zalberia.e2p.model.*,com.zalberia.e2p.lib.StrUtil,com.zalberia.e2p.lib.oAuth2.*" %>
<%!
    private static String selected(boolean selected) {
        return selected ? " selected" : "";
    }

    private static String checked(boolean checked) {
        return checked ? " checked" : "";
    }

    private static String signInURL(String oAuthURL, String clientId, String scope, String redirectURL, String server, EmailConfig emailConfig, Object csrfToken) throws java.io.UnsupportedEncodingException {
        return oAuthURL + "?client_id=" + URLEncoder.encode(clientId, "UTF-8") + "&response_type=code"
                + "&scope=" + URLEncoder.encode(scope, "UTF-8") + "&redirect_uri=" + URLEncoder.encode(redirectURL, "UTF-8")
                + "&login_hint=" + URLEncoder.encode(emailConfig.getEmail(), "UTF-8")
                + "&state=" + URLEncoder.encode(server + "@@" + emailConfig.getEmail() + "/" + emailConfig.getSharedMailbox() + "@@" + csrfToken, "UTF-8");
    }
%>
<%
    EmailConfig emailConfig = (EmailConfig) request.getAttribute("emailConfig");
    boolean saved = emailConfig != null;
    if (!saved) emailConfig = new EmailConfig();
    ServerConfig serverConfig = (ServerConfig) request.getAttribute("serverConfig");
    Token authToken = (Token) request.getAttribute("authToken");
    boolean authError = Boolean.TRUE.equals(request.getAttribute("authError"));
    String authServer = request.getAttribute("authServer") != null ? (String) request.getAttribute("authServer") : emailConfig.getoAuthServer();
    String tokenJson = authToken != null && authToken.getAccessToken() != null ? new Gson().toJson(authToken) : "";
    boolean oAuth2 = !tokenJson.isEmpty() || authError && request.getAttribute("authServer") != null;
    String account = "";
    if (authToken != null && !StrUtil.isEmpty(authToken.getIdToken())) {
        try {
            IdToken idToken = IdToken.decodeIdToken(authToken.getIdToken());
            account = idToken.getEmail() != null ? idToken.getEmail() : idToken.getPreferred_username();
        } catch (RuntimeException e) {
            authError = true;
        }
    }
    String redirectURL = (String) request.getAttribute("authRedirectURL");
    String microsoftClientId = StrUtil.isEmpty(serverConfig.getMicrosoftClientId()) ? OAuthUtils.microsoftClientID : serverConfig.getMicrosoftClientId();
    String googleClientId = StrUtil.isEmpty(serverConfig.getGoogleClientId()) ? OAuthUtils.googleClientID : serverConfig.getGoogleClientId();
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= AppStrings.GOPRINT_EMAIL_TO_PRINT_EMAIL_CONFIGURATION %></title></head>
<body>
<h1><%= AppStrings.EMAIL_CONFIGURATION %></h1>
<p><a href="/in/home"><%= AppStrings.HOME %></a></p>
<form method="post" action="/in/email-configuration">
    <p><label><%= AppStrings.DESCRIPTION %> <input type="text" name="description" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getDescription()) %>"></label></p>
    <p><label><%= AppStrings.EMAIL %> <input type="email" name="email-address" placeholder="<%= AppStrings.ENTER_AN_EMAIL %>" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getEmail()) %>" required></label></p>
    <p><label><%= AppStrings.SHARED_MAILBOX_ALIAS %> <input type="text" name="shared-mailbox" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getSharedMailbox()) %>"></label>
        <%= AppStrings.READ_THE_EMAILS_FROM_A_SHARED_MAILBOX %> <%= AppStrings.THE_SHARED_MAILBOX_MUST_HAVE %></p>

    <p><label><input type="radio" name="auth-type" value="basic" onclick="setOAuth2(false)"<%= checked(!oAuth2) %>> <%= AppStrings.USE_BASIC_AUTHENTICATION %></label>
        <label><input type="radio" name="auth-type" value="oauth2" onclick="setOAuth2(true)"<%= checked(oAuth2) %>> <%= AppStrings.USE_OAUTH2 %></label></p>

    <fieldset id="basic"<%= oAuth2 ? " hidden" : "" %>>
        <p><label><%= AppStrings.EMAIL_PASSWORD %> <input type="password" name="email-password" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getPassword()) %>"></label></p>
        <p><label><%= AppStrings.IMAP_HOST %> <input type="text" name="imap-host" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getImapHost()) %>"></label>
            <label><%= AppStrings.IMAP_PORT %> <input type="text" name="imap-port" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getImapPort()) %>"></label>
            <label><%= AppStrings.IMAP_PROTOCOL %> <select name="imap-protocol">
                <option value="imap"<%= selected(emailConfig.getImapProtocol().equals("imap")) %>>imap</option>
                <option value="imaps"<%= selected(emailConfig.getImapProtocol().equals("imaps")) %>>imaps</option>
            </select></label></p>
        <p><label><%= AppStrings.SMTP_HOST %> <input type="text" name="smtp-host" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getSmtpHost()) %>"></label>
            <label><%= AppStrings.SMTP_PORT %> <input type="text" name="smtp-port" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getSmtpPort()) %>"></label>
            <label><%= AppStrings.SMTP_PROTOCOL %> <select name="smtp-protocol">
                <option value="smtp"<%= selected(emailConfig.getSmtpProtocol().equals("smtp")) %>>smtp</option>
                <option value="smtps"<%= selected(emailConfig.getSmtpProtocol().equals("smtps")) %>>smtps</option>
            </select></label></p>
    </fieldset>

    <fieldset id="oauth2"<%= oAuth2 ? "" : " hidden" %>>
        <legend><%= AppStrings.OAUTH2 %></legend>
        <input type="hidden" name="auth-token" value="<%= StrUtil.escapeHtmlAttribute(tokenJson) %>">
        <input type="hidden" name="auth-server" value="<%= StrUtil.escapeHtmlAttribute(tokenJson.isEmpty() ? "" : authServer) %>">
<% if (authError) { %>
        <p class="error"><%= AppStrings.AUTHENTICATION_FAILED %></p>
<% } else if (!tokenJson.isEmpty()) { %>
        <p id="account"><%= StrUtil.escapeHtmlAttribute(account) %>
            <a href="#" onclick="return logout()"><%= OAuthUtils.OAuthServer.GOOGLE.getName().equals(authServer) ? AppStrings.LOGOUT_FROM_GOOGLE_ACCOUNT : AppStrings.LOGOUT_FROM_MICROSOFT_ACCOUNT %></a></p>
<% }
   if (saved) { %>
        <p><a href="<%= StrUtil.escapeHtmlAttribute(signInURL(OAuthUtils.microsoftOAuthURL, microsoftClientId, OAuthUtils.microsoftScope, redirectURL, OAuthUtils.OAuthServer.MICROSOFT.getName(), emailConfig, session.getAttribute("csrfToken"))) %>"><%= AppStrings.SIGNIN_TO_MICROSOFT %></a></p>
        <p><a href="<%= StrUtil.escapeHtmlAttribute(signInURL(OAuthUtils.googleOAuthURL, googleClientId, OAuthUtils.googleScope, redirectURL, OAuthUtils.OAuthServer.GOOGLE.getName(), emailConfig, session.getAttribute("csrfToken"))) %>">SignIn to a Google Account</a></p>
<% } else { %>
        <p>Save the configuration first, then edit it to sign in.</p>
<% } %>
    </fieldset>

    <p><label><%= AppStrings.SITE_CODE %> (<%= AppStrings.GOPRINT_CLOUD_PRINTER %>) <input type="text" name="device-id" value="<%= StrUtil.escapeHtmlAttribute(emailConfig.getDeviceID()) %>" required></label></p>
    <p><label><%= AppStrings.PRINT_OPTION %> <select name="print-option">
        <option value="0"<%= selected(emailConfig.getPrintOption() == 0) %>><%= AppStrings.BODY_ATTACHMENTS %></option>
        <option value="1"<%= selected(emailConfig.getPrintOption() == 1) %>><%= AppStrings.ATTACHMENTS_ONLY %></option>
        <option value="2"<%= selected(emailConfig.getPrintOption() == 2) %>><%= AppStrings.BODY_ONLY %></option>
    </select></label></p>
    <p><label><%= AppStrings.PRINT_COLOR %> <select name="print-color">
        <option value="1"<%= selected(emailConfig.getPrintColor() == 1) %>><%= AppStrings.COLOR %></option>
        <option value="0"<%= selected(emailConfig.getPrintColor() != 1) %>><%= AppStrings.BLACK_WHITE %></option>
    </select></label></p>
    <p><label><%= AppStrings.MONITORING_FREQUENCY %> <select name="monitoring-frequency">
        <option value="10"<%= selected(emailConfig.getFrequency() == 10) %>><%= AppStrings._10_SECONDS %></option>
        <option value="20"<%= selected(emailConfig.getFrequency() == 20) %>><%= AppStrings._20_SECONDS %></option>
        <option value="30"<%= selected(emailConfig.getFrequency() == 30) %>><%= AppStrings._30_SECONDS %></option>
        <option value="60"<%= selected(emailConfig.getFrequency() == 60) %>><%= AppStrings._60_SECONDS %></option>
        <option value="90"<%= selected(emailConfig.getFrequency() == 90) %>><%= AppStrings._90_SECONDS %></option>
        <option value="120"<%= selected(emailConfig.getFrequency() == 120) %>><%= AppStrings._120_SECONDS %></option>
        <option value="300"<%= selected(emailConfig.getFrequency() == 300) %>><%= AppStrings._300_SECONDS %></option>
    </select></label></p>
    <p><label><input type="checkbox" name="showPassCode" value="true"<%= checked(emailConfig.isShowPassCode()) %>> <%= AppStrings.DISPLAY_RELEASE_ID_DESCRIPTION %></label></p>
    <p><label><input type="checkbox" name="delete-after-read" value="active"<%= checked(emailConfig.isDeleteAfterRead()) %>> <%= AppStrings.DELETE_EMAIL_AFTER_PROCESS_IT %></label></p>
    <p><label><input type="checkbox" name="active" value="active"<%= checked(emailConfig.isActive()) %>> <%= AppStrings.ACTIVE %></label></p>
    <p><button type="submit"><%= AppStrings.SAVE %></button></p>
</form>
<script>
    function setOAuth2(oAuth2) {
        var form = document.forms[0];
        if (!oAuth2 && form['auth-token'].value && !confirm('<%= AppStrings.CHANGING_AUTH_TYPE_WILL_CLEAR_CURRENT_CONFIGURATION %>')) {
            form['auth-type'][1].checked = true;
            return;
        }
        if (!oAuth2) logout();
        document.getElementById('basic').hidden = oAuth2;
        document.getElementById('oauth2').hidden = !oAuth2;
    }

    function logout() {
        var form = document.forms[0];
        form['auth-token'].value = '';
        form['auth-server'].value = '';
        var account = document.getElementById('account');
        if (account) account.hidden = true;
        return false;
    }
</script>
<%@ include file="footer.jsp" %>
</body>
</html>
