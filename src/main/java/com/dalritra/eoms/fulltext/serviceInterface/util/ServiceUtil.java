/*
 * Turns Lucene search output into the service's result objects and builds supporting data for the
 * service implementation. wrapSearchResult walks the page's documents. For each one,
 * wrapResultElement reads identity fields named by system parameters, decides between a file
 * record and a database record, fills extra attributes and adds a highlighted or trimmed summary.
 * getReaderByCagtegoryId maps requested category ids to the index readers to search, and
 * constructCategoryItem renders a category tree as nested XML by paging child rows from the
 * database. The highlight helper and the highlighter are instance fields, built on first need and
 * reused by every later summary and attribute call on the same instance.
 */
package com.dalritra.eoms.fulltext.serviceInterface.util;

import com.dalritra.eoms.common.core.component.data.DataRow;
import com.dalritra.eoms.common.core.component.data.DataTable;
import com.dalritra.eoms.common.core.component.data.QueryAdapter;
import com.dalritra.eoms.common.core.util.StringUtils;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.common.constant.Constant;
import com.dalritra.eoms.fulltext.common.util.FileUtil;
import com.dalritra.eoms.fulltext.manager.HighLighter;
import com.dalritra.eoms.fulltext.manager.HitCache;
import com.dalritra.eoms.fulltext.model.AttachmentInfo;
import com.dalritra.eoms.fulltext.model.HighLightAttr;
import com.dalritra.eoms.fulltext.model.IndexCategory;
import com.dalritra.eoms.fulltext.model.SearchCondition;
import com.dalritra.eoms.fulltext.serviceInterface.model.ResultElement;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;
import com.dalritra.eoms.fulltext.serviceInterface.service.UltraSearchService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.jdom.output.XMLOutputter;

/**
 * 对应service接口内一些中间方法，主要为service实现做一定工具化<br>
 */
public class ServiceUtil
{

    /**
     * 字段类型的枚举<br>
     */
    public enum FieldType
    {
        /**
         * 文件字段(如：正文，附件)
         */
        FILE_FIELD,
        /**
         * 数据库字段
         */
        DB_FIELD
    }

    /**
     * 高亮帮助对象<br>
     * 
     */
    private HighLightAttr highLightAttr;

    /**
     * 高亮处理对象<br>
     * 
     */
    private HighLighter highLighter;

    /**
     * 根据传入的行ID，生成树形结构的XML <br>
     * 
     * @param id 节点ID
     * @param displayName 节点名
     * @param xml xml
     * @param subSql 子节点SQL
     * @param qa 数据库操作对象
     */
    public void constructCategoryItem(String id, String displayName,
            StringBuffer xml, String subSql, QueryAdapter qa)
    {

        // Any null argument ends the call before anything is appended, which also ends recursion
        // for a child row whose pid is null.
        if (id == null || displayName == null || xml == null
                || subSql == null || qa == null)
        {
            return;

        }
        // The id and name are written escaped, as XML attribute values.
        XMLOutputter escaper = new XMLOutputter();
        xml.append("<item id=\"");
        xml.append(escaper.escapeAttributeEntities(id));
        xml.append("\" name=\"");
        xml.append(escaper.escapeAttributeEntities(displayName));
        xml.append("\">\n");

        DataTable subItems;
        DataRow item;
        // Children are fetched twenty rows per query; pageNum is pre-incremented in the loop test,
        // so the first query asks for page 1.
        int pageSize = 20;
        int pageNum = 0;
        int len;
        loop : while (++pageNum > 0)
        {
            // Each page query binds this node's id as the only parameter of subSql, so subSql must
            // select the children of one parent and return pid and displayname columns.
            subItems = qa.executeQuery(subSql, new Object[] { id }, pageNum,
                    pageSize, -1);
            // A null or empty page is the only way out of the loop: with 45 children, pages 1 to 3
            // return 20, 20 and 5 rows, and page 4 returns none.
            if (subItems == null || subItems.length() <= 0)
            {
                break loop;
            }
            len = subItems.length();
            for (int i = 0; i < len; i++)
            {
                item = subItems.getDataRow(i);
                if (item != null)
                {
                    // Recursing before the closing tag below nests each child's item element, with
                    // its whole subtree, inside this one.
                    constructCategoryItem(item.getString("pid"), StringUtils
                            .checkNullString(item.getString("displayname")),
                            xml, subSql, qa);
                }
            }
        }
        // The closing tag is written only after every child page is processed, which keeps the XML
        // properly nested.
        xml.append("</item>\n");
    }

