/*
 * Turns search conditions into Lucene queries and runs them over one or more index readers. In
 * retrieval, which is the main path, the query either matches all documents or is built by the
 * recursive parseSearchCondition, optionally after preParseSearchCondition adds
 * relation-attachment conditions. It then searches with the optional filter set through setFilter
 * and returns the searcher, hits, query and condition in a map under the RETURN_ keys.
 * parseCondition and getAdvancedQuery handle simple field-to-text maps and record each parsed
 * query per field in queryForReturn, which lives as long as the instance and is handed out by
 * retrieval. The second retrieval reruns a query on a searcher taken from an earlier result.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.model.Condition;
import com.dalritra.eoms.fulltext.model.RangeCondition;
import com.dalritra.eoms.fulltext.model.SearchCondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.Version;

/**
 * 全文检索 检索器
 */

public class FTRSpotter {
	/**
	 * Null until setFilter is called, and a null filter makes searches unfiltered.
	 */
	private Filter filter;

	/** 用于高亮时对简单(非主辅表数据)查询生成高亮条件Map<field,query> */
	private Map<String, Query> queryForReturn = new HashMap<String, Query>();

	/** 搜索器的坐标 */
	public static final String RETURN_SEARCHER_KEY = "returnSearcherKey";
	/** 检索结果 */
	public static final String RETURN_TOPDOCS_KEY = "returnTopDocsKey";

	/** 用于高亮时对简单(非主辅表数据)查询生成高亮条件Map<field,query> */
	public static final String RETURN_QUERY_KEY = "returnQueryKey";

	/** 用于高亮时对一般(简单或复杂)查询生成高亮条件Query */
	public static final String RETURN_QUERY_KEY_TOP = "returnQueryKeyTop";

	/** 返回原SearchCondition对象 */
	public static final String RETURN_SEARCH_CONDITION = "renturnSearchCondition";

	/**
	 * 将简单条件转换为Query
	 * 
	 * @param condition
	 * @return
	 * @throws ParseException
	 */
	public Query parseCondition(Map<String, String> condition, Analyzer analyzer) throws ParseException {
		Query query = null;
		if (condition != null) {
			// A single entry uses its key as the parser's default field, so terms in the value
			// without a field prefix search that field; several entries go to getAdvancedQuery,
			// and a null or empty map returns null.
			if (condition.size() == 1) {
				Set<String> key = condition.keySet();
				Iterator<String> it = key.iterator();
				String defaultFieldName = it.next();
				QueryParser parser = new QueryParser(Version.LUCENE_30, defaultFieldName, analyzer);
				try {
					query = parser.parse(condition.get(defaultFieldName));
					queryForReturn.put(defaultFieldName, query);
				} catch (ParseException e) {
					// On a parse error nothing is recorded and null is returned.
					e.printStackTrace();
				}
			} else if (condition.size() > 1) {
				query = getAdvancedQuery(condition, analyzer);
			}
		}
		return query;
	}

	/**
	 * 将多个简单条件解析为以MUST组合的Query
	 * 
	 * @param condition
	 * @return
	 * @throws ParseException
	 */
	public Query getAdvancedQuery(Map<String, String> condition, Analyzer analyzer) throws ParseException {
		BooleanQuery query = null;
		if (condition != null) {
			Set<String> keys = condition.keySet();
			Iterator<String> it = keys.iterator();
			query = new BooleanQuery();
			String fieldname = null;
			String fieldvalue = null;
			QueryParser parser = null;
			Query itemQuery = null;
			while (it.hasNext()) {
				fieldname = it.next();
				fieldvalue = condition.get(fieldname);
				parser = new QueryParser(Version.LUCENE_30, fieldname, analyzer);
				// Each value is parsed with its own key as default field and every clause is MUST,
				// so a document must match all entries; a parse error here is not caught, and
				// fields parsed before it stay recorded in queryForReturn.
				itemQuery = parser.parse(fieldvalue);
				query.add(itemQuery, BooleanClause.Occur.MUST);
				queryForReturn.put(fieldname, itemQuery);
			}
			return query;
		} else {
			return query;
		}
	}

