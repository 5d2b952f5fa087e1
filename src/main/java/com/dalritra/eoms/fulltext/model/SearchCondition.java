/*
 * Holds one node of a boolean query tree: an operator joining this node's own field conditions and
 * any nested SearchCondition children, plus flags for retrieving every record or relation
 * attributes, and a key-value map of highlight conditions. The operator starts as OR and both
 * flags start as false. The condition and child lists stay null until the first add call or
 * setter, so users of the getters must handle null, while the highlight map exists from
 * construction.
 */
package com.dalritra.eoms.fulltext.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件对象.
 */
public class SearchCondition {
	public enum Operator {
		AND, OR, NOT
	};

	private Operator operator;
	private List<Condition> conditions;
	private List<SearchCondition> searchCondition;
	// hlt:high-light text
	// 替换或关联字段查询条件.
	private boolean retrievalRelationAtt;
	private boolean isSearchAll;
	// 高亮查询条件.
	private Map<String, String> conditionForHLT;
	/**
	 * Public, static and mutable, this is the initial capacity for either list when it is created
	 * lazily, and it is shared by every instance.
	 */
	public static int initFact = 5;

	public SearchCondition() {
		operator = Operator.OR;
		retrievalRelationAtt = false;
		isSearchAll = false;
		conditionForHLT = new HashMap<String, String>();
	}

	public String getHLTConditionValue(String key) {
		return conditionForHLT.get(key);
	}

	public void addHLTFld(String key, String value) {
		conditionForHLT.put(key, value);
	}

	public void removeHLTFld(String key) {
		conditionForHLT.remove(key);
	}

	public boolean containHLTFld(String key) {
		return conditionForHLT.containsKey(key);
	}

	/**
	 * The list is created even when the argument is null, so addCondition(null) turns a null list
	 * into an empty one without adding anything.
	 */
	public void addCondition(Condition condition) {
		if (this.conditions == null)
			conditions = new ArrayList<Condition>(initFact);

		if (condition != null)
			conditions.add(condition);
	}

	public void addSearchCondition(SearchCondition searchCon) {
		if (this.searchCondition == null)
			searchCondition = new ArrayList<SearchCondition>(initFact);

		if (searchCon != null)
			searchCondition.add(searchCon);
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/**
	 * Returns the field itself, not a copy, and null if nothing was ever added or set.
	 */
	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	public List<SearchCondition> getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(List<SearchCondition> searchCondition) {
		this.searchCondition = searchCondition;
	}

	public Map<String, String> getConditionForHLT() {
		return conditionForHLT;
	}

	public void setConditionForHLT(Map<String, String> conditionForHLT) {
		this.conditionForHLT = conditionForHLT;
	}

	public boolean isRetrievalRelationAtt() {
		return retrievalRelationAtt;
	}

	public void setRetrievalRelationAtt(boolean retrievalRelationAtt) {
		this.retrievalRelationAtt = retrievalRelationAtt;
	}

	public boolean isSearchAll() {
		return isSearchAll;
	}

	public void setSearchAll(boolean isSearchAll) {
		this.isSearchAll = isSearchAll;
	}
}