    /**
     * 根据索引库，获取索引库对应的物理索引对象<br>
     * 
     * @param categoryId 索引库id
     * @return 物理索引对象集合
     */
    public List<IndexReader> getReaderByCagtegoryId(List<String> categoryId)
    {

        boolean isAll = false;// 是否标识搜索全部物理索引库
        // A null or empty request means every physical category: the ids then come from
        // SystemContext and the parent filtering below is skipped.
        if (categoryId == null || categoryId.size() <= 0)
        {
            isAll = true;
            // 获取保存在系统缓存中的所有物理索引id
            categoryId = SystemContext.getAllPhysicCategoryKey();
        }
        List<String> pureCategoryId = new ArrayList<String>();
        
        if (!isAll)
        {
            IndexCategory temp_phy = null;
            Map<String, Object> temp_logical = null;
            String parentId = null;
            // Keeps only ids whose direct parent is not itself requested. With [A, B] where B's
            // parent is A, only A is kept. With [A, C] where C's parent is B and B is not in the
            // list, both stay, because only the immediate parent is checked.
            for (int i = 0; i < categoryId.size(); i++)
            {
                // Physical and logical categories store the parent id differently: a physical one
                // on its IndexCategory object, a logical one under INDEX_CATEGORY_LOGICAL_PARENTID
                // in a map.
                if (SystemContext.isPhysicalCategory(categoryId.get(i)))
                {
                    // 如果是物理索引库
                    temp_phy = SystemContext.getPhysicalCategory(categoryId
                            .get(i));
                    parentId = temp_phy.getParentID();
                    if (parentId == null
                            || !categoryId.contains(parentId))
                    {
                        // 如果所有索引结构中最上层的节点
                        pureCategoryId.add(categoryId.get(i));
                    }

                }else{
                    // 如果是逻辑索引库
                    temp_logical = SystemContext.getLogicalCategory(categoryId.get(i));
                    parentId = (String) temp_logical.get(Constant.INDEX_CATEGORY_LOGICAL_PARENTID);
                    if (parentId == null
                            || !categoryId.contains(parentId))
                    {
                        // 如果所有索引结构中最上层的节点
                        pureCategoryId.add(categoryId.get(i));
                    }
                }
                
            }
        }
        else
        {
            // The all-physical ids need no filtering and are used as SystemContext returned them.
            pureCategoryId = categoryId;
        }
        List<IndexReader> readers = new ArrayList<IndexReader>();
        // 根据搜索索引库的id,获取索引库reader
        for (int i = 0; i < pureCategoryId.size(); i++)
        {
            // With isAll every id is already known to be physical, so the category-type lookup is
            // bypassed.
            if (isAll||SystemContext.isPhysicalCategory(pureCategoryId
                    .get(i)))
            {
                // 物理索引库
                IndexReader tempReader = SystemContext.getReader(pureCategoryId.get(i));
                readers.add(tempReader);
            }else{
                //逻辑索引库
                List<String> phykeys = (List<String>) SystemContext.getLogicalCategory(pureCategoryId.get(i)).get(Constant.INDEX_CATEGORY_LOGICAL_RESULTS);
                for(int j=0;j<phykeys.size();j++)
                {
                    IndexReader tempReader = SystemContext.getReader(phykeys.get(j));
                    readers.add(tempReader);
                }
            }
        }

        return readers;
    }

