/*
 * Turns matched index documents into HitDoc display records for a search result page. construct
 * resolves each document's category and field configuration, then still builds the record in a
 * fixed order: title, content summary, parseModel's HTML for the content and must-show zones, and
 * finally the link. Every highlighting call reuses the single highLightAttr object. Its source,
 * condition, field name and doc number are overwritten before each highLight call, and the result
 * is read back from it. Links and attachment URLs are filled by replaceParam from system
 * parameters, document fields, the session given to setSession and per-attachment parameters, then
 * re-encoded by hrefEncode.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;
import com.dalritra.eoms.fulltext.model.DisplayModel;
import com.dalritra.eoms.fulltext.model.FieldSpanInfo;
import com.dalritra.eoms.fulltext.model.HighLightAttr;
import com.dalritra.eoms.fulltext.model.HitDoc;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.IndexFieldCfg;
import com.dalritra.eoms.fulltext.model.SearchCondition;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class ResultConstructer {
	
	/**
	 * Read only by replaceParam through getCacheValue; while it is null, every closed <% %> token
	 * is removed from links.
	 */
	private HttpSession session;
	
	/**
	 *  高亮器
	 */
	private HighLighter highLighter = new HighLighter();
	/**
	 * 高亮属性
	 */
	private HighLightAttr highLightAttr = new HighLightAttr();
	
	/**
	 * replaceParam consumes the four token pairs in a fixed order: system, document, session
	 * cache, then parameter map.
	 */
	public static final String LEFT_TOKEN_SYS = "<$";
	
	public static final String RIGHT_TOKEN_SYS = "$>";
	
	public static final String LEFT_TOKEN_DOC = "<#";
	
	public static final String RIGHT_TOKEN_DOC = "#>";
	
	public static final String LEFT_TOKEN_CACHE = "<%";
	
	public static final String RIGHT_TOKEN_CACHE = "%>";
	
	public static final String LEFT_TOKEN_MAPPARAM = "<?";
	
	public static final String RIGHT_TOKEN_MAPPARAM = "?>";
	
	/**
	 * getCacheValue splits a cache token at its first dot, so "user.dept.name" becomes attribute
	 * "user" and getter "getDept.name", which is never found and yields "".
	 */
	public static final String CACHE_STR_SEPERATOR = ".";
	
	//URL重复编码次数正则表达式
	public static final String REGEX_HREF_ENCODE = "ftr_encode=[1-9][0-9]*";
	
	/**
	 * <code>ResultConstructer</code>结果集构造器构造方法
	 */
	public ResultConstructer(){
		this.highLightAttr.setAnalyzer(SystemContext.getAnalyzer());
		// HLTContentSize must be a decimal integer; a missing or non-numeric value makes
		// Integer.parseInt throw, so no instance can be built.
		this.highLightAttr.setHltContentSize(Integer.parseInt(SystemContext.getSysParameter("HLTContentSize")));
		this.highLightAttr.setHltPrefix(SystemContext.getSysParameter("HLTPrefix"));
		this.highLightAttr.setHltSuffix(SystemContext.getSysParameter("HLTSuffix"));
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty document list or a null condition.
	 * hitNumbers is read in step with document by index, so it needs at least as many entries. The
	 * result can be shorter than the input, because documents without a category id, without a
	 * field configuration (unless flagged manual), or whose still call throws IOException are
	 * skipped.
	 */
	public List<HitDoc> construct(IndexReader reader,List<Document> document, SearchCondition searchCondition, List<Integer> hitNumbers) {
		//如果搜索到的文档为空或者搜索条件对象为空，那么不能解析
		if(document == null || document.size() == 0 || searchCondition == null){
			return null;
		}
		List<HitDoc> hitDoc = new ArrayList<HitDoc>();
		List<IndexFieldCfg> indexFieldCfg = null;
		IndexCategory category = null;
		for(int i = 0; i < document.size(); i++){
			Document doc = document.get(i);
			// Reset for each document so a configuration found for an earlier hit is never reused;
			// category is reassigned in both branches below.
			indexFieldCfg = null;
			String categoryId = doc.get(SystemContext.getSysParameter("IndexFieldCategoryID"));
			boolean fileManual = false;
			if(categoryId != null){
				String fieldType = null;
				//文档中没有文件标识字段时按数据库索引处理，否则按文件索引处理
				if(doc.get(SystemContext.getSysParameter("FileFieldAttributeName")) == null && doc.get(SystemContext.getSysParameter("FileFieldAttributePath")) == null){
					fieldType = Constant.DB_INDEX_FIELD_CFG_KEYNAME;
					category = SystemContext.getPhysicalCategory(categoryId);
					if(category != null){
						indexFieldCfg = category.getIndexFieldCfg().get(Constant.DB_INDEX_FIELD_CFG_KEYNAME);	
					}	
				}else{
					fieldType = Constant.FILE_INDEX_FIELD_CFG_KEYNAME;
					category = SystemContext.getPhysicalCategory(categoryId);
					if(category != null){
						indexFieldCfg = category.getIndexFieldCfg().get(Constant.FILE_INDEX_FIELD_CFG_KEYNAME);
					}
					// For a file document whose category gives no file configuration, only a
					// document flagged "1" as manually configured is still rendered; its category
					// may then be null.
					if(indexFieldCfg == null){
						if("1".equals(doc.get(SystemContext.getSysParameter("FileFromManualCfgPath")))){
							fileManual = true;
						}
					}
				}
				if(indexFieldCfg != null || fileManual){
					try {
						// hitNumbers.get(i) is the reader's document number for this hit, which
						// content highlighting needs.
						HitDoc tempHit = still(doc,indexFieldCfg,reader,category,fieldType,searchCondition,hitNumbers.get(i));
						hitDoc.add(tempHit);
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
			}
		}
		return hitDoc;
	}
	
	private HitDoc still(Document doc, List<IndexFieldCfg> indexFieldCfg, IndexReader reader, IndexCategory category,String fieldType, SearchCondition searchCondition,int hitNumber) throws IOException {
		//搜索预览中生成的信息
		String tempTitle = null;
		String tempContent = null;
		String mustItemStr = null;
		//标题字段名及其值
		String titleFld = null;
		String fieldValue = null;
		String href;
		boolean fileManual = false;
		// Manually configured files take their title from the file-name attribute, not from the
		// field configuration.
		if("1".equals(doc.get(SystemContext.getSysParameter("FileFromManualCfgPath")))){
			fileManual = true;
		}
		//非手工配置的文件时，从索引字段配置中取标题字段
		if(!fileManual){
			int len = 0;
			if(indexFieldCfg != null){
				len = indexFieldCfg.size();
			}
			// The first configured field with istitle equal to 1 supplies the title; if none is
			// marked, the title stays empty.
			for(int i = 0; i < len; i++){
				IndexFieldCfg cfg = indexFieldCfg.get(i);
				if(cfg.getIstitle() == 1){
					titleFld = cfg.getIndexfieldname();
					fieldValue = doc.get(titleFld);
					break;
				}
			}	
		}else{
			titleFld = SystemContext.getSysParameter("FileFieldAttributeName");
			fieldValue = doc.get(titleFld);
		}
		if(fieldValue != null){
			String contentFld = SystemContext.getSysParameter("IndexFieldDefaultContent");
			boolean inCon1 = searchCondition.containHLTFld(contentFld);
			boolean inCon2 = searchCondition.containHLTFld(titleFld);
			// The title is highlighted when the condition covers either the title field or the
			// default content field, and the title field's own condition takes precedence. This
			// call passes no reader and does not set the doc number, so the doc value left from an
			// earlier call stays on the shared object.
			if(inCon2 || inCon1){
				highLightAttr.setSourceContent(fieldValue);
				highLightAttr.setFieldName(titleFld);
				String strCon = null;
				if(inCon2){
					strCon = searchCondition.getHLTConditionValue(titleFld);
				}else if(inCon1){
					strCon = searchCondition.getHLTConditionValue(contentFld);
				}
				highLightAttr.setCondition(strCon);
				fieldValue = highLight(highLightAttr,category == null ? null : category.getPid(),null,false);
			}else{
				fieldValue = escapeHtml(fieldValue);
			}
		}
		// A failed highlight returns null, so the title then falls back to "".
		tempTitle = fieldValue == null ? "" : fieldValue;
		// Only file documents get a summary here: isAddHLTText 1 reads the side text file, 0 takes
		// the stored default content field, and any other value gives none. Database documents
		// show only the fields parseModel adds.
		if(fieldType.equals(Constant.FILE_INDEX_FIELD_CFG_KEYNAME) && category != null){
			if(category.getIsAddHLTText() == 1){
				String filePath = doc.get(SystemContext.getSysParameter("AdditionalFilePathFieldName"));
				// 高亮文本读取失败时该条结果没有内容区，但仍然显示
				try {
					// A failed read leaves tempContent null, so this hit is still returned but
					// without a summary line.
					tempContent = FileUtil.readFile(filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(category.getIsAddHLTText() == 0){
				tempContent = doc.get(SystemContext.getSysParameter("IndexFieldDefaultContent"));
			}
		}
		if(tempContent != null){
			if(searchCondition.containHLTFld(SystemContext.getSysParameter("IndexFieldDefaultContent"))){
				highLightAttr.setSourceContent(tempContent);
				highLightAttr.setCondition(searchCondition.getHLTConditionValue(SystemContext.getSysParameter("IndexFieldDefaultContent")));
				highLightAttr.setFieldName(SystemContext.getSysParameter("IndexFieldDefaultContent"));
				highLightAttr.setDoc(hitNumber);
				tempContent = StringUtils.checkNullString(highLight(highLightAttr,category.getPid(),reader,false))+"...";
			}else{
				// Truncation happens before escaping so that an entity is never cut in half. For
				// example, with HLTContentSize 100, a 250-character text becomes its first 100
				// characters, escaped, followed by "...".
				if(tempContent.length() > Integer.parseInt(SystemContext.getSysParameter("HLTContentSize"))){
					tempContent = escapeHtml(tempContent.substring(0, Integer.parseInt(SystemContext.getSysParameter("HLTContentSize"))))+"...";
				}else{
					tempContent = escapeHtml(tempContent);
				}
			}
		}
		// parseModel embeds tempContent at the start of its content HTML, so the plain summary is
		// replaced by the wrapped version.
		Map<String, String> parsedModel = parseModel(doc,indexFieldCfg,reader,category,searchCondition,hitNumber,tempContent);
		if(parsedModel != null){
			tempContent = parsedModel.get("content");
			mustItemStr = parsedModel.get("must");
		}
		// Computed last; it depends only on the category and the document, not on the highlighting
		// state.
		href = getDocHref(category,doc);
		HitDoc hitdoc = new HitDoc(doc.get(SystemContext.getSysParameter("IndexDocumentIdentity")),tempTitle,tempContent,mustItemStr,href);
		return hitdoc;
	}

	/**
	 * 对要返回的html结果进行高亮,返回为空标示收到了ParseException、IOException或InvalidTokenOffsetsException异常并进行了处理
	 * @param highLightAttr 高亮属性对象
	 * @param categoryId 索引类别ID
	 * @param reader 索引文件操作类
	 * @param pureTPVHlt 是否要进行pureTPV高亮算法
	 * @return 高亮后的内容
	 */
	private String highLight(HighLightAttr highLightAttr,String categoryId, IndexReader reader, boolean pureTPVHlt) {
		try {
			// The reader is stored even when it is null, so a reader from a previous call does not
			// carry over on the shared object.
			highLightAttr.setReader(reader);
			// The pure-TPV algorithm is used only when a reader is available; without one the call
			// falls through to ordinary highlighting.
			if(pureTPVHlt && reader != null){
				return highLighter.pureTPVHLT(highLightAttr);
			}
			// The boolean passed to the highlighter reflects whether a reader is present.
			if(reader == null){
				highLighter.highLight(highLightAttr,false);
			}else{
				highLighter.highLight(highLightAttr,true);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (InvalidTokenOffsetsException e) {
			e.printStackTrace();
			return null;
		}
		// The highlighter's return value is not used; the result is taken from highLightAttr's
		// source content after the call.
		return highLightAttr.getSourceContent();
	}

	/**
	 * 按照索引类别的视图设置拼装结果的内容区和必显项区html
	 * 
	 * @return 以"content"和"must"为键的html片段
	 */
	private Map<String, String> parseModel(Document doc,List<IndexFieldCfg> indexFieldCfg,IndexReader reader,IndexCategory category,SearchCondition searchCondition,int hitNumber,String oricon) {
		Map<String, String> parsedModel = new HashMap<String, String>();
		StringBuffer conHtml = new StringBuffer();
		StringBuffer mustHtml = new StringBuffer();
		// Both buffers open a div here; every return path closes both before putting them under
		// "content" and "must".
		mustHtml.append("\n<div class=\"mustItem\">\n");
		conHtml.append("\n<div>\n");
		if(oricon != null){
			conHtml.append(oricon);
			conHtml.append("\n");
		}
		//不需要拼模版数据
		if("1".equals(doc.get(SystemContext.getSysParameter("FileFromManualCfgPath")))){
			conHtml.append("</div>\n");
			mustHtml.append("</div>\n");
			parsedModel.put("content", conHtml.toString());
			parsedModel.put("must", mustHtml.toString());
			return parsedModel;
		}
		conHtml.append("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"margin-top:6px;\">\n");
		DisplayModel dm = category.getDisplayModel();
		long columns = dm.getColumns();
		// A non-positive column count falls back to 3. With 3 columns the width is 100/3 rounded
		// HALF_DOWN to two places, giving "33.33%"; with 8 it gives "12.50%".
		if(columns == 0 || columns < 0)
			columns = 3;
		String avgpercent = BigDecimal.valueOf(100).divide(BigDecimal.valueOf(columns), 2, RoundingMode.HALF_DOWN).toString();
		String newpercent = avgpercent+"%";
		conHtml.append("<tr>\n");
		// This first row of empty cells fixes the column widths for the spanned rows below.
		for(int i=0;i<columns;i++)
		{
			conHtml.append("<td width=\""+newpercent+"\"></td>\n");
		}
		conHtml.append("</tr>\n");
		List<FieldSpanInfo> spaninfo = dm.getFldspaninfo();
		int len=0;
		if(spaninfo!=null)
		{
			len = spaninfo.size();
		}
		long counter=0;
		boolean mustflag = false;
		boolean conflag = true;
		String defaultConFld = SystemContext.getSysParameter("IndexFieldDefaultContent");
		for(int i=0;i<len;i++)
		{
			FieldSpanInfo span = spaninfo.get(i);
			// fieldposition indexes into the field configuration list, so the display model's span
			// order decides the display order, not the configuration order.
			IndexFieldCfg cfg = indexFieldCfg.get((int)span.getFieldposition());
			if(cfg!=null)
			{
				long cols = span.getCols();
				String fldname = StringUtils.checkNullString(cfg.getDisplayname());
				String fldcon = StringUtils.checkNullString(doc.get(cfg.getIndexfieldname()));
				// A field with its own condition is highlighted with the reader and doc number. A
				// key field without one is highlighted against the default content condition with
				// no reader. Any other field is truncated to HLTContentSize and escaped.
				if(searchCondition.containHLTFld(cfg.getIndexfieldname())){
					highLightAttr.setSourceContent(fldcon);
					highLightAttr.setCondition(searchCondition.getHLTConditionValue(cfg.getIndexfieldname()));
					highLightAttr.setFieldName(cfg.getIndexfieldname());
					highLightAttr.setDoc(hitNumber);
					
					fldcon = StringUtils.checkNullString(highLight(highLightAttr,category.getPid(),reader,false));
				}else if(cfg.getIskeyfield() == 1){
					highLightAttr.setSourceContent(fldcon);
					highLightAttr.setCondition(searchCondition.getHLTConditionValue(defaultConFld));
					highLightAttr.setFieldName(defaultConFld);
					
					fldcon = StringUtils.checkNullString(highLight(highLightAttr,category.getPid(),null,false));
				}else{
					if(fldcon.length() > highLightAttr.getHltContentSize()){
						fldcon = escapeHtml(fldcon.substring(0, highLightAttr.getHltContentSize()))+"...";
					}else{
						fldcon = escapeHtml(fldcon);
					}
				}
				// Zone 2 goes to the must line, with entries joined by " | "; zone 1 goes into the
				// table; any other zone value hides the field.
				if(span.getDisplayzone() == 2){
					if(mustflag){
						mustHtml.append("&nbsp;|&nbsp;");
					}	
					mustHtml.append("<font color=\"black\">");
					mustHtml.append(fldname);
					mustHtml.append("：</font>");
					mustHtml.append("<font color=\"#004B97\">");
					mustHtml.append(fldcon);
					mustHtml.append("</font>\n");
					mustflag = true;
				}
				else if(span.getDisplayzone() == 1){
					// This opens a new row for the first zone-1 field or when the span would
					// overflow the row. With 3 columns and spans of 2, 2 and 1: the first field
					// opens a row (counter 2); the second gives 2+2>3, so a new row starts
					// (counter 2); the third gives 2+1=3, which is not above 3, so it stays in
					// that row (counter 3).
					if(conflag  || ((counter+cols) > columns)){
						if(!conflag)
							conHtml.append("</tr>\n");
						conHtml.append("<tr>\n");
						counter = 0;
						conflag = false;
					}
					conHtml.append("<td valign=\"top\" colspan=\""+cols+"\">");
					conHtml.append("<font color=\"black\">");
					conHtml.append(fldname);
					conHtml.append("：");
					conHtml.append("</font>");
					conHtml.append("<font color=\"#004B97\">");
					conHtml.append(fldcon);
					conHtml.append("</font>");
					conHtml.append("</td>\n");
					counter+=cols;
				}
			}
		}
		// The attachment summary uses the pure-TPV path with the reader. Its condition comes from
		// the default content field, while its field name is the relation-attachment field.
		if(searchCondition.isRetrievalRelationAtt()){
			String sourceContent = null;
			if(category.getIsAddHLTText() == 1){
				try {
					String hltPath = doc.get(SystemContext.getSysParameter("AdditionalFilePathFieldName"));
					if(hltPath != null && !"".equals(hltPath)){
						sourceContent = FileUtil.readFile(hltPath);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(category.getIsAddHLTText() == 0){
				sourceContent = doc.get(SystemContext.getSysParameter("RelationAttIndexField"));
			}
			if(sourceContent != null && !"".equals(sourceContent)){
				highLightAttr.setSourceContent(sourceContent);
				highLightAttr.setCondition(searchCondition.getHLTConditionValue(defaultConFld));
				highLightAttr.setFieldName(SystemContext.getSysParameter("RelationAttIndexField"));
				highLightAttr.setDoc(hitNumber);
				String atthlt = highLight(highLightAttr,category.getPid(),reader,true);
				if(atthlt != null){
					conHtml.append("</tr>\n<tr>\n<td colspan=\"");
					conHtml.append(columns);
					conHtml.append("\">");
					conHtml.append("<font color=\"black\">附件摘要：</font>");
					conHtml.append("<font color=\"#004B97\">");
					conHtml.append(atthlt);
					conHtml.append("...</font>");
				}
			}
		}
		//附件
		if(!"".equals(StringUtils.checkNullString(category.getAttachinfoclass()))){
			String attachInfo = doc.get(SystemContext.getSysParameter("IndexFieldFormAttach"));
			if(attachInfo != null){
				List<AttachmentInfo> attaches = AttachmentInfo.parseXml(attachInfo);
				if(attaches != null){
					conHtml.append("</tr>\n");
					conHtml.append("<tr>\n<td colspan=\"");
					conHtml.append(columns);
					conHtml.append("\">");
					conHtml.append("<font color=\"black\">关联附件：</font>");
					int len1=0;
					boolean attflag = false;
					if(attaches != null){
						len1 = attaches.size();	
					}
					for(int i=0;i<len1;i++)
					{
						AttachmentInfo attach = attaches.get(i);
						if(attach!=null)
						{
							if(attflag){
								conHtml.append(";");
							}
							attflag = true;
							conHtml.append("<a href=\"");
							// Each attachment's params fill the <? ?> tokens of the display
							// model's attachlink template, and the finished URL is escaped for the
							// href attribute.
							conHtml.append(escapeHtml(replaceParam(dm.getAttachlink(),doc,attach.getParams())));
							conHtml.append("\" target=\"_blank\">");
							conHtml.append(escapeHtml(attach.getName()));
							conHtml.append("</a>");
						}
					}
					conHtml.append("</td>");
				}

			}
		}
		// Closes the last open row and the table, then both zone divs.
		conHtml.append("</tr>\n</table>\n");
		conHtml.append("</div>");
		mustHtml.append("</div>");
		parsedModel.put("content", conHtml.toString());
		parsedModel.put("must", mustHtml.toString());
		return parsedModel;
	}
	
	private String getDocHref(IndexCategory category,Document document)
	{
		// Manually configured files always link to the download page keyed by the document
		// identity, whatever the category says.
		if("1".equals(document.get(SystemContext.getSysParameter("FileFromManualCfgPath")))){
			return SystemContext.getSysParameter("projectSite")+"fulltext/search/manualFileDownload.jsp?pid="+document.get(SystemContext.getSysParameter("IndexDocumentIdentity"));
		}
		String href="";
		// A null category yields "", a category without a display model yields "#", and an empty
		// docURL is returned unchanged.
		if(category==null)
			return href;
		DisplayModel model = category.getDisplayModel();
		if(model==null)
			return "#";
		href = model.getDocURL();
		if(href==null||href.length()==0)
		{
			return href;
		}
		// No parameter map is given here, so any <? ?> tokens in the document URL are removed.
		return replaceParam(href, document,null);
	}
	
	
	/**
	 * 替换文档URL中的参数信息
	 * 参数可以为系统参数、文档参数、或者存在于session中得参数，详见标记定义
	 * 参数在结尾标记情况下为以下形式：
	 * <$系统参数配置文件中的参数名$>
	 * <#索引中的字段名#>
	 * <%session中存在的对象变量名.属性名%>
	 * <?参数表中与key对应的值?>
	 * 
	 * @param originalStr  原始字符串
	 * @param document  文档
	 * @param param  参数表
	 * @return  替换完之后的字符串
	 */
	private String replaceParam(String originalStr,Document document,Map<String,String> param){
		if(originalStr == null){
			return null;
		}
		// Tokens without a closing mark stop their loop and stay in the text as they are.
		StringBuffer tempHref = new StringBuffer(originalStr);
		int left;
		int right;
		// 未闭合的标记原样保留；替换进来的值不再当作标记解析，从其后继续查找
		int from = 0;
		// Unlike the later loops, this one always searches both marks from the start of the
		// buffer, so a substituted system value that itself contains <$ ... $> is expanded again.
		while(tempHref.indexOf(LEFT_TOKEN_SYS) != -1){
			left = tempHref.indexOf(LEFT_TOKEN_SYS);
			right = tempHref.indexOf(RIGHT_TOKEN_SYS);
			if(left != -1 && right != -1){
				String paramName = tempHref.substring(left+LEFT_TOKEN_SYS.length(),right);
				String paramValue = SystemContext.getSysParameter(paramName);
				if(paramValue != null){
					tempHref.replace(left,right+RIGHT_TOKEN_SYS.length(),paramValue);
				}else{
					tempHref.replace(left,right+RIGHT_TOKEN_SYS.length(),"");
				}
			}else{
				break;
			}
		}
		// Searching resumes after each substituted value. For example, "id=<#pid#>&x" with pid
		// "42" becomes "id=42&x" and searching continues from index 5. A removed token inserts
		// nothing, so the search position stays put.
		while(tempHref.indexOf(LEFT_TOKEN_DOC, from) != -1){
			left = tempHref.indexOf(LEFT_TOKEN_DOC, from);
			right = tempHref.indexOf(RIGHT_TOKEN_DOC, left);
			if(right != -1){
				// Without a document, every closed document token is removed in turn.
				if(document == null){
					tempHref.replace(left,right+RIGHT_TOKEN_DOC.length(),"");
					continue;
				}
				String paramName = tempHref.substring(left+LEFT_TOKEN_DOC.length(), right);
				String paramValue = document.get(paramName);
				if(paramValue != null){
					tempHref.replace(left,right+RIGHT_TOKEN_DOC.length(),paramValue);
					from = left + paramValue.length();
				}else{
					tempHref.replace(left,right+RIGHT_TOKEN_DOC.length(),"");
				}
			}else{
				break;
			}
		}
		from = 0;
		while(tempHref.indexOf(LEFT_TOKEN_CACHE, from) != -1){
			left = tempHref.indexOf(LEFT_TOKEN_CACHE, from);
			right = tempHref.indexOf(RIGHT_TOKEN_CACHE, left);
			if(right != -1){
				if(session == null){
					tempHref.replace(left,right+RIGHT_TOKEN_CACHE.length(),"");
					continue;
				}
				String paramName = tempHref.substring(left+LEFT_TOKEN_CACHE.length(),right);
				// getCacheValue returns "" rather than null when a lookup fails, so a failed
				// lookup replaces the token with nothing, like a missing value.
				String paramValue = getCacheValue(paramName);
				if(paramValue != null){
					tempHref.replace(left,right+RIGHT_TOKEN_CACHE.length(),paramValue);
					from = left + paramValue.length();
				}else{
					tempHref.replace(left,right+RIGHT_TOKEN_CACHE.length(),"");
				}
			}else{
				break;
			}
		}
		from = 0;
		while(tempHref.indexOf(LEFT_TOKEN_MAPPARAM, from) != -1){
			left = tempHref.indexOf(LEFT_TOKEN_MAPPARAM, from);
			right = tempHref.indexOf(RIGHT_TOKEN_MAPPARAM, left);
			if(right != -1){
				// With no parameter map, as from getDocHref, all closed map tokens are removed.
				if(param == null){
					tempHref.replace(left,right+RIGHT_TOKEN_MAPPARAM.length(),"");
					continue;
				}
				String paramName = tempHref.substring(left+LEFT_TOKEN_MAPPARAM.length(),right);
				String paramValue = param.get(paramName);
				if(paramValue != null){
					tempHref.replace(left,right+RIGHT_TOKEN_MAPPARAM.length(),paramValue);
					from = left + paramValue.length();
				}else{
					tempHref.replace(left,right+RIGHT_TOKEN_MAPPARAM.length(),"");
				}
			}else{
				break;
			}
		}
		// Encoding runs after all substitutions, so substituted values are the ones that get
		// re-encoded.
		return hrefEncode(tempHref.toString());
	}
	
	/**
	 * 处理缓冲区字符串
	 * 规则为：缓冲区字符串形如 对象名.属性名
	 * 从session中取出对象名对应的对象，并通过反射调用其get方法取得属性值
	 * @param cacheStr 缓冲区字符串
	 * @return 属性值，取不到时返回空字符串
	 */
	private String getCacheValue(String cacheStr){
		if(cacheStr == null){
			return "";
		}
		int poi = cacheStr.indexOf(CACHE_STR_SEPERATOR);
		// A token without a dot, or with the dot first or last, yields "". For example,
		// "user.name" reads session attribute "user" and calls getName().
		if(poi == -1 || poi == 0 || poi == cacheStr.length() -1){
			return "";
		}
		String objName = cacheStr.substring(0, poi);
		String attrName = cacheStr.substring(poi+1);
		Object obj = session.getAttribute(objName);
		if(obj == null){
			return "";
		}
		Class c = obj.getClass();
		String method_name = "get"+attrName.substring(0,1).toUpperCase()+attrName.substring(1);
		Object resultObj = null;
		try {
			// getMethod finds only public no-argument getters, including inherited ones; any
			// reflection failure is printed and yields "".
			Method method = c.getMethod(method_name, new Class[]{});
			resultObj = method.invoke(obj, new Object[]{});
		} catch (SecurityException e2) {
			e2.printStackTrace();
			return "";
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
			return "";
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
			return "";
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
			return "";
		} catch (InvocationTargetException e2) {
			e2.printStackTrace();
			return "";
		}
		// A getter returning null yields "", and any other result is turned into text with
		// toString.
		if(resultObj == null){
			return "";
		}
		return resultObj.toString();
	}
	
	/**
	 * 对链接进行编码，编码次数在带有重复编码参数（例：ftr_encode=3）
	 * 中指定，将?之后跟的参数值进行重复编码若干次，形成的新链接将返回
	 * 返回的链接中不再带有重复编码参数
	 * @param href 需要进行处理的链接地址（可以含有?之后的参数）
	 * @return 编码后的链接
	 */
	private String hrefEncode(String href){
		if(href == null){
			return href;
		}
		// The marker is taken after the last '?'. matches requires the whole tail to fit the
		// pattern, so "ftr_encode=0" or "ftr_encode=2&z=1" leaves the link unchanged.
		int poi = href.lastIndexOf("?");
		if(poi == -1 || poi == href.length()-1){
			return href;
		}
		String encodeStr = href.substring(poi+1);
		if(!encodeStr.matches(REGEX_HREF_ENCODE)){
			return href;
		}
		// The marker is stripped first, then the first '?' of what remains starts the query whose
		// values are encoded.
		href = href.substring(0,poi);
		int encodeTime = Integer.parseInt(encodeStr.split("=")[1]);
		StringBuffer hrefsb = new StringBuffer(href);
		int left = hrefsb.indexOf("?");
		int right;
		if(left == -1 || left == hrefsb.length()-1){
			return hrefsb.toString();
		}
		
		// Each value runs from an '=' to the next '&' or the end. For example, "a.jsp?y=b
		// c?ftr_encode=2" encodes "b c" to "b+c" and then "b%2Bc", giving "a.jsp?y=b%2Bc".
		left = hrefsb.indexOf("=",left+1);
		String pvalue;
		while(left != -1){
			right = hrefsb.indexOf("&",left);
			if(right == -1){
				pvalue = hrefsb.substring(left+1);
			}else{
				pvalue = hrefsb.substring(left+1,right);
			}
			for(int i = 0; i < encodeTime; i++){
				try {
					pvalue = URLEncoder.encode(pvalue,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// UTF-8 is a charset every Java runtime must support; if encoding still
					// failed, the marker-free link would be returned unencoded.
					return href;
				}
			}
			if(right == -1){
				hrefsb.replace(left+1,hrefsb.length(),pvalue);
			}else{
				hrefsb.replace(left+1,right,pvalue);
			}
			left = hrefsb.indexOf("=",right+1);
			// The loop stops after a value that ran to the end of the string.
			if(right == -1 || right == hrefsb.length()){
				break;
			}
		}
		return hrefsb.toString();
	}

	/**
	 * Replaces the five HTML-special characters and returns null for null input. For example, "a<b
	 * & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String text){
		if(text == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char ch = text.charAt(i);
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * 设置session对象，用于缓存获取
	 * @param session
	 */
	public void setSession(HttpSession session) {
		// Must be called before construct for <% %> tokens in links to resolve from session
		// attributes.
		this.session = session;
	}
}
