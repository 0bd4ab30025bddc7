<%@ page import="com.zalberia.e2p.model.Version" %>
<footer><p><%= Version.getPRODUCT() %> <%= Version.getVERSION() %> - <%= Version.getCOPYRIGHT() %></p></footer>