    /**
     * 将搜索的检索结果封装为系统通用的搜索结果对象UltraSearchResult<br>
     * 
     * @param hitCache 附有部分检索信息的命中结果汇总
     * @param documents 记录对象集合
     * @param searchService 全文检索对外开发接口
     * @param catchAttribute 需要在界面显示的字段
     * @return 系统通用的搜索结果对象
     */
    public UltraSearchResult wrapSearchResult(HitCache hitCache,
            List<Document> documents, UltraSearchService searchService,
            List<String> catchAttribute)
    {

        UltraSearchResult result = null;
        // Returns null, not an empty result, when the hit cache, the document list or the service
        // is missing; a null catchAttribute is allowed and just adds no attributes.
        if (hitCache == null || documents == null || searchService == null)
        {
            return result;
        }
        result = new UltraSearchResult();
        // The total is totalHits of the whole query, not the size of this page, so it can exceed
        // documents.size().
        result.setTotalRecords(hitCache.getTopDocs().totalHits);
        // 设置拼写查询提示
        result.setSuggestionKeyword(hitCache.getSuggestionKeyword());
        // 设置相关查询提示
        result.setRelativeKeyword(hitCache.getRelativeKeyword());
        int len = documents.size();
        // 获取当前页各个document的文档号
        List<Integer> hitNumbers = hitCache.getCurrentPageDocNum();

        List<ResultElement> resultElements = new ArrayList<ResultElement>(len);
        for (int i = 0; i < len; i++)
        {
            Document document = documents.get(i);
            // A null document is skipped but i still advances, so the pairing with hitNumbers
            // stays aligned and the page simply holds fewer entries.
            if (document != null)
            {
                ResultElement element = wrapResultElement(hitCache, document,
                        hitNumbers.get(i).intValue(), searchService,
                        catchAttribute);
                if (element != null)
                {
                    resultElements.add(element);
                }
            }
        }
        // The list is set even when empty, so a page with no documents gives an empty list rather
        // than null.
        result.setResultElement(resultElements);
        return result;
    }

    /**
     * 根据一条记录Document，转换成对应的UltraSearchResult中的ResultElement<br>
     * 
     * @param hitCache 附有部分检索信息的命中结果汇总
     *            
     * @param document 记录对象
     *           
     * @param hitNum 文档号(document在Lucene索引中的编号)
     *          
     * @param searchService 全文检索对外开发接口
     * @param catchAttribute 需要捕获的额外字段
     * @return 系统通用的界面显示记录
     */
    private ResultElement wrapResultElement(HitCache hitCache, Document document,
            int hitNum, UltraSearchService searchService,
            List<String> catchAttribute)
    {

        ResultElement element = new ResultElement();
        // 设置记录id
        element.setDocId(document.get(SystemContext
                .getSysParameter("IndexDocumentIdentity")));
        // 设置记录所属索引库ID
        element.setIndexCategoryId(document.get(SystemContext
                .getSysParameter("IndexFieldCategoryID")));
        // 获取附加字段
        element.setHltTextPath(document.get(SystemContext
                .getSysParameter("AdditionalFilePathFieldName")));
        // 设置父子附件信息
        String attachStr = document.get(SystemContext
                .getSysParameter("IndexFieldFormAttach"));
        // Documents without the attachment field keep a null attachment list.
        if (attachStr != null)
        {
            element.setAttachments(AttachmentInfo.parseXml(attachStr));
        }
        // 设置记录的其他属性
        // 定义字段类型
        // 判断当前对象的字段为文件字段还是数据库字段
        FieldType fieldType = null;

        // 获取对应所有字段
        Map<FieldType, Map<String, String>> allFields = searchService
                .getAllIndexedField(element.getIndexCategoryId());
        // If the service returns no field map, fieldType stays null and neither summary is
        // computed, so the element carries only its ids, path and attachments.
        if (allFields != null)
        {
            Map<String, String> fields = null;
            // A record counts as a file record when it has either the file-name field or the
            // file-path field; only when both are absent is it treated as a database record. This
            // choice also picks which summary is built below.
            if (document.get(SystemContext
                    .getSysParameter("FileFieldAttributeName")) == null
                    && document.get(SystemContext
                            .getSysParameter("FileFieldAttributePath")) == null)
            {
                // 如果为数据库字段
                fields = allFields.get(FieldType.DB_FIELD);
                fieldType = FieldType.DB_FIELD;
            }
            else
            {
                // 为文件类型字段
                fields = allFields.get(FieldType.FILE_FIELD);
                fieldType = FieldType.FILE_FIELD;
            }
            // Attributes are added only when the map holds an entry for the chosen type.
            if (fields != null)
            {
                addAttrToResultElement(element, hitCache, document, fields,
                        catchAttribute);
            }
        }
        // 设置记录的其他摘要性信息
        if (FieldType.FILE_FIELD.equals(fieldType))
        {
            element.setFileSummary(getFileSummary(hitCache, document, hitNum,
                    element.getIndexCategoryId()));
        }
        if (FieldType.DB_FIELD.equals(fieldType))
        {
            element.setAttachSummary(getAttachSummary(hitCache, document,
                    hitNum, element.getIndexCategoryId()));
        }
        return element;
    }

