/*
 * Parameter holder for building highlighted search snippets with Lucene. It carries the analyzer,
 * the text and the query words, the snippet size, and the markup placed around each hit. It also
 * holds the index reader, document number and field name that locate the stored text. It has no
 * logic of its own: a caller fills it through the setters and another component reads it back.
 * Unless changed, the snippet size is 50 and hits are wrapped in a red font tag.
 */
package com.dalritra.eoms.fulltext.model;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;

/**
 * <p/>Title:HighLightAttr.java</p>
 * <p/>Description: LUCENE搜索高亮属性配置</p>
 */

public class HighLightAttr {
    /*LUCENE 分词方法*/
    private Analyzer analyzer;
    /*将解索用分词方法所转换后的字句进行高亮显示 (考虑中文分词，如有性能瓶颈时在启动缓存里加入高亮分词前后的映射表，避免重复分词映射 ) **/
    private String sourceContent;

    /*生成高亮摘要的源词汇*/
    private String condition;
    /* 搜索到记录摘要大小 */
    private int hltContentSize = 50;
    /*搜索词汇前缀*/
    private String hltPrefix = "<font color=\"red\">";
    /*搜索词汇后缀*/
    private String hltSuffix = "</font>";

    /*生成索引库时的模式及文件*/
    private IndexReader reader;
    /*Hiber获得的对应的LUCENE内部主键*/
    private int doc;
    /*生成摘要的字段*/
    private String fieldName;

    public String getSourceContent() {
        return sourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public int getHltContentSize() {
        return hltContentSize;
    }

    public void setHltContentSize(int hltContentSize) {
        this.hltContentSize = hltContentSize;
    }

    public String getHltPrefix() {
        return hltPrefix;
    }

    /**
     * Prefix and suffix are plain strings with no escaping here, so replacing one without the
     * other can leave unbalanced markup.
     */
    public void setHltPrefix(String hltPrefix) {
        this.hltPrefix = hltPrefix;
    }

    public String getHltSuffix() {
        return hltSuffix;
    }

    public void setHltSuffix(String hltSuffix) {
        this.hltSuffix = hltSuffix;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

	public IndexReader getReader() {
		return reader;
	}

	public void setReader(IndexReader reader) {
		this.reader = reader;
	}

	public int getDoc() {
		return doc;
	}

	/**
	 * A Lucene document number is only valid for the reader it came from, so doc and reader should
	 * be set together.
	 */
	public void setDoc(int doc) {
		this.doc = doc;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
    
}
