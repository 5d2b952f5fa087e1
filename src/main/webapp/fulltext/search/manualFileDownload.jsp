<%@ page trimDirectiveWhitespaces="true" import="java.io.File,java.net.URLEncoder,org.apache.commons.io.FileUtils,com.dalritra.eoms.fulltext.dao.ManualFileDao,com.dalritra.eoms.fulltext.model.ManualFile" %>
<%-- Sends a file indexed from a directory source; pid is the document identity that ResultConstructer puts in the link. --%>
<%
	ManualFile manualFile = new ManualFileDao().getByPid(request.getParameter("pid"));
	File file = manualFile == null || manualFile.getStorepath() == null ? null : new File(manualFile.getStorepath());
	if (file == null || !file.isFile()) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	response.setContentType("application/octet-stream");
	response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
	response.setContentLength((int) file.length());
	FileUtils.copyFile(file, response.getOutputStream());
	response.flushBuffer();
%>
