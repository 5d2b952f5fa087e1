<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Arrays,java.util.List,com.dalritra.eoms.fulltext.serviceInterface.impl.UltraSearchImpl,com.dalritra.eoms.fulltext.serviceInterface.model.ResultElement,com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult" %>
<%-- Example page of the search service: search.jsp?q=words&page=1 searches all physical categories. --%>
<%
	request.setCharacterEncoding("UTF-8");
	String q = request.getParameter("q") == null ? "" : request.getParameter("q");
	int pageNum = request.getParameter("page") == null ? 1 : Integer.parseInt(request.getParameter("page"));
	UltraSearchImpl service = new UltraSearchImpl();
	List<String> attrs = Arrays.asList(service.getSysParameter("FileFieldAttributeName"), service.getSysParameter("FileFieldAttributePath"));
	UltraSearchResult result = service.search(null, q, null, pageNum, 10, attrs);
%>
<html>
<head><title>全文检索</title></head>
<body>
<form action="search.jsp"><input name="q" value="<%= q.replace("\"", "&quot;") %>"/> <input type="submit" value="检索"/></form>
<% if (result == null) { %>
<p>没有结果.</p>
<% } else { %>
<p>共 <%= result.getTotalRecords() %> 条，第 <%= pageNum %> 页</p>
<% if (result.getSuggestionKeyword() != null) { %><p>您是不是要找：<a href="search.jsp?q=<%= java.net.URLEncoder.encode(result.getSuggestionKeyword(), "UTF-8") %>"><%= result.getSuggestionKeyword() %></a></p><% } %>
<% if (result.getRelativeKeyword() != null && !result.getRelativeKeyword().isEmpty()) { %><p>相关检索：<%= result.getRelativeKeyword() %></p><% } %>
<ol>
<% for (ResultElement element : result.getResultElement()) { %>
<li>
<div>id: <%= element.getDocId() %>, 类别: <%= element.getIndexCategoryId() %></div>
<div><%= element.getFileSummary() != null ? element.getFileSummary() : element.getAttachSummary() %></div>
<div><%= element.getAttributes() %></div>
</li>
<% } %>
</ol>
<% } %>
</body>
</html>
