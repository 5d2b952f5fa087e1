package com.dalritra.eoms.fulltext.serviceInterface.service;

import com.dalritra.eoms.fulltext.model.SearchCondition;
import com.dalritra.eoms.fulltext.serviceInterface.model.UltraSearchResult;
import com.dalritra.eoms.fulltext.serviceInterface.util.ServiceUtil;

import java.util.List;
import java.util.Map;

/**
 * 對外提供整个全文检索的相关服务接口<br>
 */
public interface UltraSearchService
{

    /**
     * 重新初始化索引器对象池(慎用，建议此类操作不要频繁进行，因为比较耗费系统资源) <br>
     * 
     * @return 是否初始化成功
     */
    public boolean reInitIndexer();

    /**
     * 重新初始化搜索器对象池(慎用，建议此类操作不要频繁进行，因为比较耗费系统资源) <br>
     * 
     * @return 是否初始化成功
     */
    public boolean reInitSearcher();

    /**
     * 重新初始化索引库信息(慎用，建议此类操作不要频繁进行，因为比较耗费系统资源) <br>
     * 
     * @return 是否初始化成功
     */
    public boolean reInitIndexCategory();

    /**
     * 重新初始化全文检索参数配置(慎用，建议此类操作不要频繁进行，因为比较耗费系统资源) <br>
     * 
     * @return 是否初始化成功
     */
    public boolean reInitSysParameter();

    /**
     * 根据参数名获取参数配置<br>
     * 
     * @param name 参数名
     * @return 参数配置
     */
    public String getSysParameter(String name);

   /**
     * 获取全部索引库信息(包括物理索引库和逻辑索引库)<br>
     * 
     * @return 索引库信息
     */
    public Map<String, String> getIndexCategory();

    /**
     * 获取所有物理索引库信息<br>
     * 
     * @return 所有物理索引库信息
     */
    public Map<String, String> getPhysicalIndexCategory();
    /**
     * 获取所有逻辑索引库信息<br>
     * 
     * @return 所有逻辑索引库信息
     */
    public Map<String, String> getLogicalIndexCategory();
    /**
     * 获取索引库层级关系<br>
     * 
     * @return 索引库层级关系
     */
    public String getHierarchicalCategory();
    /**
     * 获取索引库（含逻辑索引库）对应的全部字段 <br>
     * 
     * @param indexCategoryId 索引库id
     * @return 全部字段信息
     */
    public Map<ServiceUtil.FieldType, Map<String, String>> getAllField(String indexCategoryId);
    /**
     * 获取索引库（含逻辑索引库）对应的已建索引的全部字段 <br>
     * 
     * @param indexCategoryId 索引库id
     * @return 索引的全部字段信息
     */
    public Map<ServiceUtil.FieldType, Map<String, String>> getAllIndexedField(String indexCategoryId);
    /**
     * 获取索引库（含逻辑索引库）对应的部分或者全部字段 <br>
     * 
     * @param indexCategoryId 索引库id
     * @param flag 是否返回全部字段 true：返回全部字段 false：返回显示的字段
     * 
     * @return 全部字段信息
     */
    public Map<ServiceUtil.FieldType, Map<String, String>> getField(String indexCategoryId,
            boolean flag);

    /**
     * 获取系统字段名称与对应的显示值的映射关系<br>
     * 
     * @return 系统字段信息
     */
    public Map<String, String> getSystemField();
    /**
     * 进行全文检索 <br>
     * 
     * @param indexCategoryIds 要搜索的索引库id
     * @param searchWord 搜索关键字
     * @param sc 搜索字段信息条件
     * @param pageNum 要显示的页数
     * @param pageSize 每页显示的信息数量
     * @param attrs 需要返回到界面的属性值
     * @return 检索结果
     */
    public UltraSearchResult search(List<String> indexCategoryIds,
            String searchWord, SearchCondition sc, int pageNum, int pageSize,
            List<String> attrs);
}