	/**
	 * 执行预解析检索条件操作<br/>
	 * 执行操作：为IndexFieldDefaultContent字段名条件补充同值的RelationAttIndexField字段名条件<br/>
	 * 如果需要检索关联文档，则负责检索<IndexFieldDefaultContent,value>条件
	 * 
	 * @param searchCondition
	 *            检索条件
	 * @return
	 */
	private SearchCondition preParseSearchCondition(SearchCondition searchCondition) {
		if (searchCondition == null) {
			return null;
		}
		List<Condition> outCon = searchCondition.getConditions();
		List<SearchCondition> outSCon = searchCondition.getSearchCondition();
		if (outCon == null) {
			return searchCondition;
		}
		String defaultField = SystemContext.getSysParameter("IndexFieldDefaultContent");
		String attIndexField = SystemContext.getSysParameter("RelationAttIndexField");
		int len = outCon.size();
		// A lone condition on the default-content field gets a twin on the relation-attachment
		// field with the same keywords and flags, and the operator becomes OR so either field may
		// match; the list is changed in place.
		if (len == 1 && (outSCon == null || outSCon.size() == 0)) { // 只有一个条件，无二层嵌套检索条件
			Condition con = outCon.get(0);
			if (con == null) {
				return null;
			}
			// 如果条件的字段名与IndexFieldDefaultContent相同
			if (defaultField.equals(con.getFieldName())) {
				// 追加一个字段名为RelationAttIndexField的同值条件
				outCon.add(new Condition(attIndexField, con.getKeyWords(), con.isAtomic(), con.getKeyWordsRelation(),
						con.isNeedHLT()));
				// 更改主表操作符SearchCondition.Operator为OR
				searchCondition.setOperator(SearchCondition.Operator.OR);
			} // 如果条件的字段名与IndexFieldDefaultContent不同，则该条件不做修改
			return searchCondition;
		}

		Condition keyCon = null;
		Condition attCon = null;
		SearchCondition.Operator outOp = searchCondition.getOperator(); // 当前搜索条件操作符
		int i = 0;
		// Only the first condition on the default-content field is used, and under AND it is taken
		// out of the list because it is regrouped below.
		while (i < len) {
			Condition temp = outCon.get(i);
			if (!defaultField.equals(temp.getFieldName())) {
				i++;
				continue;
			}
			keyCon = temp;
			if (outOp.equals(SearchCondition.Operator.AND)) { // 操作符为AND时将“IndexFieldDefaultContent”条件过滤
				outCon.remove(i);
			}
			break;
		}
		if (keyCon == null) { // 没有字段名为“IndexFieldDefaultContent”的条件则直接返回原条件
			return searchCondition;
		}
		// 由（字段名为IndexFieldDefaultContent）条件来构建（字段名为RelationAttIndexField）条件
		attCon = new Condition(attIndexField, keyCon.getKeyWords(), keyCon.isAtomic(), keyCon.getKeyWordsRelation(),
				keyCon.isNeedHLT());
		// Under OR the twin is simply appended; otherwise a new AND root is built over an OR pair
		// of the key condition and its twin plus the original, e.g. AND[content=x, type=y] becomes
		// AND(OR(content=x, att=x), AND[type=y]), while under NOT the key condition was never
		// removed and stays in the original.
		if (outOp.equals(SearchCondition.Operator.OR)) { // 操作符为OR时将RelationAttIndexField插入Condition
			outCon.add(attCon);
		} else { // 操作符不为OR时
			List<Condition> newCon = new ArrayList<Condition>();
			newCon.add(keyCon);
			newCon.add(attCon);
			SearchCondition newScon = new SearchCondition();
			newScon.setConditions(newCon);
			newScon.setOperator(SearchCondition.Operator.OR);
			SearchCondition finalCon = new SearchCondition();
			List<SearchCondition> innerSCon = new ArrayList<SearchCondition>();
			innerSCon.add(newScon);

			innerSCon.add(searchCondition);

			finalCon.setSearchCondition(innerSCon);
			finalCon.setOperator(SearchCondition.Operator.AND);
			finalCon.setRetrievalRelationAtt(true);
			return finalCon;
		}
		return searchCondition;
	}

