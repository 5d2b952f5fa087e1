/*
 * Extends Condition with a lower and an upper bound and an inclusive flag for each, and turns them
 * into a Lucene range query on the condition's field. The range constructor leaves the parent's
 * keyword, relation and highlight settings empty or false, so only the field name and the bounds
 * matter here.
 */
package com.dalritra.eoms.fulltext.model;

import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;

/**
 * 包含全文导航索引查询条件的类
 * 
 *
 */
public class RangeCondition extends Condition{

	private Object leftValue;//左值 比较符号<= <
	private Object rightValue;//右值 比较符号>= >
	private boolean isLeftContain;//左值是否包含
	private boolean isRightContain;//右值是否包含
	
	public RangeCondition(){
		
	}
	
	public RangeCondition(String fieldName, Object leftValue, Object rightValue,
			boolean isLeftContain, boolean isRightContain) {
		// keyWords and the relation start as null, so getParsedKeyWords would give an empty
		// string.
		super(fieldName, null, false,null,false);
		setLeftValue(leftValue);
		setRightValue(rightValue);
		setRightContain(isRightContain);
		setLeftContain(isLeftContain);
	}

	public Query getRangeQuery(){
		// The query type is picked from the runtime class of both bounds, and the two classes must
		// match. A String pair gives a term range, and an Integer, Double, Float or Long pair
		// gives the matching numeric range. Any other pairing returns null, for example 10 with
		// 20L, a null bound, or Short values.
		if(leftValue instanceof String && rightValue instanceof String)
			return new TermRangeQuery(getFieldName(),(String)getLeftValue(),(String)getRightValue(),isLeftContain(),isRightContain());
		else if(leftValue instanceof Integer && rightValue instanceof Integer)
			return NumericRangeQuery.newIntRange(getFieldName(),(Integer)getLeftValue(),(Integer)getRightValue(),isLeftContain(),isRightContain());
		else if(leftValue instanceof Double && rightValue instanceof Double)
			return NumericRangeQuery.newDoubleRange(getFieldName(),(Double)getLeftValue(),(Double)getRightValue(),isLeftContain(),isRightContain());
		else if(leftValue instanceof Float && rightValue instanceof Float)
			return NumericRangeQuery.newFloatRange(getFieldName(),(Float)getLeftValue(),(Float)getRightValue(),isLeftContain(),isRightContain());
		else if(leftValue instanceof Long && rightValue instanceof Long)
			return NumericRangeQuery.newLongRange(getFieldName(),(Long)getLeftValue(),(Long)getRightValue(),isLeftContain(),isRightContain());

		return null;
	}
	
	public Object getLeftValue() {
		return leftValue;
	}
	public void setLeftValue(Object leftValue) {
		this.leftValue = leftValue;
	}
	public Object getRightValue() {
		return rightValue;
	}
	public void setRightValue(Object rightValue) {
		this.rightValue = rightValue;
	}
	public boolean isLeftContain() {
		return isLeftContain;
	}
	public void setLeftContain(boolean isLeftContain) {
		this.isLeftContain = isLeftContain;
	}
	public boolean isRightContain() {
		return isRightContain;
	}
	public void setRightContain(boolean isRightContain) {
		this.isRightContain = isRightContain;
	}
}
