package com.dalritra.eoms.fulltext.common.constant;

/**
 * 常量类
 */
public class Constant {

    /**系统配置属性，文件索引表字段对应的索引字段的匹配Key*/
    public final static String FILE_INDEX_FIELD_CFG_KEYNAME = "fileIndexFieldCfgKeyname";

    /**系统配置属性，数据库索引表字段对应的索引字段的匹配Key*/
    public final static String DB_INDEX_FIELD_CFG_KEYNAME = "DBIndexFieldCfgKeyname";

    /**索引分类的匹配关键字：物理分类*/
    public final static String INDEX_CATEGORY_PHYSICAL = "indexCategory_physical";

    /**索引分类的匹配关键字：逻辑分类*/
    public final static String INDEX_CATEGORY_LOGICAL = "indexCategory_logical";

    /**索引分类的匹配关键字：逻辑分类以'-'拼接活动名称的分类名称，这是逻辑分类用在标签云展示的名称*/
    public final static String INDEX_CATEGORY_LOGICAL_DISPLAYNAME = "indexCategoryLogicalDisplayname";

    /**逻辑分类的父节点ID*/
    public final static String INDEX_CATEGORY_LOGICAL_PARENTID = "indexCategoryLogicalParentID";

    /**所有的主键值*/
    public final static String INDEX_CATEGORY_LOGICAL_RESULTS = "indexCategoryLogicalResults";

    /**文件的来源：手动添加*/
    public final static long FILE_SOURCE_FROM_MANUAL_CFG                = 0;

    /**文件的来源：数据库*/
    public final static long FILE_SOURCE_FROM_DB                        = 1;

    /**文件的来源：Blob二进制数据*/
    public final static long FILE_SOURCE_FROM_BLOB                      = 2;

    /**分析器的类名*/
    public final static String ANALYZER_CLASS_NAME                      = "net.paoding.analysis.analyzer.PaodingAnalyzer";

    /**检索会话的缓存*/
    public final static String FTR_SESSION_CACHE                        = "ftrSessionCache";

    /**检索会话索引分类名称的缓存*/
    public final static String FTR_SESSION_CATEGORYNAME_CACHE           = "ftrSessionCategoryCache";

    /**索引维护方式：系统自动维护*/
    public final static long INDEX_MAINTAIN_WAY_AUTO                    = 1;

    /**索引维护方式：PC人工维护*/
    public final static long INDEX_MAINTAIN_WAY_MANUAL                  = 2;

    /**字符串转换成：整型*/
    public final static String NUMERIC_FIELD_INTEGER                    = "Integer";

    /**字符串转换成：长整型*/
    public final static String NUMERIC_FIELD_LONG                       = "Long";

    /**字符串转换成：浮点性*/
    public final static String NUMERIC_FIELD_FLOAT                      = "Float";

    /**字符串转换成：双精度*/
    public final static String NUMERIC_FIELD_DOUBLE                     = "Double";
}