	/**
	 * 
	 * @param searchCondition
	 *            查询条件
	 * @param analyzer
	 *            分析器
	 * @param conditionForHLT
	 *            收集高亮条件，为null时不收集
	 * @return
	 * @throws ParseException
	 */
	public Query parseSearchCondition(SearchCondition searchCondition, Analyzer analyzer,
			Map<String, String> conditionForHLT) throws ParseException {

		if (searchCondition == null || analyzer == null) {
			return null;
		}

		/* 是否需要组装高亮 */
		boolean flag = (conditionForHLT != null);

		List<Condition> conLst = searchCondition.getConditions();
		List<SearchCondition> subSConLst = searchCondition.getSearchCondition();
		if (conLst == null && subSConLst == null) {
			return null;
		}

		/* 将主表操作符SearchCondition.Operator转换为Occur */
		SearchCondition.Operator operate = searchCondition.getOperator();
		// AND maps to MUST, OR to SHOULD and NOT to MUST_NOT, and every clause at this level gets
		// the same occur.
		BooleanClause.Occur realOperate = BooleanClause.Occur.SHOULD;
		switch (operate) {
		case AND:
			realOperate = BooleanClause.Occur.MUST;
			break;
		case OR:
			realOperate = BooleanClause.Occur.SHOULD;
			break;
		case NOT:
			realOperate = BooleanClause.Occur.MUST_NOT;
			break;
		default:
			break;
		}
		// 如果字段值不是原子条件，将使用此解析器
		QueryParser parser = null;
		// A single condition with no nested conditions is returned directly, without a
		// BooleanQuery around it, except under NOT.
		boolean not = (operate == SearchCondition.Operator.NOT);
		if (!not && conLst != null && conLst.size() == 1 && (subSConLst == null || subSConLst.size() <= 0)) { // 只有一个原子条件
			// A RangeCondition supplies its own query; an atomic condition becomes one exact
			// TermQuery on the trimmed keywords, not analyzed, with null keywords giving an empty
			// term; otherwise the parsed keywords go through QueryParser with the condition's
			// field as default.
			Condition con = conLst.get(0);
			if (con instanceof RangeCondition) {
				return ((RangeCondition) con).getRangeQuery();
			} else if (con.isAtomic()) {
				if (con.isNeedHLT() && flag) {
					// Highlight keywords are keyed by field, so a later condition on the same
					// field overwrites an earlier one, and the raw keywords are stored rather than
					// the parsed form.
					conditionForHLT.put(con.getFieldName(), con.getKeyWords());
				}
				return new TermQuery(new Term(con.getFieldName(), con.getKeyWords() == null ? ""
						: con.getKeyWords().trim()));
			} else {
				if (con.isNeedHLT() && flag) {
					conditionForHLT.put(con.getFieldName(), con.getKeyWords());
				}
				parser = new QueryParser(Version.LUCENE_30, con.getFieldName(), analyzer);
				return parser.parse(con.getParsedKeyWords());
			}
		} else if (not || (conLst != null && conLst.size() > 0) || (subSConLst == null || subSConLst.size() != 1)) {
			/* 解析Conditon List */
			BooleanQuery query = new BooleanQuery();
			// A BooleanQuery with only MUST_NOT clauses matches nothing in Lucene, so NOT adds a
			// MUST match-all clause that the conditions then subtract from; e.g. NOT[type=y] finds
			// every document without type y.
			if (not) { // NOT: 从全部文档中排除各子句
				query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
			}
			Condition con = null;
			int len = 0;
			if (conLst != null) {
				len = conLst.size();
				for (int i = 0; i < len; i++) {
					con = conLst.get(i);
					if (con instanceof RangeCondition) {
						query.add(((RangeCondition) con).getRangeQuery(), realOperate);
					} else if (con.isAtomic()) {
						if (con.isNeedHLT() && flag) {
							conditionForHLT.put(con.getFieldName(), con.getKeyWords());
						}
						query.add(new TermQuery(new Term(con.getFieldName(), con.getKeyWords() == null ? ""
								: con.getKeyWords().trim())), realOperate);
					} else {
						if (con.isNeedHLT() && flag) {
							conditionForHLT.put(con.getFieldName(), con.getKeyWords());
						}
						parser = new QueryParser(Version.LUCENE_30, con.getFieldName(), analyzer);
						query.add(parser.parse(con.getParsedKeyWords()), realOperate);
					}
				}
			}
			/* 解析Sub SearchCondition List */
			len = 0;
			if (subSConLst != null) {
				len = subSConLst.size();
				for (int i = 0; i < len; i++) {
					// Each nested condition is parsed recursively with its own operator and the
					// same highlight map, then joined under this level's operator, and nested
					// conditions that yield null are dropped.
					Query subQuery = parseSearchCondition(subSConLst.get(i), analyzer, conditionForHLT);
					if (subQuery != null) {
						query.add(subQuery, realOperate);
					}
				}
				return query;
			} else {
				return query;
			}
		} else { // 只有一个嵌套条件
			// A lone nested condition is unwrapped, except under NOT: its query is returned as it is.
			return parseSearchCondition(subSConLst.get(0), analyzer, conditionForHLT);
		}

	}

