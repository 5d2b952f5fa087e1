-- Tables of the full-text retrieval module. Written so that it can run again on an existing
-- database; the H2 stand-in runs it on every connection (jdbc.properties, INIT=RUNSCRIPT).

-- 索引类别
CREATE TABLE IF NOT EXISTS BS_T_FTR_INDEXCATEGORY (
  pid VARCHAR2(36) PRIMARY KEY,
  displayname VARCHAR2(200),
  parentid VARCHAR2(36),
  isphysical NUMBER(1),
  isaddhlttext NUMBER(1),
  hlttextpath VARCHAR2(500),
  ordernum NUMBER(10),
  attachinfoclass VARCHAR2(200),
  relationattclass VARCHAR2(200),
  filesourcecreater VARCHAR2(200)
);

-- 索引路径
CREATE TABLE IF NOT EXISTS BS_T_FTR_INDEXPATH (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  indexpath VARCHAR2(500),
  iscurrentpath NUMBER(1)
);

-- 索引字段配置（sourcetype：1数据库 2文件）
CREATE TABLE IF NOT EXISTS BS_T_FTR_INDEXFIELDCFG (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  sqlfieldname VARCHAR2(100),
  indexfieldname VARCHAR2(100),
  displayname VARCHAR2(200),
  fieldtype NUMBER(2),
  fieldtypedata VARCHAR2(2000),
  isstore NUMBER(1),
  isindex NUMBER(1),
  isanalyze NUMBER(1),
  isdisplay NUMBER(1),
  istitle NUMBER(1),
  iskeyfield NUMBER(1),
  ordernum NUMBER(10),
  sourcetype NUMBER(1),
  numericfield VARCHAR2(20)
);

-- 数据库索引源（sqlname：rquery.properties中的SQL名称，或自定义源的类名）
CREATE TABLE IF NOT EXISTS BS_T_FTR_DBINDEXSOURCE (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  sqlname VARCHAR2(200),
  iscustomsource NUMBER(1)
);

-- 文件索引源（datafrom：0目录 1数据库记录 2大字段表单附件）
CREATE TABLE IF NOT EXISTS BS_T_FTR_FILEINDEXSOURCE (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  datafrom NUMBER(1),
  sourceinfo VARCHAR2(500),
  iscustomsource NUMBER(1)
);

-- 显示模板
CREATE TABLE IF NOT EXISTS BS_T_FTR_DISPLAYMODEL (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  modelname VARCHAR2(200),
  docurl VARCHAR2(1000),
  columns NUMBER(2),
  attachlink VARCHAR2(1000)
);

-- 显示模板的字段布局
CREATE TABLE IF NOT EXISTS BS_T_FTR_FIELDSPANINFO (
  pid VARCHAR2(36) PRIMARY KEY,
  modelpid VARCHAR2(36),
  indexfieldid VARCHAR2(36),
  cols NUMBER(2),
  ordernum NUMBER(10),
  fieldposition NUMBER(4),
  displayzone NUMBER(1)
);

-- 索引维护记录（datadate：yyyy-MM-dd；starttime、endtime：yyyy-MM-dd HH:mm:ss）
CREATE TABLE IF NOT EXISTS BS_T_FTR_INDEXMAINTAINRECORD (
  pid VARCHAR2(36) PRIMARY KEY,
  indextypeid VARCHAR2(36),
  datadate VARCHAR2(10),
  starttime VARCHAR2(19),
  endtime VARCHAR2(19),
  maintainmethod NUMBER(1)
);

-- 目录索引源的文件
CREATE TABLE IF NOT EXISTS BS_T_FTR_MANUALFILE (
  pid VARCHAR2(36) PRIMARY KEY,
  storepath VARCHAR2(1000)
);

-- 检索历史关键字
CREATE TABLE IF NOT EXISTS BS_T_FTR_HISTORYKWD (
  pid VARCHAR2(36) PRIMARY KEY,
  keyword VARCHAR2(200),
  boost NUMBER(10),
  pinyincode VARCHAR2(1000)
);

-- 数据字典项
CREATE TABLE IF NOT EXISTS BS_T_SM_DICITEM (
  pid VARCHAR2(36) PRIMARY KEY,
  dictype VARCHAR2(100),
  divalue VARCHAR2(100),
  diname VARCHAR2(200),
  ordernum NUMBER(10)
);
