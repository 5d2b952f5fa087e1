/*
 * Collects one page of search output: the total hit count, a spelling suggestion, related keywords
 * and the list of result elements. Both lists start null and are created by the first add call, or
 * replaced by their setters. Getters return the stored lists directly, so they can be null when
 * nothing was added or set.
 */
package com.dalritra.eoms.fulltext.serviceInterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果信息<br>
 */
public class UltraSearchResult
{

    /**
     * 需要返回到界面的搜索结果总数<br>
     * 
     */
    private int totalRecords = 0;

    /**
     * 输入拼写查询提示搜索词<br>
     * 
     */
    private String suggestionKeyword;

    /**
     * 输入相关查询提示搜索词<br>
     * 
     */
    private List<String> relativeKeywords;

    /**
     * 一条搜索记录的封装信息<br>
     * 
     */
    private List<ResultElement> resultElements;

    /**
     * initFact用于相关查询词集合的创建<br>
     */
    private int initFact = 5;

    /**
     * 获取记录总数<br>
     * 
     * @return 记录总数
     */
    public int getTotalRecords()
    {

        // Returns 0 when never set, because the field starts at 0.
        return totalRecords;
    }

    /**
     * 获取某一记录的信息<br>
     * 
     * @return 一条搜索记录的封装信息
     */
    public List<ResultElement> getResultElement()
    {

        // Null until addResultElement or setResultElement runs, so callers still need a null
        // check.
        return resultElements;
    }

    /**
     * 获取相关查询词<br>
     * 
     * @return 相关查询词
     */
    public List<String> getRelativeKeyword()
    {

        return relativeKeywords;
    }

    /**
     * 获取拼写查询提示<br>
     * 
     * @return 拼写查询提示
     */
    public String getSuggestionKeyword()
    {

        return suggestionKeyword;
    }

    /**
     * 添加关联词<br>
     * 
     * @param kwd 关联词
     */
    public void addRelativeKWD(String kwd)
    {

        if (relativeKeywords == null)
        {
            // initFact sizes this list only when it is first built here; resultElements below uses
            // ArrayList's default capacity instead.
            relativeKeywords = new ArrayList<String>(initFact);
        }
        relativeKeywords.add(kwd);
    }

    /**
     * 增加一条搜索结果信息<br>
     * 
     * @param element 一条搜索结果信息
     */
    public void addResultElement(ResultElement element)
    {

        if (resultElements == null)
        {
            resultElements = new ArrayList<ResultElement>();
        }
        resultElements.add(element);
    }

    /**
     * 设置返回到界面的搜索记录数量<br>
     * 
     * @param totalRecords 返回到界面的搜索记录数量
     */
    public void setTotalRecords(int totalRecords)
    {

        this.totalRecords = totalRecords;
    }

    /**
     * 设置拼写猜想词<br>
     * 
     * @param suggestionKeyword 拼写猜想词
     */
    public void setSuggestionKeyword(String suggestionKeyword)
    {

        this.suggestionKeyword = suggestionKeyword;
    }

    /**
     * 设置相关查询词<br>
     * 
     * @param relativeKeywords 相关查询词
     */
    public void setRelativeKeyword(List<String> relativeKeywords)
    {

        // Replaces the list outright, so keywords added earlier through addRelativeKWD are
        // dropped.
        this.relativeKeywords = relativeKeywords;
    }

    /**
     * 设置搜索结果<br>
     * 
     * @param resultElements 搜索结果
     */
    public void setResultElement(List<ResultElement> resultElements)
    {

        this.resultElements = resultElements;
    }

    /**
     * 获取initFact，用于相关查询词集合的创建<br>
     * 
     * @return initFact，用于相关查询词集合的创建
     */
    public int getInitFact()
    {

        return initFact;
    }

    /**
     * 设置initFact参数 <br>
     * 
     * @param initFact initFact，用于相关查询词集合的初始化
     */
    public void setInitFact(int initFact)
    {

        // Has no effect once relativeKeywords exists, since the value is read only when that list
        // is created.
        this.initFact = initFact;
    }

}
