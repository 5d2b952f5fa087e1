/*
 * Holds one search hit for display: its identifiers, its summaries, its attached files and a map
 * of extra field values. Scalar values are set through plain setters. The attachment list and the
 * attribute map can be replaced whole through their setters, or grown one entry at a time with the
 * add methods, which create the collection on first use. Getters return the stored collections
 * themselves, so a caller who changes them changes this element.
 */
package com.dalritra.eoms.fulltext.serviceInterface.model;

import com.dalritra.eoms.fulltext.model.AttachmentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果的容器
 */
public class ResultElement
{

    /**
     * 记录id<br>
     * 
     */
    private String docId;

    /**
     * 记录所属的索引库id<br>
     * 
     */
    private String indexCategoryId;

    /**
     * 索引记录在Lucene文件系统中的物理路径<br>
     * 
     */
    private String hltTextPath;

    /**
     * 全文正文(支持高亮显示，超过显示长度则截取一部分)<br>
     */
    private String fileSummary;

    /**
     * 对应自定义索引库的第三方附件摘要<br>
     * 
     */
    private String attachSummary;

    /**
     * 记录关联的父子附件<br>
     * 
     */
    private List<AttachmentInfo> attachments;

    /**
     * 一些catchAttribute的键值对K:索引字段名，V:字段对应值<br>
     * 
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    /**
     * initFact用于附件集合的创建<br>
     */
    private int initFact = 5;

    /**
     * 获取id<br>
     * 
     * @return 记录id
     */
    public String getDocId()
    {

        return docId;
    }

    /**
     * 获取记录所属的索引库id<br>
     * 
     * @return indexCategoryId
     */
    public String getIndexCategoryId()
    {

        return indexCategoryId;
    }

    /**
     * 获取索引记录的物理位置<br>
     * 
     * @return 索引记录的物理位置
     */
    public String getHltTextPath()
    {

        return hltTextPath;
    }

    /**
     * 获取文件汇总信息<br>
     * 
     * @return 全文正文(支持高亮显示，超过显示长度则截取一部分)
     */
    public String getFileSummary()
    {

        return fileSummary;
    }

    /**
     * 获取附件汇总信息<br>
     * 
     * @return 对应自定义索引库的第三方附件摘要
     */
    public String getAttachSummary()
    {

        return attachSummary;
    }

    /**
     * 获取父子附件信息<br>
     * 
     * @return 父子附件信息
     */
    public List<AttachmentInfo> getAttachments()
    {

        // Stays null until addAttachment or setAttachments runs, so callers must handle a null
        // list for hits without attachments.
        return attachments;
    }

    /**
     * 获取记录的其他相关属性<br>
     * 
     * @return 记录的其他相关属性
     */
    public Map<String, String> getAttributes()
    {

        // Non-null by default because the field starts as an empty map; it is null only after
        // setAttributes(null).
        return attributes;
    }

    /**
     * 添加附件关联<br>
     * 
     * @param attachment 添加附件信息
     */
    public void addAttachment(AttachmentInfo attachment)
    {

        // Lazy creation: initFact is read only here, so changing it after the first attachment has
        // been added has no effect on the existing list.
        if (attachments == null)
        {
            attachments = new ArrayList<AttachmentInfo>(initFact);
        }
        attachments.add(attachment);
    }

    /**
     * 添加记录相关属性<br>
     * 
     * @param name 属性名
     * @param value 属性值
     */
    public void addAttributes(String name, String value)
    {

        // Rebuilds the map only if setAttributes(null) cleared it; otherwise the initial empty map
        // is reused.
        if (attributes == null)
        {
            attributes = new HashMap<String, String>();
        }
        // A repeated name overwrites the earlier value, since HashMap keeps one value per key.
        attributes.put(name, value);
    }

    /**
     * 设置记录id<br>
     * 
     * @param docId 记录id
     */
    public void setDocId(String docId)
    {

        this.docId = docId;
    }

    /**
     * 设置索引库id<br>
     * 
     * @param indexCategoryId 索引库id
     */
    public void setIndexCategoryId(String indexCategoryId)
    {

        this.indexCategoryId = indexCategoryId;
    }

    /**
     * 设置索引记录的物理位置<br>
     * 
     * @param hltTextPath 索引记录的物理位置
     */
    public void setHltTextPath(String hltTextPath)
    {

        this.hltTextPath = hltTextPath;
    }

    /**
     * 设置父子附件信息<br>
     * 
     * @param attachments 父子附件信息
     */
    public void setAttachments(List<AttachmentInfo> attachments)
    {

        // Stores the given list reference, so later addAttachment calls append to the caller's
        // list.
        this.attachments = attachments;
    }

    /**
     * 设置其他属性<br>
     * 
     * @param attributes 其他属性键值对
     */
    public void setAttributes(Map<String, String> attributes)
    {

        this.attributes = attributes;
    }

    /**
     * 设置文件汇总信息<br>
     * 
     * @param fileSummary 文件汇总信息
     */
    public void setFileSummary(String fileSummary)
    {

        this.fileSummary = fileSummary;
    }

    /**
     * 获取initFact，用于附件集合的创建<br>
     * 
     * @return initFact
     */
    public int getInitFact()
    {

        return initFact;
    }

    /**
     * 设置initFact参数 <br>
     * 
     * @param initFact initFact，用于附件集合的创建
     */
    public void setInitFact(int initFact)
    {

        // Sets only the initial capacity of the attachment list; it does not limit how many
        // attachments can be added.
        this.initFact = initFact;
    }

    /**
     * 设置attachSummary 
     * 
     * @param attachSummary 对应自定义索引库的第三方附件摘要
     */
    public void setAttachSummary(String attachSummary)
    {

        this.attachSummary = attachSummary;
    }

   
}
