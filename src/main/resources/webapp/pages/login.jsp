<%@ page contentType="text/html;charset=UTF-8" import="com.zalberia.e2p.model.AppStrings,com.zalberia.e2p.lib.StrUtil" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= AppStrings.EMAIL_TO_PRINT %></title></head>
<body>
<h1><%= AppStrings.EMAIL_TO_PRINT %></h1>
<% String error = request.getParameter("error");
   if (!StrUtil.isEmpty(error)) { %>
<p class="error"><%= StrUtil.escapeHtmlAttribute(error) %></p>
<% } %>
<form method="post" action="/">
    <p><label for="username">Username</label> <input type="text" id="username" name="username" required></p>
    <p><label for="password">Password</label> <input type="password" id="password" name="password" required></p>
    <p><button type="submit">Login</button></p>
</form>
<%@ include file="footer.jsp" %>
</body>
</html>