    /**
     * 获取一些内容摘要信息 <br>
     * 
     * @param hitCache 附有部分检索信息的命中结果汇总
     * @param document 记录对象
     * @param hitNum 文档号(document在Lucene索引中的编号)
     * @param categoryId 索引库id
     * @return 内容摘要信息
     * 
     */
    private String getFileSummary(HitCache hitCache, Document document,
            int hitNum, String categoryId)
    {

        String summary = null;
        // The summary stays null if categoryId is null or names no physical category, so a logical
        // category id yields no summary.
        if (categoryId != null)
        {
            IndexCategory category = SystemContext
                    .getPhysicalCategory(categoryId);
            if (category != null)
            {
                // A flag of 1 means the text lives in a separate file whose path is stored in the
                // document; any other value means the content field in the index is used.
                if (category.getIsAddHLTText() == 1L)
                {
                    // 采用附加类型,获取附加字段内容
                    String filePath = document.get(SystemContext
                            .getSysParameter("AdditionalFilePathFieldName"));
                    try
                    {
                        summary = FileUtil.readFile(filePath);
                    }
                    catch (IOException e)
                    {
                        // The read failure is printed and the summary reset to null before the
                        // emptiness check below.
                        e.printStackTrace();
                        summary = null;
                    }
                }
                else
                {
                    // 直接使用内置类型
                    summary = document.get(SystemContext
                            .getSysParameter("IndexFieldDefaultContent"));
                }
                // Highlighting or trimming runs only when StringUtils.checkNullString does not
                // yield an empty string.
                if (!"".equals(StringUtils.checkNullString(summary)))
                {
                    SearchCondition searchCondition = hitCache
                            .getSearchCondition();
                    // Highlighting applies only when the search condition marks the content field
                    // for highlighting; otherwise the text is only cut to length in the else
                    // branch.
                    if (searchCondition
                            .containHLTFld(SystemContext
                                    .getSysParameter("IndexFieldDefaultContent")))
                    {
                        // 如果包含高亮处理字段，则设置
                        if (highLightAttr == null)
                        {
                            // Analyzer, size, prefix and suffix are read from SystemContext once,
                            // when the shared helper is first created, and reused afterwards, so a
                            // later parameter change does not reach this instance.
                            highLightAttr = new HighLightAttr();
                            highLightAttr
                                    .setAnalyzer(SystemContext.getAnalyzer());
                            highLightAttr.setHltContentSize(Integer.parseInt(SystemContext.getSysParameter("HLTContentSize")));
                            highLightAttr.setHltPrefix(SystemContext
                                    .getSysParameter("HLTPrefix"));
                            highLightAttr.setHltSuffix(SystemContext
                                    .getSysParameter("HLTSuffix"));
                        }
                        // These per-call values are overwritten on every use because the helper
                        // object is shared with the attachment-summary and attribute paths.
                        highLightAttr.setSourceContent(summary);
                        highLightAttr.setCondition(searchCondition
                                .getHLTConditionValue(SystemContext
                                        .getSysParameter("IndexFieldDefaultContent")));
                        highLightAttr
                                .setFieldName(SystemContext.getSysParameter("IndexFieldDefaultContent"));
                        // hitNum is paired with the reader of the searcher that produced the hits,
                        // so the document number refers to that reader's index.
                        highLightAttr.setDoc(hitNum);
                        IndexSearcher searcher = (IndexSearcher) hitCache
                                .getSearcher();
                        highLightAttr.setReader(searcher.getIndexReader());
                        if (highLighter == null)
                        {
                            highLighter = new HighLighter();
                        }
                        try
                        {
                            summary = highLighter
                                    .highLight(highLightAttr, true)
                                    .getSourceContent();
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            // On a highlight failure the raw text is cut to HLTContentSize
                            // characters, and Math.min keeps shorter text whole. With a size of
                            // 200, a 500-character text becomes its first 200 characters and a
                            // 150-character text is left as is.
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                        catch (InvalidTokenOffsetsException e)
                        {
                            e.printStackTrace();
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                    }
                    else
                    {
                        // 不包含高亮处理字段，直接返回预订大小的字符
                        if (summary
                                .length() > Integer.parseInt(SystemContext
                                .getSysParameter("HLTContentSize")))
                        {
                            summary = summary.substring(0, Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize")));
                        }
                    }
                }
            }

        }
        return summary;
    }

    /**
     * 根据对应的索引库id,获取记录中的索引摘要信息（目前适用自定义索引库字段）<br>
     * 
     * @param hitCache 附有部分检索信息的命中结果汇总
     * @param document 记录对象
     * @param hitNum 文档号(document在Lucene索引中的编号)
     * @param categoryId 索引库id
     * @return 记录摘要信息
     */
    private String getAttachSummary(HitCache hitCache, Document document,
            int hitNum, String categoryId)
    {

        String summary = null;
        // Follows getFileSummary step for step, but the built-in text and the highlight condition
        // use the RelationAttIndexField field instead of the default content field.
        if (categoryId != null)
        {
            IndexCategory category = SystemContext
                    .getPhysicalCategory(categoryId);
            if (category != null)
            {
                // The same flag selects an external file here, so for a flagged category both
                // summary methods read the same file text.
                if (category.getIsAddHLTText() == 1L)
                {
                    // 采用附加类型,获取附加字段内容
                    String filePath = document.get(SystemContext
                            .getSysParameter("AdditionalFilePathFieldName"));
                    try
                    {
                        summary = FileUtil.readFile(filePath);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        summary = null;
                    }
                }
                else
                {
                    // 直接使用内置类型
                    summary = document.get(SystemContext
                            .getSysParameter("RelationAttIndexField"));
                }
                if (!"".equals(StringUtils.checkNullString(summary)))
                {
                    SearchCondition searchCondition = hitCache
                            .getSearchCondition();
                    // Highlighting depends on whether the condition marks RelationAttIndexField,
                    // regardless of whether the content field is marked.
                    if (searchCondition
                            .containHLTFld(SystemContext
                                    .getSysParameter("RelationAttIndexField")))
                    {
                        // 如果包含高亮处理字段，则设置
                        if (highLightAttr == null)
                        {
                            highLightAttr = new HighLightAttr();
                            highLightAttr
                                    .setAnalyzer(SystemContext.getAnalyzer());
                            highLightAttr.setHltContentSize(Integer.parseInt(SystemContext.getSysParameter("HLTContentSize")));
                            highLightAttr.setHltPrefix(SystemContext
                                    .getSysParameter("HLTPrefix"));
                            highLightAttr.setHltSuffix(SystemContext
                                    .getSysParameter("HLTSuffix"));
                        }
                        highLightAttr.setSourceContent(summary);
                        highLightAttr.setCondition(searchCondition
                                .getHLTConditionValue(SystemContext
                                        .getSysParameter("RelationAttIndexField")));
                        highLightAttr
                                .setFieldName(SystemContext.getSysParameter("RelationAttIndexField"));
                        highLightAttr.setDoc(hitNum);
                        IndexSearcher searcher = (IndexSearcher) hitCache
                                .getSearcher();
                        highLightAttr.setReader(searcher.getIndexReader());
                        if (highLighter == null)
                        {
                            highLighter = new HighLighter();
                        }
                        try
                        {
                            summary = highLighter
                                    .highLight(highLightAttr, true)
                                    .getSourceContent();
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            // Same fallback as in getFileSummary: the text is trimmed to at most
                            // HLTContentSize characters.
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                        catch (InvalidTokenOffsetsException e)
                        {
                            e.printStackTrace();
                            summary = summary.substring(0, Math.min(summary.length(), Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize"))));
                        }
                    }
                    else
                    {
                        // 不包含高亮处理字段，直接返回预订大小的字符
                        if (summary
                                .length() > Integer.parseInt(SystemContext
                                .getSysParameter("HLTContentSize")))
                        {
                            summary = summary.substring(0, Integer
                                    .parseInt(SystemContext
                                            .getSysParameter("HLTContentSize")));
                        }
                    }
                }
            }

        }
        return summary;
    }

    /**
     * 根据索引库字段与对应捕获字段判断该字段对应的值是否为需显示值<br>
     * 
     * @param element 需要构建的元素
     * @param hitCache 附有部分检索信息的命中结果汇总
     * @param document 记录对象
     * @param fields 对应字段
     * @param catchAttribute 需要捕获的额外字段
     * 
     */
    private void addAttrToResultElement(ResultElement element,
            HitCache hitCache, Document document, Map<String, String> fields,
            List<String> catchAttribute)
    {

        int len = 0;
        // Values are looked up only for the names in catchAttribute; with a null list len stays 0
        // and no attributes are added.
        if (catchAttribute != null)
        {
            len = catchAttribute.size();
        }
        SearchCondition sc = hitCache.getSearchCondition();
        String fldName = null;
        String fldValue = null;
        for (int i = 0; i < len; i++)
        {
            fldName = catchAttribute.get(i);
            fldValue = null;
            // A null name, or a field missing from this document, leaves fldValue null, so that
            // name is not added.
            if(fldName!=null)
            {
                fldValue = document.get(fldName);
            }
            // Only names the search condition marks for highlighting go through the highlighter;
            // the others are stored as read, untrimmed.
            if (fldValue != null
                    && sc.containHLTFld(fldName))
            {
                // The helper is shared with the summary methods, so whichever path runs first
                // fixes its analyzer and markup settings.
                if (highLightAttr == null)
                {
                    highLightAttr = new HighLightAttr();
                    highLightAttr.setAnalyzer(SystemContext.getAnalyzer());
                    highLightAttr.setHltContentSize(Integer.parseInt(SystemContext.getSysParameter("HLTContentSize")));
                    highLightAttr.setHltPrefix(SystemContext
                            .getSysParameter("HLTPrefix"));
                    highLightAttr.setHltSuffix(SystemContext
                            .getSysParameter("HLTSuffix"));
                }
                highLightAttr.setSourceContent(fldValue);
                highLightAttr.setFieldName(fldName);

                highLightAttr.setCondition(sc.getHLTConditionValue(fldName));
                if (highLighter == null)
                {
                    highLighter = new HighLighter();
                }
                try
                {
                    // On success the highlighted text replaces the raw value.
                    fldValue = highLighter.highLight(highLightAttr, false)
                            .getSourceContent();
                }
                catch (ParseException e)
                {
                    // A failure falls back to the raw value cut to at most HLTContentSize
                    // characters.
                    e.printStackTrace();
                    fldValue = fldValue
                            .substring(0, Math.min(fldValue.length(), Integer.parseInt(SystemContext
                                    .getSysParameter("HLTContentSize"))));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    fldValue = fldValue
                            .substring(0, Math.min(fldValue.length(), Integer.parseInt(SystemContext
                                    .getSysParameter("HLTContentSize"))));
                }
                catch (InvalidTokenOffsetsException e)
                {
                    e.printStackTrace();
                    fldValue = fldValue
                            .substring(0, Math.min(fldValue.length(), Integer.parseInt(SystemContext
                                    .getSysParameter("HLTContentSize"))));
                }
            }
            if (fldValue != null)
            {
                // addAttributes keeps one value per name, so a name listed twice in catchAttribute
                // is stored once.
                element.addAttributes(fldName, fldValue);
            }

        }
    }
}