	public Searcher getSearcher(List<IndexReader> indexReader) throws IOException {
		Searcher searcher = null;
		if (indexReader != null) {
			// A single reader is searched directly; several are combined in a MultiReader created
			// with closeSubReaders false, so closing it leaves the given readers open; a null or
			// empty list returns null.
			if (indexReader.size() == 1) {
				searcher = new IndexSearcher(indexReader.get(0));
			} else if (indexReader.size() > 1) {
				IndexReader mulreader = null;
				IndexReader[] readerArr = new IndexReader[indexReader.size()];
				for (int i = 0; i < readerArr.length; i++) {
					readerArr[i] = indexReader.get(i);
				}
				mulreader = new MultiReader(readerArr, false);
				searcher = new IndexSearcher(mulreader);
			}
		}
		return searcher;
	}

	public Map<String, Object> retrieval(SearchCondition condition, List<IndexReader> reader, Analyzer analyzer,
			int retrievalDepth) throws IOException, ParseException {
		if (condition == null || reader == null || reader.size() == 0 || analyzer == null) {
			return null;
		}
		Query query = null;

		if (condition.isSearchAll()) { // 检索所有
			QueryParser parser = new QueryParser(Version.LUCENE_30, null, analyzer);
			// The parser turns *:* into a match-all query, so the null default field is never
			// used.
			query = parser.parse("*:*");
		} else { // 解析检索条件为Query
			// conditionForHLT用于设置高亮时使用的检索条件
			Map<String, String> conditionForHLT = new HashMap<String, String>();
			if (condition.isRetrievalRelationAtt()) {
				// The result may be a new root condition, and the highlight map and the returned
				// RETURN_SEARCH_CONDITION then belong to it rather than to the caller's object.
				condition = preParseSearchCondition(condition); // 生成关联检索条件
			}
			query = parseSearchCondition(condition, analyzer, conditionForHLT);
			condition.setConditionForHLT(conditionForHLT);
		}
		Map<String, Object> result = null;
		// A condition that parses to null gives a null result without any search.
		if (query != null) {
			result = new HashMap<String, Object>();
			Searcher searcher = getSearcher(reader);
			// retrievalDepth caps how many top-scoring hits are kept.
			TopDocs topDocs = searcher.search(query, filter, retrievalDepth);
			result.put(RETURN_TOPDOCS_KEY, topDocs);
			result.put(RETURN_SEARCHER_KEY, searcher);
			// This is the live instance map, holding only entries from earlier parseCondition or
			// getAdvancedQuery calls.
			result.put(RETURN_QUERY_KEY, queryForReturn);
			result.put(RETURN_QUERY_KEY_TOP, query);
			result.put(RETURN_SEARCH_CONDITION, condition);
		}
		return result;
	}

	public TopDocs retrieval(Query query, Searcher searcher, int retrievalDepth) throws IOException {
		// Runs on a searcher the caller supplies, such as the one under RETURN_SEARCHER_KEY, with
		// the current filter.
		TopDocs topDocs = searcher.search(query, filter, retrievalDepth);
		return topDocs;
	}

	/**
	 * Affects every later search on this instance, including reruns.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

}
