/*
 * Holds one search condition: a field name, a keyword string, flags for atomic matching and
 * highlighting, and how the keywords combine. getParsedKeyWords runs pureKeyWords on the stored
 * keywords. That escapes query-syntax characters with a backslash, lowercases the text and joins
 * the whitespace-separated words with OR or AND.
 */
package com.dalritra.eoms.fulltext.model;

/**
 * 包含全文导航索引查询条件的类
 * 
 *
 */
public class Condition {

	/**
	 * 默认是查询字段中出现关键字(KEYWORDS)中的任何一个即可
	 */
	public static enum KeyWordsRelation{
		AND,
		OR
	}
	
	private String fieldName;//查询字段名
	private String keyWords;//关键字(语句) 如"茄子 苹果 不止是茄子" 这里的空格表示或者"或者"的备选
	private boolean isAtomic=false;//是否原子(不分词)
	/**
	 * Null is treated the same as OR when keywords are parsed.
	 */
	private KeyWordsRelation keyWordsRelation = null;//关键字关系
	private boolean needHLT=false;//是否需要高亮
	
	public Condition(){
	
	}
	
	public Condition(String fieldName, String keyWords, boolean isAtomic,
			KeyWordsRelation keyWordsRelation,boolean needHLT) {
		setFieldName(fieldName);
		setKeyWords(keyWords);
		setAtomic(isAtomic);
		setKeyWordsRelation(keyWordsRelation);
		setNeedHLT(needHLT);
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getKeyWords() {
		return keyWords;
	}
	public String getParsedKeyWords(){
		return pureKeyWords(keyWords);
	}
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}
	public boolean isAtomic() {
		return isAtomic;
	}
	public void setAtomic(boolean isAtomic) {
		this.isAtomic = isAtomic;
	}
	public KeyWordsRelation getKeyWordsRelation() {
		return keyWordsRelation;
	}
	public void setKeyWordsRelation(KeyWordsRelation keyWordsRelation) {
		this.keyWordsRelation = keyWordsRelation;
	}
	public boolean isNeedHLT() {
		return needHLT;
	}
	public void setNeedHLT(boolean needHLT) {
		this.needHLT = needHLT;
	}
	
	/**
	 * Example with relation null: " a+b  C " trims to "a+b  C", escapes to "a\+b  C", lowercases
	 * to "a\+b  c" and becomes "a\+b OR c". Null or empty input gives an empty string, and the
	 * atomic flag is not consulted.
	 */
	public String pureKeyWords(String keyWords) {
		if(keyWords==null) return "";
		StringBuffer tempK = new StringBuffer(keyWords.trim());
		// 进行特殊查询字词处理
		// 处理原则：在所有有意义的特殊字符前加 \
		circulateReplace(tempK, "\\", "\\\\");
		// Backslashes are doubled on the line above before any other escape adds one; doing that
		// step later would double the backslashes just inserted.
		circulateReplace(tempK, "+", "\\+");
		circulateReplace(tempK, "-", "\\-");
		// Only the pair && is escaped, giving \&&, so a lone & is left as is; the same holds for
		// ||.
		circulateReplace(tempK, "&&", "\\&&");
		circulateReplace(tempK, "||", "\\||");
		circulateReplace(tempK, "!", "\\!");
		circulateReplace(tempK, "(", "\\(");
		circulateReplace(tempK, ")", "\\)");
		circulateReplace(tempK, "{", "\\{");
		circulateReplace(tempK, "}", "\\}");
		circulateReplace(tempK, "[", "\\[");
		circulateReplace(tempK, "]", "\\]");
		circulateReplace(tempK, "^", "\\^");
		circulateReplace(tempK, "\"", "\\\"");
		circulateReplace(tempK, "~", "\\~");
		circulateReplace(tempK, "*", "\\*");
		circulateReplace(tempK, "?", "\\?");
		circulateReplace(tempK, ":", "\\:");
		if (getKeyWordsRelation()==null||KeyWordsRelation.OR.equals(getKeyWordsRelation()))
			return tempK.toString().toLowerCase().trim().replaceAll("\\s+", " OR ");
		else
			return tempK.toString().toLowerCase().trim().replaceAll("\\s+", " AND ");
	}
	
	/**
	 * 循环替换字符串
	 * 
	 * @param target
	 * @param originalStr
	 * @param newStr
	 */
	private void circulateReplace(StringBuffer target, String originalStr, String newStr) {
		// Each match is replaced and the scan resumes just past the inserted text, so a
		// replacement that contains the search string, such as \+ for +, is not matched again and
		// the loop ends. Example: a+b+ becomes a\+b+ with the scan at 3, then a\+b\+.
		int poi = target.indexOf(originalStr);
		if (poi == -1) {
			return;
		}
		int oriLen = originalStr.length();
		int newLen = newStr.length();
		while (true) {
			poi = target.indexOf(originalStr, poi);
			if (poi == -1) {
				break;
			}
			target.replace(poi, poi + oriLen, newStr);
			poi += newLen;
		}
	}

}
