<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,java.net.URLEncoder,com.zalberia.e2p.model.*,com.zalberia.e2p.lib.*" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= AppStrings.EMAIL_TO_PRINT %> - <%= AppStrings.HOME %></title></head>
<body>
<h1><%= AppStrings.EMAIL_TO_PRINT %></h1>
<% if (FileUtils.getServerConfig().getGoPrintUrl().isEmpty()) { %>
<p><%= AppStrings.SERVER_CONFIGURATION_NOT_SET_CLICK_HERE_TO_SET_IT_UP %></p>
<% } else { %>
<p><a href="/in/server-configuration"><%= AppStrings.SERVER %> <%= AppStrings.CONFIGURATION %></a></p>
<% } %>
<% String updateSuccess = request.getParameter("updateSuccess");
   String deleteSuccess = request.getParameter("deleteSuccess");
   if (updateSuccess != null) { %>
<p class="message"><%= "true".equals(updateSuccess) ? "Configuration saved." : "Unable to save the configuration." %></p>
<% }
   if (deleteSuccess != null) { %>
<p class="message"><%= "true".equals(deleteSuccess) ? "E-mail configuration deleted." : "Unable to delete the e-mail configuration." %></p>
<% } %>
<h2><%= AppStrings.EMAIL_CONFIGURATION %></h2>
<p><a href="/in/email-configuration">Add an e-mail configuration</a></p>
<table>
    <tr><th><%= AppStrings.DESCRIPTION %></th><th><%= AppStrings.EMAIL %></th><th><%= AppStrings.SHARED_MAILBOX_ALIAS %></th><th><%= AppStrings.SITE_CODE %></th><th><%= AppStrings.ACTIVE %></th><th></th></tr>
<% List<EmailConfig> emailConfigs = (List<EmailConfig>) request.getAttribute("emailConfigs");
   for (EmailConfig emailConfig : emailConfigs) {
       String query = "id=" + URLEncoder.encode(emailConfig.getEmail(), "UTF-8") + "&sharedMailbox=" + URLEncoder.encode(emailConfig.getSharedMailbox(), "UTF-8"); %>
    <tr>
        <td><%= StrUtil.escapeHtmlAttribute(emailConfig.getDescription()) %></td>
        <td><%= StrUtil.escapeHtmlAttribute(emailConfig.getEmail()) %></td>
        <td><%= StrUtil.escapeHtmlAttribute(emailConfig.getSharedMailbox()) %></td>
        <td><%= StrUtil.escapeHtmlAttribute(emailConfig.getDeviceID()) %></td>
        <td><%= emailConfig.isActive() ? AppStrings.ACTIVE : "" %></td>
        <td>
            <a href="/in/email-configuration?action=edit&amp;<%= StrUtil.escapeHtmlAttribute(query) %>">Edit</a>
            <a href="/in/email-configuration?action=copy&amp;<%= StrUtil.escapeHtmlAttribute(query) %>">Copy</a>
            <a href="/in/home?action=delete&amp;<%= StrUtil.escapeHtmlAttribute(query) %>&amp;csrfToken=<%= session.getAttribute("csrfToken") %>" onclick="return confirm('Delete this e-mail configuration?')">Delete</a>
        </td>
    </tr>
<% } %>
</table>
<%@ include file="footer.jsp" %>
</body>
</html>
